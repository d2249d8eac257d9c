package com.dalnefen.media.impl;

import com.dalnefen.media.MOMovieError;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Abstract class representing a
 * {@link com.dalnefen.media.MONativeMovieView} in memory. A
 * MOAbstractNativeMovieView subclass must be created by each platform
 * implementation. Provides support for the JNI function calls to move the Movie
 * into the C++ layer.
 */
public abstract class MOAbstractNativeMovieView extends Canvas implements MONativeMovieViewInterface {
  /**
   * The constructors differ only in which Canvas constructor they call; both must call _init() so
   * the view never takes focus.
   */
  public MOAbstractNativeMovieView() {
    super();
    _init();
  }

  public MOAbstractNativeMovieView(GraphicsConfiguration gc) {
    super(gc);
    _init();
  }

  // ////////////////////////////////////////////////////////////////////////////
  // OVERRIDES - from MONativeMovieViewInterface
  //

  /**
   * Returns Component that is the view.
   * 
   * @return the view
   */
  @Override
  public Component getMovieView() {
    return this;
  }

  /**
   * Returns java wrapper around the movie object under the viewer.
   * 
   * @see #setMovie(MONativeMovieInterface)
   * 
   * @return the java wrapper around the movie object under the viewer
   */
  @Override
  public MONativeMovieInterface getMovie() {
    return _movie;
  }

  /**
   * Sets new movie object
   * 
   * @see #getMovie()
   * 
   * @param movie
   *          New movie object, or null if no movie object
   */
  @Override
  public void setMovie(MONativeMovieInterface movie) {
    // Compare by identity before assigning; passing the same movie again keeps the current play
    // rate and play time.
    boolean isNewMovie = (movie != _movie);
    _movie = movie;

    // If setting movie and it isn't the same movie as before
    if (isNewMovie) {
      // Both managers hold cached values for the old movie, so a different movie starts paused at
      // time zero on the Java side.
      _playRateManager.reset(); // reset to 0.0
      _playTimeManager.reset(); // reset to 0 or the beginning
    }
    System.err.println("MOAbstractNativeMovieView.setMovie(): set movie to " + ((movie != null) ?
      movie.toString() : "(null)"
    ));

    // Before addNotify has created a context only the Java field is set; addNotify hands _movie to
    // the native layer later.
    NativeContext ctx = getNativeContext();
    if (ctx != null) {
      // Waits for the dispatcher, so when setMovie returns the native component already holds the
      // new movie or null.
      getTaskDispatcher().queueTaskAndWait(new SetMovieTask(ctx, _movie));
    }
  }

  public void dispose() {
    // Disposing more than once is harmless: the first call sets nativeRef to 0, so later calls
    // skip unregistering and deleting.
    NativeContext ctx = getNativeContext();
    if (ctx != null) {
      NativeContext copy;
      // Copy and zero under the context's lock. Tasks still holding ctx then see 0 instead of a
      // handle that is about to be deleted, and only the copy carries the live handle to
      // DeleteComponentTask.
      synchronized (ctx) {
        copy = new NativeContext(ctx);
        ctx.nativeRef = 0;
      }

      // A zero reference means the component was never created or was already deleted, so there is
      // nothing to delete.
      if (copy.nativeRef != 0) {
        // Unregister the idle task before deleting, so it cannot call doUpdateComponent on the
        // handle being deleted.
        getTaskDispatcher().unregisterIdleTask(_idleTask);
        // Queued without waiting, so dispose can run from finalize without blocking on the
        // dispatcher.
        getTaskDispatcher().queueTask(new DeleteComponentTask(copy));
      }
    }

    _idleTask = null;
    // Clearing the context makes later control calls throw IllegalStateException until addNotify
    // creates a new one.
    setNativeContext(null);
  }

  /**
   * A null callback is ignored, and adding the same callback twice still leaves one entry.
   */
  public void addInitializationCallback(InitializationCallback callback) {
    if (callback == null) {
      return;
    }

    // Remove first to ensure it is only added once
    _initCallbacks.remove(callback);
    _initCallbacks.add(callback);
  }

  public void removeInitializationCallback(InitializationCallback callback) {
    if (callback == null) {
      return;
    }

    _initCallbacks.remove(callback);
  }

  /**
   * A null listener is ignored, and a listener registered twice still gets each event once.
   */
  public void addMovieViewListener(MONativeMovieViewListenerInterface listener) {
    if (listener == null) {
      return;
    }

    // Remove first to ensure listener is only added once.
    _listenerList.remove(MONativeMovieViewListenerInterface.class, listener);
    _listenerList.add(MONativeMovieViewListenerInterface.class, listener);
  }

  public void removeMovieViewListener(MONativeMovieViewListenerInterface listener) {
    if (listener == null) {
      return;
    }

    _listenerList.remove(MONativeMovieViewListenerInterface.class, listener);
  }

  /**
   * Returns whether the movie controller is visible.
   * 
   * @return true if the movie controller is visible
   */
  public boolean isControllerVisible() {
    // Read the context once into a final local, so the task uses the same context even if dispose
    // or addNotify replaces the field meanwhile.
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    // The anonymous task can only write through a final reference, so the result goes into a
    // one-element array. It is read only after queueTaskAndWait returns.
    final boolean[] retVal = new boolean[] { false };
    Runnable task = new Runnable() {
      @Override
      public void run() {
        retVal[0] = doIsControllerVisible(ctx.nativeRef);
      }
    };

    // The native call runs on the dispatcher thread and this thread blocks until it finishes.
    getTaskDispatcher().queueTaskAndWait(task);
    return retVal[0];
  }

  /**
   * Sets visibility state of the movie controller.
   * 
   * @param isVisible
   *          desired visibility of the movie controller
   */
  public void setControllerVisible(final boolean isVisible) {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    Runnable task = new Runnable() {
      @Override
      public void run() {
        doSetControllerVisible(ctx.nativeRef, isVisible);
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
  }

  public Rectangle getControllerBounds() {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    // The native side fills the array as x, y, width and height. If it fills nothing, the result
    // is an empty rectangle at 0,0.
    final int[] boundsArray = new int[4]; // { xPos, yPos, width, height }
    Runnable task = new Runnable() {
      @Override
      public void run() {
        doGetControllerBounds(ctx.nativeRef, boundsArray);
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
    return new Rectangle(boundsArray[0], boundsArray[1], boundsArray[2], boundsArray[3]);
  }

  public boolean isPreservesAspectRatioSet() {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    final boolean[] retVal = new boolean[] { false };
    Runnable task = new Runnable() {
      @Override
      public void run() {
        retVal[0] = doIsPreservesAspectRatioSet(ctx.nativeRef);
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
    return retVal[0];
  }

  public void setPreservesAspectRatio(final boolean preservesRatio) {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    Runnable task = new Runnable() {
      @Override
      public void run() {
        doSetPreservesAspectRatio(ctx.nativeRef, preservesRatio);
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
  }

  /**
   * Play and pause go through the rate manager, which sets the cached rate to 1.0 or 0.0 and
   * queues doSetPlayRate without waiting. doPlay and doPause are not called here.
   */
  public void play() {
    _playRateManager.play();
  }

  public void pause() {
    _playRateManager.pause();
  }

  public void gotoBeginning() {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    Runnable task = new Runnable() {
      @Override
      public void run() {
        _enteringNativeMethod(this.getClass(), "doGoToBeginning");
        doGotoBeginning(ctx.nativeRef);
        _exitingNativeMethod(this.getClass(), "doGoToBeginning");
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
  }

  public void gotoEnd() {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    Runnable task = new Runnable() {
      @Override
      public void run() {
        _enteringNativeMethod(this.getClass(), "doGoToEnd");
        doGotoEnd(ctx.nativeRef);
        _exitingNativeMethod(this.getClass(), "doGoToEnd");
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
  }

  public void stepForward() {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    Runnable task = new Runnable() {
      @Override
      public void run() {
        doStepForward(ctx.nativeRef);
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
  }

  public void stepBackward() {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    Runnable task = new Runnable() {
      @Override
      public void run() {
        doStepBackward(ctx.nativeRef);
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
  }

  /**
   * Returns the cached Java-side rate without asking the native layer. It is updated by
   * setPlayRate and by native playRateChanged and finishedPlaying callbacks.
   */
  public float getPlayRate() {
    return _playRateManager.getPlayRate();
  }

  public void setPlayRate(float rate) {
    _playRateManager.changePlayRate(rate);
  }

  public double getPlayTime() {
    final double retVal = _playTimeManager.getPlayTime();
    return retVal;
  }

  /**
   * Updates the cached time at once. The native seek is queued and may be merged with later calls,
   * as PlayTimeManager describes.
   */
  public void setPlayTime(double timeSecs) {
    _playTimeManager.changePlayTime(timeSecs);
  }

  public boolean isPlayTimeCoupled() {
    return _playTimeManager.isCoupled();
  }

  /**
   * Both managers get the same flag, though isPlayTimeCoupled only reports the time manager's
   * state.
   */
  public void setPlayTimeCoupled(boolean isCoupled) {
    _playRateManager.setCoupled(isCoupled);
    _playTimeManager.setCoupled(isCoupled);
  }

  public boolean getLoopPlayback() {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    final boolean[] retVal = new boolean[] { false };
    Runnable task = new Runnable() {
      @Override
      public void run() {
        retVal[0] = doGetLoopPlayback(ctx.nativeRef);
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
    return retVal[0];
  }

  public void setLoopPlayback(final boolean doesLoop) {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    Runnable task = new Runnable() {
      @Override
      public void run() {
        doSetLoopPlayback(ctx.nativeRef, doesLoop);
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
  }

  public float getVolume() {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    final float[] retVal = new float[] { 0.0f };
    Runnable task = new Runnable() {
      @Override
      public void run() {
        _enteringNativeMethod(this.getClass(), "doGetVolume");
        retVal[0] = doGetVolume(ctx.nativeRef);
        _exitingNativeMethod(this.getClass(), "doGetVolume");
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
    return retVal[0];
  }

  public void setVolume(final float volZeroToOne) {
    final NativeContext ctx = getNativeContext();
    if (ctx == null) {
      throw new IllegalStateException(_createMissingContextMessage());
    }

    Runnable task = new Runnable() {
      @Override
      public void run() {
        _enteringNativeMethod(this.getClass(), "doSetVolume");
        doSetVolume(ctx.nativeRef, volZeroToOne);
        _exitingNativeMethod(this.getClass(), "doSetVolume");
      }
    };

    getTaskDispatcher().queueTaskAndWait(task);
  }

  /**
   * Creates the native component the first time the view is added to a
   * hierarchy and hands it the current movie.
   */
  public void addNotify() {
    // The peer must exist before the native component is created and attached to it.
    super.addNotify();

    boolean didInit = false;
    MONativeTaskDispatcher cmdProcessor = getTaskDispatcher();

    // Create a new Native Context
    NativeContext ctx = getNativeContext();
    // The native component is created only on the first addNotify, or after dispose cleared the
    // context. A later re-add to a hierarchy reuses it.
    if (ctx == null) {
      ctx = createNativeContext();
      setNativeContext(ctx);

      // Create the Component
      cmdProcessor.unregisterIdleTask(_idleTask);
      // Must finish before the idle task and other tasks run, since they read the nativeRef that
      // CreateComponentTask writes into ctx.
      cmdProcessor.queueTaskAndWait(new CreateComponentTask(ctx));

      _idleTask = new UpdateComponentTask(this, cmdProcessor, ctx);
      cmdProcessor.registerIdleTask(_idleTask);

      // getNativeContext() is ctx here, because it was set just above.
      cmdProcessor.queueTask(new SetVisibleTask(getNativeContext(), isVisible()));

      didInit = true;
    }// end if

    // check for Movie
    if (_movie != null) {
      // Set the Movie
      cmdProcessor.queueTask(new SetMovieTask(ctx, _movie));
    }

    // Callbacks run only when this call created the component, never on a re-add that reused it.
    if (didInit) {
      notifyInitializationCallbacks();
    }
  }

  /**
   * Hides the native component before the view is removed from its hierarchy.
   */
  @SuppressWarnings("deprecation")
  public void removeNotify() {
    // Hide the native component and wait for that to finish before the peer it is attached to is
    // removed. The order must stay this way.
    getTaskDispatcher().queueTaskAndWait(new SetVisibleTask(getNativeContext(), false));
    super.removeNotify();
  }

  // ////////////////////////////////////////////////////////////////////////////
  // OVERRIDES - from Component
  //

  public Dimension getPreferredSize() {
    Dimension retVal = super.getPreferredSize();

    // An explicit preferred size wins over the movie's natural size.
    if (isPreferredSizeSet()) {
      return retVal;
    }

    MONativeMovieInterface movie = getMovie();
    if (movie != null) {
      Rectangle sz = movie.getNaturalBoundsRect();

      // A natural size with zero width or height falls back to Canvas's default preferred size.
      // For example, 640x0 keeps the default.
      if ((sz.width != 0) && (sz.height != 0)) {
        retVal.width = sz.width;
        retVal.height = sz.height;
      }//end if
    }// end if

    return retVal;
  }

  public void setBounds(int x, int y, int w, int h) {
    // Capture the old bounds before super.setBounds changes them; otherwise the comparison below
    // would never see a change.
    Rectangle lastBounds = getBounds();
    super.setBounds(x, y, w, h);

    // Only real changes reach the native layer. For example, repeating setBounds(0, 0, 320, 240)
    // queues nothing.
    if ((lastBounds.x != x) || (lastBounds.y != y) || (lastBounds.width != w) || (lastBounds.height != h)) {
      // Before addNotify the context is null and the task returns without calling doSetBounds.
      getTaskDispatcher().queueTaskAndWait(createSetBoundsTask(getNativeContext(), x, y, w, h));
    }
  }

  public void setVisible(boolean isVisible) {
    System.err.println("MOAbstractNativeMovieView.setVisible(): " + (isVisible ?
      "VISIBLE" : "hidden"
    ));
    super.setVisible(isVisible);
    // The Canvas state changes first, then the call waits for the native component to match it.
    getTaskDispatcher().queueTaskAndWait(new SetVisibleTask(getNativeContext(), isVisible));
  }

  /**
   * Paints the component and records its background color for the native
   * component.
   * 
   * @param g
   *          Graphic to paint with.
   */
  public void paint(Graphics g) {
    super.paint(g);
    // Stores the current background color so the idle UpdateComponentTask can pass it to the
    // native component from the dispatcher thread.
    _setLastBackgroundColor(getBackground());
  }

  /**
   * Paints without clearing the background first.
   * 
   * @param g
   *          Graphic to paint with.
   */
  public void update(Graphics g) {
    // Calls paint directly instead of Canvas.update, which clears the area first.
    paint(g);
  }

  // ////////////////////////////////////////////////////////////////////////////
  // HELPERS
  //

  /**
   * Helper class to hold the Native Context or Reference to the Creating
   * NativeView in C++.
   */
  protected static class NativeContext {
    public NativeContext() {
    }

    public NativeContext(NativeContext copyFrom) {
      // Copies only the handle, so clearing the original afterwards leaves the copy usable for
      // deletion.
      nativeRef = copyFrom.nativeRef;
    }

    /** The Reference to the Native View Created in the C++ Layer. */
    public long nativeRef;
  }//end NativeContext

  /**
   * Class that holds the call backs on the Objective-C++ layer to call in the
   * JAVA Layer.
   */
  protected static class MovieViewCallbacks {
    public MovieViewCallbacks(MOAbstractNativeMovieView movieView) {
      // A weak reference, so the native side holding these callbacks does not keep the view alive.
      // After collection, every notification returns without doing anything.
      _movieViewRef = new WeakReference(movieView);
    }

    public MOAbstractNativeMovieView getMovieView() {
      return (_movieViewRef != null) ? (MOAbstractNativeMovieView)_movieViewRef.get() : null;
    }

    /**
     * Called when the size of the view has been changed, relays the size
     * changed through the appropriate listeners:
     * MONativeMovieViewListenerInterface.changedSize(Event e);
     */
    public void changedSize() {
      final MOAbstractNativeMovieView movieView = getMovieView();
      if (movieView == null) {
        return;
      }

      // Runs on the event thread because it touches AWT layout and listeners. getControllerBounds
      // throws IllegalStateException if the context was cleared before this runs.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Rectangle bounds = movieView.getControllerBounds();
          movieView.fireMovieViewEvent(
            new MONativeMovieViewEvent(
              movieView,
              MONativeMovieViewEvent.CHANGED_SIZE_ID,
              new Dimension(bounds.width, bounds.height)
            )
          );

          // Invalidate so layout asks for the new preferred size.
          movieView.invalidate();
        }
      });
    }

    /**
     * Called when the Movie in the view has been edited, relays the changes
     * through the appropriate listeners:
     * MONativeMovieViewListenerInterface.edited(Event e);
     */
    public void edited() {
      final MOAbstractNativeMovieView movieView = getMovieView();
      if (movieView == null) {
        return;
      }

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          MONativeMovieInterface movie = movieView.getMovie();
          if (movie != null) {
            // Clear the movie's caches before listeners see the edit, so they read updated movie
            // data.
            movie.clearCaches();
          }

          movieView.fireMovieViewEvent(new MONativeMovieViewEvent(movieView, MONativeMovieViewEvent.EDITED_ID));
        }
      });
    }// end edited

    /**
     * Called when this MONativeMovieView entered an error state.
     */
    public void errorOccurred(final int errorCode, final String error) {
      final MOAbstractNativeMovieView movieView = getMovieView();
      if (movieView == null) {
        return;
      }

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          movieView.fireMovieViewEvent(
            new MONativeMovieViewEvent(
              movieView,
              MONativeMovieViewEvent.ERROR_OCCURRED_ID,
              new MOMovieError(movieView, errorCode, error)
            )
          );
        }
      });
    }

    /**
     * Called when movie has played to the end of its time range, in the
     * appropriate direction of play.
     */
    public void finishedPlaying() {
      final MOAbstractNativeMovieView movieView = getMovieView();
      if (movieView == null) {
        return;
      }

      // Reset play rate to pause state
      movieView._playRateManager.updatedFromNative(0.0f);
      movieView.fireMovieViewEventLater(new MONativeMovieViewEvent(movieView, MONativeMovieViewEvent.FINISHED_PLAYING_ID));
    }

    /**
     * Called when the playback time has changed
     */
    public void goToTime(double playTime) {
      final MOAbstractNativeMovieView movieView = getMovieView();
      if (movieView == null) {
        return;
      }

      // Ignored by the manager while play time is decoupled. The event below is fired either way.
      movieView._playTimeManager.updatedFromNative(playTime);
      movieView.fireMovieViewEventLater(new MONativeMovieViewEvent(
        movieView,
        MONativeMovieViewEvent.GO_TO_TIME_ID,
        new Double(playTime)
      ));
    }

    /**
     * Called when the play time has changed. Ignored.
     */
    public void playTimeChanged(double playTime) {
      // NO-OP
    }

    /**
     * Called when the play rate has changed. Sending this back to the java
     * layer allows for a coherent feed back loop.
     */
    public void playRateChanged(float playRate) {
      final MOAbstractNativeMovieView movieView = getMovieView();
      if (movieView == null) {
        return;
      }

      // Keeps the Java cache matched to the rate the native layer actually applied, which may
      // differ from the one requested.
      movieView._playRateManager.updatedFromNative(playRate);
      movieView.fireMovieViewEventLater(new MONativeMovieViewEvent(
        movieView,
        MONativeMovieViewEvent.PLAY_RATE_CHANGED_ID,
        new Float(playRate)
      ));
    }

    private WeakReference _movieViewRef;
  }// end MovieViewCallbacks

  // ////////////////////////////////////////////////////////////////////////////
  // IMPLEMENTATION
  //

  /**
   * Creates the Components underlying the View Hierarchy within the
   * NativeView.mm
   * 
   * Hides doCreateComponent.
   * 
   * {@link MOAbstractNativeMovieView#doCreateComponent}
   */
  protected class CreateComponentTask implements Runnable {
    /**
     * The context is filled in when run() executes. Until then its nativeRef stays 0.
     */
    public CreateComponentTask(NativeContext context) {
      _context = context;
    }

    public void run() {
      // A return of 0 means creation failed. Later native calls then receive 0 as their reference.
      _context.nativeRef = doCreateComponent(_callbacks);
    }

    private NativeContext _context;
  }// end CreateComponentTask

  /**
   * Deletes the Component within NativeView.mm
   * 
   * Hides doDeleteComponent.
   * 
   * {@link MOAbstractNativeMovieView#doDeleteComponent}
   */
  protected class DeleteComponentTask implements Runnable {
    public DeleteComponentTask(NativeContext context) {
      _context = context;
    }

    public void run() {
      // Detach the movie before deleting the component, so the native view does not keep the movie
      // when it is torn down.
      doSetMovie(_context.nativeRef, null);
      doDeleteComponent(_context.nativeRef);
    }

    private NativeContext _context;
  }// end DeleteComponentTask

  /**
   * Set bounds Helper class.
   */
  protected class SetBoundsTask implements Runnable {
    /**
     * The Bounds method with the Canvas
     * 
     * {@link MOAbstractNativeMovieView#doSetBounds}
     * 
     * @param context
     *          The Native Context with the nativeREF
     * @param x
     *          The X coordinate of the Component
     * @param y
     *          The Y coordinate of the Component
     * @param w
     *          The Width of the Component
     * @param h
     *          The Height of the Component
     */
    public SetBoundsTask(NativeContext context, int x, int y, int w, int h) {
      _context = context;
      _bounds = new Rectangle(x, y, w, h);
    }

    /**
     * Calls the doSetBounds method within the NativeView.mm. Does nothing when
     * there is no native context.
     * 
     * {@link MOAbstractNativeMovieView#doSetBounds}
     */
    public void run() {
      // Reads the volatile field once, so the null check and the call use the same value.
      NativeContext ctx = _context;
      if (ctx == null) {// Handle Null
        return;
      }

      doSetBounds(ctx.nativeRef, _bounds.x, _bounds.y, _bounds.width, _bounds.height);
    }

    private volatile NativeContext _context;
    private Rectangle _bounds;
  }

  /**
   * Set Movie Helper Class
   */
  protected class SetMovieTask implements Runnable {
    public SetMovieTask(NativeContext context, MONativeMovieInterface movie) {
      _context = context;
      _movie = movie;
    }

    public void run() {
      // A null context is accepted so callers need not check before queueing.
      NativeContext ctx = _context;
      if (ctx == null) {
        return;
      }

      // Set the movie into the Objective C++ layer
      doSetMovie(ctx.nativeRef, _movie);
      System.err.println("MOAbstractNativeMovieView.SetMovieTask.run(): did set movie to " + ((_movie != null) ?
        _movie.toString() : "(null)"
      ));
    }

    private NativeContext _context;
    private MONativeMovieInterface _movie;
  }// end SetMovieTask

  /**
   * Sets Visibility of the underlying Component hierarchy.
   */
  protected class SetVisibleTask implements Runnable {
    /**
     * Sets visibility of the underlying Component hierarchy.
     * 
     * {@link MOAbstractNativeMovieView#doSetVisible}
     */
    public SetVisibleTask(NativeContext context, boolean isVisible) {
      _context = context;
      _isVisible = isVisible;
    }

    /**
     * Sets the visibility of the underlying canvas.
     * 
     * {@link MOAbstractNativeMovieView#doSetVisible}
     */
    public void run() {
      NativeContext ctx = _context;
      if (ctx == null) {
        return;
      }

      doSetVisible(ctx.nativeRef, _isVisible);
    }

    private NativeContext _context;
    private boolean _isVisible;
  }// end SetVisibleTask

  /**
   * Updates the Component with in the NativeView.mm
   */
  protected static class UpdateComponentTask implements Runnable {
    /**
     * Constructor - Instantiates the Weak References for the TaskDispatcher
     * and Movie View to the variables passed in the parameters
     * 
     * @param movieView
     *          This MovieView
     * @param taskDispatcher
     *          The Task Dispatcher
     * @param context
     *          The NativeContext
     */
    public UpdateComponentTask(MOAbstractNativeMovieView movieView, MONativeTaskDispatcher taskDispatcher, NativeContext context) {
      _movieViewRef = new WeakReference(movieView);
      _taskDispatcherRef = new WeakReference(taskDispatcher);
      _context = context;
    }

    /**
     * Returns the Movie View, or null if it has been collected, in which case
     * this task unregisters itself from the dispatcher.
     * 
     * @return The Movie View, or null
     */
    public MOAbstractNativeMovieView getMovieView() {
      // Attempt to grab the Move View
      MOAbstractNativeMovieView movieView = (_movieViewRef != null) ? (MOAbstractNativeMovieView)_movieViewRef.get() : null;
      if (movieView != null) {
        return movieView;
      }

      // Failed to get the Move View, so we will have to unregister the Idle
      // Task
      MONativeTaskDispatcher dispatcher = (MONativeTaskDispatcher)_taskDispatcherRef.get();
      if (dispatcher != null) {
        dispatcher.unregisterIdleTask(this);
      }

      return null;
    }

    /**
     * Updates the Color of the Component with in the NativeView.mm
     */
    public void run() {
      MOAbstractNativeMovieView movieView = getMovieView();
      if (movieView == null) {// Handle Null
        return;
      }

      // The color is null until the first paint. Until then no update is sent.
      Color c = movieView._getLastBackgroundColor();

      // Attempt to grab the Context and check against Null
      NativeContext ctx = _context;
      if ((ctx == null) || (c == null)) {// Handle Null
        return;
      }

      // Passes the color as separate red, green and blue values from 0 to 255.
      movieView.doUpdateComponent(ctx.nativeRef, c.getRed(), c.getGreen(), c.getBlue());
    }

    private WeakReference _movieViewRef;
    private WeakReference _taskDispatcherRef;
    private NativeContext _context;
  }// UpdateComponentTask

  /**
   * Simple Helper Class to handle Play Rate functionality. Keeps the play rate
   * on the java side and forwards changes to the native layer.
   */
  protected class PlayRateManager {
    /**
     * Does nothing.
     */
    public PlayRateManager() {
    }

    public synchronized void reset() {
      _playRate = 0.0f;
    }

    /**
     * Return a boolean indicating whether the play rate is coupled.
     * 
     * @see #setCoupled(boolean)
     * @return true if coupled
     */
    public synchronized boolean isCoupled() {
      return _isCoupled;
    }

    /**
     * Sets the coupled state. By default, playRate is coupled.
     * 
     * @see #isCoupled()
     * @param isCoupled
     *          desired coupled state
     */
    public synchronized void setCoupled(boolean isCoupled) {
      _isCoupled = isCoupled;
    }

    /**
     * @see MONativeMovieView#getPlayRate()
     */
    public float getPlayRate() {
      return _getPlayRate();
    }

    /**
     * @see MONativeMovieView#setPlayRate(float)
     */
    public void changePlayRate(float rate) {
      // The rate is stored before the context check, so it is cached even when this throws because
      // there is no context.
      _setPlayRate(rate);

      final NativeContext ctx = getNativeContext();
      if (ctx == null) {
        throw new IllegalStateException(_createMissingContextMessage());
      }

      Runnable task = new Runnable() {
        public void run() {
          _enteringNativeMethod(this.getClass(), "doSetPlayRate");
          // Reads the rate when the task runs, not when it was queued. With several changes queued
          // quickly, each call sends the latest value.
          doSetPlayRate(ctx.nativeRef, _getPlayRate());
          _exitingNativeMethod(this.getClass(), "doSetPlayRate");
        }
      };

      // Does not wait; play, pause and setPlayRate return before the native rate changes.
      getTaskDispatcher().queueTask(task);
    }

    /**
     * @see MONativeMovieView#play()
     */
    public void play() {
      changePlayRate(1.0f);
    }

    /**
     * @see MONativeMovieView#pause()
     */
    public void pause() {
      changePlayRate(0.0f);
    }

    /**
     * Hook up for the native layer to indicate that playback rate has changed,
     * as a result of doSetPlayRate()
     * 
     * @param rate
     *          new playback rate
     */
    public void updatedFromNative(float rate) {
      _setPlayRate(rate);
    }

    private synchronized float _getPlayRate() {
      return _playRate;
    }

    private synchronized void _setPlayRate(float rate) {
      _playRate = rate;
    }

    private boolean _isCoupled = true;
    private float _playRate;
  }

  /**
   * Simple Helper Class to handle Play Time functionality. Coalesces pending
   * play time changes into a single native request and caches the play time.
   */
  protected class PlayTimeManager {
    /**
     * Does nothing.
     */
    public PlayTimeManager() {
    }

    public synchronized void reset() {
      _playTime = 0.0;
    }

    /**
     * Return a boolean indicating whether playtime is coupled. When coupled,
     * the play time is queried from the native layer and updated from native
     * notifications.
     * 
     * @see #setCoupled(boolean)
     * @return true if coupled
     */
    public synchronized boolean isCoupled() {
      return _isCoupled;
    }

    /**
     * Sets the coupled state. By default, play time is coupled.
     * 
     * @see #isCoupled()
     * @param isCoupled
     *          desired coupled state
     */
    public synchronized void setCoupled(boolean isCoupled) {
      _isCoupled = isCoupled;
    }

    /**
     * @see MONativeMovieView#getPlayTime()
     */
    public double getPlayTime() {
      // Use the cached value when decoupled or while a change is still pending
      if (!isCoupled() || (_getPendingChangeTask() != null)) {
        return _getPlayTime();
      }

      // PERFORM QUERY TO PLAYER
      final NativeContext ctx = getNativeContext();
      if (ctx == null) {
        throw new IllegalStateException(_createMissingContextMessage());
      }

      final double[] retVal = new double[] { 0.0 };
      Runnable task = new Runnable() {
        public void run() {
          _enteringNativeMethod(this.getClass(), "doGetPlayTime");
          retVal[0] = doGetPlayTime(ctx.nativeRef);
          _exitingNativeMethod(this.getClass(), "doGetPlayTime");
        }
      };

      getTaskDispatcher().queueTaskAndWait(task);
      return retVal[0];
    }// end getPlayTime

    /**
     * @see MONativeMovieView#setPlayTime(double)
     */
    public void changePlayTime(double curTime) {
      // The newest time is always cached first, so a task already pending will send it.
      _setPlayTime(curTime);
      // Merges bursts of changes: setPlayTime(1), setPlayTime(2) and setPlayTime(3) before the
      // task runs produce one doSetPlayTime call, with 3.
      if (_getPendingChangeTask() != null) {
        return; // already pending
      }

      final NativeContext ctx = getNativeContext();
      if (ctx == null) {
        throw new IllegalStateException(_createMissingContextMessage());
      }

      Runnable task = new Runnable() {
        public void run() {
          // Clear the pending marker before reading the time. A change arriving after this point
          // queues a new task and is not lost.
          _setPendingChangeTask(null);

          _enteringNativeMethod(this.getClass(), "doSetPlayTime");
          double playTime = _getPlayTime();
          doSetPlayTime(ctx.nativeRef, playTime);
          _exitingNativeMethod(this.getClass(), "doSetPlayTime");
        }
      };

      // Mark the task pending before queueing it, so a dispatcher that runs it at once cannot
      // clear the marker before it is set.
      _setPendingChangeTask(task);
      getTaskDispatcher().queueTask(task);
    }

    /**
     * Hook up for the native layer to indicate that the play time has changed.
     * 
     * @param curTime
     *          new play time
     */
    public void updatedFromNative(double curTime) {
      // While decoupled the cached time belongs only to the Java caller, so native time
      // notifications are dropped.
      if (isCoupled()) {
        _setPlayTime(curTime);
      }
    }

    private synchronized Runnable _getPendingChangeTask() {
      return _pendingChangeTask;
    }

    private synchronized double _getPlayTime() {
      return _playTime;
    }

    private synchronized void _setPendingChangeTask(Runnable task) {
      _pendingChangeTask = task;
    }

    private synchronized void _setPlayTime(double curTime) {
      _playTime = curTime;
    }

    private boolean _isCoupled;
    private Runnable _pendingChangeTask;
    private double _playTime;

    {
      // Play time starts coupled, with no pending change and a cached time of zero.
      _isCoupled = true;
      _pendingChangeTask = null;
      _playTime = 0.0;
    }
  }

  // ///////////////////////////////////////////////////////////////////////////
  // ABSTRACT METHODS
  //

  /*
   * Creates the Component Hierarchy within the NativeView.mm.
   * 
   * @return The Reference to the underlying View -- NULL if creation failed.
   */
  protected abstract long doCreateComponent(MovieViewCallbacks callbacks);

  /**
   * Deletes the Component Hierarchy within the NativeView.mm
   * 
   * @param nativeReference
   */
  protected abstract void doDeleteComponent(long nativeReference);

  /**
   * Should update the Component with the given colors
   * 
   * @param nativeReference
   * @param R
   * @param G
   * @param B
   */
  protected abstract void doUpdateComponent(long nativeReference, int R, int G, int B);

  /**
   * Paints the Component.
   * 
   * @param nativeReference
   * @param g
   */
  protected abstract void doPaint(long nativeReference, Graphics g);

  /**
   * Sets the Bounds of the view within the Component Hierarchy
   * 
   * @param nativeReference
   * @param x
   * @param y
   * @param width
   * @param height
   */
  protected abstract void doSetBounds(long nativeReference, int x, int y, int width, int height);

  /**
   * Sets the Movie in the view
   * 
   * @param nativeReference
   * @param movie
   */
  protected abstract void doSetMovie(long nativeReference, MONativeMovieInterface movie);

  /**
   * Sets visibility of the component hierarchy.
   * 
   * @param nativeReference
   * @param isVisible
   */
  protected abstract void doSetVisible(long nativeReference, boolean isVisible);

  /**
   * Returns whether the movie controller is visible.
   * 
   * @param nativeReference
   * @return true if the controller is visible
   */
  protected abstract boolean doIsControllerVisible(long nativeReference);

  /**
   * Sets visibility of the movie controller.
   * 
   * @param nativeReference
   * @param isVisible
   */
  protected abstract void doSetControllerVisible(long nativeReference, boolean isVisible);

  /**
   * Gets bounds of the movie controller.
   * 
   * @param nativeReference
   * @param boundsArray
   *          filled with { xPos, yPos, width, height }
   * @return boolean success.
   */
  protected abstract boolean doGetControllerBounds(long nativeReference, int[] boundsArray);

  /**
   * Returns whether the preserves aspect ratio property of the movie controller
   * is set
   * 
   * @param nativeReference
   * @return boolean
   */
  protected abstract boolean doIsPreservesAspectRatioSet(long nativeReference);

  /**
   * Sets the preserves aspect ratio property of the movie controller
   * 
   * @param nativeReference
   * @param preservesRatio
   */
  protected abstract void doSetPreservesAspectRatio(long nativeReference, boolean preservesRatio);

  /**
   * Starts playing the movie
   * 
   * @param nativeReference
   */
  protected abstract void doPlay(long nativeReference);

  /**
   * Pauses the playing movie
   * 
   * @param nativeReference
   */
  protected abstract void doPause(long nativeReference);

  /**
   * Move to the movie beginning
   * 
   * @param nativeReference
   */
  protected abstract void doGotoBeginning(long nativeReference);

  /**
   * Move to the movie end
   * 
   * @param nativeReference
   */
  protected abstract void doGotoEnd(long nativeReference);

  /**
   * Step forward in playing the movie
   * 
   * @param nativeReference
   */
  protected abstract void doStepForward(long nativeReference);

  /**
   * Step backward in playing the movie
   * 
   * @param nativeReference
   */
  protected abstract void doStepBackward(long nativeReference);

  /**
   * Returns the playback rate of the movie (usually 1.0 for playing and 0.0 for
   * paused)
   * 
   * @param nativeReference
   * @return float rate of play
   */
  protected abstract float doGetPlayRate(long nativeReference);

  /**
   * Sets the playback rate of the movie
   * 
   * @param nativeReference
   * @param rate
   *          rate of play
   */
  protected abstract void doSetPlayRate(long nativeReference, float rate);

  /**
   * Returns the current playback time of the movie, in seconds.
   * 
   * @param nativeReference
   * @return double playtime
   */
  protected abstract double doGetPlayTime(long nativeReference);

  /**
   * Sets the current playback time of the movie
   * 
   * @param nativeReference
   * @param playTime
   */
  protected abstract void doSetPlayTime(long nativeReference, double playTime);

  /**
   * Returns whether looping playback is enabled
   * 
   * @param nativeReference
   * @return boolean
   */
  protected abstract boolean doGetLoopPlayback(long nativeReference);

  /**
   * Sets whether looping playback is enabled
   * 
   * @param nativeReference
   * @param doesLoop
   */
  protected abstract void doSetLoopPlayback(long nativeReference, boolean doesLoop);

  /**
   * Returns the audio volume (0.0 to 1.0)
   * 
   * @param nativeReference
   * @return float volume (zero is min 1.0 is max)
   */
  protected abstract float doGetVolume(long nativeReference);

  /**
   * Sets the audio volume
   * 
   * @param nativeReference
   * @param volume
   *          zero is min 1.0 is max
   */
  protected abstract void doSetVolume(long nativeReference, float volume);

  // //////////////////////////////////////////////////////////////////////////
  // HELPERS
  //

  /**
   * Cleans up after object garbage collected
   * 
   * @throws Throwable
   */
  protected void finalize() throws Throwable {
    // Releases the native component if dispose was not called, then returns the dispatcher this
    // view obtained.
    dispose();

    MONativeTaskDispatcher.releaseTaskDispatcher(_cmdProcessor);
    super.finalize();
  }

  /**
   * Creates the SetBoundsTask
   */
  protected SetBoundsTask createSetBoundsTask(NativeContext ctx, int x, int y, int w, int h) {
    return new SetBoundsTask(ctx, x, y, w, h);
  }

  /**
   * Notifies all of the initialization callbacks in the List.
   */
  protected void notifyInitializationCallbacks() {
    // Iterate over a copy, so a callback may add or remove callbacks while being notified.
    InitializationCallback[] callbacks = (InitializationCallback[])_initCallbacks.toArray(new InitializationCallback[_initCallbacks.size()]);

    // For every initialization call back call out to them
    for (int i = 0; i < callbacks.length; i++) {
      callbacks[i].movieViewWasInitialized(this);
    }
  }

  /**
   * Fires the given event in the current thread
   */
  protected void fireMovieViewEvent(MONativeMovieViewEvent event) {
    // EventListenerList stores class and listener pairs side by side. The loop walks the pairs
    // from the end, so the last listener added is called first.
    Object[] listeners = _listenerList.getListenerList();
    int eventID = event.getID();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == MONativeMovieViewListenerInterface.class) {
        switch (eventID) {
        case MONativeMovieViewEvent.GO_TO_TIME_ID:
          ((MONativeMovieViewListenerInterface)listeners[i + 1]).goToTime(event);
          break;
        case MONativeMovieViewEvent.PLAY_RATE_CHANGED_ID:
          ((MONativeMovieViewListenerInterface)listeners[i + 1]).playRateChanged(event);
          break;
        case MONativeMovieViewEvent.FINISHED_PLAYING_ID:
          ((MONativeMovieViewListenerInterface)listeners[i + 1]).finishedPlaying(event);
          break;
        case MONativeMovieViewEvent.EDITED_ID:
          ((MONativeMovieViewListenerInterface)listeners[i + 1]).edited(event);
          break;
        case MONativeMovieViewEvent.CHANGED_SIZE_ID:
          ((MONativeMovieViewListenerInterface)listeners[i + 1]).changedSize(event);
          break;
        case MONativeMovieViewEvent.ERROR_OCCURRED_ID:
          ((MONativeMovieViewListenerInterface)listeners[i + 1]).errorOccurred(event);
          break;
        default:
          break;
        }// end switch
      }
    }
  }

  /**
   * Calls fireMovieViewEvent using SwingUtilities.invokeLater
   */
  protected void fireMovieViewEventLater(final MONativeMovieViewEvent event) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        fireMovieViewEvent(event);
      }
    });
  }

  /**
   * Initializes the NativeContext
   * 
   * @return A new NativeContext
   */
  protected NativeContext createNativeContext() {
    return new NativeContext();
  }

  /**
   * Returns the Native Context
   * 
   * @return The Native Context
   */
  protected NativeContext getNativeContext() {
    return _natContext;
  }

  /**
   * Returns the TaskDispatcher, creating it on first use.
   * 
   * @return The TaskDispatcher
   */
  protected MONativeTaskDispatcher getTaskDispatcher() {
    // Created on first use and kept for the view's lifetime; finalize releases it.
    if (_cmdProcessor == null) {
      _cmdProcessor = MONativeTaskDispatcher.createTaskDispatcher();
    }

    return _cmdProcessor;
  }

  /**
   * Sets the NativeContext
   * 
   * @param ctx
   *          The NativeContext
   */
  protected void setNativeContext(NativeContext ctx) {
    _natContext = ctx;
  }

  // //////////////////////////////////////////////////////////////////////////
  // INTERNALS
  //

  /**
   * Initializes the view so that it does not take the focus.
   */
  private void _init() {
    // Set the view not to accept the focus, active movie controllers
    // want to do this themselves
    setFocusable(false);
  }

  private String _createMissingContextMessage() {
    return "This operation cannot be performed until this Component is added to the view hierarchy.";
  }

  /**
   * Synchronized because paint writes on the event thread while the idle task reads on the
   * dispatcher thread.
   */
  private synchronized Color _getLastBackgroundColor() {
    return _lastBackgroundColor;
  }

  private synchronized void _setLastBackgroundColor(Color c) {
    _lastBackgroundColor = c;
  }

  protected static void _enteringNativeMethod(Class cls, String methodName) {
  }

  protected static void _exitingNativeMethod(Class cls, String methodName) {
  }

  // //////////////////////////////////////////////////////////////////////////
  // DATA
  //

  // Public instance variables
  public MovieViewCallbacks _callbacks = new MovieViewCallbacks(this);

  // Private Instance Variables
  private MONativeTaskDispatcher _cmdProcessor;
  private Runnable _idleTask;
  private List _initCallbacks = new LinkedList();
  private Color _lastBackgroundColor = null;
  private EventListenerList _listenerList = new EventListenerList();
  private PlayTimeManager _playTimeManager = new PlayTimeManager();
  private PlayRateManager _playRateManager = new PlayRateManager();
  private NativeContext _natContext;
  private MONativeMovieInterface _movie;
}// end MOAbstractNativeMovieView
