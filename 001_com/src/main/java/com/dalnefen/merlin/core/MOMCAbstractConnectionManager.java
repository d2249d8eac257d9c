package com.dalnefen.merlin.core;

/**
* Abstract base class for a Merlin connection manager. Forces implementation specific to
* the connection manager to be subclasses.
*
*/
public abstract class MOMCAbstractConnectionManager implements MOMCConnectionManagerInterface {
	/**
	* Property pointing to the desired shared connection manager class
	* to instantiate.
	*/
	public static final String MERLIN_CONNECTION_MANAGER_CLASS_PROP = "com.dalnefen.merlin.core.ConnectionManager";

	/**
	* Default class of shared connection manager to use if none is specified in the
	* system properties.
	*/
	public static final String DEFAULT_CONNECTION_MANAGER_CLASS_NAME = "com.dalnefen.merlin.core.jni.MOMerConnectionManager";

	/**
	* Returns the "shared" global connection manager.
	*/
	public static synchronized MOMCConnectionManagerInterface
					sharedConnectionManager()
	{
		return sharedConnectionManager(null);
	}

	/**
	* Returns the "shared" global connection manager - calls <code>Class.forName()</code>
	* passing the <code>classLoader</code> if it is not <code>null</code>.
	*/
	public static synchronized MOMCConnectionManagerInterface
					sharedConnectionManager(ClassLoader classLoader)
	{
		// The first successful instance is cached and returned on every later call, so a class
		// loader passed after that point is ignored.
		if (__sharedConnectionManager != null) {
			return __sharedConnectionManager;
		}

		try {
			// The system property overrides the default class name; it is read only while no
			// instance has been cached.
			String implClassName = System.getProperty (MERLIN_CONNECTION_MANAGER_CLASS_PROP,
																								DEFAULT_CONNECTION_MANAGER_CLASS_NAME);
			Class mgrClass;
			
			if (classLoader == null) {
				mgrClass = Class.forName (implClassName);
			} else {
				mgrClass = Class.forName (implClassName, true, classLoader);
			}
			__sharedConnectionManager = (MOMCConnectionManagerInterface)mgrClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		} // try/catch
		return __sharedConnectionManager;
	}

	/// Private ivars:

	/**
	* Kept synchronized via the <code>sharedConnectionManager()</code> method.
	*/
	private static MOMCConnectionManagerInterface __sharedConnectionManager;
} // MOMCAbstractConnectionManager
