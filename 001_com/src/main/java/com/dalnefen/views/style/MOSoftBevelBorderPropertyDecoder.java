/*
 * Decodes a "soft_bevel_border" property into a Swing SoftBevelBorder. It chooses the two-color or
 * the four-color constructor depending on which optional color parameters are present.
 */
package com.dalnefen.views.style;

import java.awt.Color;

import javax.swing.border.SoftBevelBorder;

public class MOSoftBevelBorderPropertyDecoder extends MOStylePropertyDecoder {

    public static final String TYPE_PARAM = "type";
    public static final String INNER_SHADOW_PARAM = "inner_shadow";
    public static final String INNER_PARAM = "inner";
    public static final String OUTER_PARAM = "outer";
    public static final String OUTER_SHADOW_PARAM = "outer_shadow";

    public MOSoftBevelBorderPropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder()
    {
        return new MOSoftBevelBorderPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword()
    {
        return "soft_bevel_border";
    }

    public Object getDecodedProperty()
        throws MOStyleException
    {
        SoftBevelBorder retVal = null;
        int type = this.getIntValueForParameter(TYPE_PARAM);
        // type, inner_shadow and outer are always read. inner and outer_shadow are optional and
        // decoded only when their raw text exists.
        Color inShadowColor = (Color)this.getObjectValueForParameter(INNER_SHADOW_PARAM);
        Color outerColor = (Color)this.getObjectValueForParameter(OUTER_PARAM);
        Color innerColor = null;
        Color outShadowColor = null;
        if (this.getValueForParameter(INNER_PARAM) != null) {
            innerColor = (Color)this.getObjectValueForParameter(INNER_PARAM);
        }
        if (this.getValueForParameter(OUTER_SHADOW_PARAM) != null) {
            outShadowColor = (Color)this.getObjectValueForParameter(OUTER_SHADOW_PARAM);
        }
        // The four-color form is used only when both optional colors are given; a single one is
        // ignored. In that form outer is the outer highlight, inner the inner highlight,
        // outer_shadow the outer shadow and inner_shadow the inner shadow. The two-color form uses
        // outer as highlight and inner_shadow as shadow.
        if (outShadowColor != null && innerColor != null) {
            retVal = new SoftBevelBorder(type, outerColor, innerColor, outShadowColor, inShadowColor);
        } else {
            retVal = new SoftBevelBorder(type, outerColor, inShadowColor);
        }
        return retVal;
    }

    private void _init()
    {
    }

}
