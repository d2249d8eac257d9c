/*
 * Saves and loads a rights-alert config in a Preferences node. Each color is stored as its index
 * in the alert palette from MOMCRightsAlertPanel, not as a color value. Loading reverses the
 * mapping, and only the two colors are stored.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.awt.Color;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class MOMCRightsAlertConfigIO {
	
	public MOMCRightsAlertConfigIO() {
		super();
		_init();
	}
	
	/**
	 * Builds the config through its setters; the dirty flag keeps its default value.
	 */
	public MOMCRightsAlertConfig loadRightsAlertConfigFromNode(Preferences prefsNode) throws BackingStoreException {
		MOMCRightsAlertConfig retVal = new MOMCRightsAlertConfig();
        retVal.setRightsCheckedBackground(loadColor(prefsNode, RIGHTS_CHECKED_BG_INDEX_PROP));
        retVal.setRightsNotCheckedBackground(loadColor(prefsNode, RIGHTS_NOT_CHECKED_BG_INDEX_PROP));
        return retVal;
	}
	
	public void saveRightsAlertConfigToNode(MOMCRightsAlertConfig config, Preferences prefsNode) throws BackingStoreException {
		storeColor(prefsNode, RIGHTS_CHECKED_BG_INDEX_PROP, config.getRightsCheckedBackground());
		storeColor(prefsNode, RIGHTS_NOT_CHECKED_BG_INDEX_PROP, config.getRightsNotCheckedBackground());
	}
	
	// protected
	
	protected Color loadColor(Preferences prefsNode, String prefsProp) throws BackingStoreException {
        // A missing key reads as -1, which loads as null, as does an index outside the palette.
        return MOMCPreferencesUtils.getColorForIndex(_getAlertColors(), prefsNode.getInt(prefsProp, -1));
	}
	
	/**
	 * Example: a color at palette position 3 is stored as 3. Null, or a color not in the palette,
	 * is stored as -1.
	 */
	protected void storeColor(Preferences prefsNode, String prefsProp, Color color) throws BackingStoreException {
		if (color != null) {
            prefsNode.putInt(prefsProp, MOMCPreferencesUtils.getIndexOfColor(_getAlertColors(), color));
		} else {
			prefsNode.putInt(prefsProp, -1);
		}
	}
	
	// private
	
	private static Color[] _getAlertColors() {
		// The palette is fetched on first use and cached for all instances, so later changes to
		// the panel's choices do not reach it.
		if (_alertColors == null) {
			_alertColors = MOMCRightsAlertPanel.getColorChoices();
		}
        return _alertColors;
	}
	
	private void _init() {
	}
	
	// properties
	
	public static final String RIGHTS_CHECKED_BG_INDEX_PROP = "rightsBgIndex";

	/**
	 * Preference keys for the stored palette indices.
	 */
	public static final String RIGHTS_NOT_CHECKED_BG_INDEX_PROP = "noRightsBgIndex";
	
	public static final String NO_COLOR_VALUE = "none";
	
	// members
	
	private static Color[] _alertColors;
	
}
