// Stand-in (not project code): replaces System.loadLibrary/System.load in the classes whose native
// libraries (MOMerlinCoreJni, moappnative, MOAppMacJni, momediaimpl-osx, momediaimpl-win32) are missing.
package standin.agent;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Library loading for the rewritten native classes: the missing libraries are skipped (their natives
 * are served by the stand-in classes); any other library is loaded as before.
 */
public final class StandInLoad
{
	private StandInLoad()
	{
	}

	public static void loadLibrary(String libname)
	{
		// Listed names load nothing, where System.loadLibrary throws UnsatisfiedLinkError if not
		// found.
		if (isReplaced(libname))
		{
			StandInTrace.libraryReplaced(libname);
			return;
		}
		System.loadLibrary(libname);
	}

	public static void load(String filename)
	{
		if (filename != null)
		{
			String fileName = new File(filename).getName();
			for (String lib : REPLACED)
			{
				if (fileName.equals(System.mapLibraryName(lib)))
				{
					StandInTrace.libraryReplaced(filename);
					return;
				}
			}
		}
		System.load(filename);
	}

	public static boolean isReplaced(String libname)
	{
		return REPLACED.contains(libname);
	}

	/** The libraries the stand-in replaces. */
	public static final Set<String> REPLACED = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"MOMerlinCoreJni", "moappnative", "MOAppMacJni", "momediaimpl-osx", "momediaimpl-win32")));
}
