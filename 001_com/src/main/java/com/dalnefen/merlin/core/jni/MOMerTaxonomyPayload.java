package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagAcceptedPayloadInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * A default implementation of payload for use on taxonomy hierarchies.
 *
 */
public class MOMerTaxonomyPayload implements MOMCTaxonomyTagAcceptedPayloadInterface {
	// Constant Strings
	public static final String ACCEPTED_PROP	= "accepted";

	/**
	 * Creates a new taxonomy payload
	 * 
	 * @param hierarchy The hierarchy.
	 * @param tag The tag.
	 * @param initialValues Initial property values.
	 */
	public MOMerTaxonomyPayload(MOMCTaxonomyHierarchyInterface hierarchy, MOMCTaxonomyTagInterface tag, Map initialValues) {
		_hierarchy = hierarchy;
		_tag = tag;

		// The initial values are copied into this payload's own map, so later changes to the
		// caller's map do not affect it.
		if (initialValues != null) { _valuesByKey.putAll(initialValues); }
	}

	/**
	 * Gets a flag indicating if the Taxonomy tag is accepted or not.
	 * 
	 * @return A flag indicating if the Taxonomy tag is accepted or not.
	 */
	public synchronized boolean isAccepted() {
		Object val = _valuesByKey.get(ACCEPTED_PROP);
		// A stored value that is not a Boolean throws a ClassCastException here. A missing value
		// reads as false.
		if (val != null) { return ((Boolean) val).booleanValue(); }

		return false;
	}

	/**
	 * Sets a flag indicating if the Taxonomy tag is accepted or not.
	 * 
	 * @param isAccepted A flag indicating if the Taxonomy tag is accepted or
	 *        not.
	 */
	public synchronized void setAccepted(boolean isAccepted) {
		// Nothing is written when the value is unchanged. An unset flag therefore stays absent
		// when false is requested.
		if (isAccepted != isAccepted()) {
			_valuesByKey.put(ACCEPTED_PROP, isAccepted ? Boolean.TRUE : Boolean.FALSE);
		}
	}

	/**
	 * The values for keys
	 */
	private Map _valuesByKey = new HashMap();

	/**
	 * The taxonomy tag for the payload
	 */
	private MOMCTaxonomyTagInterface _tag;

	/**
	 * The hierarchy which maintains the taxonomy hierarchy tag
	 */
	private MOMCTaxonomyHierarchyInterface _hierarchy;
}
