package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryFieldAttribute;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

/**
 * This is a bridge implementation which prepares Taxonomy field based searches
 * to be issued against the server.
 */
class MOMerTaxonomySearchQuerySpecifier extends MOMerQuerySpecifier {
	/**
	 * Creates a new MOMerTaxonomySearchQuerySpecifier
	 */
	public MOMerTaxonomySearchQuerySpecifier() {
		super();
		_init();
	}

	/**
	 * Creates a new MOMerTaxonomySearchQuerySpecifier
	 * 
	 * @param attr The search attribute
	 * @param condition The search condition
	 * @param value The value criteria
	 */
	public MOMerTaxonomySearchQuerySpecifier(MOMCQueryAttributeInterface attr, MOMCQueryConditionInterface condition, MOMCQueryValueInterface value) {
		super(attr, condition, value);
		_init();
	}

	/**
	 * Applies the specifer, adding a taxonomy field parameter to the query
	 * when the attribute is a field attribute.
	 * 
	 * @param bridgeQuery The 1.x query to parameterize.
	 */
	public void parameterizeQuery(MOMerQuery bridgeQuery) {
		final MOMCQueryAttributeInterface attr = this.getAttribute();
		// Attributes that are not field attributes add nothing to the query.
		if (MOMCQueryFieldAttribute.class.isInstance(attr)) {
			MOMCQueryFieldAttribute fieldAttr = (MOMCQueryFieldAttribute) attr;

			// A null value throws here, because its toString is called directly.
			bridgeQuery.addTaxonomyFieldParameter(fieldAttr.getFieldName(), this.getValue().toString());
		}
	}

	/**
	 * Initailization
	 */
	private void _init() {}
}
