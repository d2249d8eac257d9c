package com.dalnefen.views;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The listener that makes
 * the scroll bar that's passed into the
 * constructor "auto-scroll" according to the
 * mouse location in the component governed
 * by the scroll bar.
 */
public class MOAutoScrollMouseListener
       extends MouseAdapter
       implements MouseMotionListener, MOViewConstants {

    /**
     * The time delay before the auto scrolling
     * starts for the first time
     */
    public static final int START_SCROLLING_DELAY_MS = 250;

	/**
	 * The time delay between increase in the auto
	 * scroll factor
	 */
    private static final int _INCREASE_FACTOR_TIMEOUT = 500;

    //========================================
    //      Creation
    //========================================

    /**
     * Create an  AutoScrollMouseListener for
     * the specified scroll bar to its default
     * behaviour
     * @param sBar
     */
    public MOAutoScrollMouseListener(JScrollBar sBar) {
        _init(new MOAutoScroller(sBar));
    }

    /**
     * Create an  AutoScrollMouseListener for
     * the specified AutoScroller to its default
     * behaviour
     * @param scroller
     */
    public MOAutoScrollMouseListener(MOAutoScroller scroller) {
        _init(scroller);
    }

    //========================================
    //      Access to the AutoScroller
    //========================================
    /**
     * @return the AutoScroller for the
     * AutoScrollListener
     */
    public MOAutoScroller autoScroller() {
        return _scroller;
    }

    /**
     * @return The scroll bar that's getting
     * auto scrolled
     */
    public JScrollBar scrollBar() {
        return autoScroller().scrollBar();
    }

    /**
     * @return The modifier mask (left mouse
     * button down) that mouse events must
     * carry for auto scrolling to work.
     */
    public int getModifierMask() {
        // Only BUTTON1_DOWN_MASK is tested. Other buttons or keys held at the same time do not
        // block auto scrolling.
        return MouseEvent.BUTTON1_DOWN_MASK;
    }

    //========================================
    //      MouseListener API
    //========================================

    public void mouseExited(MouseEvent me) {
    }

    public void mouseReleased(MouseEvent me) {
        // get the options
        MOAutoScroller scroller = autoScroller();
        int mods = getModifierMask();

        // stop auto scrolling if required
        if ((scroller.isAutoScrolling()) &&
            ((me.getModifiersEx() & mods) != mods)) {
            // Scrolling stops only if the release leaves the required button no longer held. The
            // factor is reset and the region hidden on every release.
            stopAutoScrolling();
        }

        // stop any pending wait once the required button is no longer held
        if ((me.getModifiersEx() & mods) != mods) {
            stopWaitingToScroll();
        }

        // reset the auto scroll factor
        autoScroller().resetAutoScrollFactor();

        // hide the auto scroll region
        scroller.hideAutoScrollRegion();
    }
    //========================================
    //      MouseMotionListener API
    //========================================
    public void mouseDragged(MouseEvent me) {
        int mods = getModifierMask();

        // only respond to drag if we have the correct modifiers
        if ((me.getModifiersEx() & mods) == mods) {
            // get the auto scroller
            MOAutoScroller scroller = autoScroller();

            // show the auto scroll regions (if needed)
            if (!scroller.isShowingAutoScrollRegion()) {
                scroller.showAutoScrollRegion();
            }

            // if we're dragging in the decrease region
            // start decreasing the scroll bar
            //
            if (shouldDecreaseScrollBar(me)) {
                // *** do we really need to increase the
                // decreaseing factor???
                autoScroller().setIncrementingAutoScrollFactor(true);
                startWaitingToScrollInDirection(MOAutoScroller.DECREASING_SCROLL, me);
            } else if (shouldIncreaseScrollBar(me)) {
                // increase the increasing factor and
                // start increasing the scroll bar
                autoScroller().setIncrementingAutoScrollFactor(true);
                startWaitingToScrollInDirection(MOAutoScroller.INCREASING_SCROLL, me);
            } else {
                // otherwise stop waiting and stop
                // auto scrolling
                stopWaitingToScroll();
                stopAutoScrolling();
            }
        }
    }

    public void mouseMoved(MouseEvent me) {
    }



    //========================================
    //      Supporting functionality
    //========================================

    /**
     * Get the active display region of the
     * component that the mouse was on. This
     * is the component bounds shrunk by the
     * size of the insets (if the component
     * is a JComponent)
     * @param comp
     * @return the active bounds
     */
    protected Rectangle getActiveBoundsForComponent(Component comp) {
        Rectangle retVal = new Rectangle(0, 0, 0, 0);

        // calculate the insets of the component
        //
        Insets insets;

        if (JComponent.class.isInstance(comp))
            insets = ((JComponent)(comp)).getInsets();
        else
            insets = new Insets(0, 0, 0, 0);


        // get the component's size
        retVal.setSize(comp.getSize());

        // shrink the returned bounds by the amount of the
        // insets
        retVal.x += insets.left;
        retVal.y += insets.top;
        retVal.width -= ((insets.left + insets.right));
        retVal.height -= ((insets.top + insets.bottom));

        // get the parent of the component
        Container parent = comp.getParent();

        // if the component is inside a JViewport
        // then limit the bounds to the visible area
        if (parent instanceof JViewport) {
            // get the parent size
            Dimension vpSize = parent.getSize();

            // move to the x,y of the component
            retVal.x = comp.getX();
            // Inside a viewport the bounds are rebuilt from the component's position. The inset
            // adjustments made above are overwritten for x and y here.
            retVal.y = comp.getY();

            // test if some of the element is hanging
            // over the left or right ends
            if (retVal.x < 0) {
                // The part of the component hidden left of the viewport is trimmed off. For
                // example, x = -30 and width 200 give width 170 and x 30, which is the first
                // visible column in the component's own coordinates.
                retVal.width += retVal.x;
                retVal.x = -1 * retVal.x;
            }

            if (retVal.getMaxX() > vpSize.width) {
                // The width is clamped to the full viewport width. It is not reduced by x.
                retVal.width = vpSize.width;
            }

            // test if some of theelemnt is hanging
            // over the top or bottom
            if (retVal.y < 0) {
                // Works the same way as the horizontal case. y = -40 with height 500 gives height
                // 460 and y 40.
                retVal.height += retVal.y;
                retVal.y = -1 * retVal.y;
            }

            if (retVal.getMaxY() > vpSize.height) {
                retVal.height = vpSize.height;
            }
        }

        return retVal;
    }

    /**
     * @return the region that needs to scroll
     * down when the component is hit
     */
    protected Rectangle getDecreasingScrollRegion(Component comp) {
        Rectangle retVal = getActiveBoundsForComponent(comp);

        int hitLen = getLengthOfHitZone();

        // if we're in a vertical scroll bar use
        // the height. If not then use the width
        if (scrollBar().getOrientation() == JScrollBar.VERTICAL) {
            // check that we don't overlap
            if (retVal.height < (2 * hitLen)) {
                // The zone is capped at half the active length so the decreasing and increasing
                // zones never overlap. With a height of 14 the zone becomes 7 instead of 10.
                hitLen = retVal.height / 2;
            }

            retVal.height = hitLen;
        } else {
            // check that we don't overlap
            if (retVal.width < (2 * hitLen)) {
                hitLen = retVal.width / 2;
            }

            retVal.width = hitLen;
        }

        return retVal;
    }

    /**
     * @param comp the component the mouse is on
     * @return the region that needs to scroll
     * up when the component is hit
     */
    protected Rectangle getIncreasingScrollRegion(Component comp) {
        Rectangle retVal = getActiveBoundsForComponent(comp);

        int hitLen = getLengthOfHitZone();

        // if we're in a vertical scroll bar use
        // the height. If not then use the width
        if (scrollBar().getOrientation() == JScrollBar.VERTICAL) {
            // check that we don't overlap
            if (retVal.height < (2 * hitLen)) {
                hitLen = retVal.height / 2;
            }

            // move the y to the end of the component's bounds
            retVal.y = (int)(retVal.getMaxY() - hitLen);

            // set the length
            retVal.height = hitLen;
        } else {
            // check that we don't overlap
            if (retVal.width < (2 * hitLen)) {
                hitLen = retVal.width / 2;
            }

            // move the width to the end of the components bounds
            retVal.x = (int)(retVal.getMaxX() - hitLen);

            // set the width
            retVal.width = hitLen;
        }

        return retVal;
    }
	
	
    /**
     * @return the length of a region that
     * if the mouse is within, it will scroll
     * up or down in the direction of the mouse
     */
    protected int getLengthOfHitZone() {
        return 10;
    }

    /**
     * @return - true if the scroll bar should now
     * be decremented
     */
    protected boolean shouldDecreaseScrollBar(MouseEvent me) {
        // get the component and location of the mouse
        Component comp = me.getComponent();
        Point loc = me.getPoint();

        // find the decreasing scroll region
        Rectangle scrollRegion = getDecreasingScrollRegion(comp);

        // check if the point is contained within the regions
        return  scrollRegion.contains(loc);
    }

    /**
     * @return - true if the scroll bar should now
     * be incremented
     */
    protected boolean shouldIncreaseScrollBar(MouseEvent me) {
        boolean retVal = false;

        if (me != null) {
            // get the component and location of the mouse

            Component comp = me.getComponent();
            Point loc = me.getPoint();

            // find the increasing scroll region
            Rectangle scrollRegion = getIncreasingScrollRegion(comp);

            // check if the point is contained within the regions
            retVal  = scrollRegion.contains(loc);
        }

        return retVal;
    }

    /**
     * @return - true if the auto scroll factor
     * should be increased
     */
    protected boolean shouldIncreaseScrollFactor(MouseEvent me) {
        boolean retVal = false;

        if (me != null) {
            // get the component and location of the mouse
            Component comp = me.getComponent();
            Point loc = me.getPoint();

            // get if the mouse is inside the component
            retVal = !comp.getBounds().contains(loc);
        }

        return retVal;
    }

    protected void startAutoScrolling(int direction) {
        // get the auto scroller
        MOAutoScroller scroller = autoScroller();

        // Re-applying the same direction while scrolling is already on is skipped. This avoids
        // needless calls to setAutoScrolling when repeated ticks or drags arrive.
        if (!(scroller.isAutoScrolling()  ) ||
            ( scroller.getAutoScrollDirection() != direction)) {

            // set the direction
            scroller.setAutoScrollDirection(direction);

            // set auto scrolling to be on
            scroller.setAutoScrolling(true);
        }
    }

    protected void startWaitingToScrollInDirection(int direction, MouseEvent me) {
        // get the scroll delayer (starts if necessary)
        _WaitBeforeAutoScrolling delayer = _getSrollDelayer();

        // set the mouse event
        delayer.resetIfNewWaitPoint(me);

        // set the direction
        delayer.setScrollDirection(direction);
    }

    protected void stopAutoScrolling() {
        stopWaitingToScroll();
        autoScroller().setAutoScrolling(false);
    }

    protected void stopWaitingToScroll() {
        // The reference is dropped after stopping, so the next drag into a zone always starts a
        // new wait of START_SCROLLING_DELAY_MS.
        if (_waiter != null) {
            _waiter.setRunning(false);
            _waiter = null;
        }
    }

    //========================================
    //      Local implementation
    //========================================

    private void _init(MOAutoScroller scroller) {
        _scroller = scroller;
    }

    private MouseEvent _getMouseEventForCurrentPosition(Component comp) {
        MouseEvent retVal = null;

        Point curLoc =_getMousePointerLocation();
        if (curLoc != null) {
            // copy curLoc before converting it in place
            Point loc = new Point(curLoc);

            // convert to a local position to pass to the
            // new mouse event we're about to create
            SwingUtilities.convertPointFromScreen(loc, comp);

            // we create a mouse dragged event with the
            // left button held down
            // at the location of the mouse
            retVal = new MouseEvent(comp,
                                    MouseEvent.MOUSE_DRAGGED,
                                    System.currentTimeMillis(),
                                    MouseEvent.BUTTON1_DOWN_MASK,
                                    loc.x,
                                    loc.y,
                                    0,
                                    false);

        }
        return retVal;
    }

    /**
     * This code is here to get the current location of the
     * mouse pointer. If we cannot access it or it is not
     * supported, we will just return null.
     * We won't log anything to prevent getting the log
     * flooded with exceptions.
     * @return the pointer location on screen, or null
     */
    private Point _getMousePointerLocation() {
        Point retVal = null;

        try {
            if (_pointerInfoMethod == null) {
                // MouseInfo is looked up reflectively and the Method objects are cached after the
                // first successful lookup. If it fails, every call retries and returns null.
                Class mouseInfoClass = Class.forName("java.awt.MouseInfo");
                _pointerInfoMethod = mouseInfoClass.getMethod("getPointerInfo");
            }
            Object pointerInfo = _pointerInfoMethod.invoke(null);

            if (_getLocationMethod == null) {
                _getLocationMethod = pointerInfo.getClass().getMethod("getLocation");
            }
            // This is a screen position. Callers convert it to component coordinates.
            retVal = (Point) _getLocationMethod.invoke(pointerInfo);
        } catch (Exception e) {
            // not available: return null without logging
        }

        return retVal;
    }

    /**
     *   Start the wait before an auto scroll starts
     */
    private _WaitBeforeAutoScrolling _getSrollDelayer() {
        // A waiter that has been stopped is never revived. A fresh one is created with its own
        // timer, direction and wait point.
        if ((_waiter == null) ||
           (!_waiter.isRunning())) {
            _waiter = new _WaitBeforeAutoScrolling();
        }

        return _waiter;
    }

    //========================================
    //      inner class the fires timed events
    //========================================

    private class _WaitBeforeAutoScrolling implements ActionListener {

        //========================================
        //      Creation
        //========================================

        public _WaitBeforeAutoScrolling() {
            // make the timer run regularely
            _timer.setRepeats(true);

            // start the timer
            _timer.start();

            // start waiting
            resetWaitStartTime();
        }

        //========================================
        //      Access
        //========================================

        public Timer timer() {
            return _timer;
        }

        public boolean isRunning() {
            return _isRunning;
        }

        public void setRunning(boolean flag) {
            if (flag != _isRunning) {
                _isRunning = flag;
                if (flag) {
                    _timer.start();
                } else {
                    _timer.stop();
                }
            }
        }

        public long getWaitStartTime() {
            return _waitStartTime;
        }

        public void resetWaitStartTime() {
            _waitStartTime = System.currentTimeMillis();

            // must retstart the timer here otherwise we will start
            // scrolling too quickly after the wait start time
            _timer.restart();
        }

        public void resetIfNewWaitPoint(MouseEvent me) {
            Point loc = me.getPoint();

            // Only a real change of position restarts the wait. Repeated drag events at the same
            // point keep the original start time, so holding still in a zone still lets the delay
            // run out.
            if (!loc.equals(_waitLoc)) {
                _waitLoc = new Point(loc);

                _mouseEvent = me;
                resetWaitStartTime();
            }
        }

        public int getScrollDirection() {
            return _direction;
        }

        public void setScrollDirection(int direction) {
            _direction = direction;
        }

        public boolean shouldContinueScrolling() {
            boolean retVal = false;

            // get the current scroll direction
            int dir = getScrollDirection();

            // get mouse event for the current location
            MouseEvent me =
                MOAutoScrollMouseListener.this
                    ._getMouseEventForCurrentPosition(_mouseEvent.getComponent());

            // check if we could get the mouse position
            if (me == null) {
                // return true so we keep scrolling
                retVal = true;
            }
            // should we decrease the scroll bar?
            else if ((dir == MOAutoScroller.DECREASING_SCROLL) &&
                    (MOAutoScrollMouseListener.this
                        .shouldDecreaseScrollBar(me)) ) {
                retVal = true;
            }
            // or should we increase the scroll bar
            else if ((dir == MOAutoScroller.INCREASING_SCROLL) &&
                   (MOAutoScrollMouseListener.this
                        .shouldIncreaseScrollBar(me))) {
                retVal = true;
            }

            return retVal;
        }

        /**
         * Called every time the timer fires. Starts
         * scrolling once the scroll delay has expired
         * and stops it when the mouse leaves the region
         * @param e - the events that's getting handled
         */
        public void actionPerformed(ActionEvent e) {
            // check that we're actually running
            if (isRunning() ) {
                // if we're already scrolling just continue
                if (_isScrolling) {
                    // Runs on every tick once scrolling has begun. Scrolling stops as soon as the
                    // live pointer leaves the hit zone for the current direction, even if no new
                    // drag event arrives.
                    if (!shouldContinueScrolling()) {
                        MOAutoScrollMouseListener.this.stopAutoScrolling();
                        _stop();
                    }
                } else {
                    // compare the current time vs the wait start time
                    long curTime = System.currentTimeMillis();
                    // The delay is measured from the last time the mouse moved to a new point, not
                    // from when the timer started. With a 50 ms timer tick and a 250 ms delay,
                    // scrolling begins on roughly the fifth tick after the mouse stops moving
                    // inside a hit zone.
                    if ((curTime - getWaitStartTime()) >= START_SCROLLING_DELAY_MS) {
                        // make really sure that we should scroll
                        // because we might have scrolled to the location
                        // by the time we get around to scrolling

                        if (shouldContinueScrolling()) {
                            MOAutoScrollMouseListener.this.startAutoScrolling(getScrollDirection());
                            _isScrolling = true;

                            // don't stop the timer yet because
                            // we might want to stop scrolling
                            // if the mouse later moves into the document
                        } else {
                            _stop();
                        }

                    }
                }
            }
        }

        //========================================
        //      local implementation
        //========================================

        private void _stop() {
            // stop the timer
            setRunning(false);

            // null stuff out
            _mouseEvent = null;
            // After this the timer is null. setRunning(false) has already cleared _isRunning, so
            // _getSrollDelayer replaces this waiter rather than reusing it, and setRunning(true)
            // must never be called on it.
            _timer = null;
        }

        //========================================
        //      attributes
        //========================================
        private int _direction;
        /**
         * Starts as true because the constructor starts the timer right away.
         */
        private boolean _isRunning = true;
        private boolean _isScrolling = false;
        private MouseEvent _mouseEvent;
        /**
         * Ticks every 50 ms. The first tick also waits 50 ms, since Timer uses the same value as
         * its initial delay.
         */
        private Timer _timer = new Timer(50, this);
        private Point _waitLoc;
        private long _waitStartTime;
    }

    //*******************************************
    //      attributes
    //

    private Method _getLocationMethod;
    private MOAutoScroller _scroller;
    private Method _pointerInfoMethod;
    private _WaitBeforeAutoScrolling _waiter;
}
