/*
 * Places a marker scrubber container against the scrubber slider's knob at the position matching
 * the container's edit time, sized to the container's preferred size. When there is no scrubber
 * slider, the container is left where it is.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.views.MOTranslucentPaletteSlider;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class MOMCEditMarkerLayout extends MOMCEditScrubberLayout {
    
    public MOMCEditMarkerLayout()
    {
        super();
        
        _init();
    }
    
    public void layoutScrubberContainer(MOMCEditVideoScrubberContainer sc)
    {
        MOTranslucentPaletteSlider slider = getScrubberSlider();
        if (slider != null) {
            MOMCTimeCodeInterface tc = sc.getEditTime();
            // Converts the edit time from seconds to milliseconds, the unit of the slider's
            // values, truncating any fraction; for example 2.5 s gives 2500.
            int timeMs = (int)(tc.getOffsetSeconds() * 1000);
            Rectangle knob = slider.getKnobBoundsForValue(timeMs);
            Rectangle sb = slider.getBounds();
            Dimension size = sc.getPreferredSize();
            // Adds the slider's origin to the knob rectangle and shifts one pixel right, so the
            // container's left edge sits just inside the knob.
            Point scLoc = new Point(knob.x+sb.x+1, knob.y+sb.y);
            sc.setBounds(scLoc.x,scLoc.y,size.width,size.height);
        } // if (slider != null)
    }
    
    private void _init()
    {
        return;
    }
    
}
