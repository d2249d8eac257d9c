/*
 * Static color helpers for preference storage: they convert between a color and its position in a
 * palette array, and between a color and a style-property text.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleManager;
import com.dalnefen.views.style.MOStylePropertyDecoderInterface;

import java.awt.Color;
import java.util.Arrays;

class MOMCPreferencesUtils {

    /**
     * Returns null for any index outside the array, including the -1 that the store writes for no
     * color.
     */
    public static Color getColorForIndex(Color[] colors, int index) {
        Color retVal = null;
        if (index >= 0 && index < colors.length) {
            retVal = colors[index];
        }
        return retVal;
    }
    
	/**
	 * Decodes the text with the shared style manager's "color" property decoder. The encoded text
	 * must be set before the decoded value is read. A MOMCStyleException is printed and gives
	 * null, as does null input.
	 */
	public static Color getColorForString(String colorPropText) {
		Color retVal = null;
		if (colorPropText != null) {
			try {
				MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
				MOStylePropertyDecoderInterface propDecoder = sMgr.getPropertyDecoderForKeyword("color");
				propDecoder.setEncodedProperty(colorPropText);
				retVal = (Color)propDecoder.getDecodedProperty();
			} catch (MOStyleException se) {
				se.printStackTrace();
			}
		}
		return retVal;
	}
    
    /**
     * Uses List.indexOf, so Color.equals decides the match; the result is -1 for null or for a
     * color not in the palette.
     */
    public static int getIndexOfColor(Color[] colors, Color findColor) {
        if (findColor != null) {
            return Arrays.asList(colors).indexOf(findColor);
        }
        return -1;
    }
	
	/**
	 * Writes only red, green and blue, so alpha is dropped. Example: Color(255, 0, 0) gives
	 * "{color:red=255,green=0,blue=0}". Null input gives null.
	 */
	public static String getStringForColor(Color color) {
		StringBuffer buffer = new StringBuffer(256);
		if (color != null) {
			int r = color.getRed();
			int g = color.getGreen();
			int b = color.getBlue();
			buffer.append("{color:red=");
			buffer.append(Integer.valueOf(r).toString());
			buffer.append(",green=");
			buffer.append(Integer.valueOf(g).toString());
			buffer.append(",blue=");
			buffer.append(Integer.valueOf(b).toString());
			buffer.append("}");
			return buffer.toString();
		}
		return null;
	}
    
}
