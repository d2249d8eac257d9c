package com.dalnefen.media;

import java.awt.geom.Rectangle2D;

/**
	MOMovieInterface describes a movie that a movie container can show:
	its bounds and shape, its length, and the release of what it holds.

 		@see MOMovieManagerInterface
**/

public interface MOMovieInterface {

	/** Returns the bounds of the movie in movie coordinates. */
	public Rectangle2D getMovieBounds();

	/** Sets the bounds of the movie in movie coordinates, where the movie allows it. */
	public void setMovieBounds(Rectangle2D bounds);

	/** Returns the width of the movie divided by its height. */
	public float getAspectRatio();

	/** Returns the length of the movie in seconds. */
	public float getDuration();

	/** Releases the media behind the movie; the movie is not used afterwards. */
	public void terminate();

}
