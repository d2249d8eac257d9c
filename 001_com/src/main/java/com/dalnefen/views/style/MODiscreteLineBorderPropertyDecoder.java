/*
 * Decodes a "discrete_line_border" property into an MODiscreteLineBorder from a decoded Color plus
 * integer thickness and sides mask parameters.
 */
package com.dalnefen.views.style;

import com.dalnefen.views.MODiscreteLineBorder;

import java.awt.Color;

public class MODiscreteLineBorderPropertyDecoder extends MOStylePropertyDecoder {

    public static final String COLOR_PARAM = "color";
    public static final String SIDES_MASK_PARAM = "sides_mask";
    public static final String THICKNESS_PARAM = "thickness";

    public MODiscreteLineBorderPropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder()
    {
        return new MODiscreteLineBorderPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword()
    {
        return "discrete_line_border";
    }

    public Object getDecodedProperty()
        throws MOStyleException
    {
        MODiscreteLineBorder retVal = null;
        // The color parameter must decode to a Color object, for example a nested color property.
        // Otherwise the cast throws ClassCastException.
        Color bColor = (Color)this.getObjectValueForParameter(COLOR_PARAM);
        int thickness = this.getIntValueForParameter(THICKNESS_PARAM);
        // The mask is passed on as a plain int. This decoder does not check or interpret which
        // bits select which sides; MODiscreteLineBorder does.
        int sidesMask = this.getIntValueForParameter(SIDES_MASK_PARAM);
        retVal = new MODiscreteLineBorder(bColor, thickness, sidesMask);
        return retVal;
    }

    private void _init()
    {
    }

}
