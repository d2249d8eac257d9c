package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;

import java.awt.Color;

/**
 * Represents a single video category within the Merlin database
 *	associated with a MOMerServer instance.
 * 
 */

class MOMerVideoCategory 
	implements 
		MOMerConstants {
	/**
	 * Creates a MOMerVideoCategory backed by a newly allocated
	 *	native object.
	 */
	public MOMerVideoCategory() {
		// A zero reference means this object allocates its own native object and becomes its
		// owner.
		this._init(0) ;
	}
	
	/**
	 * Creates a MOMerVideoCategory instance given the reference to
	 *	a previously allocated native object.
	 */
	public MOMerVideoCategory(long nativeRef) {
		// A nonzero reference is borrowed and never freed here; its owner must keep it alive.
		_init(nativeRef) ;
	}
	
	public long nativeReference() {
		return _nativeRef ;
	}
	
	/**
	 * Returns the ID of this MOMerVideoCategory, which
	 *	is its associated DB ID.
	 */
	public int Id() {
		return nativeId(nativeReference()) ;
	}

	public String getName() {
		return nativeGetName(nativeReference()) ;
	}

	public void setName(String name) {
		nativeSetName(nativeReference(), name) ;
	}

	public int sortPos() {
		return nativeSortPos(nativeReference()) ;
	}

	public void setSortPos(int sortPos) {
		nativeSetSortPos(nativeReference(), sortPos) ;
	}

	public Color getColor() {
		Color retVal = null ;
		int[] red = new int[1] ;
		int[] green = new int[1] ;
		int[] blue = new int[1] ;
		
		this.nativeGetColor(this.nativeReference(), red, green, blue) ;
		// Components come straight from native code; values outside 0 to 255 make the Color
		// constructor throw.
		retVal = new Color(red[0], green[0], blue[0]) ;
		
		return retVal ;
	}

	public void setColor(Color color) {
		this.nativeSetColor(
			this.nativeReference(),
			color.getRed(),
			color.getGreen(),
			color.getBlue()) ;
	}

	/**
	 * Flushes any changes made to the category to the database
	 *	of the given server.
	 * Any idle parameters that are non-null will be employed.
	 * Throws a MOMCException carrying the native error message
	 *	if the flush fails.
	 */
	public void flushToDatabase(MOMerServer server, MOIIdler idler, Object idlerParams)
		throws MOMCException {
		// Native code fills this with the error message when the flush fails.
		StringBuffer errMsg = new StringBuffer() ;
		int err = nativeFlushToDatabase(
			nativeReference(),
			server.nativeReference(),
			idler,
			idlerParams,
			errMsg) ;
			
		if(err != 0) {
			throw new MOMCException(errMsg.toString()) ;
		}
	}

	protected void finalize() throws Throwable {
		if(_shouldReleaseNativeRef) {
			// Only objects created with the no-argument constructor free their native object, so
			// borrowed references are left to their owner.
			deleteNativeReference(_nativeRef) ;
		}
		// Zeroing the reference stops it from being freed twice by a second finalize call.
		_nativeRef = 0 ;
		super.finalize() ;
	}
	
    private void _init(long nativeRef) {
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
    private native String nativeGetName(long nativeRef) ;
    private native void nativeSetName(long nativeRef, String name) ;
    private native int nativeSortPos(long nativeRef) ;
    private native void nativeSetSortPos(long nativeRef, int sortPos) ;
    private native void nativeGetColor(
    	long nativeRef,
    	int[] red,
    	int[] green,
    	int[] blue) ;
    private native void nativeSetColor(
    	long nativeRef,
    	int red,
    	int green,
    	int blue) ;
    
    private native int nativeFlushToDatabase(
    	long nativeRef,
    	long serverRef,
    	MOIIdler idler,
    	Object idlerParams,
    	StringBuffer errMsg) ;

    private long _nativeRef = 0 ;
    private boolean _shouldReleaseNativeRef = false ;

	static {
		System.loadLibrary("MOMerlinCoreJni") ;
	}
}
