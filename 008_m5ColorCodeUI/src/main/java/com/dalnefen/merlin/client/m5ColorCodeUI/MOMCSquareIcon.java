/*
 * Supplies the square form of MOMCShapeIcon, an 850 by 850 rectangle at the origin drawn with the
 * default stroke and named "square". It may be given foreground and background colours.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class MOMCSquareIcon extends MOMCShapeIcon
{
    public MOMCSquareIcon()
    {
        super(_createSquareShape(), createDefaultStroke());
        _init();
    }

    public MOMCSquareIcon(Color fg, Color bg)
    {
        super(_createSquareShape(), createDefaultStroke());
        _init();
        setForeground(fg);
        setBackground(bg);
    }

    public String shapeName()
    {
        return "square";
    }

    /**
     * Returns a square with default colours and does not carry this icon's colours across.
     */
    protected MOMCShapeIcon createNewInstance()
    {
        return new MOMCSquareIcon();
    }
    
    private static Shape _createSquareShape()
    {
        return new Rectangle2D.Float(0, 0, MAX, MAX);
    }

    private void _init()
    {
    }
    
    private static final int    MAX = 850;
}
