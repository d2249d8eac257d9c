package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * Data object for storing the default selectable field to use per record datatype in the user preferences.
 */
public class MOMCSelectableFieldPreferences extends MOUIRealmOwner
{
	public static final String SELECTABLE_FIELD_PREFS = "MOMCSelectableFieldPreferences";
	public static final String TEXT_RECORD_FIELD_ATTR = "textRecordField";
	public static final String DEFAULT_FIELD_ATTR = "defaultField";

	private Map _attributeNamesByRecordTypeMap;
	private MOMCMetadataConfigManager _configManager;
	private Preferences _prefs;	
	/**
	 * Initializer
*/
	public MOMCSelectableFieldPreferences(MOUIRealm realm, MOMCMetadataConfigManager configMgr)
	{
		super(realm);
		_init(configMgr);
	}

	/**
	 * Getter method for the _metadataConfigManager (_configManager).
	*/
	public MOMCMetadataConfigManager metadataConfigManager()
	{
		return _configManager;
	}
	
	/**
	 * Return a MOMCMetadataFieldConfig that represents the default field to use with the specified record, or null if none is stored.
	 */
	public MOMCMetadataFieldConfig getDefaultSelectableFieldForRecord(MOMCRecordInterface record)
	{
		MOMCMetadataFieldConfig retVal = null;
		
		if (record != null)
		{
			String fieldName = this.getDisplayFieldForDatatype(record.getTypeOfData());
			// A stored name that the config manager no longer resolves is returned as whatever
			// that manager gives back for it.
			if (fieldName != null) retVal = this.metadataConfigManager().selectableFieldForName(fieldName);
		}

		return retVal;
	}
	
	/**
	 Set the default display field to use for this record type. Called when changing the active field in the default selectable field editor control.
	 */
	public void setDefaultSelectableFieldForRecord(MOMCMetadataFieldConfig field, MOMCRecordInterface record)
	{
		if ((record != null) && (field != null)) this.setDisplayFieldForDatatype(field.fieldName(), record.getTypeOfData());
	}

	/**
	 * Get a dictionary mapping record datatypes to user preference attributes used to store the selected fields.
	 */
	protected Map attributeNamesByRecordType()
	{
		if (_attributeNamesByRecordTypeMap == null)
		{
			_attributeNamesByRecordTypeMap = new HashMap();
			// Only datatype 3 has its own stored default; every other datatype shares
			// DEFAULT_FIELD_ATTR. For example, datatypes 1 and 5 both read and write
			// "defaultField".
			_attributeNamesByRecordTypeMap.put(new Integer(3), TEXT_RECORD_FIELD_ATTR);
		}

		return _attributeNamesByRecordTypeMap;
	}

	/**
	 * Get the selectable field attribute that should be used to store configuration for the default field used with a specified record type.
	 */
	protected String getAttributeNameForDatatype(int recordDatatype)
	{
		String retVal = null;
		Map lookup = this.attributeNamesByRecordType();

		retVal = (String)lookup.get(new Integer(recordDatatype));
		if (retVal == null) retVal = DEFAULT_FIELD_ATTR;

		return retVal;
	}

	/**
	 * Get the default Selectable Field to use with this record datatype. Return null if none is stored.
	 */
	protected String getDisplayFieldForDatatype(int recordDatatype)
	{
		String retVal = null;
		String attrName = this.getAttributeNameForDatatype(recordDatatype);
		Preferences prefs = this.getPreferences();

		// Returns null when nothing has been stored under the attribute yet.
		return prefs.get(attrName, null);
	}

	/**
	 Get the global MOMCSelectableFieldPreferences user preferences instance.
	 */
	protected Preferences getPreferences()
	{
		// The node is resolved once and cached; all instances for a realm's user preferences share
		// the node named by SELECTABLE_FIELD_PREFS.
		if (_prefs == null) _prefs = uiRealm().preferencesManager().userPreferences().node(SELECTABLE_FIELD_PREFS);

		return _prefs;
	}
	
	/**
	 * Set the default display field to use for this record type.
	 */
	protected void setDisplayFieldForDatatype(String fieldName, int recordDatatype)
	{
		String retVal = null;
		String attrName = this.getAttributeNameForDatatype(recordDatatype);
		Preferences prefs = this.getPreferences();

		// A null fieldName cannot reach this method from setDefaultSelectableFieldForRecord, which
		// checks for a null field first.
		prefs.put(attrName, fieldName);
	}
	
	/**
	 * Initializer called by the designated constructor to finish configuring the object.
*/
	private void _init(MOMCMetadataConfigManager configMgr)
	{
		_configManager = configMgr;
	}

}
