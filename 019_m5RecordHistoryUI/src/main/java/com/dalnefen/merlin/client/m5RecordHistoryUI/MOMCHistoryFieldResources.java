package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldEditorController;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldResources;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

/**
 * Field resources whose editor controllers edit record history entries, sharing the window's
 * connection.
 */
public class MOMCHistoryFieldResources
    extends MOMCAbstractFieldResources
{

// ACCESSORS

/* Returns controller for window that contains view that will own UI
 * elements created from these resources. */
public MOMCDatabaseViewWindowControllerInterface
 getWindowController()
{ return _winController; }

/** Returns connection. */
public MOMCConnectionInterface connection()
{ return _connection; }


// ACTIONS

public MOMCHistoryFieldResources(MOUIRealm uiRealm,
 MOMCDatabaseViewWindowControllerInterface winController,
 MOMCMetadataConfigManager configMgr,
 MOMCMetadataFieldConfig fieldConfig)
{
  super(uiRealm,configMgr,fieldConfig);
  // The connection is taken from the window controller once, at construction, and handed to every
  // editor controller created here.
  this._init(winController,winController.connection());
}

/** Creates and returns a new field editor controller for these resources. */
public MOMCAbstractFieldEditorController
 createFieldEditorController()
{
  // Each call builds a new controller; none is cached.
  return new MOMCHistoryFieldEditorController(this.
   getWindowController(),this.connection(),
   this.fieldAutoCompleteDatabase(),this.fieldConfig());
}


// PRIVATE ACCESSORS

private MOMCDatabaseViewWindowControllerInterface _winController;
private MOMCConnectionInterface _connection;


// PRIVATE SUPPORT

private void _init(MOMCDatabaseViewWindowControllerInterface winController,
 MOMCConnectionInterface connection)
{
  _winController = winController;
  _connection = connection;
}

}
