/*
 * Rebuilds the link record set for a fixed reference record on request, by asking the link manager
 * to run createRecordSet again. The wrapper that createRecordSet returns is removed, so the caller
 * receives the inner record set.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

class MOMerLinkRecordSetUpdater implements MOMerRecordSetUpdaterInterface
{
	public MOMerLinkRecordSetUpdater( MOMerLinkManager linkMgr, MOMCRecordInterface record )
	{
		super();

		_init( linkMgr, record );
	}

	// MOMerLinkRecordSetUpdater public instance methods
	//----------------------------------------------------------------------------------------

	public MOMerLinkManager linkManager()
	{
		return _linkMgr;
	}

	public MOMCRecordInterface referenceRecord()
	{
		return _record;
	}

	// MOMerRecordSetUpdaterInterface methods
	//----------------------------------------------------------------------------------------

	public MOMCRecordSetInterface getUpdatedRecordSet() throws MOMCException
	{
		try
		{
			MOMCRecordSetInterface retVal = linkManager().createRecordSet( referenceRecord() );
			// createRecordSet returns a wrapped set; unwrapping avoids nesting one wrapper inside
			// another on each refresh.
			if ( MOMerRecordSetWrapper.class.isInstance( retVal ) )
			{
				retVal = ( (MOMerRecordSetWrapper) retVal ).getWrappedRecordSet();
			}
			return retVal;
		}
		catch ( MOMCCanceledException ce )
		{
			// getUpdatedRecordSet declares only MOMCException, so a cancellation is rethrown as
			// one with the same message.
			throw new MOMCException( ce.getMessage() );
		}
	}

	// MOMerLinkRecordSetUpdater private instance methods
	//----------------------------------------------------------------------------------------

	private void _init( MOMerLinkManager linkMgr, MOMCRecordInterface record )
	{
		_linkMgr = linkMgr;
		_record = record;
	}

	private MOMerLinkManager _linkMgr;
	private MOMCRecordInterface _record;
}
