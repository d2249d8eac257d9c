package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;

import java.util.prefs.Preferences;

/**
 * A controller class for dealing with detached object editors.
 **/

public class MOMCDetachedEditorController extends MOUIRealmOwner
{
  /**
   * Node path under the user preferences root; each window controller gets the WINDOW_PREFS_NODE
   * child of it, so stored window state is shared by all detached editors.
   */
  public static final String DETACHED_EDITOR_PREFS_PATH = "singleui/detachededitor";
  public static final String WINDOW_PREFS_NODE = "win";

// ----------------------------------------------------------------------
//  CONSTRUCTION
// ----------------------------------------------------------------------

  /**
   * Creates a MOMCDetachedEditorController.
   *
   ***/
  public MOMCDetachedEditorController(MOMCDatabaseViewWindowControllerInterface winController, MOMCObjectEditorManager editorManager)
  {
    super(winController.uiRealm());
    _init(winController, editorManager);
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
   * Returns the preferences node for the detached editor window
   *
   ***/
  public Preferences getDetachedEditorPreferences()
  {
    // The preferences node is looked up on first use and cached, so later changes to the realm's
    // user preferences root are not picked up by this controller.
    if (_prefs == null) {
      Preferences userPrefs = uiRealm().preferencesManager().userPreferences();
      _prefs = userPrefs.node(DETACHED_EDITOR_PREFS_PATH);
    }
    return _prefs;
  }

  /**
   * Returns the object editor manager for this controller.
   *
   ***/
  public MOMCObjectEditorManager getObjectEditorManager()
  { return _editorManager; }

  /**
   * Present a detached editor for the specified record
   *
   ***/
  public void presentDetachedEditorForRecord(MOMCFetchedRecordInfo recordInfo)
  {
    // A null record does nothing and leaves any open detached editor in place.
    if (recordInfo == null)
      return;

    // Only one detached editor is kept open: the previous window controller is terminated before a
    // new one is built, so opening a second record closes the first editor.
    if (_lastDetachedWinController != null) {
      _lastDetachedWinController.terminate();
      _lastDetachedWinController = null;
    }

    // Save the document before we open the window
    MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).saveDocument(this);

    // create the new controller
    MOMCDetachedEditorWindowController winController = new MOMCDetachedEditorWindowController(getWindowController(), getObjectEditorManager(),
        getDetachedEditorPreferences().node(WINDOW_PREFS_NODE), recordInfo);

    // reference the new controller
    _lastDetachedWinController = winController;

    // create and show the window
    MOMCDetachedEditorWindow window = winController.getWindow();
    // Showing, raising and focusing happen after the controller is stored, so a terminate()
    // triggered during display still finds and tears down this window.
    window.setVisible(true);
    window.toFront();
    window.requestFocus();
  }

// ----------------------------------------------------------------------
//  TERMINATION
// ----------------------------------------------------------------------

  /**
   * Terminates us.
   *
   ***/
  public void terminate()
  {
    // Safe to call repeatedly; the reference is cleared so a second call does nothing.
    if (_lastDetachedWinController != null) {
      _lastDetachedWinController.terminate();
      _lastDetachedWinController = null;
    }
  }

// ----------------------------------------------------------------------
//  INITIALIZING
// ----------------------------------------------------------------------

  /**
   * Does initialization.
   *
   ***/
  private void _init(MOMCDatabaseViewWindowControllerInterface winController, MOMCObjectEditorManager editorManager)
  {
    _winController = winController;
    _editorManager = editorManager;
  }

// ----------------------------------------------------------------------
//  MEMBER VARIABLES
// ----------------------------------------------------------------------

  /** The owning database view window controller */
  private MOMCDatabaseViewWindowControllerInterface _winController;

  /** The preferences for detached editor windows belonging to this controller */
  private Preferences _prefs;

  /** The object editor manager for this controller */
  private MOMCObjectEditorManager _editorManager;

  /**
   * A reference to the last detached window controller so that we
   * can close it so only a single window is open at a time
   ***/
  private MOMCDetachedEditorWindowController _lastDetachedWinController;

}
