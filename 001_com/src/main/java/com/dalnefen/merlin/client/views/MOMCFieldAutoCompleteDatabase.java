/*
 * Caches one autocomplete info object per field, keyed by node name, with all of them backed by a
 * single root Preferences node. getAutoCompleteInfoForField builds an info on first request and
 * reuses it afterwards. addAutoCompleteInfoForField always builds a new one and replaces any
 * cached entry. removeAutoCompleteInfo deletes the stored key and drops the cached entry.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import java.util.HashMap;
import java.util.prefs.Preferences;

/**
 * Maintains information regarding field autocomplete information
 * based upon data stored in preferences.
 */
public class MOMCFieldAutoCompleteDatabase {


    public MOMCFieldAutoCompleteDatabase(Preferences autoCompleteRoot) {
        _init(autoCompleteRoot);
    }


    public Preferences getDatabaseRootPreferences() {
        return _autoCompleteRoot;
    }


    /**
     * The node name is the schema's own name, so two schemas with equal names map to the same
     * cache entry and preferences key.
     */
    public String getNodeNameForFieldSchema(MOMCFieldSchemaInterface fieldSchema) {
        if (fieldSchema != null) {
            return fieldSchema.getName();
        }
        return null;
    }


    public MOMCFieldAutoCompleteInfo getAutoCompleteInfoForField(MOMCFieldSchemaInterface fieldSchema) {
        MOMCFieldAutoCompleteInfo retVal;
        String nodeName = getNodeNameForFieldSchema(fieldSchema);

        // The cache is keyed by node name, not schema identity; a hit returns the existing info
        // without rereading preferences.
        retVal = (MOMCFieldAutoCompleteInfo) _infoByName.get(nodeName);
        if (retVal == null) {
            Preferences dbRoot = getDatabaseRootPreferences();
            retVal = new MOMCFieldAutoCompleteInfo(fieldSchema, nodeName, dbRoot);
            _infoByName.put(nodeName, retVal);
        }

        return retVal;
    }


    public MOMCFieldAutoCompleteInfo addAutoCompleteInfoForField(MOMCFieldSchemaInterface fieldSchema) {
        MOMCFieldAutoCompleteInfo retVal;
        Preferences dbRoot = getDatabaseRootPreferences();
        String nodeName = getNodeNameForFieldSchema(fieldSchema);

        // Unconditionally replaces any cached entry; the new info reloads its items from the
        // stored key, so earlier in-memory state is discarded.
        retVal = new MOMCFieldAutoCompleteInfo(fieldSchema, nodeName, dbRoot);
        _infoByName.put(nodeName, retVal);

        return retVal;
    }


    public void removeAutoCompleteInfo(MOMCFieldAutoCompleteInfo info) {
        if (info != null) {
            Preferences dbRoot = getDatabaseRootPreferences();
            // Deletes the stored key under the root and drops the cached info object from the map.
            dbRoot.remove(info.getName());
            _infoByName.remove(info.getName());
        }
    }


    private void _init(Preferences autoCompleteRoot) {
        _autoCompleteRoot = autoCompleteRoot;
    }


    // autocomplete info objects keyed by node name
    private HashMap _infoByName = new HashMap();


    // the root preferences for the autocompleting database
    private Preferences _autoCompleteRoot;
}
