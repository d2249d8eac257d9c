/*
 * Adds the run of fetched records between two endpoint records to an archive selection manager.
 * The range is read from the fetched-record cache by index when both endpoints are cached.
 * Otherwise, a blocking request asks the selection manager's record set for the records in
 * between. The non-blocking entry point falls back to a lazily created task runner, which performs
 * that blocking fetch off the event thread. Selection changes from the background are posted to
 * the Swing event thread.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordListInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class MOMCSelectionInterpreterSupport {
	public MOMCSelectionInterpreterSupport(MOMCArchiveSelectionManager selMgr) {
		_init(selMgr);
	}
	public MOMCArchiveSelectionManager selectionManager() {
		return _archiveSelectionMgr;
	}
	/**
	 * Always takes the blocking path, so it may query the record set when an endpoint is not
	 * cached.
	 */
	public Collection getRecordsFromRecordToRecord(MOMCFetchedRecordInfo fromRecInfo, MOMCFetchedRecordInfo toRecInfo) throws MOMCConnectionException, MOMCCanceledException {
		return getRecordsFromRecordToRecord(fromRecInfo, toRecInfo, true);
	}
	public void selectRecordsFromRecordToRecordLater(MOMCFetchedRecordInfo fromRecord, 
			MOMCFetchedRecordInfo toRecord, 
			MOMCFetchedRecordInfo makeLeadSelection) {
		// Returns at once without selecting anything when either endpoint is null.
		if ((fromRecord == null) 
				|| (toRecord == null)) {
			return;
		}
		// For a single record, the lead defaults to that record. If a different lead object is
		// given, the record is added first and the lead after it; identity, not equals, decides
		// whether they differ.
		if (fromRecord.equals(toRecord)) {
			if (makeLeadSelection == null) {
				makeLeadSelection = fromRecord;
			}else if (makeLeadSelection != fromRecord) {
				selectionManager().addSelectedItem(fromRecord);
			}
			selectionManager().addSelectedItem(makeLeadSelection);
		}else{
			Collection recs = null;
			
			try {
				// The non-blocking lookup succeeds only when both endpoints are in the cache;
				// otherwise it returns null and the background fallback below is used.
				recs = getRecordsFromRecordToRecord(fromRecord, toRecord, false);
				if (recs != null) {
					// Effectively final copies, so the anonymous task can capture them.
					Collection selections = recs;
					MOMCFetchedRecordInfo lead = makeLeadSelection;
					Runnable task = new Runnable() {
						public void run() {
							selectionManager().addSelectedItems(selections);
							if (lead != null) {
								selectionManager().addSelectedItem(lead);
							}
						}
					};

					// Runs the task at once when already on the event thread, otherwise queues it.
					if (SwingUtilities.isEventDispatchThread()) {
						task.run();
					}else{
						SwingUtilities.invokeLater(task);
					}
				}
			} catch (MOMCCanceledException ce) {
			} catch (MOMCConnectionException ce) {
			}
			
			// recs is still null after a cache miss or after either exception was swallowed, and
			// in both cases the range is fetched on the task runner instead.
			if (recs == null) {
				getTaskRunner().addTask(new _AddSelectedItemsBetweenRecords(selectionManager(), fromRecord, toRecord));
			}
		}
	}
	
	/**
	 * Cached endpoints give an index range in either order. For example, indices 7 and 3 are
	 * swapped to 3..7, and the five slots are read, with null entries skipped, so the list can be
	 * shorter than the count.
	 */
	protected Collection getRecordsFromRecordToRecord(MOMCFetchedRecordInfo fromRecInfo, MOMCFetchedRecordInfo toRecInfo, boolean shouldBlock) throws MOMCConnectionException, MOMCCanceledException {
		MOMCArchiveSelectionManager selMgr = selectionManager();
		MOMCFetchedRecordCache cache = selMgr.fetchedRecordCache();
		int firstIndex = cache.indexForRecordInfo(fromRecInfo);
		int lastIndex = cache.indexForRecordInfo(toRecInfo);
		
		if ((firstIndex >= 0) 
				&& (lastIndex >= 0)) {
			if (lastIndex < firstIndex) {
				int temp = lastIndex;
				lastIndex = firstIndex;
				firstIndex = temp;
			}
			
			int count = (lastIndex - firstIndex + 1);
			List list = new ArrayList(count);
			for (int index = firstIndex;  index <= lastIndex;  index++) {
				Object item = cache.infoForIndex(index);
				if (item != null) {
					list.add(item);
				}
			}
			return list;
		}else if (shouldBlock) {
			MOMCRecordSetInterface recordSet = selMgr.recordSet();
			if (recordSet == null) {
				// No record set to query, so nothing can be resolved.
				return null;
			}
			
			// The begin/end pair brackets the fetch; endExecutionContext runs even when the fetch
			// throws.
			recordSet.beginExecutionContext();
			MOMCRecordListInterface recordsBetweenList;
			try {
				int fetchDir = recordSet.getFetchDirection();
				recordsBetweenList = recordSet.getRecordsFromRecordToRecord(fromRecInfo.record(), toRecInfo.record(), fetchDir);
			} finally {
				recordSet.endExecutionContext();
			}
			
			List list = new ArrayList(recordsBetweenList.size());
			Iterator iter = recordsBetweenList.iterator();
			while (iter.hasNext()) {
				list.add(cache.infoForRecord((MOMCRecordInterface) iter.next()));
			}
			return list;
		}
		
		// Reached only on a cache miss with shouldBlock false.
		return null;
	}
	/**
	 * A single runner, named with this object's toString, is created on first use and reused for
	 * every background range fetch.
	 */
	protected MOTaskRunner getTaskRunner() {
		if (_taskRunner == null) {
			_taskRunner = new MOTaskRunner(toString());
		}
		return _taskRunner;
	}
	private class _AddSelectedItemsBetweenRecords extends MORunnable {
		public _AddSelectedItemsBetweenRecords(MOMCArchiveSelectionManager selMgr, MOMCFetchedRecordInfo fromRecord, MOMCFetchedRecordInfo toRecord) {
			_selMgr = selMgr;
			_fromRecord = fromRecord;
			_toRecord = toRecord;
		}
		public void run() {
			try {
				// Blocking fetch on the runner's thread. Any exception is printed and nothing is
				// selected; a successful result is added on the event thread.
				final Collection recs = MOMCSelectionInterpreterSupport.this.getRecordsFromRecordToRecord(_fromRecord, _toRecord, true);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						selectionManager().addSelectedItems(recs);
					}
				});
			}catch(Throwable t) {
				t.printStackTrace();
			}
		}
		private MOMCArchiveSelectionManager _selMgr;
		private MOMCFetchedRecordInfo _fromRecord;
		private MOMCFetchedRecordInfo _toRecord;
	}
	private void _init(MOMCArchiveSelectionManager selMgr) {
		_archiveSelectionMgr = selMgr;
	}

	private MOTaskRunner _taskRunner;
	private MOMCArchiveSelectionManager _archiveSelectionMgr;
}
