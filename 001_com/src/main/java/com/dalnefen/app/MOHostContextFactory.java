package com.dalnefen.app;

import com.dalnefen.app.host.MOGenericHostContext;
import com.dalnefen.app.host.MOLinuxHostContext;
import com.dalnefen.app.host.MOMacintoshHostContext;
import com.dalnefen.app.host.MOSolarisHostContext;
import com.dalnefen.app.host.MOWindowsHostContext;

/**
 * 	Factory to create the current host's context.
 */
public class MOHostContextFactory  {
	/** 
	 * 	If a system property with this name exists, its value
	 * 	is used as the name of the class used to generate host
	 * 	contexts. The class must be instantiatable with a default
	 * 	constructor and extend MOHostContextFactory.
	 */
	public static final String HOST_CONTEXT_FACTORY_PROPERTY = "com.dalnefen.app.hostContextFactory";
	
	/**
	 * 	Allows the "os.name" property to be overridden.
	 */
	public static final String HOST_OS_PROPERTY = "com.dalnefen.MOHostContextFactory.OS_NAME";
	
	/**
	 * 	Returns the default HostContextFactory instance. The class
	 * 	used is specified with the system property 
	 * 	com.dalnefen.app.hostContextFactory which specifies the name
	 * 	of the class to instantiate as an instance of HostContextFactory.
	 * 	If the property does not exist, the standard HostContextFactory
	 * 	will be used.
	 */
	public static synchronized MOHostContextFactory sharedFactory() {
		// Built once and cached; later changes to the system property have no effect.
		if (_contextFactory == null) {
			String factoryName = System.getProperty(HOST_CONTEXT_FACTORY_PROPERTY);
			
			if (factoryName != null) {
				try {
					// Any failure to load, construct or cast the named class is printed and the
					// default factory is used instead.
					Class factoryClass = Class.forName(factoryName);
					
					// The class needs an accessible no-argument constructor.
					_contextFactory = (MOHostContextFactory)(factoryClass.newInstance());			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (_contextFactory == null) {
				_contextFactory = new MOHostContextFactory();
			}
		}
		
		return _contextFactory;
	}
	
	public MOHostContextFactory() {
		super();
		_init();
	}
	
	public synchronized MOHostContextInterface hostContext() {
		// The host context is created lazily and then kept for the life of this factory.
		if (_context == null) {
			_context = determineHostContext();
		}
		
		return _context;
	}

	protected MOHostContextInterface createGenericHostContext() {
		return new MOGenericHostContext();
	}
	
	protected MOHostContextInterface createLinuxHostContext() {
		return new MOLinuxHostContext();
	}
	
	protected MOHostContextInterface createMacHostContext() {
		return new MOMacintoshHostContext();
	}
	
	/**
	 * Static, unlike the other creators, so a subclass can hide it but cannot override it.
	 */
	protected static MOHostContextInterface createSolarisHostContext() {
		return new MOSolarisHostContext();
	}
	
	protected MOHostContextInterface createWindowsHostContext() {
		return new MOWindowsHostContext();
	}
	
	protected MOHostContextInterface determineHostContext() {
		// The override value is used as given, not lowercased, so it must already be lower-case to
		// match the tests below.
		String osName = System.getProperty(HOST_OS_PROPERTY);
				
		if (osName == null) {
			osName = System.getProperty("os.name").toLowerCase();
		}
		
		// Order matters: the first substring found wins, and a Mac is also recognised by the
		// presence of the mrj.version property.
		if (osName.indexOf("windows") != -1) {
			return createWindowsHostContext();
		} else if (osName.indexOf("solaris") != -1) {
			return createSolarisHostContext();
		} else if (osName.indexOf("linux") != -1) {
			return createLinuxHostContext();
		} else if ((System.getProperty("mrj.version") != null) || (osName.indexOf("mac") != -1)) {
			return createMacHostContext();
		} else {
			return createGenericHostContext();
		}
	}
	
	private void _init() {
	}
	
	private MOHostContextInterface _context = null;
	private static MOHostContextFactory _contextFactory;
}
