package com.dalnefen.merlin.client.m5CorrectionsUI;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.views.MOMCThumbnailBadgeEnhancement;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** 
   An <code>MOMCThumbnailEnhancementInterface</code> implementation for
   marking a thumbnail image with an icon if that thumbnail represents a
   record marked as corrected.  
 */ 
public 
class MOMCCorrectionThumbnailEnhancement 
    extends MOMCThumbnailBadgeEnhancement
{
    ///////////////////////////////////////
    //  CONSTANTS
    ///////////////////////////////////////
    /** Constant for the name of the field used to mark a correction record */
    public static final String CORRECTED_FIELD = "corrected";
    
    /** Position of the badge icon */
    public static final int ICON_POSITION = 2;
    
    
    ///////////////////////////////////////
    //  ACCESSORS
    ///////////////////////////////////////
    /** Returns the icon that is drawn for this action */
    public Icon getCorrectedIcon() {
        // The default icon is loaded once, on first request, from a resource beside this class; a
        // value set through setCorrectedIcon replaces it and stops the load.
        if (_correctedIcon == null) {
            _correctedIcon = new ImageIcon(MOMCCorrectionThumbnailEnhancement.class.getResource("DarkCorrectionIcon.png"));
        }
        return _correctedIcon;
    }
    
    /** Sets the icon that is painted for records marked as corrected */
    public void setCorrectedIcon(Icon icon) {
        _correctedIcon = icon;
    }
    
    
    ///////////////////////////////////////
    //  PRIVATE DATA
    ///////////////////////////////////////
    /** Icon to mark corrected record */
    private Icon _correctedIcon;
    
    
    ///////////////////////////////////////
    //  CONSTRUCTORS
    ///////////////////////////////////////
    
    /**
        Creates an instance of this class.
     */
    public MOMCCorrectionThumbnailEnhancement() {
        // The superclass receives the corner and ICON_POSITION, the slot where the badge is
        // placed; _init must run afterwards so the style and icon apply to a fully built badge.
        super(NORTH_WEST, ICON_POSITION);
        
        _init();
        
    }
    
    
    ///////////////////////////////////////
    //  OVERRIDDEN METHODS
    ///////////////////////////////////////
   /**
     * Returns whether or not this enhancement should be drawn for the specified
     * record.
     */
    public boolean shouldDrawIconForRenderable(MOMCRenderableRecord renderable)
    {
        boolean retVal = false;
        if (renderable != null) {
        	    MOMCRecordInterface rec = renderable.record();
            	try {
            		    String fieldName = MOMCCorrectionThumbnailEnhancement.CORRECTED_FIELD;
            		    // The field is read only when the record reports a value for it, so a
            		    // record fetched without the field counts as unmarked instead of failing.
            		    if (rec.hasValuesForFields(new String[] { fieldName })) {
                		    Object value = rec.valueForField(fieldName);
                		    // Only a Boolean TRUE marks the record; a string "true", any other
                		    // object, or null leaves the badge hidden.
                		    retVal = (value != null) && value.equals(Boolean.TRUE);
            		    }
            		    else {
            		        retVal = false;
            		    }
            	}
            	catch (MOMCInvalidFieldException exc) {
            		// an invalid field means the record is not marked
            	}
	            
	            
        }
        return retVal;
    }
    /**
     * Returns an object that indicates which fields will be needed during rendering
     * to determine whether or not this enhancement should be drawn.
     */
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		// This list must name every field that shouldDrawIconForRenderable reads, otherwise the
		// record may be fetched without it and the badge never shows.
		return new MOMCFieldUseDescriptorImpl(new String[] { MOMCCorrectionThumbnailEnhancement.CORRECTED_FIELD });
	}
    /**
	. Returns the key event handler for this thumbnail enhancement.
     */
    public KeyListener getKeyEventHandler()
    {
        // There are no key or mouse handlers; the badge is paint only.
        return null;
    }
    /**
	. Returns the mouse event handler for this thumbnail enhancement. This
	. method is not typed explicitly because the details of MOKit should not be
	. exposed.
     */
    public Object getMouseEventHandler()
    {
        return null;
    }
    
    /**
     * Enhancement objects are responsible for painting themselves when requested
     * to do so by the MOMCThumbnailComponentInterface instance passed in to this method.
     *
     * @param comp The thumbnail component for which the enhancement needs to paint.
     *
     * @param g The graphic environment to use for drawing.  The enhancement
     *          must account for any x, y, width, and/or height translation to
     *          ensure correct placement of the drawing.
     */
    public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, Graphics g) 
    {
    	MOMCRenderableRecord renderable = null;
    	if (comp != null) {
    		// A component with no renderable record draws no badge, just as a null component does.
    		renderable = comp.renderableRecord();
    	}
    	if (renderable != null) {
    		boolean showIcon = shouldDrawIconForRenderable(renderable);	    	
	        if (showIcon) {
	            // The superclass paints the badge only after the corrected test passes, so every
	            // uncorrected thumbnail stays unmarked.
	            super.paintEnhancementOnTopOfComponent(comp, g);
	        }
    	}

    }    
    ///////////////////////////////////////
    //  PRIVATE METHODS
    ///////////////////////////////////////
    /** Do initialization of instance variables and common state */
    private void _init() {
        // Style comes first so the icon set next is not replaced by the style defaults.
        _configureStyle();
        this.setIcon(this.getCorrectedIcon());
    }
    
    /** Configure style based on model */
    private void _configureStyle() {
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("thumbnail.enhancement.correction");
            style.addComponent(this);
        }
        catch (MOStyleException se) {
            // A missing style is reported but does not stop construction; the badge keeps its
            // default look.
            se.printStackTrace();
        }
    }
}
