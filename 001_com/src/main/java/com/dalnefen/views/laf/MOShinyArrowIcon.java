/*
 * Paints a filled triangle pointing north, south, east or west as a Swing icon. paintIcon hands
 * the icon's rectangle to the inherited paintInBounds. renderTo then draws two layers: the
 * triangle in the background paint, and a smaller triangle filled with a gradient of the
 * foreground colour, inset by getScaleFactor so a rim of background stays visible. The triangle
 * shape is rebuilt from each rectangle. The size is 10 by 10 unless setSize gives another.
 */
package com.dalnefen.views.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Defines an icon which renders a shiny arrow shape pointing in one of the SwingConstants
 * directions.
 */
public class MOShinyArrowIcon extends MOShinyRenderer implements Icon, SwingConstants {
    public MOShinyArrowIcon(int direction) {
        super();
        _init(direction, null);
    }

    public MOShinyArrowIcon(int direction, Color color) {
        super();
        _init(direction, color);
    }

    public int direction() { return _direction; }

    public Color getForeground() { return _fgColor; }

    public void setForeground(Color color) { _fgColor = color; }

    public Color getBackground() { return _bgColor; }

    public void setBackground(Color color) { _bgColor = color; }

    /**
     * The gradient runs from the foreground at full alpha to that colour darkened by 72 per
     * channel and clamped at 0. The default gray 224,224,224 ends at 152,152,152, and a channel of
     * 50 ends at 0. A non-null foreground is required.
     */
    public void paintArrowFillInBounds(Graphics2D g, Rectangle b, Shape shape) {
        Color c = getForeground();
        int rd = c.getRed();
        int gn = c.getGreen();
        int bl = c.getBlue();
        int d = 72;
        paintGradientShape(g, b, new Color(rd, gn, bl, 255),
                new Color(Math.max(0, rd - d), Math.max(0, gn - d), Math.max(0, bl - d), 255), shape);
    }

    /**
     * Builds a triangle with its base on the side opposite the direction and its tip at the middle
     * of the facing side. For bounds 0,0,10,10 and NORTH, the points are (0,10), (10,10) and
     * (5,0). Odd widths or heights round down, so a width of 9 puts the tip at x+4. Any other
     * direction gives an empty polygon, which fills nothing.
     */
    public Shape getArrowShapeForBounds(Rectangle b) {
        Polygon retVal = null;
        int dir = direction();
        retVal = new Polygon();

        if (dir == MOShinyArrowIcon.NORTH) {
            retVal.addPoint(b.x, b.y + b.height);
            retVal.addPoint(b.x + b.width, b.y + b.height);
            retVal.addPoint((b.x + b.width / 2), b.y);
        } else if (dir == MOShinyArrowIcon.SOUTH) {
            retVal.addPoint(b.x + b.width, b.y);
            retVal.addPoint(b.x, b.y);
            retVal.addPoint((b.x + b.width / 2), b.y + b.height);
        } else if (dir == MOShinyArrowIcon.EAST) {
            retVal.addPoint(b.x, b.y);
            retVal.addPoint(b.x, b.y + b.height);
            retVal.addPoint(b.x + b.width, b.y + b.height / 2);
        } else if (dir == MOShinyArrowIcon.WEST) {
            retVal.addPoint(b.x, b.y + b.height / 2);
            retVal.addPoint(b.x + b.width, b.y + b.height);
            retVal.addPoint(b.x + b.width, b.y);
        }

        return retVal;
    }

    /**
     * A copy is returned so callers cannot change the stored size.
     */
    public Dimension getSize() {
        if (_size != null) return new Dimension(_size);

        Dimension retVal = new Dimension(0, 0);
        // Orientation only swaps width and height, and because both side constants are 10, every
        // direction gives 10 by 10.
        if (isHorizontal()) {
            retVal.width = LONG_SIDE_LENGTH;
            retVal.height = SHORT_SIDE_LENGTH;
        } else {
            retVal.width = SHORT_SIDE_LENGTH;
            retVal.height = LONG_SIDE_LENGTH;
        }

        return retVal;
    }

    /**
     * Null clears the override and restores the default size.
     */
    public void setSize(Dimension size) {
        if (size != null)
            _size = new Dimension(size);
        else
            _size = null;
    }

    //
    // Icon impl.
    //
    public int getIconHeight() { return getSize().height; }

    public int getIconWidth() { return getSize().width; }

    /**
     * The size is read at paint time, so a setSize call takes effect on the next paint.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int w = getIconWidth();
        int h = getIconHeight();
        paintInBounds(c, g, new Rectangle(x, y, w, h));
    }

    //
    // Shiny renderer impl.
    //
    public void renderTo(Graphics2D g, Rectangle bounds) {
        // The current paint is saved and put back at the end so the gradient set here does not
        // carry over into later drawing on the same Graphics.
        Paint orgPaint = g.getPaint();
        Rectangle b = new Rectangle(bounds);
        float contractByAmount = getScaleFactor();

        // Paint the background
        paintInnerBackgroundInBounds(g, b, getArrowShapeForBounds(b));
        // The fill shape is recomputed for the smaller rectangle so it sits inside the background
        // triangle.
        b = contractBounds(b, contractByAmount);

        // Paint the arrow fill on top of the background
        paintArrowFillInBounds(g, b, getArrowShapeForBounds(b));

        // Reset the paint
        g.setPaint(orgPaint);
    }

    /**
     * The icon draws no mask.
     */
    public void renderMaskTo(Graphics2D g, Rectangle bounds) {}

    protected boolean isHorizontal() {
        int dir = direction();
        return dir == EAST || dir == WEST;
    }

    private void _init(int direction, Color fgColor) {
        _direction = direction;

        // A null colour keeps the default light gray.
        if (fgColor != null) _fgColor = fgColor;
    }

    private int _direction = SwingConstants.NORTH;
    private Color _fgColor = new Color(0xE0, 0xE0, 0xE0);
    private Color _bgColor = Color.black;
    private Dimension _size = null;

    protected static final int LONG_SIDE_LENGTH = 10;
    protected static final int SHORT_SIDE_LENGTH = 10;
}
