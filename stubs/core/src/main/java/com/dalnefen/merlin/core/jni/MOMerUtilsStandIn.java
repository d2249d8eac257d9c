// Stand-in (not project code): the natives of MOMerUtils from the missing library MOMerlinCoreJni: the
// application support folders of this machine (per user and for all users).
package com.dalnefen.merlin.core.jni;

import java.io.File;

/**
 * Stand-in natives of {@link MOMerUtils}, with the Linux (XDG) folders: per user $XDG_DATA_HOME, else
 * ~/.local/share; for all users the first folder of $XDG_DATA_DIRS, else /usr/local/share. The system
 * properties merlin.appsupport.user and merlin.appsupport name other folders (the start command points
 * merlin.appsupport at the folder shipped with the stand-in, which holds a sample print template).
 */
final class MOMerUtilsStandIn
{
	private MOMerUtilsStandIn()
	{
	}

	static String nativeGetApplicationSupportDir()
	{
		String dir = System.getProperty("merlin.appsupport.user");
		if (isSet(dir))
		{
			return dir;
		}
		String xdg = System.getenv("XDG_DATA_HOME");
		return isSet(xdg) ? xdg : new File(System.getProperty("user.home"), ".local/share").getPath();
	}

	static String nativeGetAllUsersApplicationSupportDir()
	{
		String dir = System.getProperty("merlin.appsupport");
		if (isSet(dir))
		{
			return dir;
		}
		String xdg = System.getenv("XDG_DATA_DIRS");
		if (isSet(xdg))
		{
			for (String part : xdg.split(File.pathSeparator))
			{
				if (isSet(part))
				{
					return part;
				}
			}
		}
		return "/usr/local/share";
	}

	private static boolean isSet(String value)
	{
		return value != null && value.trim().length() > 0;
	}
}
