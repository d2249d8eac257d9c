/*
 * Converts a specifier's value to an integer sort direction and hands it to the bridged query.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

/**
 * The specifier used to set the sort direction on a query.
 */
class MOMerSortDirectionQuerySpecifier extends MOMerQuerySpecifier {

	public MOMerSortDirectionQuerySpecifier() {
		super();
		_init();
	}

	public MOMerSortDirectionQuerySpecifier( MOMCQueryAttributeInterface attr,
											 MOMCQueryConditionInterface cond,
											 MOMCQueryValueInterface value ) {
		super( attr, cond, value );
		_init();
	}

	/**
	 * A Number is used as it is, and intValue truncates, so 1.7 gives 1. Any other value goes
	 * through toString and Integer.valueOf, so "1" gives 1, while "up" prints the parse error and
	 * leaves the query's direction unchanged.
	 */
	public void parameterizeQuery( MOMerQuery bridgeQuery ) {
		Object theObj = getValue();
		if ( !Number.class.isInstance( theObj ) ) {
			try {
				theObj = Integer.valueOf( theObj.toString() );
			}
			catch ( NumberFormatException nfe ) {
				nfe.printStackTrace();
				theObj = null;
			}
		}

		if ( theObj != null ) {
			bridgeQuery.setSortDirection( ((Number) theObj).intValue() );
		}
	}
	
	private void _init() {
	}

}
