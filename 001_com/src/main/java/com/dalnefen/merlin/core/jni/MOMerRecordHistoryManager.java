/*
 * Gives the history and schedule entries of one record and creates new entries for it. Both
 * queries pass a one-element set holding the record to the database's batch history manager. The
 * record is wrapped in a MOMerRecord once, at construction, and that same wrapper is used for
 * every query and new entry.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCBatchRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

class MOMerRecordHistoryManager
	extends MOMerCancelableObject
	implements MOMCRecordHistoryManagerInterface
{
	public MOMerRecordHistoryManager(
		MOMerConnection connection,
		MOMerDbProxyRecord record)
	{
		super(connection);
		_init(record);
	}

	public MOMerServer bridgedServer()
	{
		return connection().getBridgedServer();
	}
	
	// MOMCRecordHistoryManagerInterface implemenatation

	public MOMCRecordInterface record()
	{
		return _record;
	}

	/**
	 * Returns an empty array, never null, when the batch manager returns null or an empty
	 * collection.
	 */
	public MOMCRecordHistoryInterface[] getHistoryEntries()
		throws MOMCConnectionException,
			   MOMCCanceledException
	{
		MOMCBatchRecordHistoryManagerInterface
			batchMgr =
				connection().getDatabase().getBatchRecordHistoryManager();
		HashSet
			idSet =
				new HashSet(1);
		idSet.add(record());
		
		Collection
			c =
				batchMgr.getHistoryForRecords(idSet);
		if (c != null &&
			c.size() > 0)
		{
			return
				(MOMCRecordHistoryInterface[])
				c.toArray(new MOMCRecordHistoryInterface[c.size()]);
		}

		return new MOMCRecordHistoryInterface[0];
	}

	/**
	 * Runs the same query and keeps only the entries whose isScheduled is true. That check may
	 * load the printed, scheduled and schedstate columns of each entry.
	 */
	public MOMCRecordHistoryInterface[] getScheduleEntries()
		throws MOMCConnectionException,
			   MOMCCanceledException
	{
		MOMCBatchRecordHistoryManagerInterface
			batchMgr =
				connection().getDatabase().getBatchRecordHistoryManager();
		HashSet
			idSet =
				new HashSet(1);
		idSet.add(record());
		
		Collection
			c =
				batchMgr.getHistoryForRecords(idSet);
		if (c != null &&
			c.size() > 0)
		{
			LinkedList
				list =
					new LinkedList();
			Iterator
				iter =
					c.iterator();
			while (iter.hasNext()) {
				MOMCRecordHistoryInterface
					entry =
						(MOMCRecordHistoryInterface)iter.next();
				if (entry.isScheduled()) {
					list.add(entry);
				}
			}
			return
				(MOMCRecordHistoryInterface[])
				list.toArray(new MOMCRecordHistoryInterface[list.size()]);
		}

		return new MOMCRecordHistoryInterface[0];
	}

	/**
	 * The new entry has no owning list and a fresh bridged record. cimageid is set through
	 * setValueForColumn, so it is cached, fires a change event, and is written to the bridged
	 * record on the next commit.
	 */
	public MOMCRecordHistoryInterface createHistoryEntry()
	{
		MOMCRecordHistoryInterface
			retVal =
				new MOMerRecordHistory(
					connection(),
					null,
					new MOMerHistoryRecord(bridgedServer()));
		retVal.setValueForColumn("cimageid",
								 new Long(record().identifier()));
		return retVal;
	}

	private void _init(MOMerDbProxyRecord record)
	{
		_record =
			new MOMerRecord(record);
	}
	
	private MOMerRecord
		_record;
}
