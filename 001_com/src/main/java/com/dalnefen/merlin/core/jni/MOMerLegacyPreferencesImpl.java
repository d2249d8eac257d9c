/*
 * Adapts one category of a MOMerPrefs store to the java.util.prefs API as a standalone node with
 * no parent and no children. Reads, writes and deletes go straight to the bridged prefs, using the
 * category name and the key in upper case. A list of key names is loaded lazily from
 * getPrefCategoryKeys and cached. That list answers keys() and is kept in step by putSpi and
 * removeSpi through addKey and removeKey. invalidateCache drops the list, so the next access
 * reloads it from the store.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPrefsException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class MOMerLegacyPreferencesImpl extends AbstractPreferences
{
	public MOMerLegacyPreferencesImpl( MOMerConnection connection, MOMerPreferencesCategory category )
	{
		// A null parent with an empty name makes AbstractPreferences treat this node as a root, so
		// absolutePath() is "/".
		super( null, "" );

		_init( connection, category );
	}

	// MOMerLegacyPreferencesImpl public instance methods
//----------------------------------------------------------------------------------------

	public MOMerPreferencesCategory category()
	{
		return _category;
	}

	public Preferences parent()
	{
		// Overrides AbstractPreferences so the node always reports no parent, whatever super was
		// given.
		return null;
	}

	public MOMerPrefs bridgedPrefs()
	{
		return category().bridgedPrefs();
	}

	/**
	 * Clearing the list before dropping the reference also empties any list a caller obtained
	 * earlier from getKeyNameList.
	 */
	public void invalidateCache()
	{
		if ( _keyNameList != null )
		{
			_keyNameList.clear();
		}
		_keyNameList = null;
	}

	public void addKey( String keyName )
	{
		List list = getKeyNameList();
		// Keys are stored in upper case, so "foo" and "FOO" name the same entry.
		keyName = keyName.toUpperCase();
		synchronized ( list )
		{
			// The membership test keeps each key in the list at most once.
			if ( list.indexOf( keyName ) < 0 )
			{
				list.add( keyName );
			}
		}
	}

	public void removeKey( String keyName )
	{
		List list = getKeyNameList();
		keyName = keyName.toUpperCase();
		synchronized ( list )
		{
			if ( list.indexOf( keyName ) >= 0 )
			{
				list.remove( keyName );
			}
		}
	}

	public String name()
	{
		return category().categoryName();
	}

	/**
	 * Hashes by the category name so that the hash agrees with equals, which also compares names.
	 */
	public int hashCode()
	{
		return name().hashCode();
	}

	/**
	 * Equality is by absolute path and name among nodes of this class, so nodes of different
	 * categories differ. hashCode uses the name, so equal nodes have equal hashes.
	 */
	public boolean equals( Object other )
	{
		boolean retVal = ( this == other );

		if ( !retVal && MOMerLegacyPreferencesImpl.class.isInstance( other ) )
		{
			Preferences otherPrefs = (Preferences) other;
			String otherPath = otherPrefs.absolutePath();
			if ( absolutePath().equals( otherPath ) && name().equals( otherPrefs.name() ) )
			{
				retVal = true;
			}
		}

		return retVal;
	}

	// MOMerLegacyPreferencesImpl protected instance methods
//----------------------------------------------------------------------------------------

	protected List getKeyNameList()
	{
		// If loading fails, the empty list is still cached and is not retried until
		// invalidateCache is called.
		if ( _keyNameList == null )
		{
			_keyNameList = new LinkedList();

			try
			{
				String[] names = bridgedPrefs().getPrefCategoryKeys( category().categoryName() );
				_keyNameList.addAll( Arrays.asList( names ) );
			}
			catch ( MOMCPrefsException pe )
			{
				pe.printStackTrace();
			}
		}

		return _keyNameList;
	}

	// AbstractPreferences protected instance methods overridden from
//----------------------------------------------------------------------------------------

	protected String[] childrenNamesSpi() throws BackingStoreException
	{
		// The node never has children, so childSpi is never reached for an existing child.
		return new String[ 0 ];
	}

	protected AbstractPreferences childSpi( String name )
	{
		return null;
	}

	protected void flushSpi() throws BackingStoreException
	{
		category().bridgedPrefs().flush();
	}

	protected String getSpi( String key)
	{
		String retVal = null;

		// The key is upper-cased to match how putSpi stores it.
		key = key.toUpperCase();
		try
		{
			retVal = bridgedPrefs().getPrefString( category().categoryName(), key );
			// An empty stored string counts as absent, so Preferences.get returns the caller's
			// default.
			if ( retVal != null && retVal.length() == 0 )
			{
				retVal = null;
			}
		}
		catch ( MOMCPrefsException e )
		{
		}

		return retVal;
	}

	protected String[] keysSpi() throws BackingStoreException
	{
		List list = getKeyNameList();
		synchronized ( list )
		{
			// The copy is made under the list's lock, so the returned array is a snapshot.
			return (String[]) list.toArray( new String[ list.size() ] );
		}
	}

	protected void putSpi(String key, String value)
	{
		key = key.toUpperCase();
		// The key is recorded in the cached list before the store is written.
		addKey( key );
		if ( value != null )
		{
			category().bridgedPrefs().setPrefString( category().categoryName(), key, value );
		}
		else
		{
			// Preferences.put rejects null values before reaching here, so this branch is reached
			// only by direct calls.
			removeSpi( key );
		}
	}

	protected void removeSpi(String key)
	{
		key = key.toUpperCase();
		removeKey( key );
		category().bridgedPrefs().deletePref( category().categoryName(), key );
	}

	protected void removeNodeSpi() throws BackingStoreException
	{
		// removeNodeSpi iterates over a snapshot array, because removeSpi modifies the cached list
		// during the loop.
		String[] keys = keysSpi();
		for ( int i = 0; i < keys.length; i++ )
		{
			removeSpi( keys[ i ] );
		}

		flushSpi();
	}

	protected void syncSpi() throws BackingStoreException
	{
	}

	// MOMerLegacyPreferencesImpl private instance methods
//----------------------------------------------------------------------------------------

	private void _init( MOMerConnection connection, MOMerPreferencesCategory category )
	{
		_connection = connection;
		_category = category;
	}

	// MOMerLegacyPreferencesImpl private instance variables
//----------------------------------------------------------------------------------------

	private MOMerPreferencesCategory _category;
	private MOMerConnection _connection;
	/**
	 * A null value means the key list has not been loaded yet.
	 */
	private LinkedList _keyNameList = null;
}
