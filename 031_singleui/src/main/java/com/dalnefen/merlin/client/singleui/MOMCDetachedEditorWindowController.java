package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class MOMCDetachedEditorWindowController extends MOUIRealmOwner implements MOResponderInterface, MOMCSingleViewWindowPropertyConstants
{
  public static final String IMAGE_EDITOR_NODE = "imgEditor";
  public static final String SHOULD_MAXIMIZE_PROP = "shouldMaximize";

// ----------------------------------------------------------------------
//  CONSTRUCTION
// ----------------------------------------------------------------------

  /**
   * Creates a MOMCDetachedEditorWindowController.
   *
   ***/
  public MOMCDetachedEditorWindowController(MOMCDatabaseViewWindowControllerInterface winController, MOMCObjectEditorManager editorManager, Preferences windowPrefs, MOMCFetchedRecordInfo recordInfo)
  {
    super(winController.uiRealm());
    _init(winController, editorManager, windowPrefs, recordInfo);
  }

// ----------------------------------------------------------------------
//  DOC WINDOW & MANAGERS
// ----------------------------------------------------------------------

  /**
   * Returns the database view window controller.
   *
   ***/
  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  { return _winController; }

  /**
   * Returns the object editor manager for this controller.
   *
   ***/
  public MOMCObjectEditorManager getObjectEditorManager()
  { return _editorManager; }

// ----------------------------------------------------------------------
//  PREFERENCES
// ----------------------------------------------------------------------

  /**
   * Returns the preferences for this window controller.
   *
   ***/
  public Preferences getWindowPreferences()
  { return _prefs; }

// ----------------------------------------------------------------------
//  RECORD INFO & EDITOR CONTROLLER
// ----------------------------------------------------------------------

  /**
   * Returns the record info for the window.
   *
   ***/
  public MOMCFetchedRecordInfo getRecordInfo()
  { return _recordInfo; }

  /**
   * Returns the object detail controller which is the window content.
   *
   ***/
  public MOMCObjectDetailControllerInterface getEditorController()
  {
    if (_editorController == null) {
      MOMCFetchedRecordInfo recInfo = getRecordInfo();
      // Creating the editor needs the window, and getWindow() calls this while _window is already
      // assigned, so there is no recursion.
      _editorController = getObjectEditorManager().getObjectDetailControllerForRecordInfo(
          getWindow(),
          recInfo);
    }
    return _editorController;
  }

// ----------------------------------------------------------------------
//  WINDOW
// ----------------------------------------------------------------------

  /**
   * Returns the detached editor window, creating it if needed.
   *
   ***/
  public MOMCDetachedEditorWindow getWindow()
  {
    // The window, client properties and editor are built together on first access; client
    // properties are set before the editor is added so the editor can read the image editor
    // preferences.
    if (_window == null) {
      _window = createWindow();
      configureWindowClientProperties(_window);
      configureWindowForEditor(_window, getEditorController(), getRecordInfo());
    }
    return _window;
  }

  /**
   * Update the UI when the window has closed
   *
   ***/
  public void close(Object sender)
  {
    // The maximized state must be read before the window is deleted, since deleting releases it
    // and clears _window.
    storePreferredExtendedState(_window);
    
    MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).close(sender);
  
    deleteWindow(_window);
    _window = null;
  }

// ----------------------------------------------------------------------
//  RESPONSE CHAIN
// ----------------------------------------------------------------------

  /**
   * Returns the next responder on the response chain.
   *
   ***/
  public Object nextResponder()
  { return _nextResponder; }

  /**
   * Sets the next responder on the response chain.
   *
   ***/
  public void setNextResponder(Object responder)
  { _nextResponder = responder; }

// ----------------------------------------------------------------------
//  TERMINATION
// ----------------------------------------------------------------------

  /**
   * Tears down the controller.
   *
   ***/
  public void terminate()
  {
    // The field is cleared before deletion so a re-entrant terminate or finalize does not delete
    // the same window twice.
    MOMCDetachedEditorWindow win = _window;
    _window = null;
    deleteWindow(win);
  }

// ----------------------------------------------------------------------
//  HELPER METHODS
// ----------------------------------------------------------------------

  /**
   * Tears down the window if it is still present.
   *
   ***/
  protected void finalize() throws Throwable
  {
    if (_window != null) {
      deleteWindow(_window);
      _window = null;
    }
    super.finalize();
  }

  /**
   * Creates the detached editor window.
   *
   ***/
  protected MOMCDetachedEditorWindow createWindow()
  {
    MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
    MOMCDetachedEditorWindow window = (MOMCDetachedEditorWindow)
        docRealm.createDocWindowOfClass(MOMCDetachedEditorWindow.class);
    window.addResponder(this);
    // lay it out!
    window.validate();
    return window;
  }

  /**
   * Configures the window for use by the detached editors.
   *
   ***/
  protected void configureWindowForEditor(
    MOMCDetachedEditorWindow window,
    final MOMCObjectDetailControllerInterface editorController,
    final MOMCFetchedRecordInfo recInfo)
  {
    JComponent contentPane = (JComponent)window.getContentPane();
    contentPane.add(editorController.detailView());
    window.setContentPane(contentPane);
    // The extended state is applied after the editor is added so a maximized window lays out its
    // content at full size.
    window.setExtendedState(getPreferredExtendedState());
    window.validate();

    if (recInfo != null) {
      String title = window.getTitle();
      // The title suffix is added to whatever title the doc realm gave, so reconfiguring the same
      // window would append it again.
      title = title + " (Merlin ID: " + recInfo.record().identifier() + ")";
      window.setTitle(title);
    }
    
    window.setRecordInfo(getRecordInfo());

    // Loading the record is deferred to the event queue so it runs after the window is shown and
    // laid out.
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        // Ask them to load the detail view using the new selection
        editorController.setRecordInfo(recInfo);
      }
    });
  }

  /**
   * Sets the client properties of the window's content pane.
   *
   ***/
  protected void configureWindowClientProperties(MOMCDetachedEditorWindow window)
  {
    JComponent contentPane = (JComponent)window.getContentPane();
    contentPane.putClientProperty("imageEditorPrefs", getWindowPreferences().node(IMAGE_EDITOR_NODE));
  }

  /**
   * Tears down the specified window and releases some resources
   *
   ***/
  protected void deleteWindow(MOMCDetachedEditorWindow window)
  {
    // Null is ignored so close() and terminate() can both call this after the window is gone.
    if (window == null)
      return;
    
    // Clear the selection and release the editors for this window
    window.setRecordInfo(null);
    // Editors are released while the window is still registered, before the doc realm finishes
    // tear-down.
    getObjectEditorManager().releaseObjectDetailControllersForWindow(window);

    // get rid of us as their responder
    window.removeResponder(this);

    // now hand over completion of tear-down
    MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
    docRealm.removeDocWindow(window);
  }

  /**
   * Returns the preferred frame extended state.
   *
   ***/
  protected int getPreferredExtendedState()
  {
    int retVal = JFrame.NORMAL;
    Preferences prefs = getWindowPreferences();
    // With no stored value the window opens maximized.
    if (prefs.getBoolean(SHOULD_MAXIMIZE_PROP, true))
      retVal = JFrame.MAXIMIZED_BOTH;
    return retVal;
  }

  /**
   * Stores whether the window is maximized.
   *
   ***/
  protected void storePreferredExtendedState(MOMCDetachedEditorWindow win)
  {
    if (win == null)
      return;
    Rectangle curBounds = win.getBounds();
    Rectangle maxBounds = win.getMaximizedBounds();
    Preferences prefs = getWindowPreferences();
    // The window counts as maximized only when its bounds equal the maximized bounds exactly; any
    // resize stores false.
    prefs.putBoolean(SHOULD_MAXIMIZE_PROP, curBounds.equals(maxBounds));
  }

// ----------------------------------------------------------------------
//  INITIALIZATION
// ----------------------------------------------------------------------

  /**
   * Initializes members.
   *
   ***/
  private void _init(MOMCDatabaseViewWindowControllerInterface winController, MOMCObjectEditorManager editorManager, Preferences windowPrefs, MOMCFetchedRecordInfo recordInfo)
  {
    _winController = winController;
    _editorManager = editorManager;
    _prefs = windowPrefs;
    _recordInfo = recordInfo;
  }

// ----------------------------------------------------------------------
//  MEMBER VARIABLES
// ----------------------------------------------------------------------

  /** The owning database view window controller */
  private MOMCDatabaseViewWindowControllerInterface _winController;

  /** The object editor manager */
  private MOMCObjectEditorManager _editorManager;

  /** The next responder */
  private Object _nextResponder;

  /** The editor window preferences which correspond to this controller */
  private Preferences _prefs;

  /** The record info for the detached editor window */
  private MOMCFetchedRecordInfo _recordInfo;

  /**
   * The current editor controller
   ***/
  private MOMCObjectDetailControllerInterface _editorController;

  /** The detached editor window */
  private MOMCDetachedEditorWindow _window;
}
