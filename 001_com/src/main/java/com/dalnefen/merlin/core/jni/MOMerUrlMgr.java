package com.dalnefen.merlin.core.jni;

import com.dalnefen.util.MOProxyPropertyInterpreter;

import java.util.Map;

/**
 * The MOMerUrlMgr is a class used to work with URLs during
 *	network access.
 * It is where any interaction with proxy server
 *	settings happens.
 * It is assumed that only one instance of a MOMerUrlMgr is
 *	necessary or supported per Java VM application.
 */
class MOMerUrlMgr {
	public static final String PROXY_HOST_PROP = "proxyHost" ;
	public static final String PROXY_PORT_PROP = "proxyPort" ;
	public static final String PROXY_EXCLUDE_LOCAL_PROP = "excludeLocal" ;
	
	public static synchronized MOMerUrlMgr sharedUrlMgr() {
		if(_sharedMgr == null) {
			_sharedMgr = new MOMerUrlMgr() ;
		}
		
		return _sharedMgr ;
	}
	
	/**
	 * Enables garbage collection of the shared MOMerUrlMgr.
	 * After calling this, another call to sharedUrlMgr() will return
	 *	a newly allocated MOMerUrlMgr.
	 * This method should be called only when the application wants to dispose
	 *	of all resources associated with the MOMerUrlMgr, such as upon shutdown.
	 */
	public void dispose() {
		// Only the static handle is cleared; native global state stays until the old instance is
		// finalized.
		_sharedMgr = null ;
	}

	protected MOMerUrlMgr() {
		_init() ;
	}
	
	protected void finalize() throws Throwable {
		synchronized(MOMerUrlMgr.class) {
			if(_didInit && _sharedMgr == null) {
				// _didInit is static, so native state shared by all instances is closed only
				// when no newer shared manager is using it, and the flag is cleared for the next one.
				nativeGlobalClose() ;
				_didInit = false ;
			}
		}
		super.finalize() ;
	}
	
	private static native void nativeGlobalInit(Map httpSettings, Map httpsSettings) ;
	private static native void nativeGlobalClose() ;
	
	
	private void _init() {
		if(_didInit) {
			return ;
		}
		
		// Proxy settings are read once at initialization; later property changes are not seen
		// until a new manager is created.
		MOMerUrlMgr.nativeGlobalInit(
			MOProxyPropertyInterpreter.getProxySettingsMapForProtocol("http", 80),
			MOProxyPropertyInterpreter.getProxySettingsMapForProtocol("https", 443)
		) ;
		
		_didInit = true ;
	}
	
	private static boolean _didInit = false ;
	private static MOMerUrlMgr _sharedMgr ;

}
