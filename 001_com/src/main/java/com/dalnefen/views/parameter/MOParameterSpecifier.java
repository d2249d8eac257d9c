/*
 * Holds one parameter, an optional qualifier and an optional value, fixed at construction, and
 * builds a default triple from a parameter's descriptions. The static factory takes the first
 * qualifier and the initial values, falling back to the first listed value only when
 * auto-selection is requested. Equality and hashing use all three parts. toString unwraps custom
 * values so that arrays print as a list and single values print quoted.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

public class MOParameterSpecifier implements MOParameterSpecifierInterface
{
	private MOParameterInterface _parameter;
	private MOParameterQualifierInterface _qualifier;
	private MOParameterValueInterface _value;


	/**
	 * Example: with qualifiers [Q1, Q2] and no initial values, but auto-select on and values [A,
	 * B], the result is (param, Q1, A). With initial values [X, Y], the value becomes one custom
	 * value wrapping both.
	 */
	public static MOParameterSpecifier createDefaultSpecifierForParameter(MOUIRealm uiRealm, MOParameterInterface param)
	{
		MOParameterQualifierInterface qualifier = null;
		MOParameterQualifierDescriptionInterface qualDesc = param.getQualifierDescription();
		if (qualDesc != null)
		{
			MOParameterQualifierInterface[] quals = qualDesc.getQualifiers();
			if (quals != null && quals.length > 0) qualifier = quals[0];
		}

		MOParameterValueInterface value = null;
		MOParameterValueDescriptionInterface valueDesc = param.getValueDescription();
		if (valueDesc != null)
		{
			MOParameterValueInterface[] values = valueDesc.getInitialValues();
			if (values != null && values.length > 0)
			{
				if (values.length == 1)
				{
					value = values[0];
				}
				else
				{
					value = new MOCustomParameterValue(uiRealm, values);
				}
			}
		}
		// Reached only when no initial value was chosen. A null value description leaves the value
		// null.
		if (value == null && valueDesc != null && valueDesc.shouldAutoSelectFirstValue())
		{
			MOParameterValueInterface[] values = valueDesc.getValues();
			if (values != null && values.length > 0)
			{
				value = values[0];
			}
		}
		return new MOParameterSpecifier(param, qualifier, value);
	}

	public MOParameterSpecifier(MOParameterInterface parameter, MOParameterQualifierInterface qualifier, MOParameterValueInterface value)
	{
		_init(parameter, qualifier, value);
	}

	public MOParameterInterface getParameter()
	{
		return _parameter;
	}

	public MOParameterQualifierInterface getQualifier()
	{
		return _qualifier;
	}

	public MOParameterValueInterface getValue()
	{
		return _value;
	}

	/**
	 * Accepts any implementation of the interface, not only this class. Qualifier and value match
	 * null only to null.
	 */
	public boolean equals(Object other)
	{
		boolean retVal = other == this;
		if (!retVal &&
			MOParameterSpecifierInterface.class.isInstance(other))
		{
			MOParameterSpecifierInterface otherSpec = (MOParameterSpecifierInterface)other;
			MOParameterInterface param = getParameter();
			MOParameterQualifierInterface qual = getQualifier();
			MOParameterValueInterface value = getValue();

			retVal = param.equals(otherSpec.getParameter()) &&
					 (qual == null ? otherSpec.getQualifier() == null : qual.equals(otherSpec.getQualifier())) &&
					 (value == null ? otherSpec.getValue() == null : value.equals(otherSpec.getValue()));
		}
		return retVal;
	}

	/**
	 * XORs the hashes of the non-null parts. Specifiers that are equal by the rule above therefore
	 * hash alike, as long as each part's equals and hashCode agree.
	 */
	public int hashCode()
	{
		int retVal = 0;
		MOParameterInterface param = getParameter();
		MOParameterQualifierInterface qual = getQualifier();
		MOParameterValueInterface value = getValue();
		if (param != null) retVal ^= param.hashCode();
		if (qual != null) retVal ^= qual.hashCode();
		if (value != null) retVal ^= value.hashCode();
		return retVal;
	}

	public String toString()
	{
		Object value = getValue();
		String valueString = "";
		boolean valueIsArray = false;
		if (value != null)
		{
			if (MOCustomParameterValue.class.isInstance(value))
			{
				value = ((MOCustomParameterValue)value).getValue();
				if (value != null)
				{
					if (value.getClass().isArray())
					{
						// Joins the element strings with ", ". For example, elements a, b, c give
						// a, b, c, printed without quotes.
						Object[] array = (Object[])value;
						for (int i=0; i<array.length; i++)
						{
							valueString = valueString + array[i].toString();
							if (i+1 < array.length) valueString = valueString + ", ";
						}
						valueIsArray = true;
					}
					else
					{
						valueString = createHumanReadableValue(value.toString());
					}
				}
			}
			else
			{
				valueString = createHumanReadableValue(value.toString());
			}
		}
		// Produces param qual 'value'. A null qualifier prints as null, and an empty value string
		// adds nothing after it.
		String retVal = getParameter() + " " + getQualifier();
		if (valueString != null && valueString.length() > 0)
		{
			if (valueIsArray)
				retVal = retVal + ' ' + valueString;
			else
				retVal = retVal + " '" + valueString + "'";
		}
		return retVal;
	}

    /**
     * Flattens each newline to a space so that the value stays on one line: "a\nb" becomes "a b".
     */
    protected String createHumanReadableValue(String valueStr)
    {
		if (valueStr.indexOf('\n') >= 0) return valueStr.replace('\n', ' ');
		return valueStr;
    }

	private void _init(MOParameterInterface parameter, MOParameterQualifierInterface qualifier, MOParameterValueInterface value)
	{
		_parameter = parameter; _qualifier = qualifier; _value = value;
	}
}
