package com.dalnefen.views;

import com.dalnefen.app.MOPreferencesManager;
import com.dalnefen.app.MOResponderContext;
import com.dalnefen.app.MOUIRealm;

import java.awt.Container;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/*
 * MOSheetController is a convenience class that forwards all sheet operations
 * to one of two sheet controller implementation classes, chosen by the
 * "sheetType" user preference of the UI realm's root.
 *
 * The two implementation classes are "MOSheetControllerModalDialogImpl" and
 * "MOSheetControllerSheetImpl".
 *
 * @see com.dalnefen.views.MOSheetControllerInterface
 * @see com.dalnefen.views.MOSheetControllerModalDialogImpl
 * @see com.dalnefen.views.MOSheetControllerSheetImpl
 */
public class MOSheetController implements MOViewNotificationConstants
{
  public static final String SHEET_PREFS_NODE = "MOSheetController";
  public static final String SHEET_TYPE_PROP = "sheetType";

  /*
   * Sheet implementation types, as stored under the "sheetType" preference
   */
  public static final int TYPE_SHEET = 0;
  public static final int TYPE_MODAL_DIALOG = 1;

  // --------------------------------------------------------------------------
  // Class methods
  // --------------------------------------------------------------------------

  /**
   * Returns the sheet controller preferences node of the root of the given
   * UI realm, or null if no UI realm is given.
   * 
   * @param uiRealm
   */
  public static Preferences getSheetPreferences(MOUIRealm uiRealm)
  {
    if (uiRealm == null)
      return null;
    MOUIRealm root = uiRealm.root();
    MOPreferencesManager prefsMgr = root.preferencesManager();

    // node() creates the "MOSheetController" node if it does not exist yet, so the result is never
    // null once a realm is given.
    return prefsMgr.userPreferences().node(SHEET_PREFS_NODE);
  }

  // --------------------------------------------------------------------------
  // Constructors
  // --------------------------------------------------------------------------

  /**
   * Creates a new MOSheetController instance using the provided UI realm to
   * determine which sheet implementation should be used.
   * 
   * @param uiRealm
   *          the UI realm for the controlled sheet
   */
  public MOSheetController(MOUIRealm uiRealm)
  {
    _init(uiRealm, null, null);
  }

  /**
   * Creates a new MOSheetController instance using the provided UI realm to
   * determine which sheet implementation should be used.
   * 
   * @param uiRealm
   *          the UI realm for the controlled sheet
   * @param rootPane
   *          the root pane the new sheet should open upon
   */
  public MOSheetController(MOUIRealm uiRealm, JRootPane rootPane)
  {
    _init(uiRealm, null, rootPane);
  }

  /**
   * Creates a new MOSheetController instance for the provided responder
   * context. Without a UI realm, the default sheet implementation is used.
   * 
   * @param responderContext
   *          the responder context for the controlled sheet
   */
  public MOSheetController(MOResponderContext responderContext)
  {
    _init(null, responderContext, null);
  }

  /**
   * Creates a new MOSheetController instance for the provided responder
   * context and root pane. Without a UI realm, the default sheet
   * implementation is used.
   * 
   * @param responderContext
   *          the responder context for the controlled sheet
   * @param rootPane
   *          the root pane the new sheet should open upon
   */
  public MOSheetController(MOResponderContext responderContext, JRootPane rootPane)
  {
    _init(null, responderContext, rootPane);
  }

  // --------------------------------------------------------------------------
  // Accessors
  // --------------------------------------------------------------------------

  /**
   * Returns the responder context of the underlying sheet controller.
   * 
   * @return the controller's responder context
   */
  public MOResponderContext responderContext()
  {
    // Every accessor and behaviour forwards to the implementation chosen at construction, so it is
    // never null unless a subclass sets null.
    return getSheetController().responderContext();
  }

  /**
   * Returns the UI realm of the underlying sheet controller.
   * 
   * @return the sheet controller's UI realm
   */
  public MOUIRealm uiRealm()
  {
    return getSheetController().uiRealm();
  }

  /**
   * This changes the realm of the existing implementation but does not choose the implementation
   * type again.
   */
  public void setUIRealm(MOUIRealm realm)
  {
    getSheetController().setUIRealm(realm);
  }

  /**
   * Returns the root pane this sheet presents sheets upon.
   * 
   * @return the sheet controller's associated root pane
   */
  public JRootPane rootPane()
  {
    return getSheetController().rootPane();
  }

  /**
   * Sets the root pane this sheet presents sheets upon.
   * 
   * @param pane
   *          the sheet controller's root pane
   * 
   * @throws MOInvalidStateException
   *           if the underlying sheet controller rejects the change
   * 
   * @see #presentSheet(JComponent)
   */
  public void setRootPane(JRootPane pane) throws MOInvalidStateException
  {
    getSheetController().setRootPane(pane);
  }

  /**
   * Returns the sheet component of the underlying sheet controller.
   * 
   * @return presented sheet
   * 
   * @see #isPresentingSheet()
   */
  public JComponent sheet()
  {
    return getSheetController().sheet();
  }

  // --------------------------------------------------------------------------
  // Behaviors
  // --------------------------------------------------------------------------

  public boolean isPresentingSheet()
  {
    return getSheetController().isPresentingSheet();
  }

  public void presentSheet(JComponent comp) throws MOInvalidStateException
  {
    getSheetController().presentSheet(comp);
  }

  /**
   * Presents the sheet as per {@link #presentSheet} and hands the provided
   * task to the underlying sheet controller to run once the sheet is shown.
   * 
   * @param comp
   *          the sheet's top component
   * @param revealTask
   *          task to be performed after sheet presentation
   * 
   * @see #presentSheet(JComponent)
   */
  public void presentSheetAndInvoke(JComponent comp, Runnable revealTask)
      throws MOInvalidStateException
  {
    // When revealTask runs is decided by the underlying implementation, not by this class.
    getSheetController().presentSheetAndInvoke(comp, revealTask);
  }

  public boolean isHidingSheet()
  {
    return getSheetController().isHidingSheet();
  }

  public void hideSheet()
  {
    getSheetController().hideSheet();
  }

  /**
   * Hides the sheet immediately.
   */
  public void hideSheetImmediately()
  {
    getSheetController().hideSheetImmediately();
  }

  public void hideSheetAndInvoke(Runnable completionTask)
  {
    // When completionTask runs is decided by the underlying implementation, which may differ
    // between the sheet and modal dialog types.
    getSheetController().hideSheetAndInvoke(completionTask);
  }

  public Container sheetContainer()
  {
    return getSheetController().sheetContainer();
  }

  // --------------------------------------------------------------------------
  // Programming Interface
  // --------------------------------------------------------------------------

  //
  // [MOSheetController factory methods]
  //

  /**
   * Helper method that creates an instance of a sheet controller implementation
   * of the (integer) controller type passed in.
   * 
   * @param controllerType
   *          either {@link #TYPE_MODAL_DIALOG} or {@link #TYPE_SHEET}
   * @param uiRealm
   *          the UI realm of the underlying {@link MOSheetController}
   * @param responderContext
   *          the responder context of the underlying {@link MOSheetController}
   * @param rootPane
   * @return a proper sheet controller implementation instance
   */
  protected MOSheetControllerInterface createSheetControllerOfType(int controllerType,
                                                                   MOUIRealm uiRealm,
                                                                   MOResponderContext responderContext,
                                                                   JRootPane rootPane)
  {
    // Any value other than TYPE_MODAL_DIALOG, including an unknown stored value, gives the sheet
    // implementation.
    if (controllerType == TYPE_MODAL_DIALOG)
      return new MOSheetControllerModalDialogImpl(uiRealm, responderContext, rootPane);
    else
      return new MOSheetControllerSheetImpl(uiRealm, responderContext, rootPane);
  }

  // --------------------------------------------------------------------------
  // Implementation
  // --------------------------------------------------------------------------

  //
  // [members]
  //

  private MOSheetControllerInterface _sheetController;

  //
  // [implementation methods]
  //

  protected MOSheetControllerInterface getSheetController()
  {
    return _sheetController;
  }

  /**
   * A missing realm or a missing preference both give TYPE_SHEET, so the constructors that take a
   * responder context always use the sheet implementation.
   */
  protected int getSheetType(MOUIRealm uiRealm)
  {
    int retVal = TYPE_SHEET;
    Preferences sheetPrefs = getSheetPreferences(uiRealm);

    if (sheetPrefs != null)
      retVal = sheetPrefs.getInt(SHEET_TYPE_PROP, TYPE_SHEET);

    return retVal;
  }

  /**
   * A subclass can swap in another implementation, and from then on every forwarding method uses
   * the new controller.
   */
  protected void setSheetController(MOSheetControllerInterface controller)
  {
    _sheetController = controller;
  }

  /**
   * The implementation is picked once, when the controller is built, so a preference changed later
   * affects only controllers created after it.
   */
  private void _init(MOUIRealm uiRealm, MOResponderContext responderContext, JRootPane rootPane)
  {
    setSheetController(createSheetControllerOfType(getSheetType(uiRealm), uiRealm,
                                                  responderContext, rootPane));
  }

}
