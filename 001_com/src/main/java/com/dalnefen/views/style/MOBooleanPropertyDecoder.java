/*
 * Decodes a "boolean" style property from the text of its value parameter; newPropertyDecoder
 * makes a new instance that uses the same decoder manager.
 */
package com.dalnefen.views.style;

public class MOBooleanPropertyDecoder extends MOStylePropertyDecoder {

    public static final String VALUE_PARAM = "value";

    public MOBooleanPropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder() {
        return new MOBooleanPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword() {
        return "boolean";
    }

    public Object getDecodedProperty() throws MOStyleException {
        Object retVal = null;

        String value = this.getValueForParameter(VALUE_PARAM);
        // Boolean.valueOf gives TRUE only for "true" in any letter case; null, "yes", "1" or any
        // other text gives FALSE rather than an error.
        retVal = Boolean.valueOf(value);

        return retVal;
    }

    private void _init() {
    }

}
