/*
 * Runs a two-stage record deletion behind a confirmation sheet. deleteRecordsFromRecordSet queues
 * a preparation task that asks the record set for a deleter. On the Swing event thread, that task
 * then builds a plain or summary panel from the deleter's counts and presents it as a sheet.
 * Between presenting and confirming, the controller holds the deleter, record set, selection
 * manager, cache and callback in fields. Confirming clears the selection and queues a deletion
 * task with copies of those values and the protected-items flag, and dismissSheet then nulls the
 * fields. The deletion task removes from the cache only records whose status changed, then reports
 * to the optional callback.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.views.MOMCSheetController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.merlin.core.MOMCQueryRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordDeleterInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordStatusInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.selection.MOSelectionManagementInterface;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class MOMCDeleteController extends MOMCSheetController
{
    /**
     * These English fragments are joined with counts in preparePanelForDeleter, and the joined
     * text is what is passed to the localizer.
     */
    public static final String AMONG_THE_SELECTED_RECORDS_ARE = "Among the selected records are:";

    public static final String ARE_PUBLISHED_OR_PROTECTED = "that are published or protected";

    public static final String ARE_YOU_SURE_YOU_WANT_TO_DELETE = "Are you sure you want to delete";

    public static final String ARE_UNPROTECTED = "that are unprotected.";

    public static final String CANNOT_BE_DELETED = "that cannot be deleted";

    public static final String IS_PUBLISHED_OR_PROTECTED = "that is published or protected";

    public static final String IS_UNPROTECTED = "that is unprotected.";
    
    /**
     * These are the field names declared by getFieldUseDescriptor.
     */
    public static final String SELECTP_FIELD = "selectp";
    public static final String RIGHTS1_FIELD = "rights1";
    public static final String LIBRARIAN_FIELD = "librarian";

    /**
     * The callback is captured when the sheet is presented and handed to the deletion task on
     * confirmation. It may be null, and dismissSheet does not clear it.
     */
    private DeleteCallbackInterface _callback;
    private MOMCConnectionInterface _connection;
    /**
     * setSheetPanel sets this to the panel's cancel button, and defaultButton returns it. It is
     * null whenever no panel is set.
     */
    private AbstractButton _defaultButton;
    /**
     * getDeleteTaskRunner creates this on first use, and the same runner takes both preparation
     * and deletion tasks.
     */
    private MOTaskRunner _deleteTaskRunner;
    private _DeleteRecordsAction _deleteRecordsAction;
    private MOMCFetchedRecordCache _recordCache;
    private MOMCRecordDeleterInterface _recordDeleter;
    private MOMCQueryRecordSetInterface _recordset;
    private MOSelectionManagementInterface _selectionManager;
    /**
     * Decides whether records counted as optionally deletable (published or protected) are deleted
     * too. It is reset to false each time a summary panel is built, and the checkbox flips it.
     */
    private boolean _shouldDeleteProtected;

    /**
     * Holds the record set a deletion task worked from, together with the objects it used, and is
     * passed to the callback on completion or failure.
     */
    public static class DeleteResult
    {
        private Set _records;
        private MOMCQueryRecordSetInterface _recordset;
        private MOSelectionManagementInterface _selectionManager;
        private MOMCFetchedRecordCache _recordCache;
        
        public DeleteResult(Set records, MOMCQueryRecordSetInterface recordset, MOSelectionManagementInterface selectionManager, MOMCFetchedRecordCache recordCache)
        {
            _records = records;
            _recordset = recordset;
            _selectionManager = selectionManager;
            _recordCache = recordCache;
        }
        
        public Set getRecords()
        {
            return _records;
        }
        
        public MOMCQueryRecordSetInterface getRecordSet()
        {
            return _recordset;
        }
        
        public MOSelectionManagementInterface getSelectionManager()
        {
            return _selectionManager;
        }
        
        public MOMCFetchedRecordCache getRecordCache()
        {
            return _recordCache;
        }
    }

    /**
     * The deletion task calls these on the Swing event thread: completion through invokeAndWait,
     * failure through invokeLater.
     */
    public interface DeleteCallbackInterface
    {
        public void deleteOperationCompleted(DeleteResult result);

        public void deleteOperationFailed(DeleteResult result);
    }

    public MOMCDeleteController(MOUIRealm uiRealm, MOMCConnectionInterface connection)
    {
        super(uiRealm);

        _init(connection);
    }

    public MOMCConnectionInterface connection()
    {
        return _connection;
    }
    
    /**
     * Declares the three fields this controller reads. A new descriptor is built on each call.
     */
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
        return new MOMCFieldUseDescriptorImpl(new String[] {SELECTP_FIELD, LIBRARIAN_FIELD, RIGHTS1_FIELD});
    }

    public MOMCPrivilegesInterface getPrivileges() {
        return connection().privileges();
    }
    
    /**
     * Same as the full form, with no callback.
     */
    public void deleteRecordsFromRecordSet(Set records, MOMCQueryRecordSetInterface recordset, MOSelectionManagementInterface selectionManager, MOMCFetchedRecordCache recordCache, JRootPane rootPane)
    {
        this.deleteRecordsFromRecordSet(records, recordset, selectionManager, recordCache, rootPane, null);
    }

    public void deleteRecordsFromRecordSet(Set records, MOMCQueryRecordSetInterface recordset, MOSelectionManagementInterface selectionManager, MOMCFetchedRecordCache recordCache, JRootPane rootPane, DeleteCallbackInterface callback)
    {
        MOTaskRunner taskRunner = this.getDeleteTaskRunner();
        // A request made while the runner still has any pending task, whether preparation or
        // deletion, is dropped without notice.
        if(taskRunner.pendingTaskCount() == 0)
            taskRunner.addTask(new _PrepareDeleterTask(records, recordset, selectionManager, recordCache, rootPane, callback));

    }

    /**
     * Drops every per-operation reference. The connection, task runner, callback and protected
     * flag are kept.
     */
    public void dismissSheet()
    {
        this.hideSheet();
        this.setSheetPanel(null);
        _defaultButton = null;
        _deleteRecordsAction = null;
        _recordCache = null;
        _recordDeleter = null;
        _recordset = null;
        _selectionManager = null;
    }

    /**
     * Called from the delete button's action. The deletion task is built from the fields before
     * dismissSheet nulls them, so these steps must stay in this order.
     */
    public void recordDeletionWasConfirmed(Object sender)
    {
        MOMCRecordDeleterInterface deleter = this.getDeleter();
        MOSelectionManagementInterface selMgr = this.getSelectionManager();

        // Removes all currently selected items from the selection before the deletion is queued.
        selMgr.removeSelectedItems(selMgr.selectedItems());

        // Unlike preparation, this task is queued without checking for pending tasks.
        this.getDeleteTaskRunner().addTask(new _RecordDeletionTask(getRecordSet(), selMgr, this.getRecordCache(), deleter, _shouldDeleteProtected, _callback));

        this.dismissSheet();
    }

    public void cancel(Object sender)
    {
        this.dismissSheet();
    }
    
    /**
     * Flips the flag and re-evaluates the delete action. For example, with 0 unrestricted and 3
     * optional records, the button stays disabled until the box is checked.
     */
    public void toggleDeleteProtectedItems(Object sender) {
        _shouldDeleteProtected = !_shouldDeleteProtected;
        updateDeleteRecordsAction(getDeleteRecordsAction(), _shouldDeleteProtected);
    }

    public JButton defaultButton()
    {
        return (JButton)_defaultButton;
    }

    /**
     * Any non-null panel passed here is cast to MOMCDeleteRecordsPanel, so it must be one.
     */
    public void setSheetPanel(JComponent panel)
    {
        super.setSheetPanel(panel);

        if(panel != null) {
            _defaultButton = ((MOMCDeleteRecordsPanel)panel).cancelButton();
        }
        else {
            _defaultButton = null;
        }
    }

    /**
     * Counts what a delete would remove: the unrestricted count, plus the optional count when
     * deleteOptional is set. For example, 5 unrestricted and 2 protected records give 5, or 7 with
     * the flag set.
     */
    protected long getDeletableCount(MOMCRecordDeleterInterface deleter, boolean deleteOptional) {
        long retVal = deleter.getCanDeleteWithoutRestrictionCount();
        if(deleteOptional) {
            retVal += deleter.getCanOptionallyDeleteCount();
        }
        return retVal;
    }

    protected MOMCRecordDeleterInterface getDeleter()
    {
        return _recordDeleter;
    }

    protected Action getDeleteRecordsAction()
    {
        return _deleteRecordsAction;
    }

    protected MOTaskRunner getDeleteTaskRunner()
    {
        if(this._deleteTaskRunner == null) {
            this._deleteTaskRunner = new MOTaskRunner();
        }

        return this._deleteTaskRunner;
    }

    protected MOSelectionManagementInterface getSelectionManager()
    {
        return _selectionManager;
    }

    protected MOMCFetchedRecordCache getRecordCache()
    {
        return _recordCache;
    }

    protected MOMCQueryRecordSetInterface getRecordSet()
    {
        return _recordset;
    }

    /**
     * Picks the panel from the deleter's counts. If no record is undeletable and none is optional,
     * a plain question such as "Are you sure you want to delete 3 records?" is shown. Otherwise a
     * summary lists each nonzero group on its own indented line, always ending with the
     * unrestricted count, even when that count is 0.
     */
    protected MOMCDeleteRecordsPanel preparePanelForDeleter(MOMCRecordDeleterInterface deleter)
    {
        MOMCDeleteRecordsPanel retVal = null;
        long cannotDeleteCount = deleter.getCannotDeleteCount();
        long canOptionallyDeleteCount = deleter.getCanOptionallyDeleteCount();

        if(cannotDeleteCount == 0 && canOptionallyDeleteCount == 0) {
            retVal = new MOMCDeleteRecordsPanel(this.uiRealm());

            String recordStr = MOMCDeleteRecordsPanel.RECORDS_PLURAL;
            long count = deleter.getCanDeleteWithoutRestrictionCount();

            // The singular word is used only for exactly one record; both 0 and 2 or more take
            // "records".
            if(count == 1) {
                recordStr = MOMCDeleteRecordsPanel.RECORD_SINGULAR;
            }

            // The whole sentence, count included, is the localizer's input.
            String message = ARE_YOU_SURE_YOU_WANT_TO_DELETE +  " " + count + " " + recordStr + "?";
            retVal.descriptionField().setText(this.uiRealm().localizer().localize(this, message));
        }
        else {
            // Each summary line starts on a new line indented by four spaces, and its count is
            // followed by two spaces.
            String indentStr = "\n    ";
            String countSeparator = "  ";
            retVal = new MOMCDeleteRecordsSummaryPanel(this.uiRealm());
            MOLocalizer localizer = this.uiRealm().localizer();
            String summary = localizer.localize(this, AMONG_THE_SELECTED_RECORDS_ARE);

            if(cannotDeleteCount > 0) {
                // Each line is localized with its count prefix included, for example "2  that
                // cannot be deleted".
                String cannotDeleteMesg = localizer.localize(this, cannotDeleteCount + countSeparator + CANNOT_BE_DELETED);
                summary = summary + indentStr + cannotDeleteMesg;
            }

            if(canOptionallyDeleteCount > 0) {
                String plurality;
                
                if(canOptionallyDeleteCount == 1) plurality = IS_PUBLISHED_OR_PROTECTED;
                else plurality = ARE_PUBLISHED_OR_PROTECTED;

                String areProtected = localizer.localize(this, canOptionallyDeleteCount + countSeparator + plurality);
                summary = summary + indentStr + areProtected;
            }

            long canDeleteCount = deleter.getCanDeleteWithoutRestrictionCount();
            String plurality;
           
            if(canDeleteCount == 1) plurality = IS_UNPROTECTED;
            else plurality = ARE_UNPROTECTED;

            String canBeDeleted = localizer.localize(this, canDeleteCount + countSeparator + plurality);
            summary = summary + indentStr + canBeDeleted;

            retVal.descriptionField().setText(summary);

            JCheckBox cb = ((MOMCDeleteRecordsSummaryPanel)retVal).deleteProtectedItemsCheckbox();
            // Every summary starts with the box cleared and the flag false, so a choice made in an
            // earlier operation never carries over.
            cb.setSelected(false);
            cb.setAction(new MOResponderAction(cb, "toggleDeleteProtectedItems", this));
            _shouldDeleteProtected = false;
            
            // The box is shown only when the privileges allow deleting checked objects and at
            // least one record is optional. While it is hidden, the flag stays false.
            cb.setVisible(this.getPrivileges().canDeleteCheckedObjects() && canOptionallyDeleteCount > 0);
        }

        JButton b = retVal.cancelButton();
        b.setAction(new MOResponderAction(b, "cancel",  this));

        b = retVal.deleteButton();
        // The action is kept in a field so updateDeleteRecordsAction can enable or disable it. It
        // copies the button's text, icon and command.
        _deleteRecordsAction = new _DeleteRecordsAction(b);
        b.setAction(_deleteRecordsAction);

        return retVal;
    }

    /**
     * Invoked on the event thread by the preparation task. The panel is built first, and the
     * fields are filled before the sheet is presented, so the action's enabled state reflects this
     * operation.
     */
    protected void processDeleteWithDeleter(MOMCRecordDeleterInterface deleter, MOMCQueryRecordSetInterface recordset, MOSelectionManagementInterface selMgr, MOMCFetchedRecordCache recordCache, JRootPane rootPane, DeleteCallbackInterface callback)
    {
        MOMCDeleteRecordsPanel deletePanel = this.preparePanelForDeleter(deleter);

        this.setSheetPanel(deletePanel);

        try {
            _selectionManager = selMgr;
            _recordCache = recordCache;
            _recordDeleter = deleter;
            _recordset = recordset;
            _callback = callback;
            // This call relies on _recordDeleter being set above; without it,
            // updateDeleteRecordsAction returns early.
            updateDeleteRecordsAction(getDeleteRecordsAction(), _shouldDeleteProtected);
            this.presentSheet(rootPane);

        } catch (MOInvalidStateException ivse) {
            // On failure only the panel is cleared. The fields set above stay until a later
            // operation overwrites them.
            this.setSheetPanel(null);
            ivse.printStackTrace();
        }
    }
    
    /**
     * Enables the action only when at least one record would be deleted under the given flag and
     * the privileges allow deleting objects. It does nothing until both an action and a deleter
     * exist.
     */
    protected void updateDeleteRecordsAction(Action action, boolean deleteProtected) {
        MOMCRecordDeleterInterface deleter = this.getDeleter();
        if(action == null || deleter == null) return;
        
        long deletable = getDeletableCount(deleter, deleteProtected);
        action.setEnabled(deletable > 0 && this.getPrivileges().canDeleteObjects());
    }

    /**
     * Keeps the delete button's look while routing its click to recordDeletionWasConfirmed.
     */
    private class _DeleteRecordsAction extends AbstractAction
    {
        public _DeleteRecordsAction(AbstractButton b)
        {
            this.putValue("Name", b.getText());
            this.putValue("SmallIcon", b.getIcon());
            this.putValue("ActionCommandKey", b.getActionCommand());
        }

        public void actionPerformed(ActionEvent ae)
        {
            MOMCDeleteController.this.recordDeletionWasConfirmed(ae.getSource());
        }
    }

    /**
     * Carries the request's arguments from deleteRecordsFromRecordSet to the point where a deleter
     * is obtained and the sheet is built.
     */
    private class _PrepareDeleterTask extends MORunnable
    {
        private DeleteCallbackInterface _callback;
        private MOMCRecordDeleterInterface _deleter;
        private MOMCFetchedRecordCache _recordCache;
        private Set _records;
        private MOMCQueryRecordSetInterface _recordset;
        private JRootPane _rootPane;
        private MOSelectionManagementInterface _selectionManager;

        public _PrepareDeleterTask(Set records, MOMCQueryRecordSetInterface recordset, MOSelectionManagementInterface selMgr, MOMCFetchedRecordCache recordCache, JRootPane rootPane, DeleteCallbackInterface callback)
        {
            super();

            _recordCache = recordCache;
            _records = records;
            _recordset = recordset;
            _rootPane = rootPane;
            _selectionManager = selMgr;
            _callback = callback;
        }

        public void run()
        {
            // Skips all work unless isRunning reports true.
            if(this.isRunning()) {
                try {
                    _deleter = _recordset.getDeleterForRecords(_records);
                    // A null deleter ends the request without a sheet. An exception is printed and
                    // likewise shows nothing.
                    if(_deleter != null)
                        SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    MOMCDeleteController.this.processDeleteWithDeleter(_deleter, _recordset, _selectionManager, _recordCache, _rootPane, _callback);
                                }
                            }
                        );
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static, so it uses only the values copied in at confirmation, not the controller fields that
     * dismissSheet clears.
     */
    private static class _RecordDeletionTask extends MORunnable
    {
        private DeleteCallbackInterface _callback;
        private MOMCRecordDeleterInterface _deleter;
        private MOMCFetchedRecordCache _recordCache;
        private MOMCQueryRecordSetInterface _recordset;
        private MOSelectionManagementInterface _selectionManager;
        private MOMCRecordInterface[] _selectedItems;
        private boolean _shouldDeleteOptional;

        public _RecordDeletionTask(MOMCQueryRecordSetInterface recordset, MOSelectionManagementInterface selMgr, MOMCFetchedRecordCache recordCache, MOMCRecordDeleterInterface deleter, boolean shouldDeleteOptional, DeleteCallbackInterface callback)
        {
            super();

            _deleter = deleter;
            _callback = callback;
            _recordset = recordset;
            _recordCache = recordCache;
            _selectionManager = selMgr;
            _shouldDeleteOptional = shouldDeleteOptional;
        }

        public void run()
        {
            if(this.isRunning()) {

                MOMCDatabaseCacheInterface dbCache = _recordCache.databaseCache();
                boolean didPause = true;
                // The records come from the deleter rather than the selection, and this same set
                // is what the callback receives.
                final Set set = _deleter.getRecordsToDelete();

                try {
                    MOMCRecordSetInterface rs = _recordset;

                    rs.size();

                    _selectedItems = (MOMCRecordInterface[])set.toArray(new MOMCRecordInterface[set.size()]);

                    // The cache is paused while records are deleted and removed, and the finally
                    // block always resumes it. Only the records the server deleted (moved to the
                    // trash or purged) leave the cache: it keeps protected ones unless asked to
                    // delete them too.
                    dbCache.setPaused(this, didPause = true);

                    // Each record's trash state is recorded before deleting so that a change can
                    // be detected afterwards.
                    boolean[] wasTrashed = new boolean[_selectedItems.length];
                    for(int i = 0; i < wasTrashed.length; i++)
                        wasTrashed[i] = rs.getStatusForRecord(_selectedItems[i]).isTrashed();

                    _deleter.delete(_shouldDeleteOptional);

                    List deleted = new ArrayList();
                    for(int i = 0; i < wasTrashed.length; i++) {
                        MOMCRecordStatusInterface status = rs.getStatusForRecord(_selectedItems[i]);
                        // A record counts as deleted when it is purged or its trashed flag
                        // changed. For example, a record that was already in the trash and still
                        // is stays in the cache, while one that moved into the trash leaves it.
                        if(status.isPurged() || (status.isTrashed() != wasTrashed[i]))
                            deleted.add(_selectedItems[i]);
                    }
                    dbCache.removeRecords((MOMCRecordInterface[])deleted.toArray(new MOMCRecordInterface[deleted.size()]));

                    // Completion is delivered with invokeAndWait, so the callback has returned
                    // before revalidate runs.
                    if(_callback != null) {
                        SwingUtilities.invokeAndWait(
                            new Runnable() {
                                public void run() {
                                    _callback.deleteOperationCompleted(new DeleteResult(set, _recordset, _selectionManager, _recordCache));
                                }
                            }
                        );
                    }

                    dbCache.revalidate();
                }
                catch(Exception e)
                {
                    // On any exception, revalidate is skipped and the failure callback is posted
                    // without waiting.
                    e.printStackTrace();

                    if(_callback != null) {
                        SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    _callback.deleteOperationFailed(new DeleteResult(set, _recordset, _selectionManager, _recordCache));
                                }
                            }
                        );
                    }
                }
                finally
                {
                    // Resumes the cache even when the deletion threw.
                    if(didPause)
                        dbCache.setPaused(this, false);
                }
            }
        }
    }

    private void _init(MOMCConnectionInterface connection)
    {
        _connection = connection;
    }
}
