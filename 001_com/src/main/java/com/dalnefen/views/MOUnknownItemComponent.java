/*
 * Marks a distinct component type for unknown items while adding no behavior to MOImageComponent;
 * both constructors defer to the superclass and then run an empty _init.
 */
package com.dalnefen.views;

import java.awt.image.BufferedImage;

/**
 * <code>MOUnknownItemComponent</code> is a view that displays
 * a placeholder image for an unknown item.
 */
public class MOUnknownItemComponent extends MOImageComponent
{
	// =======================================================================
	// Constructors
	// ========================================================================
    public MOUnknownItemComponent()
    {
    	super();
    	_init();
    }
    
	//------------------------------------------------------------------------

    public MOUnknownItemComponent(BufferedImage image)
    {
    	// The factory passes its single cached image here, so every instance shares that image
    	// object.
    	super(image);
    	_init();
    }
    
	// =======================================================================
	// Private Methods
	// ========================================================================
    private void _init()
    {
    }
}
