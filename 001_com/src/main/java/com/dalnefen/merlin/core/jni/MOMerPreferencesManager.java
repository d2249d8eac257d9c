package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCPreferencesManagerInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager class for user group preferences.
 * <p>
 * Manages the creation of a prefs category objects
 * ({@link MOMerPreferencesCategory}).
 */
class MOMerPreferencesManager
implements MOMCPreferencesManagerInterface {
    /**
    * Constructor.
    ***/
    public MOMerPreferencesManager(MOMerConnection connection)
    {
        _init(connection);
    }

    /**
    * Returns a reference to the connection.
    ***/
    public MOMerConnection connection()
    {
        return _connection;
    }

    /**
    * Returns the bridged server.
    ***/
    public MOMerServer bridgedServer()
    {
        return connection().getBridgedServer();
    }

    /**
    * Returns the bridged prefs facade from the bridge, or null on connection failure.
    ***/
    public MOMerPrefs bridgedPrefs()
    {
        try {
            return bridgedServer().getPrefsRef(connection());
        } catch (MOMCConnectionException ce) {
            ce.printStackTrace();
            return null;
        }
    }

    /**
    * Returns the bridged prefs admin facade, or null on connection failure.
    ***/
    public MOMerPrefsAdmin bridgedPrefsAdmin()
    {
        try {
            return connection().getBridgedServer().getPrefsAdminRef(connection());
        } catch (MOMCConnectionException ce) {
            ce.printStackTrace();
            return null;
        }
    }

    /**
    * Gets a prefs category (cached or newly created) for a named preference domain
    * such as "NAV".
    ***/
    @Override
    public MOMCPreferencesCategoryInterface categoryWithName(String name)
    {
        MOMCPreferencesCategoryInterface retVal;
        // Creation happens inside the lock, so each name gets exactly one cached category. Names
        // are matched case-sensitively.
        synchronized (_categoriesByName) {
            retVal = (MOMCPreferencesCategoryInterface)_categoriesByName.get(name);
            if (retVal == null) { // miss:  need to create
                retVal = createCategoryWithName(name);
                // A category made without bridged prefs is not cached, so a later call tries to
                // create it again.
                if (((MOMerPreferencesCategory)retVal).bridgedPrefs() != null) {
                    _categoriesByName.put(name, retVal);
                }
            }
        }
        return retVal;
    }

    /**
    * Gets a prefs category (cached or newly created) for a named preference domain
    * such as "NAV" within a specified named group.
    ***/
    @Override
    public MOMCPreferencesCategoryInterface categoryWithNameForGroup(String name,
                                                                                                      String groupName)
    {
        MOMCPreferencesCategoryInterface retVal = null;
        MOMerPrefsAdmin prefsAdmin = bridgedPrefsAdmin();
        if (prefsAdmin != null) {
            try {
                // One lock guards both the outer group map and each per-group map.
                synchronized (_categoriesByNameByGroup) {
                    retVal = getCategoryWithNameWithinGroup(name, prefsAdmin, groupName);
                }
            } catch (MOMCConnectionException ce) {
                ce.printStackTrace();
            }
        }
        return retVal;
    }

    /**
    * Returns a newly created prefs category for a named preference domain such as "NAV".
    ***/
    protected MOMCPreferencesCategoryInterface createCategoryWithName(String name)
    {
        // bridgedPrefs() may return null after a connection failure. The category is still
        // created, and then not cached by the caller.
        MOMerPreferencesCategory retVal = new MOMerPreferencesCategory(connection(), bridgedPrefs(), name);
        return retVal;
    }

    /**
    * Returns a newly created category belonging to a group,
    * or null if catName or prefsAdmin is null.
    ***/
    protected MOMCPreferencesCategoryInterface createCategoryWithNameForGroup(String catName,
                                                                                                               MOMerPrefsAdmin prefsAdmin,
                                                                                                               String groupName)
        throws MOMCConnectionException
    {
        MOMerPreferencesCategory retVal = null;
        if (catName != null && prefsAdmin != null) {
            // prefsAdmin is only checked for null; it is not passed on to the category.
            retVal = new MOMerPreferencesCategory(connection(),
                                             new MOMerPrefsForGroup(connection(), groupName),
                                             catName);
        }
        return retVal;
    }

    /***
    * Gets a prefs category (cached or newly created) for a named preference
    * domain such as "NAV" and user group.
    * The groupName is forced to lowercase; a null groupName means the global ("$") group.
    ***/
    protected MOMCPreferencesCategoryInterface getCategoryWithNameWithinGroup(String catName,
                                                                                                         MOMerPrefsAdmin prefsAdmin,
                                                                                                         String groupName)
        throws MOMCConnectionException
    {
        MOMCPreferencesCategoryInterface retVal = null;
        if (groupName != null) {
            // Group names are lowercased so that "Sales" and "sales" share one entry. A null group
            // maps to "$".
            groupName = groupName.toLowerCase();
        } else {
            groupName = SYSTEMWIDE_GROUP;
        }
        Map catsByName = (Map)_categoriesByNameByGroup.get(groupName);
        if (catsByName == null) {
            catsByName = new HashMap();
            _categoriesByNameByGroup.put(groupName, catsByName);
        }
        retVal = (MOMCPreferencesCategoryInterface)catsByName.get(catName);
        if (retVal == null) { // miss:  need to create
            retVal = createCategoryWithNameForGroup(catName, prefsAdmin, groupName);
            // A null result is not cached, so a later call tries to create it again.
            if (retVal != null) {
                catsByName.put(catName, retVal);
            }
        }
        return retVal;
    }

    /**
    * Initializes the object.
    ***/
    private void _init(MOMerConnection connection)
    {
        _connection = connection;
    }

    /**
    * Registry of preferences category objects, by name.
    ***/
    private Map _categoriesByName = new HashMap();
    /**
    * Registry of per-group maps of preferences category objects, by group name.
    ***/
    private Map _categoriesByNameByGroup = new HashMap();
    private MOMerConnection _connection;

    /**
    * The 'group' string that indicates global preferences.
    ***/
    public static final String SYSTEMWIDE_GROUP = "$";
}
