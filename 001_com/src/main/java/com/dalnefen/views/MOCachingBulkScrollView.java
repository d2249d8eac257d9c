package com.dalnefen.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOThreadPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * A scrolling view for lists of items in a backing data store that caches
 * the items around the displayed range, fetching them from the model in a
 * background thread.
 *
 * If the view asks for items that are in the cache, the cached
 * representation is used; otherwise a placeholder is shown and the
 * item is scheduled for fetching.
 *
 * @see com.dalnefen.views.MOBulkScrollView
 * @see com.dalnefen.views.MOBulkScrollModelInterface
 */

public class MOCachingBulkScrollView extends MOBulkScrollView {

    /**
     * Default multiplier applied to the padded page size; 5 means about five pages of items are
     * cached.
     */
    public static final float DEFAULT_CACHE_SIZE_FACTOR = 5f;

    public MOCachingBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model) {
        super(uiRealm, model);
        _init();
    }

    public MOCachingBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model, MOComponentFactoryInterface uItemFactory) {
        super(uiRealm, model, uItemFactory);
        _init();
    }

    /**
     * By default, the MOCachingBulkScrollView caches DEFAULT_CACHE_SIZE_FACTOR times
     * the size of what can represented in a page of the size in items.
     * For example, if 12 items appear at a time, then the cache may hold about 60
     * items (5 * 12) including those on screen.
     *
     * @return the factor that will be applied to the size in items to get how large the cache should be
     */
    public float cacheSizeFactor() {
        return _cacheSizeFactor;
    }

    /**
     * Sets the factor applied to the number of items in a page when
     * computing what absolute size the view should set its cache at.
     * <p>
     * A cache factor value below 1.0 is raised to 1.0, which results in
     * just enough items retrieved to make up the items in a page.
     *
     * @param factor is the factor describing how many items should be fetched to cache them when making the view
     */
    public void setCacheSizeFactor(float factor) {
        // Values below 1 are clamped to 1, so the cache always holds at least one padded page.
        if( factor < 1 ) factor = 1f;
        _cacheSizeFactor = factor;
    }

    /**
     * Returns the current size of the cache.  The cache stores items
     * for a range of items that has size less than or equal to
     * what the cacheSizeFactor setting would indicate, but never more than it.
     *
     * @return the current number of items in the cached range (for all pages)
     */
    public int cacheSize() {
        return _cacheSize;
    }

    /**
     * Returns the lowest index currently cached by the view.
     * Items between cacheStart and cacheEnd are potentially
     * available whenever the state of the cache is not invalid.
     *
     * @return the lowest-indexed item cached by the view
     */
    public int cacheStart() {
        return _cacheStart;
    }

    /**
     * Returns the highest index currently cached by the view.
     * Items between cacheStart and cacheEnd are potentially
     * available whenever the state of the cache is not invalid.
     *
     * @return the highest-indexed item cached by the view
     */
    public int cacheEnd() {
        return _cacheEnd;
    }

    /**
     * Clears the cache and resets its range.
     */
    public void invalidateCache() {
        if (_cachedItemsMap != null) {
            // Resetting the range under the map lock keeps readers that use the same lock from
            // seeing an empty map with a stale range.
            synchronized (_cachedItemsMap) {
                _cachedItemsMap.clear();
                _cacheStart = 0;
                _cacheEnd = 0;
                _cacheItemsPerPage = 0;
                _cacheMidpoint = -1;
            }
        }
    }

    public void bulkScrollModelDataSourceDidChange(MOBulkScrollModelEvent event) {
        super.bulkScrollModelDataSourceDidChange(event);
        // The data source has been replaced, so cached items no longer match their indices and
        // every one is dropped.
        invalidateCache();
        refresh();
    }

    public void bulkScrollModelDidUpdate(MOBulkScrollModelEvent event) {

         // If we are currently caching some of the items
         // that the model is speaking of, then we should
         // reschedule them for the background to prefetch;
         // otherwise the whole cache is dropped.

        int first = event.affectedFirstItemIndex();
        int last  = event.affectedLastItemIndex();

        // The affected range is clipped to the cached range. If the two do not overlap, last ends
        // up below first and the else branch drops the whole cache.
        if( first < cacheStart() ) {
            first = cacheStart();
        }

        if( last > cacheEnd() ) {
            last = cacheEnd();
        }

        if (first >= 0 && last >= first) {
            invalidateCachedItemsInRange(first, last);
        } else {
            invalidateCache();
            refresh();
        }

        super.bulkScrollModelDidUpdate(event);
    }

    public void setModel(MOBulkScrollModelInterface model) {
        // The cache is cleared only when the model is actually replaced; setting the same model
        // again keeps it.
        if (model != model()) {
            invalidateCache();
        }
        super.setModel(model);
    }

    protected void deferRepaint() {
        // schedule() increases a pending count and returns the one shared refresher, so several
        // requests can be queued against a single Runnable.
        SwingUtilities.invokeLater(_refresher.schedule());
    }

    protected int cachedFirstDisplayedIndex() {
        synchronized(_cachePendingSet) {
            return _cachedFirstDisplayIndex;
        }
    }

    protected void setCacheDisplayedRange(int firstIndex, int lastIndex) {

        int itemsPerPage = itemsPerPage();

         // pad the page by a line above and below, since the view
         // may round up the page size.

        itemsPerPage += 2 * itemsPerLine();

        int limit = model().getItemCount();

         // the cache size is in proportion to the page size:

        float factor = this.cacheSizeFactor();

        // Continuing the example with factor 5: cacheSize = 100, which leaves 80 invisible items,
        // 40 before and 40 after the range.
        int cacheSize = (int) (factor * (float) itemsPerPage);

         // The items outside the page are split evenly
         // before and after the displayed range.

        int invisibleItemCount = cacheSize - itemsPerPage;
        int halfInvisible      = invisibleItemCount / 2;

         // make sure the cache doesn't grow out of bounds; aligning
         // it to the bottom or top of the model when necessary.

        int cacheStart = firstIndex - halfInvisible;
        // The after side gets the remainder, so an odd count gives the extra item to the later
        // end.
        int cacheEnd   = lastIndex + (invisibleItemCount - halfInvisible);

        if( cacheStart < 0 ) {
            cacheStart = 0;
        }

        if (cacheEnd >= limit) {
            // With an empty model (limit 0) cacheEnd becomes -1, and the range can be empty or
            // inverted.
            cacheEnd = limit-1;
        }

         // set the new cache size now, according to the range that is
         // actually cached.

        int actualCacheSize = (cacheEnd - cacheStart + 1);

        setCacheSize( actualCacheSize );

        // Lock order is always map first, then pending set. startFetchThread takes the pending set
        // and then _isFetchingLock, and no path takes them the other way round.
        synchronized (_cachedItemsMap) {
            synchronized (_cachePendingSet) {
                _cachedFirstDisplayIndex = firstIndex;
                _cacheStart = cacheStart;
                _cacheEnd = cacheEnd;
                _cacheItemsPerPage = itemsPerPage;
                // Pruning happens before scheduling, so items dropped here can be fetched again if
                // they fall back into range.
                pruneCacheOutsideRange(cacheStart, cacheEnd);

                 // let the model know what's coming; that way
                 // it can be ready to get the job done later.

                model().prepareItemsForDisplay(firstIndex, lastIndex, itemsPerPage, cacheSize );

                // Clearing the pending set drops requests for the old range. The displayed items
                // are then scheduled first, since scheduleItemsForCache puts each new batch ahead
                // of what is already pending.
                _cachePendingSet.clear();

                 // The items the user is seeing go at the head
                 // of the 'fetch pending' list, followed by the
                 // items before and after them:

                scheduleItemsForCache(firstIndex, lastIndex);

                 // going upward from the displayed range:
                scheduleItemsForCache(cacheStart, firstIndex-1);

                 // going down from the displayed range:
                scheduleItemsForCache(lastIndex+1, cacheEnd);
            }
        }
    }

    protected void setCacheSize(int size) {
        _cacheSize = size;
    }

    protected void invalidateCachedItemsInRange(int startIndex, int endIndex) {
        // The range is read before any lock is taken.
        int cacheStart = cacheStart();
        int cacheEnd = cacheEnd();

        synchronized (_cachedItemsMap) {
            Set cachedItems = _cachedItemsMap.keySet();
            Object[] indices = cachedItems.toArray();

            for (int i = 0; i < indices.length; i++) {
                int index = ((Number) indices[i]).intValue();
                if (index >= startIndex && index <= endIndex) {
                    // Items are removed from the whole requested range, but only the part inside
                    // the cached range is fetched again.
                    removeItemFromCache((Number)indices[i]);
                }
            }

        }

        if( startIndex < cacheStart ) {
            startIndex = cacheStart;
        }

        if (endIndex > cacheEnd) {
            endIndex = cacheEnd;
        }

        scheduleItemsForCache(startIndex, endIndex);
    }

    /**
     * Adds items *not* already in the cache for later fetching to
     * the _cachePendingSet Set object.  The range is inclusive of the end values.
     * <p>
     * The items are placed at the *front* of the pending list,
     * ahead of the items already pending.
     * <p>
     * The method also ensures that the background process retrieving items to
     * cache is started when there are pending items.
     * <p>
     * The method synchronizes on the cache map and the pending set.
     *
     * @param startIndex is the first index of an item that should be made available
     * @param endIndex is the last index of an item that should be made available
     */
    protected void scheduleItemsForCache(int startIndex, int endIndex) {
        if( startIndex >= 0 && startIndex <= endIndex ) {
            Set cachedItems;

            synchronized (_cachedItemsMap) {
                // A copy of the map's keys is taken, since removeAll below reads it after the
                // map lock has been released.
                cachedItems = new HashSet(_cachedItemsMap.keySet());
            }

            synchronized(_cachePendingSet) {
                Set scheduleSet = new LinkedHashSet();
                // The new range is built first and the old pending entries are appended after it.
                // A LinkedHashSet keeps that order and drops duplicates, so the new range is
                // fetched first.
                for(int i = startIndex; i <= endIndex; i++) scheduleSet.add(new Integer(i));
                scheduleSet.addAll(_cachePendingSet);
                _cachePendingSet.clear();
                _cachePendingSet.addAll(scheduleSet);

                // Items already cached are never queued again.
                _cachePendingSet.removeAll(cachedItems);

                if (_cachePendingSet.size() > 0) {
                    startFetchThread();
                }
            }
        }
    }

    protected void pruneCacheOutsideRange(int firstIndex, int lastIndex) {
        synchronized(_cachedItemsMap) {
            // The keys are copied to an array first, because removing entries while iterating the
            // key set would fail.
            Number[] indices = (Number[]) _cachedItemsMap.keySet().toArray(new Number[0]);
            for(int i = 0; i < indices.length; i++) {
                Number indexObj = indices[i];
                int index = indexObj.intValue();
                if ((index < firstIndex || index > lastIndex)) {
                    removeItemFromCache(indexObj);
                }
            }
        }
    }

    protected Object retrieveItemFromCache(Number indexObj) {
        synchronized(_cachedItemsMap) {
            return _cachedItemsMap.get(indexObj);
        }
    }

    protected void removeItemFromCache(Number indexObj) {
        synchronized(_cachedItemsMap) {
            _cachedItemsMap.remove(indexObj);
        }
    }

    protected void storeItemInCache(Number indexObj, Object item) {
        synchronized(_cachedItemsMap) {

             // the range around the cache midpoint is computed
             // but not yet used when storing items.

            int startRange = _cacheMidpoint;
            // startRange and endRange are computed but never used.
            int endRange = startRange + (_cacheEnd-_cacheMidpoint)/2;

            indexObj.intValue();

            _cachedItemsMap.put(indexObj, item);
        }
    }

    protected boolean isFetching() {
        synchronized(_isFetchingLock) {
            return _isFetching;
        }
    }

    protected void setIsFetching(boolean flag) {
        synchronized(_isFetchingLock) {
            _isFetching = flag;
        }
    }

    protected void startFetchThread() {
        synchronized(_cachePendingSet) {
            synchronized(_isFetchingLock) {
                // The flag check and the set are done under one lock, so at most one fetch task is
                // started at a time.
                if (!isFetching()) {

                    setIsFetching(true);

                    _MOCBSVThread runnable = new _MOCBSVThread(this, _cachePendingSet);

                    MOThreadPool.sharedThreadPool().start(runnable);
                }
            }
            // Wakes a fetch task that is waiting on the pending set, so it picks up the new
            // entries without waiting out its timeout.
            _cachePendingSet.notify();
        }
    }

    protected Object getItemForIndex(int index) {
        Object retVal;

        synchronized(_cachedItemsMap) {
            retVal = retrieveItemFromCache( new Integer(index) );
        }

        if( retVal == null) {
            scheduleItemsForCache(index, index);
            // On a cache miss the item is queued and a placeholder is returned; a later repaint
            // shows the real item.
            retVal = createUnknownItemComponent();
        }

        return retVal;
    }

    protected boolean isComponentAvailableForIndex(int index) {
        boolean retVal;

         // to test for availability, the cache is only checked;
         // nothing is scheduled for caching.

        synchronized(_cachedItemsMap) {
            retVal = retrieveItemFromCache( new Integer(index) ) != null;
        }

        return retVal;
    }

    /**
     * When the displayed range has changed, this moves the cache
     * to the new range: items outside it are pruned, the cache size
     * is updated, the model is informed of the range, and the items
     * in the range are scheduled for retrieval.
     *
     * @param startIndex is the item index of the topmost/leftmost cell in the current view
     * @param lastIndex is the item index of the bottommost/rightmost cell in the current view
     */
    protected void prepareToRetrieveItemsFromIndex(int startIndex, int lastIndex) {
        int itemCount = lastIndex - startIndex + 1;

        // The cache is moved only when the first visible index or the page size has changed. Note
        // that _cacheItemsPerPage holds the padded count.
        if (startIndex >= 0 &&
                ((startIndex != cachedFirstDisplayedIndex() || _cacheItemsPerPage != itemCount))) {
            setCacheDisplayedRange(startIndex, lastIndex);
        }

    }

    /**
     * Encapsulates refreshing of the container;
     * it is to be passed to SwingUtilities invokeLater.
     */

    private class _MOCBSVRunRefresh implements Runnable {

        public _MOCBSVRunRefresh() {

        }

        public _MOCBSVRunRefresh schedule() {
            synchronized (_lock) {
                _scheduleCount++;
            }

            return this;
        }

        public void run() {

             // the pending schedule count is decremented, but
             // every run refreshes the view and then resets the count.

            int count;

            synchronized (_lock) {
                // count is forced to 0, so every run refreshes; queued schedules are not combined
                // into one refresh.
                _scheduleCount--;
                count = 0;
            }

            if( count <= 0 ) {
                refresh();
                synchronized (_lock) {
                    _scheduleCount = 0;
                }
            }
        }

        private Object _lock = new Object();
        private int _scheduleCount = 0;
    }

    /**
     * Provides support for getting items in a different thread, but then
     * updating on the event dispatching thread.
     */
    private static class _MOCBSVThread
            implements Runnable {

        public boolean shouldRunFlag = true;

        public boolean isRunningFlag = false;

        public _MOCBSVThread(MOCachingBulkScrollView view, Set pendingSet) {
            _pendingSet = pendingSet;
            _view = view;
        }

        public void run() {

            MOBulkScrollModelInterface model = _view.model();
            boolean itemsPendingFlag = false;
            Number indexObj;
            Object displayObj;
            boolean viewNeedsUpdate = false;

            int fetchCount = 0;

            isRunningFlag = true;

             // without a pending set or a valid model,
             // the thread does nothing.

            if ( _pendingSet != null && model != null && model.isValid()) {
                do {

                     // take the next index from the pending set, without holding
                     // the lock while fetching the item from the model.

                     // The "itemsPendingFlag" is set when there are more items after the
                     // next one taken from the set.

                    model = _view.model();
                    itemsPendingFlag = false;
                    indexObj = null;

                    synchronized (_pendingSet) {
                        Iterator iterator = _pendingSet.iterator();
                        if (iterator.hasNext()) {
                            indexObj = (Number) iterator.next();
                            // The index is removed while the lock is held and the item is fetched
                            // after it is released, so scheduling is not blocked during getItem.
                            iterator.remove();
                            itemsPendingFlag = iterator.hasNext();
                            iterator = null;
                        }
                    }


                    if( indexObj != null ) {

                        displayObj = null;

                        if ( model != null && model.isValid() ) {
                            try {

                                displayObj = model.getItem(indexObj.intValue());

                                if( displayObj != null && _view.model() == model) {
                                    fetchCount++;
                                    _view.storeItemInCache(indexObj, displayObj);
                                    viewNeedsUpdate = true;
                                    displayObj = null;
                                } else {
                                    // A null item is not cached. It is dropped and not queued
                                    // again by this task.
                                    _view.removeItemFromCache(indexObj);
                                }
                            } catch (MOItemUnavailableException iue) {
                                // An unavailable item is skipped and not retried, unless something
                                // schedules it again.
                                iue.printStackTrace();
                            }
                        }
                    }

                    if( !itemsPendingFlag ) {
                        if (viewNeedsUpdate) {
                            _view.deferRepaint();
                            viewNeedsUpdate = false;
                        }
                        synchronized (_pendingSet) {

                             // wait until another thread notifies this set
                             // that new items have been scheduled for caching,
                             // or until the timeout passes.

                            try {
                                _pendingSet.notify();
                                // Waits up to 1000 ms for newly scheduled items before the loop
                                // decides whether to exit.
                                _pendingSet.wait(1000);
                            } catch(InterruptedException ie) {
                                // not worried about it; we'll be back to ask for the _pendingSet one
                            }
                        }
                    }

                    synchronized (_pendingSet) {
                        // Setting isFetching under the pending-set lock means a scheduler that
                        // adds items after this point sees false and starts a new task.
                        shouldRunFlag = (model != null && model.isValid()) && (_pendingSet.size() > 0);
                        _view.setIsFetching(shouldRunFlag);
                    }

                } while ( shouldRunFlag );
            } else if (_view != null) {
                _view.setIsFetching(false);
            }

             // nothing more left to fetch; we're no longer operating.

            isRunningFlag = false;

             // drop the references so the set and the view
             // can be collected.

            _pendingSet = null;
            // Clearing the references lets the view be garbage-collected even while the pool keeps
            // this Runnable.
            _view = null;

        }

        private Set _pendingSet;
        private MOCachingBulkScrollView _view;
    }

    private void _init() {
        _refresher = new _MOCBSVRunRefresh();
    }

     // Items from the view's model in cache:
    private Map _cachedItemsMap = new HashMap();

     // the first item currently being displayed
     // by the view; this is indicative of where
     // cache will need to be placed during a request.
    private int _cachedFirstDisplayIndex = -1;

     // the highest index in the cached range
    private int _cacheEnd = 0;

     // the number of items per page the cached range was computed for
    private int _cacheItemsPerPage = 0;

    private int _cacheMidpoint = -1; // will be -1 if cache is not yet set
    private Set _cachePendingSet = new LinkedHashSet();

    private int _cacheSize = 0;
    private float _cacheSizeFactor = DEFAULT_CACHE_SIZE_FACTOR;

     // the lowest index in the cached range
    private int _cacheStart = 0;

     // whether the fetch thread is running, and the lock guarding that flag
    private boolean _isFetching;
    private Object _isFetchingLock = new Object();

    private _MOCBSVRunRefresh _refresher;

}
