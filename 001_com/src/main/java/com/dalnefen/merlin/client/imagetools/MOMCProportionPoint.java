/*
 * Holds a point given as x and y proportions and converts it to and from text of the form "x=0.25
 * y=0.5", which toString writes and valueOf reads back.
 */
package com.dalnefen.merlin.client.imagetools;

import java.awt.geom.Point2D;

public class MOMCProportionPoint extends Point2D.Double {

    /***********************************************************************
     * @function valueOf
     *      Creates and returns a new MOMCProportionPoint instance according
     *      to the interpretation of the string representation "text".
     */
    public static MOMCProportionPoint valueOf(String text) throws NumberFormatException {
        // Lowercasing lets the keys 'X' and 'Y' match; the exception message then shows the
        // lowercased text.
        text = text.toLowerCase();
        MOMCProportionPoint retVal = null;
        // Splits on single spaces; only the first two parts are read, in either order, and any
        // further parts are ignored.
        String[] comps = text.split(" ");
        if (comps.length >= 2) {
            double x=0.0, y=0.0;
            boolean parsedX=false, parsedY = false;
            for (int i=0; i < 2; i++) {
                String comp = comps[i];
                // Each part needs a key letter, one separator character and at least one value
                // character; substring(2) skips the key and the separator.
                if (comp.length() <= 2)
                    break;
                char key = comp.charAt(0);
                if (key == 'x') {
                    // A malformed number throws NumberFormatException directly from
                    // Double.valueOf.
                    x = java.lang.Double.valueOf(comp.substring(2)).doubleValue();
                    parsedX = true;
                } else if (key == 'y') {
                    y = java.lang.Double.valueOf(comp.substring(2)).doubleValue();
                    parsedY = true;
                } else {
                    break; // malformed sub-component of proportion point text.
                }
            }
            // Both keys are required, so "x=1 x=2" fails even though both parts parsed.
            if (parsedX && parsedY) {
                retVal = new MOMCProportionPoint(x, y);
            }
        }

        if (retVal == null) {
            throw new NumberFormatException("Could not interpret '" + text + 
                               "' as a MOMCProportionPoint.");
        }
        return retVal;
    }

    public MOMCProportionPoint(double xProportion, double yProportion) {
        super(xProportion, yProportion);
        _init();
    }

    public double getXProportion() {
        return getX();
    }

    public double getYProportion() {
        return getY();
    }

    public String toString() {
        java.lang.Double xValue = new java.lang.Double(getXProportion());
        java.lang.Double yValue = new java.lang.Double(getYProportion());

        return "x="+xValue.toString()+
               " y="+yValue.toString();
    }

    private void _init() {}

}
