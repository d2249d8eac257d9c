package com.dalnefen.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
    A quick and dirty check to only allow integers.<br/>
    Keywords: parse, parseObject, integer
 */
public class MOIntegerFormat extends Format
{
    ///////////////////////////
    // Instance Methods
    ///////////////////////////
    /**
     * Constructor
     */
    public MOIntegerFormat()
    {
        _init();
    }

    /**
     * This method only verifies that <code>c</code> could
     * exist as part of an integer representation.<br/>
     * <code>position</code> is the 0-based offset within the string being
     * parsed that the character currently exists at.<br/>
     * This method is not intended to be a substitute for the conventional
     * parseObject method.
     */
    public boolean isValidCharacter(char c, int position)
    {
        // A minus sign is accepted only as the first character, so "-12" passes and "1-2" fails at
        // index 1.
        if ((c >= '0' && c <= '9') || (position == 0 && c == '-'))
            return true;
        else
            return false;
    }

    public Format getWrappedFormat()
    {
        // Created lazily on first use so a subclass can supply a different format through
        // createFormatObject.
        if (_wrappedFormat == null)
            _wrappedFormat = createFormatObject();
        return _wrappedFormat;
    }

    /**
     * Format method - delegates to wrapped format object.
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        return getWrappedFormat().format(obj, toAppendTo, pos);
    }

    /**
     * ParseObject method - delegates to wrapped format object if the source string is
     * deemed to be a valid representation of an integer.
     */
    public Object parseObject(String source, ParsePosition pos)
    {
        Object retVal = null;

        int len = source.length();
        int count = 0;
        // Every character from pos to the end of the string must be valid or a grouping
        // separator, not just a prefix, so trailing text such as "12a" rejects the whole parse;
        // count restarts at 0 from pos.
        for (int i = pos.getIndex(); i < len; ++i)
        {
            if (_isGroupingSeparator(source.charAt(i)) == false && isValidCharacter(source.charAt(i), count) == false)
            {
                // Following the Format contract, a failed parse reports the offending index and
                // returns null with the index unchanged.
                pos.setErrorIndex(i);
                return null;
            }
            ++count;
        }

        retVal = getWrappedFormat().parseObject(source,  pos);
        return retVal;
    }

    ///////////////////////////
    // Protected Instance Methods
    ///////////////////////////
    protected Format createFormatObject()
    {
        // Returns a new integer NumberFormat for the default locale on each call.
        return NumberFormat.getIntegerInstance();
    }

    ///////////////////////////
    // Private Methods
    ///////////////////////////
    private void _init()
    {
    }

    private boolean _isGroupingSeparator(char c)
    {
        Format f = getWrappedFormat();
        return f instanceof DecimalFormat && ((DecimalFormat) f).isGroupingUsed()
            && c == ((DecimalFormat) f).getDecimalFormatSymbols().getGroupingSeparator();
    }

    private Format _wrappedFormat;
}
