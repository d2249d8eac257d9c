/*
 * Wraps a native fetch-qualifier object that holds named options (maps of settings) and named
 * blocks (offset and length pairs), each keyed by an id that is upper-cased before it reaches
 * native code. The constructor creates the native reference, each accessor passes it to a native
 * call, and the finalizer releases it. Puts, gets and removes each run under the object's monitor,
 * so the upper-casing and the native call happen together.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;

import java.util.HashMap;
import java.util.Map;

class MOMerRecordsetFetchQualifier {
	
	public MOMerRecordsetFetchQualifier() {
		_init();
	}

	public long nativeReference() {
		return _nativeRef;
	}

	public boolean haveQualifier() {
		return nativeHaveQualifier(nativeReference());
	}

	/**
	 * The settings map goes straight to native code, and the id is upper-cased, so "abc" and "ABC"
	 * address the same option.
	 */
	public void putOption(String optionId, Map settingsByKey) {
		synchronized(this) {
			optionId = optionId.toUpperCase();		// options should always be upper case
			nativePutOption(nativeReference(), optionId, settingsByKey);
		}
	}

	public Map getOption(String optionId) throws MOMCException
	{
		HashMap retVal;

		synchronized(this) {
			optionId = optionId.toUpperCase();
			retVal = new HashMap();
			// Native code fills retVal and returns false when the option is invalid, which becomes
			// a MOMCException rather than an empty map.
			if (!nativeGetOption(nativeReference(), optionId, retVal))
				throw new MOMCException("The specified option was invalid: " + optionId);
		}

		return retVal;
	}

	public void removeOption(String optionId) {
		synchronized(this) {
			optionId = optionId.toUpperCase();
			nativeRemoveOption(nativeReference(), optionId);
		}
	}

	public void putBlock(String blockId, BlockRequest req) {
		synchronized(this) {
			blockId = blockId.toUpperCase();		// blocks are always UPPER CASE
			nativePutBlock(nativeReference(), blockId, req.offset, req.length);
		}
	}

	/**
	 * Wraps the two ints in a BlockRequest, so this gives the same result as putBlock(blockId,
	 * req).
	 */
	public void putBlock(String blockId, int offset, int length) {
		putBlock(blockId, new BlockRequest(offset, length));
	}

	public BlockRequest getBlock(String blockId) throws MOMCException {
		synchronized(this) {
			blockId = blockId.toUpperCase();
			// Native code writes the offset into index 0 and the length into index 1; a false
			// return means the block could not be read.
			int[] offsLen = new int[2];
			if (!nativeGetBlock(nativeReference(), blockId, offsLen))
				throw new MOMCException("Could not get the block with id: " + blockId);
			return new BlockRequest(offsLen[0], offsLen[1]);
		}
	}

	public void removeBlock(String blockId) {
		synchronized(this) {
			blockId = blockId.toUpperCase();
			nativeRemoveBlock(nativeReference(), blockId);
		}
	}

	protected void finalize() throws Throwable {
		// The native object is deleted only while the reference is non-zero, and the reference is
		// zeroed afterwards.
		if (_nativeRef != 0) {
			deleteNativeReference(_nativeRef);
		}
		_nativeRef = 0;

		super.finalize();
	}

	private native boolean nativeHaveQualifier(long ref);

	private native void nativePutOption(long ref, String optionId, Map settings);
	private native boolean nativeGetOption(long ref, String optionId, Map optionSettings);
	private native void nativeRemoveOption(long ref, String optionId);

	private native void nativePutBlock(long ref, String blockId, int offset, int length);
	private native boolean nativeGetBlock(long ref, String blockId, int[] offsLen);
	private native void nativeRemoveBlock(long ref, String blockId);

	private native long newNativeReference();
	private native void deleteNativeReference(long ref);

	/**
	 * Allocates only when no reference exists yet, so a second call keeps the first native object.
	 */
	private void _init() {
		if (_nativeRef == 0)
			_nativeRef = newNativeReference();
	}

	private long _nativeRef;

	/**
	 * A mutable pair of offset and length, passed to native code as two separate ints.
	 */
	public static class BlockRequest {
		public int offset;
		public int length;

		public BlockRequest(int off, int len) {
			offset = off;
			length = len;
		}
	}

	static {
		// Loads the JNI library that backs the native methods here when the class is initialized.
		System.loadLibrary("MOMerlinCoreJni");
	}
}
