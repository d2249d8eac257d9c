/*
 * Wraps a query record set, optionally with an updater, and forwards deletion requests to the
 * wrapped set.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordDeleterInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.util.Set;

class MOMerQueryRecordSetWrapper 
	extends MOMerRecordSetWrapper implements MOMCQueryRecordSetInterface {
	public MOMerQueryRecordSetWrapper( MOMCRecordSetInterface rs) {
		super(rs);
		 
		_init();
	}
	public MOMerQueryRecordSetWrapper(MOMCRecordSetInterface rs, 
									  MOMerRecordSetUpdaterInterface updater) {
		super(rs, updater);
		
		_init();
	}
	
	public MOMCQueryRecordSetInterface getWrappedQueryRecordSet() {
		// The wrapped record set must implement MOMCQueryRecordSetInterface, otherwise this cast,
		// and every getDeleterForRecords call that goes through it, throws ClassCastException.
		return (MOMCQueryRecordSetInterface)getWrappedRecordSet();
	}

	public MOMCRecordDeleterInterface getDeleterForRecords(Set records)
			throws MOMCCanceledException, MOMCException {
		return getWrappedQueryRecordSet().getDeleterForRecords(records);
	}
	
	private void _init() {
		//nothing to do
	}

}
