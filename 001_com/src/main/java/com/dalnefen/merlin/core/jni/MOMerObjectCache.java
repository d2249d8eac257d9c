/*
 * Caches values per owner object for a fixed time-to-live. Each owner has a key-to-entry map and
 * an entry list kept in store order, both found through getKeyForObject, which uses the object
 * itself unless a subclass overrides it. Each read and store first purges expired entries from the
 * front of the owner's list, and the clear, read and store methods synchronize on the cache
 * instance.
 */
package com.dalnefen.merlin.core.jni;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MOMerObjectCache {
	protected class CacheEntry {
		public CacheEntry(Object key,Object value) {
			_key = key;
			_cacheTime = System.currentTimeMillis();
			_value = value;
		} // end ctor()
		
		public Object key() {
			return _key;
		} // end key
		
		public long getCachedTime() {
			return _cacheTime;
		} // end getCachedTime()
		
		public Object getValue() {
			// Expiry is strict and sticky: with a 5000 ms timeout and a store at time 1000, the
			// value is returned through 6000 and is null from 6001 on.
			if (System.currentTimeMillis() > getCachedTime() + getCacheTimeoutMillis())
				_value = null;
			return _value;
		} // end getValue()
		
		private long _cacheTime;
		private Object _key;
		private Object _value;
		
	} // end class CacheEntry

	public MOMerObjectCache(MOMerConnection connection,int timeoutMillis) {
		_init(connection,timeoutMillis);
	} // end ctor()
	
	public MOMerConnection connection() {
		return _connection;
	} // end connection()
	
	public int getCacheTimeoutMillis() {
		return _timeoutMillis;
	} // end getCacheTimeoutMillis()
	
	public synchronized void clearCacheForObject(Object instance) {
		// Both containers are emptied but stay registered, so the owner is still held in the outer
		// maps.
		getCacheMapForObject(instance).clear();
		getCacheListForObject(instance).clear();
	} // end clearCacheForObject()
	
	public synchronized Object getCachedObjectForObject(Object instance,Object key) {
		purgeExpiredCacheEntriesForNode(instance);
		Object retVal = null;
		Map map = getCacheMapForObject(instance);

		CacheEntry entry = (CacheEntry)map.get(key);
		
		if (entry != null) {
			retVal = entry.getValue();
		} // end if
		return retVal;
	} // end getCachedObjectForObject()
	
	public synchronized void storeObjectForObject(Object instance,Object key,Object object) {
		purgeExpiredCacheEntriesForNode(instance);

		// Storing null removes the key. Storing again under a key replaces its map entry, while
		// the older entry stays in the list until a purge reaches it.
		if (object != null) {
			CacheEntry entry = new CacheEntry(key,object);
			getCacheMapForObject(instance).put(key,entry);
			getCacheListForObject(instance).add(entry);
		} // end if
		else {
			Map map = getCacheMapForObject(instance);
			CacheEntry entry = (CacheEntry)map.get(key);
			
			if (entry != null)
				getCacheListForObject(instance).remove(entry);
				
			map.remove(key);
		} // end else
	} // end storeObjectForObject
	
	protected List getCacheListForObject(Object obj) {
		List retVal = null;
		Object key = getKeyForObject(obj);
		
		retVal = (List)_cachedItemsByNodeId.get(key);
		
		// Containers are created on demand, so even a lookup for an unknown owner registers empty
		// ones.
		if (retVal == null) {
			retVal = new LinkedList();
			_cachedItemsByNodeId.put(key,retVal);
		} // end if
		
		return retVal;
	} // end getCacheListForObject()
	
	protected Map getCacheMapForObject(Object obj) {
		Map retVal = null;
		Object key = getKeyForObject(obj);
		
		retVal = (Map)_cacheDbByNodeId.get(key);
		
		if (retVal == null) {
			retVal = new HashMap();
			_cacheDbByNodeId.put(key,retVal);
		} // end if
		
		return retVal;
	} // getCacheMapForObject()
	
	protected Object getKeyForObject(Object obj) {
		return obj;
	} // end getKeyForObject()
	
	protected void purgeExpiredCacheEntriesForNode(Object obj) {
		List cachedItems = getCacheListForObject(obj);
		Map cacheDb = getCacheMapForObject(obj);
		Iterator iter = cachedItems.iterator();
		
		// The walk stops at the first live entry: all entries share one timeout and the list is in
		// store order, so later entries are no older.
		while (iter.hasNext()) {
			CacheEntry entry = (CacheEntry)iter.next();
			// Does this entry have a non-null value?
			if (entry.getValue() != null)
				break;
			// Only drop the mapping if it still points at this expired entry
			if (cacheDb.get(entry.key()) == entry)
				cacheDb.remove(entry.key());
			// The entry leaves the list even when its key now maps to a newer entry, which stays
			// in the map.
			iter.remove();
		} // end while
	} // end purgeExpiredCacheEntriesForNode()
	
	private void _init(MOMerConnection connection,int timeoutMillis) {
		_connection = connection;
		_timeoutMillis = timeoutMillis;
	} // end _init()
	
	private MOMerConnection _connection;
	private Map _cacheDbByNodeId = new HashMap();
	private HashMap _cachedItemsByNodeId = new HashMap();
	private int _timeoutMillis;
} // end class MOMerObjectCache
