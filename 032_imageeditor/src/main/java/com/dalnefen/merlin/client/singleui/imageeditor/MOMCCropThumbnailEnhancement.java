package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.views.MOMCThumbnailBadgeEnhancement;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class provides thumbnail enhancements for crop flag
 * properties supported by an mobject.
 */
public class MOMCCropThumbnailEnhancement extends MOMCThumbnailBadgeEnhancement
{
    /**
     * Position of the crop badge among the badge slots, passed to the badge superclass.
     */
    public static final int ICON_POSITION = 2;
    
    /**
     * Field key consulted to decide whether to draw the crop icon.
     */
    public static final String CROPFLAG_FIELD = "cropflag";
    
    private Icon _cropIcon;
    
    public MOMCCropThumbnailEnhancement()
    {
        super(NORTH_EAST, ICON_POSITION);
        _init();
    }

    /**
     * Returns the icon to display when the picture has been cropped.
     */
    public Icon getCropIcon()
    {
        if (_cropIcon == null) {
            _cropIcon = 
                new ImageIcon(
                    MOMCCropThumbnailEnhancement.class.getResource("DarkCropThumbIcon.png"));
        }
        return _cropIcon;
    }
    
    /**
     * Sets the icon for the crop flag to draw.
     */
    public void setCropIcon(Icon icon)
    {
        _cropIcon = icon;
    }

    /**
     * Returns true if the given renderable's record has crop flag values, is
     * croppable and is cropped. Always returns false if renderable is null.
     */
    public boolean shouldDrawIconForRenderable(MOMCRenderableRecord renderable)
    {
        boolean retVal = false;
        
        if (renderable != null) {
            MOMCRecordInterface rec = renderable.record();
            
            // Records that didn't fetch the cropflag field get no badge, so the type and crop
            // manager are never consulted without it.
            if (!rec.hasValuesForFields(new String[]{CROPFLAG_FIELD})) {
                return false;
            }
            
            if (rec.getTypeDescriptor().isCroppable()) {
                retVal = rec.getCropManager().isCropped();
            }
        }
        
        return retVal;
    }
    
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
    {
        // Asks the fetchers for the cropflag field, so the check in shouldDrawIconForRenderable
        // can pass.
        String[] fieldKeys = new String[]{CROPFLAG_FIELD};
        return new MOMCFieldUseDescriptorImpl(fieldKeys);
    }
    
    // Returns null by default.
    public KeyListener getKeyEventHandler() 
    {
        return null;
    }
    
    // Returns null by default.
    public Object getMouseEventHandler()
    {
        return null;
    }
    
    /**
     * This method only draws the icon if it should.
     */
    public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, Graphics g)
    {
        MOMCRenderableRecord renderable = null;
        
        if (comp != null) {
            renderable = comp.renderableRecord();
        }
        
        // Painting only happens through the superclass, and only for a record with a flag that is
        // croppable and cropped.
        if ((renderable != null) && shouldDrawIconForRenderable(renderable)) {
            super.paintEnhancementOnTopOfComponent(comp, g);
        }
    }
	
    private void _init()
    {
        // The style is applied before the icon is set, so the default icon is what ends up set
        // after styling.
        _configureStyle();
        setIcon(getCropIcon());  
    }
    
    private void _configureStyle()
    {
        try {
            MOStyleInterface style =
                MOStyleManager.sharedStyleManager().getStyleForPath(
					"thumbnail.enhancement.crop");
            style.addComponent(this);
        }
        catch (MOStyleException se) {
            // A missing style is logged and the enhancement still works with the default look.
            se.printStackTrace();
        }
    }
}
