/*
 * Connects a movie-editing media controls panel to the current record, a movie container and two
 * overlay controllers, one for markers and one for clips, which share a single scrubber selection
 * broker. The record, movie container and panel setters first detach the old value from both
 * overlay controllers and then attach the new one. The broker, the overlay controllers and the
 * stacked overlay and underlay panels are created on first access. A key listener on the panel
 * turns keys into a detail-request notification, record navigation or playback commands. The
 * playback commands work by clicking or firing the panel's own playback buttons.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorManager;
import com.dalnefen.merlin.client.views.MOMCRecordNavigationProviderInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MOMouseEventForwarder;
import com.dalnefen.views.MOMouseMotionEventForwarder;
import com.dalnefen.views.MOPropagatingKeyListener;
import com.dalnefen.views.MOPropagatingMouseListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MOMCEditMediaControlsController
    extends MOUIRealmOwner
{
    public static final KeyStroke PLAY_PAUSE_KEYSTROKE = KeyStroke.getKeyStroke(' ');
    /**
     * Matches the name of togglePlayback(Object); _init passes it to MOResponderAction with this
     * controller as the responder.
     */
    public static final String TOGGLE_PLAYBACK_COMMAND = "togglePlayback";


    /** Sets up object. */
    public MOMCEditMediaControlsController(
            MOUIRealm realm,
            MOMCDatabaseViewWindowControllerInterface winController,
            MOMCEditMarkerControllerInterface markerController,
            MOMCEditClipControllerInterface clipController)
    {
        super(realm);
        // _init only stores the collaborators and builds the listeners and the action, so no
        // overlay controller or panel exists until an accessor asks for one.
        _init(winController, markerController, clipController);
    }

// Accessors

    /** Returns window controller. */
    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return _winController;
    }

    public MOMCEditScrubberSelectionBroker getScrubberSelectionBroker()
    {
        // One broker is created lazily and handed to both overlay controllers when they are built,
        // so marker and clip overlays share the same selection state.
        if (_selectionBroker == null) {
            _selectionBroker = new MOMCEditScrubberSelectionBroker();
        }
        return _selectionBroker;
    }

    public MOMCEditClipControllerInterface getClipController()
    {
        return _clipController;
    }

    public MOMCEditMarkerControllerInterface getMarkerController()
    {
        return _markerController;
    }

    /** Returns record showing in movie container associated with controls. */
    public MOMCRecordInterface getRecord()
    {
        return _record;
    }

    /** Sets record to show things for and passes it on to the marker and
    *   clip overlay controllers.
    */
    public void setRecord(MOMCRecordInterface record)
    {
        // Uses equals, so passing an equal record is a no-op. When the current record is null the
        // branch is always taken, even for a null argument, which then just stores null.
        if (_record == null || !_record.equals(record)) {
            if (_record != null)  {
                // The old record is cleared from both overlay controllers before the new one is
                // set, so neither keeps a stale record if the new one is null.
                getMarkerOverlayController().setRecord(null);
                getClipOverlayController().setRecord(null);
            }
            _record = record;
            if (record != null) {
                getMarkerOverlayController().setRecord(record);
                getClipOverlayController().setRecord(record);
            }
        }
    }

    /** Gets movie container associated with the controls. */
    public MOAbstractMovieContainer getMovieContainer()
    {
        return _movieContainer;
    }

    /** Sets movie container for controls and passes it on to the marker and
    *   clip overlay controllers.
    */
    public void setMovieContainer(MOAbstractMovieContainer movieContainer)
    {
        // Compares by identity, unlike setRecord. Teardown clears clip then marker, and setup sets
        // marker then clip.
        if (movieContainer != _movieContainer) {
            if (_movieContainer != null) {
                getClipOverlayController().setMovieContainer(null);
                getMarkerOverlayController().setMovieContainer(null);
            }
            _movieContainer = movieContainer;
            if (movieContainer != null) {
                getMarkerOverlayController().setMovieContainer(movieContainer);
                getClipOverlayController().setMovieContainer(movieContainer);
            }
        }
    }

    /** Returns panel containing controls this class manages. */
    public MOMCEditMediaControlsPanel getMediaControlsPanel()
    {
        return _mediaControlsPanel;
    }

    /** Sets media controls panel the controller manages. Installs the key and mouse
    *   listeners and the scrubber underlay/overlay panels on it.
    */
    public void setMediaControlsPanel(MOMCEditMediaControlsPanel panel)
    {
        if (panel != _mediaControlsPanel) {
            // Teardown undoes each setup step on the old panel, so a panel that is swapped out
            // keeps no listeners or overlays from this controller.
            if (_mediaControlsPanel != null) {
                _mediaControlsPanel.setScrubberUnderlayPanel(null);
                _mediaControlsPanel.setScrubberOverlayPanel(null);
                getMarkerOverlayController().setMediaControlsPanel(null);
                getClipOverlayController().setMediaControlsPanel(null);
                removeKeyBindingsFromPanel(_mediaControlsPanel);
                _mediaControlsPanel.removeMouseListener(_mouseListener);
            }
            _mediaControlsPanel = panel;
            if (panel != null) {
                // The same listener instances are added here and removed in the teardown branch,
                // which is why they are created once in _init.
                panel.addMouseListener(_mouseListener);
                addKeyBindingsToPanel(panel);
                getMarkerOverlayController().setMediaControlsPanel(panel);
                getClipOverlayController().setMediaControlsPanel(panel);
                // The first call builds both overlay controllers and their panels. The media
                // controls panel inserts the overlay at index 0 and appends the underlay.
                _mediaControlsPanel.setScrubberOverlayPanel(getConsolidatedOverlayPanel());
                _mediaControlsPanel.setScrubberUnderlayPanel(getConsolidatedUnderlayPanel());
            }
        }
    }

    /** Returns clip overlay controller, if it exists. If it does not, it creates a new one. */
    public MOMCEditClipOverlayController getClipOverlayController()
    {
        // Creating this calls getClipController and getScrubberSelectionBroker, so it can run as a
        // side effect of setRecord, setMovieContainer or setMediaControlsPanel.
        if (_clipOverlayController == null) {
            _clipOverlayController =
                    new MOMCEditClipOverlayController(uiRealm(), getClipController(),
                                                        getScrubberSelectionBroker());
        }
        return _clipOverlayController;
    }

    /** Returns output of getClipOverlayController().getScrubberOverlayPanel(). */
    public JComponent getClipOverlayPanel()
    {
        return getClipOverlayController().getScrubberOverlayPanel();
    }

    /** Returns output of getClipOverlayController().getScrubberUnderlayPanel(). */
    public JComponent getClipUnderlayPanel()
    {
        return getClipOverlayController().getScrubberUnderlayPanel();
    }

    /** Returns marker overlay controller. If it does not exist, it is created. */
    public MOMCEditMarkerOverlayController getMarkerOverlayController()
    {
        if (_markerOverlayController == null) {
            _markerOverlayController =
                    new MOMCEditMarkerOverlayController(uiRealm(), getMarkerController(),
                                                        getScrubberSelectionBroker());
        }
        return _markerOverlayController;
    }

    /** Returns output of getMarkerOverlayController().getScrubberOverlayPanel(). */
    public JComponent getMarkerOverlayPanel()
    {
        return getMarkerOverlayController().getScrubberOverlayPanel();
    }

    /** Returns output of getMarkerOverlayController().getScrubberUnderlayPanel(). */
    public JComponent getMarkerUnderlayPanel()
    {
        return getMarkerOverlayController().getScrubberUnderlayPanel();
    }

    /** Returns panel stacking the marker and clip overlay panels, creating it if needed. */
    public JComponent getConsolidatedOverlayPanel()
    {
        // The overlay uses the event-handling subclass because it sits on top and receives mouse
        // and key input. The underlay only paints.
        if (_overlayPanel == null) {
            JPanel p;

            p = new _EventConsolidationPanel();
            // Marker panel goes in at index 0 and clip panel at index 1. Swing paints index 0
            // last, so with equal bounds the marker overlay is drawn above the clip overlay.
            p.add(getMarkerOverlayPanel());
            p.add(getClipOverlayPanel());
            _overlayPanel = p;
        }
        return _overlayPanel;
    }

    /** Returns panel stacking the marker and clip underlay panels, creating it if needed. */
    public JComponent getConsolidatedUnderlayPanel()
    {
        if (_underlayPanel == null) {
            JPanel p;

            // Plain stacking panel: not focusable and not opaque, so it adds no input handling and
            // the scrubber drawing shows through.
            p = new _ConsolidationPanel();
            p.add(getMarkerUnderlayPanel());
            p.add(getClipUnderlayPanel());
            _underlayPanel = p;
        }
        return _underlayPanel;
    }

    /** Returns pause button for player controls. */
    public AbstractButton getPauseButton()
    {
        AbstractButton retVal;

        // Stays null when no media controls panel is set. The other button getters follow the same
        // pattern.
        retVal = null;
        MOMCEditMediaControlsPanel controls = getMediaControlsPanel();
        if (controls != null) {
            retVal = controls.playbackControls().pauseButton();
        }
        return retVal;
    }

    /** Returns play button for player controls. */
    public AbstractButton getPlayButton()
    {
        AbstractButton retVal;

        retVal = null;
        MOMCEditMediaControlsPanel controls = getMediaControlsPanel();
        if (controls != null) {
            retVal = controls.playbackControls().playButton();
        }
        return retVal;
    }

    /** Returns button that steps to previous frame. */
    public AbstractButton getStepBackwardButton()
    {
        AbstractButton retVal;

        retVal = null;
        MOMCEditMediaControlsPanel controls = getMediaControlsPanel();
        if (controls != null) {
            retVal = controls.playbackControls().previousFrameButton();
        }
        return retVal;
    }

    /** Returns button that steps to next frame. */
    public AbstractButton getStepForwardButton()
    {
        AbstractButton retVal;

        retVal = null;
        MOMCEditMediaControlsPanel controls = getMediaControlsPanel();
        if (controls != null) {
            retVal = controls.playbackControls().nextFrameButton();
        }
        return retVal;
    }

// Commands

    /* Methods for managing key input */

    /** Command for stepping back one frame. */
    @SuppressWarnings("UnusedDeclaration")
    public void stepBackward(Object sender)
    {
        MOAbstractMovieContainer movieContainer = getMovieContainer();
        // Only the movie container is checked here. The button itself comes from the media
        // controls panel.
        if (movieContainer != null) {
            // doClick runs the button's normal click path, so stepping by key behaves like
            // pressing the on-screen button.
            getStepBackwardButton().doClick();
        }
    }

    /** Command for stepping forward one frame. */
    @SuppressWarnings("UnusedDeclaration")
    public void stepForward(Object sender)
    {
        MOAbstractMovieContainer movieContainer = getMovieContainer();
        if (movieContainer != null) {
            getStepForwardButton().doClick();
        }
    }

    /** Command for toggling play and pause. */
    @SuppressWarnings("UnusedDeclaration")
    public void togglePlayback(Object sender)
    {
        MOAbstractMovieContainer movieContainer = getMovieContainer();
        if (movieContainer != null) {
            // Chooses by the container's current state: while playing, the pause button's action
            // runs, otherwise the play button's action runs.
            if (movieContainer.isPlaying()) {
                fireActionPerformedForButton(getPauseButton());
            } else {
                fireActionPerformedForButton(getPlayButton());
            }
        }
    }


// Init and initialization

    /** Adds the key listener to the given panel. */
    protected void addKeyBindingsToPanel(JComponent panel)
    {
        panel.addKeyListener(_keyListener);
    }

    /** Cause given button to perform its action. */
    protected void fireActionPerformedForButton(AbstractButton button)
    {
        // A null button or a button with no Action is ignored. The Action is invoked directly, so
        // the button shows no press and its other action listeners are not notified.
        if (button != null) {
            Action action;

            action = button.getAction();
            if (action != null) {
                // The event carries the button as source and the button's own action command,
                // matching what a click would pass.
                action.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED,
                                                        button.getActionCommand()));
            }
        }
    }

    /** Return object editor manager. */
    protected MOMCObjectEditorManager getObjectEditorManager()
    {
        if (_objectEditorManager == null) {
            // Looked up from the window controller's realm property "objectEditorManager". If the
            // lookup returns null the field stays null and the lookup repeats on the next call.
            _objectEditorManager = (MOMCObjectEditorManager)getWindowController().uiRealm().
                    getProperty("objectEditorManager");
        }
        return _objectEditorManager;
    }

    /** Return record navigation provider that we should use for induced navigation. */
    protected MOMCRecordNavigationProviderInterface getRecordNavigationProvider()
    {
        // Used by the key listener for the arrow and page keys. It depends on the object editor
        // manager being present.
        return getObjectEditorManager().getRecordNavigationProvider();
    }

    /** Posts a detailRequestedForObject notification for the current record. */
    protected void notifyDetailRequest()
    {
        Map<String, Object> info;
        MONotification n;
        MOUIRealm realm;
        MOMCRecordInterface recInfo;
        MOMCFetchedRecordInfo rec;

        // With no current record, rec stays null and the notification is still posted with a null
        // object.
        rec = null;
        info = new HashMap<String, Object>();
        realm = uiRealm();
        recInfo = getRecord();
        if (recInfo != null) {
            // The record is turned into its fetched-record info through the window controller's
            // cache, and that info is sent rather than the record itself.
            rec = getWindowController().fetchedRecordCache().infoForRecord(recInfo);
        }
        // The realm is both the target entry in the info map and the realm whose notification
        // manager posts the notification.
        info.put("target", realm);
        info.put("object", rec);
        n = new MONotification(this, "detailRequestedForObject", info);
        realm.notificationManager().postNotification(n);
    }

    /** Removes the key listener from the given panel. */
    protected void removeKeyBindingsFromPanel(JComponent panel)
    {
        panel.removeKeyListener(_keyListener);
    }

// Class variables
    private MOMCEditClipControllerInterface _clipController;
    private MOMCEditClipOverlayController _clipOverlayController;
    /**
     * A single instance, created in _init, so removeKeyBindingsFromPanel removes exactly what
     * addKeyBindingsToPanel added.
     */
    private _KeyListener _keyListener;
    private MOMCEditMarkerControllerInterface _markerController;
    private MOMCEditMarkerOverlayController _markerOverlayController;
    private MOMCEditMediaControlsPanel _mediaControlsPanel;
    private MouseListener _mouseListener;
    private MOAbstractMovieContainer _movieContainer;
    private MOMCObjectEditorManager _objectEditorManager;
    /**
     * Cached stacking panels; once built, they are reused for every later media controls panel.
     */
    private JComponent _overlayPanel;
    /**
     * Responder action for TOGGLE_PLAYBACK_COMMAND that targets this controller; built in _init.
     */
    private Action _playPauseAction;
    private MOMCRecordInterface _record;
    private MOMCEditScrubberSelectionBroker _selectionBroker;
    private JComponent _underlayPanel;
    private MOMCDatabaseViewWindowControllerInterface _winController;

// Inner classes
    private static class _ConsolidationPanel
            extends JPanel
    {
        /**
         * Stacks every child on the same rectangle, so overlays from separate controllers line up
         * exactly over the scrubber.
         */
        public _ConsolidationPanel()
        {
            setFocusable(false);
            setOpaque(false);
        }

        public void doLayout()
        {
            Rectangle b;
            Component comps[];

            b = _getInteriorBounds();
            comps = getComponents();
            for (int i=0; i<comps.length; i++) {
                // Each child gets the full interior bounds and overlaps the others; no child's own
                // preferred size is used.
                comps[i].setBounds(b);
            }
        }

        public Dimension getPreferredSize()
        {
            Dimension cs;
            Dimension size;
            Component comps[];
            Insets insets;

            // Takes the largest width and largest height separately, then adds insets. For
            // children of 100x20 and 80x30 with 2-pixel insets all round, the result is 104x34.
            size = new Dimension(0, 0);
            comps = getComponents();
            for (int i=0; i<comps.length; i++) {
                cs = comps[i].getPreferredSize();
                if (cs.width > size.width) size.width = cs.width;
                if (cs.height > size.height) size.height = cs.height;
            }
            insets = getInsets();
            size.width += insets.left + insets.right;
            size.height += insets.top + insets.bottom;
            return size;
        }
        
        private Rectangle _getInteriorBounds()
        {
            Dimension size = getSize();
            Insets insets = getInsets();
            // Size minus insets. It can be negative when the panel is smaller than its insets.
            return new Rectangle(insets.left, insets.top,
                    size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom));
        }
    };

    /**
     * Adds focus and event propagation to the stacking panel, so input on the overlay can reach
     * the panels beneath it.
     */
    private static class _EventConsolidationPanel
            extends _ConsolidationPanel
    {
        public _EventConsolidationPanel()
        {
            MOPropagatingKeyListener keyPropagator;
            MOPropagatingMouseListener mousePropagator;

            // Must be focusable to receive key events. The base class turns focus off.
            setFocusable(true);
            
            // Set up key propagators
            keyPropagator = new MOMCEditKeyPropagator(true);
            // Uses the same key propagator type as the media controls panel, enabled at creation.
            addKeyListener(keyPropagator);
            new MOMCEditKeyForwarder(this);
            
            // Set up mouse propagators
            mousePropagator = new MOPropagatingMouseListener(true);
            // One propagator handles both button and motion events.
            addMouseListener(mousePropagator);
            addMouseMotionListener(mousePropagator);
            new MOMouseEventForwarder(this);
            new MOMouseMotionEventForwarder(this);
        }
        
        protected void processMouseEvent(MouseEvent me) {
            super.processMouseEvent(me);
        }
    }

    /** This listener maps keyboard events to their movie functions. */
    private class _KeyListener
            extends KeyAdapter
    {
        public void keyPressed(KeyEvent ke)
        {
            int keyCode;

            keyCode = ke.getKeyCode();

            /* Ignore keys while the source is not showing. */
            {
                // Key events whose source is a JComponent that is not showing are dropped. Sources
                // of any other type are not checked.
                Object source;
                source = ke.getSource();
                if (source instanceof JComponent) {
                    boolean isShowing;
                    isShowing = ((JComponent)source).isShowing();
                    if (!isShowing) {
                        return;
                    }
                }
            }

            switch (keyCode)
            {
                // Enter posts a detail request for the current record.
                case KeyEvent.VK_ENTER:
                    notifyDetailRequest();
                    break;
                case KeyEvent.VK_PAGE_UP:
                {
                    /* Flip to previous item, only if menu shortcut key is depressed. */
                    int menuShortcutMask;
                    int mods;
                    menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
                    mods = ke.getModifiers();
                    // Without the menu shortcut modifier (Ctrl on Windows, Command on macOS) the
                    // method returns and the event is left unconsumed. With it, the event is
                    // consumed and control falls through into the left-arrow case.
                    if ((mods & menuShortcutMask) == 0) return;
                    ke.consume();
                }
                // Reached directly by an unmodified left arrow, which navigates without consuming
                // the event, or by fall-through from modified Page Up.
                case KeyEvent.VK_LEFT:
                    /* Flip to previous record. */
                    getRecordNavigationProvider().presentPreviousRecord(0);
                    break;
                case KeyEvent.VK_PAGE_DOWN:
                {
                    /* Flip to next item, only if menu shortcut key is depressed. */
                    int menuShortcutMask;
                    int mods;
                    menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
                    mods = ke.getModifiers();
                    // Same rule as Page Up: only a modified Page Down is consumed, and it falls
                    // through into the right-arrow case.
                    if ((mods & menuShortcutMask) == 0) return;
                    ke.consume();
                }
                case KeyEvent.VK_RIGHT:
                    /* Flip to next record. */
                    getRecordNavigationProvider().presentNextRecord(0);
                    break;
                // J, K or Space, and L map to step back, toggle playback and step forward. The
                // event source is passed as the sender.
                case KeyEvent.VK_J:
                    stepBackward(ke.getSource());
                    break;
                case KeyEvent.VK_K:
                case KeyEvent.VK_SPACE:
                    togglePlayback(ke.getSource());
                    break;
                case KeyEvent.VK_L:
                    stepForward(ke.getSource());
                    break;
            }
        }
    }

// "Private" methods

    /* Init method. Sets up object. */
    private void _init(MOMCDatabaseViewWindowControllerInterface winController,
                       MOMCEditMarkerControllerInterface markerController,
                       MOMCEditClipControllerInterface clipController)
    {
        // Only stores references and builds listeners. Overlay controllers and panels are left to
        // the lazy accessors.
        _winController = winController;
        _clipController = clipController;
        // Key control.
        _keyListener = new _KeyListener();
        // Marker controller
        _markerController = markerController;
        // Movie control actions.
        _playPauseAction = new MOResponderAction(TOGGLE_PLAYBACK_COMMAND, this);
        // Mouse listener that takes focus on release.
        _mouseListener = new MouseAdapter()
        {
            // Requests focus for the component that got the release, normally the media controls
            // panel, so later key presses reach the key listener installed on it.
            public void mouseReleased(MouseEvent me)
            {
                Component comp = me.getComponent();
                if (!comp.hasFocus()) {
                    comp.requestFocus();
                }
            }
        };
    }
}
