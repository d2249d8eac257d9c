/*
 * Holds one record set at a time and hands all record access to a MOMCRecordSetCache built for
 * that set. Pause state, cache size and page size live here and are pushed into each new record
 * set cache. That cache reports changes through an EventDispatcherAPI, which holds only a weak
 * reference back here. Events are then queued on a MOTaskRunner and delivered to the registered
 * listeners on its thread.
 */
package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCDatabaseCacheEvent;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerInterface;
import com.dalnefen.util.MOTaskRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.EventListenerList;

class MOMCDemandBasedDatabaseCache 
    implements MOMCDatabaseCacheInterface 
{
    /**
     * A MOMCConnectionException with this error code is reported as logoutDidOccur instead of
     * errorDidOccur.
     */
    public static final int LOGGED_OUT_ERROR_CODE = 100;

    /**
     * Default size handed to each new record set cache until setCacheSize changes it.
     */
    private int _cacheSize = 16;
    private MOMCConnectionInterface _connection;
    private EventDispatcherAPI _eventDispatcher;
    private EventListenerList _listenerList = 
        new EventListenerList();
    private Number _pageSize;
    /**
     * Keys are the senders that asked for a pause; the cache stays paused while any of them
     * remains. Keys are weak, so a sender that is garbage collected drops its pause without
     * calling setPaused(false).
     */
    private Map _pausers = new WeakHashMap();
    private MOMCRecordSetInterface _recordSet;
    private long _refIndex;
    /**
     * Stored by setReferenceRecordAtIndex only, together with _refIndex; nothing here reads them
     * except the two getters.
     */
    private MOMCRecordInterface _refRecord;
    private MOMCRecordSetCache _recordSetCache;
    private MOTaskRunner _taskRunner;

    public MOMCDemandBasedDatabaseCache(MOMCConnectionInterface connection) {
        super();
        this._connection = connection;
    }

    public MOMCConnectionInterface connection() {
        return this._connection;
    }

    public synchronized MOMCRecordSetInterface getRecordSet() {
        return this._recordSet;
    }

    /**
     * Does nothing when rs equals the current set. Otherwise it disposes the old cache and
     * dispatcher, builds new ones and copies the current settings into them. It then fires
     * recordSetDidChange, which also happens when rs is null.
     */
    public synchronized void setRecordSet(MOMCRecordSetInterface rs) {
        if(this._recordSet == null || !this._recordSet
            .equals(rs)
        ) {
            if(this._recordSetCache != null) {
                this._recordSetCache.dispose();
                this._recordSetCache = null;
            }
            // Disposing clears the dispatcher's weak reference, so late events from the old record
            // set cache find no cache and are dropped.
            if(this._eventDispatcher != null)this._eventDispatcher
                .dispose();
            this._recordSet = rs;
            if(rs != null) {
                this._eventDispatcher = new EventDispatcherAPI(this);
                this._recordSetCache = new MOMCRecordSetCache(
                    this._eventDispatcher,this.connection(),rs
                );
                // Settings are copied before any fetch, so a paused cache starts paused.
                this._recordSetCache.setPaused(this.isPaused());
                this._recordSetCache.setCacheSize(this.getCacheSize());
                this._recordSetCache.setPageSize(this.getPageSize());
            }
            this.dispatchEvent(new MOMCDatabaseCacheEvent(
                this,"recordSetDidChange"
            ));
        }
    }

    /**
     * With no record set cache there is nothing fetching, so the answer is true.
     */
    public boolean isIdle() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.isIdle();
        return true;
    }
    
    public synchronized boolean isPaused() {
        return (this._pausers.size() > 0);
    }

    /**
     * The map changes under the lock, but the cache is told outside it, so a slow cache cannot
     * block other synchronized calls. Pausing twice from the same sender counts once, because the
     * sender is a map key.
     */
    public void setPaused(Object sender,boolean isPaused) {
        MOMCRecordSetCache
            cache = null;

        synchronized(this) {
            if(isPaused)
                this._pausers.put(sender,Boolean.TRUE);
            else this._pausers.remove(sender);
            cache = this.getRecordSetCache();
        }
        if(cache != null)
            cache.setPaused(this.isPaused());
    }

    /**
     * Switches to rs if it differs from the current set, then blocks until the record at index is
     * available.
     */
    public MOMCRecordInterface fetchRecordAtIndex(MOMCRecordSetInterface rs,int index) {
        if(rs == null)return null;
        this.setRecordSet(rs);
        return this.waitForRecordAtIndex(index);
    }

    /**
     * Looks the record up again by its identifier in rs, blocking until it arrives.
     */
    public MOMCRecordInterface refetchRecord(MOMCRecordSetInterface rs,MOMCRecordInterface rec) {
        if(rs == null || rec == null)return null;
        this.setRecordSet(rs);
        return this.waitForRecordWithIdentifier(rec.identifier());
    }

    public synchronized int getCacheSize() {
        return this._cacheSize;
    }
    
    /**
     * Only a real change is pushed to the record set cache; setting the same size again does
     * nothing.
     */
    public void setCacheSize(int size) {
        MOMCRecordSetCache
            cache = null;
        
        synchronized(this) {
            if(this._cacheSize != size) {
                this._cacheSize = size;
                cache = this.getRecordSetCache();
            }
        }
        if(cache != null)cache.setCacheSize(size);
    }

    public synchronized Number getPageSize() {
        return this._pageSize;
    }
    
    /**
     * Unlike setCacheSize, every call is pushed to the cache, even when the value is unchanged.
     */
    public void setPageSize(Number size) {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        synchronized(this) {
            this._pageSize = size;
            cache = this.getRecordSetCache();
        }
        if(cache != null)cache.setPageSize(size);
    }
    
    public synchronized MOMCRecordInterface getReferenceRecord() {
        return this._refRecord;
    }
    
    public synchronized long getIndexOfReferenceRecord() {
        return this._refIndex;
    }
    
    /**
     * Only stores the pair; no event is fired and the record set cache is not told.
     */
    public synchronized void setReferenceRecordAtIndex(MOMCRecordInterface record,long index)
        throws MOMCException
    {
        this._refRecord = record;
        this._refIndex = index;
    }

    /**
     * Returns -1 when no record set is set.
     */
    public long getIndexOfFirstRecord() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.getIndexOfFirstRecord();
        return -1;
    }
    
    public MOMCRecordInterface getFirstCachedRecord() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.getFirstCachedRecord();
        return null;
    }
    
    public MOMCRecordInterface getLastCachedRecord() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.getLastCachedRecord();
        return null;
    }
    
    public int getCountOfCachedRecords() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.getCountOfCachedRecords();
        return 0;
    }
    
    /**
     * A null record gives -1; otherwise the record is looked up by its identifier.
     */
    public long getIndexOfRecord(MOMCRecordInterface record) {
        if(record == null)return -1;
        return this.getIndexOfRecordWithIdentifier(record.identifier());
    }
    
    public long getIndexOfRecordWithIdentifier(long identifier) {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.getIndexOfRecordWithCimageid(identifier);
        return -1;
    }
    
    /**
     * Returns an empty array, never null, when no record set is set.
     */
    public MOMCRecordInterface[] getRecords() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.getContiguousRecords();
        return new MOMCRecordInterface[0];
    }
    
    public MOMCRecordInterface getRecordAtIndex(long index) {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.getRecordAtIndex(index);
        return null;
    }
    
    public MOMCRecordInterface getRecordWithIdentifier(long identifier) {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.getRecordWithCimageid(identifier);
        return null;
    }
    
    public void clear() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            cache.clear();
    }
    
    public void refresh() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            cache.refresh();
    }

    public void stopFetching() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            cache.cancelRequests();
    }

    public void revalidate() {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            cache.revalidate();
    }

    /**
     * Checks presence by identifier, so a different object with the same identifier counts as
     * contained.
     */
    public boolean contains(MOMCRecordInterface record) {
        if(record == null)return false;
        return this.containsRecordWithIdentifier(record.identifier());
    }
    
    public boolean containsRecordWithIdentifier(long identifier) {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return (cache.getRecordWithCimageid(identifier) != null);
        return false;
    }
    
    /**
     * Returns the count that the record set cache reports, or 0 when no record set is set.
     */
    public int removeRecords(MOMCRecordInterface[] records) 
        throws MOMCException
    {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            return cache.removeRecords(records);
        return 0;
    }
    
    /**
     * The insert is skipped silently when no record set is set.
     */
    public void insertRecordsRelativeTo(
        MOMCRecordInterface[] records,MOMCRecordInterface relativeTo,int fetchDirection
    ) throws MOMCInvalidRecordException,MOMCException
    {
        MOMCRecordSetCache
            cache = this.getRecordSetCache();
        
        if(cache != null)
            cache.insertRecordRelativeTo(records,relativeTo,fetchDirection);
    }

    /**
     * The field is read under the lock but the wait happens outside it, so other synchronized
     * methods stay usable while this thread blocks. Returns null when no record set is set.
     */
    public MOMCRecordInterface waitForRecordWithIdentifier(long identifier) {
        MOMCRecordSetCache
            rsCache = null;
        
        synchronized(this) {
            rsCache = this._recordSetCache;
        }
        if(rsCache != null)
            return rsCache.waitForRecordWithCimageid(identifier);
        return null;
    }
    
    public MOMCRecordInterface waitForRecordAtIndex(long index) {
        MOMCRecordSetCache
            rsCache = null;
        
        synchronized(this) {
            rsCache = this._recordSetCache;
        }
        if(rsCache != null)
            return rsCache.waitForRecordAtIndex(index);
        return null;
    }

    public void waitForFetchingToComplete() {
    }

    /**
     * Collects only the entries registered under MOMCDatabaseCacheListenerInterface, in the order
     * they were added.
     */
    public synchronized MOMCDatabaseCacheListenerInterface[] getListeners() {
        Object[]
            listeners = this._listenerList.getListenerList();
        ArrayList
            list = new ArrayList(listeners.length);
        
        // the listener list holds (class, listener) pairs
        for(int i = 0;i + 1 < listeners.length;i += 2) {
            if(listeners[i] == MOMCDatabaseCacheListenerInterface.class)
                list.add(listeners[i + 1]);
        }
        return (MOMCDatabaseCacheListenerInterface[])list
            .toArray(new MOMCDatabaseCacheListenerInterface[list.size()]);
    }
    
    public synchronized void addListener(MOMCDatabaseCacheListenerInterface listener) {
        this._listenerList.add(MOMCDatabaseCacheListenerInterface.class,listener);
    }
    
    public synchronized void removeListener(MOMCDatabaseCacheListenerInterface listener) {
        this._listenerList.remove(MOMCDatabaseCacheListenerInterface.class,listener);
    }

    /**
     * Returns at once when there are no listeners. Otherwise delivery is queued on the task
     * runner, so listeners run on its thread and not on the caller's, and each event is delivered
     * in its own task.
     */
    protected void dispatchEvent(final MOMCDatabaseCacheEvent event) {
        if(this._listenerList.getListenerCount() == 0)return;
        this.getTaskRunner().addTask(new Runnable() {
            public void run() {
                MOMCDemandBasedDatabaseCache.this
                    .performDispatchEvent(event);
            }
        });
    }

    protected synchronized MOMCRecordSetCache getRecordSetCache() {
        return this._recordSetCache;
    }
    
    /**
     * Walks the pairs from the end, so the listener added last is told first. The event id picks
     * the callback, and an id not listed here reaches no listener.
     */
    protected void performDispatchEvent(MOMCDatabaseCacheEvent event) {
        String 
            eventID = event.getID();
        Object[]
            listeners = this._listenerList.getListenerList();

        if(listeners.length == 0)return;
        for(int i = listeners.length - 2;i >= 0;i -= 2) {
            if(listeners[i] == MOMCDatabaseCacheListenerInterface.class) {
                if("cachedRecordsDidChange".equals(eventID))
                    ((MOMCDatabaseCacheListenerInterface)listeners[i + 1])
                        .cachedRecordsDidChange(event);
                else if("cacheSizeDidChange".equals(eventID))
                    ((MOMCDatabaseCacheListenerInterface)listeners[i + 1])
                        .cacheSizeDidChange(event);
                else if("errorDidOccur".equals(eventID))
                    ((MOMCDatabaseCacheListenerInterface)listeners[i + 1])
                        .errorDidOccur(event);
                else if("logoutDidOccur".equals(eventID))
                    ((MOMCDatabaseCacheListenerInterface)listeners[i + 1])
                        .logoutDidOccur(event);
                else if("recordSetDidChange".equals(eventID))
                    ((MOMCDatabaseCacheListenerInterface)listeners[i + 1])
                        .recordSetDidChange(event);
                else if("indexOfReferenceRecordDidUpdate".equals(eventID))
                    ((MOMCDatabaseCacheListenerInterface)listeners[i + 1])
                        .indexOfReferenceRecordDidUpdate(event);
                else if("indexOfReferenceRecordDidChange".equals(eventID))
                    ((MOMCDatabaseCacheListenerInterface)listeners[i + 1])
                        .indexOfReferenceRecordDidChange(event);
                else if("referenceRecordDidChange".equals(eventID))
                    ((MOMCDatabaseCacheListenerInterface)listeners[i + 1])
                        .referenceRecordDidChange(event);
            }
        }
    }
    
    /**
     * Created on first use and named after this cache's toString, then reused for every later
     * event.
     */
    protected MOTaskRunner getTaskRunner() {
        if(this._taskRunner == null)
            this._taskRunner = new MOTaskRunner(
                "Database Record Cache: " + this.toString()
            );
        return this._taskRunner;
    }

    /**
     * Passed to the record set cache as its event sink. The weak reference keeps that cache from
     * holding this database cache alive, and dispose cuts the link when the record set is
     * replaced.
     */
    protected static class EventDispatcherAPI 
        implements MOMCRecordSetCacheEventDispatcherInterface 
    {
        private WeakReference _cacheRef;

        public EventDispatcherAPI(MOMCDemandBasedDatabaseCache cache) {
            super();
            this._cacheRef = new WeakReference(cache);
        }

        public synchronized void dispose() {
            this._cacheRef = null;
        }
        
        public synchronized MOMCDemandBasedDatabaseCache getCache() {
            if(this._cacheRef == null)return null;
            return (MOMCDemandBasedDatabaseCache)this._cacheRef.get();
        }
        
        public synchronized MOMCDatabaseCacheInterface getEventSource() {
            return this.getCache();
        }

        /**
         * Forwards the changed index range, firstIndex to lastIndex, as a cachedRecordsDidChange
         * event.
         */
        public void fireCachedRecordsDidChange(long firstIndex,long lastIndex) {
            MOMCDemandBasedDatabaseCache
                cache = this._validateCache();
            
            if(cache == null)return;
            cache.dispatchEvent(new MOMCDatabaseCacheEvent(
                this.getEventSource(),
                "cachedRecordsDidChange",
                firstIndex,lastIndex
            ));
        }
        
        public void fireCacheSizeDidChange() {
            MOMCDemandBasedDatabaseCache
                cache = this._validateCache();
            
            if(cache == null)return;
            cache.dispatchEvent(new MOMCDatabaseCacheEvent(
                this.getEventSource(),
                "cacheSizeDidChange"
            ));
        }

        /**
         * A connection error with LOGGED_OUT_ERROR_CODE becomes only a logoutDidOccur event. Every
         * other throwable, including other connection errors, becomes errorDidOccur.
         */
        public void fireErrorDidOccur(Throwable t) {
            MOMCDemandBasedDatabaseCache
                cache = this._validateCache();
            
            if(cache == null)return;
            if(t instanceof MOMCConnectionException) {
                MOMCConnectionException 
                    e = (MOMCConnectionException)t;
                int 
                    err = e.getErrorCode();

                if(err == MOMCDemandBasedDatabaseCache.LOGGED_OUT_ERROR_CODE) {
                    cache.dispatchEvent(new MOMCDatabaseCacheEvent(
                        this.getEventSource(),
                        "logoutDidOccur",t
                    ));
                    return;
                }
            }
            cache.dispatchEvent(new MOMCDatabaseCacheEvent(
                this.getEventSource(),
                "errorDidOccur",t
            ));
        }
        
        public void fireIndexOfReferenceRecordDidChange() {
        }
        
        public void fireIndexOfReferenceRecordDidUpdate() {
        }
        
        public void fireRecordSetDidChange() {
            MOMCDemandBasedDatabaseCache
                cache = this._validateCache();
            
            if(cache == null)return;
            cache.dispatchEvent(new MOMCDatabaseCacheEvent(
                this.getEventSource(),
                "recordSetDidChange"
            ));
        }
        
        public void fireReferenceRecordDidChange() {
        }

        /**
         * Returns null once dispose has run or the cache has been collected, and each fire method
         * then drops its event.
         */
        private synchronized MOMCDemandBasedDatabaseCache _validateCache() {
            MOMCDemandBasedDatabaseCache
                cache = this.getCache();
            Object
                eventSource = this.getEventSource();
            
            if(cache == null || eventSource == null)return null;
            return cache;
        }
    }
}
