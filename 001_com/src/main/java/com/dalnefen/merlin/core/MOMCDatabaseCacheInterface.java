/*
 * Declares the operations of a record cache tied to a connection. Records are reached by long
 * index, long identifier or a reference record, and can be removed or inserted. Callers can tune
 * cache and page sizes, pause the cache and register listeners. Only a few members declare checked
 * exceptions, so most failures are left to implementations.
 */
package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerInterface;

public interface MOMCDatabaseCacheInterface {

	public MOMCConnectionInterface connection();

	public boolean isPaused();

	/**
	 * Pausing takes an Object alongside the flag; the interface leaves it to implementations to
	 * say what that object identifies.
	 */
	public void setPaused(Object obj, boolean pause);

	/**
	 * Fetching takes an explicit record set and an int index, while getRecordAtIndex takes a long
	 * index and no record set.
	 */
	public MOMCRecordInterface fetchRecordAtIndex(
			MOMCRecordSetInterface recordSet, int index);

	public MOMCRecordInterface refetchRecord(MOMCRecordSetInterface recordSet,
			MOMCRecordInterface stale);

	public int getCacheSize();

	public void setCacheSize(int cacheSize);

	/**
	 * Page size is a Number rather than an int like the cache size, so it can also be null.
	 */
	public Number getPageSize();

	public void setPageSize(Number pageSize);

	public MOMCRecordSetInterface getRecordSet();

	public void setRecordSet(MOMCRecordSetInterface recordSet);

	public MOMCRecordInterface getReferenceRecord();

	public long getIndexOfReferenceRecord();

	/**
	 * The reference record is always set together with its long index, and this call can throw
	 * MOMCException.
	 */
	public void setReferenceRecordAtIndex(MOMCRecordInterface referenceRecord,
			long referenceRecordIndex) throws MOMCException;

	public long getIndexOfFirstRecord();

	public MOMCRecordInterface getFirstCachedRecord();

	public MOMCRecordInterface getLastCachedRecord();

	public int getCountOfCachedRecords();

	public long getIndexOfRecord(MOMCRecordInterface record);

	public long getIndexOfRecordWithIdentifier(long identifier);

	public MOMCRecordInterface[] getRecords();

	public MOMCRecordInterface getRecordAtIndex(long index);

	public MOMCRecordInterface getRecordWithIdentifier(long identifier);

	public void clear();

	public void refresh();

	public void stopFetching();

	public void revalidate();

	public boolean contains(MOMCRecordInterface record);

	/**
	 * Removal reports an int result, unlike insertion, which returns nothing.
	 */
	public int removeRecords(MOMCRecordInterface[] records) throws MOMCException;

	/**
	 * Insertion places records relative to an existing record by an int offset and declares
	 * MOMCInvalidRecordException separately from MOMCException.
	 */
	public void insertRecordsRelativeTo(MOMCRecordInterface[] records,
			MOMCRecordInterface existingRecord, int offset)
			throws MOMCInvalidRecordException, MOMCException;

	public boolean containsRecordWithIdentifier(long id);

	public MOMCRecordInterface waitForRecordWithIdentifier(long id);

	public MOMCRecordInterface waitForRecordAtIndex(long index);

	public void waitForFetchingToComplete();

	/**
	 * Listeners come back as an array; add and remove each take one listener.
	 */
	public MOMCDatabaseCacheListenerInterface[] getListeners();

	public void addListener(MOMCDatabaseCacheListenerInterface listener);

	public void removeListener(MOMCDatabaseCacheListenerInterface listener);

}
