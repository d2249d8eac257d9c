/*
 * Connects a media controls panel to a movie container: the six playback buttons get
 * MOResponderAction objects that name this class's *Requested methods, the volume slider pushes
 * its position into the movie, and a MOMovieBoundedRangeModel drives the scrubber slider. Movie
 * events arrive through an inner listener and refresh the buttons, the scrubber position, the
 * sampling state and the volume slider. The container is kept in _movie and read under _movieLock;
 * terminate detaches both listeners, clears the button actions and drops the container, after
 * which the event handlers return early. buttonWasPressed and buttonWasReleased switch fast
 * playback forward or backward for the next and previous buttons.
 */
package com.dalnefen.media.impl;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.media.MOMediaControlsPanel;
import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.MOMovieInterface;
import com.dalnefen.media.MOPlaybackControlsPanel;

import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MOMediaControlsController  {

  /**
   * Used as is for fast forward and negated for rewind; releasing either button sets the rate back
   * to 1.0.
   */
  public static final float ACCELERATED_RATE = 2.0f;

  public MOMediaControlsController(
      MOMediaControlsPanel controls ) 
  {
    // This constructor passes a null movie, so _init adds no movie listener.
    _init( controls, null );
  }

  public MOMediaControlsController(
      MOMediaControlsPanel controls,
      MOMovieContainer movie ) 
  {
    _init( controls, movie );
  }


  public MOMediaControlsPanel mediaControls() {
    return _mediaControls;
  }

  /**
   * Returns null once terminate has run.
   */
  public MOMovieContainer getMovieContainer() {
    MOMovieContainer retVal;
    synchronized( _movieLock ) {
      retVal = _movie;
    }
    return retVal;
  }

  /**
   * Needs both the controls and the container, so it throws once terminate has cleared them; the
   * play time is scaled by 1000 and truncated, so 2.5 becomes a slider value of 2500.
   */
  public void updateControls() 
    throws Exception
  {
    updateButtons();
    MOMediaControlsPanel controls = mediaControls();
    MOMovieContainer     movie = getMovieContainer();

    controls.scrubberPanel().scrubberSlider().setValue
      ( (int) (movie.getPlayTime() * 1000) );

  } // updateControls()


  public void terminate() {
    // Sampling is stopped before the lock is taken; inside it the model is terminated, the slider
    // listener removed, the button actions cleared through setMediaControls(null) and the movie
    // listener removed.
    getMovieModel().setSamplingMovie(false);
    synchronized( _movieLock ) {
      if (_movieBrm != null) {
        _movieBrm.terminate();
        _movieBrm = null;
      }
      if (_mediaControls != null) {
        _mediaControls.volumeSlider().removeChangeListener( _volumeListener );
      }
      setMediaControls( null );
      if (_movie != null) {
        _movie.removeMovieActionListener( _movieListener );
      }
      _movie = null;
    }
  }

  /** <code>frameAdvanceRequested</code> steps the controlled
   *  movie container +1 frame.  */
  public void frameAdvanceRequested( Object sender )
      throws MOMediaException
  {
    // The names of these handlers match the strings passed to MOResponderAction in
    // setMediaControls; the sender argument is not used.
    MOMovieContainer movie = getMovieContainer();
    movie.stepForward();
  } // frameAdvanceRequested(Object)

  /** <code>frameReverseRequested</code> steps the controlled
   *  movie container -1 frame.  */
  public void frameReverseRequested( Object sender ) 
      throws MOMediaException
  {
    MOMovieContainer movie = getMovieContainer();
    movie.stepBackward();
  } 

  /** <code>pauseRequested</code> stops the controlled
   *  movie container.  */
  public void pauseRequested( Object sender ) 
      throws MOMediaException
  {
    MOMovieContainer movie = getMovieContainer();
    movie.setPlaying(false);
  }

  /** <code>playRequested</code> starts the controlled
   *  movie container.  */
  public void playRequested( Object sender ) 
      throws MOMediaException
  {
    MOMovieContainer movie = getMovieContainer();
    movie.setPlaying(true);
  } // playRequested(Object)

  /** <code>nextStopRequested</code> stops the controlled
   *  movie container and makes it go to its duration.  */
  public void nextStopRequested( Object sender ) 
      throws MOMediaException
  {
    MOMovieContainer movieContainer = getMovieContainer();
    // Playback is paused even when the container holds no movie; the seek to the duration happens
    // only when a movie is present.
    movieContainer.setPlaying(false);

    MOMovieInterface movie = movieContainer.getMovie();
    if (movie != null) {
      movieContainer.setPlayTime( movie.getDuration() );
    }
  }

  /** <code>previousStopRequested</code> sets the current time
   *  of the controlled movie container to zero.  */
  public void previousStopRequested( Object sender ) 
      throws MOMediaException
  {
    MOMovieContainer movie = getMovieContainer();
    movie.setPlayTime(0.0f);
  } // previousStopRequested(Object)


  protected void buttonWasPressed( AbstractButton button ) {
    MOPlaybackControlsPanel pc = mediaControls().playbackControls();

    // Buttons other than next and previous are ignored.
    if (button == pc.nextButton()) {
      setFastForwarding(true);
    } else if (button == pc.previousButton()) {
      setRewinding(true);
    }
  }

  protected void buttonWasReleased( AbstractButton button ) {
    MOPlaybackControlsPanel pc = mediaControls().playbackControls();

    if (button == pc.nextButton()) {
      setFastForwarding(false);
    } else if (button == pc.previousButton()) {
      setRewinding(false);
    }
  }


  /** <code>checkExtremes</code> is called when the movie finishes.
   *  The movie is made to stop playing when its play time
   *  has reached its duration.
   */
  protected void checkExtremes ( Object cb ) {
    // An IllegalStateException is dropped silently and any other exception is printed, so a movie
    // event never propagates an error from here.
    try {
      MOMovieContainer movieContainer = getMovieContainer();
      MOMovieInterface movie = movieContainer.getMovie();
      if (movie == null) {
        return;
      }

      // Exact equality of the two times is required; a play time that stops short of the duration
      // leaves the movie playing.
      if ( movieContainer.getPlayTime() == movie.getDuration() ) {
        movieContainer.setPlaying( false );
        this.updateControls();
      }
    } catch ( IllegalStateException ise ) {
      // if there's no source movie in the container, ignore it
    }
    catch ( Exception qte ) {
      qte.printStackTrace();
    }

  }


  protected void configureScrubber() throws Exception {
    _movieBrm = new MOMovieBoundedRangeModel( getMovieContainer() );
    // The model wraps the current container, so _movie must already be set when this runs.
    mediaControls().scrubberPanel().scrubberSlider().setModel( _movieBrm );
    // Needed to initialize the value of the slider
    _movieBrm.setValue(_movieBrm.getMaximum());
    // After these two calls the slider value ends at the model's minimum.
    _movieBrm.setValue(_movieBrm.getMinimum());
  }

  protected MOMovieBoundedRangeModel getMovieModel() {
    return _movieBrm;
  } // getMovieModel()

  protected boolean isFastForwarding() {
    return _isFastForwarding;
  } // isFastForwarding()

  protected boolean isRewinding() {
    return _isRewinding;
  } // isRewinding()

  protected void playStateChanged() {
    try {
      // updateControls runs first; if it throws, updateMovieModel is skipped and the exception is
      // printed.
      updateControls();
      updateMovieModel();
    }
    catch ( Exception qte ) {
      qte.printStackTrace();
    }

  } // playStateChanged()

  protected void setFastForwarding( boolean flag ) {
    // Repeated calls with the same flag do nothing, so the rate and saved state change only on a
    // real transition.
    if (flag != _isFastForwarding) {

      MOMovieContainer movie = getMovieContainer();

      _isFastForwarding = flag;
      try {
        if (flag) {
          // _wasPlaying is also written by setRewinding, so the last of the two to start decides
          // which play state is restored.
          _wasPlaying = movie.isPlaying();
          movie.setPlaybackRate( ACCELERATED_RATE );
          movie.setPlaying(true);
          System.err.println("FAST FORWARDING");
        } else {
          // Release sets rate 1.0 and resumes only if the movie was playing before fast forward
          // began.
          movie.setPlaybackRate( 1.0f );
          movie.setPlaying(_wasPlaying);
          System.err.println("Stopped Fast Forwarding");
        }
      } catch (MOMediaException me) {
        me.printStackTrace();
      }
    }

  } // setFastForwarding(boolean)

  protected void setRewinding( boolean flag ) {
    if (flag != _isRewinding) {

      MOMovieContainer movie = getMovieContainer();

      _isRewinding = flag;
      try {
        if (flag) {
          _wasPlaying = movie.isPlaying();
          // Rewinding plays at -2.0 and restores rate 1.0 and the saved play state when the flag
          // goes back to false.
          movie.setPlaybackRate( -ACCELERATED_RATE );
          movie.setPlaying(true);
        } else {
          movie.setPlaybackRate( 1.0f );
          movie.setPlaying(_wasPlaying);
        }
      } catch (MOMediaException me) {
        me.printStackTrace();
      }
    }
  } // setRewinding(boolean) 

  /** Assigns the actions of the playback buttons, such as
   *  playing, pausing and stepping.  */
  protected void setMediaControls( MOMediaControlsPanel controls ) {
    // Passing the current panel again does nothing; a different panel first has the old panel's
    // six actions cleared.
    if (controls != _mediaControls) {
      if (_mediaControls != null) {
        MOPlaybackControlsPanel pc = _mediaControls.playbackControls();
        pc.playButton().setAction( null );
        pc.pauseButton().setAction( null );
        pc.nextButton().setAction( null );
        pc.previousButton().setAction( null );
        pc.previousFrameButton().setAction( null );
        pc.nextFrameButton().setAction( null );
      }

      _mediaControls = controls;
      
      if (controls != null) {
        MOPlaybackControlsPanel pc = controls.playbackControls();
        pc.playButton().setAction( 
            new MOResponderAction("playRequested", this));
        pc.pauseButton().setAction( 
            new MOResponderAction("pauseRequested", this));
        pc.nextButton().setAction( 
            new MOResponderAction("nextStopRequested", this));
        pc.previousButton().setAction( 
            new MOResponderAction("previousStopRequested", this));
        pc.previousFrameButton().setAction( 
            new MOResponderAction("frameReverseRequested", this));
        pc.nextFrameButton().setAction( 
            new MOResponderAction("frameAdvanceRequested", this));
      }
    }
  } // setMediaControls(MOMediaControlsPanel)

  protected void updateButtons() {
    MOMediaControlsPanel controls = mediaControls();
    MOMovieContainer movie = getMovieContainer();
    // The pause state is shown both when the container holds no movie and when it is not playing.
    controls.playbackControls().setPaused( movie.getMovie() == null || !movie.isPlaying() );
  } // updateButtons()

  protected void updateMovieModel() throws Exception {
    getMovieModel().setSamplingMovie( getMovieContainer().isPlaying() );
  } // updateMovieModel()

  protected void updateMovieVolume() throws MOMediaException {
    MOMovieContainer movie = getMovieContainer();
    JSlider slider = mediaControls().volumeSlider();
    int min = slider.getMinimum();
    int max = slider.getMaximum();
    int value = slider.getValue();
    // Maps the slider linearly onto 0 to 1; with minimum 0, maximum 100 and value 50 the volume is
    // 0.5.
    float volume = (float) (value - min) / (max - min);
    movie.setVolume( volume );
  } // updateMovieVolume()

  protected void movieVolumeChanged() {

    JSlider slider = mediaControls().volumeSlider();
    // When the slider is at 50%, it shows at 51%, which makes the
    // movie volume drift upward by one percent each time its
    // volume is adjusted by the slider.
    int sliderVolume = slider.getValue();
    // The movie volume is scaled by the slider maximum and truncated, so 0.5 with a maximum of 100
    // gives 50.
    int  movieVolume = (int) (getMovieContainer().getVolume() * slider.getMaximum()); 
    // Setting the slider only on a difference keeps the slider listener from pushing the same
    // volume back into the movie each time.
    if (sliderVolume != movieVolume) {
      slider.setValue( movieVolume );
    }

  } // movieVolumeChanged()



  private class _MovieActionListener extends MOMovieActionAdapter {
    public void movieFinished ( MOMovieActionEvent evt ) {
      // Each handler returns early once terminate has cleared the container.
      if (getMovieContainer() == null) return;
      checkExtremes(null);
      updateButtons();
    }

    public void resume ( MOMovieActionEvent evt ) {
      if (getMovieContainer() == null) return;
      playStateChanged();
    }

    public void suspend ( MOMovieActionEvent evt ) {
      if (getMovieContainer() == null) return;
      playStateChanged();
    }

    public void volumeChanged ( MOMovieActionEvent evt ) {
      if (getMovieContainer() == null) return;
      movieVolumeChanged();
    }

    public void playRateChanged ( MOMovieActionEvent evt ) {
      if (getMovieContainer() == null) return;
      playStateChanged();
    }
  } // _MovieActionListener

  private class _VolumeListener implements ChangeListener {

    /**
     * Runs on every slider change and copies the new position into the movie volume; failures are
     * printed, not thrown.
     */
    public void stateChanged ( ChangeEvent evt ) {
      try {
        updateMovieVolume();
      } catch (MOMediaException me) {
        me.printStackTrace();
      }
    }

  } // _VolumeListener


  private void _init ( MOMediaControlsPanel controls, MOMovieContainer movie ) {

    // The container is stored before configureScrubber and updateControls run, since both read it.
    _movie = movie;
    setMediaControls( controls );

    // Listen to the movie's state changes and to the volume slider.
    if (movie != null) {
      // The movie listener is added only when a container is given, but controls must be non-null
      // because its volume slider is dereferenced below.
      _movieListener = new _MovieActionListener();
      movie.addMovieActionListener( _movieListener );
    }
    _volumeListener = new _VolumeListener();
    controls.volumeSlider().addChangeListener( _volumeListener );

    // A failure in any of these three steps is printed and leaves construction complete; later
    // steps in the block are skipped.
    try {
      configureScrubber();
      updateControls();
      updateMovieVolume();
    }
    catch ( Exception exc ) {
      exc.printStackTrace();
    }

  } // _init(MOMediaControlsPanel, MOMovieContainer)


  /**
   * Guards reads of _movie and the teardown in terminate.
   */
  private Object _movieLock = new Object();
  private MOMovieBoundedRangeModel _movieBrm;
  private MOMediaControlsPanel _mediaControls;
  private MOMovieContainer _movie;
  private _VolumeListener _volumeListener;
  private _MovieActionListener _movieListener;
  /**
   * Play state saved when fast forward or rewind starts, restored when it stops.
   */
  private boolean _wasPlaying;
  private boolean _isFastForwarding;
  private boolean _isRewinding;

}
