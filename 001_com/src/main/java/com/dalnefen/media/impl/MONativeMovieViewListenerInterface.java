package com.dalnefen.media.impl;

import java.util.EventListener;

/**
 * An interface to be implemented by an object's which would like
 * to be notified of events caused by a {@link MONativeMovieViewInterface}.
 */
public interface MONativeMovieViewListenerInterface extends EventListener {
    
    /**
     * Called when the Movie has finished playing.
     * 
     * @param ev the original event.
     */
    void finishedPlaying(MONativeMovieViewEvent ev);
    
    /**
     * Called when the size of the Movie has changed.
     * 
     * @param ev the original event.
     */
    void changedSize(MONativeMovieViewEvent ev);
    
    /**
     * Called when seeking to an arbitrary time in the movie is done.
     * 
     * @param ev the original event.
     */
    void goToTime(MONativeMovieViewEvent ev);
    
    /**
     * Called when the Movie gets edited.
     * 
     * @param ev the original event.
     */
    void edited(MONativeMovieViewEvent ev);
    
    /**
     * Called when the play rate of the Movie changes.
     * 
     * @param ev the original event.
     */
    void playRateChanged(MONativeMovieViewEvent ev);
    
    /**
     * Called when the Movie encounters an error.
     * 
     * @param ev the original event.
     */
    void errorOccurred(MONativeMovieViewEvent ev);
}
