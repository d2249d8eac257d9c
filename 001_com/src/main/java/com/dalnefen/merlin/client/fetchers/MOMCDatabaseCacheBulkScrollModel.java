package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheEvent;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerAdapter;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerInterface;
import com.dalnefen.merlin.core.event.MOMCFieldValueAdapter;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOAbstractBulkScrollModel;

import java.awt.Dimension;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Implements the data source for a "bulk" MOScrollView, by fetching a block of database
 * records from an MOMCDatabaseCache.
 * 
 * This implementation is not "lazy", but is more like the "active lookahead" style of 
 * database cache.  This class uses a MOTaskRunner to control a single thread on which to
 * use the database cache to cache records.
 */

public class MOMCDatabaseCacheBulkScrollModel extends MOAbstractBulkScrollModel
{
    /**
     * Builds the model with a thumbnail cache of its own, created from the database cache's
     * connection with a 128x128 desired size.
     */
    public MOMCDatabaseCacheBulkScrollModel(MOMCDatabaseCacheInterface dbCache)
    {
        super();
        _init(dbCache, null);
    }
    
    /**
     * When thumbCache is null this behaves like the single-argument constructor and creates a
     * default thumbnail cache.
     */
    public MOMCDatabaseCacheBulkScrollModel(MOMCDatabaseCacheInterface dbCache, MOMCThumbnailCache thumbCache)
    {
        super();
        _init(dbCache, thumbCache);
    }
    
    /**
     * Detaches the listeners from both caches. The setters only unregister when the new value is
     * null; they never store null, so both getters still return the old caches afterwards.
     */
    public void dispose()
    {
        setThumbnailCache(null);
        setDatabaseCache(null);
    }
    
    //
    // Properties
    //
    private MOMCDatabaseCacheInterface _databaseCache;
    public MOMCDatabaseCacheInterface databaseCache()
    {
        synchronized(this) {
            return _databaseCache; }
    }
    /**
     * The listener moves from the old cache to the new one. Passing null only unregisters, and the
     * field keeps the old cache, so later calls such as getRecordSet() still reach it.
     */
    public void setDatabaseCache(MOMCDatabaseCacheInterface cache)
    {
        MOMCDatabaseCacheInterface cc = databaseCache();
        if (cache != cc) {
            // unregister from this cache, if any
            if (cc != null) {
                cc.removeListener(_databaseCacheListener); }
            // register for notifications from the new one
            if (cache != null) {
                synchronized(this) {
                    _databaseCache = cache; }
                cache.addListener(_databaseCacheListener); } }
    }
    
    private MOMCThumbnailCache _thumbnailCache;
    public MOMCThumbnailCache thumbnailCache()
    {
        synchronized(this) {
            return _thumbnailCache; }
    }
    /**
     * Follows the same rule as setDatabaseCache(): null unregisters the listener but leaves the
     * field unchanged.
     */
    public void setThumbnailCache(MOMCThumbnailCache cache)
    {
        MOMCThumbnailCache cc = thumbnailCache();
        if (cache != cc) {
            // unregister from this cache, if any
            if (cc != null) {
                cc.removeListener(_thumbnailCacheListener); }
            // register for notifications from the new one
            if (cache != null) {
                synchronized(this) {
                    _thumbnailCache = cache; }
                cache.addListener(_thumbnailCacheListener); } }
    }
    
    /**
     * Delegates to the database cache, so it throws if no cache was ever set.
     */
    public MOMCRecordSetInterface getRecordSet()
    {
        return databaseCache().getRecordSet();
    }
    
    public void setRecordSet(MOMCRecordSetInterface rs)
    {
        databaseCache().setRecordSet(rs);
    }
    
    /**
     * The broker has its own lock, so reading it in getItem() does not contend with the cache
     * getters, which lock on this.
     */
    private Object _displayableRecordBrokerLock = new Object();
    private MOMCDisplayableRecordBrokerInterface _displayableRecordBroker;
    public MOMCDisplayableRecordBrokerInterface getDisplayableRecordBroker()
    {
        synchronized(_displayableRecordBrokerLock) {
            return _displayableRecordBroker; }
    }
    public void setDisplayableRecordBroker(MOMCDisplayableRecordBrokerInterface broker)
    {
        synchronized(_displayableRecordBrokerLock) {
            _displayableRecordBroker = broker; }
    }
    
    //
    // Data source
    //
    public Object getItem(int index)
    {
        // Returns null until a broker is set. Without a broker the record is not touched, so no
        // fetch is triggered.
        Object retVal = null;
        MOMCDisplayableRecordBrokerInterface broker = getDisplayableRecordBroker();
        if (broker != null) {
        	MOMCRecordInterface record = databaseCache().getRecordAtIndex(index);
        	retVal = broker.getDisplayableObjectForRecord(record);
            if (record != null) {
                // Each record gets the shared field listener only once. Without this map, every
                // repaint that calls getItem() would add another listener, and one change would
                // fire many updates. The map holds records weakly, so records that are no longer
                // used drop out of it.
                synchronized(_fieldValueListenerByRecord) {
                    if (_fieldValueListenerByRecord.get(record) == null) {
                        record.addFieldValueListener(_fieldValueListener);
                        _fieldValueListenerByRecord.put(record, _fieldValueListener); } } } }
        return retVal;
    }
    
    public int getItemCount()
    {
        MOMCRecordSetInterface rs = getRecordSet();
        if (rs != null) {
            return rs.size(); }
        return 0;
    }
    
    /**
     * Only the newest request matters. Older queued tasks are purged under the runner lock, so a
     * burst of scroll events ends up costing one fetch.
     */
    public void prepareItemsForDisplay(int startIndex, int endIndex, int pageSize, int cacheSize)
    {
        MOTaskRunner runner = prepareItemsTaskRunner();
        synchronized(runner) {
            // Look at the optimal cache metrics we had before, and try to avoid thrashing the cache contents
            CacheMetrics oldMx = this.getOptimalCacheMetrics();
            // When the visible range already lies inside the last requested range and the cache
            // size has not grown, the earlier, larger size is kept. For example, with old metrics
            // of 0..99 and size 200, a request for 10..50 with size 150 runs with size 200. This
            // stops the cache from shrinking and then regrowing as the user scrolls.
            if (startIndex >= oldMx.startIndex && endIndex <= oldMx.endIndex && cacheSize <= oldMx.cacheSize) {
                // Use the info that we already gave the database cache, instead of what this scroll view is specifying.
                // If we ever receive a request for the __same_size_ cache contents, we won't heuristically recompute the start index.
                // Additionally (i.e. in the case that the cache size was reduced but most of it still contains displayed records)
                // We'll keep the larger cache size so that it doesn't wind up oscillating back and forth.
                if (oldMx.cacheSize > cacheSize) {
                    cacheSize = oldMx.cacheSize; } }
            else {
                // Update the cache metrics to the new required minimum.
                oldMx.startIndex = startIndex;
                oldMx.endIndex = endIndex;
                oldMx.cacheSize = cacheSize; }
            // Purge all existing tasks from the runner, because they're now obsoleted.
            runner.purgeTasks();
            runner.addTask(new _PrepareItemsTask(startIndex, endIndex, pageSize, cacheSize)); }
    }
    
    public void fireItemsUpdated(int first, int last)
    {
        fireItemsUpdatedAndScroll(first, last, -1);
    }
    
    /**
     * A negative index means "update without scrolling", which is how fireItemsUpdated() calls
     * this.
     */
    public void fireItemsUpdatedAndScroll(int first, int last, int index)
    {
        if (index >= 0) {
            super.fireItemsUpdatedAndScroll(first, last, index); }
        else {
            super.fireItemsUpdated(first, last); }
    }
    
    //
    // Backend
    //
    protected static class CacheMetrics 
    {
        public int startIndex = 0;
        public int endIndex = 0;
        public int cacheSize = 0;
    };
    private CacheMetrics _optimalCacheMetrics;
    /**
     * Created lazily and only touched while holding the task runner's lock in
     * prepareItemsForDisplay().
     */
    protected CacheMetrics getOptimalCacheMetrics()
    {
        if (_optimalCacheMetrics == null) {
            _optimalCacheMetrics = new CacheMetrics(); }
        return _optimalCacheMetrics;
    }
    
    private MOTaskRunner _prepareItemsTaskRunner;
    protected MOTaskRunner prepareItemsTaskRunner()
    {
        return _prepareItemsTaskRunner;
    }

    private class _PrepareItemsTask extends MORunnable
    {
        private int _startIndex;
        private int _endIndex;
        private int _pageSize;
        private int _cacheSize;
        
        public _PrepareItemsTask(int start, int end, int pageSize, int cacheSize)
        {
            super();
            _startIndex = start;
            _endIndex = end;
            _pageSize = pageSize;
            _cacheSize = cacheSize;
        }
        
        /**
         * isRunning() is checked before and after reading the item count, so a task that was
         * purged while waiting does not disturb the cache.
         */
        public void run()
        {
            if (!isRunning()) {
                return; }
            int firstDisplayed = _startIndex;
            int lastDisplayed = _endIndex;
            int pageSize = _pageSize;
            int cacheSize = _cacheSize;
            // A cache size of zero or less means nothing is prefetched, and the cache setup is
            // left as it is.
            if (cacheSize > 0) {
                MOMCDatabaseCacheInterface cache = databaseCache();
                long size = getItemCount();
                if (!isRunning()) {
                    return; }
                try
                {
                    // Silently stop fetching.  Don't invoke cachedRecordsDidChange(), as we will do
                    // the same amount of work here just to set up the right state.
                    // This will also stop all preceding prepareItemsForDisplay() requests.
                    cache.stopFetching();
                    
                    // All required info for the cache must be set up atomically, or the database cache 
                    // will momentarily be in an inconsistent state.
                    synchronized(cache) {
                        // Set up the cache
                        MOMCRecordInterface record = cache.getRecordAtIndex(firstDisplayed);
                        if (cache.getCacheSize() != cacheSize) {
                            System.err.println("MOMCDatabaseCacheBulkScrollModel._PrepareItemsTask.run(): new cache size = " + cacheSize);
                            cache.setCacheSize(cacheSize); }
                        cache.setPageSize(new Integer(pageSize));
                        cache.setReferenceRecordAtIndex(record, firstDisplayed); }
                    // Fetch what we have to display, plus more, by reading it from the cache synchronously.
                    int displayedCount = (_endIndex - _startIndex + 1);
                    int beforeCount = (cacheSize - displayedCount) / 2;
                    int afterCount = (cacheSize - beforeCount - displayedCount);
                    for (int i = 1; i <= beforeCount; ++i) {
                        if ((firstDisplayed - i) >= 0) {
                            cache.getRecordAtIndex(firstDisplayed - i); } }
                    for (int i = 0; i < afterCount; ++i) {
                        cache.getRecordAtIndex(firstDisplayed + displayedCount + i); }
                    // The visible rows are read last, once the surrounding range has been
                    // requested.
                    for (int i = 0; i < displayedCount; ++i) {
                        cache.getRecordAtIndex(firstDisplayed + i); } }
                catch (MOMCException ex)
                {
                    ex.printStackTrace();
                } }
        }
    }
    
    private class _ThumbnailCacheListener implements MOMCThumbnailCacheListenerInterface
    {
        /**
         * Repaints only the row of a record that the database cache still holds; a negative index
         * is ignored.
         */
        public void thumbnailIsAvailable(MOMCThumbnailCacheEvent e)
        {
            MOMCDatabaseCacheInterface dbCache = databaseCache();
            long index = dbCache.getIndexOfRecord(e.getRecord());
            if (index >= 0) {
                fireItemUpdated((int)index); }
        }
        
        public void thumbnailFailedToLoad(MOMCThumbnailCacheEvent e) { }
        public void thumbnailWasRemovedFromCache(MOMCThumbnailCacheEvent e) { }
    }
    
    private class _DatabaseCacheListener extends MOMCDatabaseCacheListenerAdapter implements MOMCDatabaseCacheListenerInterface
    {
        public void cachedRecordsDidChange(MOMCDatabaseCacheEvent e)
        {
            MOMCDatabaseCacheInterface dbCache = e.getDatabaseCache();
            long firstIndex = e.getFirstIndex();
            long lastIndex = e.getLastIndex();
            // A negative first index means the change range is unknown, so (-1, -1) is passed on
            // to ask for a general refresh.
            if (firstIndex >= 0) {
                fireItemsUpdated((int)firstIndex, (int)lastIndex); }
            else {
                fireItemsUpdated(-1, -1); }
        }
        
        /**
         * Keeps the thumbnail cache at the same size as the database cache.
         */
        public void cacheSizeDidChange(MOMCDatabaseCacheEvent e)
        {
            // make the thumbnail cache the same size as the database cache
            thumbnailCache().setCacheSize(e.getDatabaseCache().getCacheSize());
        }
        
        /**
         * Purging and the data-source notification happen under the runner lock, so a concurrent
         * prepareItemsForDisplay() cannot queue a task against the old record set in between.
         */
        public void recordSetDidChange(MOMCDatabaseCacheEvent e)
        {
            // Purge prepareItemsForDisplay requests from the runner, because they're
            // now associated with a recordset which is no longer in use.  Then
            // notify the view that this data source is now completely different.
            MOTaskRunner runner = prepareItemsTaskRunner();
            synchronized(runner) {
                runner.purgeTasks();
                fireDataSourceChanged(); }
        }
        
        public void referenceRecordDidChange(MOMCDatabaseCacheEvent e)
        {
        }
        
        public void indexOfReferenceRecordDidChange(MOMCDatabaseCacheEvent e)
        {
            MOMCDatabaseCacheInterface cache = e.getDatabaseCache();
            long index = cache.getIndexOfReferenceRecord();
            System.err.println("\tMOMCDatabaseCacheBulkScrollModel._DatabaseCacheListener.indexOfReferenceRecordDidChange(): " + index);
            // Refreshes the whole cached window, from the first cached index through count-1 rows
            // after it.
            if (index >= 0) {
                int count = cache.getCountOfCachedRecords();
                if (count > 0) {
                    int first = (int)cache.getIndexOfFirstRecord();
                    int last = (first + count - 1);
                    fireItemsUpdated(first, last); } }
        }

        public void indexOfReferenceRecordDidUpdate(MOMCDatabaseCacheEvent e)
        {
            MOMCDatabaseCacheInterface cache = e.getDatabaseCache();
            long index = cache.getIndexOfReferenceRecord();
            System.err.println("\tMOMCDatabaseCacheBulkScrollModel._DatabaseCacheListener.indexOfReferenceRecordDidUpdate(): " + index);
            if (index >= 0) {
                // Only determine the first updated record index and update count if the new reference record's index is
                // known.  This determination depends upon the new reference record, so if it's -1 then the new index of
                // referenced record has yet to be determined.
                int cacheSize = cache.getCacheSize();
                // A negative first index means the window is not known yet. In that case only the
                // reference row is refreshed.
                long firstIndex = (int)cache.getIndexOfFirstRecord();
                if (firstIndex >= 0) {
                    int updateCount = cache.getCountOfCachedRecords();
                    fireItemsUpdated((int)firstIndex, (int)(firstIndex + updateCount - 1)); }
                else {
                    // Indicate that the item at the reference record's index was updated, since a) the full range of
                    // updated records is not yet known, b) the first updated record is easily known, and c) it can only
                    // be safely assumed that the record at the reference record's index was updated.
                    fireItemsUpdated((int)index, (int)index); } }
        }
    }
    
    /**
     * A static class holding the model only through a weak reference, so the listener, which
     * records keep for their lifetime, does not keep the model alive. Once the model is collected,
     * updates are ignored.
     */
    private static class _FieldValueListener extends MOMCFieldValueAdapter
    {
        private WeakReference _modelRef;
        
        public _FieldValueListener(MOMCDatabaseCacheBulkScrollModel bsvModel)
        {
            super();
            _modelRef = new WeakReference(bsvModel);
        }
        
        /**
         * Clears the reference once the model is gone, so later calls can skip the lookup.
         */
        public MOMCDatabaseCacheBulkScrollModel model()
        {
            MOMCDatabaseCacheBulkScrollModel retVal = null;
            if (_modelRef != null) {
                retVal = (MOMCDatabaseCacheBulkScrollModel)_modelRef.get();
                if (retVal == null) {
                    _modelRef = null; } }
            return retVal;
        }
        
        public void allFieldsDidUpdate(MOMCFieldValueEvent e)
        {
            _itemWasUpdated(e.getRecord(), e.getField());
        }
        
        public void fieldValueChanged(MOMCFieldValueEvent e)
        {
            _itemWasUpdated(e.getRecord(), e.getField());
        }
        
        private void _itemWasUpdated(MOMCRecordInterface rec, MOMCFieldSchemaInterface field)
        {
            MOMCDatabaseCacheBulkScrollModel model = model();
            if (model != null) {
                MOMCDatabaseCacheInterface dbCache = model.databaseCache();
                long index = dbCache.getIndexOfRecord(rec);
                if (index >= 0) {
                    // For records whose data type is TEXT_DATATYPE, the cached thumbnail is dropped
                    // when all fields update (field is null) or when an article text pane field
                    // changes, so it gets rendered again.
                    if (rec.getTypeOfData() == MOMCRecordInterface.TEXT_DATATYPE &&
                      (field == null || MOMCArticleTextPaneKit.isArticleTextPaneField(field.getName()))) {
                        model.thumbnailCache().clearThumbnailForRecord(rec); }
                    model.fireItemUpdated((int)index); } }
        }
    }
    private WeakHashMap _fieldValueListenerByRecord = new WeakHashMap(250);
    private _FieldValueListener _fieldValueListener;
    private _DatabaseCacheListener _databaseCacheListener;
    private _ThumbnailCacheListener _thumbnailCacheListener;
    
    /**
     * The listeners are created before the setters run because the setters register them. The task
     * runner gets a name that includes the cache, which tells runners apart.
     */
    private void _init(MOMCDatabaseCacheInterface dbCache, MOMCThumbnailCache thumbCache)
    {
        _databaseCacheListener = new _DatabaseCacheListener();
        _thumbnailCacheListener = new _ThumbnailCacheListener();
        _fieldValueListener = new _FieldValueListener(this);
        _prepareItemsTaskRunner = new MOTaskRunner("MOMCDatabaseCacheBulkScrollModel._prepareItemsTaskRunner: " + dbCache.toString());
        if (thumbCache == null) {
            thumbCache = new MOMCThumbnailCache(dbCache.connection());
            thumbCache.setDesiredThumbnailSize(new Dimension(128,128)); }
        setThumbnailCache(thumbCache);
        setDatabaseCache(dbCache);
    }
}
