/*
 * Commits edited color coding contexts through a MOMCColorCodePrefsManager and then refreshes the
 * UI from what is stored; the contexts are held per key in the inherited current-values map.
 * commitCurrentValues writes the server context first and then each group context. It then reads
 * every stored context back into the current values and finally posts a
 * colorCodeConfigurationDidChange notification carrying the user's active context. The manager is
 * supplied at construction and is handed out unchanged by getColorCodePrefsManager.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractConfigPreferencesState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;

public class MOMCColorCodePreferencesState extends MOMCAbstractConfigPreferencesState
		implements MOMCColorCodeNotificationConstants {
	/**
	 * Resolves to this class's fully qualified name; the lookup fills the cached
	 * preferencesStateClass field when it is still null, so later reads reuse that Class object.
	 */
	public static final String IDENTIFIER = ( MOMCColorCodePreferencesState.preferencesStateClass == null
			? ( MOMCColorCodePreferencesState.preferencesStateClass = classForName( "com.dalnefen.merlin.client.m5ColorCodeUI.MOMCColorCodePreferencesState" ) )
			: MOMCColorCodePreferencesState.preferencesStateClass ).getName();

	private MOMCColorCodePrefsManager _prefsMgr;

	public MOMCColorCodePreferencesState(MOUIRealm uiRealm, MOMCColorCodePrefsManager prefsMgr) {
		super( uiRealm );
		_init( prefsMgr );
	}

	public MOMCColorCodePrefsManager getColorCodePrefsManager() {
		return _prefsMgr;
	}

	public String getStateIdentifier() {
		return IDENTIFIER;
	}

	/**
	 * Answers true whenever it returns; a BackingStoreException from one of the writes propagates
	 * out before the read-back and notification steps run.
	 */
	public boolean commitCurrentValues() throws BackingStoreException {
		MOMCColorCodePrefsManager prefsMgr = getColorCodePrefsManager();
		Map currentValuesByKey = getCurrentValuesByKey();
		Set keysInUse = currentValuesByKey.keySet();

		// Save system level first
		if ( keysInUse.contains( MOMCColorCodePrefsManager.SERVER_KEY ) ) {
			MOMCColorCodeConfigContext newContext = (MOMCColorCodeConfigContext) currentValuesByKey
					.get( MOMCColorCodePrefsManager.SERVER_KEY );
			prefsMgr.setContextForKey( MOMCColorCodePrefsManager.SERVER_KEY, newContext );
		}

		// Save group keys
		Object[] keys = prefsMgr.getContextKeys();

		for ( int idx = keys.length - 1; idx >= 0; --idx ) {
			Object key = keys[ idx ];

			// Keys are compared by identity, so only the exact constants from
			// MOMCColorCodePrefsManager are excluded here; the user key is not written in this
			// method, and its value is re-read further down from getActiveContext.
			if ( key != MOMCColorCodePrefsManager.SERVER_KEY
					&& key != MOMCColorCodePrefsManager.CURRENT_USER_KEY && keysInUse.contains( key ) ) {
				MOMCColorCodeConfigContext newContext = (MOMCColorCodeConfigContext) currentValuesByKey.get( key );
				prefsMgr.setContextForKey( key, newContext );
			}
		}

		// Commit actual values back to ui
		for ( int idx = 0; idx < keys.length; ++idx ) {
			Object key = keys[ idx ];

			// Re-reads each edited key from storage so the current values match what was saved;
			// when the read throws a BackingStoreException, the manager answers null and that null
			// becomes the key's value.
			if ( key != MOMCColorCodePrefsManager.CURRENT_USER_KEY && keysInUse.contains( key ) ) {
				MOMCColorCodeConfigContext dbContext = prefsMgr.getContextForKey( key );
				setCurrentValueForKey( key, dbContext );
			}
		}
		// Commit actual user-level value to ui
		MOMCColorCodeConfigContext dbContext = prefsMgr.getActiveContext();
		setCurrentValueForKey( MOMCColorCodePrefsManager.CURRENT_USER_KEY, dbContext );

		notifyColorCodeConfigurationDidChange( dbContext );

		return true;
	}

	/**
	 * Posts through the connection realm's notification manager; listeners find the realm under
	 * "target" and the committed context under "object".
	 */
	protected void notifyColorCodeConfigurationDidChange(MOMCColorCodeConfigContext eventObj) {
		MOUIRealm uiRealm = connectionDocRealm();
		Map notificationIfo = new HashMap();
		notificationIfo.put( "target", uiRealm );
		notificationIfo.put( "object", eventObj );
		uiRealm.notificationManager().postNotification(
				new MONotification( this, "colorCodeConfigurationDidChange", notificationIfo ) );
	}

	private void _init(MOMCColorCodePrefsManager prefsMgr) {
		_prefsMgr = prefsMgr;
	}

	/**
	 * Answers the Class object for the given name, turning a
	 * ClassNotFoundException into a NoClassDefFoundError.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName( s );
		}
		catch ( final ClassNotFoundException ex ) {
			// initCause returns Throwable, hence the cast; the ClassNotFoundException stays
			// reachable as the error's cause.
			throw (NoClassDefFoundError) ( new NoClassDefFoundError() ).initCause( ex );
		}
	}

	/**
	 *  Cached java.lang.Class object for this class.
	 */
	static Class preferencesStateClass;
}
