package com.dalnefen.media.impl;

import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.media.MOAbstractMovieManager;
import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.MOMovieInterface;
import com.dalnefen.media.MOMovieManagerInterface;

import java.io.File;
import java.net.URL;

public class MOMovieManager extends MOAbstractMovieManager implements MOMovieManagerInterface
{
    /** Creates a new MOMovieManager.
     */
    public MOMovieManager() throws MOMediaException
    {
	super();
	// Fails early if the shared QuickTime system could not be created, so the create methods can
	// rely on it.
	_init();
    }

    /**
     * Creates a new movie container
     */
    @Override
    public MOAbstractMovieContainer createMovieContainer() throws MOMediaException
    {
	try {
	    return new MOMovieContainer();
	}
	catch (Exception e) {
	    e.printStackTrace();
	    throw new MOMediaException("Could not create a new movie container.\n" + e.getMessage());
	}
    }

    /** Creates a new MOMovieInterface object using the QuickTime file specified.
     *
     * @param file the file
     *
     * @exception MOMediaException if an error occurs
     */
    @Override
    public MOMovieInterface createMovieFromFile(final File file) throws MOMediaException
    {
	try {
	    MONativeMovieInterface movie = MONativeQuickTimeSystem.sharedQuickTimeSystem().createMovieWithFile(file);
	    return new MOMovie(movie);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    // The failure is printed, then rethrown with the file and the cause's message.
	    throw new MOMediaException("Could not create a movie using the file: " + file + "\n" + e.getMessage());
	}
    }

    /** Creates a new MOMovieInterface object using the specified
     * URL identifying a QuickTime movie to load from a networked
     * resource.
     *
     * @param url the URL
     *
     * @exception MOMediaException if an error occurs
     */
    @Override
    public MOMovieInterface createMovieFromNetworkResource(final URL url) throws MOMediaException
    {
	try {
	    MONativeMovieInterface movie = MONativeQuickTimeSystem.sharedQuickTimeSystem().createMovieWithUrl(url);
	    final String protocol = url.getProtocol();
	    // Streams fetched over RTSP are marked as not frame scrubbable, so the container disables
	    // scrubbing for them; other protocols keep the native default.
	    if (protocol.equalsIgnoreCase("rtsp")) {
		movie.setFrameScrubbable(false);
	    }
	    return new MOMovie(movie);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    throw new MOMediaException("Could not create a movie using the URL: " + url + "\n" + e.getMessage());
	}
    }

    /**
     * Initializes the movie manager.
     */
    private void _init() throws MOMediaException
    {
	final MONativeQuickTimeSystem qtSys = MONativeQuickTimeSystem.sharedQuickTimeSystem();
	if (qtSys == null) {	
	    final Throwable t = MONativeQuickTimeSystem.getSharedQuickTimeSystemThrowable();
	    // Uses the stored initialization failure's message when there is one, otherwise a generic
	    // message.
	    final String message = (t != null ? t.getMessage() : "An error occurred" +
				    " while attempting to initialize the multimedia support component.");
	    throw new MOMediaException(message);
	}
    }
}
