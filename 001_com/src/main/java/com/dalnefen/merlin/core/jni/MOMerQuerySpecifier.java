/*
 * Abstract base for one query condition: it holds an attribute, a condition, a value and a
 * connection, and subclasses turn them into MOMerQuery parameters through parameterizeQuery.
 * Neither constructor sets the connection, so it must be supplied through setConnection.
 * dateForValue and integerForValue give subclasses one place to coerce loosely typed values to a
 * Calendar or an int; each returns a marker, null or -1, instead of throwing when coercion fails.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQuerySpecifierInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

abstract class MOMerQuerySpecifier
				implements MOMCQuerySpecifierInterface
{
    public MOMerQuerySpecifier() {
        super();

        // The no-argument form leaves attribute, condition and value null until the setters are
        // called.
        _init(null, null, null);
    }

	public MOMerQuerySpecifier(MOMCQueryAttributeInterface attribute,
							   MOMCQueryConditionInterface condition,
							   MOMCQueryValueInterface value)
	{
		super();
		
		_init(attribute, condition, value);
	}
	
	public MOMerConnection connection() {
		return _connection;
	}
	
	public void setConnection(MOMerConnection connection) {
		_connection = connection;
	}
	
	/**
	 * Subclass must implement to set QueryParameters in the MerQuery.
	 * 
	 * @param query Is the underlying MerQuery that we want to set the QueryParameters.
	 */
	public abstract void parameterizeQuery(MOMerQuery query);
	
    public MOMCQueryAttributeInterface getAttribute() {
        return _attribute;
    }

    public MOMCQueryConditionInterface getCondition() {
        return _condition;
    }

    public MOMCQueryValueInterface getValue() {
        return _value;
    }

    public void setAttribute(MOMCQueryAttributeInterface attribute) {
        _attribute = attribute;
    }

    public void setCondition(MOMCQueryConditionInterface condition) {
        _condition = condition;
    }

    public void setValue(MOMCQueryValueInterface value) {
        _value = value;
    }
    
    /* ************************* helper methods *****************************/
    
    protected DateFormat dateFormatter() {
        if (_dateFormatter == null) {
            // Created on first use with the default locale's short date style, then reused by this
            // specifier; it is only used for values that are neither calendars, dates nor numbers.
            _dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        }

        return _dateFormatter;
    }

    protected Calendar dateForValue(MOMCQueryValueInterface value) {
        Calendar retVal;
        Object valueObj;

        retVal = null;

        if (value != null) {
            valueObj = value.getValueObject();

            if (valueObj != null) {
                if (Calendar.class.isInstance(valueObj)) {
                    // A Calendar value is returned as it is, so changes the caller makes to it
                    // also change the value object.
                    retVal = (Calendar) valueObj;
                }
                else if (Date.class.isInstance(valueObj)) {
                    retVal = Calendar.getInstance();
                    retVal.setTimeInMillis(((Date) valueObj).getTime());
                }
                else if (Number.class.isInstance(valueObj)) {
                    retVal = Calendar.getInstance();
                    // Numbers are taken as epoch milliseconds and passed unchanged to
                    // setTimeInMillis.
                    retVal.setTimeInMillis(((Number) valueObj).longValue());
                }
                else {
                    try {
                        Date date;

                        // Other objects are parsed from their string form in the short date style;
                        // text that does not parse prints a stack trace and leaves the result
                        // null.
                        date = dateFormatter().parse(valueObj.toString());
                        retVal = Calendar.getInstance();
                        retVal.setTimeInMillis(date.getTime());
                    }
                    catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                }
            }
        }

        return retVal;
    }

    protected int integerForValue(MOMCQueryValueInterface value) {
        int retVal;
        Object valueObj;

        // -1 marks that no usable value was found, yet a literal "-1" also parses to -1, so
        // callers cannot tell the two apart.
        retVal = -1;

        if (value != null) {
            valueObj = value.getValueObject();

            if (valueObj != null) {
                if (Number.class.isInstance(valueObj)) {
                    // intValue truncates fractions, so 3.7 becomes 3.
                    retVal = ((Number) valueObj).intValue();
                }
                else {
                    // Lowercasing makes the keyword checks case-insensitive, so "Yes" and "YES"
                    // both give 1.
                    String stringValue = valueObj.toString().toLowerCase();  //delib toLowerCase()

                    if (FALSE_STRING.equals(stringValue) ||
                        NO_STRING.equals(stringValue))
                    {
                        retVal = 0;
                    }
                    else if (TRUE_STRING.equals(stringValue) ||
                             YES_STRING.equals(stringValue))
                    {
                        retVal = 1;
                    }
                    else if (EITHER_STRING.equals(stringValue) ||
                             MAYBE_STRING.equals(stringValue))
                    {
                        // The three keyword pairs map to 0, 1 and 2, so a three-way choice can be
                        // given as text.
                        retVal = 2;
                    }
                    else {
                        try {
                            // The fallback parses the original string, not the lowercased copy;
                            // "42" gives 42, while "4.5" or "abc" prints a stack trace and leaves
                            // -1.
                            retVal = Integer.valueOf(valueObj.toString()).intValue();
                        }
                        catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }
                }
            }
        }

        return retVal;
    }
    
    /**
     * Sets the attribute, condition and value for this query specifier.
     */
    private void _init(MOMCQueryAttributeInterface attribute,
					   MOMCQueryConditionInterface condition,
					   MOMCQueryValueInterface value)
    {
    	setAttribute(attribute);
        setCondition(condition);
        setValue(value);
    }

	public static final String FALSE_STRING = "false";
    public static final String NO_STRING = "no";
    
    public static final String TRUE_STRING = "true";
    public static final String YES_STRING = "yes";
    public static final String EITHER_STRING = "either";
    public static final String MAYBE_STRING = "maybe";
    
    private MOMCQueryAttributeInterface _attribute;
    private MOMCQueryConditionInterface _condition;
    private MOMCQueryValueInterface _value;
    private MOMerConnection _connection;
    private DateFormat _dateFormatter;
}
