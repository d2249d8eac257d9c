/*
 * Remembers a query manager, a converted query and its option flags so a record set can be rebuilt
 * later. getUpdatedRecordSet reruns processQuery with the saved query and flags, then strips the
 * wrapper that processQuery adds and returns the inner record set.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

/** Helper that re-runs a query to produce an updated record set.<br>
 * 
 *
 */
class MOMerQueryRecordSetUpdater implements MOMerRecordSetUpdaterInterface
{
	public MOMerQueryRecordSetUpdater(MOMCQueryManagerInterface queryManager,
									  MOMerQuery query, int queryOptions) 
	{
		_init(queryManager, query, queryOptions);
	}

	public MOMCQueryManagerInterface queryManager() {
		return _queryManager;
	}

	public MOMerQuery query() {
		return _query;
	}

	public int queryOptions() {
		return _queryOptions;
	}

	public MOMCRecordSetInterface getUpdatedRecordSet() throws MOMCException {
		// The cast requires the manager to be a MOMerQueryManager; any other implementation of the
		// interface fails here with a ClassCastException.
		MOMCRecordSetInterface retVal = ((MOMerQueryManager)queryManager()).
			processQuery(query(), queryOptions());
		//unwrap the recordset if necessary
		if (MOMerRecordSetWrapper.class.isInstance(retVal)) {
			retVal = ((MOMerRecordSetWrapper)retVal).getWrappedRecordSet();
		}
		return retVal;
	}

	private void _init(MOMCQueryManagerInterface queryManager, MOMerQuery query,
					   int queryOptions) 
	{
		_queryManager = queryManager;
		_query = query;
		_queryOptions = queryOptions;
	}

	private int _queryOptions;
	private MOMCQueryManagerInterface _queryManager;
	private MOMerQuery _query;
}
