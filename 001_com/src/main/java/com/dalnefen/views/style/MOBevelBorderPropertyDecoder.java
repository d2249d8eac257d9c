/*
 * Decodes a "bevel_border" style property into a Swing BevelBorder. It reads an integer bevel type
 * and two already-decoded Color parameters through the base decoder's parameter lookups.
 * newPropertyDecoder returns a new instance that uses the same decoder manager.
 */
package com.dalnefen.views.style;

import java.awt.Color;

import javax.swing.border.BevelBorder;

public class MOBevelBorderPropertyDecoder extends MOStylePropertyDecoder {

    public static final String INNER_SHADOW_PARAM = "inner_shadow";
    public static final String OUTER_PARAM = "outer";
    public static final String TYPE_PARAM = "type";

    public MOBevelBorderPropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder()
    {
        return new MOBevelBorderPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword()
    {
        return "bevel_border";
    }

    public Object getDecodedProperty()
        throws MOStyleException
    {
        BevelBorder retVal = null;
        int type = this.getIntValueForParameter(TYPE_PARAM);
        // getObjectValueForParameter yields an already-decoded object, so the cast throws
        // ClassCastException if the parameter decodes to something other than a Color.
        Color inShadowColor = (Color)this.getObjectValueForParameter(INNER_SHADOW_PARAM);
        Color outerColor = (Color)this.getObjectValueForParameter(OUTER_PARAM);
        // BevelBorder takes highlight then shadow, so outer becomes the highlight color and
        // inner_shadow becomes the shadow color.
        retVal = new BevelBorder(type, outerColor, inShadowColor);
        return retVal;
    }

    private void _init()
    {
    }

}
