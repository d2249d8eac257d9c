/*
 * Turns user gestures on the marker scrubber into requests for a new marker edit. A left
 * double-click on empty slider area or releasing the M key calls fireNewEditRequested with a
 * location and a time code. The location is null for the key. The panel is laid out with the
 * marker layout, which places containers against the slider knob.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JSlider;

public class MOMCEditMarkerOverlayPanel extends MOMCEditScrubberOverlayPanel {
    
    public class MarkerMouseGestureListener extends MOMCEditScrubberOverlayPanel.MouseGestureListener implements MouseMotionListener {
 
        public MarkerMouseGestureListener()
        {
            super();
        }

        /**
         * Makes the slider's hit area at least as tall as a marker container's preferred height
         * plus 3 pixels. For example, an icon 10 high gives a preferred height of 25 and a hit
         * height of 28.
         */
        public Rectangle getScrubberSliderBounds()
        {
            Rectangle retVal = super.getScrubberSliderBounds();
            int h = _samplePanel.getPreferredSize().height+3;
            if (h > retVal.height)
                retVal.height = h;
            return (retVal);         
        } 

        public void mouseClicked(MouseEvent me)
        {
            // Base click handling always runs first; the new-marker check below only adds to it.
            super.mouseClicked(me);

            if (isValidEvent(me)) {
                if (me.getButton() == MouseEvent.BUTTON1) {
                    int clickCount = me.getClickCount();
                    Point loc = me.getPoint();

                    if (clickCount == 2) {
                        MOMCEditVideoScrubberContainer sc = getScrubberContainerAt(loc);
                        // Double-clicking an existing marker, or outside the slider, creates
                        // nothing.
                        if (sc == null && isPointWithinSlider(loc)) {
                            Number sliderVal = getSliderValueAtLocation(loc);
                            // A null value means no slider value maps to the point, so no request
                            // is fired.
                            if (sliderVal != null)
                                MOMCEditMarkerOverlayPanel.this.fireNewEditRequested(loc,getTimeCodeForValue(sliderVal.intValue()));
                        }
                    } // if (clickCount == 2)
                } // if (me.getButton() == MouseEvent.BUTTON1)
            } // if (isValidEvent(me))
        } // mouseClicked()

        /**
         * Unattached container with no marker, used only to measure a marker container's preferred
         * height; each listener instance builds its own.
         */
        private MOMCEditMarkerScrubberContainer _samplePanel = new MOMCEditMarkerScrubberContainer(null);
    };
    
    public class MarkerKeyGestureListener extends MOMCEditScrubberOverlayPanel.KeyGestureListener {

        public MarkerKeyGestureListener()
        {
            super();
        }

        public void keyReleased(KeyEvent ke)
        {
            // The M key adds a marker at the slider's current value; all other keys keep the base
            // behaviour.
            if (ke.getKeyCode() == KeyEvent.VK_M) {
                JSlider slider = MOMCEditMarkerOverlayPanel.this.getScrubberSlider();
                // Slider values are milliseconds; dividing by 1000 gives seconds, so 12345 becomes
                // 12.345.
                MOMCTimeCodeInterface sliderTime = new MOMCTimeCode((float)slider.getValue()/1000.0f);
                // The location is null because a key press has no pointer position.
                MOMCEditMarkerOverlayPanel.this.fireNewEditRequested(null, sliderTime); 
            } else {
                super.keyReleased(ke);
            }
        }
    };
    
    public MOMCEditMarkerOverlayPanel(MOMCEditScrubberSelectionBroker selBroker)
    {
        super(selBroker);
        
        _init();
    }

    public MOMCEditScrubberOverlayPanel.MouseGestureListener createMouseGestureListener()
    {
        return(new MarkerMouseGestureListener());
    }
    public MOMCEditScrubberOverlayPanel.KeyGestureListener createKeyGestureListener()
    {
        return (new MarkerKeyGestureListener());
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
