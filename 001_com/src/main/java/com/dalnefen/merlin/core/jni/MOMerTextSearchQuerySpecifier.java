package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionConstants;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;
import com.dalnefen.merlin.core.MOMCQueryValueLimitedScope;

/**
 * This is a bridge implementation which prepares text searches to be issued
 * against the server.
 * 
 */
class MOMerTextSearchQuerySpecifier extends MOMerQuerySpecifier {
	/**
	 * Creates a new MOMerTextSearchQuerySpecifier
	 */
	public MOMerTextSearchQuerySpecifier() {
		super();
		_init();
	}

	/**
	 * Creates a new MOMerTextSearchQuerySpecifier
	 * 
	 * @param attr The search attribute
	 * @param condition The search condition
	 * @param value The value criteria
	 */
	public MOMerTextSearchQuerySpecifier(MOMCQueryAttributeInterface attr, MOMCQueryConditionInterface condition, MOMCQueryValueInterface value) {
		super(attr, condition, value);
		_init();
	}

	/**
	 * Applies the specifer, adding the text search or limited scope parameter
	 * to the query.
	 * 
	 * @param bridgeQuery The 1.x query to parameterize.
	 */
	public void parameterizeQuery(MOMerQuery bridgeQuery) {
		// Add the parameter based on the value and condition...
		getAttribute();
		final MOMCQueryValueInterface value = getValue();
		final MOMCQueryConditionInterface condition = getCondition();
		// A null condition is treated as equality. A null value then sets no text search.
		if (condition == null || MOMCQueryConditionConstants.EQUALITY_CONDITION.equals(condition)) {
			if (value != null) { bridgeQuery.setTextSearch(value.toString()); }
		} else if (MOMCQueryConditionConstants.LIMIT_SCOPE_CONDITION.equals(condition) && value instanceof MOMCQueryValueLimitedScope) {
			bridgeQuery.addFieldParameter(((MOMCQueryValueLimitedScope) value).getScopeContext().toString(), value.toString());
		}
	}

	/**
	 * Initailization
	 */
	private void _init() {}
}
