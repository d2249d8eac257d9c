/*
 * Wraps a native video clip record: each getter and setter forwards to a native method keyed by
 * the handle in _nativeRef, and flushToDatabase writes pending changes to a server's database,
 * turning a nonzero native code into a MOMCException. The handle is either allocated here and
 * freed in finalize, or borrowed from the caller and never freed. An id given to setId takes the
 * place of the native id.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;

class MOMerVideoClip 
	implements 
		MOMerConstants,
		MOIMerVideoEdit {

	/**
	 * Allocates a new native clip that this instance owns and frees when it is finalized.
	 */
	public MOMerVideoClip() {
		this._init(0) ;
	}

	/**
	 * A nonzero handle is borrowed and never freed here; passing 0 allocates an owned native clip,
	 * the same as the no-arg constructor.
	 */
	public MOMerVideoClip(long nativeRef) {
		_init(nativeRef) ;
	}
	
	public long nativeReference() {
		return _nativeRef ;
	}
	
	public void setId(Number id) {
		_identifier = id ;
	}
	
	public int id() {
		// A Number set through setId wins over the native id, narrowed with intValue; setId(null)
		// goes back to reading the native id.
		if(_identifier != null) {
			return _identifier.intValue() ;
		}
		
		return nativeId(nativeReference()) ;
	}
	
	public int imageId() {
		return nativeImageId(nativeReference()) ;
	}
	
	public void setImageId(int imageId) {
		nativeSetImageId(nativeReference(), imageId) ;
	}
	
	public String getUser() {
		return nativeGetUser(nativeReference()) ;
	}
	
	public void setUser(String user) {
		nativeSetUser(nativeReference(), user) ;
	}
	
	public int categoryId() {
		return nativeCategoryId(nativeReference()) ;
	}
	
	public void setCategoryId(int categoryId) {
		nativeSetCategoryId(nativeReference(), categoryId) ;
	}
	
	public int projectId() {
		return nativeProjectId(nativeReference()) ;
	}
	
	public void setProjectId(int projectId) {
		nativeSetProjectId(nativeReference(), projectId) ;
	}
	
	public String getTitle() {
		return nativeGetTitle(nativeReference()) ;
	}
	
	public void setTitle(String title) {
		// A null title becomes an empty string, so the native setter never receives null.
		if(title == null) {
			title = "" ;
		}
		nativeSetTitle(nativeReference(), title) ;
	}
	
	public String getAnnotation() {
		return nativeGetAnnotation(nativeReference()) ;
	}
	
	public void setAnnotation(String annot) {
		// Like setTitle, a null annotation is stored as an empty string.
		if(annot == null) {
			annot = "" ;
		}
		nativeSetAnnotation(nativeReference(), annot) ;
	}
	
	public float getInTimecode() {
		return nativeGetInTimecode(nativeReference()) ;
	}
	
	public void setInTimecode(float timecode) {
		nativeSetInTimecode(nativeReference(), timecode) ;
	}
	
	public float getOutTimecode() {
		return nativeGetOutTimecode(nativeReference()) ;
	}
	
	public void setOutTimecode(float timecode) {
		nativeSetOutTimecode(nativeReference(), timecode) ;
	}
	
	/**
	 * Flushes any changes made to the clip to the database
	 *	of the given server.
	 * Any idle parameters that are non-null will be employed.
	 * Throws a MOMCException carrying the native error message
	 *	if the flush fails.
	 */
	public void flushToDatabase(MOMerServer server, MOIIdler idler, Object idlerParams) throws MOMCException {
		// The native call fills this buffer with its error text on failure.
		StringBuffer errMsg = new StringBuffer() ;
		int err = nativeFlushToDatabase(
			nativeReference(),
			server.nativeReference(),
			idler,
			idlerParams,
			errMsg) ;
			
		// Zero is the only success code; every other code throws with whatever message the native
		// side wrote.
		if(err != 0) {
			throw new MOMCException(errMsg.toString()) ;
		}
	}
	
	protected void finalize() throws Throwable {
		_identifier = null ;
		// Only a handle this instance allocated is deleted; a borrowed one stays with its owner.
		if(_shouldReleaseNativeRef) {
			deleteNativeReference(_nativeRef) ;
		}
		_nativeRef = 0 ;
		super.finalize() ;
	}
	
    private void _init(long nativeRef) {
    	// A handle of 0 means there is no native object yet, so one is created and marked as
    	// owned.
    	if(nativeRef == 0) {
    		_nativeRef = newNativeReference() ;
    		_shouldReleaseNativeRef = true ;
    	}
    	else {
    		_nativeRef = nativeRef ;
    	}
    }

    private native int nativeId(long nativeRef) ;
    private native long newNativeReference() ;
    private native void deleteNativeReference(long nativeRef) ;

    private native int nativeImageId(long nativeRef) ;
    private native void nativeSetImageId(long nativeRef, int imageId) ;
    private native float nativeGetInTimecode(long nativeRef) ;
    private native void nativeSetInTimecode(long nativeRef, float timecode) ;
    private native float nativeGetOutTimecode(long nativeRef) ;
    private native void nativeSetOutTimecode(long nativeRef, float timecode) ;

    private native String nativeGetUser(long nativeRef) ;
    private native void nativeSetUser(long nativeRef, String user) ;
    private native int nativeProjectId(long nativeRef) ;
    private native void nativeSetProjectId(long nativeRef, int projectId) ;
    private native int nativeCategoryId(long nativeRef) ;
    private native void nativeSetCategoryId(long nativeRef, int categoryId) ;
    private native String nativeGetTitle(long nativeRef) ;
    private native void nativeSetTitle(long nativeRef, String title) ;
    private native String nativeGetAnnotation(long nativeRef) ;
    private native void nativeSetAnnotation(long nativeRef, String annot) ;
    
    private native int nativeFlushToDatabase(
    	long nativeRef,
    	long serverRef,
    	MOIIdler idler,
    	Object idlerParams,
    	StringBuffer errMsg) ;

    /**
     * Stays 0 until _init runs and is reset to 0 after finalize.
     */
    private long _nativeRef = 0 ;
    private Number _identifier ;
    private boolean _shouldReleaseNativeRef = false ;

	static {
		System.loadLibrary("MOMerlinCoreJni") ;
	}
}
