package com.dalnefen.views;

import com.dalnefen.util.MOThreadPool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Class which handles automatically scrolling a JScrollBar.
 */
public class MOAutoScroller
{
    /** Indicates that the underlying scrollbar should decrease in value. */
    static public final int DECREASING_SCROLL = -1;

    /** Indicates that the underlying scrollbar should increase in value. */
    static public final int INCREASING_SCROLL = 1;

    //~ Constructors .......................................................................

    /**
     * Constructor.
     */
    public MOAutoScroller(JScrollBar sBar)
    {
        super();

        _init(sBar);
    }

    //~ Methods ............................................................................

    /** Returns the scroll bar controlled by the receiver. */
    public JScrollBar scrollBar()
    {
        return _scrollBar;
    }

    /**
     * Returns the direction of the scrolling for the receiver. Can be INCREASING_SCROLL
     * or DECREASING_SCROLL.
     */
    public int getAutoScrollDirection()
    {
        return _direction;
    }

    /**
     * Sets the direction to scroll the underlying scroll bar. Can be INCREASING_SCROLL or
     * DECREASING_SCROLL. <br>
     * <br>
     * Restarts the auto scroller if nessecary.
     */
    public void setAutoScrollDirection(int direction)
    {
        if (direction != _direction)
        {
            // Remember the running state so a direction change mid-scroll restarts the worker
            // instead of leaving it stopped.
            boolean wasScrolling = isAutoScrolling();

            // Stopping first discards the current worker; restarting below builds a new one, which
            // also resets the factor to 5 and the increment to its initial value.
            setAutoScrolling(false);

            _direction = direction;

            setAutoScrolling(wasScrolling);
        }
    }

    /** Returns whether or not the receiver is automatically scrolling. */
    public boolean isAutoScrolling()
    {
        return _isScrolling;
    }

    /**
     * Starts or stops the receiver from automatically scrolling.
     */
    public void setAutoScrolling(boolean flag)
    {
        if (flag != _isScrolling)
        {
            // Only stop when going from running to stopped; a fresh start must not call stop on a
            // null worker.
            if (_isScrolling)
            {
                stopAutoScroll();
            }

            // The flag is set before startAutoScroll so isAutoScrolling is already true while the
            // worker begins running.
            _isScrolling = flag;

            if (flag)
            {
                startAutoScroll();
            }
        }
    }

    /**
     * Returns the current value of the factor which is used by the receiver when scrolling
     * the underlying scrollbar. The larger the value, the faster the scrolling.
     */
    public float getAutoScrollFactor()
    {
        return _scrollFactor;
    }

    /**
     * Decreases the internal value of the factor which is used by the receiver when
     * scrolling the underlying scrollbar.
     */
    public void decreaseAutoScrollFactor()
    {
        float factor = getAutoScrollFactor();

        /* Make sure we drop the scroll factor increment if we've
         * decreased past the currently set scroll factor increment factor.
         */
        if (factor - _scrollFactorIncrement < (_scrollFactorIncrement / 10f))
        {
            _scrollFactorIncrement /= 10f;
        }

        // A non-positive result is ignored by setAutoScrollFactor, so the factor never reaches
        // zero.
        setAutoScrollFactor(factor - _scrollFactorIncrement);
    }

    /**
     * Increases the internal value of the factor which is used by the receiver when
     * scrolling the underlying scrollbar.
     */
    public void increaseAutoScrollFactor()
    {
        float factor = getAutoScrollFactor();

        factor += _scrollFactorIncrement;

        // Increase the scroll factor increment if we need to speed up
        // our acceleration.
        if (factor >= (10 * _scrollFactorIncrement))
        {
            _scrollFactorIncrement *= 10f;
        }

        setAutoScrollFactor(factor);
    }

    /**
     * Resets the internal value of the factor to the initial scroll factor increment
     * value.
     */
    public void resetAutoScrollFactor()
    {
        // Only the step is reset; the current factor stays as it is until the next
        // startAutoScroll.
        _scrollFactorIncrement = getInitialScrollFactorIncrement();
    }

    /**
     * Returns whether or not the receiver is incrementing its value of the factor which is
     * used by the receiver when scrolling the underlying scrollbar.
     */
    public boolean isIncrementingAutoScrollFactor()
    {
        boolean retVal = false;

        // Without a running worker there is nothing incrementing, so this reports false.
        if (_scrollThread != null)
        {
            retVal = _scrollThread.isIncrementingFactor();
        }

        return retVal;
    }

    /**
     * Starts or stops the receiver from automatically incrementing its value of the factor
     * which is used by the receiver when scrolling the underlying scrollbar. The speed at
     * which this value is incremented is controlled by the internal increment value which
     * is adjusted as the auto scroll factor value changes.
     */
    public void setIncrementingAutoScrollFactor(boolean flag)
    {
        // With no worker the request is dropped; it is not remembered for the next start.
        if (_scrollThread != null)
        {
            _scrollThread.setIncrementingFactor(flag);
        }
    }

    /**
     * Returns whether or not the receiver is currently displaying the auto scroll region
     * within the associated scroller.
     */
    public boolean isShowingAutoScrollRegion()
    {
        return _showAutoScrollRegion;
    }

    /**
     * Shows an auto scroll region within the associated scroller.
     */
    public void showAutoScrollRegion()
    {
        if (!_showAutoScrollRegion)
        {
            _showAutoScrollRegion = true;
            // Repaint so the render delegate draws or clears the region; getScrollComponent may be
            // null if the scroll bar had no parent, which would fail here.
            getScrollComponent().repaint();
        }
    }

    /**
     * Hides the auto scroll region within the associated scroller, if any.
     */
    public void hideAutoScrollRegion()
    {
        if (_showAutoScrollRegion)
        {
            _showAutoScrollRegion = false;
            getScrollComponent().repaint();
        }
    }

    /**
     * Returns the initial increment value which is used by the receiver as it automatically
     * updates its underlying scroll factor for speeding up during auto scrolling.
     */
    protected float getInitialScrollFactorIncrement()
    {
        return 1f;
    }

    /** Returns the length of the region along the edge of the scroller. */
    protected int getLengthOfHitZone()
    {
        return 10;
    }

    /**
     * Returns the render delegage which is responsible for displaying the auto scroll
     * region for the component being scrolled.
     */
    protected MORenderDelegateInterface getRenderDelegate()
    {
        if (_renderDelegate == null)
        {
            _renderDelegate = new AutoScrollRegionRenderDelegate(scrollBar());
        }

        return _renderDelegate;
    }

    /**
     * Returns the an object which responsible for managing render delegates and displaying
     * the auto scroll region for the indicated component.
     */
    protected MORenderDelegateOwnerInterface getRenderDelegateOwnerForComponent(
        Component comp)
    {
        // Search order: the component itself, then a scroll pane's viewport, then the viewport's
        // view. The first owner found is used, and null means no region is drawn.
        MORenderDelegateOwnerInterface retVal = null;

        if (comp instanceof MORenderDelegateOwnerInterface)
        {
            retVal = (MORenderDelegateOwnerInterface)comp;
        }
        else if (comp instanceof JScrollPane)
        {
            JViewport vp = ((JScrollPane)comp).getViewport();

            if (vp instanceof MORenderDelegateOwnerInterface)
            {
                retVal = (MORenderDelegateOwnerInterface)vp;
            }
            else
            {
                Component view = vp.getView();

                if (view instanceof MORenderDelegateOwnerInterface)
                {
                    retVal = (MORenderDelegateOwnerInterface)view;
                }
            }
        }

        return retVal;
    }

    /**
     * Returns (if any) the component being scrolled by the underlying scroll bar.
     */
    protected JComponent getScrollComponent()
    {
        return _scrollComponent;
    }

    /**
     * Scroll the underlying scrollbar by current factored value of the increment.
     */
    protected void scroll()
    {
        JScrollBar sBar = scrollBar();
        int dir = getAutoScrollDirection();
        int value = sBar.getValue();

        // Each tick moves by direction times factor times 4, truncated to int. Example: factor 5
        // moves 20 units per tick; with a 50 ms wait that is roughly 400 units a second.
        value += (dir * getAutoScrollFactor() * 4);

        // Clamp only on the side being moved toward; the scroll bar model also keeps the value
        // within its own range.
        if (dir > 0)
        {
            int max = sBar.getMaximum();

            if (value > max)
            {
                value = max;
            }
        }
        else
        {
            int min = sBar.getMinimum();

            if (value < min)
            {
                value = min;
            }
        }

        boolean wasShowing = isShowingAutoScrollRegion();

        try
        {
            // Hide the region while the value changes; it is restored afterwards.
            if (wasShowing)
            {
                hideAutoScrollRegion();
            }

            sBar.setValue(value);
        }
        finally
        {
            if (wasShowing)
            {
                showAutoScrollRegion();
            }
        }
    }

    /**
     * Updates the value of the factor which is used by the receiver when scrolling the
     * underlying scrollbar.
     */
    protected void setAutoScrollFactor(float factor)
    {
        // Zero and negative factors are ignored, keeping the scroll moving in the chosen
        // direction.
        if (factor > 0f)
        {
            _scrollFactor = factor;
        }
    }

    /**
     * Updates the receiver so it knows what component is being scrolled. This method is to
     * be used by subclasses only.
     */
    protected void setScrollableComponent(JComponent comp)
    {
        // The same delegate instance is moved from the old owner to the new one, so it is never
        // registered with two components at once.
        if (_scrollComponent != comp)
        {
            // Remove the scroll component's render delegate if nessecary.
            if (_scrollComponent != null)
            {
                MORenderDelegateOwnerInterface delegateOwner =
                    getRenderDelegateOwnerForComponent(_scrollComponent);

                if (delegateOwner != null)
                {
                    delegateOwner.removeRenderDelegate(getRenderDelegate());
                }
            }

            _scrollComponent = comp;

            if (comp != null)
            {
                // Add our render delegate to the new scroll component, if needed
                MORenderDelegateOwnerInterface delegateOwner =
                    getRenderDelegateOwnerForComponent(comp);

                if (delegateOwner != null)
                {
                    delegateOwner.addRenderDelegate(getRenderDelegate());
                }
            }
        }
    }

    /**
     * Starts the scrolling of the underlying scroll bar.
     */
    protected void startAutoScroll()
    {
        // Every start begins from the same speed: increment from getInitialScrollFactorIncrement
        // and factor 5.
        _scrollFactorIncrement = getInitialScrollFactorIncrement();

        setAutoScrollFactor(5f);

        // The worker field is assigned before the pool starts it, so stopAutoScroll can always
        // reach the running worker.
        _scrollThread = new _AutoScrollIncrementer(this);
        MOThreadPool.sharedThreadPool().start(_scrollThread);
    }

    /**
     * Stops the scrolling of the underlying scroll bar.
     */
    protected void stopAutoScroll()
    {
        if (_scrollThread != null)
        {
            _scrollThread.stop();
            _scrollThread = null;
        }
    }

    //~ Methods (private) ..................................................................

    private void _init(JScrollBar sBar)
    {
        _scrollBar = sBar;

        // The parent must be a JComponent or this cast throws; a null parent leaves no scroll
        // component.
        setScrollableComponent((JComponent)sBar.getParent());

    }

    //~ Inner Classes ......................................................................

    /**
     * Implements the MORenderDelegateInterface contract which allows the object to be
     * added as a render delegate on the component being scrolled. This render delegate is
     * added/removed to/from the components as they become scrollable by the receiver, and
     * displays the auto scroll regions.
     */
    protected class AutoScrollRegionRenderDelegate implements MORenderDelegateInterface
    {
        public AutoScrollRegionRenderDelegate(JScrollBar scrollBar)
        {
            super();

            _scrollbar = scrollBar;
        }

        /**
         * Returns the scrollbar associated with the receiver.
         */
        public JScrollBar getScrollBar()
        {
            return _scrollbar;
        }

        /**
         * Returns the underlying scroll bar model.
         */
        public BoundedRangeModel getModel()
        {
            return getScrollBar().getModel();
        }

        /**
         * Returns whether or not the value of the model is above its minimum.
         */
        public boolean shouldShowDecreaseRegion()
        {
            BoundedRangeModel model = getModel();

            return model.getValue() > model.getMinimum();
        }

        /**
         * Returns whether or not the value of the model can still increase.
         */
        public boolean shouldShowIncreaseRegion()
        {
            BoundedRangeModel model = getModel();

            // Compare against maximum minus extent, since that is the highest value the model can
            // hold.
            return model.getValue() < (model.getMaximum() - model.getExtent());
        }

        /** Renders the auto scroll region for the the component being scrolled. */
        public void paint(Component comp, Graphics g, Insets renderInsets)
        {
            if (!isShowingAutoScrollRegion())
            {
                return;
            }

            // Null render insets are treated as zero so the additions below always work.
            if (renderInsets == null)
            {
                renderInsets = _ZERO_INSETS;
            }

            Color clr = g.getColor();

            // Get the bounds of the region
            Insets insets = ((JComponent)comp).getInsets();

            insets.left += renderInsets.left;
            insets.right += renderInsets.right;
            insets.top += renderInsets.top;
            insets.bottom += renderInsets.bottom;

            Dimension size = comp.getSize();
            Rectangle b =
                new Rectangle(
                    insets.left,
                    insets.top,
                    size.width - (insets.left + insets.right),
                    size.height - (insets.top + insets.bottom));

            Color fg = comp.getForeground();
            // Use the foreground colour at alpha 128 so the content stays visible under the
            // region.
            Color regionColor = new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), 128);

            int hitZoneLength = getLengthOfHitZone();

            if (shouldShowDecreaseRegion())
            {
                // Paint the decrease section of the track
                Rectangle regionBounds = getDecreaseBounds(b, hitZoneLength);
                Icon decreaseIcon = getDecreaseIcon();

                paintRegionInBounds(
                    (JComponent)comp,
                    g,
                    regionBounds,
                    regionColor,
                    decreaseIcon);
            }

            if (shouldShowIncreaseRegion())
            {
                // Paint the increase section of the track
                Rectangle regionBounds = getIncreaseBounds(b, hitZoneLength);
                Icon increaseIcon = getIncreaseIcon();

                paintRegionInBounds(
                    (JComponent)comp,
                    g,
                    regionBounds,
                    regionColor,
                    increaseIcon);
            }

            g.setColor(clr);
        }

        /**
         * Returns the bounds for the decrease region of the associated the track.
         */
        private Rectangle getDecreaseBounds(Rectangle b, int hitZoneLength)
        {
            if (getScrollBar().getOrientation() == JScrollBar.HORIZONTAL)
            {
                Rectangle b1 = new Rectangle(b);
                // The region covers 3/4 of the cross-axis, centred. Example: height 40 gives 30,
                // shifted down by 20 - 15 = 5.
                int newHeight = ((b1.height * 3) / 4);

                b1.y += ((b1.height / 2) - (newHeight / 2));
                b1.height = newHeight;
                b1.width = hitZoneLength;

                return b1;
            }

            Rectangle b1 = new Rectangle(b);
            int newWidth = ((b1.width * 3) / 4);

            b1.x += ((b1.width / 2) - (newWidth / 2));
            b1.width = newWidth;
            b1.height = hitZoneLength;

            return b1;
        }

        /** Returns the arrow icon for the track's decrease region. */
        private Icon getDecreaseIcon()
        {
            Icon retVal = null;

            if (getScrollBar().getOrientation() == JScrollBar.HORIZONTAL)
            {
                retVal =
                    new ImageIcon(
                        autoScrollerClass("com.dalnefen.views.MOAutoScroller")
                            .getResource("WhiteAutoScrollDirectionArrowLeft.png"));
            }
            else
            {
                retVal =
                    new ImageIcon(
                        autoScrollerClass("com.dalnefen.views.MOAutoScroller")
                            .getResource("WhiteAutoScrollDirectionArrowUp.png"));
            }

            return retVal;
        }

        /** Returns the arrow icon for the track's increase region. */
        private Icon getIncreaseIcon()
        {
            Icon retVal = null;

            if (getScrollBar().getOrientation() == JScrollBar.HORIZONTAL)
            {
                retVal =
                    new ImageIcon(
                        autoScrollerClass("com.dalnefen.views.MOAutoScroller")
                            .getResource("WhiteAutoScrollDirectionArrowRight.png"));
            }
            else
            {
                retVal =
                    new ImageIcon(
                        autoScrollerClass("com.dalnefen.views.MOAutoScroller")
                            .getResource("WhiteAutoScrollDirectionArrowDown.png"));
            }

            return retVal;
        }

        /**
         * Returns the bounds for the increase region of the associated the track.
         */
        private Rectangle getIncreaseBounds(Rectangle b, int hitZoneLength)
        {
            if (getScrollBar().getOrientation() == JScrollBar.HORIZONTAL)
            {
                Rectangle b1 = new Rectangle(b);
                int newHeight = ((b1.height * 3) / 4);

                b1.y += ((b1.height / 2) - (newHeight / 2));
                b1.height = newHeight;
                // Move the region to the far edge so it covers the last hitZoneLength pixels.
                b1.x += ((b1.width - hitZoneLength));
                b1.width = hitZoneLength;

                return b1;
            }

            Rectangle b1 = new Rectangle(b);
            int newWidth = ((b1.width * 3) / 4);

            b1.x += ((b1.width / 2) - (newWidth / 2));
            b1.width = newWidth;
            b1.y += ((b1.height - hitZoneLength));
            b1.height = hitZoneLength;

            return b1;
        }

        /**
         * Paints the passed in region with the passed in color and arrow icon.
         */
        private void paintRegionInBounds(
            JComponent comp,
            Graphics g,
            Rectangle bounds,
            Color regionColor,
            Icon arrowIcon)
        {
            g.setColor(regionColor);

            // Use the shorter side as the corner diameter so the ends become fully rounded caps.
            int radius = bounds.height;

            if (bounds.width < bounds.height)
            {
                radius = bounds.width;
            }

            RoundRectangle2D rect =
                new RoundRectangle2D.Float(
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    radius,
                    radius);

            ((Graphics2D)g).fill(rect);

            if (arrowIcon != null)
            {
                int iconWidth = arrowIcon.getIconWidth();
                int iconHeight = arrowIcon.getIconHeight();

                int x = bounds.x + (bounds.width / 2) - (iconWidth / 2);
                int y = bounds.y + (bounds.height / 2) - (iconHeight / 2);

                arrowIcon.paintIcon(comp, g, x, y);
            }
        }

        private JScrollBar _scrollbar;
    }

    /**
     * Simple class which operates as a Runnable to increase the value of the the
     * underlying scroller.
     */
    private static class _AutoScrollIncrementer implements Runnable
    {
        public _AutoScrollIncrementer(MOAutoScroller scroller)
        {
            super();

            _scroller = scroller;
        }

        public boolean isIncrementingFactor()
        {
            synchronized (_incrementFactorLock)
            {
                return _shouldIncrementFactor;
            }
        }

        public boolean isRunning()
        {
            synchronized (_shouldRunLock)
            {
                return _shouldRun;
            }
        }

        public void setIncrementingFactor(boolean flag)
        {
            synchronized (_incrementFactorLock)
            {
                _shouldIncrementFactor = flag;

                if (flag)
                {
                    _incrementFactorTime = System.currentTimeMillis();
                    _incrementFactorRunner =
                        new Runnable()
                        {
                            public void run()
                            {
                                _scroller.increaseAutoScrollFactor();
                            }
                        };
                }
                else
                {
                    _incrementFactorRunner = null;
                }
            }
        }

        public void stop()
        {
            synchronized (_shouldRunLock)
            {
                _shouldRun = false;
                _shouldRunLock.notify();
            }
        }

        public void run()
        {
            _scrollRunner =
                new Runnable()
                {
                    public void run()
                    {
                        _scroller.scroll();
                    }
                };

            while (true)
            {
                try
                {
                    Runnable factorRunner = null;

                    // The scroll runs on the event thread, and this thread waits for it before
                    // checking the factor or sleeping.
                    SwingUtilities.invokeAndWait(_scrollRunner);

                    synchronized (_incrementFactorLock)
                    {
                        if (_shouldIncrementFactor)
                        {
                            long now = System.currentTimeMillis();

                            // The factor increases at most once per _INCREMENT_FACTOR_TIME (100
                            // ms), whatever the scroll rate.
                            if ((now - _incrementFactorTime)
                                >= _INCREMENT_FACTOR_TIME)
                            {
                                _incrementFactorTime = now;
                                // Copy the runner out under the lock but run it after releasing
                                // the lock, so the event thread never waits on this lock while
                                // this thread waits on it.
                                factorRunner = _incrementFactorRunner;
                            }
                        }
                    }

                    if (factorRunner != null)
                    {
                        SwingUtilities.invokeAndWait(factorRunner);
                    }

                    synchronized (_shouldRunLock)
                    {
                        // Wait instead of sleeping so stop's notify ends the 50 ms pause at once.
                        _shouldRunLock.wait(50);
                    }
                }
                catch (InterruptedException e)
                {
                }
                catch (InvocationTargetException ite)
                {
                    ite.printStackTrace();
                    // A failure thrown by scroll or the factor update stops this worker; the outer
                    // flag _isScrolling stays true.
                    stop();
                }

                if (!isRunning())
                {
                    break;
                }
            }
        }

        private Object _incrementFactorLock = new Object();
        private MOAutoScroller _scroller;
        private Runnable _scrollRunner;
        private Runnable _incrementFactorRunner;
        private long _incrementFactorTime;
        private boolean _shouldIncrementFactor;
        private boolean _shouldRun = true;
        private Object _shouldRunLock = new Object();
    }

    private int _direction = INCREASING_SCROLL;
    private AutoScrollRegionRenderDelegate _renderDelegate;
    private JScrollBar _scrollBar;
    private JComponent _scrollComponent;
    private _AutoScrollIncrementer _scrollThread;
    private boolean _isScrolling = false;
    private boolean _showAutoScrollRegion;
    private float _scrollFactor;
    private float _scrollFactorIncrement;

    private static final int _INCREMENT_FACTOR_TIME = 100;
    private static final Insets _ZERO_INSETS = new Insets(0, 0, 0, 0);

    //~ Static fields/initializers .........................................................

    static Class autoScrollerClass;

    private static Class autoScrollerClass(String clsName)
    {
        // The Class is looked up once and cached; an unloadable name raises NoClassDefFoundError.
        return autoScrollerClass != null
            ? autoScrollerClass
            : (autoScrollerClass = loadClass(clsName));
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

}
