/*
 * Copies a specifier's value, as text, into the bridged query's primary sort field.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

/**
 * The specifier used to set the primary sort field on a query.
 */
class MOMerSortFieldQuerySpecifier extends MOMerQuerySpecifier {
	
	public MOMerSortFieldQuerySpecifier() {
		super();
		_init();
	}

	public MOMerSortFieldQuerySpecifier( MOMCQueryAttributeInterface attr,
										 MOMCQueryConditionInterface cond,
										 MOMCQueryValueInterface value ) {
		super( attr, cond, value );
		_init();
	}

	/**
	 * The value's toString becomes the field name, so any object is accepted; a null value leaves
	 * the query's sort field as it was.
	 */
	public void parameterizeQuery( MOMerQuery bridgeQuery ) {
		Object theObj = getValue();
		if ( theObj != null ) {
			bridgeQuery.setSortField( theObj.toString() );
		}
	}
	
	private void _init() {
	}

}
