/*
 * Decodes a "color" style property into an AWT Color built from integer red, green and blue
 * parameters and an optional alpha parameter.
 */
package com.dalnefen.views.style;

import java.awt.Color;

public class MOColorPropertyDecoder extends MOStylePropertyDecoder {

    public static final String ALPHA_PARAM = "alpha";
    public static final String BLUE_PARAM = "blue";
    public static final String GREEN_PARAM = "green";
    public static final String RED_PARAM = "red";

    public MOColorPropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder() {
        return new MOColorPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword() {
        return "color";
    }

    public Object getDecodedProperty() throws MOStyleException {
        Object retVal = null;
        int red = this.getIntValueForParameter(RED_PARAM);
        int green = this.getIntValueForParameter(GREEN_PARAM);
        int blue = this.getIntValueForParameter(BLUE_PARAM);
        // Alpha defaults to fully opaque 255 and is parsed only when alpha text is present, so
        // red=255 green=0 blue=0 with no alpha gives opaque red.
        int alpha = 255;
        String alphaString = this.getValueForParameter(ALPHA_PARAM);
        if (alphaString != null) {
            alpha = this.getIntValueForParameter(ALPHA_PARAM);
        }
        // Color's constructor throws IllegalArgumentException if any component lies outside 0 to
        // 255.
        retVal = new Color(red, green, blue, alpha);
        return retVal;
    }

    private void _init() {
    }

}
