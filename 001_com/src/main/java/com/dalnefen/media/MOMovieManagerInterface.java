package com.dalnefen.media;

import java.io.File;
import java.net.URL;

/**
	MOMovieManagerInterface describes the factory of movies and of the
	containers that show them.

 		@see MOAbstractMovieManager#sharedMovieManager()
**/

public interface MOMovieManagerInterface {

	/** Creates a new, empty movie container. */
	public MOAbstractMovieContainer createMovieContainer() throws MOMediaException;

	/** Creates a movie from a local movie file. */
	public MOMovieInterface createMovieFromFile(File file) throws MOMediaException;

	/** Creates a movie from a URL: a local file for a <code>file:</code> URL, a networked
	 *  resource otherwise. */
	public MOMovieInterface createMovieWithURL(URL url) throws MOMediaException;

}
