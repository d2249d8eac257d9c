/*
 * Range editor whose entries are data sizes: text is turned into numbers by
 * MODataSizeConversionUtilities. getValueDescription converts the two entries of an array held in
 * a custom value under "value", and getValueFromEditor converts a single editor value. When
 * parsing fails, the stack trace is printed, Integer 0 takes the failed entry's place and the
 * toolkit beeps.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MODataSizeConversionUtilities;

import java.awt.Toolkit;
import java.text.ParseException;
import java.util.Map;

public class MOParameterValueEditorDataSizeComboBox extends MOParameterValueEditorRange
{

    public MOParameterValueEditorDataSizeComboBox(MOUIRealm uiRealm, MOParameterInterface parameter)
    {
        super(uiRealm, parameter);
        _init();
    }

    /**
     * Each element is parsed on its own, so one bad entry becomes 0 while the other still
     * converts, and a single beep follows if either one failed. Null elements stay null. The array
     * is changed in place, so the converted numbers reach the returned map through the same
     * wrapper. Any value other than a two-element array is passed through untouched.
     */
    public Map getValueDescription()
    {
        Map retVal = super.getValueDescription();
        Object valueWrapper = retVal.get("value");
        if(valueWrapper instanceof MOCustomParameterValue)
        {
            Object valueObj = ((MOCustomParameterValue)valueWrapper).getValue();
            if(valueObj != null && valueObj.getClass().isArray() && ((Object[])valueObj).length == 2)
            {
                Object values[] = (Object[])valueObj;
                boolean error = false;
                try
                {
                    if(values[0] != null)
                        values[0] = MODataSizeConversionUtilities.stringToDataSize(values[0].toString());
                }
                catch(ParseException pe)
                {
                    pe.printStackTrace();
                    values[0] = new Integer(0);
                    error = true;
                }
                try
                {
                    if(values[1] != null)
                        values[1] = MODataSizeConversionUtilities.stringToDataSize(values[1].toString());
                }
                catch(ParseException pe)
                {
                    pe.printStackTrace();
                    values[1] = new Integer(0);
                    error = true;
                }
                if(error)
                    Toolkit.getDefaultToolkit().beep();
            }
        }
        return retVal;
    }

    /**
     * Numbers pass through unchanged. Any other value, with null treated as an empty string, is
     * parsed from its text; when that fails, the method beeps and returns Integer 0.
     */
    public Object getValueFromEditor()
    {
        Object retVal;
        retVal = super.getValueFromEditor();
        if(!(retVal instanceof Number))
        {
            if(retVal == null)
                retVal = "";
            try
            {
                retVal = MODataSizeConversionUtilities.stringToDataSize(retVal.toString());
            }
            catch(ParseException pe)
            {
                pe.printStackTrace();
                Toolkit.getDefaultToolkit().beep();
                retVal = new Integer(0);
            }
        }
        return retVal;
    }

    private void _init()
    {
    }
}
