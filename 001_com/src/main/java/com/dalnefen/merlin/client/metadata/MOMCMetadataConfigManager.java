/*
 * Builds and holds the client-side display configuration for metadata fields: per-field configs
 * keyed by name, an ordered list of group configs, and a separate map of selectable field configs.
 * Construction runs loadFieldConfiguration at once. It reads the schema of the table named "arch1"
 * from the connection, registers field configs from an optional config source or from the "field"
 * branch of a properties resource, and adds configs for ungrouped fields. It then hands configs to
 * groups in order-weight sequence and fills the selectable map. The properties tree and the group
 * list load lazily and are cached in fields. One field config instance can sit in the name map, a
 * group and the selectable map at once, and the copy constructor keeps that sharing in the copy.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityInterface;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCSchemaManagerInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.util.MOSortedList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** 
 * Manages the ordering of the metadata information that gets displayed client side.
 */
public class MOMCMetadataConfigManager extends MOUIRealmOwner implements MOMCMetadataConfigManagerInterface, MOMCMetadataCloneable {
	/**
	 * Bucket key used in _loadOrderedFieldConfigsForGroups for configs with no group name; those
	 * fields reach a group only if a group config with this name exists.
	 */
	public static final String			CATCH_ALL_GROUP = "other";
	public static final String			FIELD_NAME = "field"; 
	public static final String			GROUP_NAME = "group"; 
	public static final String			METADATA_NAME = "metadata"; 
	public static final String			METADATA_PREFS_NODE = "META";
	/**
	 * System property naming the classpath resource to read; when unset, "metadata.properties" is
	 * used, resolved by Class.getResourceAsStream relative to this class's package.
	 */
	public static final String			METADATA_PROPERTIES_RESOURCE_PATH_PROP = "com.dalnefen.merlin.client.metadata.metadataPropertiesResource";
	public static final String			SELECTABLE_NAME = "selectable";
	
	/**
	 * Zero-length arrays used to type toArray results; orderedSelectableFields also returns the
	 * field-config one directly as its empty result.
	 */
	private static final MOMCMetadataFieldConfig[] _EMPTY_FIELD_CONFIG_ARRAY = new MOMCMetadataFieldConfig[0];
	private static final MOMCMetadataGroupConfig[] _EMPTY_GROUP_CONFIG_ARRAY = new MOMCMetadataGroupConfig[0];
	private static final MOPositionablePropertyNode[] _EMPTY_PROPERTIES_ARRAY = new MOPositionablePropertyNode[0];
	private static final MOMCFieldSchemaInterface[] _EMPTY_SCHEMA_ARRAY = new MOMCFieldSchemaInterface[0];
	private static final String[] _EMPTY_STRING_ARRAY = new String[0];
	
	public static MOMCMetadataConfigManager getMetadataConfigManagerForRealm(MOUIRealm uiRealm) {
		return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(uiRealm);
	}
	
	/**
	 * Loads everything during construction, so the connection's schema manager must already answer
	 * for table "arch1"; without a config source, fields and groups come only from the properties
	 * resource.
	 */
	public MOMCMetadataConfigManager(
		MOUIRealm uiRealm,
		MOMCConnectionInterface connection,
		boolean displayAllFields, 
		boolean isUserConfig
	) {
		super(uiRealm);		
		_init(connection, null, displayAllFields, isUserConfig);
	}
		
	public MOMCMetadataConfigManager(
		MOUIRealm uiRealm,
		MOMCConnectionInterface connection,
		MOMCMetadataConfigSourceInterface configSource,
		boolean displayAllFields, 
		boolean isUserConfig		
	) {
		super(uiRealm);		
		_init(connection, configSource, displayAllFields, isUserConfig);
	}
	
	/**
	 * Shares the connection and properties tree with the source but copies every field config.
	 * Copies are made once into the new name map, and the selectable and ungrouped maps then reuse
	 * those copies by lower-case name, so an instance shared in the source stays shared in the
	 * copy. The config source is not carried over; groups are set here, so groupConfiguration
	 * never consults it.
	 */
	public MOMCMetadataConfigManager(MOMCMetadataConfigManager copyFrom) {
		super(copyFrom.uiRealm());
		_connection = copyFrom.connection();
		_properties = copyFrom.properties();
		_displayAllFields = copyFrom.displayAllFields();
		_isUserConfig = copyFrom.isUserConfig();
		// A null lookup map makes every entry a fresh copy.
		_fieldConfigsByName = _copyFieldConfgByNameMap(copyFrom.fieldConfigsByName(), null);
		_selectableConfigsByName = _copyFieldConfgByNameMap(copyFrom.selectableConfigsByName(), _fieldConfigsByName);
		_ungroupedFieldInfo = _copyFieldConfgByNameMap(copyFrom.ungroupedFieldInfo(), _fieldConfigsByName);
		// Each group is rebuilt with the new name map passed in, so groups are built against the
		// copied field configs.
		_orderedGroups = new MOSortedList();
		Iterator groupIter = copyFrom.groupConfiguration().iterator();
		while (groupIter.hasNext()) {
			MOMCMetadataGroupConfig copyGroup = (MOMCMetadataGroupConfig)groupIter.next();
			_orderedGroups.add(new MOMCMetadataGroupConfig(copyGroup, _fieldConfigsByName));
		}
	}
	
	public boolean displayAllFields() { return _displayAllFields; }
	public boolean isUserConfig() { return _isUserConfig;}
	public MOMCConnectionInterface connection() { return _connection; }
	
	/**
	 * Walks up the realm parent chain to the first MOMCConnectionDocRealm and caches it. If none
	 * is found, null is returned and the walk is repeated on the next call. The class object is
	 * resolved by name once and kept in a static field.
	 */
	public MOMCConnectionDocRealm connectionDocRealm() {
		if (_connectionDocRealm == null) {
			MOUIRealm realm = uiRealm();
			while ((realm != null) && !(connectionDocRealmClass == null ? (connectionDocRealmClass = classForName("com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm")) :  connectionDocRealmClass).isInstance(realm)) { realm = realm.parent(); }
			if (realm != null) { _connectionDocRealm = ((MOMCConnectionDocRealm)realm); }
		}
		return _connectionDocRealm;
	}
		
	public MOMCFieldAutoCompleteDatabase fieldAutoCompleteDatabase() {
		return connectionDocRealm().fieldAutoCompleteDatabase();
	}
		
	/**
	 * Every schema of table "arch1", whether or not it has a config; an empty array when the
	 * schema manager knows no such table.
	 */
	public MOMCFieldSchemaInterface[] allFields() {
		MOMCFieldSchemaInterface[] retVal;
		MOMCSchemaManagerInterface schemaMgr = connection().schemaManager();
		MOMCTableSchemaInterface table = schemaMgr.getSchemaForTableWithName("arch1");
		if (table != null) {
			retVal = table.getSchemasForFields();
		} else retVal = new MOMCFieldSchemaInterface[0];
		return retVal; 		
	}

	/** return all fields that are really viewable in the UI */
	public MOMCFieldSchemaInterface[] displayableFields() {
		// Fields without a config are kept; fields whose config is hidden, or hidden by the user,
		// are dropped. Order follows a HashSet and is unspecified.
		return getVisibleFields(fieldConfigsByName(), true);
	}
	
	public MOMCMetadataFieldConfig[] configurationsForAllFields() {
		return (MOMCMetadataFieldConfig[])fieldConfigsByName().values().toArray(_EMPTY_FIELD_CONFIG_ARRAY);
	}

	/**
	 * Maps each displayable schema to its config by name. Schemas with no config are skipped, so
	 * the result can be shorter than displayableFields().
	 */
	public MOMCMetadataFieldConfig[] configurationsForDisplayableFields() {
		MOMCFieldSchemaInterface[] displayable = displayableFields();
		ArrayList retVal = new ArrayList(displayable.length);
		for (int i = 0; i < displayable.length; i++) {
			String name = displayable[i].getName();
			MOMCMetadataFieldConfig config = configurationForField(name);
			if (config != null) {
				retVal.add(config);
			}
		}
		return (MOMCMetadataFieldConfig[])retVal.toArray(new MOMCMetadataFieldConfig[retVal.size()]);
	}
	
	/**
	 * Only configs whose editable flag is explicitly TRUE are kept; a null flag counts as not
	 * editable.
	 */
	public MOMCMetadataFieldConfig[] configurationsForEditableFields() {
		LinkedList editable = new LinkedList();
		Iterator configIter = fieldConfigsByName().values().iterator();
		while (configIter.hasNext()) {
			MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig)configIter.next();
			Boolean isEditable = fieldConfig.isEditable();
			if ((isEditable != null) && isEditable.booleanValue()) {
				editable.add(fieldConfig);				
			} 
		}
		return (MOMCMetadataFieldConfig[])editable.toArray(new MOMCMetadataFieldConfig[editable.size()]);
	}
	
	/**
	 * A searchable field must also pass shouldDisplay(), so hidden searchable fields are left out.
	 */
	public MOMCMetadataFieldConfig[] configurationsForSearchableFields() {
		LinkedList searchable = new LinkedList();
		Iterator configIter = fieldConfigsByName().values().iterator();
		while (configIter.hasNext()) {
			MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig)configIter.next();
			Boolean isSearchable = fieldConfig.isSearchable(); 
			if ((isSearchable != null) && isSearchable.booleanValue() && fieldConfig.shouldDisplay()) {
				searchable.add(fieldConfig);
			}
		}
		return (MOMCMetadataFieldConfig[])searchable.toArray(new MOMCMetadataFieldConfig[searchable.size()]);
	}

	/**
	 * Map keys are compared against the lower-cased name, making lookup case-insensitive; a null
	 * name yields null instead of a lookup.
	 */
	public MOMCMetadataFieldConfig configurationForField(String fieldName) {
		if (fieldName != null) {
			return (MOMCMetadataFieldConfig)fieldConfigsByName().get(fieldName.toLowerCase());
		} else return null;
	}
	
	/**
	 * Returns a new adapter on each call; every operation on it acts on this manager's group list.
	 */
	public MOMCMetadataConfigParentInterface getGroupParentApi() {
		return new _GroupParentApi();
	}
	
	public MOMCMetadataGroupConfig[] orderedGroups() {
		Collection groupConfig = groupConfiguration();
		return (MOMCMetadataGroupConfig[])groupConfig.toArray(new MOMCMetadataGroupConfig[groupConfig.size()]);
	}
	
	/**
	 * Linear scan that stops at the first match. The requested name is lower-cased but compared
	 * with groupName() as stored, so a group matches only if its stored name is already lower
	 * case.
	 */
	public MOMCMetadataGroupConfig configurationForGroup(String groupName) {
		MOMCMetadataGroupConfig retVal = null;
		Iterator iter = groupConfiguration().iterator();
		groupName = groupName.toLowerCase();
		while ((retVal == null) && iter.hasNext()) {
			MOMCMetadataGroupConfig config = (MOMCMetadataGroupConfig)iter.next();
			if (groupName.equals(config.groupName())) {
				retVal = config;
			}
		}
		return retVal;
	}
	
	/**
	 * Position in the list is decided by MOSortedList, not by call order; null is ignored.
	 */
	public void addGroupConfig(MOMCMetadataGroupConfig groupConfig) {
		if (groupConfig != null) {
			groupConfiguration().add(groupConfig);
		}
	}
		
	public void removeGroupConfig(MOMCMetadataGroupConfig groupConfig) {
		if (groupConfig != null) {
			groupConfiguration().remove(groupConfig);
		}
	}

	public MOMCMetadataFieldConfig[] orderedFieldsForGroup(MOMCMetadataGroupConfig group) {
		return group.displayableFieldConfigs();
	}

	/**
	 * Result order follows the ordered children of the "selectable" node, with one slot per child.
	 * A slot stays null when no selectable config exists under that child's lower-cased name. On a
	 * parse error the trace is printed and the empty array is returned.
	 */
	public MOMCMetadataFieldConfig[] orderedSelectableFields() {		
		MOMCMetadataFieldConfig[] retVal = _EMPTY_FIELD_CONFIG_ARRAY;
		MOPositionablePropertyNode prop = selectableProperties();
		if (prop != null) {
			try {
				MOPositionablePropertyNode[] ordered = (MOPositionablePropertyNode[])prop.orderedChildren();
				if (ordered.length > 0) {
					retVal = new MOMCMetadataFieldConfig[ordered.length];
					for (int i = 0; i < ordered.length; i++) {						
						MOPositionablePropertyNode propNode = ordered[i];
						MOMCMetadataFieldConfig config =(MOMCMetadataFieldConfig)selectableConfigsByName().get(propNode.name().toLowerCase());
						if (config != null) {
							retVal[i] = config;
						}
					}
				}
			} catch (MOPropertyParseException ppe) {
				ppe.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * The name must be non-null; it is lower-cased before lookup.
	 */
	public MOMCMetadataFieldConfig selectableFieldForName(String name) {
		return (MOMCMetadataFieldConfig)selectableConfigsByName().get(name.toLowerCase());
	}				
	
	/**
	 * Cloning goes through the copy constructor, so configs are copied rather than shared with the
	 * clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new MOMCMetadataConfigManager(this);				
	}
	
	/**
	 * Two managers are equal when their field config maps are equal; groups, selectable configs
	 * and flags play no part.
	 */
	public boolean equals(Object other) {
		boolean retVal = (this == other);
		if (!retVal && (other instanceof MOMCMetadataConfigManager)) {
			MOMCMetadataConfigManager otherMgr = (MOMCMetadataConfigManager)other;
			retVal = _fieldConfigsByName.equals(otherMgr._fieldConfigsByName);
		}
		return retVal;
	}
	
	/**
	 * Factory hook used by both registration paths and the overload below; a subclass can override
	 * it to produce its own config type.
	 */
	protected MOMCMetadataFieldConfig createMetadataFieldConfig(MOMCFieldSchemaInterface schema, MOPropertyNode fieldConfigProp) {
		MOMCMetadataFieldConfig retVal = new MOMCMetadataFieldConfig(schema, fieldConfigProp);
		return retVal;			
	}
	
	/**
	 * Builds a fresh property node named after the field whose only key is "name", set to the
	 * display name.
	 */
	protected MOMCMetadataFieldConfig createMetadataFieldConfig(MOMCFieldSchemaInterface schema, String fieldName, String displayName) {
		MOPropertyNode propNode = new MOPropertyNode(fieldName);
		propNode.put("name", displayName);
		return createMetadataFieldConfig(schema, propNode);
	}
	
	/** return map of field name to schema for the given fields that are not in a known group; group names of configs naming unknown groups are cleared */
	protected Map determineUngroupedFields(Map fieldConfigsByName, MOMCFieldSchemaInterface[] allFields) {
		// Starts with every given field under its lower-cased name, then removes fields whose
		// config names a known group. A config naming an unknown group has its group name cleared
		// in place, so it stays here and later falls into the "other" bucket. Example: groups
		// {"general","other"}, config with group "Dates": "dates" is not in the set, the group
		// name becomes null and the field remains ungrouped.
		Map retVal = new HashMap(allFields.length);
		for (int i = 0; i < allFields.length; i++) {
			MOMCFieldSchemaInterface field = allFields[i];
			String fieldName = field.getName();
			retVal.put(fieldName.toLowerCase(), field);
		}
		Iterator fieldConfigIter = fieldConfigsByName.values().iterator();
		// Calling this may trigger the lazy group load in groupConfiguration.
		Set groupNameSet = getGroupNodeNameSet();
		while (fieldConfigIter.hasNext()) {
			MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig)fieldConfigIter.next();
			String groupName = fieldConfig.groupName();
			if (groupName != null) {
				groupName = groupName.toLowerCase();
				if (groupNameSet.contains(groupName)) {
					retVal.remove(fieldConfig.fieldName());	
				} else fieldConfig.setGroupName(null);
			}
		}
		return retVal;
	}
	
	/**
	 * Created on first use, so callers never get null.
	 */
	protected Map fieldConfigsByName() {
		if (_fieldConfigsByName == null) {
			_fieldConfigsByName = new HashMap();
		}
		return _fieldConfigsByName;
	}
	
	/**
	 * The "field" child of the metadata node, or null when there is no properties tree.
	 */
	protected MOPositionablePropertyNode fieldProperties() {
		MOPositionablePropertyNode retVal = null;
		MOPositionablePropertyNode props = properties();
		if (props != null) {
			retVal = (MOPositionablePropertyNode)props.childWithName(FIELD_NAME);
		}
		return retVal;
	}
	
	protected MOMCMetadataConfigSourceInterface getConfigSource() { return _configSource; }
	
	/**
	 * Names are lower-cased so determineUngroupedFields can match group names case-insensitively.
	 */
	protected Set getGroupNodeNameSet() {
		Collection groups = groupConfiguration();
		HashSet retVal = new HashSet(groups.size());
		Iterator iter = groups.iterator();
		while (iter.hasNext()) {
			retVal.add(((MOMCMetadataGroupConfig)iter.next()).groupName().toLowerCase());
		}
		return retVal;
	}
	
	/**
	 * Loaded once. A config source wins when it returns a non-null array. Otherwise groups come
	 * from the "group" child of the properties tree, which this fallback expects to exist.
	 * properties() is read even when the source wins, which loads the resource.
	 */
	protected MOSortedList groupConfiguration() {
		if (_orderedGroups == null) {
			MOPositionablePropertyNode props = properties();		
			MOMCMetadataConfigSourceInterface source = getConfigSource();
			if (source != null) {
				_orderedGroups = _loadOrderedGroupConfigsFromSource(source);
			}
			if (_orderedGroups == null) {
				_orderedGroups = _loadOrderedGroupConfigs((MOPositionablePropertyNode)props.childWithName(GROUP_NAME));
			}
		}
		return _orderedGroups;
	}

	/**
	 * Seeds the candidate set with every schema of table "arch1" and filters it; an empty array
	 * when the table is unknown.
	 */
	protected MOMCFieldSchemaInterface[] getVisibleFields(Map fieldConfigsByName, boolean omitHiddenByUser) {
		MOMCFieldSchemaInterface[] retVal;
		MOMCSchemaManagerInterface schemaMgr = connection().schemaManager();
		HashSet fieldSet = new HashSet(fieldConfigsByName.keySet().size());
		MOMCTableSchemaInterface table = schemaMgr.getSchemaForTableWithName("arch1");
		if (table != null) {
			fieldSet.addAll(Arrays.asList(table.getSchemasForFields()));
			retVal = getVisibleFields(fieldConfigsByName, fieldSet, omitHiddenByUser);
		} else retVal = new MOMCFieldSchemaInterface[0];
		return retVal;	
	}
	
	/**
	 * Filters a copy, so the caller's set is left unchanged. A field is dropped when its config is
	 * hidden, or hidden by the user with omitHiddenByUser true; a field with no config always
	 * stays. Loading passes false, so user-hidden fields still get configs.
	 */
	protected MOMCFieldSchemaInterface[] getVisibleFields(Map fieldConfigsByName, Set allFields, boolean omitHiddenByUser) {
		HashSet fieldSet = new HashSet(allFields.size());
		fieldSet.addAll(allFields);
		Iterator iter = allFields.iterator();
		while (iter.hasNext()) {
			MOMCFieldSchemaInterface fSchema = (MOMCFieldSchemaInterface)iter.next();
			MOMCMetadataFieldConfig fConfig = (MOMCMetadataFieldConfig)fieldConfigsByName.get(fSchema.getName().toLowerCase());
			if ((fConfig != null) && (fConfig.isHidden() || (fConfig.isHiddenByUser() && omitHiddenByUser))) {
				fieldSet.remove(fSchema);
			}
		}
		return (MOMCFieldSchemaInterface[])fieldSet.toArray(new MOMCFieldSchemaInterface[fieldSet.size()]);
	}
		
	protected void loadFieldConfiguration(MOMCMetadataConfigSourceInterface configSource) {		
		Map fieldConfigsByName = fieldConfigsByName();
		MOMCSchemaManagerInterface schemaMgr = connection().schemaManager();
		// Displayable, editable and searchable schemas from the table; _addFieldConfig uses the
		// last two to default unset flags. All stay empty when the table is unknown.
		HashSet fieldSet = new HashSet(fieldConfigsByName.keySet().size());
		HashSet editableSet = new HashSet(fieldConfigsByName.keySet().size());
		HashSet searchableSet = new HashSet(fieldConfigsByName.keySet().size());
		MOMCTableSchemaInterface table = schemaMgr.getSchemaForTableWithName("arch1");
		if (table != null) {
			fieldSet.addAll(Arrays.asList(table.getSchemasForDisplayableFields()));
			editableSet.addAll(Arrays.asList(table.getSchemasForEditableFields()));
			searchableSet.addAll(Arrays.asList(table.getSchemasForSearchableFields()));
		}
		MOPositionablePropertyNode fieldProps = fieldProperties();
		// The source path runs first and merges local property values into each source config. The
		// properties path runs only when there is no source or the source returns a null array.
		// The last argument is true for non-user configs.
		if (!registerFieldConfigsFromSource(fieldConfigsByName, editableSet, searchableSet, fieldProps, configSource, !isUserConfig())) {
			registerFieldConfigsFromProperties(fieldConfigsByName, editableSet, searchableSet, fieldProps);
		}		
		MOMCFieldSchemaInterface[] fields;
		// With displayAllFields every table schema is a candidate; otherwise the displayable
		// schemas minus hidden ones, keeping user-hidden fields.
		if (displayAllFields()) {
			fields = allFields();
		} else fields = getVisibleFields(fieldConfigsByName(), fieldSet, false);
		// Must follow registration so configs carry their group names; it also forces the group
		// list to load.
		_ungroupedFieldInfo = determineUngroupedFields(fieldConfigsByName, fields);		
		// Each ungrouped field keeps its existing config or gets a new one from its schema text,
		// and all pass through _addFieldConfig again, so editability is recomputed.
		registerFieldConfigs(fieldConfigsByName, editableSet, searchableSet, ungroupedFieldInfo());
		// Groups must exist before fields are handed to them; selectable registration comes last
		// so it can reuse configs from the name map.
		_loadOrderedFieldConfigsForGroups(fieldConfigsByName, groupConfiguration());
		registerSelectableConfigProperties(fieldConfigsByName, selectableConfigsByName(), selectableProperties());
	}

	/**
	 * Returns an empty Properties when the resource is missing. On an IOException the trace is
	 * printed and whatever was loaded is kept.
	 */
	protected Properties loadMetadataOrderProperties() {
		Properties retVal = new Properties();
		InputStream stream = _getPropertiesResourceStream();
		if (stream != null) {
			try {
				retVal.load(stream);
				stream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * Parses the whole resource into a tree and keeps only its "metadata" child. If that child is
	 * missing, the field stays null and the resource is read again on the next call.
	 */
	protected MOPositionablePropertyNode properties() {
		if (_properties == null) {	
			MOPositionablePropertyNode root = new MOPositionablePropertyNode(loadMetadataOrderProperties());
			_properties = (MOPositionablePropertyNode)root.childWithName(METADATA_NAME);
		}
		return _properties;
	}
	
	/**
	 * Returns true only when a source exists and returns a non-null array, even an empty one. For
	 * each source config, the local properties entry with the same name fills in only attributes
	 * the config lacks, so source values win.
	 */
	protected boolean registerFieldConfigsFromSource(Map fieldConfigsByName, Set editableFieldSchemas, Set searchableFieldSchemas, MOPositionablePropertyNode fieldRoot, MOMCMetadataConfigSourceInterface source, boolean shouldRegisterInvisibleFields) {
		boolean retVal = false;
		if (source != null) {
			Map fieldCfgsByNameFromFile = _loadFieldConfigMapFromProperties(fieldRoot);
			MOMCMetadataFieldConfig[] fieldConfigs = source.getFieldConfigs();
			if (fieldConfigs != null) {
				for (int i = 0; i < fieldConfigs.length; i++) {
					MOMCMetadataFieldConfig config = fieldConfigs[i];
					MOPropertyNode localCfg = null;
					if (fieldCfgsByNameFromFile != null) {
						localCfg = (MOPropertyNode)fieldCfgsByNameFromFile.get(config.fieldName());
						_augmentFieldConfigWithPropertyNode(config, localCfg);
					}
					_addFieldConfig(fieldConfigsByName, editableFieldSchemas, searchableFieldSchemas, config);					
				}
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Each child of the field root is a group. Its ordered children become configs carrying that
	 * group's name and weights j*10, and they are marked not dirty. Example: group "general" with
	 * children a and b gives weights 0 and 10. Names unknown to the table schema are skipped, and
	 * a parse error prints its trace and stops the loop.
	 */
	protected void registerFieldConfigsFromProperties(Map fieldConfigsByName, Set editableFieldSchemas, Set searchableFieldSchemas, MOPositionablePropertyNode fieldRoot) {	
		if (fieldRoot != null) {
			try {
				MOPositionablePropertyNode[] groups = (MOPositionablePropertyNode[])fieldRoot.children();
				for (int i = 0; i < groups.length; i++) {
					MOPositionablePropertyNode group = groups[i]; 
					MOPropertyNode[] fields = group.orderedChildren();
					if (fields.length > 0) {					
						for (int j = 0; j < fields.length; j++) {
							MOMCFieldSchemaInterface schema = tableSchema().getSchemaForFieldWithName(fields[j].name());
							if (schema != null) {														
								MOMCMetadataFieldConfig config = createMetadataFieldConfig(schema, fields[j]);
								config.setGroupName(group.name());
								config.setOrderWeight(j * 10);
								config.setDirty(false);
								_addFieldConfig(fieldConfigsByName, editableFieldSchemas, searchableFieldSchemas, config);
							}
						}
					}				
				}
			} catch (MOPropertyParseException ppe) {
				ppe.printStackTrace();
			}
		}
	}
	
	/**
	 * Keys come from determineUngroupedFields and are already lower case; the same lowered key is
	 * used for both the schema and the config lookups.
	 */
	protected void registerFieldConfigs(Map fieldConfigsByName, Set editableFieldSchemas, Set searchableFieldSchemas, Map fieldInfo) {
		if ((fieldInfo != null) && (fieldInfo.size() > 0)) {
			Iterator iter = fieldInfo.keySet().iterator();
			while (iter.hasNext()) {
				String fieldName = (String)iter.next();
				fieldName = fieldName.toLowerCase();
				MOMCFieldSchemaInterface schema = (MOMCFieldSchemaInterface)fieldInfo.get(fieldName);
				MOMCMetadataFieldConfig config = (MOMCMetadataFieldConfig)fieldConfigsByName.get(fieldName);
				if (config == null) {
					config = createMetadataFieldConfig(schema, fieldName, schema.getText());
				}
				_addFieldConfig(fieldConfigsByName, editableFieldSchemas, searchableFieldSchemas, config);
			}			
		}
	}
				
	/**
	 * Each child of the "selectable" node reuses the config from the name map or gets a new one
	 * built from the table schema. Child order is not kept here; orderedSelectableFields applies
	 * it later.
	 */
	protected void registerSelectableConfigProperties(Map fieldConfigsByName, Map selectableConfigsByName, MOPositionablePropertyNode selectableRoot) {
		if (selectableRoot != null) {
			MOPropertyNode[] fields = selectableRoot.children();
			if (fields.length > 0) {					
				for (int j = 0; j < fields.length; j++) {
					MOPropertyNode propNode = fields[j];
					MOMCMetadataFieldConfig config = (MOMCMetadataFieldConfig)fieldConfigsByName.get(propNode.name().toLowerCase());					
					if (config == null) {
						config = createMetadataFieldConfig(tableSchema().getSchemaForFieldWithName(propNode.name()), propNode);
					}
					selectableConfigsByName.put(config.fieldName(), config);
				}
			}
		}
	}
		
	protected Map selectableConfigsByName() {
		if (_selectableConfigsByName == null) {
			_selectableConfigsByName = new HashMap();
		}
		return _selectableConfigsByName;
	}

	protected MOPositionablePropertyNode selectableProperties() {
		MOPositionablePropertyNode retVal = null;
		MOPositionablePropertyNode props = properties();
		if (props != null) { 
			retVal = (MOPositionablePropertyNode)props.childWithName("selectable");
		}
		return retVal;
	}
	
	/**
	 * Looked up from the schema manager on every call, with no caching.
	 */
	protected MOMCTableSchemaInterface tableSchema() {
		return connection().schemaManager().getSchemaForTableWithName("arch1");
	}
	
	/**
	 * After loading, values are field schemas keyed by lower-case name, not configs.
	 */
	protected Map ungroupedFieldInfo() { return _ungroupedFieldInfo; }
	
	/** private section */
	
	private void _init(MOMCConnectionInterface connection, MOMCMetadataConfigSourceInterface configSource, boolean displayAllFields, boolean isUserConfig) {
		_connection = connection;
		_configSource = configSource;
		_displayAllFields = displayAllFields;
		_isUserConfig = isUserConfig;
		// The fields above must be set first, because loading reads the connection, both flags and
		// the config source.
		loadFieldConfiguration(configSource);			
	}
	
	/**
	 * Stores or replaces the config under fieldName(). Editability starts from the explicit flag,
	 * else from membership in the editable set. "minstr240" also needs the special-instructions
	 * privilege, and "text" ignores the set and defaults to TRUE. A true value is then checked
	 * against the window controller's edit privileges when a controller exists. Example:
	 * "minstr240" with no flag, in the set, privilege absent: TRUE && false gives FALSE and the
	 * controller is never asked.
	 */
	private boolean _addFieldConfig(Map fieldConfigsByName, Set editableSet, Set searchableSet, MOMCMetadataFieldConfig fConfig) {
		String fieldName = fConfig.fieldName();
		fieldConfigsByName.put(fieldName, fConfig);
		Boolean editable = fConfig.isEditable();
		if (editable == null) {
			editable = new Boolean(editableSet.contains(fConfig.fieldSchema()));
		} 
		if (fieldName.equals("minstr240")) {
			editable = new Boolean(editable.booleanValue() && connection().privileges().canEditSpecialInstructions());
		} else if (fieldName.equals("text")) {
			editable = fConfig.isEditable();
			if (editable == null) { editable = Boolean.TRUE; }
		}
		if (editable.booleanValue()) {
			MOMCEditabilityAuthorityInterface auth = connectionDocRealm().mainWindow().getWindowController();
			if ((auth != null) && !auth.hasEditPrivilegesForObject(fConfig.fieldSchema())) {editable=Boolean.FALSE;}
		}
		fConfig.setEditable(editable);
		// Searchable is only defaulted, from the searchable set, when the config has no value of
		// its own.
		Boolean searchable = fConfig.isSearchable(); 
		if (searchable == null) {
			fConfig.setSearchable(new Boolean(searchableSet.contains(fConfig.fieldSchema())));
		}
		return true;
	}
	
	/**
	 * Candidate keys are the config's valid keys plus three extra attributes. A value is copied
	 * from the node only when the config's own property lacks that key, so existing values are
	 * never overwritten.
	 */
	private void _augmentFieldConfigWithPropertyNode(MOMCMetadataFieldConfig fieldConfig, MOPropertyNode propertyNode) {
		if ((fieldConfig != null) && (propertyNode != null)) {
			MOPropertyNode fieldConfigProp = fieldConfig.property();
			HashSet attrsToAugment = new HashSet();
			attrsToAugment.addAll(Arrays.asList(fieldConfig.getValidPropertyKeys()));
			attrsToAugment.add("editable");
			attrsToAugment.add("searchable");
			attrsToAugment.add("hasFieldShortcuts");
			Iterator iter = attrsToAugment.iterator();
			while (iter.hasNext()) {
				String attr = (String)iter.next();
				String curValue = fieldConfigProp.get(attr);
				if (curValue == null) {
					String propValue = propertyNode.get(attr);
					if (propValue != null) {
						fieldConfigProp.put(attr, propValue);
					}
				}
			}
		}		
	}
	
	/**
	 * Keys are lower-cased in the result. With a lookup map, an entry already present is reused;
	 * otherwise a new copy is made and also stored in that map, so later maps share it.
	 */
	private Map _copyFieldConfgByNameMap(Map copyFrom, Map configByNameDb) {
		HashMap retVal = new HashMap(copyFrom.size());
		Iterator keyIter = copyFrom.keySet().iterator();
		while (keyIter.hasNext()) {
			String fieldName = (String)keyIter.next();
			fieldName = fieldName.toLowerCase();
			MOMCMetadataFieldConfig copiedField = null;
			if (configByNameDb != null) {
				copiedField = (MOMCMetadataFieldConfig)configByNameDb.get(fieldName);
			}
			if (copiedField == null) {
				MOMCMetadataFieldConfig copyFromField = (MOMCMetadataFieldConfig)copyFrom.get(fieldName);
				copiedField = new MOMCMetadataFieldConfig(copyFromField);
				if (configByNameDb != null) {
					configByNameDb.put(fieldName, copiedField);
				}
			}
			retVal.put(fieldName, copiedField);
		}
		return retVal;
	}
	
	private InputStream _getPropertiesResourceStream() {
		String rPath = System.getProperty(METADATA_PROPERTIES_RESOURCE_PATH_PROP);
		if (rPath == null) {
			rPath = "metadata.properties";
		}
		return (metadataConfigManagerClass == null ? (metadataConfigManagerClass = classForName("com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager")) : metadataConfigManagerClass).getResourceAsStream(rPath);
	}
	
	/**
	 * Flattens the group-to-field tree into one map by lower-cased field name; a later group
	 * overwrites an earlier entry with the same name. Returns null when there is no root.
	 */
	private Map _loadFieldConfigMapFromProperties(MOPositionablePropertyNode fieldRoot) {
		HashMap retVal = null;
		if (fieldRoot != null) {
			retVal = new HashMap(32);
			MOPositionablePropertyNode[] groups = (MOPositionablePropertyNode[])fieldRoot.children();
			for (int i = 0; i < groups.length; i++) {
				MOPositionablePropertyNode group = groups[i]; 
				MOPropertyNode[] fields = group.children();
				if (fields.length > 0) {					
					for (int j = 0; j < fields.length; j++) {
						MOPropertyNode field = fields[j];
						retVal.put(field.name().toLowerCase(), field);
					}
				}				
			}
		}
		return retVal;		
	}
		
	/**
	 * Forces strictly increasing weights in iteration order: a weight that is negative or not
	 * above the previous one becomes previous + 10. Example: -1, 0, 20, 35 gives 10, 20, 30, 35,
	 * since 20 is not above 20 but 35 is above 30. Configs whose original weight was negative have
	 * their dirty flag cleared.
	 */
	private void _loadOrderedFieldConfigsForGroup(Map fieldConfigsByName, MOMCMetadataGroupConfig group, Collection orderedFieldConfigsForGroup) {
		if (orderedFieldConfigsForGroup != null) {
			int lastOrderWeight = 0;
			Iterator iter = orderedFieldConfigsForGroup.iterator();
			while (iter.hasNext()) {
				MOMCMetadataFieldConfig config = (MOMCMetadataFieldConfig)iter.next();
				int oldWeight = config.orderWeight();
				int orderWeight = oldWeight; 				
				if ((orderWeight < 0) || (orderWeight <= lastOrderWeight)) {
					orderWeight = lastOrderWeight + 10;
				}
				config.setOrderWeight(orderWeight);
				lastOrderWeight = orderWeight;
				if (oldWeight < 0) { config.setDirty(false); }									
				group.addFieldConfig(config);
			}
		}
	}
	
	/**
	 * Buckets configs by lower-cased group name, with null going to "other", then gives each group
	 * its bucket. A bucket with no matching group config is dropped, so its fields join no group.
	 */
	private void _loadOrderedFieldConfigsForGroups(Map fieldConfigsByName, Collection groups) {
		HashMap fieldConfigsByGroup = new HashMap();
		Iterator fieldConfigIter = fieldConfigsByName.values().iterator();
		while (fieldConfigIter.hasNext()) {
			MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig)fieldConfigIter.next();
			String groupName = fieldConfig.groupName();
			if (groupName == null) {
				groupName = CATCH_ALL_GROUP; 
			} else {
				groupName = groupName.toLowerCase();
			}
			MOSortedList fieldsInGroup = (MOSortedList)fieldConfigsByGroup.get(groupName);
			if (fieldsInGroup == null) {
				fieldsInGroup = new MOSortedList();
				fieldConfigsByGroup.put(groupName.toLowerCase(), fieldsInGroup);
			}
			fieldsInGroup.add(fieldConfig);
		}
		Iterator iter = groups.iterator();
		while (iter.hasNext()) {
			MOMCMetadataGroupConfig group = (MOMCMetadataGroupConfig)iter.next();
			Collection orderedFieldConfigs = (Collection)fieldConfigsByGroup.get(group.groupName().toLowerCase());
			_loadOrderedFieldConfigsForGroup(fieldConfigsByName, group, orderedFieldConfigs);
		}
	}

	/**
	 * Weights use the node index, so invalid nodes leave gaps: valid, invalid, valid gives weights
	 * 0 and 20. Every node is marked not dirty, including skipped ones.
	 */
	private MOSortedList _loadOrderedGroupConfigs(MOPositionablePropertyNode configSource) {
		MOSortedList retVal = new MOSortedList();
		try {			
			MOPositionablePropertyNode[] nodes = (MOPositionablePropertyNode[])configSource.orderedChildren();
			if (nodes.length > 0) {
				for (int i = 0; i < nodes.length; i++) {										
					MOMCMetadataGroupConfig configNode = new MOMCMetadataGroupConfig(nodes[i]);
					if (configNode.isValid()) {
						configNode.setOrderWeight(i * 10);						
						retVal.add(configNode);
					}
					configNode.setDirty(false);
				}
			}
		} catch (MOPropertyParseException ppe) {
			ppe.printStackTrace();			
		}
		return retVal;
	}
	
	/**
	 * Returns null when the source has no group configs, which lets groupConfiguration fall back
	 * to properties.
	 */
	private MOSortedList _loadOrderedGroupConfigsFromSource(MOMCMetadataConfigSourceInterface source) {
		MOSortedList retVal = null;
		MOMCMetadataGroupConfig[] configs = source.getGroupConfigs();
		if (configs != null) {
			retVal = new MOSortedList();
			retVal.addAll(Arrays.asList(configs));
		}
		return retVal;
	}
			
	private static Class connectionDocRealmClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
	 * cause.
	 */
	static Class classForName(String className) {
		try {
				return Class.forName(className);
		} catch (ClassNotFoundException e) {
				throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	private static Class metadataConfigManagerClass;

	/**
	 * All three getters return the same ordered group array. addConfig and removeConfig cast to
	 * MOMCMetadataGroupConfig, so any other config type fails with ClassCastException.
	 */
	private class _GroupParentApi implements MOMCMetadataConfigParentInterface {
		public MOMCMetadataConfig[] orderedConfigs() {
			return MOMCMetadataConfigManager.this.orderedGroups();
		}
		
		public MOMCMetadataConfig[] displayableConfigs() {
			return orderedConfigs();		
		}
		
		public MOMCMetadataConfig[] userAccessibleConfigs() {
			return orderedConfigs();		
		}
		
		public void addConfig(MOMCMetadataConfig config) {
			MOMCMetadataConfigManager.this.addGroupConfig((MOMCMetadataGroupConfig)config);
		}
		
		public void removeConfig(MOMCMetadataConfig config) {
			MOMCMetadataConfigManager.this.removeGroupConfig((MOMCMetadataGroupConfig)config);
		}
	}
	
	/**
	 * Keyed by each config's fieldName(); lookups lower-case the requested name.
	 */
	private Map				_fieldConfigsByName;
	private Map				_selectableConfigsByName;
	private MOSortedList	_orderedGroups;
	private Map 			_ungroupedFieldInfo;
	
	/**
	 * The "metadata" node of the properties resource; the copy constructor shares it rather than
	 * reparsing.
	 */
	private MOPositionablePropertyNode	_properties;
	private MOMCConnectionDocRealm		_connectionDocRealm;
	private MOMCConnectionInterface		_connection;
	private MOMCMetadataConfigSourceInterface _configSource;
	private boolean						_displayAllFields;
	private boolean						_isUserConfig;
}
