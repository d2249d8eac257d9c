package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;

import java.awt.Color;
import java.util.LinkedList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Object responsible for translating legacy prefs, etc. into MOMCColorCodeFieldConfig and
 * MOMCRightsAlertConfig objects.
 */
class MOMCColorCodeLegacyIO extends MOUIRealmOwner {


	/* *********************************************************************
	 * CLASS VARIABLES
	 ***********************************************************************/
	public static final String COLOR_CODES_MARKUP_PROP = "COLOR_CODES";
	public static final String FIELD_NAME_PROP = "COLOR_CODES_FIELD";
	public static final String RIGHTS_OFF_PROP = "RIGHTS_OFF";
	public static final String RIGHTS_ON_PROP = "RIGHTS_ON";

	private static Color[] _valueMatchColors;


	

	/* *********************************************************************
	 * CONSTRUCTORS
	 ***********************************************************************/
	/**
	 * Creates a MOMCColorCodeLegacyIO instance, using realm <code>uiRealm</code>
	 * as its realm.
	 */
	public MOMCColorCodeLegacyIO(MOUIRealm uiRealm) {
		super(uiRealm);
		_init();
	}
	

	
	/* *********************************************************************
	 * ACCESSING
	 ***********************************************************************/
	/**
	 * Returns the metadata config manager used by this component instance.
	 */
	public MOMCMetadataConfigManager getMetadataConfigManager() {
	
		return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(uiRealm());
	}



	/**
	 * Called to instantiate (horrifyingly) <code>MOMCColorCodeFieldConfig</code> objects
	 * from legacy colorcode prefs data. Returns null if the legacy field is not found.
	 */ 
	public MOMCColorCodeFieldConfig loadFieldConfigFromNode(Preferences node) throws BackingStoreException {
		MOMCColorCodeFieldConfig retVal = null;
	
		if (node != null) {
			// A missing FIELD_NAME_PROP is passed on to configurationForField as null. Only a null
			// result from that lookup makes this method return null.
			String fieldName = node.get(FIELD_NAME_PROP, null);
			MOMCMetadataFieldConfig fieldCfg = getMetadataConfigManager().configurationForField(fieldName);
			if (fieldCfg != null) {
				retVal = new MOMCColorCodeFieldConfig(uiRealm(), fieldCfg);
				// Legacy configs always get the square shape, because the legacy prefs do not
				// store a shape.
				retVal.setShape(new MOMCSquareIcon());
				retVal.setValueMatchCriteria(loadValueMatchCriteriaFromMarkup(node.get(COLOR_CODES_MARKUP_PROP, null), retVal));
			}
		}
		return retVal;
	}  
		

	/**
	 * Called to instantiate <code>MOMCRightsAlertConfig</code> objects
	 * from legacy colorcode prefs data.
	 */ 
	public MOMCRightsAlertConfig loadRightsAlertConfigFromNode(Preferences node) throws BackingStoreException {
		MOMCRightsAlertConfig retVal = new MOMCRightsAlertConfig();
		
		retVal.setRightsCheckedBackground(loadColorFromProperty(node, RIGHTS_ON_PROP));
		retVal.setRightsNotCheckedBackground(loadColorFromProperty(node, RIGHTS_OFF_PROP));
		return retVal;
	}  



	/**
	 * Returns the color used to represent the i-th value match item, or null if
	 * the index is out of range.
	 */
	protected Color getColorForIndex(int index) {
		Color retVal = null;
		Color[] colors = _getValueMatchColors();
		
		if ((index >= 0) && (index < colors.length))
			retVal = colors[index];
		return retVal;
	}
	
	
	/** (Protected)
	 * Returns the value contained between the markup tags <code>tag</code>.
	 * If the tag can't be found, <code>null</code> is returned. 
	 */
	protected String getTagValue(String tag, String markup) {
		String retVal = null;
		String startStr = "<" + tag + ">";
		String endStr = "</" + tag + ">";
		// endPos is searched from startPos+1. If the start tag is missing, the search starts at 0,
		// and the startPos check then rejects the result.
		int startPos = markup.indexOf(startStr);
		int endPos = markup.indexOf(endStr, startPos+1);
		
		if ((startPos >= 0) && (endPos > startPos))
			retVal = markup.substring(startPos + startStr.length(), endPos);
		return retVal;
	}
		
		
		
	/** (Protected)
	 * Legacy support method; loads a color value from the preferences info stored at 
	 * <code>key</code> in prefs node <code>node</code>.
	 */	
	protected Color loadColorFromProperty(Preferences node, String key) {
	
		Color retVal = null;
		Color[] colors = MOMCRightsAlertPanel.getColorChoices();
		node.get(key, null);
		// The stored value is an index into the rights alert color choices.
		int index = node.getInt(key, -1);
		
		if (index >= 0) {
			// Slot 0 of the color choices is the clear color, which legacy indexes do not count. A
			// stored 2 therefore maps to colors[3].
			index++;	// skip clear color
			if (index < colors.length) 
				retVal = colors[index];
		}
		return retVal;
	}



	/**
	 * (Protected) 
	 * returns a value match config array pulled from the legacy list of value match column info 
	 */
	protected MOMCValueMatchConfig[] loadValueMatchCriteriaFromMarkup(String markup, MOMCColorCodeFieldConfig fieldConfig) {
		LinkedList valueMatchConfigs = new LinkedList();
		
		if ((markup != null) && (markup.length() > 0)) { 
			final String closeTag = "</COLORCODE>";  
			// The markup is upper-cased so the tag searches ignore case. As a result, the match
			// strings it yields are upper-case too.
			markup = markup.toUpperCase();
			int pos = 0;
			int next;
	
			do {
				next = markup.indexOf(closeTag, pos);
				if (next >= 0) {
					int start = pos;
					pos = next + closeTag.length();
					// Each chunk runs from the end of the previous closing tag up to and including
					// the next </COLORCODE>. Any text after the last closing tag is ignored.
					MOMCValueMatchConfig vmConfig = loadValueMatchItem(markup.substring(start, pos), fieldConfig);
					if (vmConfig != null) {
						valueMatchConfigs.add(vmConfig);
					}
				}
			} while (next >= 0);
		}
		return (MOMCValueMatchConfig[])valueMatchConfigs.toArray(new MOMCValueMatchConfig[valueMatchConfigs.size()]);
	}
	
	


	/**
	 * (Protected)
	 * returns a value match config instance loaded from the legacy markup for one match item. 
	 */
	protected MOMCValueMatchConfig loadValueMatchItem(String markup, MOMCColorCodeFieldConfig fieldConfig) throws NumberFormatException {
	
		MOMCValueMatchConfig retVal = null;
		int index = 0;
		boolean wholeWords = false;
		
		if ((markup != null) && (markup.length() > 0)) {
			String indexStr = getTagValue("INDEX", markup);
			String wholeWordStr = getTagValue("WHOLEWORDS", markup);
			String criterionStr = getTagValue("MATCHSTRING", markup);
	
			if (indexStr != null)
				index = Integer.valueOf(indexStr).intValue();
			if (wholeWordStr != null)
				wholeWords = Boolean.valueOf(wholeWordStr).booleanValue();
			// An item without MATCHSTRING is skipped. A missing INDEX defaults to 0, and an index
			// out of range yields a null color.
			if (criterionStr != null) {
				retVal = new MOMCValueMatchConfig(fieldConfig);
				retVal.setColor(getColorForIndex(index));
				retVal.setMatchWholeWords(wholeWords);
				retVal.setConditionText(criterionStr);
			}
		}
		return retVal;
	}
	
	
	 



	/* *********************************************************************
	 * INITIALIZATION
	 ***********************************************************************/
	/**
	 * (Private)
	 * Initializes a new MOMCColorCodeLegacyIO instance
	 */
	private void _init() {
	}




	private static Color[] _getValueMatchColors() {
		if (_valueMatchColors == null) {
			_valueMatchColors = MOMCValueMatchContainer.createValueMatchColors();
		}
		return _valueMatchColors;
	}





}
