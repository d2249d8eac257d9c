package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.m5Service.MOMCCompareServiceControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCDefaultServiceController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Implementation of the MOMCCompareServiceControllerInterface. 
 * It is used to allow other applications or components to bring up the compare window as well as add records to the compare window.
 * 
 */
public class MOMCCompareRecordsServiceController
extends MOMCDefaultServiceController
implements MOMCCompareServiceControllerInterface
{
/** @supplierCardinality 1 */
private MOMCConnectionInterface _connection;
	/** @link aggregation */
	private MOMCFetchedRecordCache _recordCache;
	
	/** @link aggregation */
	private MOUIRealm _uiRealm;
	
	/** @link aggregation */
	private MOMCCompareWindowController _windowController;
	
	public MOMCCompareRecordsServiceController(MOUIRealm uiRealm,MOMCConnectionInterface connection,MOMCFetchedRecordCache cache,MOMCCompareWindowController compareWinController)
	{
		super();
		_connection=connection;
		_recordCache=cache;
		_uiRealm=uiRealm;
		_windowController=compareWinController;
	}

	public MOUIRealm uiRealm()
	{
		return _uiRealm;
	}
	
  public MOMCConnectionInterface connection()
  {
    return _connection;
  }

	public MOMCFetchedRecordCache getFetchedRecordCache()
	{
		return _recordCache;
	}
	
	public MOMCCompareWindowController getWindowController()
	{
		return _windowController;
	}
  
  /** Display the compare window.  If any records are passed in, they will be added to the compare window
  * The recInfos can be the records, or ArchiveRecordInfo objects. */  
  public boolean compareRecords(Collection recInfos,Map options)
  {
    MOMCFetchedRecordCache cache=getFetchedRecordCache();
    /* Replace any records in recInfos with their record infos */
    Set recSet=new HashSet(recInfos.size());
    for(Iterator iter=recInfos.iterator();iter.hasNext();) {
      Object item=iter.next();
      if(item instanceof MOMCRecordInterface) {
        item=cache.infoForRecord((MOMCRecordInterface)item);
      }
      recSet.add(item);
    }
    // The set passed on has no guaranteed order, so the caller's ordering of recInfos is lost.
    getWindowController().showComparisonOfRecordsInSet(recSet);
    return true;
  }

}
