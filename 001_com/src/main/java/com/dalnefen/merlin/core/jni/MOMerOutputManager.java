/*
 * Java-side handle to a native output manager in the MOMerlinCoreJni library. Each public
 * operation passes the stored native reference to a matching native method. The three request
 * methods share one error convention: the native side returns an int code and writes any message
 * into a StringBuffer. A nonzero reference given to the constructor is wrapped without ownership,
 * while zero makes the class create its own native object and delete it when finalized.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

class MOMerOutputManager implements MOMerConstants {

	static {
		// Runs when the class is initialized, before any native method can be called. If the
		// library can't be found, initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("MOMerlinCoreJni");
	}
	
	public MOMerOutputManager(long outputManagerNativeRef) {
		_init(outputManagerNativeRef);
	}
	
	public long nativeReference() {
		return _nativeRef;
	}
	
	public String[] getRemoteOutputTargets() {
		return nativeGetRemoteOutputTargetList(nativeReference());
	}
	
	public String getProductionTargetClass(String inTarget) {
		return nativeGetProductionTargetClass(nativeReference(), inTarget);
	}
	
	public String[] getParametersForProductionClass(String inClass) {
		// A null from native code is turned into an empty array so callers can always iterate the
		// result.
		String[] retVal = nativeGetProductionClassParameters(nativeReference(), inClass);
		if (retVal == null) {
			retVal = new String[0];
		}
		return retVal;
	}
	
	public void requestOutput(MOMerOutputRequest outputRequest, MOIIdler idler, Object idlerParam) throws MOMCConnectionException, MOMCCanceledException {
		StringBuffer errMsgBuff = new StringBuffer();
		int err = nativeRequestOutput(nativeReference(), outputRequest.nativeReference(), idler, idlerParam, errMsgBuff);
		// Native code kUserCanceled means the user cancelled through the idler; any other nonzero
		// code is a connection error carrying the native message.
		if (err ==  kUserCanceled) {
			throw new MOMCCanceledException("User cancelled operation.");
		}
		// Checked after the cancel code, so cancellation is never reported as a connection error.
		if (err != 0) {
			throw new MOMCConnectionException(errMsgBuff.toString());
		}
	}
	
	/**
	 * Same error handling as requestOutput. On success it returns the text the native side wrote
	 * into uncBuff, which is empty if nothing was written.
	 */
	public String requestStaging(MOMerOutputRequest outputRequest, MOIIdler idler, Object idlerParam) throws MOMCConnectionException, MOMCCanceledException {
		StringBuffer errMsgBuff = new StringBuffer();
		StringBuffer uncBuff = new StringBuffer();
		int err = nativeRequestStaging(nativeReference(), outputRequest.nativeReference(), idler, idlerParam, errMsgBuff, uncBuff);
		if (err ==  kUserCanceled) {
			throw new MOMCCanceledException("User cancelled operation.");
		}
		if (err != 0) {
			throw new MOMCConnectionException(errMsgBuff.toString());
		}
		return uncBuff.toString();
	}

	/**
	 * Differs from requestOutput only in taking a MOIDownloadIdler and calling the download native
	 * method.
	 */
	public void requestDownload(MOMerOutputRequest outputRequest, MOIDownloadIdler downloadIdler, Object idlerParam) throws MOMCConnectionException, MOMCCanceledException {
		StringBuffer errMsgBuff = new StringBuffer();
		int err = nativeRequestDownload(nativeReference(), outputRequest.nativeReference(), downloadIdler, idlerParam, errMsgBuff);
		if (err ==  kUserCanceled) {
			throw new MOMCCanceledException("User cancelled operation.");
		}
		if (err != 0) {
			throw new MOMCConnectionException(errMsgBuff.toString());
		}
	}
	
    protected void finalize() throws Throwable {
        // Only a reference this object created is deleted. A reference passed in from elsewhere
        // stays owned by its creator.
        if (_releaseNativeRefFlag == true) {
            deleteNativeReference(_nativeRef);
        }
        // Zeroed after release so the handle no longer holds a deleted reference.
        _nativeRef = 0L;
        super.finalize();
    }
	
	private native long newNativeReference();
	private native void deleteNativeReference(long nativeRef);
	
	private native String[] nativeGetRemoteOutputTargetList(long nativeRef);
	private native String nativeGetProductionTargetClass(long nativeRef, String inTarget);
	private native String[] nativeGetProductionClassParameters(long nativeRef, String inClass);
	private native int nativeRequestOutput(long nativeRef, long requestNativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsgBuff);
	private native int nativeRequestStaging(long nativeRef, long requestNativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsgBuff, StringBuffer uncBuff);
	private native int nativeRequestDownload(long nativeRef, long requestNativeRef, MOIDownloadIdler downloadIdler, Object idlerParam, StringBuffer errMsgBuff);
    
	private void _init(long outputManagerNativeRef) {
		// Zero means "create one": the new native object is owned by this instance and released in
		// finalize.
		if (outputManagerNativeRef != 0L) {
			_nativeRef = outputManagerNativeRef;
		} else {
			_nativeRef = newNativeReference();
			_releaseNativeRefFlag = true;
		}
	}

	private long _nativeRef = 0;
    /**
     * True only when _init created the native object itself.
     */
    private boolean _releaseNativeRefFlag = false;

}
