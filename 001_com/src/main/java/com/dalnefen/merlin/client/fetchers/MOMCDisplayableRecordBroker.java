package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCRecordInterface;

/**
 * Basic implementation of {@link MOMCDisplayableRecordBrokerInterface}.
 * 
 * <P>This class provides a basic record lookup implementation which
 * uses an instance of {@link MOMCFetchedRecordCache} to store
 * renderable objects for fetched records.<P>
 */
public class MOMCDisplayableRecordBroker
		implements MOMCDisplayableRecordBrokerInterface {

	/**
	 * Constructs an instance with the given
	 * {@link MOMCFetchedRecordCache}.
	 * 
	 * @param fCache
	 */
	public MOMCDisplayableRecordBroker(MOMCFetchedRecordCache fCache) {
		super();
		
		_init(fCache);
	}
	
	public MOMCFetchedRecordCache fetchedRecordCache() {
		return _fetchedRecordCache;
	}
	
	//========================================================================
	// INTERFACE: MOMCDisplayableRecordBrokerInterface
	//========================================================================
	/**
	 * Returns a renderable object for the given
	 * {@link MOMCRecordInterface} by looking up the object
	 * in a fetched record cache. If an object does not exist
	 * in the fetched record cache, then a <CODE>null</CODE>
	 * value is given.
	 */
	public Object getDisplayableObjectForRecord(MOMCRecordInterface rec) {
		Object retVal = null;
		
		if(rec != null) {
			// A null cache here throws NullPointerException; the constructor stores whatever cache
			// it is given without checking.
			MOMCFetchedRecordInfo info = fetchedRecordCache().infoForRecord(rec);
			
			if(info != null) {
				// Yields whatever renderable the cache info holds, which may itself be null, so a
				// null result does not prove the record is uncached.
				retVal = info.getRenderable();
			}
		}
		
		return retVal;
	}

	
	//========================================================================
	// PRIVATE
	//========================================================================
	private void _init(MOMCFetchedRecordCache fCache) {
		_fetchedRecordCache = fCache;
	}
	
	/**
	 * Set once by _init and never replaced, so every lookup goes to the cache passed at
	 * construction.
	 */
	private MOMCFetchedRecordCache _fetchedRecordCache;
}
