/*
 * Binds one field of a record history entry to a metadata field editor. setHistoryEntry wraps the
 * entry and this controller's field schema in a HistoryDataSource, installs it, and sets whether
 * the editor can be edited from the connection's privileges, the field config and whether an entry
 * is present. When a data source is activated a listener goes onto its entry and is removed again
 * on deactivation; a change to the matching column made from elsewhere rebuilds the editor through
 * updateFieldInfo. Edits pass through storeValue, which turns empty strings into null and records
 * an undo task pair before the value is stored.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldEditorController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.util.state.MOObjectState;
import com.dalnefen.util.state.MOObjectStateManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class MOMCHistoryFieldEditorController
    extends MOMCAbstractFieldEditorController
{

// CONSTANTS

public static final String HISTORY_CHANGE_UNDO_DESC = "History Change";


// ACCESSORS

/** Returns connection. */
public MOMCConnectionInterface connection()
{ return _connection; }

/** Returns the history entry. */
public MOMCRecordHistoryInterface getHistoryEntry()
{
// Null when no data source is installed, which is the case while no entry is set.
MOMCRecordHistoryInterface retVal = null;
HistoryDataSource ds = (HistoryDataSource)this.getDataSource();
  if( ds != null )
  { retVal = ds.getHistoryEntry(); }
  return retVal;
}

/** Sets the history entry. */
public void setHistoryEntry(MOMCRecordHistoryInterface entry)
{
  // Identity check: setting the entry already shown does nothing, which is why updateFieldInfo
  // first sets null.
  if( entry != this.getHistoryEntry() )
  {
  HistoryDataSource ds = null;
    if( entry != null )
    { ds = new HistoryDataSource(entry,this.fieldSchema()); }
    this.setDataSource(ds);
  JComponent editor = this.getFieldEditor();
    if( MOMCMetadataFieldEditorInterface.class.isInstance(editor) )
    {
    // Example: with editing privilege and a config value of null, the editor is editable; a config
    // value of FALSE makes it read-only whatever the privileges.
    boolean isEditable = true;
    MOMCMetadataFieldConfig fieldConfig = this.fieldConfig();
    Boolean editable = fieldConfig.isEditable();
      if( editable != null )
      { isEditable = editable.booleanValue(); }
      ((MOMCMetadataFieldEditorInterface)editor).setValueIsEditable(
       this.canEditField() && (ds != null) && isEditable);
    }
  }
}


// ACTIONS

public MOMCHistoryFieldEditorController(
 MOMCDatabaseViewWindowControllerInterface winController,
 MOMCConnectionInterface connection,
 MOMCFieldAutoCompleteDatabase autoCompleteDb,
 MOMCMetadataFieldConfig config)
{
  super(winController,autoCompleteDb,config);
  this._init(connection);
}

/**
 * Editing depends only on the connection's publication history privilege, not on the entry.
 */
public boolean canEditField()
{ return this.connection().privileges().canEditPublicationHistory(); }

public void activateDataSource(FieldDataSource dataSource)
{
  super.activateDataSource(dataSource);
HistoryDataSource ds = (HistoryDataSource)dataSource;
  // The listener goes onto the entry held by the activated data source, and deactivateDataSource
  // removes it from the same entry before the superclass runs.
  ds.getHistoryEntry().addPropertyChangeListener(_propListener);
}

public void deactivateDataSource(FieldDataSource dataSource)
{
HistoryDataSource ds = (HistoryDataSource)dataSource;
  ds.getHistoryEntry().removePropertyChangeListener(_propListener);
  super.deactivateDataSource(dataSource);
}

public boolean isEditingEnabled()
{ return true; }

public String getEditorTooltip()
{ return null; }

public void updateFieldInfo()
{
// Setting null and then the same entry again gets past the identity check in setHistoryEntry, so a
// fresh data source is built and editability is recomputed.
MOMCRecordHistoryInterface entry = this.getHistoryEntry();
  this.setHistoryEntry(null);
  this.setHistoryEntry(entry);
}

public void storeValue(Object value)
{
 // store empty String values as null
  if( String.class.isInstance(value) )
  {
    if( ((String)value).length() == 0 )
    { value = null; }
  }
  // The undo is recorded before the superclass stores the value, so the change-task pair surrounds
  // this write.
  this.recordUndo(value);
  super.storeValue(value);
}


// FIELD DATA SOURCE

/** The FieldDataSource type for history items. */
protected static class HistoryDataSource
    implements FieldDataSource
{

// ACCESSORS

/** Returns the history entry. */
public MOMCRecordHistoryInterface getHistoryEntry()
{ return _entry; }

/** Returns the schema. */
public MOMCFieldSchemaInterface getSchema()
{ return _schema; }

public boolean isEditable()
{ return true; }

public boolean isValueChanging()
{ return _isSettingValue; }

public Object getValue()
{
Object retVal = null;
MOMCFieldSchemaInterface schema = this.getSchema();
  // The value is looked up by the column whose name is the schema name.
  retVal = this.getHistoryEntry().getValueForColumn(schema.getName());
  return retVal;
}

public void setValue(Object value)
{
  // The flag is raised only for the duration of the write, so the controller's listener sees
  // isValueChanging and skips rebuilding the editor for its own change.
  _isSettingValue = true;
  this.getHistoryEntry().setValueForColumn(this.getSchema().getName(),
   value);
  _isSettingValue = false;
}

public boolean isPreventedFromCopyingValue()
{ return false; }


// ACTIONS

public HistoryDataSource(MOMCRecordHistoryInterface entry,
 MOMCFieldSchemaInterface schema)
{
  super();
  _entry = entry;
  _schema = schema;
}


// PRIVATE ACCESSORS

private MOMCFieldSchemaInterface _schema;
private MOMCRecordHistoryInterface _entry;
private boolean _isSettingValue;

}


// PRIVATE ACCESSORS

private MOMCConnectionInterface _connection;
private String _undoDesc;
private _EntryPropertyChangeListener _propListener;


// AGENTS

private class _EntryPropertyChangeListener
  implements PropertyChangeListener
{

public void propertyChange(PropertyChangeEvent event)
{
String property = event.getPropertyName();
HistoryDataSource ds = (HistoryDataSource)MOMCHistoryFieldEditorController
 .this.getDataSource();
  // Skips events caused by setValue and events for other columns; the column name is matched
  // without regard to case.
  if( (!ds.isValueChanging()) && property.equalsIgnoreCase(
   MOMCHistoryFieldEditorController.this.fieldSchema().getName()) )
  { MOMCHistoryFieldEditorController.this.updateFieldInfo(); }
}

}


// INNER CLASSES

// The undo task.

private static class _ValueChangeUndoTask
    implements Runnable
{

public void run()
{
MOMCRecordHistoryInterface entry = _dataSource.getHistoryEntry();
String colName = _dataSource.getSchema().getName();
  // Writes straight to the entry instead of going through setValue, so isValueChanging stays false
  // and an attached listener refreshes the editor.
  entry.setValueForColumn(colName,_value);
}


// ACTIONS

public _ValueChangeUndoTask(HistoryDataSource dataSource,Object value)
{
  super();
  _dataSource = dataSource;
  _value = value;
}


// PRIVATE ACCESSORS

private HistoryDataSource _dataSource;
private Object _value;

}


// PRIVATE SUPPORT

private void _init(MOMCConnectionInterface connection)
{
  _connection = connection;
  _propListener = new _EntryPropertyChangeListener();
}


// UNDO SUPPORT

/** Returns the undo description. */
protected String getUndoDescription()
{
  // Localized on the first call and cached for all later calls.
  if( _undoDesc == null )
  { _undoDesc = this.uiRealm().localizer().localize(this,
     HISTORY_CHANGE_UNDO_DESC); }
  return _undoDesc;
}

/** Stores the old value, so that an undo can effectively set the old value,
 * in the appropriate field in the history entry. */
protected void recordUndo(Object newValue)
{
JComponent editor = this.getFieldEditor();
HistoryDataSource dataSource = (HistoryDataSource)this.getDataSource();
  if( (dataSource != null) && MOMCMetadataFieldEditorInterface.class.isInstance
   (editor) )
  {
  MOMCRecordHistoryInterface entry = dataSource.getHistoryEntry();
  MOMCFieldSchemaInterface schema = this.fieldSchema();
  String name = schema.getName();
  MOObjectStateManager stateManager = this.uiRealm().undoManager().
    objectStateManager();
  MOMCMetadataFieldEditorInterface fieldEditor = (MOMCMetadataFieldEditorInterface)
    editor;
  MOObjectState state;
  Object oldValue = this.getLastValue();
    // Example: last value "A" and new value "B" records an undo; "A" to "A" records nothing; a
    // null last value always records, even when the new value is null too.
    if( (oldValue == null) || !oldValue.equals(newValue) )
    {
      // The task given to beginTaskChange restores the old value and the one given to
      // endTaskChange applies the new value; the description reads as the localized text, a colon,
      // then the field's text.
      state = stateManager.beginTaskChange(entry,new _ValueChangeUndoTask
       (dataSource,oldValue));
      if( (state != null) )
      { state.setProperty("undoDescription",this.getUndoDescription() + ": " +
         schema.getText()); }
      stateManager.endTaskChange(new _ValueChangeUndoTask(dataSource,
       newValue));
    }
  }
}

/** Configures the editor by disabling editing. */
protected void configureFieldEditor(JComponent editor)
{
  super.configureFieldEditor(editor);
  // Editors start read-only; setHistoryEntry turns editing on once an entry with suitable
  // privileges is set.
  if( MOMCMetadataFieldEditorInterface.class.isInstance(editor) )
  { ((MOMCMetadataFieldEditorInterface)editor).setValueIsEditable(false); }
}

}
