/*
 * Turns a query value into a boolean and applies it as the root-search flag on a bridged query. A
 * Boolean value is used as it is, and any other value is converted through its string form.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

class MOMerRootSearchQuerySpecifier extends MOMerQuerySpecifier {
	//////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC FUNCTIONS
	//

	public MOMerRootSearchQuerySpecifier() {
		super();
		_init();
	}

	public MOMerRootSearchQuerySpecifier(MOMCQueryAttributeInterface attribute,
										 MOMCQueryConditionInterface condition,
										 MOMCQueryValueInterface value)
	{
		super(attribute, condition, value);
		_init();
	}	

	public void parameterizeQuery(MOMerQuery bridgeQuery) {
		Object value = getValue();

		if (!Boolean.class.isInstance(value)) {
			try {
				// Boolean.valueOf gives true only for "true" in any case and false for every other
				// string, so a value such as "yes" turns the flag off.
				value = Boolean.valueOf(value.toString());
			}
			catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				value = null;
			}
		}

		// The flag is left unchanged on the bridged query when the value ends up null.
		if (value != null) {
			boolean flag = ((Boolean) value).booleanValue();
			bridgeQuery.setRootSearch(flag);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE FUNCTIONS
	//

	private void _init() {
	}

}
