/*
 * Binds a metadata field editor to one field of one fetched record. setRecordInfo wraps the record
 * in a RecordDataSource. Activating that source registers a field-value listener on the record
 * and, for large fields, registers this controller as a displayer on the field value authority;
 * deactivation removes both. Edits go through storeValue, which records an undo step, writes the
 * record and may save the document. Changes made elsewhere reach _FieldValueListener, which runs
 * on the Swing event thread and refreshes or rebuilds the data source when the record's value
 * differs from the editor's current value.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUndoManager;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityOwnerInterface;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.event.MOMCFieldValueAdapter;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;
import com.dalnefen.merlin.core.event.MOMCFieldValueListenerInterface;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** MOMCMetadataFieldEditorController is a sub-class of
 * MOMCAbstractFieldEditorController used to edit
 * field values on metadata editors.
 */
public class MOMCMetadataFieldEditorController
                              extends MOMCAbstractFieldEditorController
{
    /////////////////////////////////////////////////////////////////
    // Constructors
    //

    public MOMCMetadataFieldEditorController
	  (MOMCConnectionDocWindow connectionDocWin,
		MOMCFieldAutoCompleteDatabase autoCompleteDb,
		MOMCMetadataFieldConfig config)
    {
        // The superclass runs before _init stores the window, so connectionDocWindow() returns
        // null until this constructor finishes, and accessors that go through it cannot be used
        // before then.
        super (connectionDocWin.getWindowController(), autoCompleteDb, config);
        _init (connectionDocWin);
    }

    //
    // 'Lazy Accessors' (may return null during initialization sequence)
    //

    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return connectionDocWindow().getWindowController();
    }

    public MOMCConnectionInterface connection()
    {
        return getWindowController().connection();
    }

    public MOMCConnectionDocWindow connectionDocWindow()
    {
        return _connectionDocWindow;
    }

    /** Returns true if the state of the client that determines if editing
     *  is allowed indicates that edits are allowed.
     */
    public boolean isEditingEnabled()
    {
        return (getWindowController()).isEditingEnabled();
    }

    /** Returns the window controller's edit-mode-disabled tooltip when
     *  editing is not enabled, otherwise null.
     */
    public String getEditorTooltip()
    {
        String tooltip = null;

        if (!isEditingEnabled())
        {
            tooltip =
                    (getWindowController()).getEditModeDisabledTooltip();
        }

        return tooltip;
    }

    /** Returns undo manager used by this object.
     */
    public MOUndoManager undoManager()
    {
        return getWindowController().uiRealm().undoManager();
    }

    public MOMCFetchedRecordInfo recordInfo()
    {
        MOMCFetchedRecordInfo retVal = null;
        // The cast assumes every data source set on this controller is a RecordDataSource;
        // setRecordInfo creates only that kind.
        RecordDataSource ds = (RecordDataSource)getDataSource();

        if (ds != null)
        {
            retVal = ds.recordInfo();
        }

        return retVal;
    }

    public MOMCRecordInterface record()
    {
        MOMCRecordInterface retVal = null;
        MOMCFetchedRecordInfo info = recordInfo();

        if (info != null)
        {
            retVal = info.record();
        }

        return retVal;
    }

    /** Sets the record with which this controller interacts.
     */
    public void setRecordInfo(MOMCFetchedRecordInfo info)
    {
        // This is an identity check, so passing the same info again does nothing; updateFieldInfo
        // relies on passing null first to force a rebuild.
        if (info != _recordInfo)
        {
            FieldDataSource ds = null;

            if (info != null)
            {
                // Each non-null info gets a fresh data source, and a null info clears the data
                // source.
                ds = new RecordDataSource (info, fieldSchema());
            }

            // makes call to active new ds
            setDataSource(ds);
            // _recordInfo is assigned only after setDataSource returns, so during activation this
            // field still holds the previous info; recordInfo() reads from the data source
            // instead.
            _recordInfo = info;
        }
    }

    public void activateDataSource(FieldDataSource dataSource)
    {
        RecordDataSource ds = (RecordDataSource)dataSource;

        super.activateDataSource(dataSource);

        MOMCRecordInterface record = ds.record();
        if (record == null) return;

        // Removing before adding avoids stacking a second registration when the same record is
        // activated again, which is what fieldValueChanged does.
        record.removeFieldValueListener (_fieldValueListener); // ignore if none
        record.addFieldValueListener (_fieldValueListener);

        // Large fields obtain their authority with acquireFieldValueAuthorityForField, while
        // deactivation only looks it up and tolerates null; the same remove-then-add keeps one
        // displayer registration.
        if (ds.isLargeField())
        {
            MOMCRecordFieldValueAuthorityInterface fva =
                    ds.record().acquireFieldValueAuthorityForField(
                    ds.getFieldName());
            fva.removeFieldDisplayer(this);
            fva.addFieldDisplayer(this);
        }
    }

    public JComponent createFieldEditor()
    {
        JComponent retVal =  super.createFieldEditor();

        // Editors that accept an editability authority are given the window controller, so their
        // editability follows the client's editing state.
        if (MOMCEditabilityAuthorityOwnerInterface.class.isInstance(retVal))
        {
            ((MOMCEditabilityAuthorityOwnerInterface)retVal).
                    setEditabilityAuthority(getWindowController()); 
        }

        return retVal;
    }

    public void deactivateDataSource(FieldDataSource dataSource)
    {
        RecordDataSource ds = (RecordDataSource) dataSource;
        // With no record there is no listener or authority to detach, so only the superclass is
        // deactivated.
        if (ds.record() == null)
        {
            super.deactivateDataSource(dataSource);
            return;
        }

    	MOMCRecordFieldValueAuthorityInterface fva =
                ds.record().fieldValueAuthorityForField(ds.getFieldName());
       	if (fva != null)
        {
            fva.removeFieldDisplayer(this);
        }
        super.deactivateDataSource(dataSource);
        ds.record().removeFieldValueListener(_fieldValueListener);
    }

    /** Writes the value into the record, recording an undo step, and saves
     *  the document if the field is configured to commit immediately.
     */
    public void storeValue(Object value)
    {
        // We don't write Document values directly: we write only when
        // editor updates; should never get called anyway
        if (value instanceof Document) return;

        MOMCRecordInterface record = record();
        if (record == null) return;

        String fieldName = fieldSchema().getName();
        // The old value is read before any write so that it can be put back if the second write
        // fails; an invalid field leaves it null.
        Object oldValue = null;
        try
        {
            oldValue = record.valueForField(fieldName);
        }
        catch (MOMCInvalidFieldException ife)
        {
            ife.printStackTrace();
        }
        boolean cleared = false;

        // The undo step is recorded before the record changes, and recordUndo compares the
        // controller's current value with the editor's value, not with the record.
        recordUndo();
        try
        {
            // The field is cleared and then set. cleared is true only between the two writes, so
            // the old value is restored only when the null write succeeded and the new value's
            // write threw; a failing null write or a failing save restores nothing.
            record.setValueForField(this, null, fieldName);
            cleared = true;
            record.setValueForField(this, value, fieldName);
            cleared = false;
            // Updated only after both writes succeed, so later change checks compare the record
            // against the value just stored.
            setCurrentValue(value);

            MOMCMetadataFieldConfig fConfig = fieldConfig();
            // A null Boolean counts as false, so only an explicit true saves the document.
            Boolean shouldCommit = fConfig.shouldCommitImmediately();
            if (shouldCommit != null && shouldCommit.booleanValue())
            {
                MOMCConnectionDocRealm realm =
                     MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
                realm.saveDocument (this);
            }
        }
        catch (MOMCException ex)
        {
            if (cleared)
            {
                try
                {
                    record.setValueForField(this, oldValue, fieldName);
                }
                catch (MOMCException restoreEx)
                {
                    restoreEx.printStackTrace();
                }
            }
            // On any failure the data source is rebuilt so the editor redisplays what the record
            // now holds.
            updateFieldInfo();
            ex.printStackTrace();
        }
    }

    /** Re-updates field info object to ensure that its display is
     *  current vis-a-vis its record
     */
    public void updateFieldInfo()
    {
        // Captured first, because recordInfo() reads through the data source, which becomes null
        // after setRecordInfo(null).
        MOMCFetchedRecordInfo info = recordInfo();

        // we make this list change so that proper events will
        // be sent: we want all clients to know that this value
        // has changed:
        setRecordInfo(null);

        // The same info now passes the identity check, because _recordInfo was reset to null, so
        // listeners see a fresh RecordDataSource.
        setRecordInfo(info);
    }

    protected boolean recordUndo()
    {
        boolean retVal = false;
        Object editor =  getFieldEditor();

        if (MOMCMetadataFieldEditorInterface.class.isInstance(editor))
        {
            MOMCMetadataFieldEditorInterface fieldEditor =
                    (MOMCMetadataFieldEditorInterface)editor;
            // Both sides are normalized before storeUndoableFieldChange compares them. The method
            // returns false when the editor is not a metadata field editor; otherwise it returns
            // the undo task's result.
            Object oldValue = getNormalizedValue (getCurrentValue());
            Object newValue = getNormalizedValue (fieldEditor.getValue());

            retVal = MOMCValueChangeUndoTask.storeUndoableFieldChange
              (getWindowController(), recordInfo(), fieldConfig(), oldValue,
                newValue);
        }

        return retVal;
    }

    private void _init(MOMCConnectionDocWindow window)
    {
        _connectionDocWindow = window;
        // A single listener instance is reused, so the remove calls in activation and deactivation
        // match the earlier add.
        _fieldValueListener  = new _FieldValueListener();
    }

    /**  Represents a value in a data source.
     */
    protected class RecordDataSource implements FieldDataSource
    {
        public RecordDataSource(MOMCFetchedRecordInfo recInfo,
					          MOMCFieldSchemaInterface schema)
        {
            _recordInfo = recInfo;
            _schema = schema;
            // Checked once, at construction: if the authority's document is longer than 32000
            // characters (so 32001 is flagged and 32000 is not), the source is flagged, and
            // setValue and _hasValueChanged skip it. Later growth of the document does not update
            // the flag.
            if (isLargeField())
            {
                MOMCRecordInterface rec = _recordInfo.record();
                String fieldName = getFieldName();

                MOMCRecordFieldValueAuthorityInterface fva = 
                      rec.acquireFieldValueAuthorityForField(fieldName);
                _isPreventedFromCopyingValue =
                    (fva != null &&
                    fva.getFieldValueDocument().getLength() > 32000);
            }
        }

        public MOMCFetchedRecordInfo recordInfo()
        {
            return _recordInfo;
        }

        public MOMCRecordInterface record()
        {
            return _recordInfo.record();
        }

        public boolean isEditable()
        {
            // Asks the record on every call, so the answer follows the record's current state.
            return _recordInfo.record().isFieldEditable(_schema.getName());
        }

        public String getFieldName()
        {
            return _schema.getName();
        }

        public boolean isLargeField()
        {
            // Queried from the connection's database on each call, not cached.
            return connection().getDatabase().isLargeField(getFieldName());
        }

        /* Returns the field value authority's document if there is one,
         * otherwise the record's value for the field.
         */
        public Object getValue()
        {
            Object retVal = null;

            try
            {
                MOMCRecordInterface rec = _recordInfo.record();
                String fieldName = getFieldName();
                MOMCRecordFieldValueAuthorityInterface fva =
                      rec.fieldValueAuthorityForField(fieldName);

                // When an authority exists, the Document itself is returned rather than a copy of
                // its text; storeValue refuses to write Document values.
                if (fva != null)
                {
                    retVal = fva.getFieldValueDocument();
                }
                else
                {
                    retVal = rec.valueForField(fieldName);
                    // A null value falls back to the string form, and an empty string or the exact
                    // literal compared below is treated as no value.
                    if (retVal == null)
                    {
                        retVal = rec.stringValueForField(fieldName);
                        if (retVal != null)
                        {
                            if (((String)retVal).length() == 0 ||
                                retVal.equals("{^ / / : : }"))
                            {
                                retVal = null;
                            }
                        }
                    }
                }
            }
            catch (MOMCInvalidFieldException ife)
            {
                ife.printStackTrace();
            }

            return retVal;
        }

        public void setValue(Object value)
        {
            // Flagged large values are never written back from here.
            if (isPreventedFromCopyingValue()) return;

            if (value instanceof Document)
            {
                try
                {
                    // A Document is converted to its full text before being written into the
                    // record.
                    value = ((Document)value).getText(0, ((Document)value).getLength());
                }
                catch (BadLocationException e)
                {
                    e.printStackTrace();
                    return;
                }
            }

            try
            {
                // The controller is passed as sender, so fieldValueChanged ignores the event this
                // write produces.
                _recordInfo.record().setValueForField
                (MOMCMetadataFieldEditorController.this, value, _schema.getName());
            }
            catch (MOMCException ife)
            {
                ife.printStackTrace();
            }
        }

        /** Returns true if data source's value is non-null and length is greater
         *  than supported max length.
         */
        public boolean isPreventedFromCopyingValue() { return _isPreventedFromCopyingValue; }

        private MOMCFetchedRecordInfo _recordInfo;
        private MOMCFieldSchemaInterface      _schema;
        private boolean                       _isPreventedFromCopyingValue;
    }

    private static class _ValueChangeUndoTask
		extends MOMCValueChangeUndoTask
    {
        public _ValueChangeUndoTask
		  (MOMCDatabaseViewWindowControllerInterface winController,
		   MOMCFetchedRecordInfo                     info,
		   String                                    fieldName,
		   Object                                    value)
        {
            super(winController, info, fieldName, value);
        }
    }

    private class _FieldValueListener extends MOMCFieldValueAdapter
    {
        public void allFieldsDidUpdate(final MOMCFieldValueEvent event)
        {
            Runnable task = new Runnable()
            {
                public void run()
                {
                    // A bulk update rebuilds the whole data source through updateFieldInfo,
                    // whereas a single-field change below only re-activates the existing one.
                    if (_hasValueChanged(event))
                    {
                        updateFieldInfo();
                    }
                }
            };

            // Runs inline on the event thread and is otherwise queued, so every refresh touches
            // Swing only from that thread.
            if (SwingUtilities.isEventDispatchThread())
            {
                task.run();
            }
            else
            {
                SwingUtilities.invokeLater(task);
            }
        }

        public void fieldValueChanged(final MOMCFieldValueEvent e)
        {
            Runnable task = new Runnable()
            {
                public void run()
                {
                    // Events sent by this controller, from storeValue or
                    // RecordDataSource.setValue, are ignored, and only events for this
                    // controller's own schema are considered.
                    if (e.getSender() != MOMCMetadataFieldEditorController.this)
                    {
                        if (e.getField().equals(fieldSchema()))
                        {
                            boolean didChange = _hasValueChanged(e);
                            if (didChange)
                            {
                                // Keeps the same source and refreshes its registrations;
                                // activateDataSource's remove-then-add prevents duplicates.
                                activateDataSource(getDataSource());
                            }
                        }
                    }
                }
            };

            if (SwingUtilities.isEventDispatchThread())
            {
                task.run();
            }
            else
            {
                SwingUtilities.invokeLater(task);
            }
        }

        private boolean _hasValueChanged(MOMCFieldValueEvent event)
        {
            FieldDataSource ds = getDataSource();
            // Returns false if there is no record data source, if it is flagged as too large, if
            // the event concerns another record, or if the field names differ ignoring case.
            if (ds == null || !(ds instanceof RecordDataSource))
            {
                return false;
            }

            RecordDataSource rds = (RecordDataSource)ds;
            if (rds.isPreventedFromCopyingValue()) return false;

            MOMCRecordInterface rec = event.getRecord();

            if (!rec.equals(rds.record()))
            {
                return false;
            }

            String fieldName = fieldSchema().getName();

            if (!(rds.getFieldName()).equalsIgnoreCase(fieldName))
            {
                return false;
            }

            boolean retVal = false;

            Object curVal = getCurrentValue();

            try
            {
                Object newVal = rec.valueForField(fieldName);
                // An empty string from the record counts as null. Example: current value null and
                // record value "" gives no change, while "a" against "b" gives a change.
                if (newVal != null &&
                   newVal.equals(""))
                {
                    newVal = null;
                }

                if ((curVal == null && newVal != null) ||
                    (curVal != null && !curVal.equals(newVal)))
                {
                    retVal = true;
                }
            }
            catch (Exception e)
            {
                // Any failure while reading the record counts as no change.
                e.printStackTrace();
            }

            return retVal;
        }
    }

    /////////////////////////////////////////////////////////////////
    // Class Variables
    //
    public static final String FIELD_CHANGE_UNDO_DESC = "Value Change";

    /////////////////////////////////////////////////////////////////
    // Instance Variables
    //
    private MOMCConnectionDocWindow _connectionDocWindow;

    /**
     * The last info passed to setRecordInfo, used only for its identity check.
     */
    private MOMCFetchedRecordInfo _recordInfo;

    private MOMCFieldValueListenerInterface _fieldValueListener;

}
