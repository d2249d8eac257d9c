package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

/*!
 * Class that is meant to describe a given record in order to assist the rendering entities
 * in displaying it. This class is not meant to be used for a given collection of records.
 */
 
public class MOMCFetchedRecordInfo
{

	// Constructors
	public MOMCFetchedRecordInfo(MOMCFetchedRecordCache cache, MOMCRecordInterface record)
	{
		_init(cache, record);
	}

	public MOMCRecordInterface record()
	{
		return _record;
	}
	
	/**
	 * Returns the cache's current record set, which may be a different set from the one this
	 * record was fetched in.
	 */
	public MOMCRecordSetInterface recordSet()
	{
		MOMCRecordSetInterface retVal = null;
		MOMCFetchedRecordCache cache = getCache();
		
		if (cache != null)
			retVal = cache.getRecordSet();
			
		return retVal;
	}
	
	public long identifier()
	{
		return record().identifier();
	}
	
	public MOMCFetchedRecordCache getCache()
	{
		return _cache;
	}

	/**
	 * Returns -1 when the record is no longer in the database cache; no database fetch is made.
	 */
	public int index()
	{
		int retVal = -1;
		MOMCFetchedRecordCache cache = getCache();
		
		if (cache != null)
			retVal = cache.indexForRecordInfo(this);
			
		return retVal;
	}
	
	/*! Accessor method to retrieve the renderable for the record info that
	 *  this cache entry references. The renderable is created lazily on the
	 *  first call.
	 */
	public MOMCRenderableRecord getRenderable()
	{
		MOMCRenderableRecord record;
		
		// The lock ensures only one renderable is created even when several threads ask at once.
		synchronized (_renderableLock) {
			if (_renderable == null) {
				_renderable = createRenderable();
			}
			record = _renderable;
		}
		
		return record;
	}
	
	/*! Accessor method to set the renderable for the record info.
	 */
	public void setRenderable(MOMCRenderableRecord renderable)
	{
		synchronized (_renderableLock) {
			_renderable = renderable;
		}
	}
	
	/*! Method to release the renderable associated with the MOMCFetchedRecordInfo
	 *  instance.
	 */
	public void dispose()
	{
		synchronized (_renderableLock) {
			_renderable = null;
		}
	}
	
	/**
	 * Equality and hashing follow the record alone, so two infos for the same record count as one
	 * in sets and maps.
	 */
	public int hashCode()
	{
		return record().hashCode();
	}
	
	public boolean equals(Object other)
	{
		boolean retVal = (other == this);
		
		if (!retVal && (MOMCFetchedRecordInfo.class.isInstance(other))) {
			MOMCRecordInterface record = record();
			MOMCRecordInterface otherRecord = ((MOMCFetchedRecordInfo) other).record();
			
			// The constructor rejects null records, so this null branch is never taken.
			if (record != null)
				retVal = record.equals(otherRecord);
			else
				retVal = (otherRecord == record);
		}
		
		return retVal;
	}

	// Private Methods
	protected MOMCRenderableRecord createRenderable()
	{
		MOMCRenderableRecord retVal = new MOMCRenderableRecord(getCache(), record());
		return retVal;
	}
	
	private void _init(MOMCFetchedRecordCache cache, MOMCRecordInterface record)
	{
		if (cache == null) {
			throw new AssertionError("The cache parameter cannot be null.");
		}
		if (record == null) {
			throw new AssertionError("The record parameter cannot be null.");
		}
		
		_cache = cache;
		_record = record;
	}
	
	// Instance Variables
	private MOMCRecordInterface _record;
	private MOMCFetchedRecordCache _cache;
	private Object _renderableLock = new Object();
    private MOMCRenderableRecord _renderable;
    
}
