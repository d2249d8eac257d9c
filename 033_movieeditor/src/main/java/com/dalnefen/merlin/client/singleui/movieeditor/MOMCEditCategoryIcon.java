/*
 * Paints a category marker as a circle or ellipse in the category colour with a neutral ring
 * around it, sized from the base icon's dimensions. The stroke and colour of the graphics are
 * saved first and restored at the end.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

public class MOMCEditCategoryIcon extends MOMCEditItemIcon
{
    public MOMCEditCategoryIcon(Color color)
    {
        super(color);
        _init();
    }

    private void _init()
    {
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        Graphics2D g2d = (Graphics2D)g;
        Dimension size = new Dimension(getIconWidth() - 1, getIconHeight() - 1);
        Stroke orgStroke = g2d.getStroke();
        Color orgColor = g2d.getColor();
        Shape shape;

        shape = new Ellipse2D.Float(x, y, size.width, size.height);

        // Paint a neutral background for the shape.
        g2d.setColor(NEUTRAL_COLOR);
        g2d.fill(shape);

        // Shrinks the inner shape by two pixels and centres it using integer halves; for a
        // 12-pixel icon the outer shape is 11 wide, the inner one is 9, and the offset is 5 - 4 =
        // 1.
        Dimension innerSize = new Dimension(size.width - 2, size.height - 2);

        shape = new Ellipse2D.Float(
            x + (size.width / 2) - (innerSize.width / 2),
            y + (size.height / 2) - (innerSize.height / 2),
            innerSize.width, innerSize.height);

        g2d.setColor(getColor());
        g2d.fill(shape);

        g2d.setStroke(orgStroke);
        g2d.setColor(orgColor);
    }
}
