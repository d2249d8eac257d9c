package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.Icon;

/**
 * Bracket-shaped marker icon: LEFT opens to the right for an in point, RIGHT opens to the left for
 * an out point.
 */
public class MOMCEditClipScrubberIcon
    implements Icon 
{
    
    /**
     * Construct a new clip scrubber icon, for the specified
     * display direction.
     */
    public MOMCEditClipScrubberIcon(int iconType) {
        _init(iconType);
    }
    
    /**
     * Accessor used to determine what's the direction
     * for this icon.
     */
    public int      getIconDirection()  {
        return _iconType;
    }
    
    /**
     * Get the color used by this icon for drawing itself.
     */
    public Color getForeground() {
        return _foreground;
    }
    
    /**
     * Set the color to be used by this icon for drawing itself.
     */
    public void setForeground(Color color) {
        _foreground = color;
    }
    
    /**
     * Get the background color for this icon.
     */
    public Color getBackground() {
        return _background;
    }
    
    /**
     * Set the color to be used by this icon for drawing its
     * background.
     */
    public void setBackground(Color color) {
        _background = color;
    }
    
    /**
     * Returns the size that the icon should render itself into.
     */
    public Dimension getSize() {
        if (_size != null) {
            return new Dimension(_size);
        } else {
            return new Dimension(0, 0);
        }
    }
    
    /**
     * Set the size to be used by this icon when rendering itself.
     */
    public void setSize(Dimension size) {
        if (size != null) {
            _size = new Dimension(size);
        } else {
            _size = null;
        }
    }
    
    /**
     * Returns the icon's height.
     */
    public int getIconHeight() {
        return getSize().height;
    }
    
    /**
     * Returns the icon's width.
     */
    public int getIconWidth() {
        return getSize().width;
    }
    
    /**
     * Draw the icon shape, into the drawing device specified,
     * at the top-left coordinates given.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Insets the box by 1 pixel on each side, so the 3-pixel background stroke stays inside
        // the icon's area.
        Dimension           size = getSize();
        Rectangle           b = new Rectangle(x, y, size.width, size.height);
        
        b.x++;
        b.width -= 2;
        b.y++;
        b.height -= 2;
        
        // A thick background stroke is drawn first, then a 1-pixel foreground stroke over it,
        // giving an outlined line.
        paintLinesInBounds((Graphics2D)g, b, 3, getBackground());
        paintLinesInBounds((Graphics2D)g, b, 1, getForeground());
    }
    
    /**
     * Paint bracket-shaped lines of the given color inside the bounds box given,
     * opening toward the side opposite the icon's direction.
     */
    protected void paintLinesInBounds(Graphics2D g, Rectangle b, int thickness, Color color) {
        // The caller's stroke is restored afterwards, so the Graphics can be reused.
        Stroke              oldStroke = g.getStroke();
        int                 dir = getIconDirection();
        
        g.setColor(color);
        g.setStroke(
            new BasicStroke(
                thickness,
                BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_ROUND));
        
        if (dir == RIGHT) {
            g.draw(new Line2D.Float(b.x, b.y, b.x + b.width - 1, b.y));
            g.draw(new Line2D.Float(b.x + b.width - 1, b.y, b.x + b.width - 1, b.y + b.height - 1));
            g.draw(new Line2D.Float(b.x + b.width - 1, b.y + b.height - 1, b.x, b.y + b.height - 1));
        } else {
            g.draw(new Line2D.Float(b.x, b.y, b.x + b.width - 1, b.y));
            g.draw(new Line2D.Float(b.x, b.y, b.x, b.y + b.height - 1));
            g.draw(new Line2D.Float(b.x, b.y + b.height - 1, b.x + b.width - 1, b.y + b.height - 1));
        }
        
        g.setStroke(oldStroke);
    }
    
    /**
     * Initialize a new instance of this class.
     */
    private void    _init(int iconType) {
        _iconType = iconType;
    }
    
    
    //
    //  Private storage.
    //
    private Color       _background = Color.black,
                        _foreground = Color.white;
    private Dimension   _size;
    private int         _iconType;
    
    //
    //  Icon type.
    //
    public static final int LEFT = 2,
                            RIGHT = 4;
}
