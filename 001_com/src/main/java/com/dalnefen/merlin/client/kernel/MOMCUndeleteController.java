package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCTrashRecordSetInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.selection.MOSelectionManagementInterface;

import java.util.Arrays;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Manages un-deleting records from a trash record set.<p>
 */
public class MOMCUndeleteController
    extends MOUIRealmOwner {

	/**
	 * Creates a new MERLIN un-delete controller.<p>
	 *@param uiRealm the MOUIRealm to which this instance belongs.
     *@param connection the MERLIN connection to which this instance belongs.
	 */
	public MOMCUndeleteController(MOUIRealm uiRealm, MOMCConnectionInterface connection) {
		super(uiRealm);
		_init(connection);
	}
    
    /**
     * Returns the MERLIN connection to which this instance belongs.<p>
     *@return the MERLIN connection to which this instance belongs.
     */
    public MOMCConnectionInterface connection() {
        return _connection;
    }
    
    /**
     * Initiates an un-delete for the given set of records from the
     *given MOMCTrashRecordSetInterface. The given MOSelectionManagementInterface
     *and {@link com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache MOMCFetchedRecordCache}
     *will be updated for the successfully un-deleted records.
     *@param records the Set of records to undelete.
     *@param trashRecordSet the trash recordset from which to un-delete the given records.
     *@param selectionManager the selection manager from which the records are removed.
     *@param recordCache the record cache whose database cache drops the records.
     */
    public void undeleteRecordsFromRecordSet(Set records,
                                            MOMCTrashRecordSetInterface trashRecordSet,
                                            MOSelectionManagementInterface selectionManager,
                                            MOMCFetchedRecordCache recordCache) {
        // The undelete runs through the task runner rather than on the calling thread, so this
        // method returns before any record is restored.
        getTaskRunner().addTask(new _RecordUndeleteTask(records,
                                                          trashRecordSet,
                                                          selectionManager,
                                                          recordCache));
    }
    
    /**
     * Returns an MOTaskRunner task runner.<p>
     *@return an MOTaskRunner task runner.
     */
    protected MOTaskRunner getTaskRunner() {
        // The runner is created lazily on first use and reused for every later undelete from this
        // controller.
        if (_taskRunner == null) {
            _taskRunner = new MOTaskRunner();
        }
        return _taskRunner;
    }
    
    /** MOTaskRunner that executes scheduled MOMCUndeleteController record undelete operations. */
    private MOTaskRunner _taskRunner;
    /** MERLIN connection to which this controller belongs. */
    private MOMCConnectionInterface _connection;
    
    /**
     * MORunnable implementation that performs a MOMCUndeleteController record undelete operation.<p>
     */
    private static class _RecordUndeleteTask extends MORunnable {
        
        /**
         * Creates a new MOMCUndeleteController _RecordUndeleteTask with the given
         *recordset and MOSelectionManagementInterface.<p>
         *@param records the Set of records to undelete.
         *@param trashRecordSet the trash recordset from which to un-delete the given records.
         *@param selectionManager the selection manager from which the records are removed.
         *@param recordCache the record cache whose database cache drops the records.
         */
        public _RecordUndeleteTask(Set records,
                                  MOMCTrashRecordSetInterface trashRecordSet,
                                  MOSelectionManagementInterface selectionManager,
                                  MOMCFetchedRecordCache recordCache) {
            _recordset = trashRecordSet;
            _recordCache = recordCache;
            _selectionManager = selectionManager;
            _selectedItemsSet = records;
        }
        
        /**
         * Initializes and executes the undelete operation represented
         *by this instance.
         */
        public void run() {
            // The task does nothing unless the runner reports it as running.
            if (isRunning()) {
                try {
                    _recordset.undelete(_selectedItemsSet);
                    // The array is built after undelete succeeds, so the cache and selection are
                    // updated only when undelete did not throw.
                    _selectedItems = (MOMCRecordInterface[]) _selectedItemsSet.toArray(new MOMCRecordInterface[_selectedItemsSet.size()]);
                    MOMCDatabaseCacheInterface dbCache = _recordCache.databaseCache();
                    dbCache.removeRecords(_selectedItems);
                    // Selection changes are posted to the Swing event thread because this task
                    // runs off it.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The array field is read when the posted job runs, after the database
                            // cache has already dropped the records.
                            _selectionManager.removeSelectedItems(Arrays.asList(_selectedItems));
                        }
                    });
                } catch (Exception e) {
                    // Any failure is printed and swallowed; callers get no error, and cache and
                    // selection keep the records.
                    e.printStackTrace();
                }
            }
        }
        
        /** recordset from which to un-delete the associated _RecordUndeleteTask records. */
        private MOMCTrashRecordSetInterface _recordset;
        /** record cache to update after the associated _RecordUndeleteTask successfully un-deleted its records. */
        private MOMCFetchedRecordCache _recordCache;
        /** selection manager to update after the associated _RecordUndeleteTask successfully un-deleted its records. */
        private MOSelectionManagementInterface _selectionManager;
        /** un-deleted records. */
        private MOMCRecordInterface[] _selectedItems;
        /** set of records to un-delete. */
        private Set _selectedItemsSet;
    }
    
    private void _init(MOMCConnectionInterface connection) {
        _connection = connection;
    }
}
