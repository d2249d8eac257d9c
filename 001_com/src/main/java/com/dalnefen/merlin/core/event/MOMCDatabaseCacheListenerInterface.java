package com.dalnefen.merlin.core.event;

import java.util.EventListener;

/**
 * One callback per event name constant in MOMCDatabaseCacheEvent; adding a constant needs a
 * matching method here and in the adapter.
 */
public interface MOMCDatabaseCacheListenerInterface extends EventListener {

/**
 * This event is fired to notify listeners that the cached records have changed in some way
 * @param e
 * @see MOMCDatabaseCacheInterface
 */
public void cachedRecordsDidChange(MOMCDatabaseCacheEvent e);

/**
 * This event is fired to notify listeners that the cache size has changed
 * @param e
 * @see MOMCDatabaseCacheInterface
 */
public void cacheSizeDidChange(MOMCDatabaseCacheEvent e);

/**
 * This event is fired to notify listeners that an error occurred while manipulating the cache
 * @param e
 * @see MOMCDatabaseCacheInterface
 */
public void errorDidOccur(MOMCDatabaseCacheEvent e);

/**
 * This event is fired to notify listeners that the index of this cache's reference record has changed
 * @param e
 * @see MOMCDatabaseCacheInterface
 */
public void indexOfReferenceRecordDidChange(MOMCDatabaseCacheEvent e);

/**
 * This event is fired to notify listeners that the index of this cache's reference record was updated because records in the cache were added or removed around the reference record
 * @param e
 * @see MOMCDatabaseCacheInterface
 */
public void indexOfReferenceRecordDidUpdate(MOMCDatabaseCacheEvent e);

/**
 * This interface is notified when the MOMCDatabaseCacheInterface logged out
 * @param e
 * @see MOMCDatabaseCacheInterface
 */
public void logoutDidOccur(MOMCDatabaseCacheEvent e);

/**
 * This event is fired to notify listeners that this cache's record set has changed; that is the query used to create the cache has changed, requiring the cache to be refreshed
 * @param e
 * @see MOMCDatabaseCacheInterface
 */
public void recordSetDidChange(MOMCDatabaseCacheEvent e);

/**
 * This event is fired to notify listeners that this cache's reference record has changed, requiring the cache to be refreshed
 * @param e
 * @see MOMCDatabaseCacheInterface
 */
public void referenceRecordDidChange(MOMCDatabaseCacheEvent e);
}
