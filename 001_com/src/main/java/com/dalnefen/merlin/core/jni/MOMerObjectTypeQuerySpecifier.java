/*
 * Translates between object-type query specifications and the type filters of a bridged
 * MOMerQuery, in both directions. The static configureObjectForQueryTypeFromMerQuery reads filters
 * off a MOMerQuery and adds one "ObjectType" specification per filter to a query definition.
 * parameterizeQuery goes the other way and turns this specifier's value into a type filter on the
 * bridged query. Conditions and qualifiers are mapped by a matched pair of static methods. The
 * gentype "*" acts as a wildcard: adding it first removes the query's existing type filters, and
 * while one is present no specific type is added.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAttributeNameConstants;
import com.dalnefen.merlin.core.MOMCQueryAttribute;
import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionConstants;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryException;
import com.dalnefen.merlin.core.MOMCQueryValueConstants;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

class MOMerObjectTypeQuerySpecifier extends MOMerQuerySpecifier implements	MOMCAttributeNameConstants, MOMCQueryConditionConstants,
		MOMCQueryValueConstants {

	/**
	 * Adds one specification per filter. The filter's qualifier picks the condition, and the value
	 * wraps the filter name as a gentype resolved through the connection. An empty filter array
	 * adds nothing.
	 */
	static public void configureObjectForQueryTypeFromMerQuery(MOMerQueryDefinition query, MOMerConnection connection, MOMerQuery merQuery) throws MOMCQueryException {
		MOMerSearchTypeFilter[] filters = merQuery.getObjectTypeFilters();
		if (filters.length > 0) {
			for (int i=0; i<filters.length; i++) {
				MOMerSearchTypeFilter filter = filters[i];
				query.addSpecification(new MOMCQueryAttribute("ObjectType"), getObjectTypeConditionForQualifier(filter.getQualifier()),
						new MOMerObjectTypeQueryValue(connection, filter.getName()));
			}
		}
	}
	
	public static MOMCQueryConditionInterface getObjectTypeConditionForQualifier(int qualifier) {
		// kQualifierIsNotOfType means exclusion; every other qualifier is treated as equality.
		if (qualifier == MOMerSearchTypeFilter.kQualifierIsNotOfType) {
			return MOMCQueryConditionConstants.INEQUALITY_CONDITION;
		}
		return MOMCQueryConditionConstants.EQUALITY_CONDITION;
	}

	public static int getQualifierForObjectTypeCondition(MOMCQueryConditionInterface cond) {
		int retVal = MOMerSearchTypeFilter.kQualifierIsOfType;
		// Inverse of getObjectTypeConditionForQualifier: inequality gives kQualifierIsNotOfType,
		// any other condition gives kQualifierIsOfType.
		if (INEQUALITY_CONDITION.equals(cond)) {
			retVal = MOMerSearchTypeFilter.kQualifierIsNotOfType;
		}
		return retVal;
	}
	
	public MOMerObjectTypeQuerySpecifier() {
		_init();
	}
	
	public MOMerObjectTypeQuerySpecifier(MOMCQueryAttributeInterface attribute, MOMCQueryConditionInterface condition, MOMCQueryValueInterface value) {
		super(attribute, condition, value);
		_init();
	}

	/**
	 * For example, with an existing filter for a specific type, a value of "any" resolves to "*",
	 * that filter is removed, and "*" is added. A later call naming a specific type finds "*"
	 * already present and adds nothing. The qualifier comes from the condition, so an inequality
	 * condition yields a not-of-type filter.
	 */
	public void parameterizeQuery(MOMerQuery bridgeQuery) {
		MOMCQueryValueInterface valueObj = getValue();
		// A null value leaves any existing type query intact.
		if (valueObj != null) {
			MOMCQueryConditionInterface condition = getCondition();

			Object val = valueObj.getValueObject();
			if (val == null) {
				throw new IllegalArgumentException("The object type cannot be null.");
			}
			// The value's string form is matched against the server's valid object types. An empty
			// name is treated as "any".
			String gentype = getGentypeForValueName(valueObj.getValueObject().toString());
			int qualifier = getQualifierForObjectTypeCondition(condition);
			boolean shouldAddType = false;
			// Removal happens before the add so that "*" ends up as the query's only type filter.
			if (isAnyGentype(gentype)) {
				removePreviouslyAddedGentypes(bridgeQuery);
				shouldAddType = true;
			} else {
				shouldAddType = (hasAnyGentype(bridgeQuery) == false);
			}
			if (shouldAddType == true) {
				bridgeQuery.addObjectTypeFilter(new MOMerSearchTypeFilter(gentype, qualifier));
			}
		}
	}
	
	// Return the String gentype for the object type name.
	protected String getGentypeForValueName(String valueName) {
		if (valueName == null || valueName.length() == 0) {
			valueName = "any";
		}
		if (valueName.equals("any")) {
			// The '*' gentype is not looked up in the list of search types; it is returned directly.
			return "*";
		}
		// Looks up the valid type by name and takes the gentype from its search datatype.
		return getObjectTypeQueryValueForName(valueName).getGentype();
	}
	
	// Return the MOMerObjectTypeQueryValue corresponding to the given name.  If not found, return null.
	protected MOMerObjectTypeQueryValue getObjectTypeQueryValueForName(String name) {
		MOMerObjectTypeQueryValue retVal = null;
		MOMerObjectTypeQueryValue[] validTypes = connection().getBridgedServer().getValidObjectTypeValues();
		// The loop condition stops at the first match, so if names are duplicated the earliest
		// entry in the server's list wins. Matching uses equals on each type's value object, which
		// is the object-type string built by MOMerObjectTypeQueryValue.
		for (int i=0; retVal == null && i<validTypes.length; i++) {
			MOMerObjectTypeQueryValue type = validTypes[i];
			if (type.getValueObject().equals(name)) {
				retVal = type;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns true if any existing type filter on the query has the name "*".
	 */
	protected boolean hasAnyGentype(MOMerQuery bridgeQuery) {
		MOMerSearchTypeFilter[] existingFilters = bridgeQuery.getObjectTypeFilters();
		for (int i=existingFilters.length-1; i>=0; i--) {
			if (isAnyGentype(existingFilters[i].getName())) {
				return true;
			}
		}
		return false;
	}
	
	protected boolean isAnyGentype(String gentype) {
		return gentype.equals("*");
	}
	
	/**
	 * Removes every filter that getObjectTypeFilters returned. The loop walks the array fetched
	 * before any removal, not the query's live list.
	 */
	protected void removePreviouslyAddedGentypes(MOMerQuery bridgeQuery) {
		MOMerSearchTypeFilter[] existingFilters = bridgeQuery.getObjectTypeFilters();
		for (int i=existingFilters.length-1; i>=0; i--) {
			bridgeQuery.removeObjectTypeFilter(existingFilters[i]);
		}
	}
	
	private void _init() {		
	}
}
