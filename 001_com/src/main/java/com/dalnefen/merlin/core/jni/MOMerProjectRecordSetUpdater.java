/*
 * Lets a wrapped project record set rebuild itself by asking its owning project node for a freshly
 * fetched record set, then handing back the inner, unwrapped one.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

/* package */ class MOMerProjectRecordSetUpdater implements MOMerRecordSetUpdaterInterface
{
	/**
	 * MOMerProjectRecordSetUpdater constructor.
	 * 
	 * @param projNode - owner object.
	 */
	public MOMerProjectRecordSetUpdater(MOMerProjectNode projNode)
	{
		_init(projNode);
	}
	
	/**
	 * Accessor method for the owning project node.
	 * 
	 * @return _projNode.
	 */
	public MOMerProjectNode projectNode()
	{
		return _projNode;
	}
	
	// -----------------------------------------------------------------------------------
	// MOMerRecordSetUpdaterInterface interface.
	// -----------------------------------------------------------------------------------

	/**
	 * @see MOMerRecordSetUpdaterInterface#getUpdatedRecordSet()
	 */
	public MOMCRecordSetInterface getUpdatedRecordSet()
        throws MOMCException
	{
		try
		{
			// createRecordSet runs the native member fetch under the node's record set lock. It
			// can return null when it swallows an unexpected error, and that null is returned as
			// is.
			MOMCRecordSetInterface retVal = projectNode().createRecordSet();
			// Return the unwrapped record set.
			if(MOMerRecordSetWrapper.class.isInstance(retVal))
				retVal = ((MOMerRecordSetWrapper)retVal).getWrappedRecordSet();
			
			return retVal;
		}
		catch(MOMCCanceledException ce)
		{
			// The interface only allows MOMCException, so a cancel is reported as one carrying the
			// same message but not the original exception.
			throw new MOMCException(ce.getMessage());
		}
	}
	
	private void _init(MOMerProjectNode projNode)
	{
		_projNode = projNode;
	}
	
	private MOMerProjectNode _projNode;
}
