/*
 * Draws a border whose lines appear only on the sides chosen in a bit mask, plus optional lines
 * through the horizontal and vertical middle. getBorderInsets reserves the rounded thickness on
 * each chosen outer side. paintBorder builds one GeneralPath with parameterizeShape, which places
 * each line at the middle of those insets and links adjacent edges so they join. It then strokes
 * the path with a BasicStroke of the given thickness, in the line color or, when that is null, the
 * component's background.
 */
package com.dalnefen.views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import javax.swing.border.Border;

// Class for drawing an arbitrary line border.  Note that unlike javax.swing.border.LineBorder
// which draws a single line around the entire border of a component, MODiscreteLineBorder
// gives you more control over the lines and sides that are drawn.

public class MODiscreteLineBorder implements Border {

    /**
     * Each flag is a single bit to be OR-ed into the sides mask; parameterizeShape visits them
     * from the lowest bit up, so these values fix the drawing order EAST, SOUTH, WEST, NORTH, then
     * the two center lines.
     */
    public static final int NORTH = 0x0008;   // 1000
    public static final int SOUTH = 0x0002;   // 0010
    public static final int EAST  = 0x0001;   // 0001
    public static final int WEST  = 0x0004;   // 0100
    public static final int HORIZONTAL_CENTER = 0x0010;
    public static final int VERTICAL_CENTER   = 0x0020;
    /**
     * Starting bit for the walk that paintBorder begins; a flag above it would never be visited.
     */
    public static final int MAX_SIDE = 0x0020;

    // ------------------------------------------------
    //	Construction/Initialization
    // ------------------------------------------------

    public MODiscreteLineBorder (
        Color lineColor,
        float thickness,
        int sidesMask)
    {
        super ();
        _init (lineColor, thickness, sidesMask);
    }

    // ------------------------------------------------
    //	Properties
    // ------------------------------------------------

    // The line color (may return null for current component background color)

    public Color getLineColor ()
    {
        return (_lineColor);
    }

    // The line thickness

    public float getLineThickness ()
    {
        return (_lineThickness);
    }

    // The side mask

    public int getSidesMask ()
    {
        return (_sides);
    }

    // ------------------------------------------------
    //	Overrides
    // ------------------------------------------------

    // Implementation of Border interface

    public Insets getBorderInsets (Component c)
    {
        Insets retVal = new Insets (0, 0, 0, 0);
        // Thickness is rounded for the integer insets: 2.5 gives 3 pixels, 2.4 gives 2.
        int thickness = Math.round (getLineThickness ());
        int sides = getSidesMask ();
        // Center flags add no inset, so their lines lie over the content area.
        if ( (sides & NORTH) != 0) retVal.top = thickness;
        if ( (sides & SOUTH) != 0) retVal.bottom = thickness;
        if ( (sides & EAST) != 0) retVal.right = thickness;
        if ( (sides & WEST) != 0) retVal.left = thickness;
        return (retVal);
    }

    public boolean isBorderOpaque ()
    {
        return (true);
    }

    // Paint

    public void paintBorder (Component c, Graphics g, int x, int y, int width, int height)
    {
        GeneralPath path = new GeneralPath ();
        parameterizeShape (path, getSidesMask (), MAX_SIDE, x, y, width, height, getLineThickness (),
                           getBorderInsets (c));
        Graphics2D g2d = (Graphics2D)g;
        // The caller's stroke is saved here and put back after drawing.
        Stroke lastStroke = g2d.getStroke ();
        g2d.setStroke (getStroke ());
        Color clr = getLineColor ();
        if (clr == null)
            clr = c.getBackground ();
        g2d.setPaint (clr);
        g2d.draw (path);
        g2d.setStroke (lastStroke);
    }

    // ------------------------------------------------
    //	Protected Methods
    // ------------------------------------------------

    // Adds the lines for the selected sides up to curSide, lowest side first; consecutive
    // edges are joined into one path, center lines are drawn as separate segments.
    protected boolean parameterizeShape (
        GeneralPath path,
        int sides,
        int curSide,
        int x, int y, int w, int h,
        float thickness,
        Insets insets)
    {
        boolean didAdd = false;
        boolean didAddBeforeThis = false;
        // Recursion halves curSide down to 1 before handling the current bit, so lower bits are
        // appended to the path first; the returned flag tells whether the bit just below was drawn
        // as an edge.
        if (curSide > 1)
            didAddBeforeThis = parameterizeShape (path, sides, curSide >>> 1, x, y, w, h, thickness,
                                                  insets);
        if ( (sides & curSide) != 0)    {
            float firstPathX, firstPathY;
            float lastPathX, lastPathY;
            // Center lines start their own subpath and report false, so the bit after them also
            // opens a new subpath.
            if ( (curSide & (HORIZONTAL_CENTER | VERTICAL_CENTER)) != 0)    {
                if ( (curSide & HORIZONTAL_CENTER) != 0)    {
                    firstPathX = x + (insets.left / 2.0f);
                    lastPathX = x + w - (insets.right / 2.0f);
                    // h / 2 is integer division, so for an odd height such as 5 the line sits at y
                    // + 2 rather than y + 2.5.
                    firstPathY = y + (h / 2);
                    lastPathY = firstPathY;
                }
                else {
                    firstPathX = x + (w / 2.0f);
                    lastPathX = firstPathX;
                    firstPathY = y + (insets.top / 2.0f);
                    lastPathY = y + h - (insets.bottom / 2.0f);
                }
                path.moveTo (firstPathX, firstPathY);
                path.lineTo (lastPathX, lastPathY);
                didAdd = false;
            }
            else    {
                // NORTH and SOUTH run between the left and right inset midpoints; an unselected
                // neighbour has zero inset, so the edge then reaches the component's outer edge.
                if ( ( (curSide & EAST) == 0) && ( (curSide & WEST) == 0))    {
                    firstPathX = x + (insets.left / 2.0f);
                    lastPathX = x + w - (insets.right / 2.0f);
                    if ( (curSide & NORTH) != 0)   {
                        // With thickness 3 the inset is 3 and the line sits at y + 1.5, so the
                        // 3-wide stroke covers y to y + 3 inside the border.
                        firstPathY = y + (insets.top / 2.0f);
                        lastPathY = firstPathY;
                    }
                    else    {
                        // SOUTH is drawn right to left so its start meets the end of EAST, which
                        // runs top to bottom.
                        firstPathY = y + h - (insets.bottom / 2.0f);
                        lastPathY = firstPathY;
                        float temp = firstPathX;
                        firstPathX = lastPathX;
                        lastPathX = temp;
                    }
                }
                else    {
                    firstPathY = y + (insets.top / 2.0f);
                    lastPathY = y + h - (insets.bottom / 2.0f);
                    if ( (curSide & EAST) != 0)    {
                        firstPathX = lastPathX = x + w - (insets.right / 2.0f);
                    }
                    else    {
                        // WEST runs bottom to top, ending where NORTH begins, so with all four
                        // side bits set the edges trace one connected loop starting at the top
                        // right.
                        firstPathX = lastPathX = x + (insets.left / 2.0f);
                        float temp = firstPathY;
                        firstPathY = lastPathY;
                        lastPathY = temp;
                    }
                }
                // The path continues from the previous end only when the bit just below produced
                // an edge. For NORTH|SOUTH, WEST is unset and returns false, so NORTH starts with
                // its own moveTo instead of drawing a diagonal from the end of SOUTH.
                if (!didAddBeforeThis)
                    path.moveTo (firstPathX, firstPathY);
                path.lineTo (lastPathX, lastPathY);
                didAdd = true;
            }
        }
        return (didAdd);
    }

    protected Stroke getStroke ()
    {
        return (_stroke);
    }

    // ------------------------------------------------
    //	Private Methods
    // ------------------------------------------------

    private void _init (
        Color lineColor,
        float thickness,
        int sidesMask)
    {
        _lineColor = lineColor;
        _lineThickness = thickness;
        _sides = sidesMask;
        // The stroke is built once from the unrounded thickness, while the insets use the rounded
        // value.
        _stroke = new BasicStroke (thickness);
    }

    // ------------------------------------------------
    //	State
    // ------------------------------------------------

    private Color _lineColor;
    private float _lineThickness;
    private int _sides;
    private Stroke _stroke;
}
