package com.dalnefen.views;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 *
 * Interface for elements that are to be drawn.
 *
 */

public interface MORenderableInterface {
    /**
     * Returns the background color. If <B>null</B> is returned the object 
     * will assume it has no associated background.
     */
    public Color getBackground();

    /**
     * Sets the background color.  <B>null</B> is an acceptable value.
     */
    public void setBackground(Color color);

    /**
     * Returns the foreground color. If <B>null</B> is returned the object 
     * will assume it has no associated foreground.
     */
    public Color getForeground();
    
    /**
     * Sets the foreground color.  <B>null</B> is an acceptable value.
     */
    public void setForeground(Color color);
    
    /**
     * Returns the bounds of the object for the given drawing context.
     */
    public Rectangle getBounds(Object context);

    /**
     * Sets the bounds of the object for the given drawing context.
     */
    public void setBounds(Object context, Rectangle bounds);
    
    /**
     * Returns the maximum size of the object.
     */
    public Dimension getMaximumSize();
    
    /**
     * Returns the minimum size of the object.
     */
    public Dimension getMinimumSize();

    /**
     * Returns the preferred size of the object.
     */
    public Dimension getPreferredSize();
    
}
