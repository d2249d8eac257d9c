package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

/**
 * Wraps a native feedback object referenced by a handle passed in from native code.
 */
public class MOMerFeedback implements MOMerConstants 
{
	// public methods
    public MOMerFeedback(long nativeRef)
    {
    	// load the merlin core library shared library (.dll or .so)
    	System.loadLibrary("MOMerlinCoreJni");
        _nativeRef = 0;
    	_init(nativeRef);
    }
    
    public long nativeReference() {
    	return _nativeRef;
    }
    
    public void sendFeedback(String feedback, MOIIdler idler, Object idlerParam) 
    	throws MOMCConnectionException, MOMCCanceledException {
    	StringBuffer outErrMsg = new StringBuffer(256);
    	
    	// Native status kUserCanceled means the idler cancelled the operation; any other nonzero
    	// status means failure, with the message written into outErrMsg.
    	int err = nativeSendFeedback(nativeReference(), feedback, idler, idlerParam, outErrMsg);
    	if (err == kUserCanceled) {
    		throw new MOMCCanceledException("User cancelled operation.");
    	} else if (err != 0) {
    		throw new MOMCConnectionException(outErrMsg.toString());
    	}
    }
    
	// ---------- native methods ----------
	private native int nativeSendFeedback(long nativeRef, String feedback, MOIIdler idler, Object idlerParam,
            StringBuffer outErrMsg);
	
    // private methods
    private void _init(long nativeRef) {
        // store the reference to the native feedback object
        _nativeRef = nativeRef;
    }
    
    // private data
    private long _nativeRef;
}
