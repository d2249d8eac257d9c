/*
 * Reads and writes one value-match rule on a Preferences node under three keys. The colour is
 * stored as its index in a palette built once from MOMCValueMatchContainer and kept in a static
 * field. When the node is null, loading returns null and saving does nothing.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.awt.Color;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class MOMCValueMatchConfigIO
{
    public MOMCValueMatchConfigIO()
    {
        super();
        _init();
    }
    
    public MOMCValueMatchConfig    loadValueMatchConfigFromNode(Preferences prefsNode, MOMCColorCodeFieldConfig fieldConfig)
        throws BackingStoreException
    {
        MOMCValueMatchConfig    retVal;
        
        retVal = null;
        if (prefsNode != null) {
            retVal = new MOMCValueMatchConfig(fieldConfig);
            // When the key is absent, -1 is passed to the index lookup.
            retVal.setColor(MOMCPreferencesUtils.getColorForIndex(_getValueMatchColors(), prefsNode.getInt(COLOR_INDEX_PROP, -1)));
            // When the key is absent, null is passed, which leaves the condition unset.
            retVal.setConditionText(prefsNode.get(CONDITION_PROP, null));
            retVal.setMatchWholeWords(prefsNode.getBoolean(WHOLE_WORDS_PROP, false));
        }
        return retVal;
    }
    
    public void    saveValueMatchConfigToNode(MOMCValueMatchConfig  config, Preferences prefsNode)
        throws BackingStoreException
    {
        if (prefsNode != null) {
            prefsNode.putInt(COLOR_INDEX_PROP, MOMCPreferencesUtils.getIndexOfColor(_getValueMatchColors(), config.getColor()));
            // Preferences.put throws NullPointerException on a null value, so a config with no
            // condition is saved with the key absent.
            if (config.getConditionText() != null) {
                prefsNode.put(CONDITION_PROP, config.getConditionText());
            } else {
                prefsNode.remove(CONDITION_PROP);
            }
            prefsNode.putBoolean(WHOLE_WORDS_PROP, config.getMatchWholeWords());
        }
    }
    
    /**
     * Builds the palette on first use and reuses it for all later loads and saves, so stored
     * indices keep pointing at the same colours.
     */
    private static Color[]    _getValueMatchColors()
    {
        if (_valueMatchColors == null) {
            _valueMatchColors = MOMCValueMatchContainer.createValueMatchColors();
        }
        return _valueMatchColors;
    }
    
    private void _init()
    {
        
    }
    
    private static Color[]    _valueMatchColors;
    
    /**
     * These key strings are the stored format, so renaming one leaves previously saved values
     * unreadable.
     */
    public static final String    COLOR_INDEX_PROP = "colorIndex";
    public static final String    CONDITION_PROP = "condition";
    public static final String    WHOLE_WORDS_PROP = "wholeWordMatch";
}
