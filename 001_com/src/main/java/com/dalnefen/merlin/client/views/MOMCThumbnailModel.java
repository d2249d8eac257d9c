/*
 * Wraps a fetched record cache as a bulk scroll model. The constructor hands the cache's database
 * and thumbnail caches to the superclass, then stores the cache and installs a displayable record
 * broker built from it. connection() reads through the stored cache. A project node is held
 * separately through getProject and setProject.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCDatabaseCacheBulkScrollModel;
import com.dalnefen.merlin.client.fetchers.MOMCDisplayableRecordBroker;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;

public class MOMCThumbnailModel extends MOMCDatabaseCacheBulkScrollModel
{
	private MOMCFetchedRecordCache _cache;
	/**
	 * Not set by the constructor, so it stays null until setProject is called.
	 */
	private MOMCProjectNodeInterface _project;
	
	// MOMCThumbnailModel constructor
	public MOMCThumbnailModel(MOMCFetchedRecordCache cache)
	{
		super(cache.databaseCache(), 
				cache.thumbnailCache());
		// _cache stays null until this runs, so fetchedRecordCache() and connection() depend on
		// it.
		_init(cache);
	}
	
	public MOMCConnectionInterface connection()
	{
		return fetchedRecordCache().connection();
	}
	
	
	public MOMCFetchedRecordCache fetchedRecordCache()
	{
		return _cache;
	}
	
	public MOMCProjectNodeInterface getProject()
	{
		return _project;
	}
	
	public void setProject(MOMCProjectNodeInterface project)
	{
		_project = project;
	}
	
	// Private methods
	
	private void _init(MOMCFetchedRecordCache cache)
	{
		_cache = cache;
        
        // The broker uses the same cache that was passed to the constructor.
        setDisplayableRecordBroker(new MOMCDisplayableRecordBroker(cache));
	}
}
