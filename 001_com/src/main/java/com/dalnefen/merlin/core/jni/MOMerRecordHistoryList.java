/*
 * Presents a bridged history list as a java.util.List without mutators. size delegates to the
 * bridged list, and each get wraps the element in a new MOMerRecordHistory, so repeated calls
 * return distinct objects that are equal by history entry id.
 */
package com.dalnefen.merlin.core.jni;

import java.util.AbstractList;

class MOMerRecordHistoryList
	extends AbstractList
{
	public MOMerRecordHistoryList(
		MOMerConnection connection,
		MOMerHistoryList historyList)
	{
		_init(connection, historyList);
	}

	private void _init(
		MOMerConnection connection,
		MOMerHistoryList historyList)
	{
		_connection = connection;
		_historyList = historyList;
	}
	
	public MOMerConnection connection()
	{
		return _connection;
	}
	
	public MOMerHistoryList getHistoryList()
	{
		return _historyList;
	}
	
	// AbstractList implementation
	
	public int size()
	{
		return getHistoryList().size();
	}

	public Object get(int index)
	{
		Object
			retVal =
				null;
		MOMerHistoryList
			list =
				getHistoryList();
		MOMerHistoryRecord
			rec =
				(MOMerHistoryRecord)list.get(index);
		// A null bridged element stays null instead of being wrapped.
		if (rec != null) {
			retVal =
				new MOMerRecordHistory(
					connection(),
					list,
					rec);
		}

		return retVal;
	}
	
	private MOMerConnection
		_connection;
	private MOMerHistoryList
		_historyList;
}
