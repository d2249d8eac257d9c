/*
 * Creates MOUnknownItemComponent views that all show one image loaded through the held resource
 * manager. unknownItemImage fetches the image named UnknownItem relative to this class on first
 * use and keeps it, so every component created afterwards shares the same BufferedImage object.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOResourceManager;

import java.awt.Component;
import java.awt.image.BufferedImage;

/**
 * MOUnknownItemComponentFactory
 * ... creates <code>MOUnknownItemComponent</code> views showing the unknown-item image.
 */
public class MOUnknownItemComponentFactory implements MOComponentFactoryInterface
{
	// =======================================================================
	// Constructors
	// ========================================================================
    public MOUnknownItemComponentFactory(MOResourceManager rsrcMgr)
    {
    	_init(rsrcMgr);
    }
    
	//------------------------------------------------------------------------

    public MOResourceManager resourceManager()
    {
    	return _resourceManager;
    }
    
	//------------------------------------------------------------------------

    public void setResourceManager(MOResourceManager rsrcMgr)
    {
    	// Replacing the manager does not clear an image already loaded, so the change affects only
    	// a lookup that has not yet succeeded.
    	_resourceManager = rsrcMgr;
    }
    
	//------------------------------------------------------------------------
    // Lazily loads and caches the image; not synchronized
    public BufferedImage unknownItemImage()
    {
    	// A null result is not kept, so a failed lookup is tried again on the next call.
    	if (_image == null)
    	{
			_image = resourceManager().getImageResourceWithName(MOUnknownItemComponentFactory.class, "UnknownItem");
    	}
    	return _image;
    }
    
	//------------------------------------------------------------------------

    public Class componentClass()
    {
    	// Matches the type that createComponent returns.
    	return MOUnknownItemComponent.class;
    }
    
	//------------------------------------------------------------------------

    public Component createComponent()
    {
    	return new MOUnknownItemComponent(unknownItemImage());
    }
    
    // =======================================================================
	// Private Methods
	// ========================================================================
	private void _init(MOResourceManager rsrcMgr)
	{
		setResourceManager(rsrcMgr);
	}
	
	// =======================================================================
	// Fields
	// ========================================================================
	private MOResourceManager   _resourceManager;
	private BufferedImage _image;
}
