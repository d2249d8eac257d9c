/*
 * Gives code in a connection document realm access to its search-related preference nodes. Each
 * getter takes the search preferences from the realm's preferences manager and returns a child
 * node with a fixed name; java.util.prefs creates that node if it does not exist. Template
 * preferences are wrapped once and cached in _templatePrefs on the first call.
 */
package com.dalnefen.merlin.client.m5QuerySupport;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesManager;
import com.dalnefen.merlin.client.views.MOMCParameterTemplatePreferences;

import java.util.prefs.Preferences;

/**
 * MOMCQueryPreferences
 */	

public class MOMCQueryPreferences extends MOUIRealmOwner
{
	public static final String QUERY_TEMPLATE_PREFS = "templates";
	public static final String RESULTS_PREFS_NODE = "results";
	public static final String DELETE_WARNING_PREFS_NODE = "deleteWarning";
	public static final String STORED_QUERY_PREFS_NODE = "StoredQuery";
	public static final String USE_NEW_WINDOW_PROP = "useNewWindow";

	private MOMCParameterTemplatePreferences _templatePrefs;

	public MOMCQueryPreferences(MOMCConnectionDocRealm docRealm)
	{
		super(docRealm);
		_init();
	}
	
	public MOMCConnectionDocRealm connectionDocRealm()
	{
		return (MOMCConnectionDocRealm)uiRealm();
	}

	public MOMCPreferencesManager preferencesManager()
	{
		// The cast requires the realm's preferences manager to be a MOMCPreferencesManager.
		return (MOMCPreferencesManager)connectionDocRealm().preferencesManager();
	}
	
    public MOMCParameterTemplatePreferences queryTemplatePreferences()
	{
        // Built on the first call; later calls return the same wrapper around the "templates"
        // node.
        if (_templatePrefs == null) {
			Preferences prefs = preferencesManager().searchPreferences();
            _templatePrefs = new MOMCParameterTemplatePreferences(prefs.node(QUERY_TEMPLATE_PREFS));
        }
        return _templatePrefs;
    }
    

	public Preferences getDeleteWarningPreferences()
	{
		Preferences searchPrefs = preferencesManager().searchPreferences();
		// The node is looked up again on each call rather than cached.
		return searchPrefs.node(DELETE_WARNING_PREFS_NODE);
	}

	public Preferences getStoredQueryPreferences()
	{
		Preferences searchPrefs = preferencesManager().searchPreferences();
		return searchPrefs.node(STORED_QUERY_PREFS_NODE);
	}
	
	public Preferences getQueryResultsPreferences()
	{
		Preferences searchPrefs = preferencesManager().searchPreferences();
		return searchPrefs.node(RESULTS_PREFS_NODE);
	}
		
	private void _init()
	{
	}
}
