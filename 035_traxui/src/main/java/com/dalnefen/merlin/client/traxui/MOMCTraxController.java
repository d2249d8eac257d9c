package com.dalnefen.merlin.client.traxui;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCRecordDisplayerInterface;
import com.dalnefen.merlin.client.views.MOMCWorkspaceContainer;
import com.dalnefen.merlin.client.views.MOMCWorkspaceInterface;
import com.dalnefen.merlin.core.MOMCAssignmentManagerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCSchemaManagerInterface;
import com.dalnefen.util.MOLogger;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

/**
A controller for Trax-related operations.
*/
public class MOMCTraxController extends MOMCWindowBasedController implements MOMessageValidationInterface, MOResponderInterface,
  MOMCTraxMessageConstants, MOMCTraxConstants
{
  public static final String OPEN_IN_TRAX_TOOLTIP = "Open Assignment in Trax";

  /* iVars */
  private _SelectionListener _selectionListener;
  private MOMCTraxThumbnailEnhancement _thumbnailEnhancement;
  private AbstractButton _openToolbarButton;
  private boolean _canOpenInTrax;
  private Action _openInTraxAction;
  private Object _nextResponder;
  private MOMCTraxUserInfoController _userInfoController;

  /* Constructor */
  public MOMCTraxController(MOMCConnectionDocWindow window) throws Exception
  {
    super(window);
    _init();
  }

  /**
  Returns the fetched record info for the currently selected record. May be null.
  */
  public MOMCFetchedRecordInfo getSelectedRecordInfo()
  {
    return selectionManager().selectedRecordInfo();
  }

  /**
  Returns the trax ID for the currently selected record, if any. May be null if no field is set or if no single record is selected.
  */
  public Object getTraxIDForSelectedRecord()
  {
    Object retVal = null;
    MOMCFetchedRecordInfo rInfo = getSelectedRecordInfo();
    if (rInfo != null) {
      MOMCRecordInterface rec = rInfo.record();
      // A missing traxid field raises MOMCInvalidFieldException, which is swallowed so the method
      // returns null rather than throwing.
      try {
        retVal = rec.valueForField(TRAXID_FIELD);
        // An empty string counts as no trax ID, so callers only ever see null or a non-empty
        // value. That keeps the open action disabled for records whose field is present but blank.
        if (String.class.isInstance(retVal) && ((String)retVal).length() == 0) {
          retVal = null;
        }
      }
      catch (MOMCInvalidFieldException ifExc) {
      }
    }
    return retVal;
  }

  /**
  Returns the user info controller to handle the "show info" action for user fields.
  */
  public MOMCTraxUserInfoController getUserInfoController()
  {
    // Created lazily on first use, then reused for the life of this controller.
    if (_userInfoController == null) {
      _UrlHandler urlHandler = new _UrlHandler();
      _userInfoController = new MOMCTraxUserInfoController(uiRealm(), connection(), urlHandler);
    }
    return _userInfoController;
  }

  // <controller protocol>

  /**
  Implements the MOMessageValidationInterface.
  */
  public boolean validateMessage(String message)
  {
    boolean retVal = true;
    // Only the open and show-info messages are gated. Any other message validates as true.
    if (OPEN_IN_TRAX_MESSAGE.equals(message)) {
      // Reads the cached flag that the selection listener keeps up to date, instead of querying
      // the record again on every validation.
      retVal = canOpenInTrax();
    }
    else if (SHOW_INFO_MESSAGE.equals(message)) {
      // there is a selected record
      retVal = getSelectedRecordInfo() != null;
    }
    return retVal;
  }

  /**
  Opens the currently selected record in Trax, if any record is selected and the selected record has a trax ID.
  */
  public void openInTrax(Object sender)
  {
    Object traxID;
    // Does nothing if no record is selected or the selected record has no trax ID.
    if ((traxID = getTraxIDForSelectedRecord()) != null) {
      MOMCConnectionInterface connection = connection();
      MOMCAssignmentManagerInterface assignMgr = connection.assignmentManager();
      try {
        URL assignURL = assignMgr.getURLForAssignmentIdentifier(traxID);
        logger().info("Opening Trax assignment at URL: " + assignURL);
        uiRealm().openUrlInBrowser(assignURL);
      }
      catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }

  /**
  Opens today's Trax assignments in a browser.
  */
  public void openTodaysAssignmentsInTrax(Object sender)
  {
    MOMCConnectionInterface connection = connection();
    MOMCAssignmentManagerInterface assignMgr = connection.assignmentManager();
    try {
      URL assignURL = assignMgr.getURLForTodaysAssignments();
      logger().info("Opening today's Trax assignments at URL: " + assignURL);
      uiRealm().openUrlInBrowser(assignURL);
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
  Opens the contact search page in Trax in a browser.
  */
  public void openContactSearchInTrax(Object sender)
  {
    MOMCConnectionInterface connection = connection();
    MOMCAssignmentManagerInterface assignMgr = connection.assignmentManager();
    try {
      URL contactsURL = assignMgr.getURLForContactSearch();
      logger().info("Opening contact search URL: " + contactsURL);
      uiRealm().openUrlInBrowser(contactsURL);
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
  Shows the detail info for the currently selected record, if any. Shows the info relative to the displayer which displays the record, if any, or if none is
  found, relative to the bounds of the main window content pane.
  */
  public void showInfo(Object sender)
  {
    MOMCFetchedRecordInfo recInfo = getSelectedRecordInfo();
    if (recInfo != null) {
      // we try to present relative to the first record displayer component identified in the display hierarchy, if any.
      JComponent recordParentComp = findParentComponentForRecordInfo(recInfo);
      // Falls back to the window content pane when the active workspace contains no record
      // displayer.
      if (recordParentComp == null) {
        // find the main display area for the window
        recordParentComp = (JComponent)connectionDocWindow().getContentPane();
      }
      // find the display bounds for the record within the parent component
      Rectangle recordBounds = findRecordBoundsWithinComponent(recInfo, recordParentComp);
      getUserInfoController().presentUserInfoForRecordRelativeTo(recInfo.record(), recordParentComp, recordBounds);
    }
  }

  /**
  Implements the MOResponderInterface.
  */
  public Object nextResponder()
  {
    return _nextResponder;
  }

  /**
  Implements the MOResponderInterface.
  */
  public void setNextResponder(Object responder)
  {
    _nextResponder = responder;
  }

  /**
   * Undoes each registration made in _init: the selection listener, the thumbnail enhancement, the
   * responder and the toolbar button. Each of these is removed before the superclass terminates.
   */
  public void terminate()
  {
    // The listener must be removed first, or selection changes after termination would still call
    // setCanOpenInTrax on this controller.
    getWindowController().archiveSelectionManager().removeSelectionListener(_selectionListener);
    // remove thumbnail enhancement
    MOMCConnectionDocWindow window = connectionDocWindow();
    if (window != null) {
      // _thumbnailEnhancement is null when the schema had no traxid field, and the null is still
      // passed here.
      window.thumbnailEnhancementManager().removeThumbnailEnhancement(_thumbnailEnhancement);
      // remove controller as responder
      window.removeResponder(this);
      // remove button from toolbar
      window.getToolbar().remove(getOpenInTraxToolbarButton());
    }
    super.terminate();
  }

  // </controller protocol>

  protected boolean canOpenInTrax()
  {
    return _canOpenInTrax;
  }

  protected Action getOpenInTraxAction()
  {
    if (_openInTraxAction == null) {
      // The action is shared through the menu manager for this message. It is looked up once and
      // then cached.
      _openInTraxAction = uiRealm().menuManager().sharedActionTracker().actionForMessage(OPEN_IN_TRAX_MESSAGE);
    }
    return _openInTraxAction;
  }

  /**
  Finds the "most suitable" parent component within the window view for a given record info. Returns the first record
  displayer found, if any. May return null if no record displayer is found.
  */
  protected JComponent findParentComponentForRecordInfo(MOMCFetchedRecordInfo recInfo)
  {
    JComponent parentComp = null;
    MOMCConnectionDocWindow window = connectionDocWindow();
    if (window != null) {
      MOMCWorkspaceContainer workspaceContainer = connectionDocWindow().getWorkspaceContainer();
      if (workspaceContainer != null) {
        MOMCWorkspaceInterface workspace = workspaceContainer.activeWorkspace();
        if (workspace != null) {
          JComponent wsView = workspace.getWorkspaceView();
          // Searches only the active workspace's view, so displayers in inactive workspaces are
          // never chosen.
          parentComp = (JComponent)_findRecordDisplayerInView(wsView);
        }
      }
    }
    return parentComp;
  }

  /**
  Finds the display bounds of the given record within the parent component. Returns the parent component bounds if the parent component is not
  a record displayer.
  */
  protected Rectangle findRecordBoundsWithinComponent(MOMCFetchedRecordInfo recInfo, JComponent parentComp)
  {
    Rectangle retVal;
    if (parentComp == null) {
      retVal = null;
    }
    else if (parentComp instanceof MOMCRecordDisplayerInterface) {
      MOMCRecordDisplayerInterface displayer = (MOMCRecordDisplayerInterface)parentComp;
      retVal = displayer.getDisplayBoundsForRecord(recInfo.record());
    }
    else {
      // Origin (0,0) makes the rectangle relative to parentComp itself. For example, a 800x600
      // pane gives Rectangle(0,0,800,600).
      retVal = new Rectangle(new Point(0, 0), parentComp.getSize());
    }
    return retVal;
  }

  /**
  Returns the toolbar button to open the selected record in Trax.
  */
  protected AbstractButton getOpenInTraxToolbarButton()
  {
    // Built once and cached, so terminate removes the same instance that _init added to the
    // toolbar.
    if (_openToolbarButton == null) {
      MOIconButton retVal = new MOIconButton();
      retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/traxui/DarkTraxIcon", "png", getClass());
      retVal.setAction(getOpenInTraxAction());
      retVal.setToolTipText(uiRealm().localizer().localize(this, OPEN_IN_TRAX_TOOLTIP));
      // tell the style manager the component so it can configure it
      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.openintrax");
        style.addComponent(retVal);
      }
      catch (MOStyleException se) {
        se.printStackTrace();
      }
      _openToolbarButton = retVal;
    }
    return _openToolbarButton;
  }

  protected Logger logger()
  {
    return MOLogger.sharedLogger();
  }

  protected boolean hasTraxIDField()
  {
    MOMCSchemaManagerInterface schmeMgr = connection().schemaManager();
    // only the arch1 table is checked
    return schmeMgr.getSchemaForTableWithName("arch1").getSchemaForFieldWithName(TRAXID_FIELD) != null;
  }

  protected void setCanOpenInTrax(boolean flag)
  {
    _canOpenInTrax = flag;
    // Keeps the shared action's enabled state in step with the flag, which also enables or
    // disables the toolbar button bound to that action.
    getOpenInTraxAction().setEnabled(flag);
  }

  /*
  PRIVATE METHODS
  */

  private void _init()
  {
    MOMCConnectionDocWindow window = connectionDocWindow();
    // set as first responder for the window
    window.addResponder(this);
    // add button to window's toolbar
    window.getToolbar().add(getOpenInTraxToolbarButton(), -2);
    // create a selection listener
    _selectionListener = new _SelectionListener();
    // install listener in selection manager
    getWindowController().archiveSelectionManager().addSelectionListener(_selectionListener);

    // The badge and the extra displayed field are installed only when arch1 defines traxid, so
    // that field values are fetched for the badge.
    if (hasTraxIDField()) {
      // create thumbnail enhancement
      _thumbnailEnhancement = new MOMCTraxThumbnailEnhancement();
      connectionDocWindow().thumbnailEnhancementManager().addThumbnailEnhancement(_thumbnailEnhancement);
      // add traxid as a displayed field
      getFieldUseDescriptor().addDisplayedFieldName(TRAXID_FIELD);
    }
  }

  /**
   * Breadth-first by one level: all direct children are checked before any descendants are
   * searched. Within that, the first match in child order wins.
   */
  private MOMCRecordDisplayerInterface _findRecordDisplayerInView(Container comp)
  {
    MOMCRecordDisplayerInterface retVal = null;
    if (comp instanceof MOMCRecordDisplayerInterface) {
      retVal = (MOMCRecordDisplayerInterface)comp;
    }
    else {
      int compCount = comp.getComponentCount();
      // look at the direct children
      for (int i = 0; i < compCount; ++i) {
        Component child = comp.getComponent(i);
        if (child instanceof MOMCRecordDisplayerInterface) {
          retVal = (MOMCRecordDisplayerInterface)child;
          break;
        }
      }
      if (retVal == null) {
        for (int i = 0; i < compCount; ++i) {
          Component child = comp.getComponent(i);
          if (child instanceof Container) {
            retVal = _findRecordDisplayerInView((Container)child);
            if (retVal != null) {
              break;
            }
          }
        }
      }
    }
    return retVal;
  }

  /*
  INNER CLASSES
  */

  private class _SelectionListener implements MOSelectionListenerInterface
  {
    /**
     * Selection updates that are neither a select nor a deselect leave the open-in-Trax state
     * unchanged.
     */
    public void componentSelectionDidUpdate(MOSelectionEvent se)
    {
    }

    public void componentWasDeselected(MOSelectionEvent se)
    {
      _updateCanOpenInTrax();
    }

    public void componentWasSelected(MOSelectionEvent se)
    {
      _updateCanOpenInTrax();
    }

    private void _updateCanOpenInTrax()
    {
      // we can open in trax if there is a selected record with a trax id
      setCanOpenInTrax(getTraxIDForSelectedRecord() != null);
    }
  }

  private class _UrlHandler implements MOMCUrlHandlerInterface
  {
    public void openURLInBrowser(URL url)
    {
      uiRealm().openUrlInBrowser(url);
    }
  }
}
