/*
 * Decodes a "compound_border" property by nesting two already-decoded Border objects, read from
 * the outside and inside parameters, into a Swing CompoundBorder.
 */
package com.dalnefen.views.style;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class MOCompoundBorderPropertyDecoder extends MOStylePropertyDecoder {

    public static final String INSIDE_PARAM = "inside";
    public static final String OUTSIDE_PARAM = "outside";

    public MOCompoundBorderPropertyDecoder(
        MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder()
    {
        return new MOCompoundBorderPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword()
    {
        return "compound_border";
    }

    public Object getDecodedProperty()
        throws MOStyleException
    {
        CompoundBorder retVal = null;
        // Each parameter must itself decode to a Border, such as a nested line or empty border
        // property. Any other type fails the cast with ClassCastException.
        Border outter = (Border)this.getObjectValueForParameter(OUTSIDE_PARAM);
        Border inner = (Border)this.getObjectValueForParameter(INSIDE_PARAM);
        // Argument order matters: the first border is drawn around the second.
        retVal = new CompoundBorder(outter, inner);
        return retVal;
    }

    private void _init()
    {
    }

}
