/*
 * Supplies the triangle form of MOMCShapeIcon, drawn on a 900 by 900 square with the default
 * stroke and named "triangle". It may be given foreground and background colours.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Shape;

public class MOMCTriangleIcon extends MOMCShapeIcon
{
    public MOMCTriangleIcon()
    {
        super(_createTriangleShape(), createDefaultStroke());
        _init();
    }
    
    public MOMCTriangleIcon(Color fg, Color bg)
    {
        super(_createTriangleShape(), createDefaultStroke());
        _init();
        setForeground(fg);
        setBackground(bg);
    }

    public String shapeName()
    {
        return "triangle";
    }

    protected MOMCShapeIcon createNewInstance()
    {
        return new MOMCTriangleIcon();
    }
    
    /**
     * MAX / 2 uses integer division, so the points are (450,0), (0,900) and (900,900): the apex
     * sits at top centre and the base runs along the bottom.
     */
    private static Shape _createTriangleShape()
    {
        Polygon retVal = new Polygon();
        
        retVal.addPoint(MAX / 2, 0);
        retVal.addPoint(0, MAX);
        retVal.addPoint(MAX, MAX);
        return retVal;
    }
    
    private void _init()
    {
        
    }

    private static final int    MAX = 900;
}
