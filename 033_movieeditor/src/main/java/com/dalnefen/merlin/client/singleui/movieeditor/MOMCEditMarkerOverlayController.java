/*
 * Supplies the marker versions of the scrubber overlay controller's parts: the overlay panel, the
 * underlay panel and one container per edit item. It also hit-tests points against the marker
 * containers on the underlay. The marker controller passed to the constructor goes to the
 * superclass, and getMarkerController reads it back through getEditVideoController.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;

import java.awt.Component;
import java.awt.Point;

public class MOMCEditMarkerOverlayController extends MOMCEditScrubberOverlayController {
    
    public MOMCEditMarkerOverlayController(MOUIRealm realm, MOMCEditMarkerControllerInterface markerController, MOMCEditScrubberSelectionBroker sb)
    {
        super(realm,markerController,sb);

        _init();
    }
    
    public MOMCEditMarkerControllerInterface getMarkerController()
    {
        // Casts whatever getEditVideoController returns, so a controller that does not implement
        // the marker interface would throw ClassCastException here.
        return ((MOMCEditMarkerControllerInterface)getEditVideoController());
    }

    public MOMCEditScrubberOverlayPanel createScrubberOverlayPanel()
    {
        return(new MOMCEditMarkerOverlayPanel(getScrubberSelectionBroker()));
    }

    public MOMCEditScrubberUnderlayPanel createScrubberUnderlayPanel()
    {
        return(new MOMCEditMarkerUnderlayPanel());
    }
 
    public MOMCEditVideoScrubberContainer createScrubberContainerForEditItem(MOMCEditItemElement editItem)
    {
        return (new MOMCEditMarkerScrubberContainer(editItem));
    }

    /**
     * Returns a container only when the point is inside its interior hot zone, not merely its
     * bounds. A null point, no underlay, a hit on a non-container, or a point outside the hot zone
     * each give null.
     */
    public MOMCEditVideoScrubberContainer getScrubberContainerAt(Point loc)
    {
        MOMCEditVideoScrubberContainer retVal = null;

        if (loc != null) {
            MOMCEditScrubberUnderlayPanel up = getScrubberUnderlayPanel();
            if (up != null) {
                Component comp = up.getComponentAt(loc);                
                if (MOMCEditVideoScrubberContainer.class.isInstance(comp)) {                    
                    // The hot zone is built from the child's bounds, which are in the underlay's
                    // coordinates, the same space as loc.
                    if (((MOMCEditVideoScrubberContainer)comp).getInteriorHotZone().contains(loc)) {
                        retVal = (MOMCEditVideoScrubberContainer)comp;
                    }
                }
            }
        }
        return (retVal);
    }
 
 
    
    private void _init()
    {
    }
    

}
