/*
 * Wraps a native byte buffer handle: reports its size, copies its bytes into a new Java array, and
 * frees the handle at finalization only when this object created it.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.util.MOLogger;

import java.util.logging.Logger;

class MOMerByteBuffer {

public MOMerByteBuffer() {
	this._init(0);
}

public MOMerByteBuffer(long nativeRef) {
	this._init(nativeRef);
}

public long nativeReference() { return _nativeRef; }

public int getSize() {
	return nativeGetSize(this.nativeReference());
}

public byte[] getBytes() {
	byte[] retVal;
	// The array is sized from the native size before copying, so a buffer of 0 bytes gives an
	// empty array.
	final int size = this.getSize();
	retVal = new byte[size];
	this.nativeCopyBytesTo(this.nativeReference(), retVal);
	return retVal;
}

protected void finalize() throws Throwable {
	// A handle passed in to the constructor is never deleted here.
	if (this._shouldRelease && (_nativeRef != 0)) {
		deleteNativeReference(_nativeRef);
	}
	_nativeRef = 0;
	super.finalize();
}


protected Logger logger() { return MOLogger.sharedLogger(); }


private native long createNativeReference();
private native void deleteNativeReference(long nativeRef);
private native int nativeGetSize(long nativeRef);
private native void nativeCopyBytesTo(long nativeRef, byte[] bytes);

private void _init(long nativeRef) {
	// Use the given native buffer; only create (and own) one when none was given
	_nativeRef = nativeRef;
	if (_nativeRef == 0) {
		_shouldRelease = true;
		_nativeRef = createNativeReference();
	}
}


static {
	System.loadLibrary("MOMerlinCoreJni");
}

private boolean _shouldRelease;
private long _nativeRef;
}
