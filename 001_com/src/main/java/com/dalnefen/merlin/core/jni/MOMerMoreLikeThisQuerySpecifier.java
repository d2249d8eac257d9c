package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

class MOMerMoreLikeThisQuerySpecifier extends MOMerQuerySpecifier {
	public MOMerMoreLikeThisQuerySpecifier() {
		super();
		_init();
	} // constructor
	
	public MOMerMoreLikeThisQuerySpecifier(MOMCQueryAttributeInterface attribute,MOMCQueryConditionInterface condition,MOMCQueryValueInterface value) {
		super(attribute,condition,value);
		_init();
	} // constructor
	
	/**
	 * A non-numeric value is parsed as a long, for example "42" becomes 42; on failure nothing is
	 * set on the query.
	 */
	public void parameterizeQuery(MOMerQuery bridgeQuery) {
		Object value = getValue();
		// A null value throws here, since toString is called on it.
		if (!Number.class.isInstance(value)) {
			try {
				// The value could be a string move to number
				value = Long.valueOf(value.toString());
			} // end try
			catch (NumberFormatException nfe) { 
				nfe.printStackTrace();
				value = null;
			} // end catch
		} // end if
		
		if (value != null)
			bridgeQuery.setMoreLikeThisId(((Number)value).longValue());

	} // end parameterizeQuery()	
	
	private void _init() {
	} // end _init()
} // end class MOMerMoreLikeThisQuerySpecifier
