/*
 * Wraps a native keyword store, identified by a long reference, in Java methods that count, list,
 * add, delete and rename keywords. Each method follows the same pattern. It allocates an
 * error-message buffer and, where a result is returned, a one-element holder array. It calls the
 * matching native method with the caller's idler and parameter. It then turns the integer status
 * into a result or an exception: kUserCanceled becomes MOMCCanceledException, any other nonzero
 * code becomes MOMCConnectionException carrying the native message, and zero means success.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

class MOMerKeywordUtils implements MOMerConstants
{

	// MOMerKeywordUtils public instance methods
//----------------------------------------------------------------------------------------

	public MOMerKeywordUtils( long nativeRef )
	{
		super();

		_init( nativeRef );
	}

	public long nativeReference()
	{
		return _nativeRef;
	}

	/**
	 * The count comes back through the one-slot array rather than the return value, because the
	 * return value carries the status code.
	 */
	public int getKeywordCount( MOIIdler idler, Object idlerParam ) 
		throws MOMCConnectionException, MOMCCanceledException
	{
		// 80 is only the initial capacity; StringBuffer grows if the native side writes a longer
		// message.
		StringBuffer outErrMsg = new StringBuffer( 80 );
		int[] outIndirectKeywordCount = new int[ 1 ];
		int err = nativeGetKeywordCount( nativeReference() , idler, idlerParam, outErrMsg, outIndirectKeywordCount );

		// kUserCanceled means the idler cancelled the operation; it must be tested before the
		// generic nonzero check, or cancellation would surface as a connection error.
		if ( err == kUserCanceled )
		{
			throw new MOMCCanceledException( "User cancelled operation." );
		}
		if ( err != 0 )
		{
			throw new MOMCConnectionException( outErrMsg.toString() );
		}

		return outIndirectKeywordCount[ 0 ];
	}

	/**
	 * keywordStart and keywordLimit are passed through unchanged to the native call. The list
	 * comes back in slot 0 of the holder array and is cast to String[].
	 */
	public String[] fetchKeywordListAt( String keywordStart , int keywordLimit , MOIIdler idler, Object idlerParam ) 
			throws MOMCConnectionException, MOMCCanceledException
	{
		StringBuffer outErrMsg = new StringBuffer( 80 );
		Object[] outIndirectKeywordList = new Object[ 1 ];
		int err = nativeFetchKeywordListAt( nativeReference(), keywordStart , keywordLimit , idler, idlerParam, outErrMsg, outIndirectKeywordList );
		
		if ( err == kUserCanceled )
		{
			throw new MOMCCanceledException( "User cancelled operation." );
		}
		if ( err != 0 )
		{
			throw new MOMCConnectionException( outErrMsg.toString() );
		}

		// The cast assumes the native side stored a String[] or left the slot null.
		String[] retVal = (String[]) outIndirectKeywordList[ 0 ];
		if ( retVal != null )
		{
			return retVal;
		}
		else
		{
			// A null list is replaced by an empty array, so callers never have to test for null.
			return new String[ 0 ];
		}
	}

	public void addKeyword( String keyword, MOIIdler idler, Object idlerParam ) 
			throws MOMCConnectionException, MOMCCanceledException
	{
		StringBuffer outErrMsg = new StringBuffer( 80 );
		int err = nativeAddKeyword( nativeReference(), keyword, idler, idlerParam, outErrMsg );
		
		if ( err == kUserCanceled )
		{
			throw new MOMCCanceledException( "User cancelled operation." );
		}
		if ( err != 0 )
		{
			throw new MOMCConnectionException( outErrMsg.toString() );
		}
	}

	/**
	 * Calls nativeDeleteKeyword; its status is handled exactly as in addKeyword.
	 */
	public void removeKeyword( String keyword, MOIIdler idler, Object idlerParam ) 
			throws MOMCConnectionException, MOMCCanceledException
	{
		StringBuffer outErrMsg = new StringBuffer( 80 );
		int err = nativeDeleteKeyword( nativeReference(), keyword, idler, idlerParam, outErrMsg );
		
		if ( err == kUserCanceled )
		{
			throw new MOMCCanceledException( "User cancelled operation." );
		}
		if ( err != 0 )
		{
			throw new MOMCConnectionException( outErrMsg.toString() );
		}
	}

	/**
	 * Rejects a replacement that differs from the original only by letter case before any native
	 * call is made. For example, "Red" to "red" throws at once.
	 */
	public void replaceKeyword( String keyword, String replaceWith, MOIIdler idler, Object idlerParam ) 
			throws MOMCConnectionException, MOMCCanceledException
	{
		// A null keyword throws NullPointerException here. A null replaceWith makes
		// equalsIgnoreCase return false, so it is passed on to the native call.
		if ( keyword.equalsIgnoreCase( replaceWith ) )
		{
			throw new MOMCConnectionException(
				"The keword \"" + keyword + "\" cannot be replaced with itself (\"" + replaceWith + "\")." );
		}

		StringBuffer outErrMsg = new StringBuffer( 80 );
		int err = nativeReplaceKeyword( nativeReference(), keyword, replaceWith, idler, idlerParam, outErrMsg );
		
		if ( err == kUserCanceled )
		{
			throw new MOMCCanceledException( "User cancelled operation." );
		}
		if ( err != 0 )
		{
			throw new MOMCConnectionException( outErrMsg.toString() );
		}
	}

	// MOMerKeywordUtils private native methods
//----------------------------------------------------------------------------------------

	private native int nativeGetKeywordCount(
		long nativeRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, int[] outIndirectKeywordCount );
	/**
	 * Every native method here returns an int status that the wrappers above read as 0 for
	 * success, kUserCanceled for cancellation, and anything else for failure with text in
	 * outErrMsg.
	 */
	private native int nativeFetchKeywordListAt(
		long nativeRef, String keywordStart , int keywordLimit ,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, Object[] outIndirectKeywordList  );
	private native int nativeAddKeyword(
		long nativeRef, String keyword, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg );
	private native int nativeDeleteKeyword(
		long nativeRef, String keyword, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg );
	private native int nativeReplaceKeyword(
		long nativeRef, String keyword, String replaceWith, 
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg );

	// MOMerKeywordUtils private instance methods
//----------------------------------------------------------------------------------------

	private void _init( long nativeRef )
	{
		// The reference is stored as given; no check is made here that it is nonzero.
		_nativeRef = nativeRef;
	}

	// MOMerKeywordUtils private instance variables
//----------------------------------------------------------------------------------------

	private long _nativeRef;
}
