/*
 * Read-only wrapper over a native search datatype handle, where each getter passes the handle to a
 * native method in MOMerlinCoreJni. Whether the native object is freed is fixed at construction:
 * with shouldRelease true, finalize deletes it when the wrapper is collected, otherwise whoever
 * supplied the handle keeps that duty.
 */
package com.dalnefen.merlin.core.jni;

class MOMerSearchDatatype {

	/**
	 * shouldRelease marks this wrapper as the owner of the native object; pass true only when no
	 * other holder will delete the same handle.
	 */
	public MOMerSearchDatatype(long nativeReference, boolean shouldRelease) {
		super();
		_init(nativeReference, shouldRelease);
	}
	
	public long nativeReference() {
		return _nativeRef;
	}
	
	public String getName() {
		return nativeGetName(nativeReference());
	}
	
	public int getDisplayOrder() {
		return nativeGetDisplayOrder(nativeReference());
	}
	
	public String getMimeType() {
		return nativeGetMimeType(nativeReference());
	}
	
	public String getComment() {
		return nativeGetComment(nativeReference());
	}
	
	public String getSearchParam() {
		return nativeGetSearchParam(nativeReference());
	}
	
	public String getCode() {
		return nativeGetCode(nativeReference());
	}
	
	@Override
	protected void finalize() throws Throwable {
	
		// Only owned handles are deleted, before the superclass finalizer runs; timing is left to
		// the garbage collector, so the native object can outlive its last use for a while.
		if (_shouldRelease == true)
			this.deleteNativeReference(nativeReference());
		super.finalize();
	}

	/******************************************************************************************************************************************************************************************/
	/*                                                                                                                                                                                                      */
	/*         PRIVATE MEMBERS                                                                                                                                                                        */
	/*                                                                                                                                                                                                      */
	/******************************************************************************************************************************************************************************************/
	
	private native void deleteNativeReference(long nativeReference);
	private native String nativeGetName(long nativeReference);
	private native int nativeGetDisplayOrder(long nativeReference);
	private native String nativeGetMimeType(long nativeReference);
	private native String nativeGetComment(long nativeReference);
	private native String nativeGetSearchParam(long nativeReference);
	private native String nativeGetCode(long nativeReference);

	/**
	 * The handle is stored as given, and a zero handle is not replaced by a new native object,
	 * unlike in the filter and select set classes.
	 */
	private void _init(long nativeRef, boolean shouldRelease) {
		_nativeRef = nativeRef;
		_shouldRelease = shouldRelease;
	}

	private long _nativeRef;
	private boolean _shouldRelease;
	
	static {
		// Loads the JNI library at class initialization so the native getters and
		// deleteNativeReference resolve.
		System.loadLibrary("MOMerlinCoreJni");
	}


}
