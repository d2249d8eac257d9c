package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOPreferencesManager;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The "Preferences Manager" offers the ability to store user-defined preferences for all clients.
 * 
 */
public class MOMCPreferencesManager extends MOPreferencesManager {
	
	/**
	 * The name of the SearchPrefs item
	 */
	public static final String SEARCH_PREFS_CATEGORY = "query";
	
	/**
	 * The name of the UserPrefs item
	 */
	public static final String UI_PREFS_CATEGORY = "ui";
	
	/**
	 * The name of the FieldShortcuts item
	 */
	public static final String FIELD_AUTOCOMPLETE_CATEGORY = "FIELDSHORTCUTS";
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// init-level methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/** 
	 * init method for MOMCPreferencesManager. doesn't really do anything
	 */
	private void _init() {
	
	}
	

	/**
	 * Class constructor
	 * @param theDocRealm		the connection document realm associated with this class
	 */
	public MOMCPreferencesManager(MOMCConnectionDocRealm theDocRealm) {
		super(theDocRealm);
		_init();
	}
	
	/**
	 * Returns the connection document realm
	 * @return the connection document realm of this object
	 */
	public MOMCConnectionDocRealm connectionDocRealm() {
		return (MOMCConnectionDocRealm)uiRealm();
	}

	/**
	 * gets the connection
	 * @return the connection associated with this object's doc realm
	 */
	public MOMCConnectionInterface connection() {
		return connectionDocRealm().connection();
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Preferences API methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a Preferences object for the current user; with their previously-set preference for a Table Node's
	 * AutoComplete Field Shortcuts.
	 * @return a Preferences object specific to the user's preferences for the AutoComplete Field Shortcut
	 */
	public Preferences fieldAutoCompletePreferences() {
		return preferencesForCategory(FIELD_AUTOCOMPLETE_CATEGORY);
	}
	
	/**
	 * Returns a Preferences object for the current user with their previous set preferences for search.
	 * @return a Preferences object specific to the user's preference for search
	 */
	public Preferences searchPreferences() {
		return preferencesForCategory(SEARCH_PREFS_CATEGORY);
	}

	/**
	 * Flushes the connection's measurement preferences, then the field auto-complete, search and UI
	 * preferences of this MOMCPreferencesManager.
	 */
	public void terminate() {
		// first, we flush our local metadata
		try {
			// Measurement preferences are flushed first and in their own try block. A failure
			// there is logged and does not stop the flushes below.
			connectionDocRealm().connection().measurementPreferences().flush();
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		// now we flush the rest
		flushPreferences(fieldAutoCompletePreferences());
		flushPreferences(searchPreferences());
		flushPreferences(userPreferences());		
	}

	/**
	 * Returns a Preferences object for the user's UI preferences.
	 * @return a Preferences object for the user's UI preferences.
	 */	
	@Override
	public Preferences userPreferences() {
		return preferencesForCategory(UI_PREFS_CATEGORY);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Preferences utility methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Flushes the preferences of the provided the preferences node
	 * @param prefsNode the preferences node to flush.
	 */
	protected void flushPreferences(Preferences prefsNode) {
		try {
			prefsNode.flush();
		} catch(BackingStoreException be) {
			be.printStackTrace();        
		}
	}
	
	/**
	 * Returns the preferences of the category with the provided name. If the category with that name doesn't exist,
	 * then null will be returned
	 * @param catName the name of the category requested
	 * @return the preferences of the category with that name.
	 */
	protected Preferences preferencesForCategory(String catName) {
		// Categories are looked up on every call, and nothing is cached. The result may be null,
		// and callers such as flushPreferences do not check for that.
		MOMCPreferencesCategoryInterface category = connection().preferencesManager().categoryWithName(catName);
		if ( category != null ) {
			return category.preferences();
		}
		return null;
	}
}
