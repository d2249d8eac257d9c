/*
 * Reads and writes color coding config contexts in java.util.prefs nodes that come from the
 * connection's preferences manager, keyed by the current user, the server or a user group.
 * getPreferencesForKey maps the user key to the colorcodes node of the user-level colorcoding
 * category. Any other key maps to the colorcodes node of that category for a group, with the
 * server key passed as a null group name. Loading and saving go through a lazily created
 * MOMCColorCodeConfigContextIO. Each save of a dirty context flushes the node and then reloads the
 * cached categories for all context keys.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCAdministratorAccessInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCPreferencesManagerInterface;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The MOMCColorCodePrefsManager class manages the storage and
 * retrieval of color coding configuration info from java.util.Preferences
 * storage.
 */
public class MOMCColorCodePrefsManager extends MOUIRealmOwner {
	/**
	 * Generic key constants used by API.
	 */
	public static final String SERVER_KEY = "__server";
	/**
	 * Key constants are compared by identity throughout, so callers must pass these exact
	 * instances, as handed out by getContextKeys, and not merely equal strings.
	 */
	public static final String CURRENT_USER_KEY = "__current_user";
	public static final String COLOR_CODE_CONFIG_PREFS_CATEGORY = "colorcoding";
	public static final String COLOR_CODE_CONFIG_PREFS_NODE = "colorcodes";

	/**
	 * Name of the older category whose preferences are passed alongside each key's node whenever a
	 * context is loaded.
	 */
	public static final String LEGACY_COLOR_CODING = "CODING";

	private MOMCConnectionInterface _connection;
	private MOMCColorCodeConfigContextIO _contextIO;
	/**
	 * Filled on the first getContextKeys call and kept for the manager's lifetime.
	 */
	private Object[] _configKeys;

	/**
	 * This is the basic constructor method for the receiver.
	 */
	public MOMCColorCodePrefsManager(MOUIRealm uiRealm, MOMCConnectionInterface connection) {
		super( uiRealm );

		_init( connection );
	}

	/**
	 * Answers the connection used for retrieving color coding
	 * prefs.
	 */
	public MOMCConnectionInterface connection() {
		return _connection;
	}

	/**
	 * Answers the keys (current user, server and all user groups)
	 * for which color coding config data may be loaded. The list
	 * is empty when there is no administrator access.
	 */
	public Object[] getContextKeys() {
		// An empty result is cached as well, so without administrator access the key array stays
		// empty and loops over it do nothing. With groups A and B the array is [__current_user,
		// __server, A, B].
		if ( _configKeys == null ) {
			List keys = new LinkedList();
			MOMCAdministratorAccessInterface adminAccess = connection().getAdministratorAccess();

			if ( adminAccess != null ) {
				keys.add( CURRENT_USER_KEY );
				keys.add( SERVER_KEY );
				keys.addAll( Arrays.asList( adminAccess.getAllUserGroups() ) );
			}

			_configKeys = keys.toArray();
		}

		return _configKeys;
	}

	/**
	 * Answers a context initialized with the color coding config
	 * data that is currently active for the user.
	 */
	public MOMCColorCodeConfigContext getActiveContext() {
		return getContextForKey( CURRENT_USER_KEY );
	}

	/**
	 * Answers null when reading the node throws a BackingStoreException; the stack trace is
	 * printed and the exception is not rethrown.
	 */
	public MOMCColorCodeConfigContext getContextForKey(Object obj) {
		MOMCColorCodeConfigContext retVal = null;

		try {
			retVal = getColorCodeContextIO().loadContextFromNode( getPreferencesForKey( obj ), getLegacyPrefrences() );
		}
		catch ( BackingStoreException bse ) {
			bse.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Writes only when the context reports itself dirty; a clean context leaves storage untouched
	 * and skips the reload. A key with no node raises IllegalArgumentException instead.
	 */
	public void setContextForKey(Object obj, MOMCColorCodeConfigContext context) throws BackingStoreException {
		// The key must lead to a preferences node, else the context cannot be stored.
		Preferences prefsObj = getPreferencesForKey( obj );

		if ( prefsObj != null ) {
			if ( context.isDirty() ) {
				try {
					Preferences prefsNode = getPreferencesForKey( obj );
					getColorCodeContextIO().saveContextToNode( context, prefsNode );
					prefsNode.flush();
					// Refreshes the cached categories for every context key after the flush, not
					// only for the key just saved.
					reloadPreferences( getContextKeys() );
				}
				catch ( BackingStoreException bse ) {
					throw bse;
				}
			}
		}
		else {
			throw new IllegalArgumentException(
					"Could not acquire a java.util.Preferences object that corresponds to the key: " + obj );
		}
	}

	protected MOMCColorCodeConfigContextIO getColorCodeContextIO() {
		if ( _contextIO == null )
			_contextIO = new MOMCColorCodeConfigContextIO( uiRealm() );

		return _contextIO;
	}

	protected MOMCPreferencesCategoryInterface getGroupPreferencesCategoryForKey(Object key) {
		MOMCPreferencesManagerInterface prefsMgr = connection().preferencesManager();
		String groupName = null;

		// The server key is sent as a null group name and every other key by its string form, so a
		// group key "Editors" asks for the colorcoding category of group "Editors".
		if ( key != SERVER_KEY ) {
			groupName = key.toString();
		}

		MOMCPreferencesCategoryInterface prefsCat = prefsMgr.categoryWithNameForGroup( COLOR_CODE_CONFIG_PREFS_CATEGORY,
				groupName );
		return prefsCat;
	}

	protected Preferences getLegacyPrefrences() {
		MOMCPreferencesManagerInterface prefsMgr = connection().preferencesManager();
		return prefsMgr.categoryWithName( LEGACY_COLOR_CODING ).preferences();
	}

	protected Preferences getPreferencesForKey(Object key) {
		Preferences retVal = null;

		// Only the exact CURRENT_USER_KEY instance takes the user branch; the server key is
		// handled as a group key. A null answer comes only when the group category is missing.
		if ( isGroupKey( key ) ) {
			MOMCPreferencesCategoryInterface prefsCat = getGroupPreferencesCategoryForKey( key );

			if ( prefsCat != null )
				retVal = prefsCat.preferences().node( COLOR_CODE_CONFIG_PREFS_NODE );
		}
		else {
			retVal = getRootPreferencesForUser();
		}

		return retVal;
	}

	protected Preferences getRootPreferencesForSystem() {
		return getPreferencesForKey( SERVER_KEY );
	}

	protected Preferences getRootPreferencesForUser() {
		MOMCPreferencesManagerInterface prefsMgr = connection().preferencesManager();
		MOMCPreferencesCategoryInterface prefsCat = prefsMgr.categoryWithName( COLOR_CODE_CONFIG_PREFS_CATEGORY );
		return prefsCat.preferences().node( COLOR_CODE_CONFIG_PREFS_NODE );
	}

	protected boolean isGroupKey(Object key) {
		return ( key != CURRENT_USER_KEY );
	}

	/**
	 * Reloads the user-level category first and then the category for each key's string form, so
	 * the two generic keys are also looked up as groups named "__current_user" and "__server".
	 */
	protected void reloadPreferences(Object[] keys) {
		MOMCPreferencesManagerInterface prefsMgr = connection().preferencesManager();
		MOMCPreferencesCategoryInterface prefsCat = prefsMgr
				.categoryWithName( MOMCColorCodePrefsManager.COLOR_CODE_CONFIG_PREFS_CATEGORY );

		if ( prefsCat != null ) {
			prefsCat.reload();
		}

		for ( int idx = 0; idx < keys.length; ++idx ) {
			prefsCat = prefsMgr.categoryWithNameForGroup( MOMCColorCodePrefsManager.COLOR_CODE_CONFIG_PREFS_CATEGORY,
					keys[ idx ].toString() );

			if ( prefsCat != null )
				prefsCat.reload();
		}
	}

	private void _init(MOMCConnectionInterface connection) {
		_connection = connection;
	}
}
