package com.dalnefen.media;

import java.util.EventListener;

/**
	MOMovieContainerListenerInterface is told of the events of a movie
	container.

 		@see MOAbstractMovieContainer#addMovieContainerListener(MOMovieContainerListenerInterface)
**/

public interface MOMovieContainerListenerInterface extends EventListener {

	/** Sent when the movie of the container reports an error; the event's argument is the
	 *  MOMovieError. */
	public void movieError(MOMovieContainerEvent event);

}
