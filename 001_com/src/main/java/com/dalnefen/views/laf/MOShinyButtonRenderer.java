/*
 * Paints a glossy rounded-rectangle button face in nested layers, each in a rectangle shrunk from
 * the one before by getScaleFactor: outer border, background, inner border and glass. A highlight
 * border and highlight background are then drawn over the top half of the inner-border rectangle.
 * It also fills a rounded mask shape and reports insets equal to the corner radius.
 */
package com.dalnefen.views.laf;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * Renders into buttons using the Mac OS X Quartz emulation.
 */
public class MOShinyButtonRenderer extends MOShinyRenderer {
    public MOShinyButtonRenderer() {
        super();
        _init();
    }

    /**
     * Uses the unscaled radius truncated to an int, so a radius of 3 gives insets of 3 on every
     * side.
     */
    public java.awt.Insets getInsetsForComponent(Component c){
        int pixels = (int) getCornerRadius();
        return new java.awt.Insets(pixels, pixels, pixels, pixels);
    }

    /**
     * Every layer uses the same scaled radius, and the current paint is restored at the end.
     */
    public void renderTo(Graphics2D g, Rectangle bounds) {
        Paint orgPaint = g.getPaint();

        Rectangle b = new Rectangle(bounds);
        float contractByAmount = getScaleFactor();
        float radius = getScaledCornerRadius();

        // Paint the border
        paintBorderInBounds(g, b, getRectangularShapeForBounds(b, radius));
        b = contractBounds(b, contractByAmount);

        // Paint the background
        paintInnerBackgroundInBounds(g, b, getRectangularShapeForBounds(b, radius));
        b = contractBounds(b, contractByAmount);
        Rectangle innerBorderBounds = b;

        // Paint the inner border
        paintInnerBorderInBounds(g, b, getRectangularShapeForBounds(b, radius));
        b = contractBounds(b, contractByAmount);

        // Paint the glass
        paintGlassBackgroundInBounds(g, b, getRectangularShapeForBounds(b, radius));
        // b now refers to the same Rectangle as innerBorderBounds, so halving its height changes
        // that object too. With a height of 21, the highlight gets 10 rows.
        b = innerBorderBounds;
        b.height /= 2;

        // Paint the highlight border
        paintHighlightBorderInBounds(g, b, getRectangularShapeForBounds(b, radius));
        b = contractBounds(b, contractByAmount);

        // Paint the highlight background
        paintHighlightBackgroundInBounds(g, b, getRectangularShapeForBounds(b, radius));

        // Reset the paint
        g.setPaint(orgPaint);
    }

    /**
     * The rectangle is contracted once, not three times as in renderTo, and rounded with the mask
     * radius, which is tripled when Quartz is in use.
     */
    public void renderMaskTo(Graphics2D g, Rectangle bounds) {
        float contractByAmount = getScaleFactor();
        Rectangle b = contractBounds(bounds, contractByAmount);
        float radius = getScaledCornerRadiusForRenderer();

        Shape roundRect = new RoundRectangle2D.Float((float) b.x, (float) b.y, (float) b.width, (float) b.height, radius, radius);
        g.setColor(getMaskColor());
        g.fill(roundRect);
    }

    protected float getCornerRadius() { return CORNER_RADIUS; }

    /**
     * With a scale factor of 2 this gives 6, and the mask variant turns that into 18 under Quartz.
     */
    protected float getScaledCornerRadius() {
        return getCornerRadius() * getScaleFactor();
    }

    protected float getScaledCornerRadiusForRenderer() {
        float retVal = getScaledCornerRadius();

        // Triple the radius when rendering through Quartz.
        if (isUsingQuartz() == true) retVal *= 3;

        return retVal;
    }

    private void _init() {}

    /**
     * The unscaled radius, used directly for insets and as the base for both scaled radii.
     */
    protected static final int CORNER_RADIUS = 3;
}
