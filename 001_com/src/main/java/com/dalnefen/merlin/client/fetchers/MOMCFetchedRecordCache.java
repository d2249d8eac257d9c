/*
 * Wraps one connection's database cache and a thumbnail cache, and maps between record indexes and
 * MOMCFetchedRecordInfo wrappers. Index and record lookups try the database cache first, then a
 * small cache of earlier fetch results, and only then query the record set inside an execution
 * context, storing what the query returns. A record-set listener clears that small cache whenever
 * the set's order, contents or size changes. A database-cache listener copies cache size onto the
 * thumbnail cache and turns errors and logouts into UI-realm notifications. terminate detaches the
 * listener and drops both caches.
 */
package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheFactory;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheEvent;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerInterface;
import com.dalnefen.merlin.core.event.MOMCRecordSetEvent;
import com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface;
import com.dalnefen.views.MORenderableInterface;

import java.awt.Dimension;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MOMCFetchedRecordCache
    extends MOUIRealmOwner
    implements MOMCFetchNotificationConstants
{
	
	// Inner Classes
	public static class Range
	{
		/**
		 * Holds a pair of indexes; the constructor does not check their order, but
		 * getIndexRangeForItems only builds ranges with lower at most upper.
		 */
		public Range(int lower, int upper)
		{
			_lower = lower;
			_upper = upper;
		}
		public int getLowerBound()
		{
			return _lower;
		}
		
		public int getUpperBound()
		{
			return _upper;
		}
		
		private int _lower;
		private int _upper;
	}
	
	// Accessor Methods
	public MOMCFetchedRecordCache(MOUIRealm uiRealm, MOMCConnectionInterface connection)
	{
		super(uiRealm);
		_init(connection);
	}
	
	public MOMCConnectionInterface connection()
	{
		return databaseCache().connection();
	}
	
	/*! Method to access a MOMCFieldUseDescriptorInterface for the primary
	 *  field we look at.
	 */
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
	{
		return thumbnailCache().getFieldUseDescriptor();
	}
	
	public MOMCDatabaseCacheInterface databaseCache()
	{
		return _databaseCache;
	}

	public MOMCThumbnailCache thumbnailCache()
	{
		return _thumbnailCache;
	}
	
	public MOMCRecordSetInterface getRecordSet()
	{
		MOMCDatabaseCacheInterface dbCache = databaseCache();
		
		if (dbCache == null)
			return null;
		
		return dbCache.getRecordSet();
	}
	
	public void setRecordSet(MOMCRecordSetInterface rs)
	{
		MOMCRecordSetInterface curRs = getRecordSet();
		
		// The database cache takes the new set before the listener moves; when rs is the same set,
		// the listener stays put, so it is never registered twice.
		databaseCache().setRecordSet(rs);
		if (rs != curRs) {
			if (curRs != null)
				curRs.removeRecordSetListener(_recordSetListener);
			if (rs != null)
				rs.addRecordSetListener(_recordSetListener);
		}
	}
	
	synchronized public boolean isValid()
	{
		return _isValid;
	}
	
	public int cacheSize()
	{
		return databaseCache().getCacheSize();
	}

    public void setCacheSize(Object sender, int size)
    {
    	databaseCache().setCacheSize(size);
    }

	//! Convenience methods

	/*! Returns the index of a given MOMCFetchedRecordInfo instance.
	 *  @return -1 If the record isn't in the record set,or the database
	 *  	cache is not initialized yet.
	 */
	public int indexForRecordInfo(MOMCFetchedRecordInfo info)
	{
		MOMCDatabaseCacheInterface dbCache = databaseCache();
		int retVal = -1;
		
		if (dbCache != null)
			retVal = (int) databaseCache().getIndexOfRecord(info.record());
		
		return retVal;
	}

	/**
	 * Each element must be a MOMCFetchedRecordInfo. Items that resolve to a negative index are
	 * skipped, and the smallest and largest remaining indexes are kept, so items at 7, 3 and 9
	 * give Range(3, 9); an empty collection or no resolvable item gives null.
	 */
	public Range getIndexRangeForItems(Collection recInfos){
		int lower = -1;
		int upper = -1;
		Iterator iter = recInfos.iterator();
		while(iter.hasNext()){
			MOMCFetchedRecordInfo recInfo = (MOMCFetchedRecordInfo) iter.next();
			int index = indexForRecordInfo(recInfo);
			if(index >= 0){
				if(lower == -1)
					lower = index;
				else if(index < lower)
					lower = index;
				if(upper == -1)
					upper = index;
				else if(index > upper)
					upper = index;
			}
		}
		if(lower != -1 && upper != -1)
			return new Range(lower, upper);
		return null;
	}

	/**
	 * Tries three sources in turn: the database cache, the fetch-operation cache by identifier,
	 * then a record-set query. A null info returns -1, and a canceled or failed query leaves the
	 * -1 from the second lookup and stores nothing.
	 */
	public long fetchIndexForRecordInfo(MOMCFetchedRecordInfo recInfo)
	{
		long retVal = -1;
		
		if (recInfo != null) {
			retVal = indexForRecordInfo(recInfo);
			if (retVal < 0) {
				retVal = _fetchOpCache.getIndexOfRecordIdentifier(recInfo.record().identifier());
				if (retVal < 0) {
					try
					{
						MOMCRecordSetInterface rs = getRecordSet();

						// The database query runs inside an execution context on the record set.
						// endExecutionContext runs even if determineIndexOf throws.
						rs.beginExecutionContext();
						try {
							retVal = rs.determineIndexOf(recInfo.record());
						} finally {
							rs.endExecutionContext();
						}
						
						// Cache the info so that the next call doesn't need
						//	to hit the database.
						_fetchOpCache.cacheRecordInfoAtIndex(recInfo, (int) retVal);
					}
					catch (MOMCCanceledException e)
					{
						
					}
					catch (MOMCException ce)
					{
						ce.printStackTrace();
					}	
				}
			}
		}
		return retVal;
	}

	public MOMCFetchedRecordInfo fetchRecordAtIndex(int index)
	{
		MOMCFetchedRecordInfo retVal = null;
		
		// A negative index skips every lookup and returns null.
		if (index >= 0) {
			MOMCFetchedRecordInfo recInfo = infoForIndex(index);
			
			if (recInfo != null) {
				retVal = recInfo;
			} else {
				retVal = _fetchOpCache.getInfoForIndex(index);
				if (retVal == null) {
					MOMCRecordSetInterface rs = getRecordSet();
					// We need to actually get the record
					try
					{
						rs.beginExecutionContext();
						List recs;
						try {
							// Asks for exactly one record starting at the index; an empty list, as
							// past the end of the set, leaves null and caches nothing.
							recs = rs.fetchFromOffset(index, 1L);
						} finally {
							rs.endExecutionContext();
						}
						if (recs.size() > 0) {
							MOMCRecordInterface rec = (MOMCRecordInterface) recs.get(0);
							// The wrapper built here is new, but MOMCFetchedRecordInfo compares by
							// record, so it equals any other wrapper of the same record.
							retVal = infoForRecord(rec);
							_fetchOpCache.cacheRecordInfoAtIndex(retVal, index);
						}
					}
					catch (MOMCCanceledException e)
					{
						
					}
					catch (MOMCException ce)
					{
						ce.printStackTrace();
					}
				}
			}
		}
		
		return retVal;
	}

	public MOMCFetchedRecordInfo infoForRecord(MOMCRecordInterface record)
	{
		return _getInfoForRecord(record);
	}
	
	public MOMCFetchedRecordInfo infoForRecordIdentifier(long identifier)
	{
		return _getInfoForRecord(databaseCache().getRecordWithIdentifier(identifier));
	}
	
	public MOMCFetchedRecordInfo infoForFirstRecordInCache()
	{
		return _getInfoForRecord(databaseCache().getFirstCachedRecord());
	}
	
	public MOMCFetchedRecordInfo infoForIndex(int index)
	{
		return _getInfoForRecord(databaseCache().getRecordAtIndex(index));
	}
	
	public MOMCFetchedRecordInfo infoForLastRecordInCache()
	{
		return _getInfoForRecord(databaseCache().getLastCachedRecord());
	}
	
	/*! Convenience method to pull a renderable for a given index. If we 
	 *  do not have a cached element for the index, this will return null!
	 */
	public MORenderableInterface getRenderableForIndex(int index)
	{
		MOMCRenderableRecord retVal = null;
		// infoForIndex builds a new info on each call, and that info creates its renderable
		// lazily, so each call yields a freshly created renderable rather than a shared one.
		MOMCFetchedRecordInfo info = infoForIndex(index);
		
		if (info != null)
			retVal = info.getRenderable();
		
		return retVal;
	}
	
	public synchronized void terminate()
	{
		// The _isValid guard makes a second call do nothing. The listener is removed before the
		// caches are cleared, so it receives no further events from the cache being torn down.
		if (_isValid) {
			_isValid = false;
			_databaseCache.removeListener(_databaseCacheListener);
			_thumbnailCache.clear();
			_thumbnailCache = null;
			_databaseCache.clear();
			_databaseCache = null;
		}
	}

	// Private Inner Classes
	private static class _FetchOperationCache {
		public synchronized void clear()
		{
			_cacheNodeList.clear();
		}
		
		public synchronized void cacheRecordInfoAtIndex(MOMCFetchedRecordInfo recInfo, int index)
		{
			// A null info or a negative index is ignored, so failed lookups never enter the list.
			if ((recInfo != null) && (index >= 0)) {
				__CacheNode node = new __CacheNode();
				
				node.identifier = recInfo.record().identifier();
				node.index = index;
				node.recInfo = recInfo;
				
				_cacheNodeList.add(node);
				_adjustSize();
			}
		}
		
		public synchronized int getIndexOfRecordIdentifier(long identifier)
		{
			int retVal = -1;
			Iterator iter = _cacheNodeList.iterator();
			
			while (iter.hasNext()) {
				__CacheNode node = (__CacheNode) iter.next();
				if (node.identifier == identifier) {
					retVal = node.index;
					break;
				}
			}
			
			return retVal;
		}
		
		public synchronized MOMCFetchedRecordInfo getInfoForIndex(int index)
		{
			MOMCFetchedRecordInfo retVal = null;
			Iterator iter = _cacheNodeList.iterator();
			
			while (iter.hasNext()) {
				__CacheNode node = (__CacheNode) iter.next();
				if (node.index == index) {
					retVal = node.recInfo;
					break;
				}
			}
			
			return retVal;
		}
		
		private class __CacheNode
		{
			public long identifier;
			public int index;
			public MOMCFetchedRecordInfo recInfo;
		}

		private void _adjustSize()
		{
			// Trims from the head, the oldest node; with five nodes stored, a sixth add drops the
			// first one added.
			while (_cacheNodeList.size() > CACHE_SIZE) {
				_cacheNodeList.remove(0);
			}
		}
		
		private List _cacheNodeList = new LinkedList();
		private static final int CACHE_SIZE = 5;
	}
	
	/**
	 * Only size changes, errors and logouts are acted on; the other callbacks are empty.
	 */
	private class _DatabaseCacheListener
		implements MOMCDatabaseCacheListenerInterface
	{
		public void cachedRecordsDidChange(MOMCDatabaseCacheEvent e)
		{
		}

		public void cacheSizeDidChange(MOMCDatabaseCacheEvent e)
		{
			// Keeps the thumbnail cache's capacity equal to the database cache's after each
			// resize.
			MOMCFetchedRecordCache.this.thumbnailCache().setCacheSize(e.getDatabaseCache().getCacheSize());
		}

		public void errorDidOccur(MOMCDatabaseCacheEvent e)
		{
			MOUIRealm uiRealm = MOMCFetchedRecordCache.this.uiRealm();
			MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getError().getMessage());
		}

		public void indexOfReferenceRecordDidChange(MOMCDatabaseCacheEvent e)
		{
		}
		
		public void indexOfReferenceRecordDidUpdate(MOMCDatabaseCacheEvent e)
		{
		}
		
		public void logoutDidOccur(MOMCDatabaseCacheEvent e)
		{
			MOUIRealm uiRealm = MOMCFetchedRecordCache.this.uiRealm();
			// The map carries the localized title under "object", the message under "object2" and
			// the realm under "target", posted as a "logoutOccurred" notification from the realm.
			HashMap info = new HashMap(1);
			info.put("object", 
								uiRealm.localizer().localize(this, "Inactivity Logout"));
			info.put("object2", 
								uiRealm.localizer().localize(this, "Your current session has expired.  Please log in again."));
			info.put("target", uiRealm);
			uiRealm.notificationManager().postNotification(new MONotification(uiRealm, "logoutOccurred", info));
		}
		
		public void recordSetDidChange(MOMCDatabaseCacheEvent e)
		{
		}

		public void referenceRecordDidChange(MOMCDatabaseCacheEvent e)
		{
		}
	}
	
	/**
	 * Each of these changes can shift which record sits at which index, so every stored
	 * index-to-record pair is discarded.
	 */
	private class _RecordSetListener
		implements MOMCRecordSetListenerInterface
	{
		public void fetchDirectionDidChange(MOMCRecordSetEvent event)
		{
			_fetchOpCache.clear();
		}

		public void recordSetDidUpdate(MOMCRecordSetEvent event)
		{
			_fetchOpCache.clear();
		}
		
		public void recordSetSizeDidChange(MOMCRecordSetEvent event)
		{
			_fetchOpCache.clear();
		}

		public void sortFieldDidChange(MOMCRecordSetEvent event)
		{
			_fetchOpCache.clear();
		}
	}
	
	// Private Methods
	private void _init(MOMCConnectionInterface connection)
	{
		// The fetch cache must exist before any lookup. The record-set listener is only created
		// here; it is attached by setRecordSet. The thumbnail cache gets a text renderer and a 128
		// by 128 thumbnail size.
		_fetchOpCache = new _FetchOperationCache();
		_databaseCache = MOMCDatabaseCacheFactory.createDatabaseCacheForConnection(connection);
		_databaseCacheListener = new _DatabaseCacheListener();
		_databaseCache.addListener(_databaseCacheListener);
		_recordSetListener = new _RecordSetListener();
		_thumbnailCache = new MOMCThumbnailCache(connection);
		_thumbnailCache.addThumbnailRenderer(new MOMCTextThumbnailRenderer());
		_thumbnailCache.setDesiredThumbnailSize(new Dimension(128, 128));
	}
	
	private MOMCFetchedRecordInfo _getInfoForRecord(MOMCRecordInterface r)
	{
		// A null record gives null, and each non-null record gets a new wrapper, so callers cannot
		// rely on getting the same instance back.
		MOMCFetchedRecordInfo retVal = null;
		
		if (r != null) {
			retVal = new MOMCFetchedRecordInfo(this, r);
		}
		
		return retVal;
	}
	
	
	/**
	 * Read and written only inside synchronized methods, so isValid sees the change made by
	 * terminate.
	 */
	private boolean _isValid = true;
	private MOMCDatabaseCacheInterface _databaseCache;
	private _DatabaseCacheListener _databaseCacheListener;
	private MOMCRecordSetListenerInterface _recordSetListener;
	
	private MOMCThumbnailCache _thumbnailCache;
	
	private _FetchOperationCache _fetchOpCache;
}
