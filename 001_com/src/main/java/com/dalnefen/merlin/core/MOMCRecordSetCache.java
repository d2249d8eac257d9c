package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCRecordSetEvent;
import com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * An internal class for caching records from a {@link MOMCRecordSetInterface} based object.
 * 
 */
class MOMCRecordSetCache {

    ////////
    //////// Instance creation
    ////////

    /**
     * Constructs a new cache associated with the given record set and connection.
     * 
     * @param eventDispatcher The object through which cache events are fired.
     * @param connection The connection associated with the cache.
     * @param rs The record set to cache records from.
     */
    public MOMCRecordSetCache(MOMCRecordSetCacheEventDispatcherInterface eventDispatcher, MOMCConnectionInterface connection, MOMCRecordSetInterface rs) {
        super();
        _connection = connection;
        _eventDispatcher = eventDispatcher;
        _recordSet = rs;
        _recordSetListener = createRecordSetListener();
        rs.addRecordSetListener(_recordSetListener);
    }


    ////////
    //////// Instance deallocation
    ////////

    /**
     * Prepares an instance for deallocation. A single point from which an instance may be deallocated. 
     */
    public synchronized void dispose() {
        // Drop storage
        invalidateStorage();
    }


    ////////
    //////// Instance properties
    ////////

    public MOMCConnectionInterface getConnection() {
        return _connection;
    }


    /**
     * Determines the record set from which the records are cached.
     * 
     * @return The record set whose records are cached.
     */
    public MOMCRecordSetInterface getRecordSet() {
        return _recordSet;
    }


    /**
     * Determines whether the cache system is idle or not. The cache system is considered idle when
     * there are no pending requests or running fetches.
     * 
     * @return TRUE if the system is idle, FALSE otherwise.
     */
    public boolean isIdle() {
        return getStorageResources().isIdle();
    }


    /**
     * Determines whether the caching operations are currently paused.
     * 
     * @return TRUE if paused, FALSE otherwise.
     */
    public synchronized boolean isPaused() {
        return _isPaused;
    }


    /**
     * Controls the paused state of the cache.
     * 
     * While paused, uncached records are not requested for fetching.
     * 
     * @param isPaused The new state for the paused flag.
     */
    public synchronized void setPaused(boolean isPaused) {
        _isPaused = isPaused;
    }


    /**
     * Determines the size limit of the cache.
     * 
     * @return The size of the cache in # of records.
     */
    public synchronized int getCacheSize() {
        return _cacheSize;
    }


    /**
     * Sets the size of the cache to the given # of records.
     * 
     * @param size The new desired size of the cache.
     */
    public void setCacheSize(int size) {
        synchronized (this) {
            _cacheSize = size;
        }
        // The storage limit is set outside this object's lock; getStorage may create new storage
        // resources, which already take their limit from _cacheSize.
        getStorage().setLimit(size);
    }


    /**
     * Gets the # of records to fetch at a time.
     * 
     * @return The # of records to fetch at a time; may be null.
     */
    public synchronized Number getPageSize() {
        return _pageSize;
    }


    /**
     * Sets the # of records to fetch at a time.
     * 
     * @param size The # of records to fetch at a time; null removes the batch limit.
     */
    public void setPageSize(Number size) {
        synchronized (this) {
            _pageSize = size;
        }
        // Like setCacheSize, the new value is stored first, so resources created later pick it up
        // in getStorageResources.
        getStorageResources().setPageSize(size);
    }


    /**
     * Gets the index of the first contiguous cached record in the record set.
     * 
     * @return The index of the first contiguous cached record, or -1 if there are no cached
     *         records.
     */
    public long getIndexOfFirstRecord() {
        MOMCRecordSetCacheStorage.Range range;
        getStorage();
        // The first ordered range is the one treated as the cache's contiguous span; records in
        // later ranges are not reported by this method or the other accessors below.
        MOMCRecordSetCacheStorage.Range[] orderedRanges = getStorage().getOrderedContiguousIndexRanges();
        if (orderedRanges.length > 0) {
            //  The first contiguous range has the first record index
            range = orderedRanges[0];
            return range.firstIndex;
        } else {
            //  No records.
            return -1;
        }
    }


    /**
     * Gets the index of the last contiguous cached record in the record set.
     * 
     * @return The index of the last contiguous cached record, or -1 if there are no cached
     *         records.
     */
    public long getIndexOfLastRecord() {
        MOMCRecordSetCacheStorage.Range range;
        // The call's result is discarded; the following line asks for the storage again.
        getStorage();
        MOMCRecordSetCacheStorage.Range[] orderedRanges = getStorage().getOrderedContiguousIndexRanges();
        // Returns the last index of the first range, not of the last range, to match
        // getLastCachedRecord and getContiguousRecords.
        if (orderedRanges.length > 0) {
            //  The first contiguous range ends at the last record index
            range = orderedRanges[0];
            return range.lastIndex;
        } else {
            //  No records.
            return -1;
        }
    }


    /**
     * Gets the first contiguous cached record in the record set.
     * 
     * @return The first contiguous cached record, or null if there are no cached records.
     */
    public MOMCRecordInterface getFirstCachedRecord() {
        MOMCRecordSetCacheStorage storage = getStorage();
        MOMCRecordSetCacheStorage.Range[] orderedRanges = storage.getOrderedContiguousIndexRanges();
        MOMCRecordSetCacheStorage.CacheEntry entry;
        MOMCRecordInterface retVal;

        if (orderedRanges.length > 0) {
            entry = storage.getByIndex(orderedRanges[0].firstIndex);
            if (entry != null) {
                retVal = entry.getRecord();
            } else {
                retVal = null;
            }
        } else {
            retVal = null;
        }

        return retVal;
    }


    /**
     * Gets the last contiguous cached record in the record set.
     * 
     * @return The last contiguous cached record, or null if there are no cached records.
     */
    public MOMCRecordInterface getLastCachedRecord() {
        MOMCRecordSetCacheStorage storage = getStorage();
        MOMCRecordSetCacheStorage.Range[] orderedRanges = storage.getOrderedContiguousIndexRanges();
        MOMCRecordSetCacheStorage.CacheEntry entry;
        MOMCRecordInterface retVal;

        if (orderedRanges.length > 0) {
            entry = storage.getByIndex(orderedRanges[0].lastIndex);
            if (entry != null) {
                retVal = entry.getRecord();
            } else {
                retVal = null;
            }
        } else {
            retVal = null;
        }

        return retVal;
    }


    /**
     * Gets all record objects from the cache that are stored at contiguous indices.
     * 
     * 
     * @return An array of all cached records stored contiguously, or an empty array if there are
     *         no cached records.
     */
    public MOMCRecordInterface[] getContiguousRecords() {
        MOMCRecordSetCacheStorage storage = getStorage();
        MOMCRecordSetCacheStorage.Range[] orderedRanges = storage.getOrderedContiguousIndexRanges();
        MOMCRecordInterface[] retVal;
        int count;

        if (orderedRanges.length > 0) {
            long startAt;
            int i;

            startAt = orderedRanges[0].firstIndex;
            // Example: a range from 10 to 14 gives 14 - 10 + 1 = 5 slots. The cast to int
            // truncates very long ranges, and a negative result becomes an empty array.
            count = (int) (orderedRanges[0].lastIndex - startAt + 1L);
            if (count < 0) {
                count = 0;
            }
            retVal = new MOMCRecordInterface[count];
            for (i = 0; i < count; i++) {
                MOMCRecordSetCacheStorage.CacheEntry entry;

                entry = storage.getByIndex(startAt + i);
                // Slots whose entry is missing are left null, so the array can contain holes.
                if (entry != null) {
                    retVal[i] = entry.getRecord();
                }
            }
        } else {
            retVal = new MOMCRecordInterface[0];
        }

        return retVal;
    }


    /**
     * Gets the number of records currently cached.
     * 
     * @return The number of cached records.
     */
    public int getCountOfCachedRecords() {
        return getStorage().getSize();
    }


    /**
     * Gets the index of the record with the given cimageid in the corresponding record set.
     * 
     * 
     * @param cimageid The identifier of the record whose index is desired.
     * @return The record's index. -1 if the cache doesn't know which index is associated with
     *         the cimageid, which is NOT to say that the record set does not contain a record with
     *         the given cimageid.
     */
    public int getIndexOfRecordWithCimageid(long cimageid) {
        MOMCRecordSetCacheStorage.CacheEntry entry;

        entry = getStorage().getByCimageid(cimageid);
        if (entry != null) {
            // The index is a long in storage and is cast to int here, so indices past the int
            // range lose their high bits.
            return (int) entry.getIndex();
        }

        return -1;
    }


    /**
     * Gets the record at the given index, requesting an asynchronous fetch if it isn't cached.
     * 
     * 
     * @param index The index of the record to get.
     * @return The cached record stored at the given index, or null if it isn't cached yet.
     */
    public MOMCRecordInterface getRecordAtIndex(long index) {
        MOMCRecordSetCacheStorage storage;
        MOMCRecordSetCacheStorage.CacheEntry entry;
        MOMCRecordInterface retVal;
        StorageResources storageResources;

        storageResources = getStorageResources();
        storage = storageResources.getStorage();
        entry = storage.getByIndex(index);
        // This method never waits; a miss returns null at once and, unless paused, queues an
        // asynchronous request.
        if (entry == null) {
            //  The record isn't cached, so request an asynchronous fetch...
            if (!isPaused()) {
                //  ...but only if we aren't paused
                storageResources.requestIndex(index);
            }
            retVal = null;
        } else {
            retVal = entry.getRecord();
        }

        return retVal;
    }


    /**
     * Gets the record with the given cimageid, without fetching records.
     * 
     * This method will never fetch records if the sought record isn't already cached.
     * 
     * 
     * @param cimageid The cimageid of the record to get.
     * @return The cached record with the given cimageid, or null if it isn't cached.
     */
    public MOMCRecordInterface getRecordWithCimageid(long cimageid) {
        MOMCRecordInterface retVal;
        MOMCRecordSetCacheStorage.CacheEntry entry;

        entry = getStorage().getByCimageid(cimageid);
        if (entry != null) {
            retVal = entry.getRecord();
        } else {
            retVal = null;
        }

        return retVal;
    }


    /**
     * Gets the record with the given cimageid, fetching it synchronously if it isn't cached.
     * 
     * Concurrent calls for the same cimageid are serialized.
     * 
     * 
     * @param cimageid The cimageid of the record to get.
     * @return The record with the given cimageid; null if no such record exists.
     */
    public MOMCRecordInterface waitForRecordWithCimageid(long cimageid) {
        _RecordIdMutex mutex;

        MOMCRecordInterface momcri;
        // Each call takes a reference-counted mutex for this cimageid, so concurrent waits on the
        // same id run one at a time while different ids do not block each other.
        mutex = takeMutexForId(cimageid);
        try {
            synchronized (mutex) {
                MOMCRecordSetCacheStorage.CacheEntry entry;
                StorageResources storageResources;

                storageResources = getStorageResources();

                // The storage is checked again under the per-id mutex, so a caller that waited
                // behind another fetch of the same id reads the record that fetch cached.
                entry = storageResources.getStorage().getByCimageid(cimageid);
                if (entry != null) {
                    momcri = entry.getRecord();
                } else {
                    momcri = storageResources.getFetcher().waitForRecordWithCimageid(cimageid);
                }
            }
        } finally {
            // Released in finally so the reference count reaches zero and the map entry is removed
            // even when the fetch throws.
            releaseMutex(mutex);
        }
        return momcri;
    }


    /**
     * Gets the record stored at the given record set index, fetching it if necessary.
     * 
     * 
     * @param index The index of the record to get.
     * @return The record; null if no such record exists.
     */
    public MOMCRecordInterface waitForRecordAtIndex(long index) {
        MOMCRecordSetCacheStorage.CacheEntry entry;
        StorageResources storageResources;

        storageResources = getStorageResources();
        entry = storageResources.getStorage().getByIndex(index);
        if (entry != null) {
            return entry.getRecord();
        } else {
            // Unlike waitForRecordWithCimageid, this path has no per-index mutex, so concurrent
            // calls for the same uncached index may each ask the fetcher.
            return storageResources.getFetcher().waitForRecordAtIndex(index);
        }
    }


    ////////
    //////// Request management
    ////////

    /**
     * Cancels any pending requests that weren't operative at the time of the call.
     * 
     * 
     */
    public void cancelRequests() {
        getStorageResources().cancelRequests();
    }


    ////////
    //////// Object management
    ////////

    /**
     * Removes all cached records.
     * 
     * 
     */
    public void clear() {
        clearStorage();
    }


    /**
     * Clears the cached records and requests them again.
     * 
     * Nothing is requested if no records were cached.
     * 
     * 
     */
    public void refresh() {
        getStorageResources().refresh();
    }


    /**
     * Requests the cached records again without clearing them.
     * 
     * 
     */
    public void revalidate() {
        getStorageResources().revalidate();
    }
    
    
    /**
     * Removes the given records from the cache and adjusts the record set's size accordingly.
     * 
     * @param records The records to be removed.
     * @return The # of records actually removed from the cache.
     * @throws MOMCException If the record set is immutable.
     */
    public int removeRecords(MOMCRecordInterface[] records) throws MOMCException {
        StorageResources resources = getStorageResources();
        if (!(resources.getRecordSet() instanceof MOMCMutableRecordSetInterface)) {
            throw new MOMCException("Cannot remove records from an immutable record set.");
        }
        return resources.removeRecords(records);
    }
    
    
    /**
     * Inserts the given records to the receiver's record set at a location relative to the
     * reference record.
     * 
     * @param records The array of records to insert.
     * @param relativeTo The record relative to which the records are to be inserted.
     * @param fetchDirection Compared with the record set's fetch direction to decide on which
     * side of the reference record the records are inserted.
     */
    public void insertRecordRelativeTo(MOMCRecordInterface[] records, 
                                       MOMCRecordInterface relativeTo, 
                                       int fetchDirection) 
        throws MOMCInvalidRecordException, 
               MOMCException {
        StorageResources resources = getStorageResources();
        if (!(resources.getRecordSet() instanceof MOMCMutableRecordSetInterface)) {
            throw new MOMCException("Cannot insert records into an immutable record set.");
        }
        resources.insertRecordsRelativeTo(records, relativeTo, fetchDirection);
    }
    


    ////////
    //////// Private instance classes
    ////////

    /**
     * A class to observe and react to changes in the cache's record set.
     */
    protected static class RecordSetListener implements MOMCRecordSetListenerInterface {

        ////////
        //////// Instance creation
        ////////

        /**
         * Constructs a record set listener for the given cache.
         * 
         * @param cache The cache to operate on.
         */
        public RecordSetListener(MOMCRecordSetCache cache) {
            super();
            // The listener holds the cache only weakly, so the record set's reference to the
            // listener does not keep the cache from being collected.
            _cacheRef = new WeakReference(cache);
        }


        ////////
        //////// Instance properties
        ////////

        /**
         * Determines the receiver's cache.
         * 
         * The cache is only weakly referenced, so this will return null once the cache has
         * been garbage collected.
         * 
         * @return The cache to which the receiver is listening.
         */
        public MOMCRecordSetCache getCache() {
            return (MOMCRecordSetCache) _cacheRef.get();
        }


        ////////////
        //////////// Interface Methods
        ////////////

        public void fetchDirectionDidChange(MOMCRecordSetEvent event) {
            MOMCRecordSetCache cache = _validateCache(event);
            if (cache == null) {
                return;
            }

            if (_DEBUG) {
                _debug_log("RecordSetListener.fetchDirectionDidChange(): Invalidating...");
            }

            //  Invalidate whatever was cached
            cache.invalidateStorage();
        }

        

        public void recordSetDidUpdate(MOMCRecordSetEvent event) {
            MOMCRecordSetCache cache = _validateCache(event);
            if (cache == null) {
                return;
            }

            event.getRecordSet();
            // Reading the fact also removes it, so only the first update event after a cache-made
            // change keeps the records; the next unmarked update clears storage.
            Boolean updatedObj = (Boolean) cache.getStorageResources().getRecordSetFact(RECORD_SET_UPDATED_KEY);
            if (updatedObj != null && updatedObj.booleanValue()) {
                //  The update was caused by the cache itself, so keep the cached records
                if (_DEBUG) {
                    _debug_log("RecordSetListener.recordSetDidUpdate(): Canceled cache clear.");
                }
            } else {
                if (_DEBUG) {
                    _debug_log("RecordSetListener.recordSetDidUpdate(): Clearing cache...");
                }
                cache.clearStorage();
            }
        }

        

        public void recordSetSizeDidChange(MOMCRecordSetEvent event) {
            MOMCRecordSetCache cache = _validateCache(event);
            if (cache == null) {
                return;
            }

            //  The event may be a response to a size change made by the cache itself, or a
            //  spurious one; the cache is only cleared if the size differs from the last known one.
            boolean sizeChanged = true;
            MOMCRecordSetInterface rs = event.getRecordSet();
            int rsSize = rs.size();
            // The size fact is consumed here and wins over the remembered size, so a size set by
            // the cache through adjustRecordSetSizeByDelta does not clear the records it just
            // changed.
            Number factSize = (Number) cache.getStorageResources().getRecordSetFact(RECORD_SET_SIZE_KEY);
            synchronized (this) {
                if (factSize != null) {
                    _lastKnownSize = factSize;
                }
                // With no fact and no earlier event, sizeChanged stays true, so the first size
                // event ever seen always clears the cache.
                if (_lastKnownSize != null) {
                    sizeChanged = (_lastKnownSize.longValue() != rsSize);
                }
            }
            if (sizeChanged) {
                if (_DEBUG) {
                    _debug_log("RecordSetListener.recordSetSizeDidChange(): Clearing cache...");
                }
                cache.clearStorage();

                //  Remember the size just seen
                _lastKnownSize = new Integer(rsSize);
            } else if (_DEBUG) {
                _debug_log("RecordSetListener.recordSetSizeDidChange(): Canceled cache clear.");
            }
        }

        

        public void sortFieldDidChange(MOMCRecordSetEvent event) {
            MOMCRecordSetCache cache = _validateCache(event);
            if (cache == null) {
                return;
            }

            if (_DEBUG) {
                _debug_log("RecordSetListener.sortFieldDidChange(): Invalidating cache...");
            }

            //  Invalidate whatever was cached
            cache.invalidateStorage();
        }


        ////////////
        //////////// Internal methods
        ////////////

        private MOMCRecordSetCache _validateCache(MOMCRecordSetEvent event) {
            MOMCRecordSetCache cache = getCache();

            if (cache == null) {
                //  Stop listening for events once the cache is gone
                event.getRecordSet().removeRecordSetListener(this);
                cache = null;
            }

            return cache;
        }


        ////////
        //////// Instance variables
        ////////

        private Number _lastKnownSize;

        private WeakReference _cacheRef;

    }  //  End RecordSetListener class


    /**
     * An internal class that acts as the nexus for the various data structures and entities
     * tied to a set of cache controls.
     */
    protected static class StorageResources {

        ////////
        //////// Instance creation
        ////////

        /**
         * Creates an instance associated with controlling the given record set's cache through the
         * given event dispatcher.
         * 
         * @param eventDispatcher The dispatcher through which events should be fired.
         * @param rs The record set whose cache is to be managed.
         */
        public StorageResources(MOMCRecordSetCacheEventDispatcherInterface eventDispatcher, MOMCRecordSetInterface rs) {
            super();

            _eventDispatcher = eventDispatcher;
            _recordSet = rs;
            _fetchDir = rs.getFetchDirection();
            _storage = new MOMCRecordSetCacheStorage(_eventDispatcher);
            _fetcher = new MOMCRecordSetCacheFetcher(_eventDispatcher, rs, _storage);
            // The request manager calls performFetches to start fetching; each completed fetch
            // calls performFetches again, so requests are worked through one range at a time.
            _requestManager = new MOMCRecordSetCacheRequestManager(new Runnable() {
                public void run() {
                    performFetches();
                }
            });
        }


        ////////
        //////// Instance deallocation
        ////////

        /**
         * Prepares an instance for deallocation.
         */
        public synchronized void dispose() {
            getRequestManager().dispose();
            getFetcher().dispose();
        }

        
        ////////
        //////// Instance methods
        ////////

        /**
         * Clears the receiver's data.
         * 
         * 
         */
        public synchronized void clear() {
            // Clearing also drops every queued fact, so a fact that a listener has not read yet is
            // lost and that listener will treat its event as external.
            getStorage().clear();
            synchronized (_facts) {
                _facts.clear();
            }
        }


        /**
         * Removes and returns the oldest fact stored under the given key, if any.
         * 
         * Each stored fact is consumed by exactly one retrieval.
         * 
         * @param factKey The key identifying the fact.
         * @return The fact's value, or null if none is stored.
         */
        public Object getRecordSetFact(Object factKey) {
            Object retVal;

            //  Facts are consumed when read; several may be queued per key
            retVal = dequeueFact(factKey);

            if (_DEBUG && retVal != null) {
                _debug_log("StorageResources.getRecordSetFact(): Cleared fact " + 
                           factKey + "=" + retVal);
            }
            
            return retVal;
        }

        
        /**
         * Determines whether the receiver is currently idle, or not.
         * 
         *  @return TRUE if the receiver is idle; FALSE otherwise.
         */
        public synchronized boolean isIdle() {
            // Idle means no range is being fetched and no request is waiting; both checks are
            // needed because a request leaves the manager before its fetch starts.
            synchronized (_fetchingRanges) {
                if (_fetchingRanges.size() > 0) {
                    return false;
                }
            }

            if (getRequestManager().getRequestCount() > 0) {
                return false;
            }

            return true;
        }


        /**
         * Cancels any pending requests that weren't operative at the time of the call.
         * 
         * 
         */
        public void cancelRequests() {
            getRequestManager().cancelRequests();
        }


        /**
         * Clears the cached records and requests them again, then notifies that the cached
         * records changed.
         * 
         * Nothing is requested if no records were cached.
         * 
         * 
         */
        public void refresh() {
            // Pending requests are cancelled first so that old requests do not compete with the
            // refetch queued below.
            cancelRequests();

            MOMCRecordSetCacheEventDispatcherInterface dispatcher;

            synchronized (this) {
                dispatcher = _eventDispatcher;
                MOMCRecordSetCacheStorage.Range[] ranges = getStorage().getOrderedContiguousIndexRanges();
                // When nothing is cached, nothing is refetched, yet the change event is still
                // fired.
                if (ranges != null && ranges.length > 0) 
                {
                    getStorage().clear();
                    refetch(ranges);
                }
            }
            // The event is fired outside the lock, with -1 for both indices to mark the affected
            // range as not applicable.
            dispatcher.fireCachedRecordsDidChange(-1, -1);
        }


        /**
         * Requests the cached records again without clearing them.
         * 
         * 
         */
        public void revalidate() {
            cancelRequests();

            synchronized (this) {
                MOMCRecordSetCacheStorage.Range[] ranges = getStorage().getOrderedContiguousIndexRanges();
                // With nothing cached there is nothing to request again, and unlike refresh no
                // event is fired.
                if (ranges == null || ranges.length == 0) {
                    return;
                }
                refetch(ranges);
            }
        }


        /**
         * Sets the receiver's page size.
         * 
         * @param pageSize The page size; null sets the batch limit to -1.
         */
        public void setPageSize(Number pageSize) {
            // A null page size becomes a batch limit of -1.
            getRequestManager().setBatchLimit((pageSize != null ? pageSize.intValue() : -1));
        }


        /**
         * Obtains the receiver's record set.
         * 
         * @return The record set whose records are cached.
         */
        public MOMCRecordSetInterface getRecordSet() {
            return _recordSet;
        }


        /**
         * Obtains the receiver's storage.
         * 
         * @return The storage holding the cached records.
         */
        public MOMCRecordSetCacheStorage getStorage() {
            return _storage;
        }


        /**
         * Obtains the receiver's fetcher.
         * 
         * @return The fetcher performing fetches for the cache.
         */
        public MOMCRecordSetCacheFetcher getFetcher() {
            return _fetcher;
        }


        /**
         * Fetches the given range of records, then continues with the next queued request.
         * On failure, the record set is updated.
         *
         * 
         * @param range The range of indices to fetch.
         */
        public void fetchRange(MOMCRecordSetCacheStorage.Range range) {
            
            synchronized (_fetchingRanges) {
                // The range is marked as fetching before the fetch starts, so requestIndex skips
                // indices already in flight and isIdle reports busy.
                _fetchingRanges.add(range);
            }
            
            getFetcher().fetchRangeAndInvoke(range, new MOMCRecordSetCacheFetcher.Callback() {

                public void fetchCompletedForRange(MOMCRecordSetCacheFetcher fetcher, MOMCRecordSetCacheStorage.Range range) {
                    completedFetchForRange(range);
                    performFetches();
                }

                public void fetchFailedForRange(MOMCRecordSetCacheFetcher fetcher, MOMCRecordSetCacheStorage.Range range, Throwable t) {
                    // A failed fetch does not call performFetches; the remaining queued requests
                    // wait until a new request or refresh starts another pass.
                    completedFetchForRange(range);
                    // Asking the record set to update on failure leads, through
                    // recordSetDidUpdate, to the cache being cleared unless an updated fact is
                    // queued.
                    _recordSet.update();
                }
            });
        }


        /**
         * Queues a fetch request for the record at the given index.
         * 
         * @param index The index of the record to request.
         */
        public void requestIndex(long index) {
            // Indices outside 0 to size - 1 are ignored, which also covers any index when the
            // record set is empty.
            if (index < 0 || index >= getRecordSet().size()) {
                //  A request at an index outside of the record set cannot be fetched
                return;
            }

            if (!isFetchingIndex(index)) {
                getRequestManager().requestIndex(index);
            }
        }


        /**
         * Removes the given records from storage.
         * 
         * @param records The records to remove.
         * @return The # of records actually removed from storage.
         */
        public int removeRecords(MOMCRecordInterface[] records) {
            int numRemoved = getStorage().removeRecords(records);
            //  Record the update as caused by the cache if all of the records were removed
            if (numRemoved == records.length) {
                queueFact(RECORD_SET_UPDATED_KEY, Boolean.TRUE);
                if (_DEBUG) {
                    _debug_log("StorageResources.removeRecords(): Stored fact " + RECORD_SET_UPDATED_KEY + "=TRUE");
                }
            }
            // Runs even when numRemoved is 0, which queues a size fact equal to the current size
            // and calls setSize with an unchanged value.
            adjustRecordSetSizeByDelta(-numRemoved);
            return numRemoved;
        }


        /**
         * Inserts the given array of records relative to the given record.
         * 
         * @param records An array of records to insert into the cache.
         * @param relativeTo The point of reference for determining cache insertion location.
         * @param fetchDirection Compared with the record set's fetch direction to choose the side
         *        of the reference record.
         * @throws MOMCInvalidRecordException If the records could not be inserted; the storage is
         *         cleared in that case.
         */
        public void insertRecordsRelativeTo(MOMCRecordInterface[] records, 
                                            MOMCRecordInterface relativeTo, 
                                            int fetchDirection) 
                                         throws MOMCInvalidRecordException {
            MOMCRecordSetCacheStorage.Range[] ranges;
            int direction;
            MOMCRecordSetCacheStorage storage;
            
            // direction is 1 when the caller's fetch direction matches the one the record set had
            // when these resources were built, and -1 otherwise; the storage decides what each
            // sign means.
            if (fetchDirection == _fetchDir) {
                direction = 1;
            } else {
                direction = -1;
            }

            storage = getStorage();
            //  Remember the cached ranges so that a failure can report which records changed
            ranges = storage.getOrderedContiguousIndexRanges();
            //  Request that the records be inserted
            try {
                int numNew = storage.insertRecordsRelativeTo(records, relativeTo, direction);
                //  Handle record set size side effects
                queueFact(RECORD_SET_UPDATED_KEY, Boolean.TRUE);
                if (_DEBUG) {
                    _debug_log("StorageResources.insertRecordsRelativeTo(): Stored fact " + 
                               RECORD_SET_UPDATED_KEY + "=TRUE");
                }
                if (numNew > 0) {
                    adjustRecordSetSizeByDelta(numNew);
                }
            } catch (MOMCInvalidRecordException ire) {
                //  The records weren't inserted, this is a failure. Clear storage and notify.
                clear();
                if (ranges != null && ranges.length > 0) {
                    _eventDispatcher.fireCachedRecordsDidChange(ranges[0].firstIndex, ranges[0].lastIndex);
                }
                throw ire;
            }
            
        }


        ////////
        //////// Internal methods
        ////////

        /** Adjusts the record set's size by the given amount and stores the new size as a fact. */
        private void adjustRecordSetSizeByDelta(int delta) {
            // Example: a set of 50 records with 3 removed stores the fact 47 before setSize(47),
            // so the size event that setSize may fire finds 47 and keeps the cache.
            int sz = _recordSet.size() + delta;
            queueFact(RECORD_SET_SIZE_KEY, new Integer(sz));
            if (_DEBUG) {
                _debug_log("StorageResources.adjustRecordSetSizeByDelta(): Stored fact " + 
                           RECORD_SET_SIZE_KEY + "=" + sz);
            }
            ((MOMCMutableRecordSetInterface) _recordSet).setSize(new Integer(sz));
        }


        
        /** Marks the given range as no longer being fetched. */
        private void completedFetchForRange(MOMCRecordSetCacheStorage.Range range) {
            synchronized (_fetchingRanges) {
                _fetchingRanges.remove(range);
            }
        }


        /**
         * Removes and returns the oldest fact stored under the given key.
         * 
         * @param key The key identifying the fact whose value is to be returned.
         */
        private Object dequeueFact(Object key) {
            List queue;
            Object retVal;

            synchronized (_facts) {
                queue = (List) _facts.get(key);
                // An absent key and an emptied queue both mean no fact, so a listener that finds
                // nothing treats the event as coming from outside the cache.
                if (queue == null || queue.size() == 0) {
                    return null;
                }
                retVal = queue.get(0);
                queue.remove(0);
            }
            return retVal;
        }


        /** Gets the receiver's request manager. */
        private MOMCRecordSetCacheRequestManager getRequestManager() {
            return _requestManager;
        }


        /**
         * A linear scan over the ranges currently being fetched; an index on either boundary
         * counts as being fetched.
         */
        private boolean isFetchingIndex(long index) {
            Iterator iter;

            synchronized (_fetchingRanges) {
                for (iter = _fetchingRanges.iterator(); iter.hasNext();) {
                    MOMCRecordSetCacheStorage.Range range = (MOMCRecordSetCacheStorage.Range)iter.next();
                    if (index >= range.firstIndex && index <= range.lastIndex) {
                        return true;
                    }
                }
            }
            return false;
        }


        /**
         * Starts a fetch for the next range requested from the request manager, if any.
         * 
         * 
         */
        private void performFetches() {
            MOMCRecordSetCacheStorage.Range range = getRequestManager().getNextRequestRange();

            if (range == null) {
                return;
            }

            if (_DEBUG) {
                _debug_log("StorageResources.performFetchers(): Requesting fetch of range [" 
                           + range.firstIndex + " - " + range.lastIndex + "]");
            }

            fetchRange(range);
        }


        /**
         * Stores a fact for recovery at a later time. Multiple instances of any given fact can be stored.
         * 
         * @param key Identifies the fact to be stored.
         * @param value The fact's value.
         */
        private void queueFact(Object key, Object value) {
            List queue;

            synchronized (_facts) {
                // Facts are queued per key rather than overwritten, so two cache-made changes in a
                // row leave two entries and each later listener event consumes exactly one of
                // them.
                queue = (List) _facts.get(key);
                if (queue == null) {
                    queue = new LinkedList();
                    _facts.put(key, queue);
                }
                queue.add(value);
            }
        }


        /**
         * Requests a fetch for each of the records in the given ranges.
         * 
         * @param ranges The ranges of indices to request.
         */
        private void refetch(MOMCRecordSetCacheStorage.Range[] ranges) {
            //
            //  Request each and every record index that was previously
            //  fetched that exists in the contiguous ranges
            //
            MOMCRecordSetCacheRequestManager reqMgr = getRequestManager();
            int i;
            long j;
            // Ranges are requested from last to first, each range from low to high index; the
            // request manager decides the order of the fetches.
            for (i = ranges.length - 1; i >= 0; i--) {
                MOMCRecordSetCacheStorage.Range range = ranges[i];
                for (j = range.firstIndex; j <= range.lastIndex; j++) {
                    reqMgr.requestIndex(j);
                }
            }
        }


        ////////
        //////// Instance variables
        ////////

        /** Queues of facts about record set changes made by the cache, by key. */
        private HashMap _facts = new HashMap();

        /** The record set's fetch direction at creation time. */
        private int _fetchDir;

        /** Executes fetches on behalf of the enclosing cache. */
        private MOMCRecordSetCacheFetcher _fetcher;

        /** Maintains the ranges of records for which a fetch is in progress. Accessed
            synchronously. */
        private List _fetchingRanges = new LinkedList();

        /**
         * The record set whose records are cached.
         */
        private MOMCRecordSetInterface _recordSet;

        /** The receiver's request manager. */
        private MOMCRecordSetCacheRequestManager _requestManager;

        /**
         * Stores the cached records.
         */
        private MOMCRecordSetCacheStorage _storage;

        private MOMCRecordSetCacheEventDispatcherInterface _eventDispatcher;

    }


    ////////
    //////// Instance methods
    ////////

    /**
     * Stops listening to the record set and releases the storage resources.
     */
    protected void finalize() throws Throwable {
        // Finalization detaches the listener and disposes any live resources.
        _recordSet.removeRecordSetListener(_recordSetListener);
        if (_storageResources != null) {
            _storageResources.dispose();
        }
        super.finalize();
    }


    /**
     * Clears the cache. 
     */
    protected synchronized void clearStorage() {
        if (_DEBUG) {
            _debug_log("clearStorage(): Clearing the record cache.");
        }

        if (_storageResources != null) {
            _storageResources.clear();
        }
    }


    /**
     * Creates the receiver's record set listener.
     */
    protected MOMCRecordSetListenerInterface createRecordSetListener() {
        return new RecordSetListener(this);
    }


    /**
     * Disposes of the storage resources so that new ones are created on next use.
     * 
     * After this call, all index-related references to records are considered invalid and should be updated.
     * 
     *  
     */
    protected synchronized void invalidateStorage() {
        if (_DEBUG) {
            _debug_log("invalidateStorage(): Dumping the record cache.");
        }

        // Disposing stops the request manager and fetcher of the old resources; the storage and
        // facts of that instance are simply dropped with it.
        if (_storageResources != null) {
            _storageResources.dispose();
        }
        
        _storageResources = null;
    }


    ////////////
    //////////// Private methods
    ////////////

    /**
     * Gets the storage instance to manage.
     * 
     * 
     * @return The storage instance.
     */
    protected MOMCRecordSetCacheStorage getStorage() {
        return getStorageResources().getStorage();
    }


    /**
     * Gets the receiver's storage resources object, creating it if none exists.
     * 
     * Creation and initialization happen under the receiver's lock so that only one
     * initialized instance is handed out until the storage is invalidated.
     * 
     * @return The storage resources instance.
     */
    protected synchronized StorageResources getStorageResources() {
        // Resources are created lazily and again after every invalidateStorage, so callers must
        // not keep a StorageResources or storage across an invalidation.
        if (_storageResources == null) {
            _storageResources = new StorageResources(_eventDispatcher, getRecordSet());

            //  Ensure that the properties propagate properly
            _storageResources.getStorage().setLimit(getCacheSize());
            _storageResources.setPageSize(_pageSize);
        }
        return _storageResources;
    }


    /** A reference-counted mutex for a record id. */
    private static class _RecordIdMutex {
        public long recordId;
        public int lockCount;

        public _RecordIdMutex(long cimageid) {
            super();

            this.recordId = cimageid;
            this.lockCount = 1;
        }

    }

    /** Synchronously obtains an id mutex. */
    private _RecordIdMutex takeMutexForId(long cimageid) {
        _RecordIdMutex mutex;

        synchronized (_recMutexById) {
            Long key = new Long(cimageid);
            mutex = (_RecordIdMutex) _recMutexById.get(key);
            if (mutex == null) {
                mutex = new _RecordIdMutex(cimageid);
                _recMutexById.put(key, mutex);
            } else {
                // An existing mutex is shared; the count tracks how many callers hold or wait on
                // it so that releaseMutex removes it only after the last one.
                mutex.lockCount++;
            }
        }

        return mutex;
    }


    /** Synchronously releases an id mutex. */
    private void releaseMutex(_RecordIdMutex mutex) {
        if (mutex == null) {
            return;
        }

        synchronized (_recMutexById) {
            mutex.lockCount--;
            // The map entry goes away at count zero; a later call for the same id creates a new
            // mutex object.
            if (mutex.lockCount == 0) {
                _recMutexById.remove(new Long(mutex.recordId));
            }
        }
    }


    ////////
    //////// Instance variables
    ////////

    /** 
     * Stores the size limit of the cache in # of records.
     */
    private int _cacheSize = 1;

    private MOMCConnectionInterface _connection;


    /** The object to which caches send their events */
    private MOMCRecordSetCacheEventDispatcherInterface _eventDispatcher;

    /** Stores a flag indicating whether the cache is paused, or not. */
    private boolean _isPaused = false;

    
    /**
     * Stores the corresponding property on the cache.
     */
    private Number _pageSize = null;


    /**
     * Stores event listeners of all types.
     */
    private EventListenerList _listenerList = new EventListenerList();


    /** Maps record id -> cache mutex. */
    private HashMap _recMutexById = new HashMap();

    /**
     * The record set whose records are cached.
     */
    private MOMCRecordSetInterface _recordSet;

    /** The listener attached to the receiver's record set. */
    private MOMCRecordSetListenerInterface _recordSetListener;


    /** The cache's data sources, kept until the storage is invalidated. */
    private StorageResources _storageResources;


    ////////
    //////// Static constants
    ////////

    public static final int GATHER_REQUESTS_DELAY = 100;

    private static final boolean _DEBUG = Boolean.valueOf(System.getProperty("debug", "false")).booleanValue();

    /**
     * Key of the fact stating that the record set was updated by the cache itself.
     */
    protected static final String RECORD_SET_UPDATED_KEY = "recordSetUpdated";

    protected static final String RECORD_SET_SIZE_KEY = "recordSetSize";
        

    private static void _debug_log(String msg) {
        if (!_DEBUG) {
            return ;
        }

        System.err.println("MOMCRecordSetCache." + msg);
        System.err.flush();
    }

}
