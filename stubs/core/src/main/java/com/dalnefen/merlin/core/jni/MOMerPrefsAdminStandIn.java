// Stand-in (not project code): the natives of MOMerPrefsAdmin from the missing library MOMerlinCoreJni:
// group preferences (administrators only), kept under prefs/group/ in the stand-in archive.
package com.dalnefen.merlin.core.jni;

import java.io.IOException;

import standin.archive.PrefsStore;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerPrefsAdmin}.
 */
final class MOMerPrefsAdminStandIn
{
	private MOMerPrefsAdminStandIn()
	{
	}

	/**
	 * The native group preferences object of an administrator's session.
	 */
	static final class PrefsAdminState
	{
		PrefsAdminState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static PrefsStore store(long nativeRef)
	{
		return StandInHandles.get(nativeRef, PrefsAdminState.class).session.getArchive().getPrefs();
	}

	static boolean nativeGetPrefCategoryKeysForGroup(MOMerPrefsAdmin self, long nativeRef, String category, String group,
			Object[] outKeys)
	{
		try
		{
			outKeys[0] = store(nativeRef).keysForGroup(group, category);
			return true;
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] could not read preferences: " + ioe.getMessage());
			return false;
		}
	}

	static boolean nativeGetPrefStringForGroup(MOMerPrefsAdmin self, long nativeRef, String category, String key,
			String group, StringBuffer outValue)
	{
		try
		{
			String value = store(nativeRef).getForGroup(group, category, key);
			if (value == null)
			{
				return false;
			}
			outValue.append(value);
			return true;
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] could not read preferences: " + ioe.getMessage());
			return false;
		}
	}

	static void nativeSetPrefStringForGroup(MOMerPrefsAdmin self, long nativeRef, String category, String key,
			String group, String value)
	{
		try
		{
			store(nativeRef).setForGroup(group, category, key, value);
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] could not read preferences: " + ioe.getMessage());
		}
	}

	static int nativeDeletePrefForGroup(MOMerPrefsAdmin self, long nativeRef, String category, String key, String group)
	{
		try
		{
			return store(nativeRef).deleteForGroup(group, category, key) ? Status.OK : Status.NOT_FOUND;
		}
		catch (IOException ioe)
		{
			return Status.ARCHIVE_UNAVAILABLE;
		}
	}

	static void nativeFlush(MOMerPrefsAdmin self, long nativeRef)
	{
		try
		{
			store(nativeRef).flush();
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] could not write preferences: " + ioe.getMessage());
		}
	}
}
