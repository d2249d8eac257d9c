/*
 * Wraps a native search type filter that pairs a type name with a qualifier code,
 * kQualifierIsOfType or kQualifierIsNotOfType. An instance either adopts an existing native handle
 * or, when built from a name and code, creates a native object it owns. Getters and setters pass
 * the handle straight to native methods, and finalize deletes the native object only when this
 * wrapper owns it.
 */
package com.dalnefen.merlin.core.jni;

class MOMerSearchTypeFilter {

	public static final int kQualifierIsOfType = 0;
	public static final int kQualifierIsNotOfType = 1;
	
	/**
	 * A zero handle tells _init to create a new native filter from gentype and qualifierCode; the
	 * true release flag is then overridden anyway.
	 */
	public MOMerSearchTypeFilter(String gentype, int qualifierCode) {
		super();
		_init(0, true, gentype, qualifierCode);
	}
	
	/**
	 * A nonzero handle is adopted with the given ownership and the null and -1 arguments are
	 * unused; with a zero handle _init instead creates a native filter from null and -1 and owns
	 * it.
	 */
	public MOMerSearchTypeFilter(long nativeReference, boolean shouldRelease) {
		super();
		_init(nativeReference, shouldRelease, null, -1);
	}
	
	public long nativeReference() {
		return _nativeRef;
	}

	public String getName() {
		return nativeGetName(nativeReference());
	}
	
	public void setName(String name) {
		nativeSetName(nativeReference(), name);
	}

	public int getQualifier() {
		return nativeGetQualifier(nativeReference());
	}
	
	public void setQualifier(int qualifierCode) {	
		nativeSetQualifier(nativeReference(), qualifierCode);
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		if (_shouldRelease == true) {
			// Deletes only owned handles; adopted ones stay alive for their original holder.
			deleteNativeReference(_nativeRef);
		}

		super.finalize();
	}
	
	
	/******************************************************************************************************************************************************************************************/
	/*                                                                                                                                                                                                      */
	/*         PRIVATE MEMBERS                                                                                                                                                                        */
	/*                                                                                                                                                                                                      */
	/******************************************************************************************************************************************************************************************/
	
	private native long newNativeReference(String gentype, int qualifierCode);
	private native void deleteNativeReference(long nativeRef);
	private native String nativeGetName(long nativeRef);
	private native void nativeSetName(long nativeRef, String gentype);
	private native int nativeGetQualifier(long nativeRef);
	private native void nativeSetQualifier(long nativeRef, int qualifierCode);

	private void _init(long nativeRef, boolean shouldRelease, String gentype, int qualifierCode) {
		// Zero means no native object yet, so one is created and always owned, whatever
		// shouldRelease says.
		if (nativeRef != 0) {
			_nativeRef = nativeRef;
			_shouldRelease = shouldRelease;
		} else {
			_nativeRef = newNativeReference(gentype, qualifierCode);
			_shouldRelease = true;
		}
	}
	
	private long _nativeRef;
	private boolean _shouldRelease;

	static {
		// Loads the JNI library at class initialization, before newNativeReference can be called
		// from a constructor.
		System.loadLibrary("MOMerlinCoreJni");
	}


}
