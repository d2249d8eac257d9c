/*
 * Keeps a bounded window of records from a remote record set around a reference record, together
 * with that record's index in the set, and fills the window in the background. Changes to the
 * record set, reference position, page size or cache size invalidate the window:
 * invalidateCacheWithForcedRefetch queues a _CacheValidator on the administrative runner. The
 * validator waits for the reference index to settle, then queues work on a separate fetch runner:
 * one page from the reference record or index, pages alternately before the first and after the
 * last cached record, and a final task that wakes waiters. The window and _refRecordIndex are read
 * and changed while synchronized on the MOMCDatabaseCacheStorage instance. Listener notifications
 * are queued as Runnables and run only when flushEventQueue is called, mostly after locks are
 * released.
 */
package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCDatabaseCacheEvent;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerInterface;
import com.dalnefen.merlin.core.event.MOMCRecordSetEvent;
import com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface;
import com.dalnefen.util.MODisposer;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.util.MOTimeProfiler;
import com.dalnefen.util.event.MOEventListenerTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

class MOMCMerlinDatabaseCache implements MOMCDatabaseCacheInterface {

	/**
	 * Connection error code that fireErrorDidOccur reports as a "logoutDidOccur" event instead of
	 * "errorDidOccur".
	 */
	public static final int			LOGGED_OUT_ERROR_CODE = 100;
	/**
	 * Upper bound used by _computeBatchSizeForFetchCount when a validator splits one fetch into
	 * several fetch tasks.
	 */
	public static final int			MAX_BATCH_COUNT = 60;
	/**
	 * Integer.MIN_VALUE as an int; stored into long fields it stays -2147483648, so it compares
	 * equal there. It marks an unknown index, and negative indexes passed to
	 * setReferenceRecordAtIndex are mapped to it.
	 */
	public static final int			INVALID_REF_INDEX = 0x80000000;
	/**
	 * Poll interval used by _CacheValidator._waitBeforeValidating while it waits for the reference
	 * index to stop changing.
	 */
	public static final int			WAIT_PERIOD = 10; // in milliseconds
	/**
	 * Identifier value meaning the end of the record set has not yet been reached in that
	 * direction.
	 */
	public static final long		UNKNOWN_CIMAGEID = -1;

	private MOTaskRunner			_adminRunner;
	private MOEventListenerTracker	_cacheListeners;
	private MOMCConnectionInterface	_connection;
	/**
	 * Pending listener notifications added by queueEvent and drained by flushEventQueue; guarded
	 * by its own monitor.
	 */
	private LinkedList				_eventQueue = new LinkedList();
	/**
	 * Guards _pageSize, _recordSet, _firstRsRecId and _lastRsRecId.
	 */
	private Object					_fetchConfigLock = new Object();
	private Map						_fetchFacts = new HashMap();
	/**
	 * notifyFetchesCompleted calls notifyAll on this lock once a validator's fetch sequence has
	 * run.
	 */
	private Object					_fetchWaiterLock = new Object();
	/**
	 * Identifier of a record known to be first in the record set. It is set when a before-first
	 * fetch returns no new records, and _FetchRecordsBeforeFirstTask stops once the first cached
	 * record carries it. _resetState returns it to UNKNOWN_CIMAGEID.
	 */
	private long					_firstRsRecId = UNKNOWN_CIMAGEID;
	private MOTaskRunner			_fetchRunner;
	private long					_lastRsRecId = UNKNOWN_CIMAGEID;
	private Number					_pageSize;
	/**
	 * Senders currently holding the cache paused; the administrative runner stays paused while
	 * this set is non-empty.
	 */
	private Set						_pausers = new HashSet();
	/**
	 * One-shot snapshot of a window that setReferenceRecordAtIndex dropped. cacheRecordsRelativeTo
	 * consumes it, and most other changes pop it so that a stale snapshot cannot be restored.
	 */
	private RecentRecordsInfo		_recentRecInfo;
	/**
	 * Index in the record set of the storage's reference record. It is read and written while
	 * synchronized on the storage.
	 */
	private long					_refRecordIndex = INVALID_REF_INDEX;
	private MOMCRecordSetInterface	_recordSet;
	/**
	 * Last record set size this cache saw, or -1 when no record set is attached.
	 */
	private int						_recordSetSize = -1;
	private Object					_recordSetSizeLock = new Object();
	private _RecordSetListener		_recordSetListener;
	/**
	 * Identifier and index pairs of past reference records, added in setIndexOfReferenceRecord.
	 * _FetchRecordsFromIndexTask uses them to fetch relative to a known nearby record. They are
	 * cleared whenever the set's order or content changes.
	 */
	private MOMCRecordSetMetadata	_rsMetadata = new MOMCRecordSetMetadata();
	private MOMCDatabaseCacheStorage _storage;
	private _CacheValidator			_validator;
	/**
	 * Guards _validator, so that checking for a waiting validator and replacing it happen as one
	 * step.
	 */
	private Object					_validatorLock = new Object();
	private long					_lastRecId;
	private int						_lastFetchDir;
	

	public MOMCMerlinDatabaseCache(MOMCConnectionInterface connection) {
		super();
		// _init creates the runners, tracker, listener and storage at once, so the lazy getters do
		// not race later.
		_init(connection);
	}

	public MOMCConnectionInterface connection() { return _connection; }
	

	// MOMCDatabaseCacheInterface methods -------------------------------------

	public boolean isPaused() {
		boolean retVal;
		// Reading under the same lock as setPaused means a caller never sees the runner state
		// midway through a pause change.
		synchronized (_pausers) {
			retVal = getAdministrativeRunner().isPaused();
		}
		return retVal;
	}
	/**
	 * Pausing is counted by sender identity: the cache stays paused until every sender that paused
	 * it has unpaused, and pausing twice with one sender counts once. Pausing waits for both
	 * runners to go idle while the lock is held, so other pause calls block until then.
	 */
	public void setPaused(Object sender, boolean isPaused) {
		synchronized (_pausers) {
			if (isPaused) {
				_pausers.add(sender);
				// If we're pausing the caching mechanism, we should make sure that fetching has stopped before returning to the user.
				waitForFetchingToComplete();
			} else {
				_pausers.remove(sender);
			}
			// The argument is replaced by the combined state, so unpausing one sender leaves the
			// cache paused if another sender still holds it.
			isPaused = (_pausers.size() > 0);
			getAdministrativeRunner().setPaused(isPaused);
			if (isPaused) {
				// If we have paused the caching mechanism and we need to kill any pending fetch tasks so we don't do more work than we should.
				purgeFetchTasks(true);
			}
		}
	}
	/**
	 * Synchronous lookup: it makes sure the storage can hold at least one record, attaches the
	 * record set (a no-op when it is equal to the current one), repositions the reference, and
	 * then reads the record straight from the record set. On error it returns null after firing an
	 * error event.
	 */
	public MOMCRecordInterface fetchRecordAtIndex(MOMCRecordSetInterface rs, int index) {
		MOMCRecordInterface retVal = null;
		if (this.getCacheSize() < 1)
			this.setCacheSize(1);
		this.setRecordSet(rs);
		try {
			// The call to setReferenceRecordAtIndex() will cause the cached records to be reset and a record at index to be fetched.
			this.setReferenceRecordAtIndex(null, index);
			retVal = this.waitForRecordAtIndex(index);
		} catch (MOMCException me) {
			me.printStackTrace();
			fireErrorDidOccur(me);
		}
		return retVal;
	}
	/**
	 * Fetches a fresh copy of rec from the record set. If the cache holds an equal record, the
	 * cached copy is swapped for the new one at the same position by re-adding it after its
	 * predecessor. A cancelled fetch is noted only as a zero-length profiler timer and fires no
	 * error event.
	 */
	public MOMCRecordInterface refetchRecord(MOMCRecordSetInterface rs, MOMCRecordInterface rec) {
		MOMCRecordInterface retVal = null;
		if (getCacheSize() < 1)
			setCacheSize(1);
		setRecordSet(rs);
		try {
			// Offset 0 with count 1 asks for the record itself, so the first element is the
			// refreshed copy.
			MOMCRecordListInterface fetchedRecords = rs.fetchRelativeTo(rec, 0, 1);
			if (fetchedRecords == null)
				return retVal;
			if (fetchedRecords.size() > 0) {
				retVal = (MOMCRecordInterface)fetchedRecords.get(0);
				MOMCDatabaseCacheStorage storage = this.getStorage();
				synchronized (storage) {
					if (storage.contains(retVal)) {
						MOMCRecordInterface recBefore = null;
						MOMCRecordInterface[] recsBefore = storage.getRecordsBefore(retVal, 1);
						if (recsBefore.length > 0)
							recBefore = recsBefore[0];
						storage.removeRecord(retVal);
						storage.addRecordAfterRecord(retVal, recBefore);
					}
				}
			}
		} catch (MOMCCanceledException ce) {
			MOTimeProfiler.ProfileToken cProfToken = MOTimeProfiler.sharedTimeProfiler().startTimer("MOMCMerlinDatabaseCache: CANCELED FETCH");
			MOTimeProfiler.sharedTimeProfiler().stopTimer(cProfToken);
		} catch (MOMCException me) {
			me.printStackTrace();
			fireErrorDidOccur(me);
		}
		return retVal;
	}

	public int getCacheSize() {
		return getStorage().getStorageLimit();
	}
	/**
	 * The limit lives in the storage. Only growth triggers an unforced invalidate so the validator
	 * fills the extra room; shrinking relies on the storage's limit alone.
	 */
	public void setCacheSize(int size) {
		final int oldSize = getStorage().getStorageLimit();
		if (oldSize != size) {
			final boolean didGrow = (size > oldSize);
			getStorage().setStorageLimit(size);
			queueEvent(new Runnable() {
				public void run() {
					fireCacheSizeDidChange();
				}
			});
			// Flushed at once so listeners learn the new size before any refetch starts.
			flushEventQueue();
			if (didGrow)
				invalidateCacheWithForcedRefetch(false);
		}
	}

	public Number getPageSize() {
		synchronized (_fetchConfigLock) {
			return _pageSize;
		}
	}
	/**
	 * Any change from null counts as growth. Invalidation runs outside the config lock because it
	 * reads the page size and record set again.
	 */
	public void setPageSize(Number size) {
		boolean didGrow = false;
		synchronized (_fetchConfigLock) {
			if ((_pageSize == null) || !_pageSize.equals(size)) {
				if (_pageSize != null) {
					didGrow = (size.intValue() > _pageSize.intValue());
				} else {
					didGrow = true;
				}
				_pageSize = size;
			}
		}
		if (didGrow)
			invalidateCacheWithForcedRefetch(false);
	}

	public MOMCRecordSetInterface getRecordSet() {
		synchronized (_fetchConfigLock) {
			return _recordSet;
		}
	}
	/**
	 * The record set is compared with equals. On a change the listener moves from the old set to
	 * the new one, the size is reset to -1 and then to the new set's size, and the metadata and
	 * snapshot are dropped, all under the config lock.
	 */
	public void setRecordSet(MOMCRecordSetInterface rs) {
		boolean didChange = false;
		synchronized (_fetchConfigLock) {
			if ( (_recordSet == null) || !_recordSet.equals(rs) ) {
				MOMCRecordSetListenerInterface listener = getRecordSetListener();
				if (_recordSet != null) {
					_recordSet.removeRecordSetListener(listener);
					setSizeOfRecordSet(-1);
				}
				_recordSet = rs;
				_rsMetadata.clear();
				popRecentRecordsInfo();
				didChange = true;
				if (rs != null) {
					setSizeOfRecordSet(rs.size());
					rs.addRecordSetListener(listener);
				}
			}
		}
		// After the config lock is released: queued fetches are purged and the running one
		// cancelled, the window is emptied, and the view order follows the new set's fetch
		// direction, so later inserts land on the correct side.
		if (didChange) {
			purgeFetchTasks(true);
			MOMCDatabaseCacheStorage storage = getStorage();
			synchronized (storage) {
				this.clear();
				if (rs != null)
					storage.setViewOrder( rs.getFetchDirection() );
				this.setIndexOfReferenceRecord(INVALID_REF_INDEX);
			}
			queueEvent(
				new Runnable() {
					public void run() {
						fireRecordSetDidChange();
					}
				}
			);
		}
		// Runs even when nothing changed, delivering events that other calls have queued.
		flushEventQueue();
	}

	public MOMCRecordInterface getReferenceRecord() {
		return getStorage().getReferenceRecord();
	}
	public long getIndexOfReferenceRecord() {
		synchronized (getStorage()) {
			return _refRecordIndex;
		}
	}
	/**
	 * Moves the reference to an absolute index, reusing cached records when possible. Example with
	 * cached indexes 100..149, cache size 100 and page 20 (half page 10): for index 92, 92+10=102
	 * lies in range, so the reference snaps to the first cached record at 100 and the window is
	 * kept. For index 80, 90 is out of range; if no record was given and none is cached there, the
	 * window is saved as recent info and cleared.
	 */
	public void setReferenceRecordAtIndex(MOMCRecordInterface record, long index) throws MOMCException {
		if (index < 0)
			index = INVALID_REF_INDEX;
		MOMCDatabaseCacheStorage storage = getStorage();
		MOMCRecordInterface oldRefRec;
		long oldIndex;
		synchronized (storage) {
			oldRefRec = getReferenceRecord();
			oldIndex = getIndexOfReferenceRecord();
			// With no record given, the record already cached at that index is used, if there is
			// one.
			if ((record == null) && (index != INVALID_REF_INDEX)) {
				record = getRecordAtIndex(index);
			}
			if (index != INVALID_REF_INDEX) {
				long firstIndex = this.getIndexOfFirstRecord();
				// getIndexOfRecord returns -1 for a null record, not INVALID_REF_INDEX.
				long lastIndex = this.getIndexOfRecord(this.getLastCachedRecord());
				if ((firstIndex != INVALID_REF_INDEX) && (lastIndex != INVALID_REF_INDEX)) {
					if ((index < firstIndex) || (index > lastIndex)) {
						// The new reference record is not within the cache range.
						int pageSize = this.getFetchPageSize();
						int halfPageSize = -1;
						// Snapping to the first cached record is only tried when the cache holds
						// at least two pages.
						if (this.getCacheSize() >= (2 * pageSize)) {
							halfPageSize = pageSize / 2;
							long indexPlusHalfPage = (index + halfPageSize);
							if ((indexPlusHalfPage >= firstIndex) && (indexPlusHalfPage <= lastIndex)) {
								// The reference record is within a half page of the cached records so we will use the first cached record so that cached
								// records aren't entirely wiped out everytime the reference record changes.
								record = getRecordAtIndex(firstIndex);
								index = firstIndex;
							}
						}
						if (record == null) {
							this.pushRecentRecordsInfo(this.getRecords(), firstIndex, storage.getViewOrder());
							storage.clear();
						}
					}
				}
			}
			setReferenceRecord(record);
			setIndexOfReferenceRecord( index );
		}
		// Once the storage lock is released, the method decides whether the move needs a refetch.
		// Nothing is invalidated when neither the record nor the index changed.
		if ( (oldRefRec != record) || (oldIndex != index) ) {
			int numNeeded = getCacheSize();
			Number pgSize = getPageSize();
			int pageSize = 0;
			if ((pgSize != null) && (index >= 0)) {
				pageSize = pgSize.intValue();
				long firstCached = getIndexOfRecord(getFirstCachedRecord());
				long lastCached = getIndexOfRecord(getLastCachedRecord());
				// The cached count is subtracted only when index lies between lastCached and
				// firstCached as written; otherwise a full page is counted as needed.
				if ( (index <= firstCached) && (index >= lastCached) ) {
					long numCached = 0;
					if ((firstCached >= 0) && (lastCached >= 0))
						numCached = (lastCached - firstCached + 1);
					numNeeded = (int)(numNeeded - numCached);
				} else {
					numNeeded = pageSize; // we will have nothing from the new reference index forward so we need another full page
				}
			}
			// Invalidates when the record or index is unknown, or when at least half a page is
			// needed. With no page size, pageSize stays 0, so any numNeeded of 0 or more passes;
			// with page 20, a full page of 20 passes since it is at least 10.
			if ( (record == null) || (index == INVALID_REF_INDEX) || (numNeeded >= (pageSize / 2)) ) {
				boolean forceRefetch = false;
				// A forced refetch, which cancels the running fetch, is chosen when the jump is
				// larger than the cache, or when either index is unknown. Example: old 100, new
				// 350, cache 100 gives a jump of 250, so the refetch is forced.
				if ((index != INVALID_REF_INDEX) && (oldIndex != INVALID_REF_INDEX)) {
					forceRefetch = ( Math.abs(index - oldIndex) > getCacheSize() );
				} else {
					forceRefetch = true;
				}
				if (forceRefetch)
					forceRefetch = true;
				invalidateCacheWithForcedRefetch(forceRefetch);
			}
		}
		flushEventQueue();
	}

	public MOMCRecordInterface[] getRecords() {
		MOMCDatabaseCacheStorage storage = getStorage();
		synchronized (storage) {
			// getRecordsAfter(null, size) returns the whole window in storage order.
			return storage.getRecordsAfter(null, storage.size());
		}
	}
	/**
	 * Converts an absolute index to a storage offset from the first cached index. Example:
	 * reference at 120 with 20 records before it gives a first index of 100, so index 105 reads
	 * offset 5. Returns null while the reference index is unknown.
	 */
	public MOMCRecordInterface getRecordAtIndex(long index) {
		MOMCRecordInterface retVal = null;
		MOMCDatabaseCacheStorage storage = getStorage();
		synchronized (storage) {
			long firstIndex = getIndexOfFirstRecord();
			if (firstIndex != INVALID_REF_INDEX) {
				int offset = (int)(index - firstIndex);
				retVal = storage.getRecordAtStorageOffset(offset);
			}
		}
		return retVal;
	}
	public MOMCRecordInterface getRecordWithIdentifier(long identifier) { return getStorage().getRecordWithIdentifier(identifier); }
	public boolean contains(MOMCRecordInterface record) { return getStorage().contains(record); }
	public boolean containsRecordWithIdentifier(long recIdentifier) { return getStorage().contains(recIdentifier); }

	/**
	 * Reference index minus the records stored before the reference; INVALID_REF_INDEX while the
	 * reference index is unknown.
	 */
	public long getIndexOfFirstRecord() {
		long retVal = INVALID_REF_INDEX;
		MOMCDatabaseCacheStorage storage = getStorage();
		synchronized (storage) {
			long refIndex = getIndexOfReferenceRecord();
			if (refIndex != INVALID_REF_INDEX) {
				int countBefore = storage.countRecordsBeforeReferenceRecord();
				retVal = refIndex - countBefore;
			}
		}
		return retVal;
	}
	public MOMCRecordInterface getFirstCachedRecord() {
		MOMCRecordInterface retVal = null;
		MOMCDatabaseCacheStorage storage = getStorage();
		MOMCRecordInterface[] records;
		synchronized (storage) {
			// getRecordsAfter(null, 1) yields the first record in storage order and
			// getRecordsBefore(null, 1) the last.
			records = storage.getRecordsAfter(null, 1);
		}
		if (records.length > 0)
			retVal = records[0];
		return retVal;
	}
	public MOMCRecordInterface getLastCachedRecord() {
		MOMCRecordInterface retVal = null;
		MOMCDatabaseCacheStorage storage = getStorage();
		MOMCRecordInterface[] records;
		synchronized (storage) {
			records = storage.getRecordsBefore(null, 1);
		}
		if (records.length > 0)
			retVal = records[0];
		return retVal;
	}
	public int getCountOfCachedRecords() { return getStorage().size(); }

	/**
	 * Callers test the result with "< 0", which covers both -1 (null record) and INVALID_REF_INDEX
	 * (record not cached or index unknown).
	 */
	public long getIndexOfRecord(MOMCRecordInterface record) {
		if (record != null) {
			return this.getIndexOfRecordWithIdentifier(record.identifier());
		}
		return -1;
	}
	/**
	 * The index is the reference index plus the storage offset between the record and the
	 * reference record, so it needs both a reference record and a known reference index.
	 */
	public long getIndexOfRecordWithIdentifier(long identifier) {
		long retVal = INVALID_REF_INDEX;
		MOMCDatabaseCacheStorage storage = getStorage();
		synchronized (storage) {
			MOMCRecordInterface refRec = this.getReferenceRecord();
			if (refRec != null) {
				long refIndex = this.getIndexOfReferenceRecord();
				if ((refIndex != INVALID_REF_INDEX) && (storage.contains(identifier))) {
					int offset = storage.getOffsetOfRecordRelativeToRecord(identifier, refRec.identifier());
					retVal = refIndex + offset;
				}
			}
		}
		return retVal;
	}
	/**
	 * Reads straight from the record set and leaves the window unchanged; errors are reported as
	 * events and null is returned.
	 */
	public MOMCRecordInterface waitForRecordWithIdentifier(long identifier) {
		MOMCRecordInterface retVal = null;
		MOMCRecordSetInterface rs = getRecordSet();
		if (rs != null) {
			try {
				MOMCRecordListInterface fetchedRecords = rs.fetchRelativeTo(identifier, 0, 1);
				if (fetchedRecords.size() > 0) {
					retVal = (MOMCRecordInterface)fetchedRecords.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				fireErrorDidOccur(e);
			}
		}
		flushEventQueue();
		return retVal;
	}
	/**
	 * Reads the record directly from the record set. If the cache has a different record at that
	 * index, the window is stale and is cleared. Since clear() drops the reference, refresh then
	 * only reaches revalidate, whose validator starts from index 0 unless a reference is set
	 * first.
	 */
	public MOMCRecordInterface waitForRecordAtIndex(long index) {
		MOMCRecordInterface retVal = null;
		MOMCRecordSetInterface rs = getRecordSet();
		if (rs != null) {
			try {
				MOMCRecordListInterface fetchedRecords = rs.fetchFromOffset((int)index, 1);
				if (fetchedRecords.size() > 0) {
					retVal = (MOMCRecordInterface)fetchedRecords.get(0);
					MOMCRecordInterface existingRec = getRecordAtIndex(index);
					if ((existingRec != null) && (existingRec.identifier() != retVal.identifier())) {
						this.clear();
						this.refresh();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				fireErrorDidOccur(e);
			}
		}
		flushEventQueue();
		return retVal;
	}
	
	/**
	 * The administrative runner is drained first because validators running on it queue the fetch
	 * tasks that the second wait then covers.
	 */
	public void waitForFetchingToComplete() {
		MOTaskRunner adminRunner = getAdministrativeRunner();
		MOTaskRunner fetchRunner = getFetchRunner();
		adminRunner.waitForIdle();
		fetchRunner.waitForIdle();
	}

	/**
	 * Drops pending validators and queued fetches, and cancels the fetch that is running.
	 */
	public void stopFetching() {
		getAdministrativeRunner().purgeTasks();
		purgeFetchTasks(true);
	}
	/**
	 * Purging before the storage is cleared keeps running fetches from refilling the window just
	 * emptied.
	 */
	public void clear() {
		getAdministrativeRunner().purgeTasks();
		purgeFetchTasks(true);
		MOMCDatabaseCacheStorage storage = getStorage();
		synchronized (storage) {
			setReferenceRecord(null);
			setIndexOfReferenceRecord(INVALID_REF_INDEX);
			storage.clear();
		}
		this.flushEventQueue();
	}
	public void refresh() {
		// Mark the index of the reference record as unknown so that revalidating the cache determines it again.
		updateIndexOfReferenceRecord( INVALID_REF_INDEX, this.getReferenceRecord() );
		revalidate();
	}
	/**
	 * Asks the record set for a fresh size on the administrative runner, then starts a forced
	 * refetch.
	 */
	public void revalidate() {
		final MOMCRecordSetInterface rs = this.getRecordSet();
		if (rs != null) {
			getAdministrativeRunner().addTask(
				new Runnable() {
					public void run() {
						rs.requestUpdatedRecordSetSize();
					}
				}
			);
		}
		invalidateCacheWithForcedRefetch(true);
		flushEventQueue();
	}
	/**
	 * Synchronized on the cache so removal does not interleave with inserts or with caching of
	 * fetched records. doRemoveRecords returns the lowest and highest removed indexes through
	 * one-element arrays.
	 */
	public int removeRecords(MOMCRecordInterface[] records) throws MOMCException {
		int countOfDeleted = 0;
		synchronized (this) {
			MOMCRecordSetInterface rs = this.getRecordSet();
			final long[] lowIndexRef = new long[1];
			final long[] hiIndexRef = new long[1];
			countOfDeleted = doRemoveRecords(rs, records, lowIndexRef, hiIndexRef);
			long lowIndex = lowIndexRef[0];
			long hiIndex = hiIndexRef[0];
			if (countOfDeleted > 0) {
				// We need to account for the deleted records in the record set.
				if (rs instanceof MOMCMutableRecordSetInterface) {
					// The record set's size is lowered by the deleted count, never below 0, but
					// only for mutable record sets.
					int newSize = rs.size() - countOfDeleted;
					if (newSize < 0)
						newSize = 0;
					((MOMCMutableRecordSetInterface)rs).setSize(new Integer(newSize));
				}
				final long firstIndex = lowIndex;
				long firstCachedIndex = this.getIndexOfFirstRecord();
				// When the reference index is unknown the first cached index is negative, so the
				// lowest removed index is used instead.
				if (firstCachedIndex < 0) {
					firstCachedIndex = lowIndex;
				}
				// The event spans from the lowest removed index to the last index the window
				// covered before removal. Example: first cached 100 with 50 records, 3 removed,
				// lowest 110, leaves 47, so lastIndex = 100+47+3-1 = 149.
				final long lastIndex = firstCachedIndex + getCountOfCachedRecords() + countOfDeleted - 1;
				queueEvent(
					new Runnable() {
						// inner class to fire cachedRecordsDidChange() for the range of records that were removed
						public void run() {
							fireCachedRecordsDidChange(firstIndex, lastIndex);
						}
					}
				);
			}
		}
		// Positions have shifted, so a saved snapshot can no longer be restored.
		popRecentRecordsInfo();
		flushEventQueue();
		return countOfDeleted;
	}

	/**
	 * Inserts records next to relativeTo in the fetch direction and keeps the reference record and
	 * index consistent. With a null relativeTo the window is rebuilt: the first record (direction
	 * 1) or the last becomes the sole stored record and the reference at index 0.
	 */
	public void insertRecordsRelativeTo(MOMCRecordInterface[] records, MOMCRecordInterface relativeTo, int fetchDirection) throws MOMCInvalidRecordException, MOMCException {
		synchronized (this) {
			if (records.length > 0) {
				int brandNewRecords = 0;
				MOMCRecordSetInterface rs = this.getRecordSet();
				if ((rs != null) && (records != null) && (records.length > 0)) {
					MOMCDatabaseCacheStorage storage = this.getStorage();
					synchronized (storage) {
						if (relativeTo == null) {
							// Since the insert-relative record was null we will treat this case as though the entire record set has been "updated".
							storage.clear();
							ArrayList tempList = new ArrayList(records.length);
							tempList.addAll( Arrays.asList(records) );
							if (fetchDirection == 1) {
								relativeTo = (MOMCRecordInterface)tempList.get(0);
								tempList.remove(0);
							} else {
								int lastIndex = (tempList.size() - 1);
								relativeTo = (MOMCRecordInterface)tempList.get(lastIndex);
								tempList.remove(lastIndex);
							}
							storage.addRecordAfterRecord(relativeTo, null);
							this.setReferenceRecord(relativeTo);
							// Passing true flags the index as changed within the record set, so
							// listeners get an update event.
							this.setIndexOfReferenceRecord(0, true);
							brandNewRecords++;
							records = (MOMCRecordInterface[])tempList.toArray( new MOMCRecordInterface[tempList.size()] );
						   }
						int refIndex = (int)getIndexOfReferenceRecord();
						MOMCRecordInterface refRec = this.getReferenceRecord();
						// Also checked on the rebuild path, where relativeTo was just added.
						if (!storage.contains(relativeTo)) {
							throw new MOMCInvalidRecordException("Cannot insert records because the specified reference record does not exist in the cache: " + relativeTo.identifier());
						}
						ArrayList tempList = new ArrayList(records.length);
						tempList.addAll( Arrays.asList(records) );
						Iterator iter = tempList.iterator();
						// Records not yet cached count as new; those without a value for the
						// "indate" field are dropped from the insert.
						String[] criticalFields = new String[] { "indate" };
						while (iter.hasNext()) {
							MOMCRecordInterface rec = (MOMCRecordInterface)iter.next();
							long recIndex = this.getIndexOfRecord(rec);
							if (recIndex < 0) {
								brandNewRecords++;
								if (!rec.hasValuesForFields(criticalFields)) {
									iter.remove(); // logically this is a bad record so we ignore it
								}
							}
						}
						records = (MOMCRecordInterface[])tempList.toArray( new MOMCRecordInterface[tempList.size()] );
						// If the new records would overflow the storage limit, the window is
						// emptied and the reference index marked unknown, instead of evicting
						// parts of it.
						if ((storage.getStorageLimit() > 0) && ((brandNewRecords + storage.size()) > storage.getStorageLimit())) {
							storage.clear();
							this.setIndexOfReferenceRecord(INVALID_REF_INDEX);
						}
						// Counting before the insert lets the reference be shifted later by the
						// number of records that landed ahead of it.
						int orgCountBeforeRefRec = storage.countRecordsBeforeReferenceRecord();
						for (int i = 0; i < records.length; i++) {
							MOMCRecordInterface rec = records[i];
							storage.removeRecord(rec); // get rid of dups so we can add the new record at the appropriate index
						}
						// Records fetched in view order go after relativeTo, the others before it.
						// If the insert pushed the reference record out, the record at the
						// opposite end becomes the reference with an unknown index.
						if (fetchDirection == storage.getViewOrder()) {
							storage.insertRecordsAfterRecord(records, relativeTo);
							if (!storage.contains(storage.getReferenceRecord())) {
								MOMCRecordInterface[] recs = storage.getRecordsBefore(null, 1);
								if ((recs != null) && (recs.length > 0)) {
									refRec = recs[0];
									storage.setReferenceRecord(refRec);
									this.setIndexOfReferenceRecord(INVALID_REF_INDEX); // this will queue an event
								} else {
									refRec = null;
								}
							}
						} else {
							storage.insertRecordsBeforeRecord(records, relativeTo);
							if (!storage.contains(storage.getReferenceRecord())) {
								MOMCRecordInterface[] recs = storage.getRecordsAfter(null, 1);
								if ((recs != null) && (recs.length > 0)) {
									refRec = recs[0];
									storage.setReferenceRecord(refRec);
									this.setIndexOfReferenceRecord(INVALID_REF_INDEX);
								} else {
									refRec = null;
								}
							}
						}
						// Example: 10 records before the reference become 13 after the insert, so
						// delta is 3, and the reference becomes the last element of the 3 records
						// before the old reference while _refRecordIndex is left as it was.
						int curCountBeforeRefRec = storage.countRecordsBeforeReferenceRecord();
						if (curCountBeforeRefRec > orgCountBeforeRefRec) {
							int delta = curCountBeforeRefRec - orgCountBeforeRefRec;
							MOMCRecordInterface[] recsBefore = storage.getRecordsBefore(refRec, delta);
							refRec = recsBefore[recsBefore.length - 1];
						}
						this.setReferenceRecord(refRec);
					}
					// Only mutable record sets have their size raised by the count of new records.
					if ((brandNewRecords > 0) && (rs instanceof MOMCMutableRecordSetInterface)) {
						// We need to account for the new records in the record set.
						int newSize = rs.size() + brandNewRecords;
						((MOMCMutableRecordSetInterface)rs).setSize(new Integer(newSize));
					}
					queueEvent(
						new Runnable() {
							public void run() {
								fireCachedRecordsDidChange();
							}
						}
					);
				}
			}
		}
		popRecentRecordsInfo();
		this.flushEventQueue();
	}

	
	// Listener methods -------------------------------------------------------
	
	public MOMCDatabaseCacheListenerInterface[] getListeners() {
		// The cast works because the tracker is created with the listener interface class.
		return (MOMCDatabaseCacheListenerInterface[])getCacheListenerTracker().getListeners();
	}
	public void addListener(MOMCDatabaseCacheListenerInterface listener) {
		getCacheListenerTracker().addListener(listener);
	}
	public void removeListener(MOMCDatabaseCacheListenerInterface listener) {
		getCacheListenerTracker().removeListener(listener);
	}


	// Event dispatch methods -------------------------------------------------

	public void fireCachedRecordsDidChange() {
		// Reports the whole window. When it is empty, lastIndex is -1; when the reference index is
		// unknown, firstIndex is INVALID_REF_INDEX.
		long firstIndex = this.getIndexOfFirstRecord();
		long lastIndex = -1;
		int count = this.getCountOfCachedRecords();
		if (count > 0) {
			lastIndex = firstIndex + count - 1;
		}
		fireCachedRecordsDidChange(firstIndex, lastIndex);
	}
	public void fireCachedRecordsDidChange(long firstIndex, long lastIndex) {
		getCacheListenerTracker().dispatchEvent( new MOMCDatabaseCacheEvent(this, "cachedRecordsDidChange", firstIndex, lastIndex) );
	}
	public void fireCacheSizeDidChange() {
		getCacheListenerTracker().dispatchEvent( new MOMCDatabaseCacheEvent(this, "cacheSizeDidChange") );
	}
	/**
	 * A connection error with LOGGED_OUT_ERROR_CODE becomes a "logoutDidOccur" event only; every
	 * other throwable becomes "errorDidOccur".
	 */
	public void fireErrorDidOccur(Throwable t) {
		if (t instanceof MOMCConnectionException) {
			MOMCConnectionException e = (MOMCConnectionException)t;
			int err = e.getErrorCode();
			if (err == LOGGED_OUT_ERROR_CODE) {
				getCacheListenerTracker().dispatchEvent( new MOMCDatabaseCacheEvent(this, "logoutDidOccur", t) );
				return;
			}
		}
		getCacheListenerTracker().dispatchEvent( new MOMCDatabaseCacheEvent(this, "errorDidOccur", t) );
	}
	public void fireIndexOfReferenceRecordDidChange() {
		getCacheListenerTracker().dispatchEvent( new MOMCDatabaseCacheEvent(this, "indexOfReferenceRecordDidChange") );
	}
	public void fireIndexOfReferenceRecordDidUpdate() {
		getCacheListenerTracker().dispatchEvent( new MOMCDatabaseCacheEvent(this, "indexOfReferenceRecordDidUpdate") );
	}
	public void fireRecordSetDidChange() {
		getCacheListenerTracker().dispatchEvent( new MOMCDatabaseCacheEvent(this, "recordSetDidChange") );
	}
	public void fireReferenceRecordDidChange() {
		getCacheListenerTracker().dispatchEvent( new MOMCDatabaseCacheEvent(this, "referenceRecordDidChange") );
	}


	// Protected methods ------------------------------------------------------

	protected MOMCRecordInterface[] cacheRecordsRelativeTo(MOMCRecordInterface[] records, MOMCRecordInterface relativeTo, int fetchDirection) throws MOMCInvalidRecordException, MOMCException {
		RecentRecordsInfo recentInfo = this.popRecentRecordsInfo();
		long refIndex = this.getIndexOfReferenceRecord();
		// Check if this insert matches our recently removed records.
		if (
			(refIndex != INVALID_REF_INDEX) &&
			(recentInfo != null) &&
			(records.length > 0) &&
			true
		) {
			long cachedFirstIndex = recentInfo.firstRecIndex;
			long cachedLastIndex = cachedFirstIndex + recentInfo.records.length;
			if (fetchDirection == recentInfo.fetchDirection) {
				long posDelta = Math.abs(refIndex - cachedLastIndex);
				if (posDelta == 0) {
					if (relativeTo == null)
						relativeTo = records[0];
						
					// We store the non-relative one first.
					cacheRecordsRelativeToImpl(records, null, fetchDirection);
					// Put the recent records back in reverse order, going the opposite direction from the relative record.
					cacheRecordsRelativeToImpl( _reverseRecordArray(recentInfo.records), relativeTo, getOppositeDir(fetchDirection) );
					return null;
				}
			}
		}

		cacheRecordsRelativeToImpl(records, relativeTo, fetchDirection);
		return records;
	}
	/**
	 * Synchronized on the cache and then on the storage, the same order that removeRecords and
	 * insertRecordsRelativeTo follow.
	 */
	protected void cacheRecordsRelativeToImpl(MOMCRecordInterface[] records, MOMCRecordInterface relativeTo, int fetchDirection) throws MOMCInvalidRecordException, MOMCException {
		if ((records != null) && (records.length > 0)) {
			MOTimeProfiler.ProfileToken profToken = null;
			try {
				synchronized (this) {
					int sizeBefore = 0;
					int sizeAfter = 0;
					int numAdded = records.length;
					MOMCDatabaseCacheStorage storage = getStorage();
					synchronized (storage) {
						sizeBefore = storage.size();
						// Records are placed after relativeTo when fetched in view order,
						// otherwise before it. Whenever relativeTo is null, records[0] becomes the
						// reference record, replacing any existing one.
						if (
							(relativeTo == null) ||
							( (relativeTo != null) && storage.contains(relativeTo) )
						) {
							if (fetchDirection == storage.getViewOrder()) {
								storage.addRecordsAfterRecord(records, relativeTo);
							} else {
								storage.addRecordsBeforeRecord(records, relativeTo);
							}
							if (relativeTo == null) {
								// If we are adding new records and we don't have a reference record, we better make a reference record so that we don't get ourselves
								// caught in an endless fetch loop due to this.getReferenceRecord()/this.getIndexOfReferenceRecord() returning null.
								this.setReferenceRecord(records[0]);
							}
						} else {
							// If we're trying to insert records relative to a non-existant record then somebody else must have deleted it from this cache.
							this.invalidateCacheWithForcedRefetch(false);
							// Returns before the event is queued, so no cachedRecordsDidChange is
							// fired for a batch that was dropped.
							return;
						}
					}
					sizeAfter = storage.size();
					// The timer starts after the records are stored, so it measures only the event
					// flush that follows.
					profToken = MOTimeProfiler.sharedTimeProfiler().startTimer("Caching " + numAdded + " in direction " + fetchDirection + " (before: " + sizeBefore + ", after: " + sizeAfter + ")");
					queueEvent(
						new Runnable() {
							public void run() {
								fireCachedRecordsDidChange();
							}
						}
					);
				}
				flushEventQueue();
			} finally {
				if (profToken != null)
					MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			}
		}
	}

	protected void clearFetchFacts() {
		synchronized (_fetchFacts) {
			_fetchFacts.clear();
		}
	}
	/**
	 * Two passes: every index is computed first, while the window is intact, because each removal
	 * shifts the offsets. Records that are null or not cached are skipped. Example: reference at
	 * 50 and records at 45 and 50 removed: 45 lowers the index to 49, and removing the reference
	 * moves it to its predecessor and lowers it to 48, which is where the record formerly at 49
	 * now sits.
	 */
	protected int doRemoveRecords(MOMCRecordSetInterface rs, MOMCRecordInterface[] records, long[] outLowIndexRemoved, long[] outHighIndexRemoved) {
		if ((rs != null) && (records != null) && (records.length > 0)) {
			int countOfDeleted = 0;
			MOMCDatabaseCacheStorage storage = this.getStorage();
			long lowIndex = INVALID_REF_INDEX;
			long hiIndex = INVALID_REF_INDEX;
			synchronized (storage) {
				MOMCRecordInterface originalRefRec = this.getReferenceRecord();
				long originalRefIndex = this.getIndexOfReferenceRecord();
				
				MOMCRecordInterface refRec = originalRefRec;
				long refIndex = originalRefIndex;
				long[] recIndices = new long[records.length];
				for (int i = 0; i < records.length; i++) {
					MOMCRecordInterface rec = records[i];
					long recIndex = INVALID_REF_INDEX;
					if (rec != null) {
						recIndex = this.getIndexOfRecord(rec);
						if (recIndex != INVALID_REF_INDEX) {
							if (
								(lowIndex == INVALID_REF_INDEX) ||
								(recIndex < lowIndex)
							)
								lowIndex = recIndex;
							if (
								(hiIndex == INVALID_REF_INDEX) ||
								(recIndex > hiIndex)
							)
								hiIndex = recIndex;
						}
					}
					recIndices[i] = recIndex;
				}
				for (int i = 0; i < records.length; i++) {
					MOMCRecordInterface record = records[i];
					long recIndex = recIndices[i];
					if (recIndex != INVALID_REF_INDEX) {
						if (recIndex < originalRefIndex)
							--refIndex;
						// When the reference itself is removed, its predecessor takes over with
						// the index lowered by one; failing that its successor takes over with the
						// index unchanged; with neither, the reference becomes null and the index
						// unknown.
						if (record.equals(refRec)) {
							// We don't know which direction to go from the reference record but it probably doesn't matter.
							MOMCRecordInterface[] newRefRec = storage.getRecordsBefore(refRec, 1);
							if (newRefRec.length > 0) {
								refRec = newRefRec[0];
								--refIndex;
							} else {
								// No record before the reference record, so try the one after it.
								newRefRec = storage.getRecordsAfter(refRec, 1);
								if (newRefRec.length > 0) {
									refRec = newRefRec[0];
								} else {
									refRec = null;
									refIndex = INVALID_REF_INDEX;
								}
							}
						}
						if (storage.removeRecord(record))
							countOfDeleted++;
					}
				}
				if (countOfDeleted > 0) {
					setReferenceRecord(refRec);
					setIndexOfReferenceRecord(refIndex);
				}
			}
			// Either output array may be null when the caller does not need the range.
			if (outLowIndexRemoved != null)
				outLowIndexRemoved[0] = lowIndex;
			if (outHighIndexRemoved != null)
				outHighIndexRemoved[0] = hiIndex;
			return countOfDeleted;
		}
		return 0;
	}
	/**
	 * Integer.MIN_VALUE, numerically equal to INVALID_REF_INDEX, is returned when no record set is
	 * attached.
	 */
	protected int fetchIndexOfRecord(MOMCRecordInterface record) throws MOMCException, MOMCCanceledException {
		int retVal = Integer.MIN_VALUE;
		MOMCRecordSetInterface rs = getRecordSet();
		if (rs != null)
			retVal = (int)rs.determineIndexOf(record);
		return retVal;
	}
	/**
	 * Events are copied and the queue cleared under its lock, then run outside it on the calling
	 * thread, so listeners can call back into the cache. Events queued while these run wait for
	 * the next flush.
	 */
	protected void flushEventQueue() {
		Object[] events = null;
		synchronized (_eventQueue) {
			if (_eventQueue.size() > 0) {
				events = _eventQueue.toArray();
			}
			_eventQueue.clear();
		}
		if (events != null) {
			for (int i = 0; i < events.length; i++) {
				Runnable runnable = (Runnable)events[i];
				runnable.run();
			}
		}
	}
	protected MOTaskRunner getAdministrativeRunner() {
		if (_adminRunner == null)
			_adminRunner = new MOTaskRunner("Cache Validator: " + this.toString());
		return _adminRunner;
	}
	protected MOEventListenerTracker getCacheListenerTracker() {
		if (_cacheListeners == null)
			_cacheListeners = new MOEventListenerTracker( com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerInterface.class );
		return _cacheListeners;
	}
	protected MOTaskRunner getFetchRunner() {
		if (_fetchRunner == null) {
			_fetchRunner = new MOTaskRunner("Fetcher Thread: " + this.toString());
			// Sets the fetch runner's delay between consecutive tasks to 50.
			_fetchRunner.setInterTaskDelay(50);
		}
		return _fetchRunner;
	}
	/**
	 * The configured page size is used only if it fits the cache; otherwise half the cache is
	 * used, rounded up. Examples with cache 100: page 30 gives 30, page 150 or null gives 50;
	 * cache 101 gives 51; cache 0 gives 0, which makes the validator do nothing.
	 */
	protected int getFetchPageSize() {
		Number pSize = getPageSize();
		int cacheSize = this.getCacheSize();
		if ( (pSize != null) && (pSize.intValue() <= cacheSize) ) {
			return pSize.intValue();
		} else {
			if ((cacheSize % 2) != 0) {
				// this cache has to handle odd caches sizes what can't be divided by two evenly.
				return ((cacheSize / 2) + 1);
			} else {
				return (cacheSize / 2);
			}
		}
	}
	protected long getIdentifierOfFirstRecordSetRecord() {
		synchronized (_fetchConfigLock) {
			return _firstRsRecId;
		}
	}
	protected long getIdentifierOfLastRecordSetRecord() {
		synchronized (_fetchConfigLock) {
			return _lastRsRecId;
		}
	}
	/**
	 * Directions are 0 and 1: 1 maps to 0 and every other value maps to 1.
	 */
	protected int getOppositeDir(int dir) {
		if (dir == 1)
			return 0;
		return 1;
	}
	protected MOMCRecordSetListenerInterface getRecordSetListener() {
		if (_recordSetListener == null)
			_recordSetListener = new _RecordSetListener();
		return _recordSetListener;
	}
	protected int getSizeOfRecordSet() {
		synchronized (_recordSetSizeLock) {
			return _recordSetSize;
		}
	}
	/**
	 * Created in _init, so later calls only return the existing instance.
	 */
	protected MOMCDatabaseCacheStorage getStorage() {
		if (_storage == null)
			_storage = new MOMCDatabaseCacheStorage();
		return _storage;
	}

	/**
	 * Only one validator may be pending or waiting. A call made while one is still waiting adds
	 * nothing, and that validator reads the reference state when its wait ends. A forced refetch
	 * first stops every fetch and cancels the current one.
	 */
	protected void invalidateCacheWithForcedRefetch(boolean shouldForceRefetch) {
		_CacheValidator newValidator = null;
		final MOMCRecordSetInterface rs = this.getRecordSet();
		if (shouldForceRefetch) {
			// We want to kill any fetches we might be waiting on so that we can start this "new" one.
			this.stopFetching();
		}
		synchronized (_validatorLock) {
			if ( (_validator == null) || !_validator.isWaiting() ) {
				_validator = new _CacheValidator( rs, this.getFetchRunner(), shouldForceRefetch );
				newValidator = _validator;
			}
		}
		if (newValidator != null) {
			// Queued fetches are dropped without cancelling the running one, and pending
			// administrative tasks are purged so the new validator is the only one queued.
			this.purgeFetchTasks(false);
			this.getAdministrativeRunner().purgeTasks();
			this.getAdministrativeRunner().addTask(newValidator);
		}
	}
	protected Logger logger() { return MOLogger.sharedLogger(); }
	protected void notifyFetchesCompleted() {
		synchronized (_fetchWaiterLock) {
			_fetchWaiterLock.notifyAll();
		}
	}

	protected void purgeFetchTasks() { purgeFetchTasks(false); }
	/**
	 * Synchronized on the runner, like the validator's queueing, so a purge cannot split a
	 * sequence being queued. The running task is captured before the purge; cancelling goes
	 * through that task's own record set, which may no longer be the cache's current one.
	 */
	protected void purgeFetchTasks(boolean shouldKillActiveTask) {
		MOTaskRunner fetchRunner = getFetchRunner();
		synchronized (fetchRunner) {
			Runnable currentTask = fetchRunner.currentTask();
			fetchRunner.purgeTasks();
			if (shouldKillActiveTask) {
				MOMCRecordSetInterface rs = null;
				if (currentTask instanceof _FetchTask) {
					rs = ((_FetchTask)currentTask).recordSet();
					rs.cancelOperation();
				}
			}
		}
	}
	/**
	 * One-shot read: the snapshot is cleared as it is returned.
	 */
	protected RecentRecordsInfo popRecentRecordsInfo() {
		RecentRecordsInfo retVal = _recentRecInfo;
		_recentRecInfo = null;
		return retVal;
	}
	/**
	 * Any earlier snapshot is discarded; none is kept when the records are null or the first index
	 * is unknown.
	 */
	protected void pushRecentRecordsInfo(MOMCRecordInterface[] records, long firstRecIndex, int fetchDirection) {
		_recentRecInfo = null;
		if ((records != null)  && (firstRecIndex != INVALID_REF_INDEX)) {
			_recentRecInfo = new RecentRecordsInfo(records, firstRecIndex, fetchDirection);
		}
	}
	protected void queueEvent(Runnable eventCall) {
		synchronized (_eventQueue) {
			_eventQueue.add(eventCall);
		}
	}
	/**
	 * Keeps the position of the replaced record: the new record goes after its predecessor, or
	 * else before its successor. When neither neighbour is found, the storage is reset to hold
	 * only the new record as the reference.
	 */
	protected void replaceRecordWithRecord(MOMCRecordInterface first, MOMCRecordInterface second) {
		MOMCDatabaseCacheStorage storage = getStorage();
		synchronized (storage) {
			MOMCRecordInterface[] recs = storage.getRecordsBefore(first, 1);
			if (recs.length > 0) {
				storage.removeRecord(first);
				storage.addRecordAfterRecord(second, recs[0]);
			} else {
				recs = storage.getRecordsAfter(first, 1);
				if (recs.length > 0) {
					storage.removeRecord(first);
					storage.addRecordBeforeRecord(second, recs[0]);
				} else {
					storage.clear();
					storage.addRecordAfterRecord(second, null);
					storage.setReferenceRecord(second);
				}
			}
		}
	}
	protected void setIdentifierOfFirstRecordSetRecord(long identifier) {
		synchronized (_fetchConfigLock) {
			_firstRsRecId = identifier;
		}
	}
	protected void setIdentifierOfLastRecordSetRecord(long identifier) {
		synchronized (_fetchConfigLock) {
			_lastRsRecId = identifier;
		}
	}
	protected void setIndexOfReferenceRecord(long index) { setIndexOfReferenceRecord(index, false); }
	/**
	 * Each change records the reference record's identifier and index in the metadata. Events:
	 * didChangeInRecordSet false queues only "didChange"; true with a previously known index
	 * queues only "didUpdate"; true with a previously unknown index queues both.
	 */
	protected void setIndexOfReferenceRecord(long index, boolean didChangeInRecordSet) {
		boolean wasInvalid = false;
		boolean didChange = false;
		MOMCDatabaseCacheStorage storage = this.getStorage();
		synchronized (storage) {
			if (index != _refRecordIndex) {
				wasInvalid = (_refRecordIndex == INVALID_REF_INDEX);
				_refRecordIndex = index;
				didChange = true;
				MOMCRecordInterface refRec = storage.getReferenceRecord();
				if (refRec != null) {
					long recId = refRec.identifier();
					_logReferenceRecordChange(recId, index);
					_rsMetadata.addReferenceRecord(recId, index);
				}
			}
		}
		if (didChange) {
			final boolean fDidChangeInRecordSet = (didChangeInRecordSet && !wasInvalid);
			if (!fDidChangeInRecordSet) {
				queueEvent(
					new Runnable() {
						public void run() {
							fireIndexOfReferenceRecordDidChange();
						}
					}
				);
			}
			if (didChangeInRecordSet) { // if the record set changes such that the reference record index is different, we use a different event
				queueEvent(
					new Runnable() {
						public void run() {
							fireIndexOfReferenceRecordDidUpdate();
						}
					}
				);
			}
		}
	}
	/**
	 * Compared with equals. While the old reference is null the new one is always stored and an
	 * event queued, even when the new value is also null.
	 */
	protected void setReferenceRecord(MOMCRecordInterface refRecord) {
		boolean didChange = false;
		MOMCDatabaseCacheStorage storage = this.getStorage();
		synchronized (storage) {
			MOMCRecordInterface oldRec = storage.getReferenceRecord();
			if ( (oldRec == null) || !oldRec.equals(refRecord) ) {
				storage.setReferenceRecord(refRecord);
				didChange = true;
			}
		}
		if (didChange) {
			queueEvent(
				new Runnable() {
					public void run() {
						fireReferenceRecordDidChange();
					}
				}
			);
		}
	}
	protected void setSizeOfRecordSet(int size) {
		synchronized (_recordSetSizeLock) {
			if (size != _recordSetSize)
				_recordSetSize = size;
		}
	}
	/**
	 * Applies the index only if refRecord is still the reference, so a fetch that computed the
	 * index of record A is ignored when the reference has since moved to B. The change is flagged
	 * as within the record set and flushed at once.
	 */
	protected void updateIndexOfReferenceRecord(long index, MOMCRecordInterface refRecord) {
		// Only update the index if the given record is the current reference record.
		if ( (refRecord != null) && refRecord.equals( this.getReferenceRecord() ) ) {
			this.setIndexOfReferenceRecord(index, true);
			this.flushEventQueue();
		}
	}

	
	// Private methods --------------------------------------------------------

	private void _init(MOMCConnectionInterface connection) {
		_connection = connection;
		this.getAdministrativeRunner();
		this.getCacheListenerTracker();
		this.getFetchRunner();
		this.getRecordSetListener();
		this.getStorage();
		// When the disposer runs for this cache, both runners have their queued tasks purged.
		MODisposer.sharedDisposer().registerDisposalTask( this, new _DisposalTask( getAdministrativeRunner(), getFetchRunner() ) );
	}
	private void _logReferenceRecordChange(long recId, long index) {
		// DEBUG: Print out reference record identifier after every change.
		MOTimeProfiler.ProfileToken cProfToken = MOTimeProfiler.sharedTimeProfiler().startTimer("Reference record is " + recId + " @ " + index);
		MOTimeProfiler.sharedTimeProfiler().stopTimer(cProfToken);
	}
	/**
	 * Reverses in place and returns the same array, so the caller's array is changed. Example:
	 * [a,b,c,d] swaps positions 0 and 3, then 1 and 2.
	 */
	private MOMCRecordInterface[] _reverseRecordArray(MOMCRecordInterface[] records) {
		int tail = records.length - 1;
		for (int head = 0; head < tail; head++, tail--) {
			MOMCRecordInterface swap = records[tail];
			records[tail] = records[head];
			records[head] = swap;
		}
		return records;
	}


	// Embedded classes -------------------------------------------------------
	
	private static class _DisposalTask implements Runnable {
		private MOTaskRunner	_adminRunner;
		private MOTaskRunner	_fetchRunner;
		
		public _DisposalTask(MOTaskRunner adminRunner, MOTaskRunner fetchRunner) {
			super();
			_adminRunner = adminRunner;
			_fetchRunner = fetchRunner;
		}
		
		public void run() {
			_adminRunner.purgeTasks();
			_fetchRunner.purgeTasks();
		}
	}
	
	private static class _SetRecordSetSizeTask extends MORunnable {
		private MOMCRecordSetInterface	_recordSet;
		private long					_size;
		
		public _SetRecordSetSizeTask(MOMCRecordSetInterface rs, long size) {
			super();
			_recordSet = rs;
			_size = size;
		}
		
		/**
		 * Sets the size only while still running, and only on a mutable record set.
		 */
		public void run() {
			if (this.isRunning() && MOMCMutableRecordSetInterface.class.isInstance(_recordSet)) {
				((MOMCMutableRecordSetInterface)_recordSet).setSize(new Long(_size));
			}
		}
	}
	
	private class _RecordSetListener implements MOMCRecordSetListenerInterface {
		/**
		 * The reset runs on the administrative runner: the view order is switched to the new
		 * direction before clear and refresh, so refetched records are stored in the new order.
		 */
		public void fetchDirectionDidChange(final MOMCRecordSetEvent e) {
			Runnable task = new Runnable() {
				public void run() {
					MOMCMerlinDatabaseCache.this._rsMetadata.clear();
					MOMCMerlinDatabaseCache.this.popRecentRecordsInfo();
					MOMCDatabaseCacheStorage storage = MOMCMerlinDatabaseCache.this.getStorage();
					synchronized (storage) {
						storage.setViewOrder( e.getRecordSet().getFetchDirection() );
					}
					MOMCMerlinDatabaseCache.this.clear();
					MOMCMerlinDatabaseCache.this.refresh();
				}
			};
			MOMCMerlinDatabaseCache.this.getAdministrativeRunner().addTask(task);
		}
		/**
		 * Runs on the notifying thread; the refresh is skipped while paused.
		 */
		public void recordSetDidUpdate(MOMCRecordSetEvent e) {
			MOMCMerlinDatabaseCache.this._rsMetadata.clear();
			MOMCMerlinDatabaseCache.this.popRecentRecordsInfo();
            if (!MOMCMerlinDatabaseCache.this.isPaused()) {
                MOMCMerlinDatabaseCache.this.refresh();
            }
		}
		/**
		 * Runs on the notifying thread. An empty set is announced with the range (0, 0) right
		 * away, outside the event queue. While not paused, the reference index is recomputed
		 * synchronously and applied only if the reference is unchanged; on error the cache
		 * refreshes and then reports the error.
		 */
		public void recordSetSizeDidChange(MOMCRecordSetEvent e) {
			MOMCMerlinDatabaseCache.this._rsMetadata.clear(); // results were impacted so whatever metadata was in the old state that has probably been jacked too.
			MOMCMerlinDatabaseCache.this.popRecentRecordsInfo();
			int newSize = e.getRecordSet().size();
			if (newSize != MOMCMerlinDatabaseCache.this.getSizeOfRecordSet()) {
				MOMCMerlinDatabaseCache.this.setSizeOfRecordSet(newSize);
				// If the new result set size is the empty set we should inform users of any cached record updates that result from this.
				if (newSize == 0) {
					// Inform our observers about the empty cache.
					MOMCMerlinDatabaseCache.this.fireCachedRecordsDidChange(0, 0);
				}
				if (!MOMCMerlinDatabaseCache.this.isPaused()) {
					MOMCRecordInterface refRec = MOMCMerlinDatabaseCache.this.getReferenceRecord();
					if (refRec != null) {
						try {
							MOMCRecordSetInterface rs = MOMCMerlinDatabaseCache.this.getRecordSet();
							MOMCMerlinDatabaseCache.this.getIndexOfReferenceRecord();
							long index = rs.determineIndexOf(refRec);
							MOMCMerlinDatabaseCache.this.updateIndexOfReferenceRecord(index, refRec);
						} catch (MOMCCanceledException cne) {
							MOTimeProfiler.ProfileToken cProfToken = MOTimeProfiler.sharedTimeProfiler().startTimer("MOMCMerlinDatabaseCache: CANCELED FETCH");
							MOTimeProfiler.sharedTimeProfiler().stopTimer(cProfToken);
						} catch (MOMCException err) {
							err.printStackTrace();
							MOMCMerlinDatabaseCache.this.refresh();
							MOMCMerlinDatabaseCache.this.fireErrorDidOccur(err);
						}
					}
				}
			}
		}
		/**
		 * Refreshes even while paused, unlike the other record-set events.
		 */
		public void sortFieldDidChange(MOMCRecordSetEvent e) {
			MOMCMerlinDatabaseCache.this._rsMetadata.clear(); // results were impacted so whatever metadata was in the old state that has probably been jacked too.
			MOMCMerlinDatabaseCache.this.popRecentRecordsInfo();
			MOMCMerlinDatabaseCache.this.refresh();
		}
	}
	/**
	 * Queued by the validator after its fetch tasks to wake threads waiting on _fetchWaiterLock.
	 */
	private class _FetchSequenceCompleteTask extends MORunnable {
		public _FetchSequenceCompleteTask() {
			super();
		}
		public void run() {
			MOMCMerlinDatabaseCache.this.notifyFetchesCompleted();
		}
	}
	/**
	 * Fetches a page starting at a given record in the task's direction; the first result must be
	 * that record and is not stored again.
	 */
	private class _FetchRecordsFromRecordTask extends _FetchTask {
		private int					_count;
		private boolean				_forceFetch;
		private MOMCRecordInterface	_relToRecord;
		
		public _FetchRecordsFromRecordTask(MOMCRecordSetInterface rs, int fetchDir, int count, MOMCRecordInterface record, boolean forceFetch) {
			super(rs, fetchDir);
			_count = count;
			_relToRecord = record;
			_forceFetch = forceFetch;
		}

		/**
		 * Offset 0 is the reference itself, hence the decrement. Example: count 21 tests offset
		 * 10, which becomes 9, so the check is true when at least 9 records follow the reference
		 * in the fetch direction. Offsets 0 and 1 give false, so the fetch always runs.
		 */
		public boolean recordExistsAtReferenceOffset(int offset) {
			// we will start being "behind the times" since we can assume that the reference record offset of 0 is already taken.
			--offset;
			if (offset < 0) {
				return false;
			}
			boolean retVal = false;
			int fetchDir = this.fetchDirection();
			MOMCDatabaseCacheStorage storage = MOMCMerlinDatabaseCache.this.getStorage();
			synchronized (storage) {
				if (fetchDir == storage.getViewOrder()) {
					retVal = (storage.countRecordsAfterReferenceRecord() >= offset);
				} else {
					retVal = (storage.countRecordsBeforeReferenceRecord() >= offset);
				}
			}
			return retVal;
		}
		public void run() {
			int fetchDir = this.fetchDirection();
			int count = _count;
			MOMCRecordInterface relToRec = _relToRecord;
			String msg = "DB CACHE: Fetch " + count + " records from record, " + relToRec.identifier() + ", in direction " + fetchDir;
			MOTimeProfiler.ProfileToken profToken = null;
			try {
				if (this.isRunning()) {
					MOMCRecordSetInterface rs = this.recordSet();
					boolean forceFetch = _forceFetch;

					// Skip the fetch if the records following the reference record in the fetch direction are already cached,
					// unless a fetch is forced.
					int testForRecordAtOffset = (count / 2);

					// A forced fetch skips the already-cached check.
					if ((relToRec != null) && (forceFetch || !this.recordExistsAtReferenceOffset(testForRecordAtOffset))) {
						MOMCMerlinDatabaseCache.this.logger().info(msg);
						List/*<MOMCRecordInterface>*/ fetchedRecords = this.fetchRelativeToRecordInDirection(
							relToRec,
							0,
							count,
							fetchDir
						);
						if (fetchedRecords.size() > 0) {
							MOMCRecordInterface[] records;
							try {
								// If the first fetched record is not relToRec, that record is gone
								// from the set. Its cached neighbour one index toward the start
								// (same direction as the record set) or toward the end becomes the
								// anchor, the stale record is dropped from the cache, and all
								// fetched records are kept.
								records = this.getArrayOfRecordsRelativeTo(fetchedRecords, relToRec, fetchDir);
							} catch (MOMCInvalidRecordException ire) {
								// The fetched records did not start with the reference record.
								MOMCRecordInterface nextRelToRec;
								if (fetchDir == rs.getFetchDirection()) {
									nextRelToRec = MOMCMerlinDatabaseCache.this.getRecordAtIndex( MOMCMerlinDatabaseCache.this.getIndexOfRecord(relToRec) - 1 ); // record just *before* the *missing* reference record in the cache.
								} else {
									nextRelToRec = MOMCMerlinDatabaseCache.this.getRecordAtIndex( MOMCMerlinDatabaseCache.this.getIndexOfRecord(relToRec) + 1 ); // record just *after* the *missing* reference record in the cache.
								}
								MOMCMerlinDatabaseCache.this.doRemoveRecords(rs, new MOMCRecordInterface[] { relToRec }, null, null);
								records = this.getArrayOfRecordsRelativeTo(fetchedRecords, null, fetchDir);
								relToRec = nextRelToRec;
							}
							if (records.length > 0) {
								MOMCMerlinDatabaseCache.this.cacheRecordsRelativeTo(records, relToRec, fetchDir);
							}
						}
					}
				}
			} catch (MOMCCanceledException cne) {
				MOTimeProfiler.ProfileToken cProfToken = MOTimeProfiler.sharedTimeProfiler().startTimer("MOMCMerlinDatabaseCache: CANCELED FETCH");
				MOTimeProfiler.sharedTimeProfiler().stopTimer(cProfToken);
			} catch (Throwable t) {
				t.printStackTrace();
				MOMCMerlinDatabaseCache.this.fireErrorDidOccur(t);
			} finally {
				if (profToken != null)
					MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			}
		}
	}
	/**
	 * Fetches a page at an absolute index, either by offset or relative to a nearby reference
	 * record from the metadata.
	 */
	private class _FetchRecordsFromIndexTask extends _FetchTask {
		/**
		 * At this distance or beyond from the nearest known reference record, a fetch by offset is
		 * used instead.
		 */
		private static final int MAX_RECORD_RELATIVE_FETCH = 2000;
		private int _count;
		private long _index;
		
		public _FetchRecordsFromIndexTask(MOMCRecordSetInterface rs, int fetchDir, int count, long index) {
			super(rs, fetchDir);
			_count = count;
			_index = index;
		}
		
		/**
		 * Uses the cache's current record set, not this task's. For a relevance sort in a non-zero
		 * direction, it fetches forward and reverses. Example: size 100, index 10, count 5 gives
		 * 89 then 85; forward positions 85..89 reversed are backward positions 10..14. Near the
		 * end: index 97 gives -2, so count becomes 3 from 0, returning backward positions 97..99.
		 */
		public List/*<MOMCRecordInterface>*/ fetchFromOffsetInDirection(long index, int count, int fetchDir) throws MOMCConnectionException, MOMCCanceledException {
			MOMCRecordSetInterface rs = MOMCMerlinDatabaseCache.this.getRecordSet();
			if (count > 0) {
				if (
					"relevance".equals( rs.getSortField() ) &&
					(fetchDir != 0)
				) {
					// We have to go backwards, but we must start were we're indexed to as forward.
					index = rs.size() - 1 - index;
					index -= (count - 1);
					if (index < 0)  {
						count = (int)(count + index); // we add here since index will be a negative and adding it is the same as subtracting the abs() value
						index = 0;
					}
					long rsSize = rs.size();
					if (count > rsSize)
						count = (int)rsSize;
					if (count > 0) {
						List/*<MOMCRecordInterface>*/ fetchedRecords = rs.fetchFromOffsetInDirection(
							(int)index,
							count,
							0
						);
						LinkedList/*<MOMCRecordInterface>*/ retVal = new LinkedList/*<MOMCRecordInterface>*/();
						Iterator/*<MOMCRecordInterface>*/ iter = fetchedRecords.iterator();
						while (iter.hasNext()) {
							MOMCRecordInterface rec = (MOMCRecordInterface)iter.next();
							retVal.add(0, rec);
						}
						return retVal;
					} else {
						return new ArrayList/*<MOMCRecordInterface>*/(1);
					}
				} else {
					return rs.fetchFromOffsetInDirection((int)index, count, fetchDir);
				}
			} else {
				return new ArrayList/*<MOMCRecordInterface>*/(1);
			}
		}
		/**
		 * Example: size 10000, target 5000, nearest known reference at 4800 gives delta 200, so
		 * the fetch runs relative to that record at offset 200. A delta of at least half the set
		 * size discards the metadata entry.
		 */
		public void run() {
			try {
				if (!this.isRunning())
					return;
				int count = _count;
				long index = _index;
				long indexDelta = -1;
				
				MOMCRecordSetMetadata.ReferenceRecordMetadata refMeta = MOMCMerlinDatabaseCache.this._rsMetadata.findClosestReferenceRecordForIndex(index);
				if (refMeta != null) {
					indexDelta = Math.abs(index - refMeta.index);
					if (indexDelta >= (this.recordSet().size() / 2)) {
						// Possibly corrupted. Reset.
						refMeta = null;
					}
				}
				if ((refMeta == null) || (indexDelta >= MAX_RECORD_RELATIVE_FETCH)) {
					// By far this is the easiest way to get records at a specific index: go to that index and fetch some records.
					this._runFetchFromIndex(count, index);
				} else {
					// Fetch relative to a nearby reference record from the metadata.
					this._runFetchFromReferenceRecord(refMeta, count, index, fetchDirection());
				}
				return;
			} catch (MOMCCanceledException cne) {
				MOTimeProfiler.ProfileToken cProfToken = MOTimeProfiler.sharedTimeProfiler().startTimer("MOMCMerlinDatabaseCache: CANCELED FETCH");
				MOTimeProfiler.sharedTimeProfiler().stopTimer(cProfToken);
			} catch (Throwable t) {
				t.printStackTrace();
				MOMCMerlinDatabaseCache.this.fireErrorDidOccur(t);
			}
		}
		/**
		 * The first fetched record becomes the reference through the null anchor and is then given
		 * the requested index, provided it is still the reference.
		 */
		private void _runFetchFromIndex(int count, long index) throws MOMCCanceledException, MOMCException {
			String msg = "Fetching " + count + " records from index: " + index;
			this.recordSet();
			int fetchDir = fetchDirection();
			MOMCMerlinDatabaseCache.this.logger().info(msg);
			List/*<MOMCRecordInterface>*/ fetchedRecords = fetchFromOffsetInDirection(
				index,
				count,
				fetchDir
			);
			if ((fetchedRecords != null) && (fetchedRecords.size() > 0)) {
				MOMCRecordInterface refRecord = (MOMCRecordInterface)fetchedRecords.get(0);
				cacheRelativeTo(fetchedRecords, null, fetchDir);
				MOMCMerlinDatabaseCache.this.updateIndexOfReferenceRecord(index, refRecord);
			}
		}
		private void _runFetchFromReferenceRecord(MOMCRecordSetMetadata.ReferenceRecordMetadata refMeta, int count, long index, int fetchDir) throws MOMCCanceledException, MOMCException {
			if (count == 0)
				return;
			long offset = index - refMeta.index;
			String msg = "Fetching " + count + " records " + offset + " away from record " + refMeta.cimageid;
			MOMCMerlinDatabaseCache.this.logger().info(msg);
			if (offset < 0) {
				// We need to fetch some records preceding the reference record.
				this._fetchBackwardsFromReferenceRecord(refMeta, -offset, count, index, fetchDir);
			} else {
				// Time to fetch some records following the reference record.
				this._fetchForwardsFromReferenceRecord(refMeta, offset, count, index);
			}
		}
		/**
		 * Example: reference at 100, target 80, count 10: offset 20 becomes 21, maxBack 31 stays
		 * within index 0, and after subtracting count the fetch runs from offset 11 in the
		 * opposite direction. When the reach passes index 0 and refMeta.index equals the offset,
		 * it falls back to a fetch by index.
		 */
		private void _fetchBackwardsFromReferenceRecord(MOMCRecordSetMetadata.ReferenceRecordMetadata refMeta, long offset, int count, long index, int fetchDir) throws MOMCCanceledException, MOMCException {
			offset += 1; // because we don't count the reference record we need to make sure that we get one past the last record we want.
			long maxBack = offset + count;
			if (refMeta.index - maxBack < 0) {
				int newCount = (int)(refMeta.index - offset);
				if (newCount == 0) {
					// Just peform a normal fetch from index. The length of the list is probably inexact at this point anyway.
					this._runFetchFromIndex(count, index);
					return;
				}
			}
			MOMCMerlinDatabaseCache.this.getRecordSet();
			List/*<MOMCRecordInterface>*/ fetchedRecords = null;
			int oppositeDir = MOMCMerlinDatabaseCache.this.getOppositeDir(fetchDir);
			offset -= count;
			
			fetchedRecords = this.fetchRelativeToRecordInDirection(
				refMeta.cimageid,
				(int)offset,
				count,
				oppositeDir
			);
			if ((fetchedRecords != null) && (fetchedRecords.size() > 0)) {
				MOMCRecordInterface[] records;
				try {
					records = this.getArrayOfRecordsRelativeTo(fetchedRecords, refMeta.cimageid, oppositeDir);
				} catch (MOMCInvalidRecordException ire) {
					// The fetched records did not start with the reference record.
					records = this.getArrayOfRecordsRelativeTo(fetchedRecords, null, oppositeDir);
				}
				if (records.length > 0) {
					// Since we fetched these going in a different direction than they will be inserted (we fetched going backwards from some reference
					// record and we will insert relative to the given reference record index fetch direction) we should reverse the records.
					MOMCRecordInterface[] reversed = new MOMCRecordInterface[records.length];
					for (int i = 0; i < records.length; i++) {
						reversed[reversed.length - 1 - i] = records[i];
					}
					records = reversed;
					MOMCRecordInterface refRecord = records[0];
					MOMCMerlinDatabaseCache.this.cacheRecordsRelativeTo(records, null, fetchDir);
					MOMCMerlinDatabaseCache.this.updateIndexOfReferenceRecord(index, refRecord);
				}
			}
		}
		/**
		 * The first fetched record sits at the target index, so it becomes the reference with that
		 * index.
		 */
		private void _fetchForwardsFromReferenceRecord(MOMCRecordSetMetadata.ReferenceRecordMetadata refMeta, long offset, int count, long index) throws MOMCCanceledException, MOMCException {
			this.recordSet();
			int fetchDir = this.fetchDirection();
			List/*<MOMCRecordInterface>*/ fetchedRecords;
			fetchedRecords = this.fetchRelativeToRecordInDirection(
				refMeta.cimageid,
				(int)offset,
				count,
				fetchDir
			);
			if ((fetchedRecords != null) && (fetchedRecords.size() > 0)) {
				MOMCRecordInterface refRecord = (MOMCRecordInterface)fetchedRecords.get(0);
				this.cacheRelativeTo(fetchedRecords, null, fetchDir);
				MOMCMerlinDatabaseCache.this.updateIndexOfReferenceRecord(index, refRecord);
			}
		}
	}
	/**
	 * Fills the window in front of the first cached record, measured in the task's direction.
	 */
	private class _FetchRecordsBeforeFirstTask extends _FetchTask {
		private int		_count;
		private boolean	_requireRecsBeforeRef;
		
		public _FetchRecordsBeforeFirstTask(MOMCRecordSetInterface rs, int fetchDir, int count, boolean requireRecsBeforeRef) {
			super(rs, fetchDir);
			_count = count;
			_requireRecsBeforeRef = requireRecsBeforeRef;
		}
		
		public int getCount() { return _count; }
		public MOMCRecordInterface getRelativeToRecord() {
			return this.getFirstCachedRecord();
		}
		/**
		 * Records wanted before the reference are (pages - 1) / 2 pages. Example: cache 100, page
		 * 20 gives 5 pages, so 2 pages or 40 records; with 25 already before the reference, 15 are
		 * missing.
		 */
		public int getCountOfMissingRecords() {
			int pageSize = MOMCMerlinDatabaseCache.this.getFetchPageSize();
			int numPages = MOMCMerlinDatabaseCache.this.getCacheSize() / pageSize;

			float prevPages = ((float)numPages - 1) / 2;
			int upperFraction = (int)(prevPages * pageSize);
			int recordsBeforeCount;
			int fetchDir = fetchDirection();
			MOMCDatabaseCacheStorage storage = MOMCMerlinDatabaseCache.this.getStorage();
			synchronized (storage) {
				if (fetchDir == storage.getViewOrder()) {
					recordsBeforeCount = storage.countRecordsBeforeReferenceRecord();
				} else {
					recordsBeforeCount = storage.countRecordsAfterReferenceRecord();
				}
			}
			if (upperFraction >= recordsBeforeCount) {
				return (upperFraction - recordsBeforeCount);
			}
			return 0;
		}
		public boolean recordExistsAtUpperCacheExtent() {
			return (this.getCountOfMissingRecords() == 0);
		}
		public void run() {
			int count = this.getCount();
			MOMCRecordInterface firstRec;
			firstRec = this.getRelativeToRecord();

			if (firstRec == null) {
				System.err.println("MOMCMerlinDatabaseCache._FetchRecordsBeforeFirstTask.run(): NO RECORDS ARE CACHED!");
				return;
			}
			// When the first cached record is the reference, the page fetched from the reference
			// covers that side, so this task stops.
			if (_requireRecsBeforeRef) {
				MOMCRecordInterface refRec = MOMCMerlinDatabaseCache.this.getReferenceRecord();
				if ( (firstRec != null) && (refRec != null) && firstRec.equals(refRec) ) {
					return; // we don't want to fetch records before the reference record since the up front fetch will get them.
				}
			}
			
			MOTimeProfiler.ProfileToken profToken = null;
			try {
				if (this.isRunning()) {
					MOMCRecordSetInterface rs = this.recordSet();
					int fetchDir = this.fetchDirection();
					int missingCount = this.getCountOfMissingRecords();
					if (
						(firstRec != null) &&
						( firstRec.identifier() != MOMCMerlinDatabaseCache.this.getIdentifierOfFirstRecordSetRecord() ) &&
						( missingCount > 0 )
					) {
						// The fetch includes firstRec itself, which is stripped, hence one extra.
						// Example: count 21 with 15 missing becomes 16.
						if (count > ++missingCount)
							count = missingCount;
						int oppositeDir = MOMCMerlinDatabaseCache.this.getOppositeDir(fetchDir);
						List/*<MOMCRecordInterface>*/ fetchedRecords = this.fetchRelativeToRecordInDirection(
							firstRec,
							0,
							count,
							oppositeDir
						);
						if (fetchedRecords.size() > 0) {
							MOMCRecordInterface[] records;
							try {
								records = this.getArrayOfRecordsRelativeTo(fetchedRecords, firstRec, oppositeDir);
							} catch (MOMCInvalidRecordException ire) {
								MOMCMerlinDatabaseCache.this.logger().info("Compensating for missing reference record: " + firstRec.identifier());
								MOMCMerlinDatabaseCache.this.doRemoveRecords(rs, new MOMCRecordInterface[] { firstRec }, null, null);									
								firstRec = this.getFirstCachedRecord();
								records = this.getArrayOfRecordsRelativeTo(fetchedRecords, null, fetchDir);
							}
							// Getting nothing beyond firstRec means it is the first record of the
							// set, so no more before-first fetches are made until _resetState.
							if (records.length > 0) {
								MOMCMerlinDatabaseCache.this.cacheRecordsRelativeTo(records, firstRec, oppositeDir);
							} else {
								MOMCMerlinDatabaseCache.this.setIdentifierOfFirstRecordSetRecord(firstRec.identifier());
							}
						}
					} else {
						// We don't need to do anything to the cache so let's bail.
						return;
					}
				}
			} catch (MOMCCanceledException cne) {
				MOTimeProfiler.ProfileToken cProfToken = MOTimeProfiler.sharedTimeProfiler().startTimer("MOMCMerlinDatabaseCache: CANCELED FETCH");
				MOTimeProfiler.sharedTimeProfiler().stopTimer(cProfToken);
			} catch (Throwable t) {
				t.printStackTrace();
				MOMCMerlinDatabaseCache.this.fireErrorDidOccur(t);
			} finally {
				if (profToken != null)
					MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			}
		}
	}
	/**
	 * Fills the window past the last cached record, measured in the task's direction.
	 */
	private class _FetchRecordsAfterLastTask extends _FetchTask {
		private int		_count;
		private boolean	_requireRecsAfterRef;
		
		public _FetchRecordsAfterLastTask(MOMCRecordSetInterface rs, int fetchDir, int count, boolean requireRecsAfterRef) {
			super(rs, fetchDir);
			_count = count;
			_requireRecsAfterRef = requireRecsAfterRef;
		}
		
		public MOMCRecordInterface getRelativeToRecord() {
			return this.getLastCachedRecord();
		}
		/**
		 * Records wanted from the reference onward, counting the reference itself, are ((pages -
		 * 1) / 2) + 1 pages. Example: cache 100, page 20 gives 3 pages or 60 records; with 41
		 * counted, 19 are missing.
		 */
		public int getCountOfMissingRecords() {
			// Come up with first offset for loading newly needed records
			int pageSize = MOMCMerlinDatabaseCache.this.getFetchPageSize();
			int numPages = MOMCMerlinDatabaseCache.this.getCacheSize() / pageSize;
			float nextPages = (((float)numPages - 1) / 2) + 1;
			int lowerFraction = (int)(nextPages * pageSize);
			int recordsAfterCount;
			int fetchDir = this.fetchDirection();
			MOMCDatabaseCacheStorage storage = MOMCMerlinDatabaseCache.this.getStorage();
			synchronized (storage) {
				if (fetchDir == storage.getViewOrder()) {
					recordsAfterCount = storage.countRecordsAfterReferenceRecord();
				} else {
					recordsAfterCount = storage.countRecordsBeforeReferenceRecord();
				}
				if (storage.getReferenceRecord() != null)
					recordsAfterCount++; // count the reference record itself
			}
			if (lowerFraction >= recordsAfterCount) {
				return (lowerFraction - recordsAfterCount);
			}
			return 0;
		}
		public boolean recordExistsAtLowerCacheExtent() {
			return (this.getCountOfMissingRecords() == 0);
		}
		public void run() {
			int count = _count;
			MOMCRecordInterface lastRec;
			lastRec = this.getRelativeToRecord();
			if (lastRec == null) {
				System.err.println("MOMCMerlinDatabaseCache._FetchRecordsAfterLastTask.run(): NO RECORDS ARE CACHED!");
				return;
			}
			MOTimeProfiler.ProfileToken profToken = null;
			try {
				if (this.isRunning()) {
					MOMCRecordSetInterface rs = this.recordSet();
					int fetchDir = this.fetchDirection();
					int missingCount = this.getCountOfMissingRecords();
					if (
						(lastRec != null) &&
						( lastRec.identifier() != MOMCMerlinDatabaseCache.this.getIdentifierOfLastRecordSetRecord() ) &&
						( missingCount > 0 )
					) {
						// The fetch includes lastRec itself, which is stripped, hence one extra
						// record.
						if (count > ++missingCount)
							count = missingCount;
						List/*<MOMCRecordInterface>*/ fetchedRecords = this.fetchRelativeToRecordInDirection(
							lastRec,
							0,
							count,
							fetchDir
						);
						if (fetchedRecords.size() > 0) {
							MOMCRecordInterface[] records;
							try {
								records = this.getArrayOfRecordsRelativeTo(fetchedRecords, lastRec, fetchDir);
							} catch (MOMCInvalidRecordException ire) {
								MOMCMerlinDatabaseCache.this.doRemoveRecords(rs, new MOMCRecordInterface[] { lastRec }, null, null);								
								lastRec = this.getLastCachedRecord();
								records = this.getArrayOfRecordsRelativeTo(fetchedRecords, null, fetchDir);
							}
							if (records.length > 0) {
								MOMCMerlinDatabaseCache.this.cacheRecordsRelativeTo(records, lastRec, fetchDir);
							} else {
								// Getting nothing beyond lastRec means it is the last record of
								// the set, so later after-last tasks stop there.
								MOMCMerlinDatabaseCache.this.setIdentifierOfLastRecordSetRecord(lastRec.identifier());
							}
						}
					} else {
						// We don't need to do anything to the cache so let's bail.
						return;
					}
				}
			} catch (MOMCCanceledException cne) {
				MOTimeProfiler.ProfileToken cProfToken = MOTimeProfiler.sharedTimeProfiler().startTimer("MOMCMerlinDatabaseCache: CANCELED FETCH");
				MOTimeProfiler.sharedTimeProfiler().stopTimer(cProfToken);
			} catch (Throwable t) {
				t.printStackTrace();
				MOMCMerlinDatabaseCache.this.fireErrorDidOccur(t);
			} finally {
				if (profToken != null)
					MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			}
		}
	}
	private class _FetchIndexOfReferenceRecordTask extends _FetchTask {
		private MOMCRecordInterface _refRecord;
		
		public _FetchIndexOfReferenceRecordTask(MOMCRecordSetInterface rs, MOMCRecordInterface refRecord, int fetchDir) {
			super(rs, fetchDir);
			_refRecord = refRecord;
		}
		
		public void run() {
			String msg = "Determining reference record index for: " + _refRecord.identifier();
			try {
				if (this.isRunning()) {
					MOMCMerlinDatabaseCache.this.logger().info(msg);
					MOMCRecordSetInterface rs = this.recordSet();
					MOTimeProfiler.ProfileToken innerToken = MOTimeProfiler.sharedTimeProfiler().startTimer(msg);
					// determineIndexOf counts in the record set's own direction; when the task's
					// direction differs the index is mirrored. Example: size 100, index 10 gives
					// 89.
					long index = rs.determineIndexOf(_refRecord);
					if (rs.getFetchDirection() != this.fetchDirection()) {
						index = rs.size() - 1 - index;
					}
					MOTimeProfiler.sharedTimeProfiler().stopTimer(innerToken);
					MOMCMerlinDatabaseCache.this.updateIndexOfReferenceRecord(index, _refRecord);
				}
			} catch (MOMCCanceledException cne) {
				MOTimeProfiler.ProfileToken cProfToken = MOTimeProfiler.sharedTimeProfiler().startTimer("MOMCMerlinDatabaseCache: CANCELED FETCH");
				MOTimeProfiler.sharedTimeProfiler().stopTimer(cProfToken);
			} catch (Throwable t) {
				t.printStackTrace();
				MOMCMerlinDatabaseCache.this.fireErrorDidOccur(t);
			}
		}
	}
	/**
	 * Fixes the record set and direction when the task is created, so a queued task keeps using
	 * the set it was made for, and purgeFetchTasks cancels through that set.
	 */
	private abstract class _FetchTask extends MORunnable {
		private int					_fetchDir;
		private MOMCRecordSetInterface _recordSet;
		
		public _FetchTask(MOMCRecordSetInterface rs, int fetchDir) {
			super();
			_recordSet = rs;
			_fetchDir = fetchDir;
		}
		
		public MOMCRecordSetInterface recordSet() { return _recordSet; }
		public int fetchDirection() { return _fetchDir; }

		public List/*<MOMCRecordInterface>*/ fetchRelativeToRecordInDirection(MOMCRecordInterface relToRec, int offset, int count, int fetchDir) throws MOMCConnectionException, MOMCCanceledException {
			return this.fetchRelativeToRecordInDirection(relToRec.identifier(), offset, count, fetchDir);
		}
		/**
		 * For a relevance sort in a non-zero direction it fetches in direction 0 from before the
		 * record and reverses. Example: offset 0, count 5 becomes offset -4, giving the 4 records
		 * before the reference and then the reference; reversal puts the reference first. Reversal
		 * stops once the reference is added, dropping anything fetched after it. A null result
		 * becomes an empty list.
		 */
		public List/*<MOMCRecordInterface>*/ fetchRelativeToRecordInDirection(long relToRec, int offset, int count, int fetchDir) throws MOMCConnectionException, MOMCCanceledException {
			MOMCRecordSetInterface rs = this.recordSet();
			if (count > 0) {
				List/*<MOMCRecordInterface>*/ retVal = null;
				if (
					"relevance".equals( rs.getSortField() ) &&
					(fetchDir != 0)
				) {
					// When sorted by relevance, fetch in direction 0 starting before the record and reverse the result.

					// We have to negate since fetches start at 0
					offset = (-1 * (offset + count - 1));
					List/*<MOMCRecordInterface>*/ fetchedRecords = rs.fetchRelativeToRecordInDirection(
						relToRec,
						offset,
						count,
						0
					);
					if (fetchedRecords != null) {
						retVal = new LinkedList/*<MOMCRecordInterface>*/();
						Iterator/*<MOMCRecordInterface>*/ iter = fetchedRecords.iterator();
						while (iter.hasNext()) {
							MOMCRecordInterface rec = (MOMCRecordInterface)iter.next();
							retVal.add(0, rec);
							if (rec.identifier() == relToRec)
								break; // stop once the reference record has been added
						}
					}
				} else {
					retVal = rs.fetchRelativeToRecordInDirection(relToRec, offset, count, fetchDir);
				}
				if (retVal == null) {
					retVal = new ArrayList/*<MOMCRecordInterface>*/(0);
				}
				return retVal;
			} else {
				return new ArrayList/*<MOMCRecordInterface>*/(1);
			}
		}
		/**
		 * First record in the task's direction: the storage's first when the direction matches the
		 * view order, otherwise its last.
		 */
		public MOMCRecordInterface getFirstCachedRecord() {
			MOMCRecordInterface retVal = null;
			int fetchDir = this.fetchDirection();
			MOMCDatabaseCacheStorage storage = MOMCMerlinDatabaseCache.this.getStorage();
			synchronized (storage) {
				int storageDir = storage.getViewOrder();
				MOMCRecordInterface[] recs;
				if (storageDir == fetchDir) {
					recs = storage.getRecordsAfter(null, 1);;
				} else {
					recs = storage.getRecordsBefore(null, 1);
				}
				if (recs.length > 0)
					retVal = recs[0];
			}
			return retVal;
		}
		public MOMCRecordInterface getLastCachedRecord() {
			MOMCRecordInterface retVal = null;
			int fetchDir = this.fetchDirection();
			MOMCDatabaseCacheStorage storage = MOMCMerlinDatabaseCache.this.getStorage();
			synchronized (storage) {
				int storageDir = storage.getViewOrder();
				MOMCRecordInterface[] recs;
				if (storageDir == fetchDir) {
					recs = storage.getRecordsBefore(null, 1);;
				} else {
					recs = storage.getRecordsAfter(null, 1);
				}
				if (recs.length > 0)
					retVal = recs[0];
			}
			return retVal;
		}

		public void cacheRelativeTo(List/*<MOMCRecordInterface>*/ recList, MOMCRecordInterface relativeTo, int fetchDir)
			throws MOMCInvalidRecordException, MOMCException
		{
			MOMCRecordInterface[] records = this.getArrayOfRecordsRelativeTo(recList, relativeTo, fetchDir);
			MOMCMerlinDatabaseCache.this.cacheRecordsRelativeTo(records, relativeTo, fetchDir);
		}
		/**
		 * A null record maps to identifier -1, meaning no anchor.
		 */
		public MOMCRecordInterface[] getArrayOfRecordsRelativeTo(List/*<MOMCRecordInterface>*/ recList, MOMCRecordInterface relativeTo, int fetchDir) throws MOMCInvalidRecordException {
			long relId = -1;
			if (relativeTo != null)
				relId = relativeTo.identifier();
			return this.getArrayOfRecordsRelativeTo(recList, relId, fetchDir);
		}
		/**
		 * With a non-negative relativeTo the first element must carry that identifier and is
		 * removed. Example: [r7, r8, r9] with 7 gives [r8, r9], while 8 throws. A negative
		 * relativeTo keeps every element. An empty list with an anchor gives an empty array, since
		 * a size of -1 is clamped to 0.
		 */
		public MOMCRecordInterface[] getArrayOfRecordsRelativeTo(List/*<MOMCRecordInterface>*/ recList, long relativeTo, int fetchDir) throws MOMCInvalidRecordException {
			Iterator/*<MOMCRecordInterface>*/ iter = recList.iterator();
			int index = 0;
			int size = recList.size();
			if (relativeTo >= 0)
				size--;
			if (size < 0)
				size = 0;
			MOMCRecordInterface[] retVal = new MOMCRecordInterface[ size ];
			for (int i = 0; iter.hasNext();) {
				MOMCRecordInterface rec = (MOMCRecordInterface)iter.next();
				if ( (index == 0) && (relativeTo >= 0) ) {
					if (relativeTo != rec.identifier())
						throw new MOMCInvalidRecordException("When inserting records relative to another, the first record must match the relative record: " + relativeTo);
				} else {
					retVal[i++] = rec;
				}
				index++;
			}
			return retVal;
		}
	}
	/**
	 * Snapshot of a dropped window: its records in storage order, the index of the first one, and
	 * the view order it was stored in.
	 */
	protected static class RecentRecordsInfo {
		public int fetchDirection;
		public long firstRecIndex;
		public MOMCRecordInterface[] records;
		
		public RecentRecordsInfo(MOMCRecordInterface[] inRecords, long inFirstRecIndex, int inFetchDir) {
			super();
			records = inRecords;
			firstRecIndex = inFirstRecIndex;
			fetchDirection = inFetchDir;
		}
	}
	private class _CacheClearer extends MORunnable {
		public void run() {
			if (this.isRunning()) {
				MOMCMerlinDatabaseCache.this.clear();
				MOMCMerlinDatabaseCache.this.revalidate();
			}
		}
	}
	private class _CacheValidator extends MORunnable {
		/**
		 * Starts true, so a newly queued validator reports waiting while isRunning() is true;
		 * stop() clears it, after which invalidateCacheWithForcedRefetch creates a new validator.
		 */
		private boolean					_isWaiting = true;
		private MOMCRecordSetInterface	_recordSet;
		private MOTaskRunner			_fetchRunner;
		private boolean					_shouldForceFetch = false;
		
		public _CacheValidator(MOMCRecordSetInterface rs, MOTaskRunner fetchRunner, boolean forceRefetch) {
			super();
			_fetchRunner = fetchRunner;
			_recordSet = rs;
			_shouldForceFetch = forceRefetch;
		}

		public MOMCRecordSetInterface recordSet() { return _recordSet; }
		public MOTaskRunner fetchRunner() { return _fetchRunner; }
		public boolean isWaiting() { synchronized (this) { return _isWaiting && this.isRunning(); } }
		
		public void stop() {
			synchronized (this) { _isWaiting = false; }
			super.stop();
		}
		
		public void run() {
			try {
				if (this.isRunning())
					this._waitBeforeValidating();
				if (this.isRunning())
					this._validateCachedRecords( this.recordSet() );
	        } catch (MOMCCanceledException cne) {
	            MOTimeProfiler.ProfileToken cProfToken = MOTimeProfiler.sharedTimeProfiler().startTimer("MOMCMerlinDatabaseCache: CANCELED FETCH");
	            MOTimeProfiler.sharedTimeProfiler().stopTimer(cProfToken);
			} catch (Throwable t) {
				t.printStackTrace();
				MOMCMerlinDatabaseCache.this.fireErrorDidOccur(t);
			} finally {
				// Stopping in every case ends the waiting state, so the next invalidation is not
				// absorbed by a finished validator.
				this.stop();
			}
		}
		
		/**
		 * Splits the rest of the cache into page-sized requests that alternate before-first and
		 * after-last, folding any remainder under a page into the last request. Example: cache
		 * 100, page 20, 19 fetched leaves 81: before 20, after 20, before 20, after 21. Only the
		 * first request on each side runs with the require flag false.
		 */
		private void _cachePriorAndSubsequentPages(MOMCRecordSetInterface rs, int fetchDir, int cacheSize, int pageSize, int numFetched) {
			if (numFetched > 0) {
				int cacheLeft = cacheSize - numFetched;
				boolean timeToFetchPrior = true;
				boolean requireRecsBefore = false;
				boolean requireRecsAfter = false;
				while (cacheLeft > 0) {
					int count;
					if (cacheLeft > pageSize)
						count = pageSize;
					else
						count = cacheLeft;
					cacheLeft -= count;
					if (cacheLeft < pageSize) {
						count += cacheLeft;
						cacheLeft = 0;
					}
					if (timeToFetchPrior) {
						this._fetchRecordsBeforeFirst(rs, fetchDir, count, requireRecsBefore);
						requireRecsBefore = true;
					} else {
						this._fetchRecordsAfterLast(rs, fetchDir, count, requireRecsAfter);
						requireRecsAfter = true;
					}
					timeToFetchPrior = !timeToFetchPrior;
				}
			}
		}
		/**
		 * Divides the count into roughly even batches of about MAX_BATCH_COUNT. Example: 130 gives
		 * ceil(2.17) = 3 batches, 130/3 = 43 plus remainder 1 = 44, producing tasks of 44, 44 and
		 * 42; 150 gives three batches of 50.
		 */
		private int _computeBatchSizeForFetchCount(int fetchCount) {
			if (fetchCount > MAX_BATCH_COUNT) {
				int numBatches = (int)Math.ceil( ((float)fetchCount) / MAX_BATCH_COUNT );
				int batchSize = fetchCount / numBatches;
				batchSize += (fetchCount % numBatches);
				return batchSize;
			} else {
				return fetchCount;
			}
		}
		private void _fetchIndexOfReferenceRecord(MOMCRecordSetInterface rs, MOMCRecordInterface record, int fetchDir) {
			if (record != null) {
				this.fetchRunner().addTask( new _FetchIndexOfReferenceRecordTask(rs, record, fetchDir) );
			}
		}
		private void _fetchRecordsAfterLast(MOMCRecordSetInterface rs, int fetchDir, int count, boolean requireRecsAfter) {
			if (count > 0) {
				// Example: count 20 becomes 21, which is under the batch limit, so one task is
				// queued.
				count++; // Add one for possibly fetching over an erroneous reference record.
				int leftToFetch = count;
				int batchSize = this._computeBatchSizeForFetchCount(count);
				do {
					int fetchCount = leftToFetch;
					if (fetchCount > batchSize)
						fetchCount = batchSize;
					this.fetchRunner().addTask( new _FetchRecordsAfterLastTask(rs, fetchDir, fetchCount, requireRecsAfter) );
					leftToFetch -= batchSize;
				} while (leftToFetch > 0);
			}
		}
		private void _fetchRecordsBeforeFirst(MOMCRecordSetInterface rs, int fetchDir, int count, boolean requireRecsBefore) {
			if (count > 0) {
				count++; // Add one for possibly fetching over an erroneous reference record.
				int leftToFetch = count;
				int batchSize = this._computeBatchSizeForFetchCount(count);
				do {
					int fetchCount = leftToFetch;
					if (fetchCount > batchSize)
						fetchCount = batchSize;
					this.fetchRunner().addTask( new _FetchRecordsBeforeFirstTask(rs, fetchDir, fetchCount, requireRecsBefore) );
					leftToFetch -= batchSize;
				} while (leftToFetch > 0);
			}
		}
		/**
		 * Only the first batch is fetched by index; the rest is queued as after-last fetches that
		 * extend from whatever the first batch cached.
		 */
		private void _fetchRecordsFromIndex(MOMCRecordSetInterface rs, int fetchDir, int count, long recordIndex) {
			if (count > 0) {
				int fetchCount = count;
				int batchSize = this._computeBatchSizeForFetchCount(count);
				if (fetchCount > batchSize)
					fetchCount = batchSize;
				this.fetchRunner().addTask( new _FetchRecordsFromIndexTask(rs, fetchDir, fetchCount, recordIndex) );
				if (fetchCount < count) {
					 // We haven't fetched 'em all yet so lets do more.
					fetchCount = (count - fetchCount);
					this._fetchRecordsAfterLast(rs, fetchDir, fetchCount, true);
				}
			}
		}
		private void _fetchRecordsFromRecord(MOMCRecordSetInterface rs, int fetchDir, int count, MOMCRecordInterface record, boolean forceFetch) {
			if (
				(count > 0) &&
				(record != null) &&
				true
			) {
				// The first record returned is the anchor itself and is stripped, so one extra is
				// requested.
				count++; // Add one for possibly fetching over an erroneous reference record.
				int fetchCount = count;
				int batchSize = this._computeBatchSizeForFetchCount(count);
				if (fetchCount > batchSize)
					fetchCount = batchSize;
				this.fetchRunner().addTask( new _FetchRecordsFromRecordTask(rs, fetchDir, fetchCount, record, forceFetch) );
				if (fetchCount < count) {
				     // We haven't fetched 'em all yet so lets do more.
					fetchCount = (count - fetchCount);
					this._fetchRecordsAfterLast(rs, fetchDir, fetchCount, true);
				}
			}
		}
		private void _fetchSequenceComplete() {
			this.fetchRunner().addTask( new _FetchSequenceCompleteTask() );
		}
		/**
		 * Queued fetches are purged without cancelling the running one, and the known set ends are
		 * forgotten so both sides can be fetched again.
		 */
		private void _resetState() {
			MOMCMerlinDatabaseCache.this.purgeFetchTasks();
			MOMCMerlinDatabaseCache.this.setIdentifierOfFirstRecordSetRecord( UNKNOWN_CIMAGEID );
			MOMCMerlinDatabaseCache.this.setIdentifierOfLastRecordSetRecord( UNKNOWN_CIMAGEID );
		}
		/**
		 * Nothing is queued when the page size is 0. An empty set only queues a
		 * cachedRecordsDidChange event, which runs at the next flush.
		 */
		private void _validateCachedRecords(MOMCRecordSetInterface rs) throws Exception {
			if (rs != null) {
				int fetchDir = rs.getFetchDirection();
				int cacheSize = MOMCMerlinDatabaseCache.this.getCacheSize();
				int pageSize = MOMCMerlinDatabaseCache.this.getFetchPageSize();
				if (pageSize > 0) {
					int rsSize = rs.size();
					if (rsSize > 0) {
						MOTaskRunner fetchRunner = this.fetchRunner();
						long refIndex = MOMCMerlinDatabaseCache.this.getIndexOfReferenceRecord();
						MOMCRecordInterface refRecord = MOMCMerlinDatabaseCache.this.getReferenceRecord();
						
						if (refRecord != null) {
							MOMCMerlinDatabaseCache.this.getOppositeDir(fetchDir);
							boolean forceFetch = _shouldForceFetch;
							// Holding the fetch runner's monitor keeps purgeFetchTasks from
							// running in the middle of the sequence being queued.
							synchronized (fetchRunner) {
								this._resetState();

								// if <refIndex> is invalid, we don't know where the reference record is in the result set so we don't need to calculate
								// anything based on this information and we know that we need to fetch.
								if (refIndex == INVALID_REF_INDEX) {
									// Go fetch out reference record's index
									this._fetchIndexOfReferenceRecord(rs, refRecord, fetchDir);
									forceFetch = true;
								}
								if (forceFetch) {
									// A forced fetch starts without any earlier fetch facts.
									MOMCMerlinDatabaseCache.this.clearFetchFacts();
								}

								// We know that we need to go get <pageSize> records starting with the reference record, so add a task for it.
								this._fetchRecordsFromRecord(rs, fetchDir, pageSize, refRecord, forceFetch);

								// Subtract pageSize was already fetched (no need to do it again) and subtract one because
								// this._fetchRecordsFromRecord() fetched over the page by one.
								this._cachePriorAndSubsequentPages(rs, fetchDir, cacheSize, pageSize, pageSize - 1);
								this._fetchSequenceComplete();
							}
						} else {
							MOMCMerlinDatabaseCache.this.clearFetchFacts();
							// We have no reference record, so fetch a page starting at the reference index.
							if (pageSize > 0) {
								// With no reference record, index 0 is used when the index is
								// unknown, and the first fetched record becomes the reference.
								if (refIndex == INVALID_REF_INDEX) {
									refIndex = 0; // We will call this a valid index since the set isn't empty.
								}
								synchronized (fetchRunner) {
									this._resetState();
									this._fetchRecordsFromIndex(rs, fetchDir, pageSize, refIndex);
									// Here the full page counts as fetched, since a fetch by index
									// requests no extra anchor record.
									this._cachePriorAndSubsequentPages(rs, fetchDir, cacheSize, pageSize, pageSize);
									this._fetchSequenceComplete();
								}
							}
						}
					} else {
						MOMCMerlinDatabaseCache.this.queueEvent(
							new Runnable() {
								public void run() {
									MOMCMerlinDatabaseCache.this.fireCachedRecordsDidChange();
								}
							}
						);
					}
				}
			}
		}
		
		/**
		 * Waits for running fetches to finish, then polls every WAIT_PERIOD milliseconds until two
		 * reads of the reference index agree. While it waits, invalidateCacheWithForcedRefetch
		 * adds no new validator, so this one validates the state that is current when the wait
		 * ends.
		 */
		private void _waitBeforeValidating() throws InterruptedException {
			synchronized (this) {
				_isWaiting = true;
			}
			long lastRefIndex = MOMCMerlinDatabaseCache.this.getIndexOfReferenceRecord();
			MOMCMerlinDatabaseCache.this.getFetchRunner().waitForIdle();
			long curRefIndex = MOMCMerlinDatabaseCache.this.getIndexOfReferenceRecord();
			if (curRefIndex != lastRefIndex) {
				Object waitObj = new Object();
				do {
					lastRefIndex = curRefIndex;
					synchronized (waitObj) {
						waitObj.wait(WAIT_PERIOD); // Wait until the reference record's index stops changing before validating.
					}
					curRefIndex = MOMCMerlinDatabaseCache.this.getIndexOfReferenceRecord();
				} while (curRefIndex != lastRefIndex);
			}
			synchronized (this) {
				_isWaiting = false;
			}
		}
	}
}
