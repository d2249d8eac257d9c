/*
 * Wraps a table's Preferences node and exposes the column settings kept under its "cols" child as
 * a MOMCRecordTableColumnModelConfig.
 */
package com.dalnefen.merlin.client.m5ListUI;

import java.util.prefs.Preferences;

// ===========================================================================
// MOMCRecordTableConfig manages the configuration of a record table using
// standard Java preferences.
// ===========================================================================

public class MOMCRecordTableConfig 
{
    public final static String COLUMNS_NODE = "cols";

    public MOMCRecordTableConfig(Preferences tablePrefs)
        { _init(tablePrefs); }

    public Preferences getPreferencesNode()
        { return _prefsNode; }
        
    public MOMCRecordTableColumnModelConfig getColumnModelConfig()
    {
        // Built on first call, which creates the "cols" child if it is missing; later calls return
        // the same instance.
        if(_colModelConfig==null)
        {
            _colModelConfig = new MOMCRecordTableColumnModelConfig(getPreferencesNode().node(COLUMNS_NODE));
        }
        return _colModelConfig;
    }
        
    private void _init(Preferences prefsNode)
    {
        _prefsNode = prefsNode;
    }
    
    private MOMCRecordTableColumnModelConfig _colModelConfig;
    private Preferences _prefsNode;
}
