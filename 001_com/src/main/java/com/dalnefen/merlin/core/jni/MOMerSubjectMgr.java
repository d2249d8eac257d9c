/*
 * Wraps a native subject manager handle held as a long, fetches subject lists through it, and
 * turns the native status code into exceptions.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

/**
 * A minimal JNI wrapper to fetch subject list from the Merlin Enterprise Server.
 *
 * @see com.dalnefen.merlin.core.jni.MOMerSubject
 */
class MOMerSubjectMgr
	implements MOMerConstants {

	public MOMerSubjectMgr( long nativeRef ) {
		_init( nativeRef );
	}

	public long nativeReference() {
		return _nativeRef;
	}

	public boolean hasSubjects() {
		return nativeHasSubjects( nativeReference() );
	}

	/**
	 * The native call reports through out-parameters: errMsg receives any error text, and the
	 * one-element array receives the fetched subjects. A status of kUserCanceled becomes
	 * MOMCCanceledException, any other non-zero status becomes MOMCConnectionException carrying
	 * errMsg, and only 0 returns the array.
	 */
	public MOMerSubject[] fetchSubjectList( int parentId,
											MOIIdler idler,
											Object callerData )
		throws MOMCConnectionException, MOMCCanceledException {
		// 80 is only the buffer's starting capacity; StringBuffer grows if a longer message is
		// written.
		StringBuffer errMsg = new StringBuffer( 80 );
		Object[] indirBridgedSubjectList = new Object[1];
		int retval = nativeFetchSubjectList( nativeReference(),
											 parentId,
											 idler,
											 callerData,
											 errMsg,
											 indirBridgedSubjectList );
		// kUserCanceled: operation canceled, 0: success
		if ( retval == kUserCanceled ) {
			throw new MOMCCanceledException( "User cancelled operation." );
		}
		else if ( retval != 0 ) {
			throw new MOMCConnectionException( errMsg.toString() );
		}
		return (MOMerSubject[])indirBridgedSubjectList[0];
	}


	private native boolean nativeHasSubjects( long nativeRef );
	private native int nativeFetchSubjectList( long nativeRef,
											   int parentId,
											   MOIIdler idler,
											   Object callerData,
											   StringBuffer errMsg,
											   Object[] indirBridgedSubjectList );

	private long _nativeRef;

	private void _init( long nativeRef ) {
		_nativeRef = nativeRef;
	}
}
