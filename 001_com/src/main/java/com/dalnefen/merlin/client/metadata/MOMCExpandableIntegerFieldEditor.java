package com.dalnefen.merlin.client.metadata;

import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

/**   This class is a specialization of <MOMCExpandableFormattedFieldEditor>
      tuned for editing integer values
*/
public   class MOMCExpandableIntegerFieldEditor extends MOMCExpandableFormattedFieldEditor
{
	/********************* Public Methods *****************/

    /**
       Constructs a new instance of this class.
    */
    public MOMCExpandableIntegerFieldEditor()
    {
        super(NumberFormat.getIntegerInstance());
        _init();
    }

    /**
	   Returns the integer value of the field, committing the current
	   text first unless an action is being fired.
	*/

    public Object getValue()
    {
	// Commits the pending text first unless an action is being fired, so listeners read the stored
	// value without re-entering the commit.
	if (!isFiringActionPerformed()) {
	   commitCurrentValue();
	   return _intValue;
	} 
	return _intValue;
    }

    /**
	Sets the integer value of the Field.
	If value is NULL the text is set to empty "".
    */

    public void setValue( Object value) 
    {
        // Strings are parsed with the integer format and Numbers are kept; anything else, or an
        // unparsable string, becomes null and an empty field.
        Number val = coerceValueToInteger(value);
	_intValue = val;
	if (val != null) {
	   setText(formatter().format(val));
	} else {
	   setText("");
	}

    }
    
    /**
        Constructs an instance that uses <code>formatter</code>; for
        subclasses that supply their own format.
    */
    protected MOMCExpandableIntegerFieldEditor(Format formatter)
    {
        super(formatter);
        _init();
    }

    /**
        Converts <code>value</code> to a <code>Number</code>.
    */
    protected Number coerceValueToInteger(Object value)
    {
        Number retVal = null;
	    // Plain instanceof String check; the Class object is cached statically on first use.
	    if ((stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).isInstance(value)) {
            try {
                retVal = (Number)parseValue(((String)value));
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        } else if (value instanceof Number) {
            retVal = (Number)value;
        }
	return retVal;
    }

    /**
        Constructs an instance of an appropriate <code>Number</code> class
        for the receiver.  Subclasses should override this if they do not want
        to use <code>Integer</code> to hold values.
    */
    protected Number createInteger(long value)
    {
        return new Integer((int) value);
    }
    
    private void _init()
    {

    }

    private Number _intValue;
    static Class stringClass;
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
    }

}
