// Stand-in (not project code): the natives of MOMerPrefs from the missing library MOMerlinCoreJni: the
// logged-in user's server preferences, kept under prefs/ in the stand-in archive.
package com.dalnefen.merlin.core.jni;

import java.io.IOException;

import standin.archive.PrefsStore;
import standin.archive.Session;

/**
 * Stand-in natives of {@link MOMerPrefs}. Reads see the user's value, else the user's groups' value,
 * else the server default; writes change the user's value; nativeFlush writes the files.
 */
final class MOMerPrefsStandIn
{
	private MOMerPrefsStandIn()
	{
	}

	/**
	 * The native preferences object of a session.
	 */
	static final class PrefsState
	{
		PrefsState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static Session session(long nativeRef)
	{
		return StandInHandles.get(nativeRef, PrefsState.class).session;
	}

	private static PrefsStore store(long nativeRef)
	{
		return session(nativeRef).getArchive().getPrefs();
	}

	private static String get(long nativeRef, String category, String key)
	{
		try
		{
			return store(nativeRef).get(session(nativeRef).getUser(), category, key);
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] could not read preferences: " + ioe.getMessage());
			return null;
		}
	}

	private static void set(long nativeRef, String category, String key, String value)
	{
		try
		{
			store(nativeRef).set(session(nativeRef).getUser(), category, key, value);
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] could not read preferences: " + ioe.getMessage());
		}
	}

	static boolean nativeGetPrefString(MOMerPrefs self, long nativeRef, String category, String key, StringBuffer outPref)
	{
		String value = get(nativeRef, category, key);
		if (value == null)
		{
			return false;
		}
		outPref.append(value);
		return true;
	}

	static boolean nativeGetPrefCategoryKeys(MOMerPrefs self, long nativeRef, String category, Object[] outKeys)
	{
		try
		{
			outKeys[0] = store(nativeRef).keys(session(nativeRef).getUser(), category);
			return true;
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] could not read preferences: " + ioe.getMessage());
			return false;
		}
	}

	static void nativeSetPrefString(MOMerPrefs self, long nativeRef, String category, String key, String pref)
	{
		set(nativeRef, category, key, pref);
	}

	static void nativeDeletePref(MOMerPrefs self, long nativeRef, String category, String key)
	{
		try
		{
			store(nativeRef).delete(session(nativeRef).getUser(), category, key);
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] could not read preferences: " + ioe.getMessage());
		}
	}

	static void nativeFlush(MOMerPrefs self, long nativeRef)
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
