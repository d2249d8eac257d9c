package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;

/**
 * The MOMerTraxUtils class is used for constructing URLs that point to Trax pages, such as to the Assignment
 *	page for a given TraxID.
 *
 */
 
class MOMerTraxUtils implements MOMerConstants {
	/**
	 * The encoding is done entirely in native code and needs no instance, so it can be called
	 * before any native object exists.
	 */
	public static final String encodePassword(String password) {
		return nativeWebMasterPasswordEncode(password) ;
	}
	
	public static final String decodePassword(String encodedPw) {
		return nativeWebMasterPasswordDecode(encodedPw) ;
	}
    	/**
    	 * Creates a MOMerTraxUtils instance given the reference to
    	 *	a previously allocated native object.
    	 */
    	public MOMerTraxUtils(long nativeRef) {
    		// This instance only borrows the native object; nothing here ever frees it, so whoever
    		// allocated it must keep it alive while this instance is in use.
    		_init(nativeRef) ;
    	}
    
    	public long nativeReference() {
    		return _nativeRef ;
    	}
    	
    	/**
    	 * Returns the URL to the Assignment page for the given
    	 *	Trax ID within the database associated with this
    	 *	server object.
    	 */
    	public String getAssignmentUrlForTraxID(String traxID) {
    		// The URL is built from the database tied to the native reference, so the same Trax ID
    		// can give different URLs on different servers.
    		return nativeGetTraxAssignmentUrl(nativeReference(), traxID) ;
    	}
    	
    	/*
    	 * Returns the URL to the page that lets you edit the specified Trax
    	 * user info.
    	 */
    	public String getEditUserInfoUrlForTraxUserID(String traxUserID) {
    		String retVal = nativeGetTraxEditUserUrl(nativeReference(), traxUserID) ;
    		return retVal ;
    	}
    	
    	/*
    	 * Returns the URL to the page that lets you search for Contacts
    	 * in Trax.  This URL would typically be used for an "advanced
    	 * contact search" in a Trax client application.
    	 */
    	public String getTraxContactSearchUrl() {
    		return nativeGetTraxContactSearchUrl(nativeReference()) ;
    	}
    	
    	/*
    	 * Returns the MOMerTraxUserInfo with the specified
    	 * user ID.
    	 */
    	public MOMerTraxUserInfo fetchTraxUserInfoForID(
    		int userID,
    		MOIIdler idler,
    		Object idlerParam)
    		throws MOMCConnectionException, 
    			MOMCCanceledException {
    		// The result object is created first so native code can fill it through its native
    		// reference rather than return a new object.
    		MOMerTraxUserInfo retVal =  new MOMerTraxUserInfo() ;
    	
    		// Native code appends any error text here; the 256 is only an initial capacity, not a
    		// limit.
    		StringBuffer outErrMsg = new StringBuffer(256) ; 
    		int err = nativeFetchTraxUserByID(
    				nativeReference(),
    				userID,
    				idler,
    				idlerParam,
    				outErrMsg,
    				retVal.nativeReference()
    			) ;
    		// kUserCanceled means the idler asked to cancel; every other nonzero code is reported
    		// as a connection failure carrying the native message.
    		switch(err) {
    			case kUserCanceled: 
    				throw new MOMCCanceledException("User cancelled operation.") ;
    			case 0:
    				/* no error */
    				break ;
    			default:
    				throw new MOMCConnectionException(outErrMsg.toString()) ;
    		}
    		
    		return retVal ;
    	}
    
    	/*
    	 * Returns a list of MOMerTraxUserInfo with the specified
    	 * user name.
    	 */
    	public MOMerTraxUserInfo[] fetchTraxUsersWithName(
    		String inUserName,
    		boolean isExact,
    		MOIIdler idler,
    		Object idlerParam)
    		throws MOMCConnectionException, MOMCCanceledException
    		 {
    		StringBuffer outErrMsg = new StringBuffer(256) ; 
    		// This one-element array is an out-parameter, because a native call can only hand back
    		// the created array by storing it into an object the caller passes in.
    		Object[] outIndirectUserInfoList = new Object[1] ;
    		
    		int err = this.nativeFetchTraxUsersByName(
    			this.nativeReference(),
    			inUserName,
    			isExact,
    			idler,
    			idlerParam,
    			outErrMsg,
    			outIndirectUserInfoList) ;
    			
    		switch(err) {
    			case kUserCanceled: 
    				throw new MOMCCanceledException("User cancelled operation.") ;
    			case 0:
    				/* no error */
    				break ;
    			default:
    				throw new MOMCConnectionException(outErrMsg.toString()) ;
    		}
    
    		// The cast assumes native code stored a MOMerTraxUserInfo array in slot zero on
    		// success; if it stored nothing, null is returned.
    		return (MOMerTraxUserInfo[])outIndirectUserInfoList[0] ;
    	}
    	
    ///////////////////////////////////
    // 	PRIVATE
    
    	private native String nativeGetTraxAssignmentUrl(long nativeRef, String traxID) ;
    	private native String nativeGetTraxEditUserUrl(long nativeRef, String traxUserID) ;
    	private native String nativeGetTraxContactSearchUrl(long nativeRef) ;
    	private native int nativeFetchTraxUserByID(
    		long nativeRef,
    		int userID,
    		MOIIdler idler,
    		Object idlerParam,
    		StringBuffer outErrMsg,
    		long userInfoRef) ;
    	private native int nativeFetchTraxUsersByName(
    		long nativeRef,
    		String userName,
    		boolean isExact,
    		MOIIdler idler,
    		Object idlerParam,
    		StringBuffer outErrMsg,
    		Object[] outIndirectUserInfoList) ;
    	
    	private static native String nativeWebMasterPasswordDecode(String encodedPw) ;
    	private static native String nativeWebMasterPasswordEncode(String password) ;
    		     
    	private void _init(long nativeRef) {
    		_nativeRef = nativeRef ;
    	}
    	
    	private long _nativeRef = 0 ;

    	static {
    		// Loading the library in the static block makes sure the native methods are bound
    		// before the first call, including calls to the static password methods.
    		System.loadLibrary("MOMerlinCoreJni") ;
    	}
    }
