/*
 * Selects a record automatically once one becomes available in a fetched record cache. The
 * constructor registers a listener on the cache's database cache. While the auto-select flag is
 * on, each records-changed or reference-index event searches for a loaded record at or below the
 * target index. It schedules that record's selection on the Swing event thread and clears the
 * flag, so each arming leads to at most one scheduled selection. Turning the flag on also selects
 * the cache's first record at once, if there is one.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheEvent;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerAdapter;

import javax.swing.SwingUtilities;

public class MOMCRecordAutoSelector {

	public MOMCRecordAutoSelector(MOMCFetchedRecordCache cache, MOMCArchiveSelectionManager selManager) {
		_init(cache,selManager);
	}

	public MOMCFetchedRecordCache getCache() {
		return _cache;
	}

	public MOMCArchiveSelectionManager selectionManager() {
		return _selManager;
	}

	public boolean shouldAutoSelectNext() {
		return _shouldAutoSelect;
	}

	/**
	 * Only a real change of value acts, so setting true while already true does not repeat the
	 * immediate first-record selection.
	 */
	public void setShouldAutoSelectNext(boolean flag) {
		if (flag != _shouldAutoSelect) {
			_shouldAutoSelect = flag;
			if (flag)
				autoSelectFirstCacheItemIfPossible();
		}
	}

	public int getIndexOfRecordToAutoSelect() {
		return _indexOfAutoSelectRecord;
	}

	/**
	 * Negative indexes are clamped to 0, so the listener's backward search starts at a valid slot;
	 * for example, -3 is stored as 0.
	 */
	public void setIndexOfRecordToAutoSelect(int index) {
		if (index < 0)
			index = 0;
		_indexOfAutoSelectRecord = index;
	}

	protected void autoSelectFirstCacheItemIfPossible() {
		// do this in the context of the current set selection
		MOMCFetchedRecordCache cache = getCache();
		MOMCRecordInterface record = cache.databaseCache().getFirstCachedRecord();
		if (record != null) {
			selectRecord(record);
		}
	}

	protected void selectRecord(MOMCRecordInterface record) {
		MOMCArchiveSelectionManager sMgr = selectionManager();
		sMgr.addSelectedItem(record);
	}


	/**
	 * All three cache notifications go through the same check, so any change to cached records or
	 * to the reference index can trigger the pending selection.
	 */
	private class _DatabaseCacheListener extends MOMCDatabaseCacheListenerAdapter {
		public void cachedRecordsDidChange(MOMCDatabaseCacheEvent e) {
			_performAutoSelectIfNeeded(e);
		}

		public void indexOfReferenceRecordDidChange(MOMCDatabaseCacheEvent e) {
			_performAutoSelectIfNeeded(e);
		}

		public void indexOfReferenceRecordDidUpdate(MOMCDatabaseCacheEvent e) {
			_performAutoSelectIfNeeded(e);
		}

		private void _performAutoSelectIfNeeded(MOMCDatabaseCacheEvent e) {
			if (shouldAutoSelectNext()) {
				int index = getIndexOfRecordToAutoSelect();
				MOMCDatabaseCacheInterface dbCache = e.getDatabaseCache();

				// A reference index beyond the target abandons auto-selection. Otherwise the loop
				// walks back from the target to the nearest loaded record: target 5 with slots 5
				// and 4 empty picks slot 3. If nothing down to 0 is loaded, the flag stays on and
				// the next event retries.
				if (dbCache.getIndexOfReferenceRecord() <= index) {
					MOMCRecordInterface record;
					do {
						record = dbCache.getRecordAtIndex(index);
						index--;
					} while (record == null && index >= 0);
					if (record != null) {
						// Selection is deferred to the event thread, and the flag is cleared at
						// once so events arriving before the runnable runs do not schedule
						// another.
						SwingUtilities.invokeLater(new _SelectRecordRunnable(record));
						setShouldAutoSelectNext(false);
					}
				} else {
					setShouldAutoSelectNext(false);
				}
			}
		}
	}

	private class _SelectRecordRunnable implements Runnable {
		private MOMCRecordInterface _record;
		public _SelectRecordRunnable(MOMCRecordInterface rec) {
			_record = rec;
		}
		public void run() {
			MOMCArchiveSelectionManager sMgr = selectionManager();
			// Selects only if nothing has been selected in the meantime, so a selection made after
			// scheduling is left as it is.
			if (sMgr.getSelectedItemCount() == 0)
				selectRecord(_record);
		}
	}


	private int _indexOfAutoSelectRecord = 0;
	private MOMCArchiveSelectionManager _selManager;
	private boolean _shouldAutoSelect;
	private MOMCFetchedRecordCache _cache;


	private void _init(MOMCFetchedRecordCache cache, MOMCArchiveSelectionManager selManager) {
		_cache = cache;
		_selManager = selManager;
			
		// listen to the db cache and focus as necessary!!!
		_cache.databaseCache().addListener(new _DatabaseCacheListener());
	}
}
