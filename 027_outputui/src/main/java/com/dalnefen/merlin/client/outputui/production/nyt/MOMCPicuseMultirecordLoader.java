package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionOutputContextInterface;
import com.dalnefen.merlin.core.MOMCBatchRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOThreadPool;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * MOMCPicuseMultirecordLoader - Loads the most recent scheduled Picuse entries for all records of an output context on a background thread.
 */
class MOMCPicuseMultirecordLoader {

  private _LoadPicuseEntriesTask _loaderTask;





  /** Constructs and returns an initialized multi-record loader. */
  public MOMCPicuseMultirecordLoader(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCProductionOutputContextInterface outputContext) {
    _loaderTask = new _LoadPicuseEntriesTask(uiRealm, connection, outputContext);
    // Loading starts at construction so the entries are usually ready before the first lookup
    // blocks.
    MOThreadPool.sharedThreadPool().start(_loaderTask);
  }

  /** 
   * Returns most recent Picuse entry for the given record, or null if none could be found.
   * Blocks until the entries have been loaded.
   */
  public MOMCRecordHistoryInterface getPicuseEntryForRecord(MOMCRecordInterface rec) {
    if (rec == null) return null;
    //
    Long cimageid = new Long(rec.identifier());
    Map entriesByCimageid = _loaderTask.getPicuseEntriesByCimageid();
    // Keys are Long cimageids, so lookups must box the identifier as Long, not Integer, to match.
    return (MOMCRecordHistoryInterface)entriesByCimageid.get(cimageid);
  }





  /**
   * Task that loads the Picuse entries of a set of records.
   */
  private static class _LoadPicuseEntriesTask extends MOUIRealmOwner implements Runnable {

    /** A connection to Merlin */
    private MOMCConnectionInterface _connection;

    /** Set of records in this context */
    private Set _recordSet;

    /** Map of record identifiers (cimageid) to Picuse entries (a.k.a. MOMCRecordHistoryInterface). */
    private Map _picuseInfoByCimageid;

    /** Object that will be waited/synchronized on while the Picuse entries are being loaded in a thread */
    private Object _lock = new Object();





    /** Constructs and returns an initialized loader task. */
    public _LoadPicuseEntriesTask(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCProductionOutputContextInterface outputContext) {
      super(uiRealm);
      _connection = connection;
      // get array of output tasks
      MOMCServerTargetOutputTask[] tasks = outputContext.getAllOutputTasks();
      // create record set from the tasks' records
      Set recSet = new HashSet(tasks.length);
      for (int i = 0; i < tasks.length; i++) {
        MOMCServerTargetOutputTask task = tasks[i];
        recSet.add(task.record());
      }
      _recordSet = recSet;
    }

    /** 
     * Returns a map of record identifiers (cimageid) to Picuse entries (a.k.a. MOMCRecordHistoryInterface),
     * waiting until they have been loaded. Returns null if interrupted while waiting.
     */
    public Map getPicuseEntriesByCimageid() {
      try {
        synchronized (_lock) {
          // The loop guards against spurious wakeups; the map is assigned before any failure, so
          // waiters always wake with a non-null map, possibly empty.
          while (_picuseInfoByCimageid == null) {
            _lock.wait();
          }
          return _picuseInfoByCimageid;
        }
      }
      catch (InterruptedException ie) {
        ie.printStackTrace();
      }
      return null;
    }

    /** Loads picture history (Picuse) entries for this set of records. */
    @Override
    public void run() {
      // The lock is held for the whole load so no reader can observe the map while it is half
      // filled.
      synchronized (_lock) {
        // dictionary of entries
        _picuseInfoByCimageid = new HashMap(_recordSet.size());
        try {
          // get the history manager from the connection's database
          MOMCBatchRecordHistoryManagerInterface histMgr = _connection.getDatabase().getBatchRecordHistoryManager();
          if (histMgr == null) return;
          // get a collection of picture history objects for the records
          Collection historyEntries = histMgr.getHistoryForRecords(_recordSet);
          // walk the history collection, keeping the newest entry per record
          Iterator iter = historyEntries.iterator();
          while (iter.hasNext()) {
            MOMCRecordHistoryInterface history = (MOMCRecordHistoryInterface)iter.next();
            Long cimageid = new Long(history.record().identifier());
            // (only store the entry if it is going to be newer than the existing entry, if any)
            if (isNewerThanExisting((MOMCRecordHistoryInterface)_picuseInfoByCimageid.get(cimageid), history)) {
              _picuseInfoByCimageid.put(cimageid, history);
            }
          }
        } catch (MOMCConnectionException e) {
          e.printStackTrace();
          MOUIRealm uiRealm = uiRealm();
          MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
        } catch (MOMCCanceledException e) {
          e.printStackTrace();
        } finally {
          // Wakes all threads blocked in getPicuseEntriesByCimageid on every exit path.
          _lock.notifyAll();
        }
      }
    }

    /**
     * Returns true if a scheduled new entry looks like it might be newer than an entry that may have already been read.
     * Note that this is not guaranteed to be as recent as the previous.
     */
    private boolean isNewerThanExisting(MOMCRecordHistoryInterface existing, MOMCRecordHistoryInterface check) {
      if (check == null) return false;
      // Unscheduled entries are never stored, so only scheduled output is ever restored.
      if (!( check.isScheduled() )) return false;
      if (existing == null) return true;
      // if either printwhen time is null we can't really compare
      Calendar existingPrintwhen = (Calendar)existing.getValueForColumn("printwhen");
      // An existing entry without printwhen is always replaced by a scheduled candidate, while a
      // candidate without printwhen never replaces a dated one.
      if (existingPrintwhen == null) return true;
      Calendar printwhen = (Calendar)check.getValueForColumn("printwhen");
      if (printwhen == null) return false;
      // Equal times replace, so among entries with the same printwhen the last one iterated wins.
      if (printwhen.compareTo(existingPrintwhen) >= 0) return true;
      else return false;
    }

  }
  // END _LoadPicuseEntriesTask

}
