/*
 * Paints a colour swatch for a category: a rectangle of the neutral colour with the category
 * colour filled one pixel inside it. The width is fixed at 20 and the height comes from the base
 * icon.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

public class MOMCEditCategoryColorIcon extends MOMCEditItemIcon
{
    public MOMCEditCategoryColorIcon(Color color)
    {
        super(color);
        _init();
    }

    private void _init()
    {
    }

    public int getIconWidth() { return 20; }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        Graphics2D g2d = (Graphics2D)g;
        // One pixel is subtracted so the fills stay inside the icon's bounds; with a width of 20
        // the outer fill is 19 wide and the inner fill is 17 wide, starting at x+1.
        Dimension size = new Dimension(getIconWidth() - 1, getIconHeight() - 1);
        Stroke orgStroke = g2d.getStroke();
        Shape shape;

        shape = new Rectangle(x, y, size.width, size.height);

        g2d.setColor(NEUTRAL_COLOR);
        g2d.fill(shape);

        // Decrease the size of the scale for drawing filled region.
        shape = new Rectangle(x + 1, y + 1, size.width - 2, size.height - 2);

        g2d.setColor(getColor());
        g2d.fill(shape);

        // The stroke is restored, but the graphics colour is left at the category colour.
        g2d.setStroke(orgStroke);
    }
}
