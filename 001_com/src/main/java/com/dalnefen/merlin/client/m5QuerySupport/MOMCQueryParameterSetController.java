/*
 * Builds the query parameter set for the search UI from a properties resource, adding
 * query-specific behaviour to the database-field controller. getInstanceForRealm loads the
 * resource, wraps it in a property node tree and hands the query/parameter and query/template
 * subtrees to the constructor. As each parameter is created, createParameter fills the
 * "scopeIdentifiers" attribute of limitscope qualifiers with field configurations sorted by
 * display name. It also merges server-reported object types into the ObjectType parameter. Fields
 * that can be searched by integer range gain "at least" and "at most" qualifiers, and the list of
 * available parameters is ordered by display text.
 */
package com.dalnefen.merlin.client.m5QuerySupport;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCDatabaseFieldParameterSetController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManagerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCFieldSearchDescriptorInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.util.MOSortedList;
import com.dalnefen.views.parameter.MODefaultParameterValue;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterPropertyNode;
import com.dalnefen.views.parameter.MOParameterQualifierDescriptionInterface;
import com.dalnefen.views.parameter.MOParameterQualifierDescriptionPropertyNode;
import com.dalnefen.views.parameter.MOParameterQualifierInterface;
import com.dalnefen.views.parameter.MOParameterQualifierPropertyNode;
import com.dalnefen.views.parameter.MOParameterValueDescriptionPropertyNode;
import com.dalnefen.views.parameter.MOParameterValueInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * MOMCQueryParameterSetController
 */	

public class MOMCQueryParameterSetController extends MOMCDatabaseFieldParameterSetController
{

	/**
	 * The value of this system property names the parameters resource, which is resolved relative
	 * to this class by getResourceAsStream.
	 */
	public final static String QUERY_PROPERTIES_RESOURCE_PATH_PROP = "com.dalnefen.merlin.client.m5QuerySupport.queryParametersResource";

	/**
	 * Matched as a substring of a qualifier's "hints" attribute, so a hint string such as
	 * "x,searchable_fields" also counts.
	 */
	public final static String SEARCHABLE_FIELDS_HINT = "searchable_fields";

	/**
	 * Parse and read errors are printed rather than thrown, so callers get null when loading
	 * fails.
	 */
	public static MOMCQueryParameterSetController getInstanceForRealm(MOUIRealm realm)
	{
		MOMCQueryParameterSetController retVal = null;
		try {
			
			Properties props = new Properties();
			props.load(_getQueryPropertiesStream());
			MOPositionablePropertyNode root = new MOPositionablePropertyNode(props);
			// The casts require the "parameter" and "template" children under "query" to be
			// positionable nodes.
			retVal = new MOMCQueryParameterSetController(realm, 
				getMetadataConfigManagerForRealm(realm), (MOPositionablePropertyNode)
				root.childWithName("query").childWithName("parameter"), 
				(MOPositionablePropertyNode) root.childWithName("query").childWithName("template"));
		}
		catch(MOPropertyParseException ppe) {
			ppe.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		return retVal;
	}

	public MOMCQueryParameterSetController(MOUIRealm uiRealm, MOMCMetadataConfigManager metadataConfigMgr, MOPositionablePropertyNode paramSetRoot, 
		MOPropertyNode templateSetRoot)
		throws MOPropertyParseException 
	{
		super(uiRealm, metadataConfigMgr, paramSetRoot, templateSetRoot);
		_init();
	}


	/**
	 * Applies the hints of the parameter's qualifiers, loading the limited scope fields where needed.
	 */
	protected void augmentParameterQualifiers(MOParameterInterface parameter)
	{
		// A parameter without a qualifier description is left unchanged.
		MOParameterQualifierDescriptionInterface qualifierDesc = parameter.getQualifierDescription();
		if(qualifierDesc != null) {
			MOParameterQualifierInterface[] qualifiers = qualifierDesc.getQualifiers();
			for(int i = 0; i < qualifiers.length; i++) {
				//  Apply any hints we know about, fill in any token lists that we have to.
				MOParameterQualifierInterface q = qualifiers[i];
				String hints = (String)q.getAttributeForKey("hints");
				// Both checks apply to the same qualifier, so a limitscope qualifier carrying the
				// hint gets every searchable field and then the fields it lists itself, all in one
				// collection.
				if((hints != null) && (hints.indexOf(SEARCHABLE_FIELDS_HINT) >= 0) && 
						"limitscope".equalsIgnoreCase(q.getName())) {
					loadLimitedScopeSearchableFields(parameter);
				}
				if("limitscope".equalsIgnoreCase(q.getName())) {
					loadLimitedScopeDiscreteFields(parameter, q);
				}
			}
		}
	}
	
	protected MOParameterValueInterface[] createObjectTypeParameterValues()
	{
		MOParameterValueInterface[] retVal = null;
		// Each type's string form is passed for both string arguments of its parameter value.
		MOMCQueryValueInterface[] types = connection().queryManager().getValidObjectTypes();
		if((types != null) && (types.length > 0)) {
			retVal = new MOParameterValueInterface[types.length];
			for(int i = 0; i < types.length; i++) {
				String typeName = types[i].toString();
				retVal[i] = new MODefaultParameterValue(uiRealm(), typeName, typeName);
			}
		}
		//  If we couldn't find any at all, we'll have to still return an empty array *or* we'll crash
		if(retVal == null)
			return new MOParameterValueInterface[0];
		return retVal;
	}
	
	/**
	 * The display text is stored under the "text" key of a node named after the qualifier value.
	 */
	protected MOPositionablePropertyNode createQualifierValueNode(String name, String displayText)
	{
		MOPositionablePropertyNode propNode = new MOPositionablePropertyNode(name);
		propNode.put("text", displayText);
		return propNode;
	}
	
	protected void loadLimitedScopeDiscreteFields(MOParameterInterface param, MOParameterQualifierInterface qualifier)
	{
		// Only qualifiers backed by a property node are handled; others add nothing.
		if(qualifier instanceof MOParameterQualifierPropertyNode) {
			MOPropertyNode qualNode = ((MOParameterQualifierPropertyNode)qualifier).propertyNode();
			MOPropertyNode fieldsNode = qualNode.childWithName("fields");
			if(fieldsNode != null) {
				MOPropertyNode[] fields = fieldsNode.children();
				if(fields.length > 0) {
					MOMCMetadataConfigManagerInterface cfgMgr = getMetadataConfigManager();
					MOParameterValueDescriptionPropertyNode valueDesc = (MOParameterValueDescriptionPropertyNode)
							param.getValueDescription();
					// An existing collection is reused, so fields added by
					// loadLimitedScopeSearchableFields and by this method end up in one list.
					Collection sorted = (Collection)valueDesc.getAttributeForKey("scopeIdentifiers");
					if(sorted == null)
						sorted = new MOSortedList(new _FieldComparator());
					for(int i = 0; i < fields.length; i++) {
						// Child node names are looked up as field names, and names with no
						// configuration are skipped.
						MOMCMetadataFieldConfig fConfig = cfgMgr.configurationForField(fields[i].name());
						if(fConfig != null) {
							// Removing before adding keeps a configuration that is already present
							// from being listed twice.
							sorted.remove(fConfig);
							sorted.add(fConfig);
						}
					}
					// Written back because the collection may have just been created.
					valueDesc.setAttribute("scopeIdentifiers", sorted);
				}
			}
		}
	}
	
	protected void loadLimitedScopeSearchableFields(MOParameterInterface param)
	{
		MOParameterValueDescriptionPropertyNode valueDesc = (MOParameterValueDescriptionPropertyNode)
				param.getValueDescription();
		// Uses the same attribute and comparator as loadLimitedScopeDiscreteFields, so both
		// methods feed one list sorted by display name.
		Collection sorted = (Collection)valueDesc.getAttributeForKey("scopeIdentifiers");
		if(sorted == null)
			sorted = new MOSortedList(new _FieldComparator());
		sorted.addAll(Arrays.asList(getMetadataConfigManager().configurationsForSearchableFields()));
		valueDesc.setAttribute("scopeIdentifiers", sorted);
	}
	
	/**
	 * Values defined in the property list come first, in their order, followed by server values
	 * not already present according to equals/hashCode. For example, property values [A, B] and
	 * server values [B, C] give [A, B, C].
	 */
	protected void loadObjectTypesFromServer(MOParameterInterface objTypeParam)
	{
		MOParameterValueDescriptionPropertyNode valueDesc = (MOParameterValueDescriptionPropertyNode)
				objTypeParam.getValueDescription();
		LinkedList paramValues = new LinkedList();
		HashSet valueObjByName = new HashSet();

		//  First, we extract the values already defined in the property list
		MOParameterValueInterface[] values = valueDesc.getValues();
		for(int i = 0; i < values.length; i++) {
			MOParameterValueInterface val = values[i];
			valueObjByName.add(val);
			paramValues.add(val);
		}
		//  Now we ask the server about any updates
		values = createObjectTypeParameterValues();
		for(int i = 0; i < values.length; i++) {
			MOParameterValueInterface val = values[i];
			if(!valueObjByName.contains(val)) {
				valueObjByName.add(val);
				paramValues.add(val);
			}
		}
		
		//  Now set those values into the valueDesc being used by the current parameter
		valueDesc.setValues((MOParameterValueInterface[]) paramValues.toArray(
				new MOParameterValueInterface[paramValues.size()]));
	}
	
	/**
	 * Query-specific override uses a TreeSet to keep the parameters ordered by text alphabetically.
	 */
	protected List buildAvailableList()
	{
		// Parameters are ordered by text, or by name when the text is null, using case-sensitive
		// String.compareTo, so "Zebra" sorts before "apple". A parameter whose display name
		// compares equal to one already in the set is not added.
		TreeSet set = new TreeSet(new _ParameterComparator());
		MOParameterInterface[] params = allParameters();
		for(int i = 0; i < params.length; i++) {
			if(isParameterAvailable(params[i])) {
				set.add(params[i]);
			}
		}
		LinkedList retVal = new LinkedList();
		// Copied into a LinkedList so callers get a modifiable List.
		retVal.addAll(Arrays.asList(set.toArray()));
		return retVal;
	}
	
	/**
	 * Called to initialize a new parameter. Augments its qualifiers and, for the ObjectType
	 * parameter, loads the object types from the server.
	 * @param node The parameter node being processed
	 * @return The created parameter, or null if none could be created
	 */
	protected MOParameterInterface createParameter(MOPropertyNode node)
	{
		MOParameterInterface retVal = null;
	
		// Only a non-null parameter is augmented, and only a parameter named exactly "ObjectType"
		// gets the server's object types.
		retVal = super.createParameter(node);
		if(retVal != null) {
			augmentParameterQualifiers(retVal);
			if(retVal.getName().equals("ObjectType")) {
				loadObjectTypesFromServer(retVal);
			}
		}
		return retVal;
	}
	
	protected MOParameterInterface createParameterWithFieldConfig(MOPropertyNode templateSetRoot, 
		MOMCMetadataFieldConfig fieldConfig)
	{
		MOParameterPropertyNode retVal = null;
	
		// The cast requires the superclass to return a property-node parameter.
		retVal = (MOParameterPropertyNode)super.createParameterWithFieldConfig(templateSetRoot, fieldConfig);
		if(retVal != null) {
			MOParameterQualifierDescriptionInterface qualDesc = retVal.getQualifierDescription();
			MOMCFieldSearchDescriptorInterface descriptor = fieldConfig.fieldSchema().getSearchDescriptor();
			// Both comparison qualifiers are appended only when the qualifier description is
			// backed by a property node it can add children to.
			if(descriptor.isIntegerRangeSearchable() && (qualDesc instanceof MOParameterQualifierDescriptionPropertyNode)) {
				MOPropertyNode qualPropNode = ((MOParameterQualifierDescriptionPropertyNode) qualDesc).propertyNode();
				qualPropNode.addChild(createQualifierValueNode("GreaterThanOrEqual", "at least"));
				qualPropNode.addChild(createQualifierValueNode("LessThanOrEqual", "at most"));
			}
		}
		return retVal;
	}

	protected MOMCMetadataFieldConfig[] getAllFieldConfigs()
	{
		// Limits the field configurations this controller works from to the searchable ones.
		return getMetadataConfigManager().configurationsForSearchableFields();
	}
	
	protected void setMaximumCharactersForValueDescription(MOParameterValueDescriptionPropertyNode valueDesc, Integer value)
	{
		// The maxCharacters attribute is set to null whatever value is passed, so query value
		// descriptions carry no character limit from this step.
		valueDesc.setAttribute("maxCharacters", null);
	}

	private static InputStream _getQueryPropertiesStream() 
			{
		String rPath = System.getProperty(QUERY_PROPERTIES_RESOURCE_PATH_PROP);
		if(rPath == null)
			rPath = "QueryParameters.properties";
		return MOMCQueryParameterSetController.class.getResourceAsStream(rPath);
	}
	
	private void _init()
	{
	}
	
	//  These compare parameters by text/name in a method that ensures consistency during an insertion
	private static class _ParameterComparator implements java.util.Comparator {
			
		public _ParameterComparator()
		{
			super();
		}

		/**
		 * A parameter sorts before a non-parameter, two non-parameters compare equal only if they
		 * are the same object, and otherwise the result is 1. For example, "Date" against "Author"
		 * is positive, so "Author" comes first.
		 */
		public int compare(Object first, Object second)
		{
			int retVal = 1;
			
			if(first instanceof MOParameterInterface) {
				if(second instanceof MOParameterInterface) {
					String name1 = _getDisplayNameForParameter((MOParameterInterface)first);
					String name2 = _getDisplayNameForParameter((MOParameterInterface)second);
						
					retVal = name1.compareTo(name2);
				}
				else {
					retVal = -1;
				}
			}
			else if(second == first) {
				retVal = 0;
			}
			return retVal;
		}
		
		private String _getDisplayNameForParameter(MOParameterInterface param)
		{
			// The text is preferred, and the name is used only when the text is null.
			String retVal = param.getText();
			if(retVal == null)
				retVal = param.getName();
			return retVal;
		}
			
	}
	
	//  These compare field configurations by display name in a method that ensures consistency during an insertion
	private static class _FieldComparator implements java.util.Comparator {
		
		public _FieldComparator()
		{
			super();
		}

		/**
		 * Follows the same rules as _ParameterComparator, but for field configurations.
		 */
		public int compare(Object first, Object second)
		{
			int retVal = 1;
					
			if(first instanceof MOMCMetadataFieldConfig) {
				if(second instanceof MOMCMetadataFieldConfig) {
					String name1 = _getDisplayNameForField((MOMCMetadataFieldConfig)first);
					String name2 = _getDisplayNameForField((MOMCMetadataFieldConfig)second);
							
					retVal = name1.compareTo(name2);
				}
				else {
					retVal = -1;
				}
			}
			else if(second == first) {
				retVal = 0;
			}
			return retVal;
		}
		
		private String _getDisplayNameForField(MOMCMetadataFieldConfig fConfig)
		{
			// The display name is the configuration's toString() value.
			return fConfig.toString();
		}
					
	}

}
