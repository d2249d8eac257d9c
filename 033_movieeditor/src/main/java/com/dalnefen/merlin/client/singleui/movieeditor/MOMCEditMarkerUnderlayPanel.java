/*
 * Holds the marker scrubber containers beneath the overlay and lays them out with the same
 * knob-aligned marker layout.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.LayoutManager;

public class MOMCEditMarkerUnderlayPanel extends MOMCEditScrubberUnderlayPanel {
    
    public MOMCEditMarkerUnderlayPanel()
    {
        super();
        
        _init();
    }
    
    public LayoutManager createLayoutManager()
    {
        return(new MOMCEditMarkerLayout());
    }
    
    private void _init()
    {
        return;
    }
    
}
