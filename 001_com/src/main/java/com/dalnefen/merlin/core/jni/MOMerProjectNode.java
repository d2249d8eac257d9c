package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCProjectGroupInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCProjectRootInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A MOMCProjectNodeInterface wraps a MOMerCollectionsNode object and is used to represent
 * individual Merlin project collections.  
 */
/* package */ class MOMerProjectNode extends MOMerCollectionsNodeImpl implements MOMCProjectNodeInterface
{
	/**
	 * The constructor calls an empty _init() placeholder.
	 */
	public MOMerProjectNode(MOMerConnection connection, MOMerCollectionsNodeImpl parent, MOMerCollectionsNode bridgedNode,
	                        boolean isRenameable)
	{
		super(connection, parent, bridgedNode, isRenameable);
		_init();
	}

	// -----------------------------------------------------------------------------------	
	// MOMCProjectNodeInterface (internal update) interface.
	// -----------------------------------------------------------------------------------
	
	public MOMCRecordSetInterface createRecordSet()
	    throws MOMCCanceledException, MOMCException
	{
		MOMCRecordSetInterface retVal = null;
		// Holding the record set lock keeps this fetch from overlapping getRecordSet or
		// getActiveRecordSet on other threads.
		synchronized(_recordSetLock)
		{
			// Make sure the cancel etc. idler knows we're busy. 
			MOMerCancelIdler idler = cancelIdler();
			try
			{
				idler.setIsPerformingOperation(true);
				MOMerConnection connection = connection();
				MOMerCollections bridgedCollections = bridgedCollections();
				MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task()
				{
					public MOMerRecordSetTaskProcessor.TaskStateInterface getState()
					{
						return null;
					}
					
					public Object performTask()
					    throws Exception
					{ 
						MOMerRecordset bridgeRecordset = bridgedCollections.getMemberRecordset(nodeID(), idler, null);
						return connection.getRecordSetFactory().createWrappedRecordSet(bridgeRecordset,
						                                                               0, 
						                                                               MOMerRecordSetFactory.PROJECT_RECORDSET,
						                                                               new MOMerProjectRecordSetUpdater(MOMerProjectNode.this));
					}
				};
				
				try
				{
					// The task is run right here on the calling thread, not handed to the record
					// set task processor.
					retVal = (MOMCRecordSetInterface)task.performTask();
				}
				catch(Exception e)
				{
					// Cancel and MOMCException errors reach the caller; any other error is printed
					// and the method returns null.
					if(e instanceof MOMCCanceledException)
						throw (MOMCCanceledException)e;
					else if(e instanceof MOMCException)
						throw (MOMCException)e;
					e.printStackTrace();
				}
			}
			finally 
			{
				// Make sure the cancel etc. idler knows we're done. 
				idler.setIsPerformingOperation(false);
			}
		}
		
		return retVal;
	}

	// -----------------------------------------------------------------------------------
	// MOMCProjectNodeInterface (node status) interface.
	// -----------------------------------------------------------------------------------	
	
	/**
	 * @see MOMCProjectNodeInterface#isPrivate()
	 */
	public boolean isPrivate()
	{
		boolean retVal = false;
		MOMerConnection connection = connection();
		MOMCProjectRootInterface root = connection.getProjectCollectionsRoot();
		MOMCProjectGroupInterface privateRoot = root.getUserProjects();
		if(privateRoot != null) 
		{
			MOMCCollectionsNodeInterface node = this;
			// Walks up from this node through each parent and stops at the first match or at the
			// top; with no user projects root the node is never private.
			do
			{
				retVal = privateRoot.equals(node);
				node = node.getParent();
			} while(node != null && !retVal);
		}
		
		return retVal;
	}

	// -----------------------------------------------------------------------------------
	// MOMCProjectNodeInterface (recordset) interface.
	// -----------------------------------------------------------------------------------	
	
	/**
	 * @see MOMCProjectNodeInterface#getRecordSet()
	 */
	public MOMCRecordSetInterface getRecordSet()
	    throws MOMCCanceledException, MOMCException
	{
		synchronized(_recordSetLock)
		{
			// The first call builds the record set and later calls refresh the same instance, so
			// callers keep one object over time.
			if(_recordSet == null)
				_recordSet = createRecordSet();
			else
				_recordSet.update();
			
			return _recordSet;
		}
	}
	
	// -----------------------------------------------------------------------------------	
	// MOMCProjectNodeInterface (content creation) interface.
	// -----------------------------------------------------------------------------------
	
	/**
	 * @see MOMCProjectNodeInterface#addRecord(MOMCRecordInterface)
	 */
	public void addRecord(MOMCRecordInterface record)
	    throws MOMCCanceledException, MOMCException
	{
		addMembers((Object)record);
	}

	/**
	 * @see MOMCProjectNodeInterface#addRecords(MOMCRecordInterface[])
	 */
	public void addRecords(MOMCRecordInterface[] records)
        throws MOMCCanceledException, MOMCException
	{
		addMembers((Object)records);
	}
	
	/**
	 * @see MOMCProjectNodeInterface#addRecords(Collection)
	 */
	public void addRecords(Collection records)
	    throws MOMCCanceledException, MOMCException
	{
		addMembers(records);
	}
	
	// -----------------------------------------------------------------------------------	
	// MOMCProjectNodeInterface (content removal) interface.
	// -----------------------------------------------------------------------------------
	
	/**
	 * @see MOMCProjectNodeInterface#removeRecord(MOMCRecordInterface)
	 */
	public void removeRecord(MOMCRecordInterface record)
	    throws MOMCCanceledException, MOMCException
	{
		removeMembers((Object)record);
	}

	/**
	 * @see MOMCProjectNodeInterface#removeRecords(MOMCRecordInterface[])
	 */
	public void removeRecords(MOMCRecordInterface[] records)
	    throws MOMCCanceledException, MOMCException
	{
		removeMembers((Object)records);
	}

	/**
	 * @see MOMCProjectNodeInterface#removeRecords(Collection)
	 */
	public void removeRecords(Collection records)
	    throws MOMCCanceledException, MOMCException
	{
		removeMembers(records);
	}
	
	// -----------------------------------------------------------------------------------
	// (content reordering) interface.
	// -----------------------------------------------------------------------------------
	
	/**
	 * @see MOMCProjectNodeInterface#reorderRecordsFrom(MOMCRecordInterface[], MOMCRecordInterface)
	 */
	public void reorderRecordsFrom(MOMCRecordInterface[] records, MOMCRecordInterface fromRecord)
        throws MOMCCanceledException, MOMCException
	{
		reorderRecords((Object)records, fromRecord);
	}
	
	/**
	 * @see MOMCProjectNodeInterface#reorderRecordsFrom(Collection, MOMCRecordInterface)
	 */
	public void reorderRecordsFrom(Collection records, MOMCRecordInterface fromRecord)
	    throws MOMCCanceledException, MOMCException
	{
		reorderRecords(records, fromRecord);
	}
	
	// -----------------------------------------------------------------------------------
	// MOMerProjectNode (internal) interface.
	// -----------------------------------------------------------------------------------
	
	/**
	 * @param records - MOMCRecordInterface array or Collection of MOMCRecordInterface objects.
	 * @throws MOMCCanceledException - The user canceled the operation. 
	 * @throws MOMCException 
	 */
	synchronized protected void addMembers(Object records)
	    throws MOMCCanceledException, MOMCException
	{
		// Guards the cached member set and the bridged member list so that add, remove and reorder
		// run one at a time.
		synchronized(_memberLock)
		{
			MOMerCancelIdler idler = cancelIdler();
			try
			{
				Set existingIdSet = getMembersSet();
				// Ids already in the node are dropped, so adding only duplicates, or an empty
				// input, makes no bridge call.
				List newIds = ensureUniqueRecordIdStringsInList(existingIdSet, getListOfRecordIdStrings(records));
				if(newIds.size() > 0)
				{
					// Next get the members string.
					String members = getMembersStringForRecordIdList(newIds);
					
					// Make sure the cancel etc. idler knows we're busy. 
					idler.setIsPerformingOperation(true);
					int nodeID = nodeID();
					final MOMerCollections bridgedCollections = bridgedCollections();
					MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task()
                    {
                        public MOMerRecordSetTaskProcessor.TaskStateInterface getState()
                        {
                            return null;
                        }
                        
                        public Object performTask()
                            throws Exception
                        { 
                        	bridgedCollections.addMemberList(nodeID, members, idler, null);
                        	return null;
                        }
                    };
					
					executeConnectionExceptionTask(task);
					// The cached set is brought up to date only after the bridge call returns, so
					// a rethrown cancel or connection error leaves it as it was.
					existingIdSet.addAll(newIds);
					updateRecordSet();
				}
			}
			finally 
			{
				// Make sure the cancel etc. idler knows we're done. 
				idler.setIsPerformingOperation(false);
			}
		}
	}
	
	/**
	 * Removes the given record identifiers from the record id list if they already exist
	 * in the existingIdSet.
	 * 
	 * @param existingIdSet - Set of string record identifiers already present.
	 * @param recIdList - List of string record identifiers to sanitize.
	 * @return recIdList, or null if recIdList is null.
	 * @throws MOMCCanceledException - The user canceled the operation. 
	 * @throws MOMCException
	 */
	protected List ensureUniqueRecordIdStringsInList(Set existingIdSet, List recIdList)
	    throws MOMCCanceledException, MOMCException
	{
		if(recIdList == null)
			return null;
		
		Iterator iter = recIdList.iterator();
		while(iter.hasNext())
		{
			// Elements must be Strings; anything else throws ClassCastException.
			String curId = (String)iter.next();
			if(existingIdSet.contains(curId))
				iter.remove();
		}
		return recIdList;
	}
	
	/**
	 * Runs the task on the connection's record set task processor. Cancel and connection
	 * exceptions are rethrown; anything else is printed and rethrown as a RuntimeException.
	 * 
	 * @param task - task to perform.
	 * @return the task result.
	 * @throws MOMCConnectionException
	 * @throws MOMCCanceledException
	 */
	protected Object executeConnectionExceptionTask(MOMerRecordSetTaskProcessor.Task task)
	    throws MOMCConnectionException, MOMCCanceledException
	{
		try
		{
			// A null return means the task itself produced null.
			return connection().getRecordSetTaskProcessor().performTask(task);
		}
		catch(MOMCCanceledException cne)
		{
			throw cne;
		}
		catch(MOMCConnectionException ce)
		{
			ce.printStackTrace();
			throw ce;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			throw new RuntimeException(t);
		}
	} 
	
	/**
	 * Accesses the current recordset for this project node. This can return null if a prior
	 * call to getRecordSet() returned null, or if not call was made. 
	 * <B>NOTE:</B> This will not perform any recordset fetch operations.
	 * 
	 * @return _recordSet
	 */
	protected MOMCRecordSetInterface getActiveRecordSet()
	{
		synchronized(_recordSetLock)
		{
			return _recordSet;
		}
	}
	
	/**
	 * Takes an array of MOMCRecordInterface objects and returns a List of string values 
	 * containing each of their record identifiers in the order they were present in the
	 * array.
	 * 
	 * @param records - MOMCRecordInterface array or Collection of MOMCRecordInterface
	 *        objects.
	 * @return - List of string objects.
	 */
	protected List getListOfRecordIdStrings(Object records)
	{
		List recordList = null;
		if(MOMCRecordInterface.class.isInstance(records)) 
		{
			recordList = new ArrayList(1);
			// Identifiers are longs written in decimal text, e.g. 42 gives "42", matching the
			// strings held in the member set.
			recordList.add(Long.toString(((MOMCRecordInterface)records).identifier()));
		}
		else if(Collection.class.isInstance(records)) 
		{
			recordList = new ArrayList(((Collection)records).size());
			Iterator iter = ((Collection)records).iterator();
			while(iter.hasNext())
				recordList.add(Long.toString(((MOMCRecordInterface)iter.next()).identifier()));
		}
		else
		{
			new StringBuffer(256);
			// A value that is neither a record nor a Collection is cast to a record array, so any
			// other type throws ClassCastException.
			MOMCRecordInterface[] array = (MOMCRecordInterface[])records;
			recordList = new ArrayList(array.length);
			for(int i = 0; i < array.length; i++)
				recordList.add(Long.toString(array[i].identifier()));
		}
		
		return recordList;
	}
	
	/**
	 * @return a Set containing string representations of the record identifiers for
	 *         the member records in this node.
	 * @throws MOMCCanceledException - The user canceled the operation. 
	 * @throws MOMCException
	 */
	protected Set getMembersSet()
	    throws MOMCCanceledException, MOMCException
	{
		synchronized(_memberLock)
		{
			MOMerObjectCache cache = getObjectCache();
			// The set is cached per node under MEMBERS_KEY, and once the cache entry has expired
			// it is fetched again.
			Set membersSet = (Set)cache.getCachedObjectForObject(this, MEMBERS_KEY);
			if(membersSet == null)
			{
				MOMerCancelIdler idler = cancelIdler();
				try
				{
					// Make sure the cancel etc. idler knows we're busy. 
					idler.setIsPerformingOperation(true);
					final int nodeId = nodeID();
					final MOMerCollections bridgedCollections = bridgedCollections();
					MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task()
                    {
                        public MOMerRecordSetTaskProcessor.TaskStateInterface getState()
                        {
                            return null;
                        }
                        
                        public Object performTask()
                            throws Exception
                        { 
                        	return bridgedCollections.getMemberText(nodeId, idler, null);
                    	}
                    };

					String members = (String)executeConnectionExceptionTask(task);
					String[] memberIds;
					
					if(members != null)
						memberIds = members.split(",");
					else
						memberIds = new String[0];
					
					membersSet = new HashSet(memberIds.length);
					membersSet.addAll(Arrays.asList(memberIds));
					cache.storeObjectForObject(this, MEMBERS_KEY, membersSet);
				}
				finally 
				{
					// Make sure the cancel etc. idler knows we're done. 
					idler.setIsPerformingOperation(false);
				}
			}
			
			return membersSet;
		}
	}
	
    /**
	 * Takes a List of record identifier strings and returns a comma separated string
	 * suitable for use in an add or remove operation. 
	 * 
	 * @param recIdList - List of the string record identifiers to convert.
	 * @return formatted string value.
	 */
	protected String getMembersStringForRecordIdList(List recIdList)
	{
		// "12", "15" gives "12,15"; an empty list gives "".
		StringBuffer strBuff = new StringBuffer(256);
		Iterator recIter = recIdList.iterator();
		while(recIter.hasNext())
		{
			String recIdStr = (String)recIter.next();
			strBuff.append(recIdStr);
			if(recIter.hasNext())
				strBuff.append(',');
		}

		return strBuff.toString();
	}
	
	/**
	 * If this node does not yet have an object cache instance this method will create one
	 * with the connection's collections group cache expiration value. The cache is lazily
	 * instantiated.
	 * 
	 * @return - _cache.
	 */
	protected MOMerObjectCache getObjectCache()
	{
		// The cache is created once per node and sharing it depends on this object's monitor.
		synchronized(this)
		{
			if(_cache == null)
			{
				MOMerConnection connection = connection();
				_cache = new MOMerObjectCache(connection, connection.getCollectionsGroupCacheExpirationMillis());
			}
			
			return _cache;
		}
	}
	
	/**
	 * Returns the associated bridge recordset ID.
	 *  
	 * @return the bridged recordset identifier.
	 * @throws MOMCException if the recordset can't be resolved to the underlying
	 *         MOMerlin API implementation type.
	 */
	protected int getRecordSetID()
	    throws MOMCCanceledException, MOMCException
	{
		int retVal = 0;
		MOMCRecordSetInterface rs = getActiveRecordSet();
		MOMerResultSet resultSet = null;
		// A wrapper is unwrapped first; without an active MOMerResultSet no recordset id exists
		// and the method throws.
		if(MOMerRecordSetWrapper.class.isInstance(rs))
			rs = ((MOMerRecordSetWrapper)rs).getWrappedRecordSet();
		if(MOMerResultSet.class.isInstance(rs))
			resultSet = (MOMerResultSet)rs;
		if(resultSet != null)
		{
			retVal = resultSet.getBridgedRecordset().recordsetId();
		}
		else
			throw new MOMCException("Could not acquire a MOMerRecordset object.");		
		
		return retVal;
	}
	
	/**
	 * Performs a members list removal operation on the bridged C API.
	 * 
	 * @param records - MOMCRecordInterface array or Collection of MOMCRecordInterface objects.
	 * @throws MOMCCanceledException
	 * @throws MOMCException
	 */
	synchronized protected void removeMembers(Object records)
	    throws MOMCCanceledException, MOMCException
	{
		synchronized(_memberLock)
		{
			MOMerCancelIdler idler = cancelIdler();
			try
			{
				Set existingIdSet = getMembersSet();
				List removeIds = getListOfRecordIdStrings(records);
				// Removal ids are not checked against the member set, so ids that are not members
				// still go to the bridge.
				if(removeIds.size() > 0)
				{
					String members = getMembersStringForRecordIdList(removeIds);
					
					// Make sure the cancel etc. idler knows we're busy. 
					idler.setIsPerformingOperation(true);
					final int nodeId = nodeID();
					final MOMerCollections bridgedCollections = bridgedCollections();
					MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task()
					{
	                    public MOMerRecordSetTaskProcessor.TaskStateInterface getState()
	                    {
	                        return null;
	                    }
	                    
	                    public Object performTask()
	                        throws Exception
	                    { 
	                    	bridgedCollections.deleteMemberList(nodeId, members, idler, null);
	                    	return null;
	                    }
					};
					
	                executeConnectionExceptionTask(task);
	                // The record set is refreshed before the cached ids are removed, the reverse
	                // of the order addMembers uses.
	                updateRecordSet(false);
	                existingIdSet.removeAll(removeIds);
				}
			}
			finally 
			{
				// Make sure the cancel etc. idler knows we're done. 
				idler.setIsPerformingOperation(false);
			}
		}
	}
	
	/**
	 * @param records
	 * @param fromRecord
	 * @throws MOMCCanceledException
	 * @throws MOMCException
	 */
	synchronized protected void reorderRecords(Object records, MOMCRecordInterface fromRecord)
        throws MOMCCanceledException, MOMCException
	{
		synchronized(_memberLock)
		{
			MOMerCancelIdler idler = cancelIdler();
			try
			{
				int fromId = 0;
				if(fromRecord != null)
					fromId = (int)fromRecord.identifier();
			
				// Make sure the cancel etc. idler knows we're busy. 
				idler.setIsPerformingOperation(true);
				String members = getMembersStringForRecordIdList(getListOfRecordIdStrings(records));
				int nodeId = nodeID();
				final MOMerCollections bridgedCollections = bridgedCollections();
				// This needs an active record set, so getRecordSet must have produced one,
				// otherwise a MOMCException is thrown.
				int rsId = getRecordSetID();
				final int fromRecId = fromId;
				MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task()
                {
                    public MOMerRecordSetTaskProcessor.TaskStateInterface getState()
                    {
                        return null;
                    }
                    
                    public Object performTask()
                        throws Exception
                    { 
                    	bridgedCollections.reorderItems(nodeId, rsId, fromRecId, members, idler, null);
                    	return null;
                    }
                };
				
				executeConnectionExceptionTask(task); 
				updateRecordSet(false);
			}
			finally 
			{
				// Make sure the cancel etc. idler knows we're done. 
				idler.setIsPerformingOperation(false);
			}
		}
	}
	
	/**
	 * Drops and updates the active record set, if there is one.
	 * 
	 * @throws MOMCCanceledException
	 * @throws MOMCException
	 */
	protected void updateRecordSet()
        throws MOMCCanceledException, MOMCException
	{
		// Despite the flag name this refreshes with update events raised, not quietly.
		updateRecordSet(false);
	}
	
	/**
	 * Drops and updates the active record set, if there is one and it is a
	 * MOMerRecordSetWrapper. Errors are printed and otherwise ignored.
	 * 
	 * @param supressUpdateEvent - if true, update quietly; otherwise perform a regular update.
	 * @throws MOMCCanceledException
	 * @throws MOMCException
	 */
	protected void updateRecordSet(boolean supressUpdateEvent)
	    throws MOMCCanceledException, MOMCException
	{
		// Nothing to update without an active record set.
		MOMCRecordSetInterface rs = getActiveRecordSet();
		if(rs == null)
			return;

		// The Runnable runs right away on this thread; nothing is deferred. Record sets that are
		// not wrappers are left as they are.
		Runnable task = new Runnable()
		{
			public void run()
			{
				try
				{
					if(MOMerRecordSetWrapper.class.isInstance(rs))
					{
						MOMerRecordSetWrapper rsw = (MOMerRecordSetWrapper)rs; 
						rsw.drop();
						if(supressUpdateEvent)
							rsw.updateQuietly();
						else
							rsw.update();
					}
				}
				catch(Throwable t) 
				{
					t.printStackTrace();
				}
			}
		};
		
		task.run();
	}
	
	private void _init()
	{
	}

	protected static final String MEMBERS_KEY = "members";
	
	private MOMerObjectCache _cache = null;
	private Object _memberLock = new Object();
	private MOMCRecordSetInterface _recordSet;
	private Object _recordSetLock = new Object(); 
	private Reference _updateTaskRef;
}
