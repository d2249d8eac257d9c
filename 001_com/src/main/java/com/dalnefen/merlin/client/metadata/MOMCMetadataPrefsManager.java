/*
 * Finds or creates one metadata prefs manager per connection document realm, caching it as a realm
 * property. Config keys are the current-user key, the server key, or user-group names. Each key
 * maps to a `Preferences` node, and a config manager is loaded lazily per key and cached in
 * `_configManagersByKey`. Storing a manager for a key writes it out, reloads the affected
 * preference categories and empties the cache, so later lookups reload from storage. Construction
 * loads a baseline: it first seeds the server configuration if none is stored, then loads the
 * current user's.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOPreferencesManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCAdministratorAccessInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCPreferencesManagerInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

//
//  MOMCMetadataPrefsManager
// ---------------------------
// Metadata configuration is stored using Preferences.  A
// Preferences object is treated as a root node for the
// metadata configuration preferences, allowing us to coexist with
// other preferences information in any arbitrary location.  Typically,
// metadata configuration preferences are rooted within a Preferences
// tree within the "cfg" category.
// 
// For a given connection and preferences backing store, a MOMCMetadataConfigManager
// is created and cached per configuration key (current user, server, or
// user group).
// 

public class MOMCMetadataPrefsManager extends MOUIRealmOwner {

    /**
     * Walks up parent realms until it finds a `MOMCConnectionDocRealm`, returning null if there is
     * none. The first call creates the manager, which loads the baseline configuration during
     * construction, and stores it on the doc realm. Later calls from any descendant realm then get
     * the same instance.
     */
    public static MOMCMetadataPrefsManager getMetadataPrefsManagerForRealm(MOUIRealm realm) {
        MOMCMetadataPrefsManager retVal = null;
        while ( realm != null && ! MOMCConnectionDocRealm.class.isInstance(realm) ) {
            realm = realm.parent();
        }
        if ( realm != null ) {
            MOMCConnectionDocRealm docRealm = (MOMCConnectionDocRealm)realm;
            MOMCMetadataPrefsManager prefsMgr = (MOMCMetadataPrefsManager)docRealm.getProperty(METADATA_PREFS_MANAGER_PROP);
            if ( prefsMgr == null ) {
                prefsMgr = new MOMCMetadataPrefsManager(docRealm, docRealm.connection());
                realm.setProperty(METADATA_PREFS_MANAGER_PROP, prefsMgr);
            }
            retVal = prefsMgr;
        }
        return retVal;
    }

    /**
     * Returns null when no connection doc realm is above `realm`. Otherwise returns the
     * current-user config manager, which is created on first request.
     */
    public static MOMCMetadataConfigManager getMetadataConfigManagerForRealm(MOUIRealm realm) {
        MOMCMetadataConfigManager retVal = null;
        MOMCMetadataPrefsManager prefsMgr = getMetadataPrefsManagerForRealm(realm);

        if ( prefsMgr != null ) {
            retVal = prefsMgr.getActiveMetadataConfigManager();
        }
        
        return retVal;
    }
    

    
    public MOMCMetadataPrefsManager(MOUIRealm uiRealm, MOMCConnectionInterface connection) {
        super(uiRealm);
        _init(connection);
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }


    /**
     * Created lazily on first call from the UI realm's user preferences, at node `"meta/view"`,
     * and reused afterwards.
     */
    public MOMCMetadataViewOptionsInterface getViewOptions() {
        if ( _viewOpts == null ) {
            MOPreferencesManager prefsMgr = uiRealm().preferencesManager();
            _viewOpts = new _ViewOptions(prefsMgr.userPreferences().node(METADATA_CONFIG_PREFS_NODE + "/" + VIEW_PREFS_NODE));
        }
        return _viewOpts;
    }

    /**
     * Computed once and cached. The order is the current-user key, the server key, then every user
     * group from administrator access when that access is available. Groups added after the first
     * call are not picked up.
     */
    public Object[] getConfigManagerKeys() {
        if ( _configKeys == null ) {
            LinkedList keys = new LinkedList();
            
            keys.add(CURRENT_USER_KEY);
            keys.add(SERVER_KEY);
            MOMCAdministratorAccessInterface adminAccess = connection().getAdministratorAccess();
            if ( adminAccess != null ) {
                keys.addAll(Arrays.asList(adminAccess.getAllUserGroups()));
            }
            _configKeys = keys.toArray();
        }

        return _configKeys;
    }

    public MOMCMetadataConfigManager getActiveMetadataConfigManager() {
        return getConfigManagerForKey(CURRENT_USER_KEY);
    }

    /**
     * When creation returns null, because there is no backing store, null is put in the map. The
     * next call sees null again and retries creation.
     */
    public MOMCMetadataConfigManager getConfigManagerForKey(Object configKey) {
        MOMCMetadataConfigManager retVal = null;

        retVal = (MOMCMetadataConfigManager)_configManagersByKey.get(configKey);
        if ( retVal == null ) {
            retVal = createMetadataConfigurationManager(configKey);
            _configManagersByKey.put(configKey, retVal);
        }

        return retVal;
    }
    
    /**
     * A group key, including the server key, stores with the two admin flags true and the last
     * flag false; the current-user key reverses them. The boolean passed to the store call is
     * false only when the key's store equals the system store.
     */
    public void setConfigurationManagerForKey(Object configKey, MOMCMetadataConfigManager cfgMgr) throws BackingStoreException {
        boolean useAdminFields = isGroupKey(configKey);
        Preferences backingStore = getPreferencesForKey(configKey);

        Preferences systemwideStorage = getMetadataPreferencesForSystem();
        MOMCMetadataConfigPreferences metadataCfgPrefs =
            new MOMCMetadataConfigPreferences(uiRealm(),
                                              connection(),
                                              backingStore,
                                              systemwideStorage,
                                              useAdminFields,
                                              useAdminFields,
                                              ! useAdminFields);
        
        metadataCfgPrefs.storeMetadataConfigManager(cfgMgr, ! backingStore.equals(systemwideStorage));

        // The keys to reload come from the cache, so the reload must happen before the cache is
        // cleared below.
        reloadPreferences(_configManagersByKey.keySet().toArray());

        // clear cache to reflect new configuration
        _configManagersByKey.clear();
    }

    
    /**
     * Returns null when the key has no backing store, for example a group whose preferences
     * category is not found. Flags are chosen the same way as in `setConfigurationManagerForKey`.
     */
    protected MOMCMetadataConfigManager createMetadataConfigurationManager(Object key) {
        Preferences backingStore = getPreferencesForKey(key);
        if ( backingStore != null ) {
            boolean useAdminFields = isGroupKey(key);
            MOMCMetadataConfigPreferences metadataCfgPrefs =
                new MOMCMetadataConfigPreferences(uiRealm(),
                                                  connection(),
                                                  backingStore,
                                                  getMetadataPreferencesForSystem(),
                                                  useAdminFields,
                                                  useAdminFields,
                                                  ! useAdminFields);
            
            return metadataCfgPrefs.loadMetadataConfigManager();
        }

        return null;
    }

    
    protected Preferences getMetadataPreferencesForCurrentUser() {
        return getRootMetadataPreferencesForUser();
    }

    protected Preferences getMetadataPreferencesForSystem() {
        return getRootMetadataPreferencesForSystem();
    }

    /**
     * Compares by identity, so only the `SERVER_KEY` constant itself maps to the null, all-users
     * group. Any other key is used as a group name through `toString`.
     */
    protected MOMCPreferencesCategoryInterface getGroupPreferencesCategoryForKey(Object key) {
        MOMCPreferencesManagerInterface prefsMgr = connection().preferencesManager();

        // We use a null group to mean default for all users
        String groupName = null;
        if ( key != SERVER_KEY ) {
            groupName = key.toString();
        }

        MOMCPreferencesCategoryInterface prefsCat = prefsMgr.categoryWithNameForGroup(METADATA_CONFIG_PREFS_CATEGORY, groupName);
        return prefsCat;
    }

    /**
     * Only `CURRENT_USER_KEY` uses the user root. The server key and group keys use the `"meta"`
     * node of the group category, and the result is null when that category is not found.
     */
    protected Preferences getPreferencesForKey(Object key) {
        Preferences retVal = null;
        if ( isGroupKey(key) ) {
            MOMCPreferencesCategoryInterface prefsCat = getGroupPreferencesCategoryForKey(key);
            if ( prefsCat != null ) {
                retVal = prefsCat.preferences().node(METADATA_CONFIG_PREFS_NODE);
            }
        } else {
            retVal = getMetadataPreferencesForCurrentUser();
        }
        return retVal;
    }

    protected Preferences getRootMetadataPreferencesForSystem() {
        return getPreferencesForKey(SERVER_KEY);
    }

    /**
     * Unlike the group path, the category returned here is used without a null check.
     */
    protected Preferences getRootMetadataPreferencesForUser() {
        MOMCPreferencesManagerInterface prefsMgr = connection().preferencesManager();
        MOMCPreferencesCategoryInterface prefsCat = prefsMgr.categoryWithName(METADATA_CONFIG_PREFS_CATEGORY);
        return prefsCat.preferences().node(METADATA_CONFIG_PREFS_NODE);
    }

    /**
     * Server-wide configuration counts as present only when the `"fields"` child of the system
     * root has at least one child. `Preferences.node` creates the `"fields"` node if it is absent.
     */
    protected boolean hasServerwideConfiguration() throws BackingStoreException {
        Preferences fieldsNode = getRootMetadataPreferencesForSystem().node("fields");
        String[] childrenNames = fieldsNode.childrenNames();

        return (childrenNames.length > 0);
    }
    
    /**
     * Identity comparison: only the `CURRENT_USER_KEY` constant counts as the user key; everything
     * else, including `SERVER_KEY`, is a group key.
     */
    protected boolean isGroupKey(Object key) {
        return (key != CURRENT_USER_KEY);
    }
    
    /**
     * The server is handled before the user. With an empty server store, the server manager is
     * loaded and then stored back, which reloads the categories and clears the cache. The
     * current-user manager is then loaded fresh.
     */
    protected void loadBaselineConfiguration() throws BackingStoreException {
        
        // Store the server configuration if no serverwide configuration has been saved yet
        MOMCMetadataConfigManager serverConfig = getConfigManagerForKey(SERVER_KEY);
        if ( serverConfig != null && ! hasServerwideConfiguration() ) {
            setConfigurationManagerForKey(SERVER_KEY, serverConfig);
        }

        // Load current user configuration
        getConfigManagerForKey(CURRENT_USER_KEY);
    }


    /**
     * The user's category is reloaded first, then one category per entry, with each entry's
     * `toString` used as the group name.
     */
    protected void reloadPreferences(Object[] groups) {
        MOMCPreferencesManagerInterface prefsMgr = connection().preferencesManager();
        MOMCPreferencesCategoryInterface prefsCat =prefsMgr.categoryWithName(METADATA_CONFIG_PREFS_CATEGORY);
        if ( prefsCat != null ) {
            prefsCat.reload();
        }
        
        //  Reload all appropriate group keys
        for ( int i=0 ; i<groups.length ; i++ ) {
            prefsCat = prefsMgr.categoryWithNameForGroup(METADATA_CONFIG_PREFS_CATEGORY,
                                                         groups[i].toString());
            if ( prefsCat != null ) {
                prefsCat.reload();
            }
        }
    }


    /**
     * `_connection` must be set before the baseline load, because that load calls `connection()`.
     * A `BackingStoreException` is printed and swallowed, so construction still succeeds and
     * managers are loaded lazily later.
     */
    private void _init(MOMCConnectionInterface connection) {
        _connection = connection;

        // Load up system wide-specified view fields, if present
        try {
            loadBaselineConfiguration();
        } catch (BackingStoreException bse) {
            bse.printStackTrace();
        }

   }

    /**
     * Realm property key under which `getMetadataPrefsManagerForRealm` caches the manager.
     */
    public static final String METADATA_PREFS_MANAGER_PROP = "metadataPrefsManager";
    public static final String METADATA_CONFIG_PREFS_CATEGORY = "cfg";
    public static final String METADATA_CONFIG_PREFS_NODE = "meta";

    public static final String VIEW_PREFS_NODE = "view";
    public static final String LOWERCASE_DISPLAY_NAMES_PROP = "lowercaseDisplayNames";

    /**
     * These keys are compared by identity in `isGroupKey` and `getGroupPreferencesCategoryForKey`,
     * so callers must pass these constants themselves.
     */
    public static final String CURRENT_USER_KEY = "__current_user";
    public static final String SERVER_KEY = "__server";
    
    private static class _ViewOptions implements MOMCMetadataViewOptionsInterface {
        public _ViewOptions(Preferences optsRoot) {
            _prefsNode = optsRoot;
        }

        public boolean shouldUseLowerCaseDisplayNames() {
            // Defaults to true when the preference is unset.
            boolean retVal = _prefsNode.getBoolean(LOWERCASE_DISPLAY_NAMES_PROP, true);
            return retVal;
        }

        private Preferences _prefsNode;
    }            

    private MOMCConnectionInterface _connection;
    private HashMap _configManagersByKey = new HashMap();

    private Object[] _configKeys;
    private _ViewOptions _viewOpts;
    private MOMCMetadataConfigManager _activeConfigManager;
}
