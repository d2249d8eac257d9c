/*
 * Edits a data size as text: typed text is parsed with stringToDataSize, and a Number value is
 * shown through dataSizeToString.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.util.MODataSizeConversionUtilities;

import java.text.ParseException;

public class MOMCExpandableBytesFieldEditor extends MOMCExpandableFormattedFieldEditor {
    private Object _bytesObj;

    public MOMCExpandableBytesFieldEditor() {
        super(null);
        _init();
    }

    public Object parseValue(String value) throws ParseException {
        return MODataSizeConversionUtilities.stringToDataSize(value);
    }

    /**
     * Outside an action event it commits the current text first; the stored object is then
     * returned.
     */
    public Object getValue() {
        if(!isFiringActionPerformed())
            commitCurrentValue();

        return _bytesObj;
    }

    /**
     * A non-Number value, including null, is still stored but shown as empty text.
     */
    public void setValue(Object value) {
        String bytes = coerceValueToBytesString(value);

        if(bytes == null)
            bytes = "";

        _bytesObj = value;
        setText(bytes);
    }

    protected String coerceValueToBytesString(Object value) {
        String retVal = null;

        if(value != null && value instanceof Number)
            retVal = MODataSizeConversionUtilities.dataSizeToString((Number)value);

        return retVal;
    }

    private void _init() {
    }

}
