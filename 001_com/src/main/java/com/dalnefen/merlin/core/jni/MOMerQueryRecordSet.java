/*
 * A result set for query results that adds record deletion; its three constructors pass straight
 * through to MOMerResultSet, with an optional fetch direction and record set type.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordDeleterInterface;

import java.util.Set;

/**
 * A Query implementation of 
 *  {@link com.dalnefen.merlin.core.MOMCQueryRecordSetInterface}.  
 *
 */
class MOMerQueryRecordSet extends MOMerResultSet implements MOMCQueryRecordSetInterface
{
	public MOMerQueryRecordSet(MOMerConnection connection,
								MOMerRecordset recordset)
	{
		super(connection, recordset);
		
		_init();
	}
		
	public MOMerQueryRecordSet(MOMerConnection connection,
								MOMerRecordset recordset, int fetchDirection)
	{
		super(connection, recordset, fetchDirection);
		
		_init();
	}
	
	public MOMerQueryRecordSet(MOMerConnection connection,
								MOMerRecordset recordset, int fetchDirection,
								int recordsetType)
	{
		super(connection, recordset, fetchDirection, recordsetType);
		
		_init();
	}
	
	public MOMCRecordDeleterInterface getDeleterForRecords(Set records)
			throws MOMCCanceledException, MOMCException {
		MOMCRecordDeleterInterface retVal;
		
		retVal = null;
		
		int type = getRecordSetType();
		
		// A deleter is built only for record set types 0, 2 and 3; any other type returns null, so
		// callers must check the result before use.
		if (type == 0 ||
			type == 3 || type == 2)
		{
			retVal = new MOMerRecordDeleter(this, records);
		}
					
		return retVal;
	}
	
	private void _init() {
	}
}
