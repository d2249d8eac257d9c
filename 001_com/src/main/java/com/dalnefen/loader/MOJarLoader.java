package com.dalnefen.loader;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Keeps the list of jars the program has loaded classes from, each described by an
 * {@link MOJarInfo}.
 * <p>
 * The shared loader starts with the jars of the system class loader: the jar files of the class
 * path and, when an {@link MOClassLoader} is the system class loader, the jars on its search
 * paths. Their principal class is the one named by Main-Class.
 * <p>
 * Only jars whose manifest describes the package they carry are listed: Package-Title, and
 * parsable Specification-Version and Package-Version. Library jars without that description
 * are left out.
 */
public class MOJarLoader
{
	/** Returns the loader shared by the whole program, creating it on first use. */
	public static synchronized MOJarLoader sharedLoader()
	{
		// The first call reads the whole class path and opens every jar on it, under the class
		// lock.
		if (_sharedLoader == null)
		{
			_sharedLoader = new MOJarLoader();
		}
		return _sharedLoader;
	}

	/** Returns the loaded jars in the order they were loaded, class path jars first. */
	public synchronized MOJarInfo[] loadedJars()
	{
		return (MOJarInfo[]) _jarInfosByPath.values().toArray(new MOJarInfo[_jarInfosByPath.size()]);
	}

	/**
	 * Records a jar the program has loaded classes from, reading its description from its
	 * manifest; principalClassAttribute names the manifest attribute that holds its principal
	 * class. A jar already recorded is not added again.
	 *
	 * @return the description of the jar, or null if its manifest does not describe its package.
	 */
	public synchronized MOJarInfo addLoadedJar(JarFile jar, String principalClassAttribute)
	{
		// Keyed by canonical path, so the same jar reached by a relative and an absolute path is
		// listed only once.
		String path = _pathKeyForFile(new File(jar.getName()));
		MOJarInfo retVal = (MOJarInfo) _jarInfosByPath.get(path);
		if (retVal == null)
		{
			try
			{
				MOJarInfo info = new MOJarInfo(jar, principalClassAttribute);
				// A jar with valid versions but no Package-Title returns null and is not cached,
				// so its manifest is read again on each call.
				if (info.packageTitle() != null)
				{
					_jarInfosByPath.put(path, info);
					retVal = info;
				}
			}
			catch (IOException ioe)
			{
				// Not a described package jar (or unreadable): it is not listed.
			}
		}
		return retVal;
	}

	/**
	 * sharedLoader always creates this class.
	 */
	protected MOJarLoader()
	{
		_init();
	}

	/**
	 * Adds the jar files the system class loader loads from: those of the class path, then
	 * those on the search paths of an MOClassLoader installed as the system class loader.
	 */
	private void _init()
	{
		String classPath = System.getProperty("java.class.path");
		if (classPath != null)
		{
			// An empty class path yields one empty entry; it is not a file and is skipped.
			String[] entries = classPath.split(File.pathSeparator);
			for (int i = 0; i < entries.length; i++)
			{
				_addJarFile(new File(entries[i]));
			}
		}
		ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
		if (systemLoader instanceof MOClassLoader)
		{
			// Jars already listed from the class path are skipped by their path key.
			File[] jarFiles = ((MOClassLoader) systemLoader).getJarFilesToSearch();
			for (int i = 0; i < jarFiles.length; i++)
			{
				_addJarFile(jarFiles[i]);
			}
		}
	}

	private void _addJarFile(File file)
	{
		// Only files ending in .jar, in any case, are opened; class path directories are skipped.
		if (file.isFile() && file.getName().toLowerCase().endsWith(".jar"))
		{
			try
			{
				JarFile jar = new JarFile(file);
				try
				{
					addLoadedJar(jar, Attributes.Name.MAIN_CLASS.toString());
				}
				finally
				{
					// Closed once its manifest has been read; MOJarInfo keeps the jar only for its
					// name.
					jar.close();
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

	private static String _pathKeyForFile(File file)
	{
		try
		{
			return file.getCanonicalPath();
		}
		catch (IOException ioe)
		{
			// Used when the canonical path cannot be resolved; the same jar could then be listed
			// under two keys.
			return file.getAbsolutePath();
		}
	}

	private static MOJarLoader _sharedLoader;

	/** The descriptions of the loaded jars by canonical path, in the order loaded. */
	private Map _jarInfosByPath = new LinkedHashMap();
}
