/*
 * Wraps a Preferences node whose child nodes each hold one column's settings, keyed by column
 * name, and hands them out as MOMCRecordTableColumnConfig objects.
 */
package com.dalnefen.merlin.client.m5ListUI;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

// ===========================================================================
// This class manages the configuration of columns in a record table, using the 
// hierarchy data model in java.util.prefs.Preferences.
// ===========================================================================

public class MOMCRecordTableColumnModelConfig
{
    public MOMCRecordTableColumnModelConfig(Preferences colModelPrefs)
        { _init(colModelPrefs); }
        
    public Preferences getPreferencesNode()
        { return _prefsNode; }
        
    public MOMCRecordTableColumnConfig getConfigForColumn(String colName)
    {
        Preferences prefs = getPreferencesNode();
        // Preferences.node creates a missing child, so every name yields a config; each call
        // returns a new wrapper.
        return new MOMCRecordTableColumnConfig( prefs.node(colName) );
    }
    
    /**
        Returns an array of persisted column configs managed by this 
        config instance.
     */
    public MOMCRecordTableColumnConfig[] getConfigs() throws BackingStoreException
    {
        MOMCRecordTableColumnConfig[] retVal;
        
        Preferences prefs = getPreferencesNode();
        // Only child nodes that already exist are returned, in the order given by childrenNames.
        String[] childrenNames = prefs.childrenNames();
        retVal = new MOMCRecordTableColumnConfig[childrenNames.length];
        for(int i=0; i<childrenNames.length; i++)
        {
            retVal[i] = new MOMCRecordTableColumnConfig(prefs.node(childrenNames[i]));
        }
        return retVal;
    }
    
    public void removeConfig(MOMCRecordTableColumnConfig config) throws BackingStoreException
    {
        if(config!=null)
        {
            // Deletes the column's node with its whole subtree; a null config is ignored.
            config.getPreferencesNode().removeNode();
        }
    }
        
    private void _init(Preferences colModelPrefs)
    {
        _prefsNode = colModelPrefs;        
    }
    
    private Preferences _prefsNode;
}
