/*
 * Calls the native link functions for one server. It links a selection set, unlinks a single item
 * or a set, and fetches a recordset of the items linked to an identifier. Each call passes the
 * native reference, an idler and an error buffer. The integer status is mapped as follows: 0
 * returns normally, MOMerConstants.kUserCanceled throws MOMCCanceledException, and any other code
 * throws MOMCException with the native message appended.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;

class MOMerLinkUtils
{
	static
	{
		// Runs once, when the class is initialized, so the library is loaded before any native
		// method here is called.
		System.loadLibrary( "MOMerlinCoreJni" );
	}

	// MOMerLinkUtils public instance methods
//----------------------------------------------------------------------------------------

	public MOMerLinkUtils( long serverReference, long nativeReference )
	{
		// The constructor takes the server reference first, but _init takes the native reference
		// first; the arguments are swapped on purpose to match.
		super();

		_init( nativeReference, serverReference );
	}

	public long nativeReference()
	{
		return _nativeRef;
	}

	public void linkItems( MOMerSelectSet items, MOIIdler idler, Object idlerParam )
		throws MOMCException, MOMCCanceledException
	{
		StringBuffer outErrMsg = new StringBuffer();
		// Only the selection set's native reference is passed, not the Java object.
		int err = nativeLink( nativeReference(), items.nativeReference(), idler, idlerParam, outErrMsg );
		if ( err == 0 )
		{
			return;
		}
		else if ( err == MOMerConstants.kUserCanceled )
		{
			throw new MOMCCanceledException( "The operation was canceled." );
		}
		else
		{
			throw new MOMCException( "Could not link the specified items: " + outErrMsg.toString() );
		}
	}

	public void unlinkItemWithIdentifier( long itemId, MOIIdler idler, Object idlerParam )
		throws MOMCException, MOMCCanceledException
	{
		StringBuffer outErrMsg = new StringBuffer();
		int err = nativeUnlinkItem( nativeReference(), itemId, idler, idlerParam, outErrMsg );
		if ( err != 0 )
		{
			if ( err == MOMerConstants.kUserCanceled )
			{
				throw new MOMCCanceledException( "The operation was canceled." );
			}
			else
			{
				throw new MOMCException( "Could not unlink the specified item: " + outErrMsg.toString() );
			}
		}
	}

	public void unlinkItems( MOMerSelectSet items, MOIIdler idler, Object idlerParam )
		throws MOMCException, MOMCCanceledException
	{
		StringBuffer outErrMsg = new StringBuffer();
		int err = nativeUnlinkSet( nativeReference(), items.nativeReference(), idler, idlerParam, outErrMsg );
		if ( err != 0 )
		{
			if ( err == MOMerConstants.kUserCanceled )
			{
				throw new MOMCCanceledException( "The operation was canceled." );
			}
			else
			{
				throw new MOMCException( "Could not unlink the specified items: " + outErrMsg.toString() );
			}
		}
	}

	public MOMerRecordset getLinkRecordset( long identifier, MOIIdler idler, Object idlerParam )
		throws MOMCException, MOMCCanceledException
	{
		MOMerRecordset retVal = null;

		// The empty recordset is created on the same server and filled by the native call. It is
		// returned only when the status is 0.
		MOMerRecordset recordset = new MOMerRecordset( _serverRef );
		StringBuffer outErrMsg = new StringBuffer();
		int err = nativeGetLinkRecordset( nativeReference(), identifier, recordset.nativeReference(), 
			idler, idlerParam, outErrMsg );
		if ( err != 0 )
		{
			// MOMerConstants.kUserCanceled is the cancellation code, as in the other native
			// wrappers.
			if ( err == MOMerConstants.kUserCanceled )
			{
				throw new MOMCCanceledException( "The operation was canceled." );
			}
			else
			{
				throw new MOMCException(
					"Could not acquire a recordset for the linked items: " + outErrMsg.toString() );
			}
		}

		retVal = recordset;
		return retVal;
	}

	// MOMerLinkUtils private native methods
//----------------------------------------------------------------------------------------

	private native int nativeLink(
		long nativeRef, long itemsRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg );
	private native int nativeUnlinkItem(
		long nativeRef, long itemId, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg );
	private native int nativeUnlinkSet(
		long nativeRef, long itemsRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg );
	private native int nativeGetLinkRecordset(
		long nativeRef, long identifier, long recordsetRef, 
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg );

	// MOMerLinkUtils private instance methods
//----------------------------------------------------------------------------------------

	private void _init( long nativeRef, long serverRef )
	{
		_nativeRef = nativeRef;
		_serverRef = serverRef;
	}

	// MOMerLinkUtils private instance variables
//----------------------------------------------------------------------------------------

	private long _nativeRef;
	/**
	 * The server reference is used only to create recordsets in getLinkRecordset.
	 */
	private long _serverRef;
}
