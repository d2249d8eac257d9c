/*
 * Snapshot of what a window shows: its database view, a reference record, and the identifiers of
 * the records selected when the snapshot was taken. activate restores it: it sets the window's
 * view, reselects the records by identifier and scrolls to the reference record. equals and
 * hashCode compare only the view and the reference record, so two snapshots that differ only in
 * selection are equal.
 */
package com.dalnefen.merlin.client.browsenavigatorui;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.kernel.MOMCAllRecordsDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordListInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class MOMCDatabaseViewState extends MOUIRealmOwner {
    private MOMCDatabaseViewInterface _databaseView;
    private MOMCRecordInterface _referenceRecord;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    /**
     * Long identifiers taken from the selection manager at construction. activate turns them back
     * into records through the view's record set.
     */
    private Collection _selectedRecordIDs;

    public MOMCDatabaseViewState(MOMCDatabaseViewWindowControllerInterface winController,MOMCDatabaseViewInterface dbView) {
        super(winController.uiRealm());
        _init(winController,dbView,getReferenceRecordForWindowController(winController));
    }

    public MOMCDatabaseViewState(MOMCDatabaseViewWindowControllerInterface winController,MOMCDatabaseViewInterface dbView,MOMCRecordInterface referenceRecord) {
        super(winController.uiRealm());
        _init(winController,dbView,referenceRecord);
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }
    
    public MOMCDatabaseViewInterface getDatabaseView() {
        return _databaseView;
    }

    public MOMCRecordInterface getReferenceRecord() {
        return _referenceRecord;
    }
    
    /**
     * Any exception is printed and ends the restore partway through; for example, if the
     * record-set update throws, the window's view is not switched.
     */
    public void activate() {
        MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
        MOMCDatabaseViewInterface dbView = getDatabaseView();
        try {
            MOMCRecordSetInterface rs = dbView.getRecordSet();
            // Views other than all-records and query views have their record set updated before it
            // is used; those two kinds are used as they are.
            if (!(dbView instanceof MOMCAllRecordsDatabaseView)&&!(dbView instanceof MOMCQueryDatabaseView)) {
                (rs).update();
            }
            // The index is looked up before the view is switched. A negative value skips the
            // scroll at the end.
            int recIndex = (int)rs.determineIndexOf(getReferenceRecord());
            winController.setDatabaseView(dbView);
            MOMCRecordListInterface selectedRecords = rs.getRecordsForIdCollection(_selectedRecordIDs);
            winController.archiveSelectionManager().addSelectedItems(selectedRecords);
            if (selectedRecords.size()>0) {
                winController.archiveSelectionManager().addSelectedItem(selectedRecords.get(selectedRecords.size()-1));
            }
            if (recIndex >= 0) {
                // The same index is passed as start, end and scroll target, so only the reference
                // record's row is refreshed and brought into view.
                winController.thumbnailModel().fireItemsUpdatedAndScroll(recIndex,recIndex,recIndex);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * XOR of the view's hash and the reference record's hash, with 0 for a null record, which
     * matches the fields equals compares.
     */
    public int hashCode() {
        int viewHash = getDatabaseView().hashCode();
        int refRecHash = 0;
        MOMCRecordInterface refRec = getReferenceRecord();
        if (refRec != null) {
            refRecHash = refRec.hashCode();
        }
        return (viewHash^refRecHash);
    }

    /**
     * Equal when the views are equal and the reference records are either both null or equal; the
     * selected IDs are not compared.
     */
    public boolean equals(Object other) {
        boolean retVal = other == this;
        if (!retVal) {
            if (other instanceof MOMCDatabaseViewState) {
                MOMCDatabaseViewState oState = (MOMCDatabaseViewState)other;
                if (getDatabaseView().equals(oState.getDatabaseView())) {
                    MOMCRecordInterface thisRefRec = getReferenceRecord();
                    MOMCRecordInterface oRefRec = oState.getReferenceRecord();
                    if (thisRefRec != null) {
                        retVal = thisRefRec.equals(oRefRec);
                    } else {
                        retVal = thisRefRec == oRefRec;
                    }
                }
            }
        }
        return retVal;
    }
    
    
//////// INTERNAL METHODS ///////
    protected Collection getIdentifierCollectionForRecords(Set records) {
        // Builds one Long identifier per record, in the order the record-set wrapper iterates.
        ArrayList retVal = new ArrayList(records.size());
        Iterator iter = (new MOMCRecordInterfaceSet(records)).iterator();
        while (iter.hasNext()) {
            MOMCRecordInterface rec = (MOMCRecordInterface)iter.next();
            retVal.add(new Long(rec.identifier()));
        }
        return retVal;
    }

    /**
     * Steps back half a page from the cache's reference index. For example, with page size 20 and
     * reference index 30 it picks the record at 20; with index 5 the result of -5 is clamped to 0.
     * It falls back to the cache's own reference record when there is no page size, the index is
     * negative, or no record is found at the computed index.
     */
    protected MOMCRecordInterface getReferenceRecordForWindowController(MOMCDatabaseViewWindowControllerInterface winController) {
        MOMCRecordInterface retVal = null;
        MOMCDatabaseCacheInterface dbCache = winController.fetchedRecordCache().databaseCache();
        Number pageSize = dbCache.getPageSize();
        if (pageSize != null) {
            int refIndex = (int)dbCache.getIndexOfReferenceRecord();
            if (refIndex >= 0) {
                int index = refIndex-(((pageSize.intValue())/2));
                if (index < 0) {
                    index = 0;
                }
                retVal = dbCache.getRecordAtIndex(index);
            }
        }
        if (retVal != null) {
            return retVal;
        } else {
            return dbCache.getReferenceRecord();        
        }
    }
    
    private void _init(MOMCDatabaseViewWindowControllerInterface winController, MOMCDatabaseViewInterface dbView, MOMCRecordInterface referenceRecord) {
        _winController = winController;
        _databaseView = dbView;
        _referenceRecord = referenceRecord;
        // The selection is captured here, so later selection changes do not alter the snapshot.
        _selectedRecordIDs = getIdentifierCollectionForRecords(winController.archiveSelectionManager().selectedItems());
    }
}
