package com.dalnefen.merlin.core.jni;

/**
 * A JNI wrapper for a native Subject node of the Merlin Enterprise Server.
 */
class MOMerSubject {
	
	public static class SortOrder {
		public final static int alphabetical = 0;
		public final static int reversed = 1;
	}

	private long _nativeRef;
	private boolean _shouldRelease;

	static {
	       // The native library must load before any native method in this class is called; a
	       // failure surfaces as an error during class initialization.
	       System.loadLibrary( "MOMerlinCoreJni" );		
	}
	
	public MOMerSubject() {
		// A zero reference makes _init allocate a fresh native subject, which this object then
		// owns and releases.
		_init( 0, true);
	}

	public MOMerSubject( long nativeRef, boolean shouldRelease ) {
		_init( nativeRef, shouldRelease );
	}
		
	public long nativeReference() {
		return _nativeRef;
	}
   
	/**
	 * The id corresponding to this Subject.
	 */
	public int id() {
		return nativeId( nativeReference() );
	}
	
	/**
	 * Name of our Subject.
	 */
	public String getName() {
		return nativeGetName( nativeReference() );
	}
	
	/**
	 * The parameters associated with this Subject.
	 */
	public String getParams() {
		return nativeGetParams( nativeReference() );
	}

	/**
	 * Is this level the last level in the Subject's hierarchy?
	 */
	public boolean terminate() {
		return nativeTerminate( nativeReference() );
	}
	
	public int sortOrder() {
		return nativeSortOrder( nativeReference() );
	}

	public String getDateKey() {
		return nativeGetDateKey( nativeReference() );
	}
	
	/**
	 * Native memory is freed only for owned references, and zeroing the field guards against a
	 * second delete.
	 */
	protected void finalize() throws Throwable {
		if (_shouldRelease) {
			long nativeRef = this._nativeRef;
			if (nativeRef != 0) {
				deleteNativeReference( nativeRef );
				this._nativeRef = 0;
			}
		}
		super.finalize();
	}

	private native long newNativeReference();
	private native void deleteNativeReference( long nativeRef );
	private native int nativeId( long nativeRef );
	private native String nativeGetName( long nativeRef );
	private native String nativeGetParams( long nativeRef );	
	private native boolean nativeTerminate( long nativeRef );
	private native int nativeSortOrder( long nativeRef );
	private native String nativeGetDateKey( long nativeRef );
	
	private void _init( long nativeRef, boolean shouldRelease ) {
		// Zero means "no existing native object", so a new one is allocated even when
		// shouldRelease is false.
		if ( nativeRef == 0 ) {
			nativeRef = newNativeReference();
		}
		_nativeRef = nativeRef;
		_shouldRelease = shouldRelease;
	}
	
}
