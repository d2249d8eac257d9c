/*
 * A query specifier for keyword searches. It keeps the attribute, condition and value handled by
 * MOMerQuerySpecifier. When a query is parameterized, only the value is passed on, as text, to the
 * bridge query's keyword parameters. Both constructors defer to the superclass and then call the
 * empty _init hook.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

class MOMerKeywordSearchQuerySpecifier extends MOMerQuerySpecifier
{

	// MOMerKeywordSearchQuerySpecifier public instance methods
//----------------------------------------------------------------------------------------

	public MOMerKeywordSearchQuerySpecifier()
	{
		super();

		_init();
	}

	public MOMerKeywordSearchQuerySpecifier( MOMCQueryAttributeInterface attribute, MOMCQueryConditionInterface condition, MOMCQueryValueInterface value )
	{
		super( attribute, condition, value );

		_init();
	}

	// public instance methods overridden from MOMerQuerySpecifier
//----------------------------------------------------------------------------------------

	public void parameterizeQuery( MOMerQuery bridgeQuery )
	{
		// The attribute and condition play no part in the keyword parameter. If getValue() returns
		// null, this line throws NullPointerException.
		bridgeQuery.addKeywordParameter( getValue().toString() );
	}

	// MOMerKeywordSearchQuerySpecifier private instance methods
//----------------------------------------------------------------------------------------

	private void _init()
	{
	}
}
