package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.views.MOMouseEventForwarder;
import com.dalnefen.views.MOMouseMotionEventForwarder;
import com.dalnefen.views.MOTranslucentPaletteSlider;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;

/**
 * Abstract superclass for scrubber overlay panels.
 */
public abstract class MOMCEditScrubberOverlayPanel extends MOMCEditScrubberPanel {
    /** Base class for mouse gesture listeners. */
    public class MouseGestureListener extends MouseAdapter implements MouseMotionListener {
        /** Is the event valid. */
        public boolean isValidEvent(MouseEvent me) {
            return true;
        }
 
        /**
         * Get the bounds of the scrubber slider.
         * @return The bounds.
         */
        public Rectangle getScrubberSliderBounds() {
            return getScrubberSlider().getBounds();
        }
 
        /** Is the point inside the slider? */
        public boolean isPointWithinSlider(Point loc) {
            return getScrubberSliderBounds().contains(loc);
        }
 
        /** Get the slider value at the location specified. */
        public Number getSliderValueAtLocation(Point location) {
            Number retVal = null;
            MOTranslucentPaletteSlider slider = getScrubberSlider();
            Point sliderLoc = slider.getLocation();
            // normalize to slider coordinates
            location = new Point(location.x - sliderLoc.x, location.y - sliderLoc.y);
            // The click point is in this panel's coordinates; shifting by the slider's location
            // makes it slider-relative, e.g. a click at x=120 over a slider at x=20 asks for the
            // value at x=100.
            retVal = new Integer(slider.getValueForPoint(location));
            return retVal;
        }
 
        /** Get the MMTC for the value specified. */
        public MOMCTimeCodeInterface getTimeCodeForValue(int timeMs) {
            // Slider values are milliseconds, so 1500 becomes a time code of 1.5 seconds.
            return new MOMCTimeCode(timeMs / 1000.0f);
        }
 
        /** Return the container, if any for the location specified. */
        public MOMCEditVideoScrubberContainer getScrubberContainerAt(Point loc) {
            MOMCEditVideoScrubberContainer retVal = null;
            MOMCEditScrubberSelectionBroker broker = getSelectionBroker();
            MOMCEditScrubberSelectionBroker.ScrubberSelectableInterface sSelectable =
                    broker.getActiveScrubberSelectable();
            if (sSelectable != null) {
                MOMCEditVideoScrubberContainer selected = sSelectable.getSelectedScrubberContainer();
                if (selected != null) {
                    // Only the container selected by the active selectable counts, and only when
                    // the point lies within its bounds; any other container is ignored.
                    if (selected.getBounds().contains(loc)) {
                        retVal = selected;
                    }
                }
            }
            return retVal;
        }
 
        /** Report drag. */
        public void mouseDragged(MouseEvent me) {
            // The first drag event opens the range, so a press with no motion never reports a
            // range start.
            if (!isTrackingDrag()) {
                startTrackingDrag(me);
            }
            Point p = me.getPoint();
            MOMCTimeCodeInterface[] times = getDragTimes(p);
            if (times != null) {
                fireTimeRangeSpecificationInProgress(p, times[0], times[1]);
            }
        }
 
        /** 2-mouse click work, mostly. */
        public void mouseClicked(MouseEvent me) {
            if (me.getButton() == MouseEvent.BUTTON1) {
                int clickCount = me.getClickCount();
                Point loc = me.getPoint();
                MOMCEditVideoScrubberContainer vsc = getScrubberContainerAt(loc);
                // A double-click annotates only over the selected container; single clicks are
                // left to mouseReleased.
                if (clickCount == 2 && vsc != null) {
                    Number sliderVal = getSliderValueAtLocation(loc);
                    if (sliderVal != null) {
                        fireAnnotateEdit(loc, getTimeCodeForValue(sliderVal.intValue()));
                    }
                }
            }
        }
 
        public void mouseExited(MouseEvent me) {
            // nada
        }
 
        public void mouseMoved(MouseEvent me) {
            // nada
        }
 
        /** Track mouse pressed location. */
        public void mousePressed(MouseEvent me) {
            setMousePressedPoint(me);
        }
 
        /** Report edit selection request if appropriate. */
        public void mouseReleased(MouseEvent me) {
            if (isValidEvent(me) && me.getButton() == MouseEvent.BUTTON1) {
                // A release that ends a drag must not also select an edit, so selection is skipped
                // while tracking.
                if (!isTrackingDrag()) {
                    Point loc = me.getPoint();
                    Number sliderVal = getSliderValueAtLocation(loc);
                    if (sliderVal != null) {
                        fireSelectEdit(loc, getTimeCodeForValue(sliderVal.intValue()));
                    }
                }
            }
            // Tracking is ended after the selection check, so that check still sees the drag state
            // of this gesture.
            if (isTrackingDrag()) {
                stopTrackingDrag(me);
            }
        }
 
        /** Get the drag times for the location specified. */
        protected MOMCTimeCodeInterface[] getDragTimes(Point curLocation) {
            MOMCTimeCodeInterface[] retVal = null;
            MOTranslucentPaletteSlider slider = getScrubberSlider();
            Rectangle sb = slider.getBounds();
            // Both ends are read on the slider's bottom row, so only the x position counts and
            // vertical drift during a drag cannot change the times.
            int y = sb.y + sb.height - 1;
            // The range always runs from the press point, so times[0] can be later than times[1]
            // when dragging leftward.
            Point startLoc = getMousePressedPoint(); // use starting point
            Number startTime = getSliderValueAtLocation(new Point(startLoc.x, y));
            Number endTime = getSliderValueAtLocation(new Point(curLocation.x, y));
            if (startTime != null && endTime != null) {
                retVal = new MOMCTimeCodeInterface[2];
                retVal[0] = new MOMCTimeCode(startTime.floatValue() / 1000.0f);
                retVal[1] = new MOMCTimeCode(endTime.floatValue() / 1000.0f);
            }
            return retVal;
        }
 
        /**
         * Is the listener currently dragging a range.
         *
         * @return boolean.
         */
        protected boolean isTrackingDrag() {
            return isDragging;
        }
 
        /** Get the point where the mouse was pressed. */
        protected Point getMousePressedPoint() {
            return mousePressedAt;
        }
 
        protected void setMousePressedPoint(MouseEvent me) {
            mousePressedAt = me.getPoint();
        }
 
        /** Start tracking a drag. */
        protected void startTrackingDrag(MouseEvent me) {
            Point p = getMousePressedPoint();
            isDragging = true;
            // If no press was recorded, the current drag point becomes the range start.
            if (mousePressedAt == null) {
                setMousePressedPoint(me);
                p = me.getPoint();
            } else {
                p = getMousePressedPoint();
            }
            MOMCTimeCodeInterface[] times = getDragTimes(p);
            if (times != null) {
                fireTimeRangeSpecificationStarted(p, times[0]);
            }
        }
 
        /** Stop tracking drag. */
        protected void stopTrackingDrag(MouseEvent me) {
            Point p = me.getPoint();
            MOMCTimeCodeInterface[] times = getDragTimes(p);
            if (times != null) {
                fireTimeRangeSpecificationEnded(p, times[0], times[1]);
            }
            // Clearing the press point makes the next gesture start afresh.
            isDragging = false;
            mousePressedAt = null;
        }
 
        /** Is a drag in progress? */
        private boolean isDragging;
        /** Last mouse event id. */
        private int lastID;
        private long lastWhen;
 
        private Point mousePressedAt;
    }
 
    /** Key gesture listener. */
    public class KeyGestureListener extends KeyAdapter {
        public void keyReleased(KeyEvent ke) {
            if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // todo
            }
        }
    }
 
    public MOMCEditScrubberOverlayPanel(MOMCEditScrubberSelectionBroker selBroker) {
        super();
        _init(selBroker);
    }
 
    /** Get the scrubber selection broker. */
    public MOMCEditScrubberSelectionBroker getSelectionBroker() {
        return _selectionBroker;
    }
 
    /** Create the mouse gesture listener. */
    public abstract MouseGestureListener createMouseGestureListener();
 
    /** Create the key gesture listener. */
    public KeyGestureListener createKeyGestureListener() {
        return new KeyGestureListener();
    }
 
    /** Get the current mouse gesture listener. */
    public MouseGestureListener getMouseGestureListener() {
        return _mouseListener;
    }
 
    /**
     * Get the current list of MOMCEditScrubberListenerInterface implementors for this object.
     *
     * @return An array of zero or more MOMCEditScrubberListenerInterface implementors for this object.
     */
    public MOMCEditScrubberListenerInterface[] getScrubberListeners() {
        // The listeners are copied into an array so that a listener may add or remove listeners
        // while being notified.
        return (MOMCEditScrubberListenerInterface[]) _listeners.toArray(
                                new MOMCEditScrubberListenerInterface[_listeners.size()]);
    }
 
    /**
     * Add a scrubber listener.
     *
     * @param l The listener.
     */
    public void addScrubberListener(MOMCEditScrubberListenerInterface l) {
        if (l != null) {
            // Null is ignored; the same listener added twice is kept twice and notified twice.
            _listeners.add(l);
        }
    }
 
    /**
     * Remove a scrubber listener.
     *
     * @param l the listener.
     */
    public void removeScrubberListener(MOMCEditScrubberListenerInterface l) {
        if (l != null) {
            _listeners.remove(l);
        }
    }
 
    /**
     * Fire an edit anotate request.
     */
    public void fireAnnotateEdit(Point location, MOMCTimeCodeInterface time) {
        dispatchEvent(new MOMCEditScrubberEvent(this, MOMCEditScrubberEvent.ANNOTATE_EDIT, location, time));
    }
 
    /**
     * Fire a new edit request.
     *
     * @param location The location of the mouse, where pressed.
     * @param time The MMTC that is governed by the location.
     */
    public void fireNewEditRequested(Point location, MOMCTimeCodeInterface time) {
        // A single time means there is no out time, which is passed as null.
        fireNewEditRequested(location, time, null);
    }
 
    /**
     * Fire a new edit request.
     *
     * @param location The location of the mouse, where pressed.
     * @param inTime The in MMTC
     * @param outTime The out MMTC
     */
    public void fireNewEditRequested(Point location, MOMCTimeCodeInterface inTime,
                                     MOMCTimeCodeInterface outTime) {
        dispatchEvent(new MOMCEditScrubberEvent(this, MOMCEditScrubberEvent.NEW_EDIT_REQUESTED,
                                                location, inTime, outTime));
    }
    /**
     * Select an edit request.
     *
     * @param location The location of the mouse, where pressed.
     * @param time The MMTC that is governed by the location.
     */
    public void fireSelectEdit(Point location, MOMCTimeCodeInterface time) {
        dispatchEvent(new MOMCEditScrubberEvent(this, MOMCEditScrubberEvent.SELECT_EDIT,
                                                location, time));
    }
 
    /**
     * Fire a time range started request.
     *
     * @param location The location of the mouse, where pressed/dragged.
     * @param startTime The starting MMTC
     */
    public void fireTimeRangeSpecificationStarted(Point location, MOMCTimeCodeInterface startTime) {
        dispatchEvent(new MOMCEditScrubberEvent(this, MOMCEditScrubberEvent.TIME_RANGE_SPECIFICATION_STARTED,
                                                location, startTime));
    }
 
    /**
     * Fire a time range request.
     *
     * @param location The location of the mouse, where dragged.
     * @param startTime The starting MMTC
     * @param curTime The current MMTC
     */
    public void fireTimeRangeSpecificationInProgress(Point location, MOMCTimeCodeInterface startTime,
                                                     MOMCTimeCodeInterface curTime) {
        dispatchEvent(new MOMCEditScrubberEvent(this, MOMCEditScrubberEvent.TIME_RANGE_SPECIFICATION_IN_PROGRESS,
                                                location, startTime, curTime));
    }
 
    /**
     * Fire a time range complete request.
     *
     * @param location The location of the mouse, where released.
     * @param startTime The starting MMTC of the range.
     * @param endTime The ending MMTC of the range.
     */
    public void fireTimeRangeSpecificationEnded(Point location, MOMCTimeCodeInterface startTime,
                                                MOMCTimeCodeInterface endTime) {
        dispatchEvent(new MOMCEditScrubberEvent(this, MOMCEditScrubberEvent.TIME_RANGE_SPECIFICATION_ENDED,
                                                location, startTime, endTime));
    }
 
    protected void addMouseListeners() {
        _mouseListener = createMouseGestureListener();
        addMouseListener(_mouseListener);
        // Gesture listeners from createMouseGestureListener also get motion events, which drag
        // tracking depends on.
        if (MouseMotionListener.class.isInstance(_mouseListener)) {
            addMouseMotionListener(_mouseListener);
        }
    }
 
    protected void addKeyListeners() {
        _keyListener = createKeyGestureListener();
        addKeyListener(_keyListener);
    }
 
    /**
     * Each listener gets the method for the event's id; any other id is silently dropped.
     */
    protected void dispatchEvent(MOMCEditScrubberEvent e) {
        MOMCEditScrubberListenerInterface[] listeners = getScrubberListeners();
        int eventID = e.getID();
        for (int i = 0; i < listeners.length; i++) {
            if (eventID == MOMCEditScrubberEvent.TIME_RANGE_SPECIFICATION_IN_PROGRESS) {
                listeners[i].timeRangeSpecificationInProgress(e);
            } else if (eventID == MOMCEditScrubberEvent.NEW_EDIT_REQUESTED) {
                listeners[i].newEditRequested(e);
            } else if (eventID == MOMCEditScrubberEvent.SELECT_EDIT) {
                listeners[i].selectEdit(e);
            } else if (eventID == MOMCEditScrubberEvent.TIME_RANGE_SPECIFICATION_STARTED) {
                listeners[i].timeRangeSpecificationStarted(e);
            } else if (eventID == MOMCEditScrubberEvent.TIME_RANGE_SPECIFICATION_ENDED) {
                listeners[i].timeRangeSpecificationEnded(e);
            } else if (eventID == MOMCEditScrubberEvent.ANNOTATE_EDIT) {
                listeners[i].annotateEdit(e);
            }
        }
    }
 
    /** Override processMouseEvent to drop duplicates. */
    protected void processMouseEvent(MouseEvent me) {
        long when = me.getWhen();
        // Events with the same timestamp as the last one passed are dropped as duplicates, but
        // clicks always pass because a click shares its release's timestamp.
        if (when != _mouseEventLastWhen || me.getID() == MouseEvent.MOUSE_CLICKED) {
            _mouseEventLastWhen = when;
            super.processMouseEvent(me);
        }
    }
 
    /** Mouse event forwarder. */
    private static class _MouseEventForwarder extends MOMouseEventForwarder {
        public _MouseEventForwarder(Component comp) {
            super(comp);
        }
    }
 
    /**
     * The gesture listeners are added before the forwarders are created.
     */
    private void _init(MOMCEditScrubberSelectionBroker selBroker) {
        _selectionBroker = selBroker;
        setOpaque(false);
        addMouseListeners();
        addKeyListeners();
        // pass on mouse and key events.
        new _MouseEventForwarder(this);
        new MOMouseMotionEventForwarder(this);
        new MOMCEditKeyForwarder(this);
    }
 
    private MOMCEditScrubberSelectionBroker _selectionBroker;
    private MouseGestureListener _mouseListener;
    private KeyListener _keyListener;
    private LinkedList _listeners = new LinkedList();
    private long _mouseEventLastWhen;
}
