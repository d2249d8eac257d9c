package com.dalnefen.views;

import com.dalnefen.app.MOFocusTraversalPolicy;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderContext;
import com.dalnefen.app.MOUIRealm;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.Timer;

/**
 * MOSheetControllerSheetImpl is an implementation of MOSheetControllerInterface for "sheet-like" behavior within a
 * Swing UI.  The sheet appears as a separate, dedicated UI panel that appears as a "sheet".  In particular, it slides
 * in and out from the top of the root pane's content area.
 */
public class MOSheetControllerSheetImpl
        implements MOSheetControllerInterface {

    ///////////////////////////////// Static Inner Classes ////////////////////////////////

    /**
     * Class used as the default glass pane component.
     */
    protected static class GlassPane
            extends JPanel {

        public GlassPane() {
            setLocation(0, 0);
            setFocusable(false);
            setOpaque(false);
            setLayout(null);
            // Mouse and wheel events are enabled so clicks over the glass pane are delivered to it
            // and stop here instead of reaching the components underneath while a sheet is shown.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        }

    }

    /**
     * Container for the content pane component that exposes a drop shadow on a standard bordered component.  The border
     * for the content pane component works in conjunction with this container to expose the shadow.
     */
    protected static class SheetContainer
            extends JPanel {

        ///////////////////////////////// Properties ////////////////////////////////


        private boolean _isAnimating;

        /**
         * Returns true/false whether this container is currently animating.
         */
        public boolean isAnimating() {
            return _isAnimating;
        }

        public void setAnimating(boolean isAnimating) {
            _isAnimating = isAnimating;
        }

        /**
         * Returns the content pane of this sheet container.
         */
        public JComponent getContentPane() {
            if (getComponentCount() > 0)
                return (JComponent) getComponent(0);
            return null;
        }


        ///////////////////////////////// Constructors ////////////////////////////////


        public SheetContainer(JComponent contentPane) {
            int pixelSize = 8;
            setLayout(new BorderLayout());
            setOpaque(false);
            // The drop shadow border supplies the insets that the layout and sizing code adds
            // around the content; its width here is 8 pixels.
            setBorder(new MODropShadowBorder(pixelSize));
            setFocusable(false);
            setContentPane(contentPane);
        }


        ///////////////////////////////// Property Methods ////////////////////////////////


        public void setContentPane(JComponent pane) {
            // Index 0 keeps the content pane as the first child, which is what getContentPane
            // relies on.
            add(pane, BorderLayout.CENTER, 0);
        }


        ///////////////////////////////// Other Methods ////////////////////////////////


        public void requestFocus() {
            JComponent contentPane = getContentPane();
            if (contentPane != null) {
                contentPane.requestFocus();
            } else {
                super.requestFocus();
            }
        }

        public void doLayout() {
            if (isAnimating()) {
                Component contentPane = getContentPane();
                if (contentPane != null) {
                    Insets insets = getInsets();
                    // While animating, the content pane keeps its own height and is pinned to the
                    // bottom inset, so as the container's height shrinks or grows the top of the
                    // content is clipped and the sheet appears to slide from the top edge.
                    int y = getHeight() - insets.bottom - contentPane.getHeight();
                    contentPane.setBounds(insets.left, y,
                            getWidth() - (insets.left + insets.right),
                            contentPane.getHeight());
                }
            } else {
                // Outside animation the BorderLayout stretches the content pane to fill the
                // container inside the drop-shadow insets.
                super.doLayout();
            }
        }

    }


    ///////////////////////////////// Finalizing ////////////////////////////////


    protected void finalize()
            throws Throwable {
        super.finalize();
    }


    ///////////////////////////////// Property Methods ////////////////////////////////


    public MOSheetControllerSheetImpl(MOUIRealm uiRealm, MOResponderContext responderContext, JRootPane rootPane) {
        _init(uiRealm, responderContext, rootPane);
    }

    /**
     * Returns the responder context associated with this sheet controller as used by view methods. Default version
     * returns result of <i>uiRealm().responderContext()</i> unless <i>uiRealm()</i> is null.
     */
    public MOResponderContext responderContext() {
        if (_responderContext == null) {
            MOUIRealm uiRealm = uiRealm();
            // When no responder context was given, the realm's context is used; if the realm is
            // also null, null is returned.
            if (uiRealm() != null) {
                return uiRealm.responderContext();
            }
        }
        return _responderContext;
    }

    /**
     * Returns the UI realm.
     */
    public MOUIRealm uiRealm() {
        return _uiRealm;
    }

    public void setUIRealm(MOUIRealm realm) {
        _uiRealm = realm;
    }

    /**
     * Returns the root pane on which the sheet should appear.  If null, the sheet-controller is of no use (i.e. it
     * throws exceptions when an attempt to present a sheet is made).  This allows a sheet controller to be created
     * prior to the root pane being established.
     */
    public JRootPane rootPane() {
        return _rootPane;
    }

    public void setRootPane(JRootPane pane)
            throws MOInvalidStateException {
        _rootPane = pane;
    }


    ///////////////////////////////// Showing the Sheet ////////////////////////////////


    /**
     * Returns the component currently presenting the sheet, or null if there is no sheet currently being displayed.
     */
    public JComponent sheet() {
        return _sheetComponent;
    }

    /**
     * Returns true/false whether a sheet is in the process of being presented.
     */
    public boolean isPresentingSheet() {
        return _isPresenting;
    }

    public void presentSheet(JComponent comp)
            throws MOInvalidStateException {
        presentSheetAndInvoke(comp, null);
    }

    public void presentSheetAndInvoke(JComponent comp, final Runnable revealTask)
            throws MOInvalidStateException {
        JRootPane rootPane = rootPane();
        if (rootPane == null) {
            throw new MOInvalidStateException("MOSheetControllerImpl.presentSheetComponent was invoked with a null " +
                    "root pane.  A root pane must be specified before invoking this method.");
        }

        // Only one sheet can be presented at a time; a second call before the first is fully
        // removed throws, since sheet() is cleared only in removeSheetFromDisplayAndInvoke.
        if (sheet() != null) {
            throw new MOInvalidStateException("MOSheetControllerImpl.presentSheetComponent " +
                    "was invoked while it was already presenting the sheet: " + _sheetComponent);
        }
        _sheetComponent = comp;
        _isPresenting = true;
        KeyboardFocusManager fMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The permanent focus owner is saved before focus moves into the sheet so that hiding can
        // give it back.
        _originalFocusOwner = fMgr.getPermanentFocusOwner();

        // While the sheet is up, resizing the content pane re-fits the glass pane and re-centres
        // the sheet; the listener is removed again when the sheet is taken off display.
        rootPane.getContentPane().addComponentListener(_componentListener);
        // Sizing must happen before the animator reads getHeight below, since that height becomes
        // the animation's target.
        configureContainerForPanel((SheetContainer) sheetContainer(), comp);
        addSheetToDisplay(comp);

        // Move the keyboard focus to the sheet container, which passes it on to the sheet content.
        Container sheetContainer = sheetContainer();
        sheetContainer.requestFocus();

        // The presenting flag stays true until the slide-in finishes, and the reveal task runs
        // only after that.
        final Runnable runWhenDoneAnimating = new Runnable() {
            public void run() {
                _isPresenting = false;
                if (revealTask != null) {
                    revealTask.run();
                }
            }
        };

        // Fire off a notification that we are about to present the sheet.
        notifySheetWillBePresented();

        // Now kick off the animation; when the animation is complete, the view will be ready to use (provided the
        // layout has been set correctly).
        _HeightAnimator animator = new _HeightAnimator(sheetContainer, 0, sheetContainer.getHeight(),
                getAnimationDurationMillis(), runWhenDoneAnimating);
        // The first frame is drawn at height 0 immediately, so the sheet starts fully collapsed.
        animator.start();
    }


    ///////////////////////////////// Hiding the Sheet ////////////////////////////////


    /**
     * Returns true/false whether the sheet is currently hiding itself.
     */
    public boolean isHidingSheet() {
        return _isHiding;
    }

    public void hideSheet() {
        hideSheetAndInvoke(null);
    }

    public void hideSheetImmediately() {
        removeSheetFromDisplayAndInvoke(null);
    }

    public void hideSheetAndInvoke(final Runnable completionTask) {
        // The glass pane is removed and focus restored before the animation starts, so input goes
        // back to the window while the sheet is still sliding out.
        _isHiding = true;
        removeGlassPaneFromDisplay();
        restoreFocusOwner();

        // The glass pane is gone and focus is restored before the animation starts, so the hiding sheet no longer
        // intercepts input.
        final Runnable runWhenDoneAnimating = new Runnable() {
            public void run() {
                // Notify observers that the sheet is hidden, then remove it from display.
                notifySheetWasHidden();
                // The sheet content is removed only after the height reaches 0, because it must
                // stay in place for the closing animation.
                removeSheetFromDisplayAndInvoke(completionTask);
                // Cleared here as well as in restoreFocusOwner, which already ran before the
                // animation.
                _originalFocusOwner = null;
            }
        };

        // Now begin the animation; after it completes, the sheet will be fully hidden to the observer.
        Container sheetContainer = sheetContainer();
        _HeightAnimator animator = new _HeightAnimator(sheetContainer, sheetContainer.getHeight(), 0,
                getAnimationDurationMillis(), runWhenDoneAnimating);
        animator.start();
    }


    ///////////////////////////////// Container ////////////////////////////////


    public Container sheetContainer() {
        if (_sheetContainer == null) {
            // Created lazily and discarded when the sheet is removed, so each presentation gets a
            // fresh container and content pane.
            _sheetContainer = createSheetContainer();
        }
        return _sheetContainer;
    }


    ///////////////////////////////// Configuration ////////////////////////////////


    /**
     * Returns the duration to use for animation, in milliseconds.
     */
    public int getAnimationDurationMillis() {
        return 150;
    }


    ///////////////////////////////// Internal Methods ////////////////////////////////


    protected void addSheetToDisplay(Container sheet) {
        Container displayContainer = getDisplayContainer();

        JComponent glassPane = getGlassPane();
        if (!displayContainer.isAncestorOf(glassPane)) {
            // One layer below MODAL_LAYER, so the glass pane lies over the normal content but
            // under the sheet container.
            int layer = JLayeredPane.MODAL_LAYER.intValue() - 1;
            displayContainer.add(glassPane, new Integer(layer), 0);
        }
        updateGlassContainerBounds(rootPane(), glassPane);

        Container sheetContainer = sheetContainer();
        if (!displayContainer.isAncestorOf(sheetContainer)) {
            displayContainer.add(sheetContainer, JLayeredPane.MODAL_LAYER, 0);
        }
        // The container is laid out at its full size before the animation, which then only changes
        // its height.
        sheetContainer.validate();
        sheetContainer.setVisible(true);
    }

    protected SheetContainer createSheetContainer() {
        return new SheetContainer(createContentPane());
    }

    protected JComponent createContentPane() {
        final JComponent panel = new JViewport() {
            public void requestFocus() {
                if (sheet() != null) {
                    sheet().requestFocus();
                } else {
                    super.requestFocus();
                }
            }
        };
        // As a focus cycle root, keyboard traversal stays inside the sheet rather than moving to
        // components behind it.
        panel.setFocusCycleRoot(true);
        panel.setFocusTraversalPolicy(new MOFocusTraversalPolicy());
        panel.setLayout(new BorderLayout());
        return panel;
    }

    protected void configureContainerForPanel(SheetContainer sheetContainer, JComponent panel) {
        if ((sheetContainer == null) || (panel == null)) {
            return;
        }
        JRootPane rootPane = rootPane();
        if (rootPane == null) {
            return;
        }

        // Add the panel to the container if necessary.
        JComponent container = sheetContainer.getContentPane();
        // The panel is added only once; this method is also called on every resize of the content
        // pane.
        if (panel.getParent() != container) {
            container.add(panel);
        }

        // Configure the container's default size to best match the panel.
        Insets insets = sheetContainer.getInsets();
        Dimension prefSize = panel.getPreferredSize();
        // The container's size is the panel's preferred size plus the shadow insets, capped to the
        // root pane; for example, a 300x200 panel with 8-pixel insets on all sides gives 316x216.
        prefSize.width += insets.left + insets.right;
        prefSize.height += insets.top + insets.bottom;
        if (prefSize.width > rootPane.getWidth()) {
            prefSize.width = rootPane.getWidth();
        }
        if (prefSize.height > rootPane.getHeight()) {
            prefSize.height = rootPane.getHeight();
        }
        sheetContainer.setSize(prefSize);

        // Now position the container.
        Container contentPane = rootPane.getContentPane();
        Rectangle contentBounds = contentPane.getBounds();
        // Centred horizontally over the content pane and aligned with its top edge; a 316-wide
        // sheet over an 800-wide content area at x 0 lands at x 242.
        Point containerLoc = new Point(contentBounds.x + ((contentBounds.width / 2) - (sheetContainer.getWidth() / 2)),
                contentBounds.y);
        sheetContainer.setLocation(containerLoc);
    }

    /**
     * Returns the container for showing MO views.
     */
    protected Container getDisplayContainer() {
        return rootPane().getLayeredPane();
    }


    ///////////////////////////////// Implementation ////////////////////////////////


    private JComponent _glassPane;


    /**
     * Returns the component to use as the "glass pane" within this sheet controller for purposes of temporarily
     * intercepting events within the scope of the <code>rootPane()</code>.
     */
    protected JComponent getGlassPane() {
        if (_glassPane == null) {
            _glassPane = new GlassPane();
        }
        return _glassPane;
    }

    protected void notifySheetWillBePresented() {
        MOUIRealm realm = uiRealm();
        if (realm != null) {
            Map info = new HashMap();
            info.put("sheetController", this);
            info.put("target", realm);
            realm.notificationManager().postNotification(
                    new MONotification(this, "sheetWillBePresented", info));
        }
    }

    protected void notifySheetWasHidden() {
        MOUIRealm realm = uiRealm();
        if (realm != null) {
            Map info = new HashMap();
            info.put("sheetController", this);
            info.put("target", realm);
            realm.notificationManager().postNotification(
                    new MONotification(this, "sheetWasHidden", info));
        }
    }

    protected void removeGlassPaneFromDisplay() {
        if (_glassPane == null) {
            return;
        }
        JComponent glassPane = _glassPane;
        Container parent = glassPane.getParent();
        if (parent != null) {
            parent.remove(glassPane);
        }
        // Discarding the instance makes getGlassPane build a new one the next time a sheet is
        // shown.
        _glassPane = null;
    }

    protected void removeSheetFromDisplayAndInvoke(Runnable completionTask) {
        JRootPane rootPane = rootPane();
        if (rootPane != null) {
            rootPane.getContentPane().removeComponentListener(_componentListener);
        }

        // Whether or not we own the sheet displayed, at this point we are no longer presenting the sheet.
        _isHiding = false;
        _isPresenting = false;

        // Remove any components we added to the sheet container; note that we wait until now
        // to remove them because they need to be there for the animation of closing!
        SheetContainer sheetContainer = (SheetContainer) sheetContainer();
        if (sheetContainer != null) {
            // Runs even when the sheet was hidden immediately with no animation, so it is the one
            // place that fully resets state.
            sheetContainer.getContentPane().removeAll();
            Container parent = sheetContainer.getParent();
            if (parent != null) {
                parent.remove(sheetContainer);
                parent.repaint();
            }
        }
        removeGlassPaneFromDisplay();
        restoreFocusOwner();
        _sheetComponent = null;
        _sheetContainer = null;
        if (completionTask != null) {
            completionTask.run();
        }
    }

    protected void restoreFocusOwner() {
        final Component focusComp = _originalFocusOwner;
        if (focusComp == null) {
            return;
        }
        if (focusComp.isShowing()) {
            final JRootPane rootPane = _rootPane;
            if ((rootPane != null) && (focusComp instanceof JComponent)) {
                JComponent compToGiveFocus = (JComponent) focusComp;
                // If the saved owner now belongs to another root pane, focus goes to this root
                // pane instead.
                if (compToGiveFocus.getRootPane().equals(rootPane)) {
                    focusComp.requestFocus();
                } else {
                    rootPane.requestFocus();
                }
            } else {
                focusComp.requestFocus();
            }
        }
        _originalFocusOwner = null;
    }

    protected void updateGlassContainerBounds(JRootPane rootPane, JComponent glassPane) {
        if ((rootPane == null) || (glassPane == null)) {
            return;
        }
        glassPane.setBounds(rootPane.getContentPane().getBounds());
    }


    ///////////////////////////////// Inner Classes ////////////////////////////////


    /**
     * Animates the height of a container from one value to another over a fixed duration.
     */
    private class _HeightAnimator {

        private Container _container;
        private int _durationMillis;
        private long _endTime;
        private int _fromHeight;
        private Runnable _runWhenDone;
        private long _startTime;
        private Timer _timer;
        private int _toHeight;


        public _HeightAnimator(Container animateContainer, int fromHeight, int toHeight, int durationMillis,
                               Runnable runWhenDone) {
            super();
            _container = animateContainer;
            _fromHeight = fromHeight;
            _toHeight = toHeight;
            _runWhenDone = runWhenDone;
            // A duration of 0 is raised to 1 to keep the percent calculation from dividing by
            // zero.
            if (durationMillis == 0) {
                durationMillis = 1;
            }
            _durationMillis = durationMillis;

            // A 25 ms interval gives about 6 frames over the 150 ms default duration.
            int interval = 25;
            _timer = new Timer(interval, new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    _nextFrame(System.currentTimeMillis());
                }
            });
            _timer.setRepeats(true);
        }


        public void start() {
            // Restarting a running animator first jumps it to its end state, which also runs its
            // completion task.
            if (_timer.isRunning()) {
                stop();
            }
            if (_container instanceof SheetContainer) {
                ((SheetContainer) _container).setAnimating(true);
            }
            _startTime = System.currentTimeMillis();
            _endTime = _startTime + _durationMillis;
            _nextFrame(_startTime);
            _timer.start();
        }

        public void stop() {
            _nextFrame(_endTime);
        }

        private void _nextFrame(long curTime) {
            boolean isDone = false;
            int curHeight;

            // The last frame is snapped to the exact target height, whatever the timer's timing.
            if (curTime >= _endTime) {
                curHeight = _toHeight;
                isDone = true;
            } else {
                int elapsed = (int) (curTime - _startTime);
                double percentComplete = (double) elapsed / (double) _durationMillis;
                // Linear interpolation; with from 0, to 200 and 75 ms of 150 elapsed, the height
                // is 100.
                curHeight = _fromHeight + (int) (percentComplete * (double) (_toHeight - _fromHeight));
            }
            _container.setSize(_container.getWidth(), curHeight);
            ((JComponent) _container).revalidate();

            if (isDone) {
                _timer.stop();
                if (_container instanceof SheetContainer) {
                    ((SheetContainer) _container).setAnimating(false);
                }
                if (_runWhenDone != null) {
                    _runWhenDone.run();
                }
            }
        }

    }


    private class _ComponentListener
            extends ComponentAdapter {

        /**
         * Keeps the glass pane covering the content pane and the sheet centred and capped when the
         * window is resized.
         */
        public void componentResized(ComponentEvent evt) {
            updateGlassContainerBounds(rootPane(), getGlassPane());
            configureContainerForPanel((SheetContainer) sheetContainer(), sheet());
        }

    }


    ///////////////////////////////// Implementation ////////////////////////////////


    private void _init(MOUIRealm uiRealm, MOResponderContext responderContext, JRootPane rootPane) {
        _responderContext = responderContext;
        _rootPane = rootPane;
        setUIRealm(uiRealm);
    }


    // Instance Variables //

    private _ComponentListener _componentListener = new _ComponentListener();
    private boolean _isHiding;
    private boolean _isPresenting;
    private Component _originalFocusOwner;
    private MOResponderContext _responderContext;
    private JRootPane _rootPane;
    private JComponent _sheetComponent;
    private JComponent _sheetContainer;
    private MOUIRealm _uiRealm;

}
