package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Provides access for storing and loading MOMCMetadataConfigManager using
 * java.util.prefs.Preferences.
 **/

class MOMCMetadataConfigPreferences extends MOUIRealmOwner  {

// KEYS:
public static final String GROUP_CONFIGS_KEY = "groups";
public static final String FIELD_CONFIGS_KEY = "fields";

/**
 * shouldSaveAdminPrefs also decides whether field and group stores get a systemwide fallback,
 * which is fixed at first use of each.
 */
public MOMCMetadataConfigPreferences(MOUIRealm uiRealm, MOMCConnectionInterface connection, Preferences backingPrefsNode, Preferences systemwidePrefsNode, boolean shouldSaveAdminPrefs, boolean displayAllPermittedFields, boolean isUserConfig) {
    super(uiRealm);
    _init(connection, backingPrefsNode, systemwidePrefsNode, shouldSaveAdminPrefs, displayAllPermittedFields, isUserConfig);
}
/** Fetches the MOMCConnection we are connected to. **/
public MOMCConnectionInterface connection() {
    return _connection;
}
/** The backing storage node. **/
public Preferences getStorage() {
    return _prefsNode;
}
/** The systemwide overriding backing storage node. **/
public Preferences getSystemwideStorage() {
    return _systemwidePrefsNode;
}
/**
 * Should we also save out Admin-level preferences when storing for user-level
 * config?
 **/
public boolean shouldSaveAdminPrefs() {
    return _shouldSaveAdminPrefs;
}
/**
 * Should we display all fields the user is authorized to see even if
 * shouldDisplay is false?
 **/
public boolean shouldDisplayAllPermittedFields() {
    return _displayAllPermitted;
}
/**
 * Should we treat this configuration as user-level preferencing?
 * If we are user-level, then s/be sure to filter out non user-level
 * preferences, and generally hide info that is not useful at the user
 * level but is still needed at the Admin level.
 **/
public boolean isUserLevelConfiguration() {
    return _isUserConfig;
}
/** Loads in data from the backing stores into MOMCMetadataConfigManager. **/
public MOMCMetadataConfigManager loadMetadataConfigManager() {
    MOMCMetadataConfigManager retVal = new MOMCMetadataConfigManager(uiRealm(), connection(),
        new _MetadataConfigSource(), shouldDisplayAllPermittedFields(), isUserLevelConfiguration());
    return retVal;
}
/** Stores out the data from MOMCMetadataConfigManager to the backing stores. **/
public void storeMetadataConfigManager(MOMCMetadataConfigManager configMgr, boolean storeOnlyChangedFlag) throws BackingStoreException {
    boolean saveAdminPrefs = shouldSaveAdminPrefs();
    MOMCMetadataFieldConfigPreferences fieldConfigPrefs = getFieldConfigPreferences();
    MOMCMetadataGroupConfigPreferences groupConfigPrefs = getGroupConfigPreferences();
    // The exclude sets live on cached objects, so each store must set them both ways; otherwise a
    // user-level store would leave admin keys unexcluded, or the reverse.
    if ( saveAdminPrefs ) {
	// Add back properties we want to exclude from user-level
	//	storage.
	fieldConfigPrefs.removePropertiesToExclude(getUserFieldPropertiesToExclude());
	groupConfigPrefs.removePropertiesToExclude(getUserGroupPropertiesToExclude());
    } else {
	// User-level, so exclude those properties.
	fieldConfigPrefs.addPropertiesToExclude(getUserFieldPropertiesToExclude());
	groupConfigPrefs.addPropertiesToExclude(getUserGroupPropertiesToExclude());
    }
    // Store everything now.
    fieldConfigPrefs.storeConfigs(configMgr.configurationsForAllFields(), storeOnlyChangedFlag);
    groupConfigPrefs.storeConfigs(configMgr.orderedGroups(), storeOnlyChangedFlag);
}
/**
 * Fetches the supervising MOMCMetadataFieldConfigPreferences object to
 * store/load field configs from prefs.
 **/
protected MOMCMetadataFieldConfigPreferences getFieldConfigPreferences() {
    // Created once; later changes to storage nodes are not seen by the cached object.
    if ( _fieldPrefs == null ) {
	Preferences fallback = null;
	// Without admin saving there is no fallback, so user-level stores neither drop values equal to
	// systemwide ones nor mark nodes invalid.
	if ( shouldSaveAdminPrefs() ) fallback = getSystemFieldsStorage();
	_fieldPrefs = new MOMCMetadataFieldConfigPreferences(connection(), 
	    getFieldsStorage(), fallback);
    }
    return _fieldPrefs;
}
/** Fetches the individual field configs storage node. **/
protected Preferences getFieldsStorage() {
    return getStorage().node(FIELD_CONFIGS_KEY);
}
/**
 * Fetches the supervising MOMCMetadataGroupConfigPreferences object to
 * store/load group configs from prefs.
 **/
protected MOMCMetadataGroupConfigPreferences getGroupConfigPreferences() {
    if ( _groupPrefs == null ) {
	Preferences fallback = null;
	if ( shouldSaveAdminPrefs() ) fallback = getSystemGroupsStorage();
	_groupPrefs = new MOMCMetadataGroupConfigPreferences(getGroupsStorage(), fallback);
    }
    return _groupPrefs;
}
/** Fetches the individual group configs storage node. **/
protected Preferences getGroupsStorage() {
    return getStorage().node(GROUP_CONFIGS_KEY);
}
/**
 * Specifies the list of field config properties that should not be stored
 * when saving out at the user-level.
 **/
protected String[] getUserFieldPropertiesToExclude() {
    return _EXCLUDE_USER_FIELD_PROPERTIES;
}
/**
 * Specifies the list of group config properties that should not be stored
 * when saving out at the user-level.
 **/
protected String[] getUserGroupPropertiesToExclude() {
    return _EXCLUDE_USER_GROUP_PROPERTIES;
}
/** Fetches the systemwide fields config storage node. **/
protected Preferences getSystemFieldsStorage() {
    Preferences prefs = getSystemwideStorage();
    if ( prefs != null ) {
        return prefs.node(FIELD_CONFIGS_KEY);
    }
    return null;
}
/** Fetches the systemwide groups config storage node. **/
protected Preferences getSystemGroupsStorage() {
    Preferences prefs = getSystemwideStorage();
    if ( prefs != null ) {
	return prefs.node(GROUP_CONFIGS_KEY);
    }
    return null;
}

/**
 * Loaded results are cached per source; an empty load is reported as null, and since an empty
 * array is not null, loading is not retried after an empty result.
 */
private class _MetadataConfigSource implements MOMCMetadataConfigSourceInterface {
/** Fetches MOMCMetadataFieldConfigs to load into MOMCMetadataConfigManager. **/
public MOMCMetadataFieldConfig[] getFieldConfigs() {
    if ( _fieldConfigs == null ) {
	try {
	    _fieldConfigs = getFieldConfigPreferences().loadFieldConfigs();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    if ( _fieldConfigs != null &&
	_fieldConfigs.length > 0 )
    {
	return _fieldConfigs;
    }
    return null;
}
/** Fetches MOMCMetadataGroupConfigs to load into MOMCMetadataConfigManager. **/
public MOMCMetadataGroupConfig[] getGroupConfigs() {
    if ( _groupConfigs == null ) {
	try {
	    _groupConfigs = getGroupConfigPreferences().loadGroupConfigs();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    if ( _groupConfigs != null &&
	_groupConfigs.length > 0 )
    {
	return _groupConfigs;
    }
    return null;
}
private MOMCMetadataFieldConfig[] _fieldConfigs;	
private MOMCMetadataGroupConfig[] _groupConfigs;
}

private void _init(MOMCConnectionInterface connection, Preferences backingStore,
		    Preferences systemwidePrefsNode,
		    boolean shouldSaveAdminPrefs,
		    boolean displayAllPermittedFields,
		    boolean isUserConfig)
{
    _connection = connection;
    _prefsNode = backingStore;
    _systemwidePrefsNode = systemwidePrefsNode;
    _shouldSaveAdminPrefs = shouldSaveAdminPrefs;
    _displayAllPermitted = displayAllPermittedFields;
    _isUserConfig = isUserConfig;
}
private static final String[] _EXCLUDE_USER_FIELD_PROPERTIES = {
    "metadataGroup",
    "name",
    "shouldDisplay"
};
private static final String[] _EXCLUDE_USER_GROUP_PROPERTIES = {
    "isValid"
};
private boolean _displayAllPermitted;
private boolean _isUserConfig;
private boolean _shouldSaveAdminPrefs;
private MOMCConnectionInterface _connection;
private Preferences _prefsNode;
private Preferences _systemwidePrefsNode;
private MOMCMetadataFieldConfigPreferences _fieldPrefs;
private MOMCMetadataGroupConfigPreferences _groupPrefs;

}
