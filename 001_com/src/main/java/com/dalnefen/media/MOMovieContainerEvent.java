package com.dalnefen.media;

import java.util.EventObject;

/**
	MOMovieContainerEvent is sent by a movie container to its
	MOMovieContainerListenerInterface listeners.  Its ID names the
	listener method that receives it; its argument depends on the ID.

 		@see MOAbstractMovieContainer#fireMovieContainerEvent(MOMovieContainerEvent)
**/

public class MOMovieContainerEvent extends EventObject {

	/** The movie reported an error; the argument is an MOMovieError. */
	public static final int MOVIE_ERROR = 1;

	/**
	 * The argument is not checked against the ID. Listeners cast it according to the ID, so a
	 * MOVIE_ERROR event should carry an MOMovieError.
	 */
	public MOMovieContainerEvent(Object source, int id, Object argument) {
		super(source);
		_id = id;
		_argument = argument;
	}

	public int getID() {
		return _id;
	}

	public Object getArgument() {
		return _argument;
	}



	//  Ivars  --  MOMovieContainerEvent
	private int _id;
	private Object _argument;

}
