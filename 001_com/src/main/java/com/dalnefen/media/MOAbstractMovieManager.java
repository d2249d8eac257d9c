package com.dalnefen.media;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;

/**	<p>
	MOAbstractMovieManager is the base of the movie managers: it sends a
	URL to the file or the network resource creation method, and keeps
	the shared manager of the application.

	<p>
	The shared manager is created once, on first request; when that
	fails, sharedMovieManager() answers null from then on and
	getSharedMovieManagerThrowable() tells why.
**/

public abstract class MOAbstractMovieManager implements MOMovieManagerInterface {

	/**
	 * Returns the shared movie manager, creating it on the first call, or null when it could not
	 * be created.  Creation is tried only once.
	 */
	public static synchronized MOMovieManagerInterface sharedMovieManager() {
		// Both null means creation has not been tried. After one failure the throwable stays set,
		// so creation is never retried.
		if (__sharedMovieManager == null && __sharedMovieManagerThrowable == null) {
			try {
				// Loaded by name so that this package does not tie itself to the implementation,
				// whose constructor fails when the multimedia support is missing.
				Class mgrClass = Class.forName(_SHARED_MOVIE_MANAGER_CLASS_NAME);
				__sharedMovieManager = 
					(MOMovieManagerInterface)mgrClass.getDeclaredConstructor().newInstance();
			} catch (InvocationTargetException ite) {
				//  the constructor's own exception carries the message for the user
				Throwable cause = ite.getCause();
				__sharedMovieManager = null;
				// The reflection wrapper is kept only when the constructor's exception is missing.
				__sharedMovieManagerThrowable = (cause != null) ? cause : ite;
				__sharedMovieManagerThrowable.printStackTrace();
			} catch (Exception e) {
				__sharedMovieManager = null;
				__sharedMovieManagerThrowable = e;
				e.printStackTrace();
			} catch (LinkageError le) {
				__sharedMovieManager = null;
				__sharedMovieManagerThrowable = le;
				le.printStackTrace();
			}
		}
		return __sharedMovieManager;
	}

	/** Returns what was thrown while creating the shared movie manager, or null. */
	public static synchronized Throwable getSharedMovieManagerThrowable() {
		return __sharedMovieManagerThrowable;
	}

	public MOAbstractMovieManager() {
		super();
	}

	public abstract MOAbstractMovieContainer createMovieContainer() throws MOMediaException;

	public abstract MOMovieInterface createMovieFromFile(File file) throws MOMediaException;

	/** Creates a movie from a resource that is read over the network, such as an http or rtsp
	 *  URL. */
	public abstract MOMovieInterface createMovieFromNetworkResource(URL url) throws MOMediaException;

	/**
	 * A <code>file:</code> URL is opened as a local file through createMovieFromFile; every other
	 * protocol goes to createMovieFromNetworkResource.
	 */
	public MOMovieInterface createMovieWithURL(URL url) throws MOMediaException {
		// The protocol is compared ignoring case, so "FILE:" URLs are also opened as local files.
		if ("file".equalsIgnoreCase(url.getProtocol()))
			return createMovieFromFile(_fileForURL(url));
		return createMovieFromNetworkResource(url);
	}



	//  Class variables  --  MOAbstractMovieManager
	private static MOMovieManagerInterface __sharedMovieManager = null;
	private static Throwable __sharedMovieManagerThrowable = null;


//	----------------------------  PRIVATE METHODS  ----------------------------

	private static File _fileForURL(URL url) throws MOMediaException {
		try {
			// toURI fails on characters a URI does not allow, such as unencoded spaces. File(URI)
			// rejects file URIs with an authority, query or fragment. Both become an
			// MOMediaException naming the URL.
			return new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			throw new MOMediaException("The URL does not name a file: " + url);
		}
	}



	//  Constants  --  MOAbstractMovieManager
	private static final String _SHARED_MOVIE_MANAGER_CLASS_NAME = 
		"com.dalnefen.media.impl.MOMovieManager";

}
