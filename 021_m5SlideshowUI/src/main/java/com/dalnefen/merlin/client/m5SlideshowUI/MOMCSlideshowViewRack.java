/*
 * Builds the slideshow's view rack, which loads the adjustment knob image when constructed and
 * installs it as the rack's knob icon.
 */
package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.app.MOResourceManager;
import com.dalnefen.views.MOAdjustableViewRack;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** View rack for the slideshow that installs the adjustment knob icon */

public class MOMCSlideshowViewRack extends MOAdjustableViewRack {
	public MOMCSlideshowViewRack(MOResourceManager rMgr) {
        super(rMgr);
        _init();
    }
	
	public Icon loadAdjustmentKnobIcon() {
    	// The image path is resolved against MOAdjustableViewRack's package, not this class's, so
    	// the image file must sit beside that class.
    	return(new ImageIcon(MOAdjustableViewRack.class.getResource("AdjustmentKnob.png")));
    }

    private void _init() {
    	setAdjustmentKnobIcon(loadAdjustmentKnobIcon());
    }    
}
