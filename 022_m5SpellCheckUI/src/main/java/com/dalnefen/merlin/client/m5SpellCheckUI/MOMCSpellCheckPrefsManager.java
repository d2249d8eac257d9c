package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.wintertree.ssce.StreamTextLexicon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Utility that stores spelling preferences of the user in a
 * java.util.prefs.Preferences node.  This object is initialized with a
 * MOMCConnection, whose preferences manager supplies the node.
 * @see java.util.prefs.Preferences
 */

public class MOMCSpellCheckPrefsManager
{
	public static final String SPELL_PREFS_CATEGORY = "spellcheck";
	public static final String SSCE_NODE = "ssce";

	/*
	 *  Node and preference keys in the "spellcheck/ssce" node
	 */
	public static final String BACKGROUND_CHECK_PROP	= "bgSpellChecking";
	public static final String SPELLING_SESSION_PROP	= "spellingSessionProps";
	public static final String USER_DICTIONARY_PROP		= "userDict";

	private MOMCConnectionInterface _connection;

	/**
	 * root node for spelling prefs
	 */
	private Preferences _rootNode;

	/**
	 * Constructor indicating which connection should be used to manage preferences
	 * @param aconnection the connection whose preferences manager is used
	 */
	public MOMCSpellCheckPrefsManager(MOMCConnectionInterface aconnection)
	{
		_init(aconnection);
	}

	public MOMCConnectionInterface connection() { return _connection; }

	/**
	 * Return the Preferences node for the "spellcheck/ssce" node
	 * @return the Preferences node for the "spellcheck/ssce" node, or null
	 * if the "spellcheck" category doesn't exist
	 */

	public Preferences getSpellingPreferences()
	{
		// The node is looked up once and cached; while the category is missing this stays null and
		// every call retries the lookup.
		if (_rootNode == null)
		{
			MOMCPreferencesCategoryInterface category = connection().preferencesManager()
				.categoryWithName(SPELL_PREFS_CATEGORY);

			if (category != null)
				_rootNode = category.preferences().node(SSCE_NODE);
		}

		return _rootNode;
	}

	/**
	 * Return whether tokens should be checked in the background
	 * @return boolean whether tokens should be checked in the background
	 */

	public boolean shouldCheckSpellingInBackground()
	{
		// Throws NullPointerException when the "spellcheck" category is absent, since
		// getSpellingPreferences returns null; background checking defaults to on when the key was
		// never stored.
		return getSpellingPreferences().getBoolean(BACKGROUND_CHECK_PROP, true);
	}

	/**
	 * Set whether tokens should be checked in the background
	 * @param flag whether tokens should be checked in background
	 */

	public void setShouldCheckSpellingInBackground(boolean flag)
	{
		getSpellingPreferences().putBoolean(BACKGROUND_CHECK_PROP, flag);
	}

	/**
	 * Load and return the spelling session properties object
	 * @return the spelling session Properties
	 */
	public Properties loadSpellingSessionProperties()
	{
		Properties retVal = null;

		try
		{
            // The whole Properties file is kept as one string value under a single key, so its
            // size is bounded by Preferences.MAX_VALUE_LENGTH.
            String spellingProps = getSpellingPreferences().get(SPELLING_SESSION_PROP, null);

            if (spellingProps != null)
            {
                // ISO-8859-1 must match the charset used when storing;
                // Properties.load(InputStream) also reads bytes as ISO-8859-1, so each char maps
                // to one byte.
                ByteArrayInputStream inStream =
	                   new ByteArrayInputStream(spellingProps.getBytes("ISO-8859-1"));

	            retVal = new Properties();
	            retVal.load(inStream);

	            inStream.close();
            }
		}
		catch (Exception e)
			{ e.printStackTrace(); }

		// Null means either no stored session properties or a load failure; callers cannot tell
		// which.
		return retVal;
	}

	/**
	 * Store properties as the spelling session properties
	 * @param sessionProps the spelling session Properties
	 */

	public void storeSpellingSessionProperties(Properties sessionProps)
			throws BackingStoreException
	{
		// A null argument is ignored and leaves the stored value unchanged.
		if (sessionProps != null)
		{
			try
			{
				ByteArrayOutputStream outStream = new ByteArrayOutputStream(4096);
				// store escapes non-Latin-1 characters, so the ISO-8859-1 round trip below loses
				// nothing.
				sessionProps.store(outStream, null);
				outStream.close();

				String propsStr = new String(outStream.toByteArray(), "ISO-8859-1");
				outStream = null;

				Preferences prefsNode = getSpellingPreferences();

				prefsNode.put(SPELLING_SESSION_PROP, propsStr);

				// flush changes to the backing store

				prefsNode.flush();
			}
			catch (IOException ioe)
				{ ioe.printStackTrace(); }
		}
	}

	/**
	 * Load and return a StreamTextLexicon object corresponding to the
	 * user dictionary.
	 * @return a StreamTextLexicon object corresponding to the user dictionary
	 */

	public StreamTextLexicon loadUserDictionary()
	{
		// An empty lexicon is returned when nothing is stored or loading fails, never null.
		StreamTextLexicon retVal = new StreamTextLexicon();

		try
		{
            String userLex = getSpellingPreferences().get(USER_DICTIONARY_PROP, null);

            if (userLex != null)
            {
                ByteArrayInputStream inStream =
	                   new ByteArrayInputStream(userLex.getBytes("ISO-8859-1"));

    	            retVal.load(inStream);

	                inStream.close();
            }
		}
		catch (Exception e)
			{ e.printStackTrace(); }

		return retVal;
	}

	/**
	 * Store the user dictionary
	 * @param dict a StreamTextLexicon containing the user dictionary
	 * @exception BackingStoreException if the prefs mechanism can't write
	 * user dictionary prefs node
	 */

	public void storeUserDictionary(StreamTextLexicon dict)
		throws BackingStoreException
	{
		if (dict != null)
		{
			try
			{
				ByteArrayOutputStream outStream = new ByteArrayOutputStream(4096);
				dict.save(outStream);
				outStream.close();

				// Each byte becomes one char, so the lexicon bytes survive the trip through a
				// String and back in loadUserDictionary.
				String dictText = new String(outStream.toByteArray(), "ISO-8859-1");
				outStream = null;

				Preferences prefsNode = getSpellingPreferences();

				prefsNode.put(USER_DICTIONARY_PROP, dictText);

				// flush changes to the backing store

				prefsNode.flush();
			}
			catch (IllegalArgumentException iae)
				{ throw new BackingStoreException(iae); }
			catch (IOException ioe)
				{ ioe.printStackTrace(); }
		}
	}

	// Class Internal Methods

	private void _init(MOMCConnectionInterface aconnection)
	{
		_connection = aconnection;
	}

}
