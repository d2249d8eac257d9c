/*
 * Decodes a "line_border" property into a Swing LineBorder from a decoded Color, an integer
 * thickness and an integer round_corners flag.
 */
package com.dalnefen.views.style;

import java.awt.Color;

import javax.swing.border.LineBorder;

public class MOLineBorderPropertyDecoder extends MOStylePropertyDecoder {

    public static final String COLOR_PARAM = "color";
    public static final String ROUND_CORNERS_PARAM = "round_corners";
    public static final String THICKNESS_PARAM = "thickness";

    public MOLineBorderPropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder()
    {
        return new MOLineBorderPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword()
    {
        return "line_border";
    }

    public Object getDecodedProperty()
        throws MOStyleException
    {
        LineBorder retVal = null;
        // The color parameter must decode to a Color object; any other type fails the cast.
        Color bColor = (Color)this.getObjectValueForParameter(COLOR_PARAM);
        int thickness = this.getIntValueForParameter(THICKNESS_PARAM);
        int roundCorners = this.getIntValueForParameter(ROUND_CORNERS_PARAM);
        // round_corners is read as an int flag: 0 gives square corners, and any other value, such
        // as 1 or -1, gives rounded ones.
        retVal = new LineBorder(bColor, thickness, (roundCorners != 0));
        return retVal;
    }

    private void _init()
    {
    }

}
