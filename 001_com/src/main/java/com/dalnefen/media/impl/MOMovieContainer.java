package com.dalnefen.media.impl;

import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.media.MOMediaControlsPanel;
import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.MOMovieContainerEvent;
import com.dalnefen.media.MOMovieError;
import com.dalnefen.media.MOMovieInterface;
import com.dalnefen.views.MOImageUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

/**
 * Class MOMovieContainer implements an object which contains a movie
 * and its controls. The movie is shown in a native QuickTime movie view.
 */
public class MOMovieContainer extends MOAbstractMovieContainer
{
    /** Creates a new MOMovieContainer object.
     *
     * @exception MOMediaException if an error occurs creating the
     * movie container.
     */
    public MOMovieContainer() throws MOMediaException
    {
	_init();
    }

    /**  Returns the MOMovieInterface object associated with
     *  this movie container.
     *
     * @return the movie
     */
    @Override
    public MOMovieInterface getMovie()
    {
	return _movie;
    }


    /** Sets the movie for this container.
     *
     * @param movie The MOMovie
     *
     * @exception IllegalArgumentException if the specified movie is not of the class
     * required by this container.
     */
    @Override
    public void setMovie(final MOMovieInterface movie)
    {
	// A null movie is accepted and clears the container; any non-null movie must be an MOMovie so
	// its QuickTime movie can be handed to the native view.
	if (movie != null) {
	    if (!(movie instanceof MOMovie)) {
		throw new IllegalArgumentException
		    ("The specified movie is of an invalid"
			+ " class.  It must be a " + MOMovie.class.getName());
	    }
	}
	// Setting the same movie again does nothing, so the view is not paused and the controls are
	// not refreshed.
	if (_movie != movie) {
	    if (_movie != null) {
	      // The old movie is paused and cleared before the controls refresh, so the controls see
	      // no movie while the new one is being installed.
	      _nativeMovieView.pause();
	      _movie = null;
	      if (_mediaControlsController instanceof MOMediaControlsController) {
		try {
		  ((MOMediaControlsController)_mediaControlsController).updateControls();
		}
		catch (Exception e) {
		  e.printStackTrace();
		}
	      }
	    }
	    _movie = (MOMovie)movie;

	    // The range model is updated even when the new movie is null, so the slider reflects the
	    // empty state.
	    MOMovieBoundedRangeModel brm = getMovieBoundedRangeModel();
	    if (brm != null) {
		brm.update();
	    }

	    // Before the native view reports initialization, only the field is set; the initialization
	    // callback later hands this movie to the view.
	    if (_isViewInitialized && _movie != null) {
		_nativeMovieView.setMovie(_movie.quickTimeMovie());

		boolean isScrubbable = false;
		final MONativeMovieInterface qtMovie = quickTimeMovie();
		if (qtMovie != null) {
		    isScrubbable = qtMovie.isFrameScrubbable();
		}

		// This relies on a controller existing, which holds once the view is initialized because
		// the callback installs the controls panel.
		getMovieBoundedRangeModel().setFrameScrubbable(isScrubbable);
	    }
	    else if (_isViewInitialized) {
		_nativeMovieView.setMovie(null);
	    }
	}
    }

    /** Gets the native movie view object.
     *
     * @return the native movie view object.
     */
    public MONativeMovieViewInterface getNativeMovieView()
    {
	return _nativeMovieView;
    }

    /** Gets the list of movie action listeners associated with
     *  this movie container.
     *
     * @return the list of listeners.
     */
    public MOMovieActionListenerInterface[] getMovieActionListeners()
    {
	// Returns a copy taken under the lock, so listeners may add or remove listeners while an event
	// is being dispatched.
	synchronized (_movieActionListeners) {
	    return (MOMovieActionListenerInterface[])
		_movieActionListeners.toArray(new MOMovieActionListenerInterface[0]);
	}
    }

    /** Adds a listener for movie events.
     *
     * @param listener the listener to add.
     *
     * @see #removeMovieActionListener
     * @see #getMovieActionListeners
     */
    public void addMovieActionListener(final MOMovieActionListenerInterface listener)
    {
	// Null listeners are ignored; adding the same listener twice registers it twice, and one
	// remove takes out a single entry.
	if (listener != null) {
	    synchronized (_movieActionListeners) {
		_movieActionListeners.add(listener);
	    }
	}
    }

    /** Removes the specified listener from the list.
     *
     * @param listener the listener to remove.
     *
     * @see #addMovieActionListener
     * @see #getMovieActionListeners
     */
    public void removeMovieActionListener(final MOMovieActionListenerInterface listener)
    {
	if (listener != null) {
	    synchronized (_movieActionListeners) {
		_movieActionListeners.remove(listener);
	    }
	}
    }

    /**
     * Returns the media controls controller.
     *
     * @return the media controls controller
     */
    public Object getMediaControlsController()
    {
	return _mediaControlsController;
    }

    /** Gets the component for the media controls.
     *
     * @return the media controls component.
     */
    @Override
    public Component getMediaControls()
    {
	Component retVal = null;
	Object controller = getMediaControlsController();

	// Returns null when no controller exists or it is of another type.
	if (MOMediaControlsController.class.isInstance(controller)) {
	    retVal = ((MOMediaControlsController)controller).mediaControls();
	}

	return retVal;
    }

    /** Frame capture is not supported by this container.
     * <br>
     * @return always null.
     */
    @Override
    public BufferedImage getFrameImage()
    {
	return null;
    }

    /** Frame capture is not supported by this container.
     * @param offsetSeconds the offset in seconds
     * <br>
     * @return always null.
     */
    @Override
    public BufferedImage getFrameImageAtTime(final float offsetSeconds)
    {
	return null;
    }

    /** Frame capture is not supported by this container.
     * @param frameSize The desired size of the frame.
     * @param offsetSeconds offset in seconds.
     * <br>
     * @return always null.
     */
    @Override
    public BufferedImage getFrameImageOfSizeAtTime(final Dimension frameSize, final Number offsetSeconds)
    {
	return null;
    }

    /** Returns a boolean value indicating whether or not a frame image is currently
     * shown in place of the movie.
     */
    @Override
    public boolean isShowingFrameImage()
    {
	return _isShowingImage;
    }

    /** Hides the movie component while an image is given, and shows it again
     * when the image is null.
     * @param image The image to show.  Set to null if you wish to clear the displayed image
     * and show the movie's frame again.
     */
    @Override
    public void showFrameImage(final BufferedImage image)
    {
	if (image != null) {
	    _isShowingImage = true;
	    // Only the movie is hidden here; drawing the image itself is left to other code.
	    getMovieComponent().setVisible(false);
	}
	else {
	    // The movie is made visible again only if the container itself is showing, so a hidden
	    // container does not show its movie.
	    getMovieComponent().setVisible(isShowing());
	    _isShowingImage = false;
	    repaint();
	}
	updateLayout();
    }

    /** Does nothing in this container.
     */
    public void showCurrentFrameImage()
    {
    }

    /** Gets the current play time in seconds.
     *
     * @return the current play time in seconds
     */
    @Override
    public float getPlayTime()
    {
       return (float)getNativeMovieView().getPlayTime();
    }

    /** Sets the current play time in seconds.  Errors are printed
     * and not passed on.
     *
     * @param time the current play time in seconds
     */
    @Override
    public void setPlayTime(final float time) throws MOMediaException
    {
       // Although declared to throw, this method never does; failures are printed and the play
       // time stays unchanged.
       try { cueMovieAtTime(time); }
       catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns flag indicating whether or not the play time slider and
     * label should be updated when the play time changes.  If this is
     * true, then these items will be updated.  If false, then in
     * order to see the play time, this component must be queried.
     */
    public boolean isPlayTimeCoupled()
    {
	return getNativeMovieView().isPlayTimeCoupled();
    }

    /**
     * Sets the flag indicating whether or not the play time should be updated.
     * @see #isPlayTimeCoupled
     */
    public void setPlayTimeCoupled(final boolean isCoupled)
    {
	getNativeMovieView().setPlayTimeCoupled(isCoupled);
    }

    /** Steps one frame forward.
     */
    @Override
    public void stepForward() 
    {
	getNativeMovieView().stepForward();
    }

    /** Steps one frame backward.
     */
    @Override
    public void stepBackward()
    {
	getNativeMovieView().stepBackward();
    }

    /** Checks to see whether or not the movie is currently
     *  playing.
     *
     * @return true if the movie is playing; false otherwise.
     */
    @Override
    public boolean isPlaying()
    {
	// A rate of zero means paused; any other rate, including a negative one, counts as playing.
	return getNativeMovieView().getPlayRate() != 0.0f;
    }

    /** Causes the movie to be played or stopped.
     *
     * @param flag flag indicating whether or not to play the
     * movie.  If the movie is currently playing and this flag
     * is false, then the movie will stop.
     *
     * @exception MOMediaException if an error occurs
     */
    @Override
    public void setPlaying(final boolean flag) throws MOMediaException
    {
	try {
	    if (flag) {
		startMovie();
		// RESUME is dispatched as resume and SUSPEND as suspend; listeners are told only after
		// the native call succeeds.
		dispatchMovieActionEvent(new MOMovieActionEvent(this, MOMovieActionEvent.RESUME, this));
	    }
	    else {
		stopMovie();
		dispatchMovieActionEvent(new MOMovieActionEvent(this, MOMovieActionEvent.SUSPEND, this));
	    }
	}
	catch (Exception e) {
	    // Only the message is kept; the original exception and its stack trace are dropped.
	    throw new MOMediaException(e.getMessage());
	}
    }

    /** Gets the current playback rate.
     *
     * @return the playback rate; 0 when the movie is not playing.
     */
    @Override
    public float getPlaybackRate()
    {
	return getNativeMovieView().getPlayRate();
    }

    /** Sets the playback rate.
     *
     * @param rate the playback rate.
     */
    @Override
    public void setPlaybackRate(final float rate) throws MOMediaException
    {
	getNativeMovieView().setPlayRate(rate);
    }

    /** Gets the volume of the movie.
     *
     * @return the volume of the movie.
     */
    @Override
    public float getVolume()
    { 
	return _volume;
    }

    /** Sets the volume of the movie.  The volume is only applied
     * to the movie view while the sound is not muted.
     *
     * @param volume the volume value of the movie.
     */
    @Override
    public void setVolume(final float volume) throws MOMediaException
    {
	// The volume is always stored so it can be restored on unmute; while muted, the view stays at
	// zero and no event is sent.
	_volume = volume;
	if (!isMuted()) {
	    dispatchMovieActionEvent(new MOMovieActionEvent(this, MOMovieActionEvent.VOLUME_CHANGED, this));
	    getNativeMovieView().setVolume(volume);
	}
    }

    /** Checks whether or not the movie's sound is muted.
     *
     * @return true if the sound is muted; false otherwise.
     */
    @Override
    public boolean isMuted()
    {
	return _isMuted;
    }

    /** Mutes or unmutes the movie's sound.
     *
     * @param flag true if sound is to be muted; false if it
     * is to be enabled.
     */
    @Override
    public void setMuted(final boolean flag) throws MOMediaException
    {
	_isMuted = flag;
	if (flag) {
	    // Muting sets the view volume to zero but keeps the stored volume, so getVolume still
	    // returns the level set before muting.
	    getNativeMovieView().setVolume(0.0f);
	}
	else {
	    getNativeMovieView().setVolume(getVolume());
	}
	// VOLUME_CHANGED is dispatched as volumeChanged for both mute and unmute.
	dispatchMovieActionEvent(new MOMovieActionEvent(this, MOMovieActionEvent.VOLUME_CHANGED, this));
    }

    /** Prepares the component for disposal.
     */
    @Override
    public void terminate()
    {
	// The controls are removed first so their controller is terminated before the movie and native
	// view go away.
	try {
            final Component playerComp = getMovieComponent();

	    if (playerComp != null) {
		remove(playerComp);
	    }
	
	    setMediaControlsComponent(null);
	    if (_movie != null) {
		_movie.terminate();
		_movie = null;
	    }

	    destroyMovieView();

	    if (_nativeMovieView != null) {
		_nativeMovieView.setMovie(null);
		_nativeMovieView.dispose();
		_nativeMovieView = null;
	    }
	}
	catch (Exception qte) {
	    qte.printStackTrace();
	}

	// The listeners are cleared even if the steps above threw.
	if (_movieActionListeners != null) {
	    _movieActionListeners.clear();
	}
    }

    /** Overriden Container method which arranges and resizes components in the container.  Subclasses 
     * should call up to this function to lay out the basic container 
     * components.
     */
    @Override
    public void doLayout()
    {
	final Rectangle interior = getInteriorBounds();

	Component comp = getMovieComponent();
	if (comp != null) {
            final Rectangle bounds = getMovieComponentBoundsForBounds(interior);
	    
	    comp.setBounds(bounds);

	    // The controls are placed directly below the movie bounds, so the movie must be laid out
	    // first.
	    adjustMovieControllerSizeIfNeeded();
	}

	comp = getMediaControlsComponent();
	if (comp != null) {
	    final Rectangle bounds = getMediaControlsBoundsForBounds(interior);

	    comp.setBounds(bounds);
	}

	repaint();
    }

    /** Overriden Container method which returns the minimum size of the container.  Unless a
     * minimum size is set, the movie is fitted to the width of the media controls' preferred size.
     *
     * @return result the minimum size of the component
     */
    @Override
    public Dimension getMinimumSize()
    {
        // The minimum width follows the controls' preferred width, with the movie scaled to fit
        // that width; see computeLayoutSize.
        return isMinimumSizeSet()? super.getMinimumSize() : computeLayoutSize(MIN_SIZE);
    }

    /** Method which returns the preferrable size of the container using the preferred
     * sizes of the components to determine the size of the container.
     *
     * @return result the preferred size of the component
     */
    @Override
    public Dimension getPreferredSize()
    {
        return isPreferredSizeSet()? super.getPreferredSize() : computeLayoutSize(PREF_SIZE);
    }
    
    /**
     * Requests that the focus be given to this container.
     */
    @Override
    public void requestFocus()
    {
	// Focus goes to the controls when they exist, because _init makes this container itself
	// unfocusable.
	Component mediaControls = getMediaControls();
	if (mediaControls != null) {
	    mediaControls.requestFocus();
	}
	else {
	    super.requestFocus();
	}
    }

    /** Sets the visibility of the container.
     *
     * @param isVisible if true, show the component, otherwise, hide it.
     */
    @Override
    public void setVisible(boolean isVisible)
    {
	super.setVisible(isVisible);

	// This assumes the native view exists; after terminate, getMovieComponent returns null and
	// this line throws.
	getMovieComponent().setVisible(isVisible);
    }

    /**
     * Turns native view callbacks into movie action events, using the IDs that
     * dispatchMovieActionEvent maps to listener methods.
     */
    protected class MovieViewListener implements MONativeMovieViewListenerInterface
    {
	@Override
	public void changedSize(final MONativeMovieViewEvent event)
	{
	    dispatchMovieActionEvent(new MOMovieActionEvent(MOMovieContainer.this,
							    MOMovieActionEvent.CONTROLLER_SIZE_CHANGED, MOMovieContainer.this));
	    // The preferred size depends on the movie's size, so a size change announces the new
	    // preferred size and triggers a new layout.
	    firePropertyChange("preferredSize", null, getPreferredSize());
	    revalidate();
	}

	@Override
	public void edited(final MONativeMovieViewEvent event)
	{
	    dispatchMovieActionEvent(new MOMovieActionEvent(MOMovieContainer.this, 
							    MOMovieActionEvent.MOVIE_EDITED, MOMovieContainer.this));
	}

	@Override
	public void errorOccurred(final MONativeMovieViewEvent event)
	{
	    MOMovieError err = (MOMovieError)event.getArgument();
	    // The error is wrapped again with this container as its source, keeping the code and
	    // description.
	    err = new MOMovieError(MOMovieContainer.this, err.getErrorCode(), err.getDescription());
	    
	    dispatchMovieActionEvent(new MOMovieActionEvent(MOMovieContainer.this,
							    MOMovieActionEvent.MOVIE_ERROR, MOMovieContainer.this, err));
	    fireMovieContainerEvent(new MOMovieContainerEvent(MOMovieContainer.this,
							      MOMovieContainerEvent.MOVIE_ERROR, err));
	}

	@Override
	public void finishedPlaying(final MONativeMovieViewEvent event)
	{
	    dispatchMovieActionEvent(new MOMovieActionEvent(MOMovieContainer.this, MOMovieActionEvent.MOVIE_FINISHED,
							    MOMovieContainer.this));
	}

	@Override
	public void goToTime(final MONativeMovieViewEvent event)
	{
	    boolean isAdjusting = false;
	    MOMovieBoundedRangeModel brm = getMovieBoundedRangeModel();
	    if (brm != null) {
		isAdjusting = brm.getValueIsAdjusting();
	    }

	    // While the user drags the slider, time events are suppressed so listeners do not react to
	    // every step of the drag.
	    if (!isAdjusting) {
		dispatchMovieActionEvent(new MOMovieActionEvent(MOMovieContainer.this, MOMovieActionEvent.GO_TO_TIME,
								MOMovieContainer.this, (Double)event.getArgument()));
	    }
	}

	@Override
	public void playRateChanged(final MONativeMovieViewEvent event)
	{
	    MOMovieContainer.this.dispatchMovieActionEvent(new MOMovieActionEvent(MOMovieContainer.this, 
										  MOMovieActionEvent.PLAY_RATE_CHANGED, MOMovieContainer.this));
	}
    }

    /**
     * This repeats the view cleanup from terminate in case terminate was never called; after
     * terminate the view field is null and this part is skipped.
     */
    @Override
    protected void finalize() throws Throwable
    {
	destroyMovieView();
	if (_nativeMovieView != null) {
	    _nativeMovieView.setMovie(null);
	    _nativeMovieView.dispose();
	}
	super.finalize();
    }

    protected Object createMediaControlsController()
    {
	final MOMediaControlsPanel panel = (MOMediaControlsPanel)getMediaControlsComponent();
	return new MOMediaControlsController(panel, this);
    }

    protected MONativeMovieViewListenerInterface createMovieViewListener()
    {
	return new MovieViewListener();
    }

    /**
     * The controller must be an MOMediaControlsController; any other type causes a
     * ClassCastException.
     */
    protected void destroyMediaControlsController(final Object controller)
    {
	((MOMediaControlsController)controller).terminate();
    }

    protected Component getMediaControlsComponent()
    {
	return _mediaControlsComponent;
    }

    protected Component getMovieComponent()
    {
	final MONativeMovieViewInterface nativeMovieView = getNativeMovieView();
	return nativeMovieView != null? nativeMovieView.getMovieView() : null;
    }

    /** Computes the size and location of the media controls in the container
     *
     * @param bounds The bounds of the container.
     * @return the bounds of the media controls inside the container.
     */
    protected Rectangle getMediaControlsBoundsForBounds(final Rectangle bounds)
    {
	final Rectangle retVal = new Rectangle(0, 0, 0, 0);
	final Component controls = getMediaControlsComponent();
	
        if (controls != null) {
            final Rectangle movieBounds = getMovieComponentBoundsForBounds(bounds);
            final Dimension prefSize = controls.getPreferredSize();

            retVal.x = movieBounds.x;
            retVal.y = movieBounds.y + movieBounds.height;
            retVal.width = movieBounds.width;
            retVal.height = prefSize.height;
        }

        return retVal;
    }

    /**
     * Gets the model of the movie bounded range.
     */
    protected MOMovieBoundedRangeModel getMovieBoundedRangeModel()
    {
	// The cast fails if a controller of another type has been set.
	final MOMediaControlsController controller = (MOMediaControlsController)getMediaControlsController();
	if (controller == null) {
	    return null;
	}
	return controller.getMovieModel();
    }

    protected Rectangle getMovieComponentBoundsForBounds(final Rectangle bounds)
    {
        final Rectangle retVal = new Rectangle(bounds);
	Dimension prefSize = getPreferredSizeOfMovieComponent();
	final Component controls = getMediaControlsComponent();
	Dimension controlsSize = new Dimension(0, 0);

	if (controls != null) {
	    controlsSize = controls.getPreferredSize();
	}

	// The controls' preferred height is reserved at the bottom before the movie is scaled into
	// what remains.
	retVal.height -= controlsSize.height;

	// The movie's preferred size is scaled to fit this area, then centered on whichever axis has
	// space to spare.
	prefSize  = MOImageUtilities.scaleSizeToFit(prefSize, retVal.getSize());
	
        if (retVal.height > prefSize.height) {
	    // Example: an area 300 high with a movie 200 high gives an offset of 150 - 100 = 50.
	    retVal.y += (retVal.height/2) - (prefSize.height/2);
	    retVal.height = prefSize.height;
	}

	if (retVal.width > prefSize.width) {
	    retVal.x += (retVal.width/2) - (prefSize.width/2);
	    retVal.width = prefSize.width;
	}

	return retVal;
    }

    public Dimension getPreferredSizeOfMovieComponent()
    {
	final Component comp = getMovieComponent();
	Dimension retVal = null;

	if (comp != null) {
	    final Dimension prefSize = comp.getPreferredSize();

	    // Check to see if the movie's aspect ratio is the same
	    // as that of the preferred size.

	    final MOMovieInterface movie = getMovie();
	    if (movie != null) {
		final float movieAspect = movie.getAspectRatio();
		// The component's preferred size may not match the movie, so one side is recomputed from
		// the movie's aspect ratio.
		final float aspect = (float)prefSize.width/(float)prefSize.height;

		if (movieAspect != aspect) {
		    // Landscape movies keep the width and derive the height, for example width 320 at
		    // aspect 2.0 gives height 160; portrait movies keep the height.
		    if (movieAspect >= 1.0) {
			prefSize.height = (int)((float)prefSize.width/movieAspect);
		    }
		    else {
			prefSize.width = (int)((float)prefSize.height*movieAspect);
		    }
		}
	    }

	    retVal = prefSize;
	}

	if (retVal == null) {
	    retVal = new Dimension(0, 0);
	}

	// Falls back to 160x120 if there is no component or a side is zero, which also avoids dividing
	// by zero when sizes are computed.
	if (retVal.width == 0 || retVal.height == 0) {
	    retVal = new Dimension(160, 120);
	}

        return retVal;
    }

    protected void setMediaControlsComponent(final Component comp)
    {
	// Replacing the component also replaces its controller, which is created from the new
	// component, so the two always match.
	if (comp != _mediaControlsComponent) {
	    if (_mediaControlsComponent != null) {
		remove(_mediaControlsComponent);
		setMediaControlsController(null);
	    }

	    _mediaControlsComponent = comp;
	    if (comp != null) {
		setMediaControlsController(createMediaControlsController());
		add(comp);
	    }

	    updateLayout();
	}
    }

    protected void setMediaControlsController(final Object controller)
    {
	// Setting the same controller again does nothing; a replaced controller is always terminated.
	if (controller != _mediaControlsController) {
	    if (_mediaControlsController != null) {
		destroyMediaControlsController(_mediaControlsController);
	    }
	    _mediaControlsController = controller;
	}
    }

    protected Dimension computeLayoutSize(final int sizeType)
    {
        Dimension retVal = new Dimension(0, 0);
        final Insets insets = getInsets();
	Dimension cSize = new Dimension(0, 0);
	Dimension size = new Dimension(0, 0);
	final Component comp = getMediaControlsComponent();

	if (comp != null) {
	    cSize = comp.getPreferredSize();
	}

	final Dimension mSize = getPreferredSizeOfMovieComponent();

	if (sizeType == MIN_SIZE) {
	    // The movie is fitted to a box as wide as the controls and as high as the movie, then the
	    // controls' height is added back.
	    final Rectangle b = new Rectangle(0, 0, cSize.width, mSize.height);
	    final Rectangle mb = getMovieComponentBoundsForBounds(b);
	    size.width = mb.width;
	    size.height = mb.height + cSize.height;
	}
	else if (sizeType == PREF_SIZE) {
	    // This adds to the dimension returned by getPreferredSizeOfMovieComponent, which may be
	    // the component's own preferred size object.
	    size = mSize;
	    size.height += cSize.height;
	}

       //  Add in the insets.
       retVal.width = size.width;
       retVal.height = size.height;
       retVal.width += (insets.left + insets.right);
       retVal.height += (insets.top + insets.bottom);

        return retVal;
    }

    /** Gets the interior bounds rectangle of the container, excluding insets.
     *
     * @return the inner bounds in the coordinate system of this component.
     */
    protected Rectangle getInteriorBounds()
    {
        final Dimension size = getSize();
        final Insets insets = getInsets();

        return new Rectangle(insets.left, insets.top, size.width - (insets.left + insets.right),
			     size.height - (insets.top + insets.bottom));
    }

    /** Gets the QuickTime movie.
     *
     * @return the movie.
     */
    public MONativeMovieInterface quickTimeMovie()
    {
       if (_movie == null) return null;
       return _movie.quickTimeMovie();
    }
   
    /** Perform all neccessary updates to repaint the movie container.
     */
    protected void updateLayout()
    {
        invalidate();
        revalidate();
    }

    /**
     * Dispatches a movie action event to all registered observers.
     */
    protected void dispatchMovieActionEvent(MOMovieActionEvent event)
    {
	final MOMovieActionListenerInterface[] listeners = getMovieActionListeners();
	final int eventID = event.getID();

	for (int i = 0; i < listeners.length; i++) {
	    switch (eventID) {

	    case MOMovieActionEvent.CONTROLLER_SIZE_CHANGED :
		listeners[i].controllerSizeChanged(event);
		break;

	    case MOMovieActionEvent.DRAW :
		listeners[i].draw(event);
		break;

	    case MOMovieActionEvent.MOVIE_EDITED :
		listeners[i].movieEdited(event);
		break;

	    case MOMovieActionEvent.GO_TO_TIME :
		listeners[i].goToTime(event);
		break;

	    case MOMovieActionEvent.IDLE :
		listeners[i].idle(event);
		break;

	    case MOMovieActionEvent.RESUME :
		listeners[i].resume(event);
		break;

	    case MOMovieActionEvent.SUSPEND :
		listeners[i].suspend(event);
		break;

	    case MOMovieActionEvent.MOVIE_FINISHED :
		listeners[i].movieFinished(event);
		break;

	    case MOMovieActionEvent.ACTIVATE :
		listeners[i].activate(event);
		break;

	    case MOMovieActionEvent.DEACTIVATE :
		listeners[i].deactivate(event);
		break;

	    case MOMovieActionEvent.VOLUME_CHANGED :
		listeners[i].volumeChanged(event);
		break;

	    case MOMovieActionEvent.PLAY_RATE_CHANGED :
		listeners[i].playRateChanged(event);
		break;

            case MOMovieActionEvent.MOVIE_ERROR :
                listeners[i].movieError(event);
		break;
	    }
	}
    }

    /**
     * Disposes of the movie view when it is no longer needed.
     *
     * @exception Exception if an error occurs.
     */
    protected void destroyMovieView() throws Exception
    {
        final MOMovieInterface m = getMovie();

       // Terminates the movie and then clears it through setMovie, which pauses the view and
       // refreshes the controls.
       if (m != null) {
          m.terminate();
          setMovie(null);
       }
    }

    /** Returns any special flags that we need to watch
     * movie initialization.
     */
    protected int getPlayHints()
    {
	return 0;
    }

    protected void adjustMovieControllerSizeIfNeeded()
    {
    }

    public void clearMovie()
    {
    }

    public void clearMovieController()
    {
    }

    protected void cueMovieAtTime(final float movieTime) throws Exception
    {
       getNativeMovieView().setPlayTime((double)movieTime);
    }

    protected void startMovie() throws Exception
    {
       getNativeMovieView().play();
    }

    protected void stopMovie() throws Exception
    {
       getNativeMovieView().pause();
    }


    private class _MovieActionListener extends MOMovieActionAdapter
    {
	@Override
	public void controllerSizeChanged(final MOMovieActionEvent event)
	{
	}

	@Override
	public void draw(final MOMovieActionEvent event)
	{
	    clearMovieController();
	}

	@Override
	public void movieFinished(final MOMovieActionEvent event)
	{
	}
    }

    /**  Initializes the class.
     *
     * @exception MOMediaException on errors
     */
    private void _init() throws MOMediaException
    {
	// Registered first, so this internal listener is notified before any outside listener.
	addMovieActionListener(new _MovieActionListener());
       setBackground(Color.black);
       setOpaque(true);
       setFocusable(false);

	try {
	    _nativeMovieView = MONativeQuickTimeSystem.sharedQuickTimeSystem().createMovieView();
	    add(_nativeMovieView.getMovieView());
	    _nativeMovieView.addMovieViewListener(createMovieViewListener());
	    
	    final MOMediaControlsPanel mediaControlsPanel = MOMediaControlsPanel.createMediaControlsPanel();
	    // The controls panel is created now but added only after native initialization, because
	    // setMovie and the range model depend on an initialized view.
	    _nativeMovieView.addInitializationCallback(new MONativeMovieViewInterface.InitializationCallback() {
		    @Override
		    public void movieViewWasInitialized(MONativeMovieViewInterface nativeView) {
			_isViewInitialized = true;
			
			// By default, turn off the movie's native controller 
			_nativeMovieView.setControllerVisible(false);
			// Hands over any movie that was set before the view finished initializing.
			_nativeMovieView.setMovie(quickTimeMovie());
			
			// Keeps any controls component that was installed before the callback ran.
			if (getMediaControlsComponent() == null) {
			    try {
				setMediaControlsComponent(mediaControlsPanel);
			    }
			    catch (Exception e) {
				e.printStackTrace();
			    }
			}
		    }
		});
	}
	catch (Exception e) {
	    e.printStackTrace();
	    throw new MOMediaException("Could not create an MOMovieContainer object: "
				       + e.getMessage());
	}
    }
    
    /**
     * All access is synchronized on this list; it holds MOMovieActionListenerInterface instances.
     */
    private List _movieActionListeners = new LinkedList();
    private Component _mediaControlsComponent;
    private Object _mediaControlsController;
    private MOMovie _movie;
    private MONativeMovieViewInterface _nativeMovieView;
    /**
     * Starts at 0.5 until setVolume is called.
     */
    private float _volume = 0.5f;
    private boolean _isMuted;

    /**
     * Size type constants passed to computeLayoutSize; any other value yields just the insets.
     */
    protected final static int MIN_SIZE = 0;
    protected final static int PREF_SIZE = 1;

    // By default, the movie view is not initialized.
    private boolean _isViewInitialized;
    private boolean _isShowingImage;
}
