package com.dalnefen.merlin.core.jni;

/**
* Java bridge to the native outtakes utilities.
*/
class MOMerOuttakesUtils implements MOMerConstants {

	static {
		// Load C++ library that implements class.
		System.loadLibrary("MOMerlinCoreJni");
	}

	/**
	* Encodes a password by delegating to MOMerTraxUtils.
	*/
	public static final String encodePassword(String password) {
		return MOMerTraxUtils.encodePassword(password);
	}

	/**
	* Decodes a password by delegating to MOMerTraxUtils.
	*/
	public static final String decodePassword(String encodedPw) {
		return MOMerTraxUtils.decodePassword(encodedPw);
	}
	
	/**
	 * The native reference is only stored, never allocated or released here, so its lifetime
	 * belongs to whoever supplied it.
	 */
	public MOMerOuttakesUtils(long nativeRef) {
		_init(nativeRef);
	}
	public long nativeReference() {
		return _nativeRef;
	}
	public String getOuttakesCollectionUrl(String outtakesId) {
		return nativeGetOuttakesCollectionUrl(nativeReference(), outtakesId);
	}
	private native String nativeGetOuttakesCollectionUrl(long nativeRef, String outtakesId);
	private void _init(long nativeRef) {
		_nativeRef=nativeRef;
	}
	private long _nativeRef=0;
}
