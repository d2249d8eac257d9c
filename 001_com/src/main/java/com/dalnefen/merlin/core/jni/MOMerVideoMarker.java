/*
 * Wraps a native video edit object, reached through a long handle, behind the MOIMerVideoEdit
 * interface, and each accessor forwards to a native method with that handle. The MOMerlinCoreJni
 * library is loaded when the class is first initialised, before any native call. A marker built
 * without a handle allocates its own native object and frees it in finalize. One built around an
 * existing handle never frees it. An id set through setId takes precedence over the native id.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;

/**
 * Access to video marker data
  */
class MOMerVideoMarker implements MOMerConstants, MOIMerVideoEdit {
    static {
        //enable loading of jni libraries
        System.loadLibrary ( "MOMerlinCoreJni" );
    }
    
    /**
     * Allocates a new native object that this marker owns.
     */
    public MOMerVideoMarker ( ) {
        super ( );
        _init ( 0 );
    }
    
    /**
     * Wraps the given handle without taking ownership, but a handle of 0 allocates an owned object
     * as the no-argument constructor does.
     */
    public MOMerVideoMarker ( long nativeRef ) {
        super ( );
        _init ( nativeRef );
    }
    
    public long nativeReference ( ) {
        return _nativeRef;
    }
    
    /**
     * Once set, this id is returned by id() instead of the native one, and setting null restores
     * the native lookup.
     */
    public void setId ( Number id ) {
        _identifier = id;
    }
    
    public int id ( ) {
        if ( _identifier != null ) {
            return _identifier.intValue ( );
        }
        return nativeId ( nativeReference ( ) );
    }
    
    public int imageId ( ) {
        return nativeImageId ( nativeReference ( ) );
    }
    
    public void setImageId ( int imageId ) {
        nativeSetImageId ( nativeReference ( ), imageId );
    }
    
    public float getInTimecode ( ) {
        return nativeGetInTimecode ( nativeReference ( ) );
    }
    
    public void setInTimecode ( float timecode ) {
        nativeSetInTimecode ( nativeReference ( ), timecode );
    }
    
    public String getUser ( ) {
        return nativeGetUser ( nativeReference ( ) );
    }
    
    public void setUser ( String user ) {
        nativeSetUser ( nativeReference ( ), user );
    }
    
    public int categoryId ( ) {
        return nativeCategoryId ( nativeReference ( ) );
    }
    
    public void setCategoryId ( int categoryId ) {
        nativeSetCategoryId ( nativeReference ( ), categoryId );
    }
    
    public int projectId ( ) {
        return nativeProjectId ( nativeReference ( ) );
    }
    
    public void setProjectId ( int projectId ) {
        nativeSetProjectId ( nativeReference ( ), projectId );
    }
    
    public String getTitle ( ) {
        return nativeGetTitle ( nativeReference ( ) );
    }
    
    public void setTitle ( String title ) {
        // Null becomes an empty string so that the native side always receives a string.
        if ( title == null ) {
            title = "";
        }
        nativeSetTitle ( nativeReference ( ), title );
    }
    
    public String getAnnotation ( ) {
        return nativeGetAnnotation ( nativeReference ( ) );
    }
    
    public void setAnnotation ( String annot ) {
        // Null becomes an empty string here as well, as in setTitle.
        if ( annot == null ) {
            annot = "";
        }
        nativeSetAnnotation ( nativeReference ( ), annot );
    }
    
    public void flushToDatabase ( MOMerServer server, MOIIdler idler, Object idlerParams )
        throws MOMCException {
        // The native side writes its error text into this buffer.
        StringBuffer errMsg = new StringBuffer ( );
        int err = nativeFlushToDatabase ( nativeReference ( ),
            server.nativeReference ( ), idler, idlerParams, errMsg );
        // The native call returns 0 on success, and any other code becomes a MOMCException
        // carrying the text from errMsg.
        if ( err != 0 ) {
            throw new MOMCException ( errMsg.toString ( ) );
        }
    }
    
    //extends Object
    protected void finalize ( ) throws Throwable {
        _identifier = null;
        // Only a native object this marker allocated is freed, and the handle is then zeroed.
        if ( _shouldReleaseNativeRef ) {
            deleteNativeReference ( _nativeRef );
        }
        _nativeRef = 0L;
        super.finalize ( );
    }
    
    private void _init ( long nativeRef ) {
        // A handle of 0 means none was supplied, so a new native object is allocated and marked
        // for release.
        if ( nativeRef == 0L ) {
            _nativeRef = newNativeReference ( );
            _shouldReleaseNativeRef = true;
        } else {
            _nativeRef = nativeRef;
        }
    }
    
    private native int nativeId ( long nativeRef );
    
    //allocation and deallocation methods from the corresponding C++ object
    private native long newNativeReference ( );
    
    private native void deleteNativeReference ( long nativeRef );
    
    private native int nativeImageId ( long nativeRef );
    
    private native void nativeSetImageId ( long nativeRef, int imageId );
    
    private native float nativeGetInTimecode ( long nativeRef );
    
    private native void nativeSetInTimecode ( long nativeRef, float timecode );
    
    private native String nativeGetUser ( long nativeRef );
    
    private native void nativeSetUser ( long nativeRef, String user );
    
    private native int nativeProjectId ( long nativeRef );
    
    private native void nativeSetProjectId ( long nativeRef, int projectId );
    
    private native int nativeCategoryId ( long nativeRef );
    
    private native void nativeSetCategoryId ( long nativeRef, int categoryId );
    
    private native String nativeGetTitle ( long nativeRef );
    
    private native void nativeSetTitle ( long nativeRef, String title );
    
    private native String nativeGetAnnotation ( long nativeRef );
    
    private native void nativeSetAnnotation ( long nativeRef, String annot );
    
    private native int nativeFlushToDatabase ( long nativeRef, long serverRef,
        MOIIdler idler, Object idlerParams, StringBuffer errMsg );
    
    private long _nativeRef = 0L;
    private Number _identifier;
    private boolean _shouldReleaseNativeRef = false;
}
