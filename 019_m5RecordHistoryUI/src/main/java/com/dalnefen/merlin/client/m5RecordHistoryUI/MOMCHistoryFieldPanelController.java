/*
 * Holds the history entry shown by a field panel and passes it to each field's editor controller
 * when it changes. setHistoryEntry ignores an identical entry; otherwise it stores the entry and
 * calls setHistoryEntry on the controller of every presented field. The casts require
 * getFieldsToPresent to return a MOMCHistoryFieldResources array whose controllers are
 * MOMCHistoryFieldEditorController instances.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5AncillaryRecordData.MOMCAbstractFieldPanelController;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

public class MOMCHistoryFieldPanelController
    extends MOMCAbstractFieldPanelController
{

// ACCESSORS

/** Returns the history entry. */
public MOMCRecordHistoryInterface getHistoryEntry()
{ return _historyEntry; }

/** Sets the history entry. */
public void setHistoryEntry(MOMCRecordHistoryInterface entry)
{
  if( entry != _historyEntry )
  {
    _historyEntry = entry;
    MOMCHistoryFieldResources[] resources = (MOMCHistoryFieldResources[])
      this.getFieldsToPresent();
    for( int i = 0; i < resources.length; ++i )
    {
    MOMCHistoryFieldEditorController controller = (MOMCHistoryFieldEditorController)
      resources[i].fieldEditorController();
      controller.setHistoryEntry(entry);
    }
  }
}


// ACTIONS

public MOMCHistoryFieldPanelController(MOUIRealm uiRealm)
{
  super(uiRealm);
  this._init();
}


// PRIVATE ACCESSORS

private MOMCRecordHistoryInterface _historyEntry;


// PRIVATE SUPPORT

private void _init()
{
}

}
