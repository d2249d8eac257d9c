package com.dalnefen.loader;

import com.dalnefen.merlin.client.kernel.MOMCClassLoader;

/**
 * The class loader of the application jars: it loads classes and resources from the jars found
 * on its search paths (directories are searched for jar files) before asking its parent.
 * <p>
 * It can be installed as the system class loader with
 * <tt>-Djava.system.class.loader=com.dalnefen.loader.MOClassLoader</tt>; the JVM then creates it
 * through the {@link #MOClassLoader(ClassLoader)} constructor, with the built-in application
 * class loader as parent. The <tt>--load-jar-paths</tt> argument checks its search paths to
 * confirm that the newest application jars were loaded.
 * <p>
 * The jar loading itself is that of {@link MOMCClassLoader}, which the plugin manager uses for
 * each plugin jar.
 */
public class MOClassLoader extends MOMCClassLoader
{
	/** A loader with no search paths; this is the constructor used for a system class loader. */
	public MOClassLoader(ClassLoader parent)
	{
		// The JVM requires this public single ClassLoader constructor when the class is named by
		// java.system.class.loader; without it startup fails.
		super(parent);
	}
}
