package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.views.MOFadingContainer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

public class MOMCSlideshowControlHUDController
{
	public MOMCSlideshowControlHUDController(MOMCSlideshowWindow theWindow,
			MOMCSlideshowSequenceController theSequencer, Point initialLocation) {
		_init(theWindow, theSequencer, initialLocation);
	}

	public MOMCSlideshowWindow slideshowWindow() {
		return _slideshowWindow;
	}

	public MOMCSlideshowSequenceController sequenceController() {
		return _sequenceController;
	}

	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return slideshowWindow().getWindowController();
	}

	/**
	 * Each remove uses the instance the getter has cached, so the fields are nulled only after
	 * every remove. A getter called after nulling would build a fresh listener that was never
	 * registered, and that remove would do nothing.
	 */
	public void close() {
		// Make sure the fading HUD container exists before tearing things down
		controlHUDComponent();
		_slideshowWindow.getContentPane().removeKeyListener(getKeyAdapter());

		_slideshowWindow.getContentPane().removeMouseListener(
				getMouseAdapter());
		_slideshowWindow.getContentPane().removeMouseMotionListener(
				getMouseAdapter());
		getControlHUDPanel().removeMouseListener(getMouseAdapter());
		getControlHUDPanel().removeMouseListener(getTrackingMouseAdapter());
		getControlHUDPanel().removeMouseMotionListener(getMouseAdapter());
		_mouseAdapter = null;
		_trackingMouseAdapter = null;
		_keyAdapter = null;
		getControlHUDPanel().gotoHeadButton().removeActionListener(
				getGoToHeadListener());
		getControlHUDPanel().goToPrevButton().removeActionListener(
				getGoToPrevListener());
		// Play/pause listeners were added only under this same flag in _init, so removal checks it
		// too.
		if (getControlHUDPanel().supportPlayAndPause()) {
			getControlHUDPanel().playReverseButton().removeActionListener(
					getPlayReverseListener());
		}
		getControlHUDPanel().stopButton().removeActionListener(
				getDoStopListener());
		if (getControlHUDPanel().supportPlayAndPause()) {
			getControlHUDPanel().pauseButton().removeActionListener(
					getDoPauseListener());
			getControlHUDPanel().playButton().removeActionListener(
					getPlayForwardListener());
		}
		getControlHUDPanel().goToNextButton().removeActionListener(
				getGoToNextListener());
		getControlHUDPanel().gotoTailButton().removeActionListener(
				getGoToTailListener());
		_goToHeadListener = null;
		_goToPrevListener = null;
		_playReverseListener = null;
		_doStopListener = null;
		_doPauseListener = null;
		_playForwardListener = null;
		_goToNextListener = null;
		_goToTailListener = null;

		// Hiding also cancels the timer, so it cannot fire fadeControlHUD after the controller is
		// closed.
		hideControlHUD();
	}

	/**
	 * Built once, on first use, with SUPPORT_PLAY_PAUSE (false here) deciding the play and pause
	 * support requested from the panel.
	 */
	public MOMCSlideshowControlHUDPanel getControlHUDPanel() {
		if (null == _controlHUDPanel) {
			_controlHUDPanel = new MOMCSlideshowControlHUDPanel(
					getWindowController().uiRealm(), SUPPORT_PLAY_PAUSE);
		}
		return _controlHUDPanel;
	}

	/**
	 * The HUD sits on the root pane's layered pane, so it floats above the slideshow content
	 * instead of being laid out inside it.
	 */
	public JLayeredPane controlHUDContainer() {
		return slideshowWindow().getRootPane().getLayeredPane();
	}

	/**
	 * Built on first call. The panel is wrapped, the wrapper becomes the drag handle, it is sized
	 * like the slideshow panel, and it is added hidden at alpha 0. showControlHUD corrects the
	 * bounds before the first fade in.
	 */
	public MOFadingContainer controlHUDComponent() {
		if (null == _fadeContainer) {
			// Wrap in a container component.
		    _fadeContainer = new MOFadingContainer();
		    _fadeContainer.add(getControlHUDPanel());
		    // Set up the appropriate dragger..
		    getControlHUDPanel().setDraggableComponent(_fadeContainer);
			// Initial bounds..
			Rectangle slideshowBounds = slideshowWindow()
					.getSlideshowPanel().getBounds();
			_fadeContainer.setBounds(slideshowBounds);
			// Managed visibility, but you can never start
			// ON
			_fadeContainer.setVisible(false);
			_fadeContainer.setAlpha(0f);
			// Finally add it to the layered pane
			controlHUDContainer().add(_fadeContainer,
					JLayeredPane.PALETTE_LAYER);
			_fadeContainer.getBounds();
		}
		return _fadeContainer;
	}

	/**
	 * Does nothing visible if the HUD is already shown, but always restarts the timer. Each mouse
	 * move while the HUD is up therefore extends the display by another HUD_DISPLAY_TIME.
	 */
	public void showControlHUD() {
		MOFadingContainer hudComp = controlHUDComponent();
		if (false == hudComp.isVisible()) {
			// Verify bounds
			Rectangle faderBounds = hudComp.getBounds();
			Rectangle desiredHUDBounds = this.computecontrolHUDComponentBounds();
			Rectangle contentBounds = new Rectangle(new Point(0, 0),
					slideshowWindow().getContentPane().getSize());
			// Bounds are recomputed only if the size no longer matches the preferred size or the
			// HUD no longer lies wholly within a rectangle at 0,0 with the content pane's size.
			if (faderBounds.height != desiredHUDBounds.height
					|| faderBounds.width != desiredHUDBounds.width
					|| !contentBounds.contains(faderBounds)) {
				hudComp.setBounds(desiredHUDBounds);
			}
			hudComp.fadeIn();
			hudComp.setVisible(true);
		}
		setHUDTimer();
	}

	/**
	 * Called when the timer fires. If the panel reports activity, the timer is rearmed. Otherwise
	 * the HUD fades out, and _FadeCompletion(false) hides it once the fade ends, so the next show
	 * passes the isVisible check.
	 */
	public void fadeControlHUD() {
		MOFadingContainer hudComp = controlHUDComponent();

		if (hudComp.isVisible()) {
			if (getControlHUDPanel().isThereUserActivity()) {
				// The user is active in the HUD; RESTART the timer...
				setHUDTimer();
			} else {
				hudComp.fadeOutAndInvoke(new _FadeCompletion(false, hudComp));
			}
		}
	}

	/**
	 * Hides at once instead of waiting for a fade. Alpha drops to 0 and visibility is turned off
	 * in the same call, and the timer is cancelled even when the HUD is already hidden.
	 */
	public void hideControlHUD() {
		MOFadingContainer hudComp = controlHUDComponent();
		cancelHUDTimer();
		if (hudComp.isVisible()) {
			hudComp.setAlpha(0f);
			hudComp.fadeOut();
			hudComp.setVisible(false);
		}
	}

	/**
	 * The size is always the container's preferred size. Only the position is chosen between the
	 * stored initial location and a centered fallback.
	 */
	protected Rectangle computecontrolHUDComponentBounds() {
		Rectangle retVal = new Rectangle(0, 0, 0, 0);
		JComponent hudComp = controlHUDComponent();
		Container hudParent = controlHUDContainer();
		Dimension parentSize = hudParent.getSize();

		retVal.setSize(hudComp.getPreferredSize());

		// Use the initial location if the HUD stays far enough inside the parent,
		// otherwise center it in X, two thirds of the way down in Y.
		if (!(_initialLocation.x >= parentSize.getWidth() - HUD_REQUIRED_INSET // Too
																				// far
																				// right
				|| _initialLocation.y >= parentSize.getHeight()
						- HUD_REQUIRED_INSET // Too far bottom
				|| _initialLocation.x + retVal.width <= HUD_REQUIRED_INSET // Too
																			// far
																			// left
				|| _initialLocation.y + retVal.height <= HUD_REQUIRED_INSET)) { // Too
																				// far
																				// up
			retVal.x = _initialLocation.x;
			// The stored location is kept only if the HUD's left/top edge is more than 36 px short
			// of the parent's right/bottom edge, and its right/bottom edge is more than 36 px past
			// the left/top edge.
			retVal.y = _initialLocation.y;
		} else {
			// Example: parent 800x600, HUD 400x60, initial location (780, 100). Since 780 >= 764,
			// the fallback gives x = 400 - 200 = 200 and y = 400 - 30 = 370.
			retVal.x = ((parentSize.width / 2) - (retVal.width / 2));
			retVal.y = ((2 * parentSize.height) / 3)
					- (retVal.height / 2);
		}

		return retVal;
	}

	/**
	 * One timer serves the controller's whole life. It is created non-repeating on the first call,
	 * and later calls restart it, so only the latest show counts down the 3000 ms. restart() also
	 * starts a timer stopped by cancelHUDTimer.
	 */
	protected void setHUDTimer() {
		if (_hudTimer == null) {
			_hudTimer = new Timer(HUD_DISPLAY_TIME, new ActionListener() {
				public void actionPerformed(ActionEvent evt)
				{
					// While the pointer is over the panel the HUD never fades; the timer just
					// rearms for another full period.
					if (getTrackingMouseAdapter().hasMouse()) {
						_hudTimer.restart();
					} else {
						fadeControlHUD();
					}
				}
			});
			_hudTimer.setRepeats(false);
			_hudTimer.start();
		} else {
			if (_hudTimer.isRunning()) {
				_hudTimer.restart();
			} else {
				_hudTimer.restart();
			}
		}
	}

	/**
	 * The timer object is kept, so setHUDTimer can restart it later.
	 */
	protected void cancelHUDTimer() {
		if (_hudTimer != null && _hudTimer.isRunning()) {
			_hudTimer.stop();
		}
	}

	/**
	 * This getter and the ones below return one cached instance until close nulls the field, so
	 * the adds in _init and the removes in close refer to the same objects.
	 */
	protected _KeyAdapter getKeyAdapter() {
		if (_keyAdapter == null) {
			_keyAdapter = new _KeyAdapter();
		}
		return _keyAdapter;
	}

	protected _MouseAdapter getMouseAdapter() {
		if (_mouseAdapter == null) {
			_mouseAdapter = new _MouseAdapter();
		}
		return _mouseAdapter;
	}

	protected _TrackingMouseAdapter getTrackingMouseAdapter() {
		if (_trackingMouseAdapter == null) {
			_trackingMouseAdapter = new _TrackingMouseAdapter();
		}
		return _trackingMouseAdapter;
	}

	protected ActionListener getGoToHeadListener() {
		if (_goToHeadListener == null) {
			_goToHeadListener = new _GoToHeadListener();
		}
		return _goToHeadListener;
	}

	protected ActionListener getGoToPrevListener() {
		if (_goToPrevListener == null) {
			_goToPrevListener = new _GoToPrevListener();
		}
		return _goToPrevListener;
	}

	protected ActionListener getPlayReverseListener() {
		if (_playReverseListener == null) {
			_playReverseListener = new _PlayReverseListener();
		}
		return _playReverseListener;
	}

	protected ActionListener getDoStopListener() {
		if (_doStopListener == null) {
			_doStopListener = new _DoStopListener();
		}
		return _doStopListener;
	}

	protected ActionListener getDoPauseListener() {
		if (_doPauseListener == null) {
			_doPauseListener = new _DoPauseListener();
		}
		return _doPauseListener;
	}

	protected ActionListener getPlayForwardListener() {
		if (_playForwardListener == null) {
			_playForwardListener = new _PlayForwardListener();
		}
		return _playForwardListener;
	}

	protected ActionListener getGoToNextListener() {
		if (_goToNextListener == null) {
			_goToNextListener = new _GoToNextListener();
		}
		return _goToNextListener;
	}

	protected ActionListener getGoToTailListener() {
		if (_goToTailListener == null) {
			_goToTailListener = new _GoToTailListener();
		}
		return _goToTailListener;
	}

	// Inner class, sets the HUD visibility once a fade has finished
	private class _FadeCompletion extends MORunnable {
		/**
		 * The fading container runs this after a fade. true shows the component and false hides
		 * it; only false is passed here.
		 */
		public _FadeCompletion(boolean fadingIn, MOFadingContainer component) {
			_fadingIn = fadingIn;
			_component = component;
		}

		public void run() {
			if (_fadingIn) {
				_component.setVisible(true);
			} else {
				_component.setVisible(false);
			}
		}

		private MOFadingContainer _component;
		private boolean _fadingIn;
	}

	// Inner class, converts key strokes to button actions
	private class _KeyAdapter extends KeyAdapter {
		public void keyReleased(KeyEvent ke) {
			int keyCode = ke.getKeyCode();
			int keyMods = ke.getModifiers();
			int menuShortcut = Toolkit.getDefaultToolkit()
					.getMenuShortcutKeyMask();
			boolean metaPressed = (0 != (keyMods & menuShortcut));
			boolean controlPressed = (0 != (keyMods & InputEvent.CTRL_MASK));

			if (keyCode == KeyEvent.VK_LEFT) // Move to the previous slide
				// if one exists
				sequenceController().doGoToPrev();
			if (keyCode == KeyEvent.VK_RIGHT) // Move to the following slide
				// if one exists
				sequenceController().doGoToNext();
			if (keyCode == KeyEvent.VK_HOME) // Move to the first slide
				sequenceController().doGoToHead();
			if (keyCode == KeyEvent.VK_END) // Move to the last slide
				sequenceController().doGoToTail();
			if (keyCode == KeyEvent.VK_SPACE) // Move to the following slide
				sequenceController().doGoToNext();
			if (keyCode == KeyEvent.VK_I
					|| 0 == keyMods && keyCode == KeyEvent.VK_C) {
				showControlHUD();
			}

		}
	}

	// Inner class, shows the HUD on mouse activity
	private class _MouseAdapter extends MouseInputAdapter {
		public _MouseAdapter() {
		}

		public void mousePressed(MouseEvent e) {
			// A key listener receives keys only while its component has focus, so clicking the
			// content pane is what enables the keyboard navigation above.
			e.getComponent().requestFocus();
			showControlHUD();
		}

		public void mouseDragged(MouseEvent e) {
			showControlHUD();
		}

		public void mouseMoved(MouseEvent e) {
			showControlHUD();
		}
	}

	// Tracks whether the mouse is currently over the HUD panel.
	private class _TrackingMouseAdapter extends MouseAdapter {
		public _TrackingMouseAdapter() {
			_hasMouse = false;
		}

		/**
		 * Set on entry. The timer action reads this flag to postpone fading.
		 */
		public void mouseEntered(MouseEvent e) {
		    // Simple implementation: The mouse entered us, so its
		    // inside
			_hasMouse = true;
		}

		public void mouseExited(MouseEvent e) {
		    // An exit event may be fired while the mouse is still over the target.
		    Point where = e.getPoint();
	        Rectangle frame = e.getComponent().getBounds();
            if (frame.contains(where)) {
                _hasMouse = true;
            } else {
                _hasMouse = false;
            }

		}

		public boolean hasMouse() {
			return _hasMouse;
		}

		private boolean _hasMouse;
	}

	private class _GoToHeadListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			sequenceController().doGoToHead();
		}
	}

	private class _GoToPrevListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			sequenceController().doGoToPrev();
		}
	}

	private class _PlayReverseListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			sequenceController().doPlayReverse();
		}
	}

	/**
	 * The stop button closes the whole slideshow window instead of calling the sequence
	 * controller.
	 */
	private class _DoStopListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			slideshowWindow().closeWindow();
		}
	}

	private class _DoPauseListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			sequenceController().doDoPause();
		}
	}

	private class _PlayForwardListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			sequenceController().doPlayForward();
		}
	}

	private class _GoToNextListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			sequenceController().doGoToNext();
		}
	}

	private class _GoToTailListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			sequenceController().doGoToTail();
		}
	}

	/**
	 * The key listener fires only while the content pane holds focus, which mousePressed requests.
	 * Play reverse, pause and play are wired only when the panel supports play and pause.
	 */
	private void _init(MOMCSlideshowWindow theWindow,
			MOMCSlideshowSequenceController theSequencer, Point initialLocation)
	{
		_slideshowWindow = theWindow;
		_sequenceController = theSequencer;
		_initialLocation = initialLocation;

		_slideshowWindow.getContentPane().addKeyListener(getKeyAdapter());

		_slideshowWindow.getContentPane()
				.addMouseListener(getMouseAdapter());
		_slideshowWindow.getContentPane().addMouseMotionListener(
				getMouseAdapter());
		// The panel gets the show-on-activity adapter too, so moving within the HUD keeps it up.
		// It also gets the tracking adapter that the timer consults.
		getControlHUDPanel().addMouseListener(getMouseAdapter());
		getControlHUDPanel().addMouseListener(getTrackingMouseAdapter());
		getControlHUDPanel().addMouseMotionListener(getMouseAdapter());

		getControlHUDPanel().gotoHeadButton().addActionListener(
				getGoToHeadListener());
		getControlHUDPanel().goToPrevButton().addActionListener(
				getGoToPrevListener());
		if (getControlHUDPanel().supportPlayAndPause()) {
			getControlHUDPanel().playReverseButton().addActionListener(
					getPlayReverseListener());
		}
		getControlHUDPanel().stopButton()
				.addActionListener(getDoStopListener());
		if (getControlHUDPanel().supportPlayAndPause()) {
			getControlHUDPanel().pauseButton().addActionListener(
					getDoPauseListener());
			getControlHUDPanel().playButton().addActionListener(
					getPlayForwardListener());
		}
		getControlHUDPanel().goToNextButton().addActionListener(
				getGoToNextListener());
		getControlHUDPanel().gotoTailButton().addActionListener(
				getGoToTailListener());
	}

	private MOMCSlideshowWindow _slideshowWindow;
	private MOMCSlideshowSequenceController _sequenceController;
	/**
	 * The preferred HUD position in the layered pane's coordinates. It is used only when
	 * computecontrolHUDComponentBounds finds that it still fits.
	 */
	private Point _initialLocation;

	private MOMCSlideshowControlHUDPanel _controlHUDPanel;
	private MOFadingContainer _fadeContainer;
	private Timer _hudTimer;

	private _KeyAdapter _keyAdapter;
	private _MouseAdapter _mouseAdapter;
	private _TrackingMouseAdapter _trackingMouseAdapter;
	private ActionListener _goToHeadListener;
	private ActionListener _goToPrevListener;
	private ActionListener _playReverseListener;
	private ActionListener _doStopListener;
	private ActionListener _doPauseListener;
	private ActionListener _playForwardListener;
	private ActionListener _goToNextListener;
	private ActionListener _goToTailListener;

	/**
	 * Milliseconds of inactivity before the HUD starts fading.
	 */
	protected final static int HUD_DISPLAY_TIME = 3000;
	/**
	 * Pixel overlap the HUD must keep with the parent on each side for the stored location to be
	 * used.
	 */
	protected final static int HUD_REQUIRED_INSET = 36;
	/**
	 * Passed to the panel at creation; the play/pause wiring in _init and close depends on what
	 * the panel reports back.
	 */
	protected final static boolean SUPPORT_PLAY_PAUSE = false;
}
