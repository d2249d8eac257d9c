package com.dalnefen.media.impl;

import java.awt.Component;

/**
 * Interface that should be implemented by a quicktime view.
 */
public interface MONativeMovieViewInterface {
    
    /**
     * Add a new InitializationCallback to the View that is notified when the View
     * is initialized.
     * 
     * @param cb the callback.
     */
    public void addInitializationCallback(InitializationCallback cb);
    
    /**
     * Removes an existing InitializationCallback from the View.
     * 
     * @param cb the callback.
     */
    public void removeInitializationCallback(InitializationCallback cb);
    
    /**
     * Add a new listener to the View.
     * 
     * @param listener the listener.
     */
    public void addMovieViewListener(MONativeMovieViewListenerInterface listener);
    
    /**
     * Removes the given listener from this {@link MONativeMovieViewInterface}.
     * 
     * @param listener the listener.
     */
    public void removeMovieViewListener(MONativeMovieViewListenerInterface listener);
    
    /**
     * @return The View as an AWT {@link java.awt.Component}.
     */
    public Component getMovieView();
    
    /**
     * @return the {@link MONativeMovieInterface} that is being displayed by this View.
     */
    public MONativeMovieInterface getMovie();
    
    /**
     * Sets the {@link MONativeMovieInterface} for this View.
     * 
     * @param movie the Movie.
     */
    public void setMovie(MONativeMovieInterface movie);
    
    /**
     * Disposes the View.
     */
    public void dispose();
    
    /**
     * @return <code>true</code> if a "controller" (play,pause button etc.) is currently displayed.
     */
    public boolean isControllerVisible();
    
    /**
     * Show or hide the controller (play/pause button) for the movie.
     * 
     * @param isVisible <code>true</code> if the controller should be visible.
     */
    public void setControllerVisible(boolean isVisible);
    
    /**
     * @return <code>true</code> if when resizing the aspect ratio of the movie is being preserved.
     */
    public boolean isPreservesAspectRatioSet();
    
    /**
     * Turn aspect ratio preservation when resizing the movie on or off.
     * 
     * @param preserves <code>true</code> if the aspect ratio should be preserved when resizing.
     */
    public void setPreservesAspectRatio(boolean preserves);
    
    /**
     * Start playback of the Movie.
     */
    public void play();
    
    /**
     * Pause playback of the Movie.
     */
    public void pause();
    
    /**
     * Go to the beginning of the movie.
     */
    public void gotoBeginning();
    
    /**
     * Go to the end of the movie.
     */
    public void gotoEnd();
    
    /**
     * Step forward in the movie.
     */
    public void stepForward();
    
    /**
     * Step backwards in the movie.
     */
    public void stepBackward();
    
    /**
     * @return the current play rate of the movie.
     */
    public float getPlayRate();
    
    /**
     * Set the play rate of the movie.
     * 
     * @param rate the rate.
     */
    public void setPlayRate(float rate);
    
    /**
     * @return the current time index into the movie.
     */
    public double getPlayTime();
    
    /**
     * Set the current time index into the movie (where the movie will play from).
     * 
     * @param timeSecs the time index into the movie.
     */
    public void setPlayTime(double timeSecs);
    
    /**
     * @return <code>true</code> if this View simulates real-time playback of movies
     * (where time of day is mapped to time index of movie).
     */
    public boolean isPlayTimeCoupled();
    
    /**
     * Set the play time coupled flag.  This simulates real-time playback of
     * movies (where time of day is mapped to time index of movie).
     * 
     * @param coupled <code>true</code> for "real-time" playback of movies.
     */
    public void setPlayTimeCoupled(boolean coupled);
    
    /**
     * @return <code>true</code> if this View is set to loop back to the beginning
     * of the movie when it reaches the end of the movie.
     */
    public boolean getLoopPlayback();
    
    /**
     * If <code>true</code> is passed then this View will loop back to the beginning
     * of the movie when it reaches the end of the movie.
     */
    public void setLoopPlayback(boolean loops);
    
    /**
     * @return the volume of the audio for the movie if it has audio.
     */
    public float getVolume();
    
    /**
     * Set the volume of the audio for the movie if it has audio.
     * 
     * @param volume the volume.
     */
    public void setVolume(float volume);
    
    /**
     * Callback handed to addInitializationCallback; registered callbacks are notified when the
     * View has been initialized, and receive that View as the argument.
     */
    interface InitializationCallback {
        /**
         * Receives the View that finished initializing, so one callback object can serve several
         * views.
         */
        public void movieViewWasInitialized(MONativeMovieViewInterface movieView);
    }
}
