/*
 * Gives lazy access to the user and system preference nodes for the package of the realm's runtime
 * class, so a realm subclass in another package gets that package's nodes. Each node is fetched on
 * first use and then reused.
 */
package com.dalnefen.app;

import java.util.prefs.Preferences;

public class MOPreferencesManager {
	
	///MEMBER VARIABLES
	private MOUIRealm _realm;
	private Preferences _systemPrefs;
	private Preferences _userPrefs;

	public MOPreferencesManager(MOUIRealm owningRealm) {
		_init(owningRealm);
	}

	public MOUIRealm uiRealm() {
		return _realm;
	}

	public Preferences userPreferences() {
		if (_userPrefs == null) {
			_userPrefs = Preferences.userNodeForPackage(uiRealm().getClass()); 
		}
		
		return _userPrefs;
	}
	
	public Preferences systemPreferences() {
		if (_systemPrefs == null) {
			_systemPrefs = Preferences.systemNodeForPackage(uiRealm().getClass());
		}
		
		return _systemPrefs;
	}

	private void _init(MOUIRealm realm) {
		_realm = realm;
	}
}
