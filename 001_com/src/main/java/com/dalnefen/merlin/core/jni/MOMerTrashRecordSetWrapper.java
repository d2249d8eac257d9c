/*
 * Wraps a record set and forwards undelete to it, so the wrapper can be used wherever a trash
 * record set is expected.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCTrashRecordSetInterface;

import java.util.Set;

class MOMerTrashRecordSetWrapper extends MOMerRecordSetWrapper
														implements MOMCTrashRecordSetInterface
	{
	public MOMerTrashRecordSetWrapper(MOMCRecordSetInterface rs)
		{
		super(rs);
		_init();
		}

	
	public MOMerTrashRecordSetWrapper(MOMCRecordSetInterface rs, MOMerRecordSetUpdaterInterface updater)
		{
		super(rs, updater);
		_init();
		}

		
	/**
	 * Throws ClassCastException if the wrapped set does not implement MOMCTrashRecordSetInterface.
	 */
	public MOMCTrashRecordSetInterface getWrappedTrashRecordSet() { return (MOMCTrashRecordSetInterface)getWrappedRecordSet(); }
	
	
	/**
	 * Any exception from the wrapped set reaches the caller unchanged.
	 */
	public void undelete(Set records) throws MOMCCanceledException, MOMCException
		{
		// passthru to wrapped trash rec set, it has all necessary dependancies...
		getWrappedTrashRecordSet().undelete(records);
		}
		
	
//
//////////////////////////////////////////////////////////////////// 
// private...
//////////////////////////////////////////////////////////////////// 
//
	private void _init()
		{
		}
		
	
	};
