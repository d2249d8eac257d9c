/*
 * Deletes a set of records belonging to a result set through the bridged server's archiver. The
 * constructor immediately asks the archiver which of the records can be deleted, and the three
 * count getters report that answer. delete later sends the set for deletion along with the
 * caller's choice about optional records. Both server calls turn the set into a select set and
 * mark the cancel idler busy until they return.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordDeleterInterface;

import java.util.Set;

class MOMerRecordDeleter extends MOMerCancelableObject implements MOMCRecordDeleterInterface {

    /////////////////////////////////////////////////////////////////
    // CONSTRUCTION
    /////////////////////////////////////////////////////////////////
    
    public MOMerRecordDeleter(MOMerResultSet recordset, Set recordsToDelete)
                    throws MOMCCanceledException, MOMCException {
        // The server check in _init runs inside the constructor, so construction itself can be
        // canceled or fail with a server exception.
        super(recordset.connection());
        _init(recordset, recordsToDelete);
    }
    
    /////////////////////////////////////////////////////////////////
    // ATTRIBUTES
    /////////////////////////////////////////////////////////////////
    
    public MOMerResultSet getRecordSet() {
        return _recordSet;
    }
    
    public MOMerServer getBridgedServer() {
        // The server and the archiver are looked up again on every call rather than cached.
        return this.connection().getBridgedServer();
    }
    
    public MOMerArchiver getBridgedArchiver() throws MOMCException {
        return this.getBridgedServer().getArchiverRef();
    }
    
    /////////////////////////////////////////////////////////////////
    // OPERATIONS
    /////////////////////////////////////////////////////////////////
    
    public void delete(boolean shouldDeleteOptional)
                         throws MOMCCanceledException, MOMCException {
        // Serializes deletes on this object; the delete-info fetch made during construction does
        // not take this lock.
        synchronized (_deleteLock) {
            MOMerArchiver archiver = this.getBridgedArchiver();
            MOMerCancelIdler idler = this.cancelIdler();
            try {
                // The set is read again at call time, so records added to it after construction
                // are deleted but not counted in the delete info.
                MOMerSelectSet selectSet = MOMerSelectSet.fromSet(this.getRecordsToDelete());
                idler.setIsPerformingOperation(true);
                archiver.deleteRecords(selectSet, shouldDeleteOptional, idler, null);    
            } finally {
                idler.setIsPerformingOperation(false);    
            }
        }
    }
    
    public long getCannotDeleteCount() {
        // All three counts come from the answer fetched at construction, and delete does not
        // refresh them.
        return _deleteInfo.canNotDeleteCount();
    }
    
    public long getCanOptionallyDeleteCount() {
        return _deleteInfo.canOptionallyDeleteCount();
    }
    
    public long getCanDeleteWithoutRestrictionCount() {
        return _deleteInfo.canDeleteWithoutRestrictionCount();
    }
    
    public Set getRecordsToDelete() {
        return _recordsToDelete;
    }
    
    /////////////////////////////////////////////////////////////////
    // PROTECTED
    /////////////////////////////////////////////////////////////////
    
    protected MOMerArchiver.DeleteInfo fetchDeleteInfoForRecords(Set records)
                    throws MOMCCanceledException, MOMCException {
        MOMerArchiver.DeleteInfo retVal = null;
        
        MOMerArchiver archiver = this.getBridgedArchiver();
        MOMerCancelIdler idler = this.cancelIdler();
        try {
            MOMerSelectSet selectSet = MOMerSelectSet.fromSet(records);
            idler.setIsPerformingOperation(true);
            // The busy flag is set after the select set is built and is cleared in finally whether
            // the check returns, is canceled or fails.
            retVal = archiver.checkCanDeleteRecords(selectSet, idler, null);
        } finally {
            idler.setIsPerformingOperation(false);    
        }
        return retVal;
    }
    
    /////////////////////////////////////////////////////////////////
    // PRIVATE
    /////////////////////////////////////////////////////////////////
    
    private void _init(MOMerResultSet recordSet, Set recordsToDelete)
                        throws MOMCCanceledException, MOMCException {
        _recordSet = recordSet;
        _recordsToDelete = recordsToDelete;
        // Runs last; if it throws, construction fails and no deleter is returned.
        _deleteInfo = this.fetchDeleteInfoForRecords(recordsToDelete);
    }
    
    private Object _deleteLock = new Object();    
    private MOMerResultSet _recordSet;
    private Set _recordsToDelete;
    private MOMerArchiver.DeleteInfo _deleteInfo;
    
} // class MOMerRecordDeleter
