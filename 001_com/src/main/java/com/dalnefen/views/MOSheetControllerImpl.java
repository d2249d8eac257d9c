package com.dalnefen.views;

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
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Controls attachment and removal of sheets relative to a root pane. The default implementation
 * displays the sheet component at the top of the root pane and moves it down with an animation. There is no support
 * for dragging the sheet to exactly where you want it.
 *
 * To present a sheet:
 * <ol>
 * <li> Set root pane with setRootPane().</li>
 * <li> Complete setup of the
 * sheet component and then call presentSheet().</li>
 * <li> The sheet will be displayed and receives focus
 * once the presentation animation is finished.</li>
 * <li> When finished, hideSheet() should be called.  The
 * sheet animator will remove the sheet component from
 * the screen, and focus is given back to the original
 * focus owner or to the root pane.</li>
 * </ol>
 */

class MOSheetControllerImpl implements MOSheetControllerInterface, MOViewNotificationConstants {

  /**
   * Maximum allowable time to spend animating a full sheet height on the screen. The actual time elapsed may be less
   * if the sheet is shorter than the root pane.
   */

  public static final float MAX_SHEET_ANIMATE_DURATION = 0.2f;

  /**
   * Default number of frames per second to display sheet animations.
   */
  
  public static final int DEFAULT_SHEET_FPS = 10;


  // Constructors -------------------------------------------------------------

  /**
   * Creates a new sheet controller for the given UI realm. The controller will not be usable until a root pane
   * is set.
   */

  public MOSheetControllerImpl(MOUIRealm uiRealm) {
    super();
    _init(uiRealm, null, null);
  } // public MOSheetControllerImpl (MOUIRealm uiRealm)


  /**
   * Creates a sheet controller anchored to the specified root pane.
   */

  public MOSheetControllerImpl(MOUIRealm uiRealm, JRootPane rootPane) {
    super();
    _init(uiRealm, null, rootPane);
  } // public MOSheetControllerImpl (MOUIRealm uiRealm, JRootPane)


  /**
   * Creates a sheet controller for the specified responder context.
   */

  public MOSheetControllerImpl(MOResponderContext responderContext) {
    super();
    _init(null, responderContext, null);
  } // public MOSheetControllerImpl (MOResponderContext)


  /**
   * Creates a sheet controller for the given responder context, anchored to the given root pane.
   */

  public MOSheetControllerImpl(MOResponderContext responderContext, JRootPane rootPane) {
    super();
    _init(null, responderContext, rootPane);
  } // public MOSheetControllerImpl (MOResponderContext, JRootPane)


  /**
   * Convenience constructor. Passing null for any of the arguments is ok.
   */

  public MOSheetControllerImpl(MOUIRealm uiRealm, MOResponderContext responderContext, JRootPane rootPane) {
    super();
    _init(uiRealm, responderContext, rootPane);
  } // public MOSheetControllerImpl (MOUIRealm, MOResponderContext, JRootPane)


  // Properties ---------------------------------------------------------------

  /**
   * Returns the associated responder context, if it is set. Otherwise returns the UI realm's responder context,
   * or null if no UI realm is set.
   */

  @Override
  public MOResponderContext responderContext () {
    // An explicitly set responder context takes priority over the realm's.
    if (_responderContext == null) {
      MOResponderContext retVal = null;
      MOUIRealm realm = uiRealm();
      if (realm != null) retVal = realm.responderContext();
      return retVal;
    } else {
      return _responderContext;
    } // end of else _responderContext == null
  } // public MOResponderContext responderContext ()


  /**
   * Returns the anchor's UI realm.
   */

  @Override
  public MOUIRealm uiRealm () {
    return _realm;
  } // public MOUIRealm uiRealm ()


  /**
   * Sets the UI realm for this controller.
   */

  @Override
  public void setUIRealm (MOUIRealm realm) {
    _realm = realm;
  } // public void setUIRealm (MOUIRealm)


  /**
   * Returns the anchor for sheets that will be presented.
   */

  @Override
  public JRootPane rootPane () {
    return _rootPane;
  } // public JRootPane rootPane ()


  /**
   * Changes the root pane view that is the anchor for sheets.
   */

  @Override
  public void setRootPane (JRootPane pane) throws MOInvalidStateException {
    // The anchor cannot change while a sheet is installed, because teardown uses rootPane() to
    // remove the listeners and the glass pane.
    if (sheet() == null) {
      _rootPane = pane;
    } else {
      throw new MOInvalidStateException("MOSheetControllerImpl.setRootPane was invoked while a sheet was already being presented.");
    } // end of else sheet() == null
  } // public void setRootPane (JRootPane)


  /**
   * Returns the sheet that is currently being displayed. Returns null if no sheet component is currently set.
   */

  @Override
  public JComponent sheet () {
    JComponent retVal;

    synchronized (_componentLock) {
      retVal = _sheetComponent;
    } // end of synchronized

    return retVal;
  } // public JComponent sheet ()


  /**
   * Returns true if a sheet component is being presented but the presentation is still animating.
   */

  @Override
  public boolean isPresentingSheet () {
    return _isPresentingSheet;
  } // public boolean isPresentingSheet ()


  /**
   * Presents the component as a sheet. If a sheet is already being presented, an exception is thrown.
   * If a sheet is being hidden, an invalid state exception is thrown. During the presentation, the component
   * receives keyboard focus.
   *
   * @throws MOInvalidStateException if a sheet is already set when this method is called, or no root pane is set.
   * To replace a sheet, you must hideSheet() and wait until the hiding operation is finished.
   */

  @Override
  public void presentSheet (JComponent comp) throws MOInvalidStateException {
    if (rootPane() != null) {
      if (sheet() == null) {
        // Record which component owned the focus before we start the animation.
        KeyboardFocusManager fMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The focus owner is captured before the sheet is installed, so hiding can give focus back
        // to it rather than to the sheet.
        _originalFocusOwner = fMgr.getPermanentFocusOwner();

        notifySheetWillBePresented();

        // OK, install and present the new sheet.
        synchronized (_componentLock) {
          _sheetComponent = comp;
        }
        // The presenting flag is set before the animation starts and is cleared in
        // sheetWasPresented when the slide ends.
        _isPresentingSheet = true;
        addSheetToContainer(comp);

        // The sheetWasPresented method will be invoked when the animation is finished.
        animateSheetToVerticalLocation(sheetContainer(), 0, new Runnable() {
          public void run() {
            sheetWasPresented();
          } // public void run ()
        }); //new Runnable () {
    } else {
        throw new MOInvalidStateException(
               "MOSheetControllerImpl.presentSheetComponent was invoked while it " +
               "was already presenting the sheet: " + _sheetComponent);
      } // end of else sheet() == null
    } else { // didn't have a root pane
      throw new MOInvalidStateException(
             "MOSheetControllerImpl.presentSheetComponent was invoked with a null root pane.  " +
             "A root pane must be specified before invoking this method.");
    } // end of else rootPane() == null
  } // public void presentSheet (JComponent)


  /**
   * Presents the component as a sheet and invokes the given runnable when the presentation is finished.
   * During the presentation, the component receives keyboard focus.
   *
   * @throws MOInvalidStateException if a sheet is already set or no root pane is set.
   */

  @Override
  public void presentSheetAndInvoke (JComponent comp, Runnable revealTask) throws MOInvalidStateException {
    // The reveal task is stored only when no sheet is set. If a sheet is already present,
    // presentSheet throws and the task is dropped instead of replacing the current one.
    if (sheet() == null) setRevealTask(revealTask);

    presentSheet(comp);
  } // public void presentSheetAndInvoke (JComponent, Runnable)


  /**
   * Returns true if the sheet controller is hiding a sheet that was previously presented but the sheet removal
   * is still under way.
   */

  @Override
  public boolean isHidingSheet () {
    return _isHidingSheet;
  } // public boolean isHidingSheet ()


  /**
   * Hides the sheet by animating it upwards off the screen. If the sheet was previously set, focus is transfered
   * back to the original focus owner for the window, or to the root pane if an owner is not set. The sheet component
   * will be null when the hide animation is finished.
   */

  @Override
  public void hideSheet () {
    hideSheetAndInvoke(null);
  } // public void hideSheet ()


  /**
   * Immediately removes the sheet from the screen, and does not animate the removal.
   */

  @Override
  public void hideSheetImmediately () {
    // No animation runs here, and no focus is restored. The sheet is torn down directly.
    if (sheet() != null) {
      sheetWasHidden();
    }
  } // public void hideSheetImmediately ()


  /**
   * Hides the sheet by animating it upwards off the screen. If the sheet was previously set, focus is transfered
   * back to the original focus owner for the window, or to the root pane if an owner is not set. The sheet component
   * will be null when the hide animation is finished.
   * The given runnable, if not null, is run once the sheet has been hidden.
   */

  @Override
  public void hideSheetAndInvoke (final Runnable completionTask) {
    if (sheet() != null) {
      Container container = sheetContainer();
      Dimension size = container.getSize();

      // Focus is returned before the slide starts, not after it, so focus does not stay on a sheet
      // that is being removed.
      _isHidingSheet = true;
      focusOriginalComponent(_originalFocusOwner);
      _originalFocusOwner = null;

      // The sheetWasHidden method will be invoked when the animation is finished.
      Runnable cleanupTask = new Runnable() {
        public void run() {
          sheetWasHidden();

          if (completionTask != null) completionTask.run();
        } // public void run ()
      }; //Runnable cleanupTask = new Runnable () {

      // Sliding to minus its own height leaves the container fully above the root pane. The
      // cleanup runs only when the animation completes, and a newer animation cancels it.
      animateSheetToVerticalLocation(container, -size.height, cleanupTask);
    } // end of if sheet() != null
  } // public void hideSheetAndInvoke (Runnable)


  /**
   * Returns the container the sheet is presented in, or null if no sheet is presented.
   */

  @Override
  public Container sheetContainer () {
    Container retVal;
    synchronized (_componentLock) {
      retVal = _sheetContainer;
    } // end of synchronized
    return retVal;
  } // public Container sheetContainer ()


  /**
   * Gives keyboard focus to the specified component, or to the root pane if the component is not within it.
   */

  protected void focusOriginalComponent (Component originalFocusOwner) {
    JRootPane rootPane = rootPane();
    // Focus falls back to the root pane when the original owner is gone or lies outside this root
    // pane. In either case focus is requested only when this window already holds focus, which
    // avoids stealing focus from another window.
    if ((originalFocusOwner == null) || (!rootPane.isAncestorOf(originalFocusOwner))) {
      if (isMemberOfSameTopLevelComponentAsFocusOwner(rootPane)) {
        rootPane.requestFocus();
      } // end of if same top level component
    } else if (isMemberOfSameTopLevelComponentAsFocusOwner(originalFocusOwner)) {
        originalFocusOwner.requestFocus();
    } // end of else
  } // protected void focusOriginalComponent (Component)


  /**
   * Returns the runnable that will be executed when the sheet has finished being presented on screen.
   */

  protected Runnable revealTask () {
    return _revealTask;
  } // protected Runnable revealTask ()


  /**
   * Sets the runnable that will be executed when the sheet finishes being presented on screen.
   */

  protected void setRevealTask (Runnable task) {
    _revealTask = task;
  } // protected void setRevealTask (Runnable)


  /**
   * Creates and returns an appropriate container for the sheet to be presented in.
   * This method may be subclassed to create an appropriate container for a sheet.
   */

  protected Container createSheetContainer (JRootPane rootPane) {
    if (shouldRenderSheetUsingWindow()) {
      // The window branch assumes the root pane sits inside a Window; otherwise this cast fails.
      Window window = (Window)topLevelContainer(rootPane);
      Container contentPane = rootPane.getContentPane();
      Rectangle sheetWinArea = new Rectangle(0, 0, 0, 0);
      // The screen position is the sum of the window, root pane and content pane offsets.
      sheetWinArea.x = window.getX() + rootPane.getX() + contentPane.getX();
      sheetWinArea.y = window.getY() + rootPane.getY() + contentPane.getY();
      sheetWinArea.width = contentPane.getWidth();
      sheetWinArea.height = contentPane.getHeight();
      return new _MOSCSheetContainerWindow(window, sheetWinArea);
    } else {
      return _dropShadowContainer;
    } // end of else don't use a window
  } // protected Container createSheetContainer ()


  /**
   * Returns the root panes glass pane casted to a container if it is one. Returns null otherwise.
   */

  protected Container glassPaneContainer () {
    Container retVal = null;
    Component pane = rootPane().getGlassPane();
    if (Container.class.isInstance(pane)) retVal = (Container)pane;
    return retVal;
  } // protected Container glassPaneContainer ()


  /**
   * Returns true if the specified component is the member of the same top level component as the focus owner.
   */

  protected boolean isMemberOfSameTopLevelComponentAsFocusOwner (Component comp) {
    KeyboardFocusManager focusMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    Component focusOwner = focusMgr.getPermanentFocusOwner();
    // A comparison is possible only when both sides are JComponents. Otherwise the method answers
    // true, which lets the focus request go ahead.
    if ((comp instanceof JComponent) && (focusOwner instanceof JComponent)) {
      JRootPane compRootPane = ((JComponent)comp).getRootPane();
      JRootPane focusOwnerRootPane = ((JComponent)focusOwner).getRootPane();
      if ((compRootPane != null) && compRootPane.equals(focusOwnerRootPane)) return true;
      return false;
    } else return true;
  } // protected boolean isMemberOfSameTopLevelComponentAsFocusOwner (Component)


  /**
   * Adds the sheet component to the sheet container and adds the container to the anchor root pane for
   * later animated transition during the present.
   */

  protected void addSheetToContainer (JComponent sheet) {
    JLayeredPane container;
    Container sheetContainer;
    JRootPane rootPane;

    synchronized (_componentLock) {
      rootPane = rootPane ();
      container = rootPane.getLayeredPane();
      _sheetContainer = createSheetContainer(rootPane);
      sheetContainer = _sheetContainer;
      Insets insets = sheetContainer.getInsets();
      Dimension sheetSize = preferredSizeForComponent (sheet);

      // The sheet is made a focus cycle root so Tab traversal stays inside it while it is shown.
      sheet.setFocusCycleRoot(true);
      sheetContainer.addComponentListener(_componentListener);
      rootPane.addComponentListener(_componentListener);
      // The preferred size excludes the container's own insets, for example the drop-shadow
      // border, so they are added to keep the sheet from being clipped.
      sheetSize.width += insets.left + insets.right;
      sheetSize.height += insets.top + insets.bottom;
      sheetContainer.setSize(sheetSize);
      // The container starts exactly one sheet height above the top edge, fully out of view, so
      // presentation slides it from -height to 0.
      sheetContainer.setBounds(0, -sheetSize.height, sheetSize.width, sheetSize.height);// Offscreen, for now.
      sheetContainer.add(sheet);
      container.setSize(rootPane.getSize());
      _glassPane.setTrackComponent(rootPane.getContentPane());
      if (!shouldRenderSheetUsingWindow()) {
        _glassPane.add(sheetContainer);
      }
      // The glass container sits in the modal layer, above regular content, and is moved to the
      // front so the sheet paints over other modal-layer components.
      container.add(_glassPane, JLayeredPane.MODAL_LAYER);
      container.moveToFront(_glassPane);

      // Resize or center things here.  When scrolled off the screen, things might change
      // that affect the viewing state.
      ensureSheetFits(sheetContainer);
      centerSheet(sheetContainer);

      sheetContainer.setVisible(true);
    } // end of synchronized
  } //  protected void addSheetToContainer (JComponent)


  /**
   * Removes the sheet from its container and removes the container from the root pane.
   */

  protected void removeSheetFromContainer (JComponent sheet) {
    synchronized (_componentLock) {
      JRootPane rootPane = rootPane ();
      Container container = rootPane.getLayeredPane();
      Container sheetContainer = sheetContainer ();

      // Teardown mirrors addSheetToContainer: the listeners added there are removed here, so
      // repeated present and hide cycles do not pile up listeners.
      sheetContainer.setVisible(false);
      container.remove(_glassPane);
      _glassPane.remove(sheetContainer);
      sheetContainer.remove(sheet);
      _glassPane.setTrackComponent(null);
      rootPane.removeComponentListener(_componentListener);
      sheetContainer.removeComponentListener(_componentListener);
      rootPane.invalidate();
      rootPane.revalidate();
      // Clearing the container makes sheetContainer() return null from here on. The sheet
      // component itself is cleared later, in sheetWasHidden.
      _sheetContainer = null;
    } // end of synchronized
  } // protected void removeSheetFromContainer (JComponent)


  /**
   * Centers the sheet container horizontally over the root pane.
   */

  protected void centerSheet (Container sheet) {
    synchronized (_componentLock) {
      Container parent = rootPane ();
      Dimension parentSize = parent.getSize();
      Rectangle sheetBounds = sheet.getBounds();

      // Centering keeps the current y, so it does not interfere with a running slide animation.
      sheet.setLocation(parentSize.width / 2 - sheetBounds.width / 2, sheetBounds.y);
      parent.repaint();
    } // end of synchronized
  } // protected void centerSheet (Container)


  /**
   * Grows the top level window if the sheet container is larger than the root pane.
   */

  protected void ensureSheetFits (Container sheet) {
    Dimension sheetSize = sheet.getSize();
    Dimension rootPaneSize = rootPane().getSize();
    // A negative delta means the sheet is larger than the root pane on that axis. The window grows
    // by exactly the shortfall. Example: sheet 500 wide, root pane 420 wide, so the window grows
    // by 80.
    Dimension delta = new Dimension (rootPaneSize.width - sheetSize.width, rootPaneSize.height - sheetSize.height);
    if ((delta.width < 0) || (delta.height < 0)) {
      Component window = topLevelContainer(sheet);
      if (window != null) {
        Dimension windowSize = window.getSize();
        if (delta.width < 0) windowSize.width -= delta.width;
        if (delta.height < 0) windowSize.height -= delta.height;
        window.setSize (windowSize);
        window.doLayout();
      } // end of if window != null
    } // end of if delta.width < 0 || delta.height < 0
  } // protected void ensureSheetFits (Container)


  /**
   * Posts a notification that the sheet will be presented to any interested parties.
   */

  protected void notifySheetWillBePresented () {
    MOUIRealm realm = uiRealm();
    if (realm != null) {
      // The notification carries this controller and the realm, and is skipped when no realm is
      // set.
      Map info = new HashMap ();
      info.put ("sheetController", this);
      info.put ("target", realm);

     realm.notificationManager().postNotification(
        new MONotification (this, "sheetWillBePresented", info));
    } // end of if realm != null
  } // protected void notifySheetWillBePresented ()


  /**
   * Posts a notifications that the sheet has been hidden to all interested parties.
   */

  protected void notifySheetWasHidden () {
    MOUIRealm realm = uiRealm();
    if (realm != null) {
      Map info = new HashMap ();
      info.put ("sheetController", this);
      info.put ("target", realm);

      realm.notificationManager().postNotification(
        new MONotification (this, "sheetWasHidden", info));
    } // end of if realm != null
  } // protected void notifySheetWasHidden ()


  /**
   * Returns the enclosing window of a component, or its topmost ancestor if it is not inside a window.
   */

  protected Component topLevelContainer (Component comp) {
    // A Window or null is returned unchanged. Otherwise the walk goes up the parent chain and
    // stops at the first Window, or at the topmost ancestor if there is none.
    if ((comp != null) && !Window.class.isInstance(comp)) {
      Container parent;
      do {
        parent = comp.getParent();
        if (parent != null) {
          comp = parent;
          if (comp instanceof Window) {
            return comp;
          } // end of if comp instanceof Window
        } // end of if parent != null
      } while (parent != null);
    } // end of if comp is not a window
    return comp;
  } // protected Component topLevelContainer (Component)


  /**
   * Returns a dimension object that represents the preferred size of the sheet to be presented.
   */

  protected Dimension preferredSizeForComponent (Component comp) {
    Dimension retVal = comp.getPreferredSize();
    // Each null size falls back to the next source. The result is always a new copy, so callers
    // can change it without affecting the component.
    if (retVal == null) {
      retVal = comp.getMinimumSize();
      if (retVal == null) {
        retVal = comp.getSize();
      } // end of else
    } // end of else
    return new Dimension(retVal);
  } // protected Dimension preferredSizeForComponent (Component)


  /**
   * Animates the sheet up or down on screen.  During the animation, the sheet pane is always left on screen
   * so that the sheet is scrolled under/over it.  This may result in repaints of the windows and views
   * that are overlapping with the root pane.
   */

  protected void animateSheetToVerticalLocation (Container sheet, int yLocation, Runnable finishWith) {
    // Any running animation is stopped first, so only one timer moves the sheet. The stopped
    // animation's finish runnable never runs.
    stopSheetAnimation();
    _sheetAnimator = new _SheetAnimator (sheet, yLocation, MAX_SHEET_ANIMATE_DURATION, finishWith);
    _sheetAnimator.start();
  } // protected void animateSheetToVerticalLocation (Container, int, Runnable)


  /**
   * Stops the sheet animator by invoking sheetAnimator.stop() if it is running.
   */

  protected void stopSheetAnimation () {
    if (_sheetAnimator != null) {
      _sheetAnimator.stop();
      _sheetAnimator = null;
    } // end of if sheetAnimator != null
  } // protected void stopSheetAnimation ()


  /**
   * Ends the present sheet operation. Sets the state to be no longer presenting a sheet.  If a runnable task was
   * set, this method also queues the task for invoking.
   */

  protected void sheetWasPresented () {
    JComponent sheet = sheet();
    Runnable task = revealTask();
    // Focus moves into the sheet only when its window already holds focus.
    if ((sheet != null) && isMemberOfSameTopLevelComponentAsFocusOwner(sheet)) {
      sheet.requestFocus();
    }

    _isPresentingSheet = false;

    if (task != null) {
      // The reveal task is queued, not run directly, so it runs after this animation tick has
      // finished. It is cleared so it runs only once per presentation.
      SwingUtilities.invokeLater(task);
      setRevealTask(null);
    } // end of if task != null
  } // sheetWasPresented ()


  /**
   * Called when the sheet has been moved off screen. Resets the hiding state and sets sheet to null.
   */

  protected void sheetWasHidden () {
    JComponent sheet = sheet();
    if (sheet != null) {
      removeSheetFromContainer(sheet);
    } // end of if sheet != null
    // The hiding flag is cleared and the notification is posted before the sheet reference becomes
    // null, so listeners still see the sheet through sheet().
    _isHidingSheet = false;
    notifySheetWasHidden();
    synchronized (_componentLock) {
      _sheetComponent = null;
    } // end of synchronized
  } // protected void sheetWasHidden ()


  /**
   * Returns true if a separate window should be used for a sheet. Returns false by default.
   */

  protected boolean shouldRenderSheetUsingWindow () {
    return false;
  } // protected boolean shouldRenderSheetUsingWindow ()
  
  
  // Private Methods ----------------------------------------------------------

  /**
   * Called by the constructors to initialize state, instance variables, and setup for sheet handling.
   */

  private void _init (MOUIRealm realm, MOResponderContext responderContext, JRootPane rootPane) {
    _componentListener = new _MOSCComponentListener();
    _glassPane = new _MOSCGlassPaneContainer();
    _responderContext = responderContext;
    _rootPane = rootPane;
    _dropShadowContainer = new _MOSCDropShadowContainer();
    setUIRealm(realm);
  } // private void _init ()
  
  
  // Inner Classes ------------------------------------------------------------

  /**
   * Performs the sheet animation.
   */

  private class _SheetAnimator implements ActionListener {
    /**
     * Prepares the animation timer for the given object, using the max duration to determine
     * the length of the animation.
     */

    public _SheetAnimator (Component sheet, int targetY, float maxDurationSecs, Runnable finishWithRunnable) {
      super();

      _finish = finishWithRunnable;
      _initialY = sheet.getY();
      _sheet = sheet;
      _targetY = targetY;

      // Speed is fixed at 400 pixels per MAX_SHEET_ANIMATE_DURATION seconds, so duration scales
      // with sheet height: 400 / 0.2 = 2000 px/s, and a 300 px sheet takes (300 / 2000) * 1000 =
      // 150 ms. A 400 px sheet takes the full 200 ms, and taller sheets take longer than the
      // maximum.
      float pixPerSec = 400.0f / maxDurationSecs;
      float heightPix = _sheet.getHeight();
      _duration = (int)((heightPix / pixPerSec) * 1000.0f);
      // The timer fires about ten times per duration, so the 150 ms example ticks every 15 ms. The
      // quantum truncates to an int, so a sheet under about 20 px gets a 0 ms delay and the timer
      // fires as fast as the event queue allows.
      int sleepQuantum = _duration / 10;
      _timer = new Timer(sleepQuantum, this);
      _timer.setRepeats(true);
    } // public _SheetAnimator ()


    /**
     * Starts the timer on the animation.
     */

    public void start () {
      _timer.start();
    } // public void start ()


    /**
     * Stops the animation prematurely.
     */

    public void stop () {
      _timer.stop();
    } // public void stop ()


    /**
     * Moves the sheet to the location matching the elapsed time. When the duration has passed, the sheet is
     * placed at the target location, the timer is stopped and the finishing runnable is run.
     */

    public void processAnimationFrame () {
      try {
        // The clock starts on the first tick, not at construction, so the delay before the timer
        // first fires does not eat into the animation.
        if (_startTime == 0) _startTime = System.currentTimeMillis();
        int deltaY = _targetY - _initialY;
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - _startTime;
        Point loc = _sheet.getLocation();
        Rectangle repaintBounds = null;
        // Position is interpolated linearly from elapsed time, so a late tick jumps ahead rather
        // than slowing the motion. Example: initial -300, target 0, 75 ms into 150 ms gives -300 +
        // 0.5 * 300 = -150.
        if (elapsedTime < _duration) {
          float proportion = (float) elapsedTime / (float) _duration;
          loc.y = _initialY + (int)(proportion * deltaY);
          repaintBounds = _sheet.getBounds();
        } else {
          loc.y = _targetY;
          _timer.stop();
        } // end of else
        JRootPane rootPane = rootPane ();
        if (rootPane != null) {
          // Repaint uses the bounds from before the move, which clears the area the sheet is
          // leaving; after the final frame the whole root pane is repainted.
          if (repaintBounds != null) rootPane.repaint(repaintBounds.x, repaintBounds.y, repaintBounds.width, repaintBounds.height);
          else rootPane.repaint();
        } // end of if rootPane != null
        _sheet.setLocation(loc);
        // The finish runnable runs only after the final location is set, and only once, because
        // the timer was stopped on that same tick. A stop() from stopSheetAnimation also leaves
        // the timer not running but never reaches here, so a superseded animation never runs its
        // runnable.
        if (!_timer.isRunning()) _finish.run();
      } catch (Exception e) {
        e.printStackTrace();
      } // end of catch
    } // public void processAnimationFrame ()


    /**
     * Called on a regular time basis by the internal timer object to cause the animation location to be updated.
     */

    public void actionPerformed (ActionEvent ae) {
      processAnimationFrame();
    } // public void actionPerformed (ActionEvent event)


    public Object blockAndWait = new Object();
    public boolean shouldRunFlag = true;


    // Private Instance Variables ---------------------------------------------

    private int _duration;
    private Runnable _finish;
    private int _initialY;
    private Component _sheet;
    private long _startTime;
    private int _targetY;
    private Timer _timer;
  } // private class _SheetAnimator


  private class _MOSCRunSetSize implements Runnable {
    public void run () {
      _comp.setSize(_size);
      if (JComponent.class.isInstance(_comp)) {
        ((JComponent)_comp).revalidate();
      } else {
        _comp.validate();
      }
    } //public void run ()


    public _MOSCRunSetSize (Component comp, Dimension size) {
      super();
      _comp = comp;
      _size = size;
    } // public _MOSCRunSetSize ()


    private Component _comp;
    private Dimension _size;
  } // private class _MOSCRunSetSize


  private class _MOSCRunSetLocation implements Runnable {
    public _MOSCRunSetLocation (Component comp, Point loc) {
      super();
      _comp = comp;
      _loc = loc;
    } // public _MOSCRunSetLocation ()


    public void run () {
      _comp.setLocation(_loc);
    } //public void run ()

    private Component _comp;
    private Point _loc;
  } // private class _MOSCRunSetLocation


  private class _MOSCGlassPaneContainer extends JPanel implements ComponentListener {
    public _MOSCGlassPaneContainer () {
      setLocation(0,0);
      setFocusable(false);
      setOpaque(false);
      setLayout(null);
      // Enabling mouse events lets this panel receive the mouse events over the area it covers, so
      // clicks there do not reach the content underneath while a sheet is up.
      enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    } // public _MOSCGlassPaneContainer ()


    public Component trackComponent() {
      return _trackComp;
    } // public Component trackComponent()


    public void setTrackComponent(Component comp) {
      if (comp != _trackComp) {
        // Only one component is tracked at a time; the listener moves from the old component to
        // the new one.
        if (_trackComp != null) _trackComp.removeComponentListener(this);
        _trackComp = comp;
        if (comp != null) {
          setLocation(comp.getLocation());
          setSize(comp.getSize());
          comp.addComponentListener(this);
        } // end of if comp != null
      } // end of if comp != trackComponent
    } // public void setTrackComponent(Component comp)


// component listener interface
    public void componentHidden(ComponentEvent evt) {
    } // public void componentHidden(ComponentEvent)


    public void componentMoved(ComponentEvent evt) {
    } // public void componentMoved(ComponentEvent)


    public void componentResized(ComponentEvent evt) {
      Component tracked = trackComponent();
      // Only resizes are followed. The location is copied once in setTrackComponent and is not
      // updated on later moves.
      if (evt.getSource() == tracked) {
        setSize(tracked.getSize());
      } // end of if isTracking
    } // public void componentResized(ComponentEvent)


    public void componentShown(ComponentEvent evt) {
    } // public void componentShown(ComponentEvent)

    
    private Component _trackComp;
  } // private class _MOSCGlassPaneContainer extends JPanel


  private class _MOSCDropShadowContainer extends JPanel {
    public _MOSCDropShadowContainer () {
      super();
      setLayout(new BorderLayout());
      setBorder(new MODropShadowBorder(8));
      setFocusable(false);
      setOpaque(false);
    } // public _MOSCDropShadowContainer ()


    public Dimension getPreferredSize () {
      Dimension retVal;
      // Preferred size is the first child's preferred size plus the border insets. The empty
      // container falls back to the default.
      if (getComponentCount() > 0) {
        retVal = new Dimension (getComponent(0).getPreferredSize());
        Insets insets = getInsets();
        retVal.width += insets.left + insets.right;
        retVal.height += insets.top + insets.bottom;
      } else {
        retVal = super.getPreferredSize();
      } // end of else component count == 0
      return retVal;
    } // public Dimension getPreferredSize ()
  } // private class _MOSCDropShadowContainer extends JPanel


  private class _MOSCSheetContainerWindow extends Window implements ComponentListener {
    public _MOSCSheetContainerWindow (Window owner, Rectangle sheetArea) {
      super(owner);

      // The offset of the content area within the owner is kept, so the sheet window can follow
      // the owner when it moves.
      _relativeLoc.x = sheetArea.x - owner.getX();
      _relativeLoc.y = sheetArea.y - owner.getY();
      super.setLocation(sheetArea.getLocation());
      owner.addComponentListener(this);
    } // public _MOSCSheetContainerWindow (Window, Rectangle)


    public Point getOwnerLocation () {
      Window owner = getOwner();
      if (owner != null) {
        return owner.getLocation();
      } else {
        return new Point(0, 0);
      } // end of else owner == null
    } // public Point getOwnerLocation ()


    public Rectangle getBounds () {
      Rectangle retVal = new Rectangle(super.getBounds());
      // The returned owner location is discarded. Bounds come only from the stored _loc and _size,
      // not from the native window.
      getOwnerLocation();

      if (_loc != null) {
        retVal.x = _loc.x;
        retVal.y = _loc.y;
      } // end of if loc != null
      if (_size != null) {
        retVal.width = _size.width;
        retVal.height = _size.height;
      } // end of if _size != null

      return retVal;
    } // public Rectangle getBounds ()


    public Point getLocation () {
      return getBounds().getLocation();
    } // public Point getLocation ()


    public int getX () {
      return getLocation().x;
    } // public int getX ()


    public int getY () {
      return getLocation().y;
    } // public int getY ()


    public Dimension getSize () {
      return getBounds().getSize();
    } // public Dimension getSize ()


    public int getWidth () {
      return getSize().width;
    } // public int getWidth ()


    public int getHeight () {
      return getSize().height;
    } // public int getHeight ()


    public void setBounds (int x, int y, int width, int height) {
      Point ownerLoc = getOwnerLocation();
      if (_size != null) {
        _size.width = width;
        _size.height = height;
      } // end of if _size != null
      if (_loc != null) {
        _loc.x = x;
        _loc.y = y;
      } // end of if _loc != null
      // A sheet scrolled partly above the owner is clipped: the part above y = 0 is cut from the
      // height so the window starts at the owner's top edge. Example: y = -100, height 300 becomes
      // y = 0, height 200. The unclipped values are stored first, so getBounds still reports -100
      // and 300.
      if (y < 0) {
        height += y;
        y = 0;
      } // end of if y < 0
      // Stored coordinates are relative to the content area; the offset of that area and the
      // owner's screen position are added only when the real window bounds are set.
      if (_relativeLoc != null) {
        x += _relativeLoc.x;
        y += _relativeLoc.y;
      } // end of if _relativeLoc != null
      x += ownerLoc.x;
      y += ownerLoc.y;
      super.setBounds(x, y, width, height);
      validate();
    } // public void setBounds (int, int, int, int)


    public void setBounds (Rectangle b) {
      setBounds(b.x, b.y, b.width, b.height);
    } // public void setBounds (Rectangle)


    public void setLocation (int x, int y) {
      Dimension size = getSize();
      setBounds(x, y, size.width, size.height);
    } // public void setLocation (int, int)


    public void setLocation (Point loc) {
      setLocation(loc.x, loc.y);
    } // public void setLocation (Point)


    public void setSize (int width, int height) {
      Point loc = getLocation();
      setBounds(loc.x, loc.y, width, height);
    } // public void setSize (int, int)


    public void setSize (Dimension s) {
      setSize(s.width, s.height);
    } // public void setSize (Dimension)


    public void doLayout () {
      Dimension size = getSize();
      if (getComponentCount() > 0) {
        // This assumes the only child is a JComponent; any other child would raise a
        // ClassCastException.
        JComponent child = (JComponent)getComponent(0);
        Dimension childPrefSize = child.getPreferredSize();
        Insets childInsets = child.getInsets();
        Rectangle childBounds = new Rectangle(0, 0, 0, 0);
        childBounds.x = 0;
        childBounds.width = size.width;
        childBounds.height = childPrefSize.height + (childInsets.top + childInsets.bottom);
        // The child is pinned to the bottom of the window, so as the top is clipped during the
        // slide, the visible part is the sheet's lower edge sliding into view.
        childBounds.y = size.height - childBounds.height;
        child.setBounds(childBounds);
      } // end of if getComponentCount() > 0
    } // public void doLayout ()

    public void componentHidden(ComponentEvent evt) {
    } // public void componentHidden(ComponentEvent)


    public void componentMoved(ComponentEvent evt) {
      // When the owner moves, the stored relative location is re-applied, so the sheet window
      // follows at the new owner position.
      setLocation(getLocation());
    } // public void componentMoved(ComponentEvent)


    public void componentResized(ComponentEvent evt) {
    } // public void componentResized(ComponentEvent)


    public void componentShown(ComponentEvent evt) {
    } // public void componentShown(ComponentEvent)


    private Point _loc = new Point(0, 0);
    private Point _relativeLoc = new Point(0, 0);
    private Dimension _size = new Dimension(0, 0);
  } // private class _MOSCSheetContainerWindow extends Window


  /**
   * Watches the root pane and the sheet container for size changes. It re-adjusts the window size and
   * the location of the sheet container to fit the new space.
   */

  private class _MOSCComponentListener implements ComponentListener {
    @Override
    public void componentHidden(ComponentEvent evt) {
    } // public void componentHidden(ComponentEvent)


    @Override
    public void componentMoved(ComponentEvent evt) {
    } // public void componentMoved(ComponentEvent)


    @Override
    public void componentResized(ComponentEvent evt) {
      Object source = evt.getSource();
      // Only resizes of the root pane or the current sheet container re-fit and re-center the
      // sheet. This listener is attached only while a sheet is installed.
      if ((source == rootPane()) || (source == sheetContainer())) {
        ensureSheetFits(sheetContainer());
        centerSheet(sheetContainer());
      } // end of if resized component is relevant
    } // public void componentResized(ComponentEvent)


    @Override
    public void componentShown(ComponentEvent evt) {
    } // public void componentShown(ComponentEvent)
  } // private class _MOSCComponentListener


  // Private Instance Variables -----------------------------------------------

  private ComponentListener _componentListener;
  private Object _componentLock = new Object ();
  private _MOSCDropShadowContainer _dropShadowContainer;
  private _MOSCGlassPaneContainer _glassPane;
  private boolean _isHidingSheet;
  private Component _originalFocusOwner;
  private boolean _isPresentingSheet;
  private MOUIRealm _realm;
  private MOResponderContext _responderContext;
  private Runnable _revealTask;
  private JRootPane _rootPane;
  private JComponent _sheetComponent;
  private Container _sheetContainer;
  private _SheetAnimator _sheetAnimator;
}
