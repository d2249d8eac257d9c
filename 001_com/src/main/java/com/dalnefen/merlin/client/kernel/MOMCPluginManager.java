package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.loader.MOJarInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * MOMCPluginManager loads/unloads plugins and maintains a list of the
 * plugins that are currently loaded.  Another class may seek out
 * plugin by name or iterate through the entire list of plugins.<p>
 *
 * A custom manifest entry can be used to specify another package the plugin
 * must be loaded with, in order to share classes with that package: <script>
 *  Requires-Package:  com.dalnefen.merlin.otherDependency
 * </script> A custom manifest entry can be used to specify principal class
 * for each plugin:  <script>  Principal-Class:  com.foo.bar.MyClass   </script><p>
 *
 * The above entry is mandatory for all plugins. It specifies the class
 * that MERLIN needs to become aware of when loading the plugin. This class should
 * implement the com.dalnefen.merlin.client.kernel.MOMCPlugin interface.
 *
 */
public class MOMCPluginManager extends MOUIRealmOwner {

	// --------------------------------------------------------------------------------------------------------------
	// Static constants
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Attribute specifying the package and version of the implementation
	 * contained in this jar.
	 */
	public static final String PACKAGE_VERSION_ATTRIBUTE = "Package-Version";

	/**
	 * Attribute specifying the name of the class in this package that
	 * implements the MOMCPlugin interface.
	 */
	public static final String PRINCIPAL_CLASS_ATTRIBUTE = "Principal-Class";

	/**
	 * Attribute specifying the name of a package upon which this plugin
	 * is dependent.  Any plugin with this attribute set in its manifest
	 * will be loaded with a classloader whose parent is the
	 * classloader for the plugin named by the package.
	 */
	public static final String REQUIRES_PACKAGE_ATTRIBUTE = "Requires-Package";

	/**
	 * Attribute specifying the package and version of the specification
	 * managed by this jar.
	 */
	public static final String SPECIFICATION_VERSION_ATTRIBUTE = "Specification-Version";


	// --------------------------------------------------------------------------------------------------------------
	// Main methods
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Standard constructor - accepts a single parameter, the application
	 * realm whose lifecycle spans that of this plugin manager.
	 * @param	pluginManagerRealm	The realm that spans the lifecycle of
	 * 								this plugin manager.
	 */
	public MOMCPluginManager(MOUIRealm pluginManagerRealm) {
		super(pluginManagerRealm);

		_init();
	}

	/**
	 * Returns the application realm that this plugin manager is associated
	 * with.
	 * @return                      The application realm that this plugin
	 * 								manager is associated with.
	 */
	public MOMCAppRealm appRealm() {
		return (MOMCAppRealm) uiRealm();
	}

	/**
	 * Returns an array containing all registered/loaded plugins for this
	 * plugin manager.
	 * @return                      An array containing all registered/loaded
	 * 								plugins for this plugin manager.
	 */
	public MOMCPlugin[] plugins() {
		MOMCPlugin[] plugins;

		synchronized(_pluginsByName) {
			plugins = (MOMCPlugin[]) _pluginsByName.values().toArray(new MOMCPlugin[]{});
		}

		return plugins;
	}

	/**
	 * Returns the plugin with the provided name.
	 * @param   name                The name of the plugin.
	 * @return                      The plugin with the provided name.
	 */
	public MOMCPlugin pluginWithName(String name) {
		MOMCPlugin plugin;

		synchronized(_pluginsByName) {
			plugin = (MOMCPlugin) _pluginsByName.get(name);
		}

		return plugin;
	}

	/**
	 * Loads all plugins located at the provided set of paths.  If a
	 * given path is a directory, all plugin candidates are found within
	 * the directory and loaded.  If a given path points to a JAR file, the
	 * file is treated as a plugin.
	 *
	 * @param   paths               An ordered set of paths in which to
	 * 								attempt to find plugins to load.  If
	 * 								more than one plugin with the same
	 * 								principal class is found in this path
	 * 								set, only the one with the highest
	 * 								specification version is loaded.
	 */
	public void loadPluginsFromPaths(File[] paths) {
		int i;                                                          // Temporary loop variant
		int j;                                                          // Temporary loop variant
		JarInfo jarInfo;                                                // Temporary variable value
		File[] jarFiles;                                                // Temporary variable value
		File pluginFile;                                                // Temporary variable value
		Map jarInfoByClassName;                                         // Hash of jar info objects by their principal class names
		Iterator iter;                                                  // Temporary variable value
		FileFilter filter;                                              // Temporary variable value

		jarInfoByClassName = new HashMap(16);
		filter = new FileFilter() {
			public boolean accept(File file) {
				return (file.getName().toLowerCase().endsWith(".jar"));
			}
		};

		// Paths are scanned from last to first. When two jars share a principal class and an equal
		// specification version, the one found first is kept, so the entry nearer the end of the
		// array wins the tie.
		for(i = (paths.length - 1); (i >= 0); i--) {
			try {
				pluginFile = paths[i];

				if(pluginFile.isDirectory()) {
					// listFiles returns null when the path cannot be listed. The resulting
					// exception is caught by the outer handler, so only that directory is skipped
					// and the other paths are still scanned.
					jarFiles = pluginFile.listFiles(filter);

					for(j = 0; j < jarFiles.length; j++) {
						try {
							pluginFile = jarFiles[j];

							_attemptToRegisterPluginFromFile(
								pluginFile,
								jarInfoByClassName);
						} catch(IOException ioe) {
							ioe.printStackTrace();
						}
					} // end loop
				} // end if directory
				else {
					_attemptToRegisterPluginFromFile(
						pluginFile,
						jarInfoByClassName);
				} // end else not a directory
			} catch(Exception e) {
				e.printStackTrace();
			}
		} // end loop

		// Only the winning jar for each principal class is loaded. HashMap iteration order is
		// unspecified, so a plugin with Requires-Package may be reached before its provider. That
		// case is handled by deferring the plugin rather than by the order of this loop.
		iter = jarInfoByClassName.values().iterator();

		while(iter.hasNext()) {
			jarInfo = (JarInfo) iter.next();

			try {
				// The JarFile held in JarInfo was closed during the scan. Only its name is reused
				// here, and loadPluginAtPath opens the jar again.
				loadPluginAtPath(new File(jarInfo.jar().getName()));
			} catch(Exception e) {
				System.err.println("MOMCPluginManager.loadPluginsFromPaths(): Could not load plugin: " + jarInfo.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Attempts to load a plugin from the specified JAR file.
	 * @param    pluginPath         The plugin jar file to attempt to load into MERLIN.
	 * @exception MOMCInvalidPluginException  Thrown in several occasions including if
	 *									no JAR file is found, the manifest names no
	 *									principal class, or the principal class cannot
	 *									be loaded and instantiated.
	 */
	public void loadPluginAtPath(File pluginPath) throws
			MOMCInvalidPluginException, SecurityException {
		JarFile jar;
		MOMCClassLoader pluginLoader;
		ManifestInfo manifestInfo;
		String principalClassName;
		String pluginPackageName;
		String requiresPackageName;

		if((jar = jarFileAtPath(pluginPath)) != null) {
			try {
				manifestInfo = manifestInfoForJar(jar);
				principalClassName = manifestInfo.principalClassName();

				if(principalClassName == null) {
					throw new MOMCInvalidPluginException(
						"No principal class was specified in the " +
						"plugin's manifest: " + pluginPath);
				}

				// Plugins are keyed by the plugin's toString() in registerPlugin but looked up
				// here by principal class name. This early return only skips a load when those two
				// strings are equal.
				if(pluginWithName(principalClassName) != null) {
					return;
				}

				// pluginLoader stays null when the plugin is deferred. In that case nothing is
				// registered or instantiated, and the method returns normally without an
				// exception.
				pluginLoader = null;
				requiresPackageName = manifestInfo.requiresPackageName();

				if(requiresPackageName != null) {
					// look up a class loader for the required package
					MOMCClassLoader requiredLoader = getPluginLoaderForPackageName(
							requiresPackageName);

					if(requiredLoader != null) {
						pluginLoader = new MOMCClassLoader(requiredLoader);
						// The loader is parented to the provider's loader, so classes from the
						// required package resolve to the same Class objects the provider uses.
						pluginLoader.setSearchPaths(new File[]{pluginPath});
					} else {
						// Couldn't find a class loader for the required package
						// so we will defer this plugin loading pending the
						// loading of a plugin that provides the required package.
						deferLoadingPluginPendingPackage(pluginPath,
								requiresPackageName);
					}
				} else {
					pluginLoader = new MOMCClassLoader(new File[]{pluginPath});
				}

				if(pluginLoader != null) {
					// A principal class with no package, such as "Foo", gives "" as its package
					// name. A Requires-Package lookup can never match "", because
					// getPluginLoaderForPackageName rejects empty names.
					pluginPackageName = getParentPackageNameForName(principalClassName);
					// The loader is registered before the principal class is loaded. It therefore
					// stays mapped to its package even if instantiation below fails.
					registerPluginLoaderForPackage(pluginLoader, pluginPackageName);

					Class principalClass;

					try {
						principalClass = pluginLoader.loadClass(principalClassName);
						loadPluginWithPrincipalClass(principalClass);
					} catch(Throwable e) {
						e.printStackTrace();
						throw new MOMCInvalidPluginException(
							"The principal class, " + principalClassName +
							", could not be instantiated for the plugin at: " +
							pluginPath);
					}

					// This runs only after a successful load, so dependents never wait on a
					// provider that failed. It recurses into loadPluginAtPath, so chains of
					// dependencies load transitively.
					loadDeferredPluginsRequiringPackage(pluginPackageName);

				}
			} catch(IOException ioe) {
				ioe.printStackTrace();
				throw new MOMCInvalidPluginException(
					"Error occurred reading data from the plugin at: " +
					pluginPath);
			} catch(Error t) {
				t.printStackTrace();
				System.err.println("MOMCPluginManager.loadPluginAtPath(): Failed to load " + pluginPath);
				throw t;
			} finally {
				try {
					jar.close();
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		} else {
			throw new MOMCInvalidPluginException(
				"No valid JAR file could be found at: " + pluginPath);
		}
	}

	/**
	 * Loads all of the provided principal classes as a plugin.  The
	 * recommended way of invoking this is with a value returned from a
	 * call to Class.forName(). Thus, calling this method with no parameters
	 * loads no plugins.
	 * @param   principalClasses    The principal classes of all plugins to
	 * 								load.
	 */
	public void loadPluginsWithPrincipalClasses(Class[] principalClasses) {
		int i;

		for(i = 0; i < principalClasses.length; i++) {
			try {
				loadPluginWithPrincipalClass(principalClasses[i]);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} // end loop
	}

	/**
	 * Loads a plugin with the provided principal class.  This method
	 * is intended to be used with a value obtained by calling
	 * Class.forName().
	 * @param   principalClass      The principal class of the plugin to
	 * 								load.
	 * @exception MOMCInvalidPluginException  Thrown if the principal class
	 * 								is null, does not inherit from
	 * 								MOMCPlugin, or has no constructor
	 * 								accepting a single MOUIRealm.
	 * @exception IllegalAccessException  Thrown if the plugin cannot be
	 * 								accessed.
	 * @exception InstantiationException  Thrown if there is an error
	 * 								constructing the plugin.
	 * @exception InvocationTargetException  Thrown if the constructor
	 * 								for the plugin throws an unhandled
	 * 								exception.
	 */
	public void loadPluginWithPrincipalClass(Class principalClass) throws
			MOMCInvalidPluginException, SecurityException,
			InstantiationException, IllegalAccessException,
			IllegalArgumentException,
			InvocationTargetException {
		Constructor constructor;

		// This rule covers a null principal class. A class that is not a MOMCPlugin or lacks a
		// public (MOUIRealm) constructor is rejected below.
		if(principalClass == null) {
			throw new MOMCInvalidPluginException(
				"Could not load the plugin:  " +
				"The principal class cannot be null.");
		}

		if(MOMCPlugin.class.isAssignableFrom(principalClass)) {
			try {
				// getConstructor finds only public constructors. A non-public constructor with the
				// right signature still leads to the "must accept a single parameter" error.
				constructor = principalClass.getConstructor(new Class[]{MOUIRealm.class});
				instantiatePlugin(constructor);
			} catch(NoSuchMethodException nsme) {
				throw new MOMCInvalidPluginException(
					"Could not load the plugin:  " +
					"The principal class' constructor must accept " +
					"a single parameter of type: " + MOUIRealm.class.getName());
			}
		} else {
			throw new MOMCInvalidPluginException(
				"Could not load the plugin:  " +
				"The principal class must inherit from " +
				MOMCPlugin.class.getName());
		}
	}

	/**
	 * Un-loads the specified plugin.
	 * @param   plugin              The plugin to un-load.
	 */
	public void unloadPlugin(MOMCPlugin plugin) {

		/*
		Classes are not unloaded/uninstalled; removing the plugin is
		terminating the plugin and removing it from the list.
		*/

		synchronized(_pluginsByName) {
			// The plugin is removed under the same key registerPlugin used, its toString(). If
			// that string changes after registration, the entry stays in the map.
			_pluginsByName.remove(plugin.toString());
			// terminate runs while the plugin map lock is held. Any call it makes back into
			// plugins() or pluginWithName from another thread waits until it returns.
			plugin.terminate();
		}
	}

	/**
	 * Un-loads the specified plugins.
	 * @param   plugins             The plugins to un-load.
	 */
	public void unloadPlugins(MOMCPlugin[] plugins) {
		int i;

		for(i = 0; i < plugins.length; i++) {
			unloadPlugin(plugins[i]);
		} // end loop
	}


	// --------------------------------------------------------------------------------------------------------------
	// Utility methods
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Adds the plugin to the list of those that are defered pending
	 * the completion of loading of the plugin with the given pendingPackageName
	 * @param   pluginPath          The path of the plugin to defer
	 * @param   pendingPackageName  The package name of the plugin must load before
	 * 								this plugin can be loaded
	 */
	protected void deferLoadingPluginPendingPackage(File pluginPath,
			String pendingPackageName) {
		// A plugin path may be queued more than once if it is deferred again. Each queued entry is
		// retried once when the package arrives, and the repeat returns early only if the plugin's
		// toString() equals its principal class name.
		List requiresPackageList = (List) _pendingPluginsByPackage.get(
				pendingPackageName);

		if(requiresPackageList == null) {
			requiresPackageList = new LinkedList();
			_pendingPluginsByPackage.put(pendingPackageName, requiresPackageList);
		}

		requiresPackageList.add(pluginPath);
	}

	/**
	 * Returns the package name for a class with the given name.  The
	 * package name is the part preceding the last '.' in the given name.
	 * @param className - the name of the class whose package name is
	 * 				desired
	 * @return the package name for the class
	 */
	protected String getParentPackageNameForName(String className) {
		String retVal = "";
		// For example, "com.foo.bar.MyClass" gives "com.foo.bar". A name with no dot gives "".
		int lastDot = className.lastIndexOf('.');

		if(lastDot >= 0)
			retVal = className.substring(0, lastDot);

		return retVal;
	}

	/**
	 * Returns the class loader for the plugin providing the package with
	 * the given name.  If no plugin has been loaded that provides this
	 * package null is returned.
	 * @param   packageName         The package name whose corresponding
	 * 								class loader is desired
	 * @return                      The class loader that can load classes
	 * 								from this package.
	 */
	protected MOMCClassLoader getPluginLoaderForPackageName(
			String packageName) {
		MOMCClassLoader loader = null;

		if((packageName != null) && (packageName.length() > 0)) {
			loader = (MOMCClassLoader) _classLoadersByPackage.get(packageName);
		}

		return loader;
	}

	/**
	 * Instantiates a plugin using the given constructor.
	 * @param   constructor         The constructor to be used to instantiate
	 * 								the plugin.
	 * @exception InstantiationException  This exception is thrown if there is an
	 * 								error instantiating the plugin.
	 * @exception IllegalAccessException  This exception is thrown if the plugin could
	 * 								 not be instantiated due to illegal reflective
	 * 								 access on the plugin class.
	 * @exception IllegalArgumentException  This exception is thrown if the constructor does
	 * 								 not accept the realm argument.
	 * @exception InvocationTargetException  This exception is thrown if an exception
	 * 								occurs while the constructor executes.
	 */
	protected void instantiatePlugin(Constructor constructor) throws
			InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		// The plugin receives this manager's realm and is registered only after its constructor
		// returns. If the constructor throws, nothing is added to the plugin map.
		registerPlugin((MOMCPlugin) constructor.newInstance(
				new Object[]{uiRealm()}));
	}

	/**
	 * Opens and returns a JarFile object for the JAR file located at
	 * path "path".  If no JAR file could reasonably be found, this
	 * method returns null.
	 * @param   path                The path on the local file system of the
	 * 								JAR file to open.
	 * @return                      The JarFile object for the JAR file
	 * 								located at path "path".
	 */
	protected JarFile jarFileAtPath(File path) {
		JarFile retVal = null;

		// Only names ending in ".jar", in any letter case, are opened. For any other name, or a
		// file that fails to open, null is returned and loadPluginAtPath throws.
		if((path != null) &&
				path.getName().toLowerCase().endsWith(".jar")) {
			try {
				retVal = new JarFile(path);
			} catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return retVal;
	}

	/**
	 * Returns a JarInfo object for the provided JarFile.
	 * @param   jar                 The JarFile from which to derive a
	 * 								JarInfo object.
	 * @return                      The JarInfo object for the proided
	 * 								JarFile.
	 * @exception IOException       Thrown if there was an error reading
	 * 								the manifest from the Jar's input
	 * 								stream.
	 */
	protected JarInfo jarInfoForJar(JarFile jar) throws IOException {
		JarInfo retVal = null;
		Attributes attrs;
		Manifest manifest;
		String principalClass;
		String spec;
		String imp;

		if((manifest = jar.getManifest()) != null) {
			attrs = manifest.getMainAttributes();
			principalClass = attrs.getValue(PRINCIPAL_CLASS_ATTRIBUTE);
			spec = attrs.getValue(SPECIFICATION_VERSION_ATTRIBUTE);
			imp = attrs.getValue(PACKAGE_VERSION_ATTRIBUTE);

			// A missing or malformed version attribute, or one failing the JarVersion parse, makes
			// this jar yield no JarInfo. It is then left out of the scan instead of failing the
			// whole load.
			try {
				retVal = new JarInfo(jar, principalClass,
						new JarVersion(spec),
						new JarVersion(imp));
			} catch(NumberFormatException nfe) {
				System.err.println("Error creating version for: " +
					jar.getName());
				nfe.printStackTrace();
			}
		}

		return retVal;
	}

	/**
	 * Loads all plugins that had been deferred pending the loading of a
	 * plugin that provides the package with the given name.
	 * @param requiredPackageName - the package name of the required
	 * 				plugin
	 * @exception MOMCInvalidPluginException  Thrown if one of the loaded plugins
	 * 								is invalid.  This exceptions wraps the
	 * 								thrown exception as its description.
	 */
	protected void loadDeferredPluginsRequiringPackage(
			String requiredPackageName) throws MOMCInvalidPluginException,
			SecurityException {
		List pendingPlugins = (List) _pendingPluginsByPackage.get(
				requiredPackageName);

		if(pendingPlugins != null) {
			// The list is removed before the retries run. A plugin that defers again during the
			// retry is queued in a new list and is not iterated here.
			_pendingPluginsByPackage.remove(requiredPackageName);

			Iterator iter = pendingPlugins.iterator();
			File pluginPath;
			Throwable exception = null;
			File failedPluginPath = null;

			while(iter.hasNext()) {
				pluginPath = (File) iter.next();

				try {
					loadPluginAtPath(pluginPath);
				} catch(Throwable t) {
					exception = t;
					failedPluginPath = pluginPath;
				}
			}

			// all pending plugins are attempted before throwing; only
			// the last failure is reported
			if(exception != null) {
				throw new MOMCInvalidPluginException(
					"The plugin at " + failedPluginPath + " failed to load " +
					"with the following error: " + exception.getMessage());
			}
		}
	}

	/**
	 * Scans a given directory for plugins and attempts to load any
	 * plugins that it finds.
	 * @param   dir                 The directory to scan for plugins and load.
	 */
	protected void loadPluginsFromDirectory(File dir) {
		int i;
		File[] jarFiles;

		jarFiles = dir.listFiles(
				new FileFilter() {
					public boolean accept(File file) {
						return (file.getName().toLowerCase().endsWith(".jar"));
					}
				});

		for(i = 0; i < jarFiles.length; i++) {
			try {
				loadPluginAtPath(jarFiles[i]);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} // end loop
	}

	/**
	 * Returns a ManifestInfo object for the provided JarFile.
	 * @param   jar                 The JarFile from which to derive a
	 * 								ManifestInfo object.
	 * @return                      The ManifestInfo object for the proided
	 * 								JarFile.
	 * @exception IOException       Thrown if there was an error reading
	 * 								the manifest from the Jar's input
	 * 								stream.
	 */
	protected ManifestInfo manifestInfoForJar(JarFile jar) throws IOException {
		// When the jar has no manifest, a ManifestInfo with null fields is returned rather than
		// null. The caller then reports the missing principal class.
		ManifestInfo retVal = null;
		Manifest manifest;

		if((manifest = jar.getManifest()) != null) {
			retVal = new ManifestInfo(
					manifest.getMainAttributes().getValue(PRINCIPAL_CLASS_ATTRIBUTE),
					manifest.getMainAttributes().getValue(REQUIRES_PACKAGE_ATTRIBUTE));
		} else {
			retVal = new ManifestInfo(null, null);
		}

		return retVal;
	}

	/**
	 * Registers the provided plugin with this plugin manager.
	 * @param   plugin              The plugin to register.
	 */
	protected void registerPlugin(MOMCPlugin plugin) {
		synchronized(_pluginsByName) {
			_pluginsByName.put(plugin.toString(), plugin);
		}
	}

	/**
	 * associates the given class loader with the package having the
	 * given name.
	 * @param   loader              The class loader that can load classes
	 * 								from the given package.
	 * @param   packageName - the name of the package that the class
	 * 															loader can provide
	 */
	protected void registerPluginLoaderForPackage(
			MOMCClassLoader loader, String packageName) {
		_classLoadersByPackage.put(packageName, loader);
	}


	// --------------------------------------------------------------------------------------------------------------
	// Inner classes
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Extension of com.dalnefen.loader.MOJarInfo.JarVersion that
	 * implements the Comparable interface.
	 */
	protected static class JarVersion extends MOJarInfo.JarVersion implements Comparable {
		/**
		 * Standard constructor.
		 * @param   versionStr          The String containing the version
		 * 								information to parse.
		 * @exception NumberFormatException   Thrown if the version string
		 * 								could not be cleanly parsed.
		 */
		public JarVersion(String versionStr) throws NumberFormatException {
			super(versionStr);
		}
	}

	/**
	 * Helper class for MOMCPluginManager that contains information
	 * about a given JAR file.
	 */
	protected static class JarInfo extends MOJarInfo {
		/**
		 * Standard constructor.
		 * @param   jarFile             The JAR file to which this JarInfo
		 * 								corresponds.
		 * @param   principalClass      The principal class of this JAR
		 * 								file.
		 * @param   specVerison         The specification version of this
		 * 								JAR file.
		 * @param   implVersion         The implementation version of this
		 * 								JAR file.
		 */
		public JarInfo(JarFile jarFile, String principalClass,
				MOJarInfo.JarVersion specVerison, MOJarInfo.JarVersion implVersion) {
			super(jarFile, principalClass, specVerison, implVersion);
		}
	}


	/**
	 * Helper class for MOMCPluginManager that contains
	 * information from a plugin's manifest.
	 *
	 */
	protected static class ManifestInfo {
		// --------------------------------------------------------------------------------------------------------------
		// Constructors
		// --------------------------------------------------------------------------------------------------------------

		/**
		 * Standard constructor.
		 * @param principalClassName name of plugins principal class
		 * @param requiresPackageName the name of a package that this plugin
		 *			requires to be loaded
		 */
		public ManifestInfo(String principalClassName,
				String requiresPackageName) {
			_principalClassName = principalClassName;
			_requiresPackageName = requiresPackageName;
		}


		// --------------------------------------------------------------------------------------------------------------
		// Main methods
		// --------------------------------------------------------------------------------------------------------------

		/**
		 * Returns the name of the plugin's principal class.
		 * @return                     The name of the plugin's
		 * 								principal class.
		 */
		public String principalClassName() {
			return _principalClassName;
		}

		/**
		 * returns the name of the package that this plugin
		 * has a dependency on, or null if this plugin does not
		 * depend on any other package.
		 * @return the name of the package this plugin depends on
		 */
		public String requiresPackageName() {
			return _requiresPackageName;
		}

		// --------------------------------------------------------------------------------------------------------------
		// Instance variables
		// --------------------------------------------------------------------------------------------------------------

		/**
		 * Name of the plugin's principal class.
		 */
		private String _principalClassName;

		/**
		 * Package name of the dependent package for this class
		 */
		private String _requiresPackageName;

	}


	// --------------------------------------------------------------------------------------------------------------
	// Instance variables
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Private variables storing the classloaders for each package.
	 */
	private Map _classLoadersByPackage = new HashMap(8);

	/**
	 * Private variable storing, for each package, a list of the
	 * plugins that are defered pending that package.
	 */
	private Map _pendingPluginsByPackage = new HashMap(8);

	/**
	 * Private variable storing all of the plugins loaded by this
	 * plugin manager.
	 */
	private Map _pluginsByName = new LinkedHashMap();


	// --------------------------------------------------------------------------------------------------------------
	// Misc. methods
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Initializes the plugin manager.
	 */
	private void _init() {
	}

	/**
	 * Retrieves a candidate value for the provided plugin JAR file and,
	 * if appropriate, places that value in the provided map according
	 * to its principal class name.
	 * @param   file                Jar file to inspect for a candidate
	 * 								MOMCPlugin.
	 * @param   jarInfoByClassName  Map to place value into if it
	 * 								represents a valid and more
	 * 								up-to-date version of a plugin.
	 * @exception IOException       Thrown if there is an error with the
	 * 								archive.
	 */
	private void _attemptToRegisterPluginFromFile(File file,
			Map jarInfoByClassName) throws
			IOException {
		JarFile jarFile;
		JarInfo curInfo;
		JarInfo jarInfo;
		String className;

		// This is the scanning step only. The jar is opened just to read its manifest and is
		// closed before any class is loaded.
		jarFile = new JarFile(file);
		jarInfo = jarInfoForJar(jarFile);
		jarFile.close();

		if(jarInfo != null) {
			className = jarInfo.principalClass();

			if(className != null) {
				curInfo = (JarInfo) jarInfoByClassName.get(className);

				// A jar replaces the current entry only when its specification version compares
				// strictly greater. Equal versions keep the earlier entry.
				if((curInfo == null) ||
						(curInfo.specificationVersion().compareTo(jarInfo.specificationVersion()) < 0)) {
					jarInfoByClassName.put(className, jarInfo);
				}
			}
		}

		// This second close repeats the one above. JarFile.close has no effect once the file is
		// already closed.
		jarFile.close();
	}

} // end class
