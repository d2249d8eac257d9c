package com.dalnefen.media.impl;

import java.util.EventObject;

/**
 * Class MONativeMovieViewEvent inherits from java.util.EventObject
 * and is used by classes implementing the native movie view
 * interface.
 *
 * @see MONativeMovieViewInterface
 */
public class MONativeMovieViewEvent extends EventObject
{
    /** Go to time event ID */
    public final static int GO_TO_TIME_ID = 1;
    /** The movie finished playing event ID */
    public final static int FINISHED_PLAYING_ID = 2;
    /** The movie's play rate changed event ID */
    public final static int PLAY_RATE_CHANGED_ID = 3;
    /** The movie changed its bounds rectangle event ID */
    public final static int CHANGED_SIZE_ID = 4;
    /** The movie's contents were edited event ID */
    public final static int EDITED_ID = 5;
    /** An error occurred within the movie view. event ID */
    public final static int ERROR_OCCURRED_ID = 6;

    /** Creates a new MONativeMovieViewEvent object.
     *
     * @param movieView the movie view.
     * @param eventID the ID of the event.
     */
    public MONativeMovieViewEvent(final MONativeMovieViewInterface movieView, final int eventID)
    {
	// No argument is attached; getArgument returns null.
	this(movieView, eventID, null);
    }

    /** Creates a new MONativeMovieViewEvent.
     *
     * @param movieView the movie view.
     * @param eventID the ID of the event.
     * @param argObj an argument object pertaining to the event.
     * Pass null if no argument is associated with this event.
     */
    public MONativeMovieViewEvent(final MONativeMovieViewInterface movieView, final int eventID, final Object argObj)
    {
	super(movieView);
	_id = eventID;
	// The argument's type depends on the event; for example, the container expects a Double for
	// go-to-time and an MOMovieError for errors.
	_arg = argObj;
    }

    /**
     * Returns the native movie view associated with this event.
     *
     * @return the native movie view.
     */
    public MONativeMovieViewInterface getNativeMovieView()
    {
	// The source is always the view passed to the constructor, so this cast holds.
	return (MONativeMovieViewInterface)getSource();
    }

    /** Gets the ID associated with this event.
     * @return the ID of the event.
     */
    public int getID()
    {
	return _id;
    }

    /**
     * Returns any arguments passed with the event.
     *
     * @return the arguments
     */
    public Object getArgument()
    {
	return _arg;
    }

    private int _id;
    private Object _arg;
}
