/*
 * Holds foreground and background colours and bounds for each drawing context of a renderable
 * element, and leaves rendering to subclasses. Bounds live in a weak map keyed by context, with a
 * null context mapped to a fixed default key. Rectangles are copied both on the way in and on the
 * way out, so callers cannot change the stored ones.
 */
package com.dalnefen.views;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Map;
import java.util.WeakHashMap;

/**
 *
 * Subclasses must provide the rendering code and geometry code.</p>
 *
 */

public class MORenderableObject implements MORenderableInterface {


    public MORenderableObject() {
        _init();
    }


    //**********************************************************************
    // Public methods
    //**********************************************************************

    public Color getBackground() {

        return _bgColor;
    }

    public void setBackground(Color color) {

        _bgColor = color;
    }

    public Color getForeground() {

        return _fgColor;
    }

    public void setForeground(Color color) {

        _fgColor = color;
    }

    public Rectangle getBounds(Object context) {

        Rectangle bounds = null;
        
        if (context == null) {
            context = _DEFAULT_CONTEXT;
        }

        bounds = (Rectangle)_boundsMap.get(context);
        
        if (bounds == null) {
            bounds = _EMPTY_BOUNDS;
        } 

        // A copy is returned, so the shared empty rectangle is never handed to a caller who could
        // change it.
        return new Rectangle(bounds);
    }

    public void setBounds(Object context, Rectangle bounds) {

        if (bounds != null) {
            bounds = new Rectangle(bounds);
        } else {
            // A null rectangle stores the shared empty bounds, which read back as 0, 0, 0, 0.
            bounds = _EMPTY_BOUNDS;
        }
        
        if (context == null)  {
            context = _DEFAULT_CONTEXT;
        }

        _boundsMap.put(context, bounds);
    }

    public Dimension getMaximumSize() {

        // Maximum returns preferred and preferred returns minimum (0 by 0), so a subclass that
        // overrides only getMinimumSize changes all three.
        return getPreferredSize();
    }
    
    public Dimension getMinimumSize() {

        return new Dimension(0, 0);
    }
    
    public Dimension getPreferredSize() {

        return getMinimumSize();
    }
    

    //**********************************************************************
    // Private methods
    //**********************************************************************

    private void _init() {
    }


    //**********************************************************************
    // Local variables
    //**********************************************************************

    private Color _bgColor;
    private Color _fgColor;
    
    /**
     * Keys are held weakly, so the bounds for a context object can be dropped once nothing else
     * refers to it; the static constant keeps the default key reachable.
     */
    private Map   _boundsMap = new WeakHashMap();

    private static final String _DEFAULT_CONTEXT = "[default]";
    private static final Rectangle _EMPTY_BOUNDS = new Rectangle(0, 0, 0, 0);
}
