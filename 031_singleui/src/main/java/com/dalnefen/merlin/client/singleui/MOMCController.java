package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

/**
 *
 * Controller for a detail container and the record info it shows.
 *
 */

public class MOMCController
{

  /**
   * Creates an <code>MOMCController</code> with the specified doc window
   * for the specified detail container.
   *
   ***/
  public MOMCController(MOMCConnectionDocWindow docWindow, MOMCDetailContainer detailContainer)
  {
    super();
    // The doc window and container are stored once here and never replaced, so every accessor
    // below reaches the realm, window controller and connection through the doc window given at
    // construction.
    _init(docWindow, detailContainer);
  }

// ----------------------------------------------------------------------
//  OWNER
// ----------------------------------------------------------------------

  /**
   * Returns the <code>MOUIRealm</code> for this controller.
   *
   ***/
  public MOUIRealm uiRealm()
  { return connectionDocWindow().uiRealm(); }

// ----------------------------------------------------------------------
//  CONTROLLER & MEMBER OBJECTS
// ----------------------------------------------------------------------

  /**
   * Returns the window controller.
   *
   ***/
  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  { return connectionDocWindow().getWindowController(); }

  /**
   * Returns the doc window for this controller.
   *
   ***/
  public MOMCConnectionDocWindow connectionDocWindow()
  { return _connectionDocWindow; }

  /**
   * Returns the connection.
   *
   ***/
  public MOMCConnectionInterface connection()
  { return getWindowController().connection(); }

  /**
   * Returns the detail container for this controller.
   *
   ***/
  public MOMCDetailContainer detailContainer()
  { return _detailContainer; }

  /**
   * Returns the active record info for the detail container.
   *
   ***/
  public MOMCFetchedRecordInfo recordInfo()
  { return _activeRecord; }

  /**
   * Sets the active record info for the detail container.
   *
   ***/
  public void setRecordInfo(MOMCFetchedRecordInfo recordInfo)
  {
    // A null record is always stored when nothing is active, and a record equal to the active one
    // leaves the old instance in place, so callers holding the old reference keep seeing the same
    // object.
    if (_activeRecord == null || !_activeRecord.equals(recordInfo)) {
      _activeRecord = recordInfo;
    }
  }

// ----------------------------------------------------------------------
//  CONTROLLER EVENT HANDLING
// ----------------------------------------------------------------------

  /**
   * Deallocates resources for this controller.
   *
   ***/
  public void terminate()
  {
  }

// ----------------------------------------------------------------------
//  INITIALIZATION
// ----------------------------------------------------------------------

  private void _init(MOMCConnectionDocWindow docWindow, MOMCDetailContainer detailContainer)
  {
    // No null checks are made; a null doc window only fails later, when uiRealm(),
    // getWindowController() or connection() is called.
    _connectionDocWindow = docWindow;
    _detailContainer = detailContainer;
  }

// ----------------------------------------------------------------------
//  MEMBER VARIABLES
// ----------------------------------------------------------------------

  /** The doc window for this controller */
  private MOMCConnectionDocWindow _connectionDocWindow;

  /** The detail container which owns the object detail view */
  private MOMCDetailContainer _detailContainer;

  /** The record info for the associated object detail view */
  private MOMCFetchedRecordInfo _activeRecord;

}
