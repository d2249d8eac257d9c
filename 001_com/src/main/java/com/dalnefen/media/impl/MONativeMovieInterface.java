/*
 * Abstracts a native movie so callers can query its geometry, rate, time and duration, and control
 * whether its frames can be scrubbed.
 */
package com.dalnefen.media.impl;

import java.awt.Rectangle;

/**
 * Class MONativeMovieInterface specifies an interface to a native movie.
 */
public interface MONativeMovieInterface
{
    public void clearCaches();

    public Rectangle getNaturalBoundsRect();
    public void setNaturalBoundsRect(final Rectangle bounds);
    public float getRate();
    public double getTime();
    public double getDuration();

    /**
     * The container reads this flag when a movie is set, and the manager turns it off for movies
     * loaded from rtsp URLs.
     */
    public boolean isFrameScrubbable();
    public void setFrameScrubbable(boolean isScrubbable);
}
