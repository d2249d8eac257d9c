package com.dalnefen.merlin.client.imagetools;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class controls an MOMCImageEditorView: the zoom of its image
 * detail view, the rotation, the positioning of its scroll bars and
 * the pan tool on its toolbar.
 *
 * @see MOMCImageDetailView
 */
public class MOMCImageEditorController
{
    //
    // CONSTRUCTORS
    //
    /**
     * Create a new MOMCImageEditorController for the intended image editor view.
     */
    public MOMCImageEditorController(MOMCImageEditorView editorView)
    {
        _init(editorView);
    }

    //
    // PUBLIC METHODS
    //
    /**
     * Returns the image editor view managed by this controller.
     */
    public MOMCImageEditorView getImageEditorView()
    {
        return _imageEditorView;
    }

    /**
     * Returns the MOMCImageDetailView being managed by this controller.
     */
    public MOMCImageDetailView getImageDetailView()
    {
        return getImageEditorView().getImageDetailView();
    }

    /**
     * Returns the current image being viewed (at the native dpi).
     */
    public Image getImage()
    {
        return getImageDetailView().getImage();
    }

    /**
     * Set the image for this view at the native DPI.
     */
    public void setImage(Image image)
    {
        getImageDetailView().setImage(image);
    }

    /**
     * Set an image in the working image buffer at the native DPI.
     * @param image
     */
    public void updateImageInPlace(Image image)
    {
        getImageDetailView().updateImageInPlace(image);
    }

    /**
     * Returns the current zoom factor used for this image on the
     * users screen.
     */
    public float getZoomFactor()
    {
        return getImageDetailView().getScale();
    }

    /**
     * Sets the factor applied to the natural dpi resolution
     * of the image when drawing it on the users screen, and
     * updates the zoom panel's percent accordingly.
     */
    public void setZoomFactor(float factor)
    {
        getImageDetailView().setScale(factor);
        // The percent is rounded from the factor, so 0.333 shows as 33.
        getZoomPanelForEditor(getImageEditorView()).setZoomPercent(Math.round(factor * 100));
    }

    /**
     * Sets the controllers zoom factor so that an image of the given
     * size (adjusted for the current rotation) fits in the editor's
     * image view.
     */
    public void setZoomFactorToAccommodateImageSize(Dimension imageSize)
    {
        double angle = getAngleOfRotation();

        // The rectangle is rotated about its origin, and only the size of its bounding box is
        // kept. Example: a 100x50 image turned by 90 degrees needs a 50x100 fit area.
        final Rectangle imageRect = new Rectangle(
            0, 0, imageSize.width, imageSize.height);

        // Adjust the size for rotation.
        imageSize =
            AffineTransform.getRotateInstance(angle)
                            .createTransformedShape(imageRect)
                            .getBounds()
                            .getSize();

        JComponent imageView = getImageEditorView().getImageView();
        final Insets viewInsets = imageView.getInsets();
        Dimension viewSize = imageView.getSize();

        // Allow for Borders on the JPanel
        Insets insets = imageView.getInsets();

        // Extra margin kept free around the image.
        final int pad = 4;

        // The width and height are clamped at 0 so that a view smaller than its borders cannot
        // produce a negative scale.
        viewSize.width -=  (insets.left + insets.right + pad);
        if (viewSize.width < 0)
        {
            viewSize.width = 0;
        }

        viewSize.height -= (insets.top + insets.bottom + pad);
        if (viewSize.height < 0)
        {
            viewSize.height = 0;
        }

        // The view insets are subtracted a second time here, after the clamp. viewInsets and
        // insets come from the same getInsets call, so the result can still go negative when the
        // borders exceed the view.
        viewSize.width  -= (viewInsets.left + viewInsets.right);
        viewSize.height -= (viewInsets.top + viewInsets.bottom);

        float wFactor, hFactor;

        // Each axis gives its own fit factor. The smaller one is used so the whole image fits both
        // ways. Example: view 800x600 and image 1600x600 give 0.5 and 1.0, so 0.5 is chosen.
        wFactor = _computeScaleFactor(imageSize.width, viewSize.width);
        hFactor = _computeScaleFactor(imageSize.height, viewSize.height);

        float zoomFactor;

        if (wFactor < hFactor)
            zoomFactor = wFactor;
        else
            zoomFactor = hFactor;

        setZoomFactor(zoomFactor);
    }

    /**
     * Returns the DPI resolution assumed by the zoom tool.
     */
    public float getZoomResolution()
    {
        return _zoomResolution;
    }

    /**
     * Sets the DPI resolution assumed by the zoom tool.
     * <p>
     * Note: The value is only stored by this controller.
     */
    public void setZoomResolution(float dpi)
    {
        _zoomResolution = dpi;
    }

    /**
     * Returns the current angle of rotation for this image (in radians).
     */
    public double getAngleOfRotation()
    {
        return getImageDetailView().getAngleOfRotation();
    }

    /**
     * Returns the current point of rotation for this image (as a proportion
     * of the height and width of this images bounds).  A null is returned
     * if no rotation is active (because the center-of-rotation would not
     * matter).
     */
    public MOMCProportionPoint getOriginOfRotation()
    {
        // An exact comparison against 0 radians. Any non-zero angle, however small, returns the
        // stored origin.
        if (getAngleOfRotation() == 0)
            return null;

        return getImageDetailView().getOriginOfRotation();
    }

    /**
     * Sets the angle of rotation for this image (in radians).
     */
    public void setAngleOfRotation(double angle)
    {
        setAngleOfRotation(angle, null);
    }

    /**
     * Sets the angle of rotation and the point of origin for the
     * rotation. The originOfRotation is interpreted as a proportion
     * of the height and width of the image.
     */
    public void setAngleOfRotation(double angle, MOMCProportionPoint originOfRotation)
    {
        getImageDetailView().setAngleOfRotation(angle, originOfRotation);
        getImageEditorView().getImageView().validate();
    }

    /**
     * Returns true if the scroll bar listeners are currently attached
     * to the scroll bars.
     */
    public boolean isScrollBarAutoPositioningEnabled()
    {
        boolean retVal = false;

        if (_vScrollBarListener != null)
        {
            // Deactivation clears the listener's scroll bar rather than discarding the listener. A
            // null bar therefore means detached, and only the vertical listener is checked.
            retVal = _vScrollBarListener.getScrollBar() != null;
        }

        return retVal;
    }

    /**
     * Sets the boolean indicating whether the scroll bars should attempt to
     * maintain their previous position or simply be left at their default
     * position.
     */
    public void setScrollBarAutoPositioningEnabled(boolean flag)
    {
        // Returning early on an unchanged flag avoids adding the same listeners to the models
        // twice.
        if (flag == isScrollBarAutoPositioningEnabled())
        {
            return;
        }

        if (flag)
            activateScrollBarListeners();
        else
            deactivateScrollBarListeners();
    }


    /**
     * Returns the MOMCPanTool associated with the image editor view
     * being managed by this controller.
     */
    public MOMCPanTool getPanTool()
    {
        if (_panTool == null)
        {
            _panTool = new MOMCPanTool(
                (JScrollPane)getImageEditorView().getImageView());
        }
        return _panTool;
    }

    /**
     * Adds the various MOMCImageEditorToolInterface objects to the editor view
     * this controller is managing.
     */
    public void addToolsToToolbar(MOMCImageEditorToolbar tb)
    {
        if (tb != null)
            tb.addImageEditorTool(getPanTool());
    }

    /**
     * Attaches the listeners that keep the scroll bars at their previous
     * relative position whenever their range changes.
     */
    protected void activateScrollBarListeners()
    {
        JScrollPane sPane = getDetailScrollPaneForEditor(getImageEditorView());

        if (sPane != null)
        {
            JScrollBar sBar = sPane.getHorizontalScrollBar();
            if (_hScrollBarListener == null)
                _hScrollBarListener = new _ScrollBarChangeListener(sBar);
            else
                _hScrollBarListener.setScrollBar(sBar);
            // The listener is added to the bar's model, not to the bar, so that range and extent
            // changes reach it.
            sBar.getModel().addChangeListener(_hScrollBarListener);

            sBar = sPane.getVerticalScrollBar();
            if (_vScrollBarListener == null)
                _vScrollBarListener = new _ScrollBarChangeListener(sBar);
            else
                _vScrollBarListener.setScrollBar(sBar);
            sBar.getModel().addChangeListener(_vScrollBarListener);
        }
    }

    /**
     * Remove the scroll listeners that are used to adjust the scrollbar positions when
     * the image detail view's size changes.
     */
    protected void deactivateScrollBarListeners()
    {
        JScrollPane sPane = getDetailScrollPaneForEditor(getImageEditorView());
    if (sPane != null)
    {
        JScrollBar sBar = sPane.getHorizontalScrollBar();
        // This expects activateScrollBarListeners to have created both listeners. If they were
        // never created, the setScrollBar calls below fail on null.
        sBar.getModel().removeChangeListener(_hScrollBarListener);
        _hScrollBarListener.setScrollBar(null);
        sBar = sPane.getVerticalScrollBar();
        sBar.getModel().removeChangeListener(_vScrollBarListener);
        _vScrollBarListener.setScrollBar(null);
    }
    }

    /**
     * Get the JScrollPane being used by the editor (or null
     * if the editors image view is another type of object).
     */
    protected JScrollPane getDetailScrollPaneForEditor(MOMCImageEditorView editor)
    {
        JScrollPane retVal = null;

        if (editor != null)
        {
            JComponent sp = editor.getImageView();

            if (jScrollPaneClass == null) {
                // The Class object is looked up once and cached in a static field that is shared
                // by all controllers.
                jScrollPaneClass = loadClass("javax.swing.JScrollPane");
            }
            if ( jScrollPaneClass.isInstance(sp))
                retVal = (JScrollPane)sp;
        }

        return retVal;
    }

    /**
     * Get the MOMCZoomPanel being used by the editor(or null
     * if the editors toolbar view is another type of object).
     */
    protected MOMCZoomPanel getZoomPanelForEditor(MOMCImageEditorView editor)
    {
        MOMCZoomPanel retVal = null;

        // Unlike getDetailScrollPaneForEditor, this has no null check, so a null editor throws
        // here.
        JComponent tb = editor.getToolbarView();
        if (imageEditorToolbarPanelClass == null) {
            imageEditorToolbarPanelClass = loadClass("com.dalnefen.merlin.client.imagetools.MOMCImageEditorToolbarPanel");
        }
        if ( imageEditorToolbarPanelClass.isInstance(tb))
            retVal = ((MOMCImageEditorToolbarPanel)tb).getZoomPanel();
        return retVal;
    }

    /**
     * Removes the various MOMCImageEditorToolInterface objects.
     */
    protected void removeToolsFromToolbar(MOMCImageEditorToolbar tb)
    {
        if (tb != null)
            tb.removeImageEditorTool(getPanTool());
    }

    /**
     * Sets the MOMCImageEditorView that will be controlled by
     * this MOMCImageEditorController.
     */
    protected void setImageEditorView(MOMCImageEditorView editorView)
    {
        if (editorView != _imageEditorView)
        {
            if (_imageEditorView != null)
            {
                deactivateScrollBarListeners();
                removeToolsFromToolbar(_imageEditorView.getImageEditorToolbar());

                MOMCZoomPanel zoomPanel = getZoomPanelForEditor(_imageEditorView);
                if (zoomPanel != null)
                {
                    zoomPanel.removeChangeListener(_zoomListener);
                    zoomPanel.getZoomToFitButton().removeActionListener(_zoomToFitListener);
                }
            }

            _imageEditorView = editorView;

            if (editorView != null)
            {
                MOMCZoomPanel zoomPanel = getZoomPanelForEditor(editorView);

                if (zoomPanel != null)
                {
                    zoomPanel.addChangeListener(_zoomListener);
                    zoomPanel.getZoomToFitButton().addActionListener(_zoomToFitListener);
                }

                // This runs after _imageEditorView is assigned, since activateScrollBarListeners
                // reads the view through getImageEditorView.
                activateScrollBarListeners();
                JScrollPane sPane = getDetailScrollPaneForEditor(editorView);

                if (sPane != null && zoomPanel != null)
                    sPane.addMouseWheelListener(new _MouseWheelListener(zoomPanel.getZoomSlider()));

                addToolsToToolbar(editorView.getImageEditorToolbar());
            }
        }
    }

    //
    // PRIVATE METHODS
    //
    /**
     * Initialize this MOMCImageEditorController with the appropriate
     * image editor output view.
     */
    private void _init(MOMCImageEditorView editorView)
    {
        _zoomListener = new _ZoomPanelChangeListener();
        _zoomToFitListener = new _ZoomToFitListener();
        // Both listeners must exist before setImageEditorView, which registers them on the zoom
        // panel.
        setImageEditorView(editorView);
    }

    /**
     * Returns the scaleFactor needed to accommodate an image
     * of the specified length into a view-port of the containing length.
     */
    private float _computeScaleFactor(int imageLen, int containerLen)
    {
        // Plain float division. An imageLen of 0 gives Infinity, or NaN if containerLen is also 0,
        // and no exception is thrown.
        return (float)containerLen / imageLen;
    }

    //
    // INNER CLASSES
    //
    /**
     * The listener used to detect whenever the zoom panel's
     * percent value changes.  This listener applies the new
     * zoom factor to the image.
     */
    private class _ZoomPanelChangeListener implements ChangeListener
    {
        public _ZoomPanelChangeListener()
        {
        }

        public void stateChanged(ChangeEvent ce)
        {
            MOMCZoomPanel zoomPanel = (MOMCZoomPanel)ce.getSource();
            int zoom = zoomPanel.getZoomPercent();
            float zoomFactor = zoom / 100.0f;

            setZoomFactor(zoomFactor);

            // The zoom resolution is stored only once the slider adjustment has finished, not
            // during a drag. 72 dpi is the base, so 150% stores 108.
            if (!zoomPanel.isZoomPercentChanging())
            {
                // Note that setZoomFactor above writes the percent back to the zoom panel that
                // raised this event.
                setZoomResolution(zoomFactor * (float)72.0);
            }
        }

    }

    /**
     * The _ZoomToFitListener listens to the zoom panels zoom
     * to fit button, and sets the image zoom factor so that
     * the entire image is visible.
     */
    private class _ZoomToFitListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Determine the target size of this image, then fit the
            // zoom factor to that size.
            Image curImage = getImage();

            if (curImage != null)
            {
                // getWidth(null) and getHeight(null) return -1 while the size is still unknown. A
                // negative size then flows into the fit computation.
                Dimension imgSize = new Dimension(
                                        curImage.getWidth(null),
                                        curImage.getHeight(null));

                setZoomFactorToAccommodateImageSize(imgSize);
            }
        }
    }

    /**
     * Handles the relationship between ScrollBar locations
     * and ScrollBar ranges when the containing scrollPane
     * changes its size.
     * <p>
     * To track when the ScrollBar's range changes, it is necessary to
     * record the last location and extent of the scrollbar, whenever this
     * listener initially attaches to a scrollBar and also when any scrollBar
     * ChangeEvent occurs.
     */
    private static class _ScrollBarChangeListener implements ChangeListener
    {
        public _ScrollBarChangeListener(JScrollBar sBar)
        {
            _scrollBar = sBar;
            // The initial state is recorded when the listener attaches, so the first range change
            // has a baseline to compare with. sBar must not be null here.
            _rememberCurrentState(_scrollBar.getValue());
        }

        public JScrollBar getScrollBar()
        {
            return _scrollBar;
        }

        public void setScrollBar(JScrollBar sBar)
        {
            _scrollBar = sBar;
        }

        public float getLastLocationFactor()
        {
            // A locked factor >= 0 takes precedence over the remembered one. Both fields use -1 to
            // mean unset.
            float retVal = getLockedLocationFactor();

            if (retVal < 0)
            {
                // No locked factor is present, so use the _lastLocFactor if it exists.
                if (_lastLocFactor >= 0)
                    retVal = _lastLocFactor;
                else
                    retVal = 0.5f;
            }
            return retVal;
        }

        public void setLastLocationFactor(float factor)
        {
            _lastLocFactor = factor;
        }

        public float getLockedLocationFactor()
        {
            return _lockedLocFactor;
        }

        public void setLockedLocationFactor(float factor)
        {
            _lockedLocFactor = factor;
        }

        public void stateChanged(ChangeEvent ce)
        {
            // Since this can happen when either the value or the range of the
            // scroll bar changes, we check to see if it is the range that has
            // changed.
            int min = _scrollBar.getMinimum();
            // Only max - min is compared against the last range. An extent change alone does not
            // count as a range change here.
            int curRange = _scrollBar.getMaximum() - min;
            int curValue = _scrollBar.getValue();
            if (curRange != _lastRange)
            {
                // The last scroll bar range is no longer the same as this one.  That
                // means that we have to adjust the value of this scroll bar to
                // match a comparable location on the new scroll bar range.
                float locFactor = getLastLocationFactor();

                int extent = _scrollBar.getModel().getExtent();

                // Maps the old fractional position onto the new range, so the same relative spot
                // stays in view. Example: min 0, new range 1000, extent 200, factor 0.5 gives a
                // value of 400. The int cast truncates toward zero.
                curValue = (int)(min + (curRange - extent) * locFactor);

                // Include the new value in our _lastValue and also
                // _lastLocFactor, so the event caused by setting it
                // is not taken for a change.
                _rememberCurrentState(curValue);

                // Set the scrollBars value to correspond to the last
                // known position.
                _scrollBar.setValue(curValue);
                // Finally, remember a value that we should detect
                // should a subsequent stateChanged be sent.
                setLockedValue(curValue);

                // Set lockedValue back to -1 once the event queue has processed
                // itself (since this event will lock the scrollBars value in place).
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        setLockedValue(-1);
                    }
                });
            }
            else if (curValue != _lastValue)
            {
                // The scroll-bar location changed while the range did not.
                //
                // getLockedValue returns a value >= 0 if we have just
                // written a position after a range change; in that case
                // the written position is kept.
                int lockedValue = getLockedValue();
                // A locked value of -1 means no restore is pending. Any value >= 0 is a position
                // written by this listener after a range change.
                if (lockedValue >= 0)
                {
                    // Restore the value we set after the range change.
                    curValue = lockedValue;
                    _rememberCurrentState(curValue);
                    _scrollBar.setValue(curValue);
                }
                else
                {
                    // Otherwise user input (or whatever) did this, so
                    // forget the previous values and remember the
                    // new one.
                    _rememberCurrentState(curValue);
                }
            }
        }

        protected int getLockedValue()
        {
            return _lockedValue;
        }

        protected void setLockedValue(int lockedValue)
        {
            _lockedValue = lockedValue;
        }

        private boolean _isScrollBarActive()
        {
            int range = _scrollBar.getMaximum() - _scrollBar.getMinimum();
            return _scrollBar.getModel().getExtent() < range;
        }

        private void _rememberCurrentState(int curValue)
        {
            int max = _scrollBar.getMaximum();
            int min = _scrollBar.getMinimum();
            _lastValue = curValue;
            _lastRange = max - min;
            _lastExtent = _scrollBar.getModel().getExtent();

            if (_lastRange > _lastExtent)
            {
                // Remember the fractional distance into the space described by this range
                // so that we can calculate the correct distance when it change size.
                setLastLocationFactor((float)(curValue - min) / (_lastRange - _lastExtent));
            }
            else
            {
                // Scroll bar is not active, set _lastLocFactor to an illegal values that
                // forces us to fix the position to 0.5, should it become active
                // again.  This ensures that we default to a sane position.
                setLastLocationFactor(-1);
            }
        }

        private boolean _wasScrollBarPreviouslyActive()
        {
            return (_lastExtent < _lastRange);
        }

        private int _lockedValue = -1;      // If >= 0, the value WE set on the scrollBar after a range change.
        private int _lastValue;             // Last value set by ChangeEvent (usually the scroller position).
        private int _lastRange;             // Last range of the scroller.
        private JScrollBar _scrollBar;      // The scrollBar we are listening to.
        private float _lastLocFactor = -1;  // Fractional location the last stateChange event set us into.
        private float _lockedLocFactor = -1;// If >= 0, used in place of _lastLocFactor.
        private int _lastExtent;            // Last extent of the scroller.
    }

    private class _MouseWheelListener implements MouseWheelListener {


        private JSlider _zoomSlider;

        public _MouseWheelListener(JSlider zoomSlider) {
            _zoomSlider = zoomSlider;
        }

        public void mouseWheelMoved(MouseWheelEvent mwe) {
            if (_isZoomSliderEvent(mwe)) {
            /* The zoom slider adjustment is the negative of the wheel movement because
             * scrolling up (negative values) should zoom in (larger values).
             */
            if (mwe.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                // For unit scrolls the slider step is the wheel rotation times the scroll amount,
                // with the sign inverted. Example: rotation -1 and amount 3 add 3.
                _zoomSlider.setValue(
                    _zoomSlider.getValue() +
                    (-1 * (mwe.getWheelRotation() * mwe.getScrollAmount())));
            } else { // MouseWheelEvent.WHEEL_BLOCK_SCROLL
                // A block scroll moves the slider by 10 per notch, again with the sign inverted.
                _zoomSlider.setValue(
                    _zoomSlider.getValue() + (-10 * mwe.getWheelRotation()));
            }
            // The event is consumed so that a zoom gesture does not also scroll the pane.
            mwe.consume();
            }
        }


        /**
         * Detects mousewheel events made with the menu shortcut modifier
         * held (Ctrl, or Command where that is the menu shortcut key).
         *
         * @param mwe - event to test
         * @return Returns true if mwe is a modified zoom event
         */
        private boolean _isZoomSliderEvent(MouseWheelEvent mwe) {
            boolean retVal;
            int modifiers = mwe.getModifiersEx();
            int mask = InputEvent.CTRL_DOWN_MASK;
            // When the platform's menu shortcut mask is anything other than Ctrl, the Meta key is
            // required instead.
            if (Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() != InputEvent.CTRL_MASK) {
                // On the mac, Command-scroll is the zooming option
                mask = InputEvent.META_DOWN_MASK;
            }
            // Every bit of the mask must be set. Other modifiers held at the same time do not
            // prevent zooming.
            retVal = (modifiers & mask) == mask;
            return retVal;
        }


    }

    //
    // DATA MEMBERS
    //
    private float _zoomResolution;
    private MOMCImageEditorView _imageEditorView;

    private _ZoomPanelChangeListener    _zoomListener;
    private _ZoomToFitListener          _zoomToFitListener;
    private _ScrollBarChangeListener    _hScrollBarListener;
    private _ScrollBarChangeListener    _vScrollBarListener;

    private MOMCPanTool _panTool;

    /**
     * Returns the Class with the specified name.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // A missing class is turned into a NoClassDefFoundError with the original
                // exception as its cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            // Checked and unchecked throwables are passed through rethrow unchanged and are not
            // wrapped.
            throw rethrow(t);
        }
    }
    static Class jScrollPaneClass;
    static Class imageEditorToolbarPanelClass;
    /**
     * Rethrows <code>throwable</code>.  The <code>RuntimeException</code> return
     * type is so that you can write:
     * <pre>throw rethrow(e)</pre>
     * which is sometimes useful for the compiler's definite assignment rules.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable
            throwable) throws T
    {
        // The unchecked cast lets a checked Throwable be thrown without being declared. The method
        // never returns normally.
        throw (T)throwable;
    }
}
