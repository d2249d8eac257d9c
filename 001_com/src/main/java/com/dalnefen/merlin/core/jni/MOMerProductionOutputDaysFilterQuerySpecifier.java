/*
 * Turns the specifier's value into a production-output day count and passes it to the bridged
 * query, switching the filter on only for a positive count.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

/* package */ class MOMerProductionOutputDaysFilterQuerySpecifier extends MOMerQuerySpecifier
{
	public MOMerProductionOutputDaysFilterQuerySpecifier() 
	{
		_init();
	}

	public MOMerProductionOutputDaysFilterQuerySpecifier(MOMCQueryAttributeInterface attribute, MOMCQueryConditionInterface condition,
                                                     MOMCQueryValueInterface value) 
	{	
		super(attribute, condition, value);
		_init();
	}
	
	public void parameterizeQuery(MOMerQuery bridgeQuery) 
	{
		Object value = getValue();
		if(value != null && !Number.class.isInstance(value)) 
		{
			try
			{
				// A non-numeric value is parsed from its text, so "14" becomes 14. Unparsable text
				// prints a trace and leaves the query untouched.
				value = Integer.valueOf(value.toString());
			}
			catch(NumberFormatException nfe) 
			{
				nfe.printStackTrace();
				value = null;
			}
		}
		if(value != null)
		{
			// The sign is dropped, so -3 and 3 both set 3 days with the filter on, while 0 passes
			// false and 0.
			int intValue = Math.abs(((Number)value).intValue());
			bridgeQuery.setProductionOutputDaysFilter(intValue > 0, intValue);
		}
	}
	
	private void _init()
	{
	}
}
