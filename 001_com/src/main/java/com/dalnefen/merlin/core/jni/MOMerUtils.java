package com.dalnefen.merlin.core.jni;

class MOMerUtils {
	/*
	 * Converts occurrences of one character to another within a path string.
	 * Can be used for image paths, for example.
	 */
	public static String convertPath(String path, char fromChar, char toChar) {
		// Works on a copy, so the given string is left unchanged; a null path makes the
		// StringBuffer constructor throw.
		StringBuffer retVal = new StringBuffer(path) ;
		for(int idx = 0, len = retVal.length(); idx < len; idx++) {
			if(retVal.charAt(idx) == fromChar) {
				retVal.setCharAt(idx, toChar) ;
			}
		}
		
		return retVal.toString() ;
	}
	
	public static int parseMerMLTag(String tag, String merML, int offset, StringBuffer outVal) {
		// Returns the offset to resume from, so callers can loop over repeated tags by feeding it
		// back in.
		return nativeParseMerMLTag(tag, merML, offset, outVal) ;
	}
	
	public static String pathFromUrl(String url) {
		String retVal = null ;
		StringBuffer outPath = new StringBuffer(256) ;
		// Returns null when native code reports the URL cannot be turned into a path.
		if(MOMerUtils.nativePathFromUrl(url, outPath)) {
			retVal = outPath.toString() ;
		}
		return retVal ;
	}
	
	/*
	 * Returns the fully qualified all-users application support
	 * directory.
	 * Typically, this would be a directory such as:
	 * 	"/library/application support".
	 * Do not use this directory for storing data required to run the
	 * DalneFen Client API unless you know what you're doing!
	 */
	public static String getAllUsersApplicationSupportDir() {
		return nativeGetAllUsersApplicationSupportDir() ;
	}
	
	/*
	 * Returns the fully qualified per-user application support
	 * directory.
	 * Typically, this would be a directory such as:
	 * 	"/users/<someone>/library/application support".
	 * This directory can be used for storing application data
	 * that is necessary to the proper functioning of the
	 * DalneFen Client API.
	 */
	public static String getApplicationSupportDir() {
		return nativeGetApplicationSupportDir() ;
	}
	
	/*
	 * Parses a tag value from a MerML string into outVal.
	 * For example, with the tag:
	 * 	&lt;Category pos=32 colorID=6&gt;
	 * if the supplied tag param were "Category pos", the outVal arg would
	 * be set to "32".
	 * Returns the offset at which to start searching for the next tag.
	 */
	 
	private static native int nativeParseMerMLTag(String tag, String merML, int offset, StringBuffer outVal) ;
	
	private static native boolean nativePathFromUrl(String url, StringBuffer outPath) ;
	private static native String nativeGetApplicationSupportDir() ;
	private static native String nativeGetAllUsersApplicationSupportDir() ;
		
	static {
		System.loadLibrary("MOMerlinCoreJni") ;
	}
}
