package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.logging.Logger;

/**
 * The block manager for field values in a given dbProxy record.
 * Large field values are referred to as "blocks": the block manager
 * keeps track of these relative to dbProxyRecord instances.
 */
class MOMerFieldValueBlockManager implements
	MOMerFieldValueBlockRequestInterface,
	MOMerAdministrativeFieldConstants
	{
	/**
	 * The block manager for the field values of the specified dbProxyRecord.
	 */
	public MOMerFieldValueBlockManager(
		MOMerDbProxyRecord dbProxyRec,
		Collection permanentDisplayFields)
		{
		super();
		_init(dbProxyRec, permanentDisplayFields);
		}

	/**
	 * The dbProxyRecord for which this block manager is handling fields.
	 */
	public MOMerDbProxyRecord getDbProxyRecord()
		{ return _dbProxyRec; }

	/**
	 * Returns the field metadata. Returns null if no metadata is available for this field.
	 * @param fieldName the name of the field for which to return the metadata.
	 */
	public MOMerFieldValueMetadata getFieldMetadata(String fieldName)
		{
		MOMerFieldValueMetadata metadata;
		
		// Field names are lower-cased before lookup, so callers may pass any case; a null name
		// throws NullPointerException.
		synchronized (_metadataByField)
			{ metadata = (MOMerFieldValueMetadata)(_metadataByField.get(fieldName.toLowerCase())); }
		return metadata;
		}

	/**
	 * Sets the field metadata.
	 * @param fieldName the name of the field for which to set the metadata.
	 * @param md the metadata to set. If null, the metadata and block data
	 * for the field are removed.
	 */
	public void setFieldMetadata(String fieldName,MOMerFieldValueMetadata md)
		{
		synchronized (_metadataByField)
			{ 
			fieldName = fieldName.toLowerCase();
			if (md != null)
				{
				_metadataByField.put(fieldName,md);
				}
			else
				{
				_metadataByField.remove(fieldName);
				}
			}
		// Clearing metadata also drops any cached block data, so getFieldBlockData cannot
		// hand out a block for a field that no longer has metadata. The block map is changed
		// under its own lock, after the metadata is gone, and not while holding another lock.
		if (md == null)
			{
			synchronized (_blockDataByField)
				{ _blockDataByField.remove(fieldName); }
			}
		}

	/**
	 * Indicates whether large field data support is available for the
	 * specified field.
	 */
	public boolean isBlockDataAvailableForField(String fieldName)
		{
		MOMerFieldValueMetadata md = getFieldMetadata(fieldName);
		return (md != null);
		}

	/**
	 * Returns the block data manager for the named field.
	 */
	public MOMerFieldValueBlockData getFieldBlockData(String fieldName)
		{
		MOMerFieldValueBlockData retVal;

		fieldName = fieldName.toLowerCase();
		// The cache lock is held across creation so two threads asking for the same field share
		// one block instance; getFieldMetadata takes the metadata lock inside it, so the lock
		// order is block map, then metadata map.
		synchronized (_blockDataByField)
			{
			retVal = (MOMerFieldValueBlockData)
				(_blockDataByField.get(fieldName));
			// A block is created lazily, only when metadata exists for the field; otherwise null
			// is returned and nothing is cached.
			if (retVal == null)
				{
				MOMerFieldValueMetadata md = getFieldMetadata(fieldName);
				if (md != null)
					{
					retVal = createFieldBlockData(md);
					_blockDataByField.put(fieldName,retVal);
					}
				}
			else
				{ retVal.validate(); }
			}
		return retVal;
		}

	/**
	 * Requests a field block fetch for the specified field.
	 * The request is queued only if the block has no value yet (a state other than LOADED)
	 * and a displayer exists for it.
	 */
	public void requestBlockFetch(MOMerFieldValueBlockData block)
		{
		// LOADED is treated as "already has its value"; only other states are queued.
		if (block.getState() != MOMerFieldValueBlockData.BlockState.LOADED)
			{
			if (hasDisplayerForBlock(block))
		   		{ //synchronize access to the faulting requests!
				// The set keeps insertion order and drops duplicates, so a block requested many
				// times before processing is fetched once.
				synchronized (_queuedRequests)
					{ _queuedRequests.add(block); }
				}
			}
		}

	/**
	 * Process the queued request fetches by scheduling them on the task runner.
	 */
	public synchronized void processFetchRequests()
		{
		MOMerFieldValueBlockData[] requests;
		// The queue is copied and cleared under its own lock, so new requests can keep arriving
		// while the fetch task is scheduled.
		synchronized (_queuedRequests)
			{
			requests = (MOMerFieldValueBlockData[])(_queuedRequests.toArray(new MOMerFieldValueBlockData[_queuedRequests.size()]));
			_queuedRequests.clear();
			}
		
		// An empty queue schedules no task and does not create the task runner.
		if (requests != null && requests.length > 0)
			{
			MOTaskRunner taskRunner = getTaskRunner();
			taskRunner.addTask(new _RequestSubsequentBlocksTask
				(getDbProxyRecord().getRecordSet(),requests));
			}
		}

	/**
	 * Factory method to create the block data for a field.
	 * This method can be overridden to provide a subclass instance.
	 */
	protected MOMerFieldValueBlockData createFieldBlockData(
		MOMerFieldValueMetadata md)
		{ return new MOMerFieldValueBlockData(md.getFieldName(),this); }

	/**
	 * A lazily instantiated task runner in case we need to request additional data.
	 */
	protected synchronized MOTaskRunner getTaskRunner()
		{
		if (_taskRunner == null)
			{ _taskRunner = new MOTaskRunner
				("Field Value Block Manager: " + this.toString()); }
		return _taskRunner;
		}

	/**
	 * Indicates whether "block" has a display in the UI.
	 */
	protected boolean hasDisplayerForBlock(MOMerFieldValueBlockData block)
		{
		// Fields in the permanent display list count as displayed even with no value authority;
		// the lookup is case-sensitive, unlike the metadata maps.
		if (_permanentDisplayFields.contains(block.getFieldName()))
			{ return true; }
		else
			{
	    	boolean retVal = false;
			MOMCRecordFieldValueAuthorityInterface fva = block.getFieldValueAuthority();
			if (fva != null)
				{ retVal = fva.hasDisplayer(); }
			return retVal;
			}
		}

	/**
	 * A task form for requesting blocks. This is scheduled on the task runner by processFetchRequests().
	 */
	private class _RequestSubsequentBlocksTask extends MORunnable
		{
		public _RequestSubsequentBlocksTask(
			MOMCRecordSetInterface rs,
			MOMerFieldValueBlockData[] requests)
			{
			super();
			_recordSet = rs;
			_requests = requests;
			}
		public void run()
			{
			try {
				MOMCRecordSetInterface rs = _recordSet;
				int reqCount = 0;

				// Every fetch runs inside an execution context on the record set; an exception
				// still ends the context and is only printed.
				rs.beginExecutionContext();
				try {
				/* 
				* obtain the blocks for the fields represented in
				* requests 
				*/
				MOMerRecordsetFetchQualifier qualifiers =
					new MOMerRecordsetFetchQualifier();
				HashMap settings = new HashMap(1);
				// The "_fieldmeta" option with INCLUDE=FALSE asks the fetch to leave field
				// metadata out of the response.
				settings.put("INCLUDE","FALSE");
				qualifiers.putOption("_fieldmeta",
					settings);
					
				/* 
				* add the requests
				*/
				ArrayList fieldNamesList = new ArrayList(_requests.length);
				for (int i = 0; i < _requests.length; i++)
					{
					MOMerFieldValueBlockData blockData = _requests[i];
					// State is checked again here because a block may have received its value
					// between queueing and running the task.
					if (blockData.getState() != MOMerFieldValueBlockData.BlockState.LOADED)
						{
						_addRequestForSubsequentBlock(qualifiers,blockData);
						fieldNamesList.add(blockData.getFieldName());
						reqCount++;
						}
					}

				/* 
				* do the actual fetch 
				*/
				if (fieldNamesList.size() > 0)
					{
					((MOMerRecordsetFetchQualifierOwnerInterface)rs).
						setFetchQualifiers(qualifiers);

					String[] fieldNames = (String[])
						(fieldNamesList.toArray
							(new String[fieldNamesList.size()]));
					rs.setFieldsToFetch(fieldNames);
					// Fetches exactly one record, this manager's dbProxy record, at relative
					// offset 0.
					rs.fetchRelativeTo
						(MOMerFieldValueBlockManager.this.getDbProxyRecord().identifier(),0L,1L);
					}
				} finally {
					rs.endExecutionContext();
				}
				} catch(Throwable t)
					{ t.printStackTrace(); }
			}
		private void _addRequestForSubsequentBlock(
			MOMerRecordsetFetchQualifier qualifiers,
			MOMerFieldValueBlockData block)
			{
			int bufferedAmount = block.getBufferedDataSize();
			int requiredAmount = block.getFieldDataLength();
			// Requests start where buffered data ends and are capped at FETCH_BLOCK_SIZE_LIMIT;
			// for example, 10000 buffered of 100000 asks for 32767 bytes from offset 10000, and
			// the rest comes in later requests.
			if (bufferedAmount < requiredAmount)
				{ 
				int length = requiredAmount - bufferedAmount;
				if (length > MOMerFieldValueBlockManager.FETCH_BLOCK_SIZE_LIMIT)
					{ length = MOMerFieldValueBlockManager.FETCH_BLOCK_SIZE_LIMIT; }
				qualifiers.putBlock(block.getFieldName(),bufferedAmount,length);
				logger().info("Record " + block.getDbProxyRecord().identifier()
					+ ": requested " + String.valueOf(length) + " bytes from offset "
					+ String.valueOf(bufferedAmount)); 
				}
			}

		private MOMCRecordSetInterface _recordSet;
		private MOMerFieldValueBlockData[] _requests;
		}

	protected Logger logger()
		{ return MOLogger.sharedLogger(); }

	/**
	 * The dbProxyRecord offering support for large data field details.
	 */
	private MOMerDbProxyRecord _dbProxyRec;

	/**
	 * Maps large field metadata by lowercase field name.
	 */
	private HashMap _metadataByField = new HashMap(8);

	/**
	 * Maps large field data by lowercase field name.
	 */
	private HashMap _blockDataByField =	new HashMap(8);

	/**
	 * A reusable task runner for block data requests.
	 */
	private MOTaskRunner _taskRunner;
	
	/**
	 * A list of field names that are always displayed.
	 */
	private Collection _permanentDisplayFields;
	
	/**
	 * A list of field block fetch requests.
	 */
	private Collection _queuedRequests = new LinkedHashSet();
	
	private void _init(MOMerDbProxyRecord dbProxyRec,Collection permanentDisplayFields)
		{
		// A null collection becomes an empty list so hasDisplayerForBlock never needs a null
		// check.
		if (permanentDisplayFields == null)
			{ permanentDisplayFields = new ArrayList(0); }
		
		_permanentDisplayFields = permanentDisplayFields;
		
		_dbProxyRec = dbProxyRec;
		}
	
	/**
	 * The fetch limit for field value data.
	 */
	public static final int FETCH_BLOCK_SIZE_LIMIT = (Short.MAX_VALUE);
	}
