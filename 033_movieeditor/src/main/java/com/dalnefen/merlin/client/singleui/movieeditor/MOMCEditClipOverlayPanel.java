package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.views.MOTranslucentPaletteSlider;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JSlider;

/**
 * Keeps the pending in and out times, and their lazily built marker icons, between key presses
 * until both are set.
 */
public class MOMCEditClipOverlayPanel extends MOMCEditScrubberOverlayPanel {

    public class ClipMouseGestureListener extends MouseGestureListener
        implements MouseMotionListener {

        public ClipMouseGestureListener() {
            super();
        }

        /**
         * Starts a new edit only if no drag is yet being tracked, so the request is made once at
         * the start of a shift-drag. The base handler still runs afterward.
         */
        public void mouseDragged(MouseEvent me) {
            if (!isTrackingDrag()) {
                int         onmask = MouseEvent.BUTTON1_DOWN_MASK |
                                        MouseEvent.SHIFT_DOWN_MASK;

                // Both the left button and shift must be held; either one alone falls through to
                // ordinary drag handling.
                if ((me.getModifiersEx() & onmask) == onmask) {
                    Point           loc = getMousePressedPoint();

                    if (loc != null && isPointWithinSlider(loc)) {
                        Number          sliderVal = getSliderValueAtLocation(loc);

                        if (sliderVal != null) {
                            fireNewEditRequested(loc, getTimeCodeForValue(sliderVal.intValue()));
                        }
                    }
                }
            }

            super.mouseDragged(me);
        }

        /**
         * A plain left-button click on the play or pause button is swallowed so the base listener
         * does not also treat it as a scrubber click. Drags and other buttons always reach the
         * base listener.
         */
        public void mouseReleased(MouseEvent me) {
            boolean         handled = false;

            if (isValidEvent(me) &&
                me.getButton() == MouseEvent.BUTTON1 &&
                !isTrackingDrag()
            ) {
                Point           loc = me.getPoint();
                Rectangle       pBounds = _getPlayButtonBounds();

                // _getPlayButtonBounds returns null when there is no play button, so a null
                // result is passed on to the base listener.
                if (pBounds != null && pBounds.contains(loc)) {
                    handled = true;
                }
            }

            if (!handled) {
                super.mouseReleased(me);
            }
        }

        /**
         * Takes the play button's bounds, or the pause button's when the play button has no
         * parent. It then shifts them by that parent's location, so the rectangle is one level up,
         * in the space where the release point is tested. If the pause button is missing, the play
         * bounds stay unshifted.
         */
        private Rectangle _getPlayButtonBounds() {
            Rectangle       retVal = null;
            AbstractButton  pb = getPlayButton();

            if (pb != null) {
                retVal = pb.getBounds();
                Container       parent = pb.getParent();

                if (parent == null) {
                    pb = getPauseButton();
                    if (pb != null) {
                        retVal = pb.getBounds();
                        parent = pb.getParent();
                    }
                }

                if (parent != null) {
                    Point           org = parent.getLocation();

                    retVal.x += org.x;
                    retVal.y += org.y;
                }
            }

            return retVal;
        }
    }

    public class ClipKeyGestureListener extends KeyGestureListener {
        public ClipKeyGestureListener() {
            super();
        }

        /**
         * The slider's value is in milliseconds, so dividing by 1000 gives seconds: a value of
         * 12500 becomes a 12.5 s time code.
         */
        public void keyReleased(KeyEvent ke) {
            if (ke.getKeyCode() == KeyEvent.VK_I) {
                JSlider         slider = getScrubberSlider();
                MOMCTimeCodeInterface sliderTime = new MOMCTimeCode(slider.getValue() / 1000.0f);

                startEditDefinition(sliderTime);
            } else
            if (ke.getKeyCode() == KeyEvent.VK_O) {
                JSlider         slider = getScrubberSlider();
                MOMCTimeCodeInterface sliderTime = new MOMCTimeCode(slider.getValue() / 1000.0f);

                endEditDefinition(sliderTime);
            } else {
                super.keyReleased(ke);
            }
        }
    }

    //
    //  Management methods.
    //
    public MOMCEditClipOverlayPanel(MOMCEditScrubberSelectionBroker selBroker) {
        super(selBroker);

        _init();
    }

    public MouseGestureListener createMouseGestureListener() {
        return new ClipMouseGestureListener();
    }

    public KeyGestureListener createKeyGestureListener() {
        return new ClipKeyGestureListener();
    }

    public LayoutManager createLayoutManager() {
        return new MOMCEditClipLayout();
    }

    //
    //  Keyboard editing methods.
    //
    public void     clearKeyboardEdit() {
        setInTime(null);
        setOutTime(null);
    }

    /**
     * Either order works. If O was pressed first, this in point completes the pair and fires.
     * Otherwise it only records and repaints the marker.
     */
    public void     startEditDefinition(MOMCTimeCodeInterface timeCode) {
        setInTime(timeCode);

        MOMCTimeCodeInterface outTime = getOutTime();

        if (outTime == null) {
            return;     // Not ready to fire the event.
        }

        fireNewEditRequested(null, timeCode, outTime);
    }

    /**
     * Mirrors the start method: the request fires only if an in point is already waiting.
     */
    public void     endEditDefinition(MOMCTimeCodeInterface timeCode) {
        setOutTime(timeCode);

        MOMCTimeCodeInterface inTime = getInTime();

        if (inTime == null) {
            return;     // Not ready to fire the event.
        }

        fireNewEditRequested(null, inTime, timeCode);
    }

    //
    //  Event management methods.
    //
    public void     fireNewEditRequested(Point where, MOMCTimeCodeInterface time, MOMCTimeCodeInterface endTime) {
        clearKeyboardEdit();
        super.fireNewEditRequested(where, time, endTime);
    }

    public void     fireSelectEdit(Point where, MOMCTimeCodeInterface time) {
        super.fireSelectEdit(where, time);
    }

    //
    //  In marker accessor methods.
    //
    protected MOMCEditClipScrubberIcon getInMarker() {
        if (_inMarker == null) {
            _inMarker = new MOMCEditClipScrubberIcon(MOMCEditClipScrubberIcon.LEFT);
        }

        return _inMarker;
    }

    protected MOMCTimeCodeInterface getInTime() {
        return _inTime;
    }

    //
    //  Out marker accessor methods.
    //
    protected MOMCTimeCodeInterface getOutTime() {
        return _outTime;
    }

    protected MOMCEditClipScrubberIcon getOutMarker() {
        if (_outMarker == null) {
            _outMarker = new MOMCEditClipScrubberIcon(MOMCEditClipScrubberIcon.RIGHT);
        }

        return _outMarker;
    }

    //
    //  Layout methods.
    //
    protected Dimension getSizeOfMarkerIcon() {
        // Markers are 5 px wide and 17 px tall, and each is painted from the top edge of the
        // panel.
        Dimension       retVal = new Dimension(5, 17);

        retVal.width = 5;

        return retVal;
    }

    protected void  paintTimeMarker(Graphics g, Icon marker, MOMCTimeCodeInterface timeCode) {
        MOTranslucentPaletteSlider      slider = getScrubberSlider();

        if (slider == null) {
            return;
        }

        // Seconds go back to slider milliseconds, so 2.5 s asks for the knob bounds at value 2500.
        // The marker's left edge sits on the knob's centre, shifted by the slider's x offset into
        // this panel's space.
        int                 timeMs = (int)(timeCode.getOffsetSeconds() * 1000);
        Rectangle           knob = slider.getKnobBoundsForValue(timeMs);
        Rectangle           sb = slider.getBounds();
        Point               clipLoc = new Point(knob.x + knob.width / 2 + sb.x, 0);

        marker.paintIcon(this, g, clipLoc.x, clipLoc.y);
    }

    protected void  setInTime(MOMCTimeCodeInterface inTime) {
        // An unchanged time skips the repaint. Each non-null time reapplies the marker size and
        // the panel's current colors to the icon before it is drawn.
        if (_inTime == null || !_inTime.equals(inTime)) {
            _inTime = inTime;

            //  Set up the in button's size, colors.
            if (inTime != null) {
                MOMCEditClipScrubberIcon    icon = getInMarker();

                icon.setSize(getSizeOfMarkerIcon());
                icon.setBackground(getBackground());
                icon.setForeground(getForeground());
            }

            //  Finally, we have all we need to paint ourselves.
            repaint();
        }
    }

    protected void  setOutTime(MOMCTimeCodeInterface outTime) {
        // Same steps as the in setter, using the right-facing icon.
        if (_outTime == null || !_outTime.equals(outTime)) {
            _outTime = outTime;

            //  Set up the out button's size, colors.
            if (outTime != null) {
                MOMCEditClipScrubberIcon    icon = getOutMarker();

                icon.setSize(getSizeOfMarkerIcon());
                icon.setBackground(getBackground());
                icon.setForeground(getForeground());
            }

            repaint();
        }
    }

    /**
     * Markers are painted after the children so they sit on top of the slider.
     */
    protected void  paintChildren(Graphics g) {
        super.paintChildren(g);

        MOMCTimeCodeInterface inTime = getInTime();

        if (inTime != null) {
            paintTimeMarker(g, getInMarker(), inTime);
        }

        MOMCTimeCodeInterface outTime = getOutTime();

        if (outTime != null) {
            paintTimeMarker(g, getOutMarker(), outTime);
        }
    }

    //
    //  Private methods and data.
    //
    private void    _init() {
    }

    private MOMCEditClipScrubberIcon        _inMarker;
    private MOMCTimeCodeInterface           _inTime;
    private MOMCEditClipScrubberIcon        _outMarker;
    private MOMCTimeCodeInterface           _outTime;
}
