/*
 * Decodes an "empty_border" property into a Swing EmptyBorder whose insets come from four integer
 * parameters.
 */
package com.dalnefen.views.style;

import javax.swing.border.EmptyBorder;

public class MOEmptyBorderPropertyDecoder extends MOStylePropertyDecoder {

    public static final String BOTTOM_PARAM = "bottom";
    public static final String LEFT_PARAM = "left";
    public static final String RIGHT_PARAM = "right";
    public static final String TOP_PARAM = "top";

    public MOEmptyBorderPropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder()
    {
        return new MOEmptyBorderPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword()
    {
        return "empty_border";
    }

    public Object getDecodedProperty()
        throws MOStyleException
    {
        EmptyBorder retVal = null;
        int top = this.getIntValueForParameter(TOP_PARAM);
        int left = this.getIntValueForParameter(LEFT_PARAM);
        int bottom = this.getIntValueForParameter(BOTTOM_PARAM);
        int right = this.getIntValueForParameter(RIGHT_PARAM);
        // EmptyBorder takes its insets in top, left, bottom, right order. For example, top=2
        // left=4 bottom=2 right=4 gives 2 pixels of vertical and 4 pixels of horizontal padding.
        retVal = new EmptyBorder(top, left, bottom, right);
        return retVal;
    }

    private void _init()
    {
    }

}
