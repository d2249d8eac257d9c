package com.dalnefen.media;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownServiceException;

/**	<p>
	MORtspStreamHandler lets <code>rtsp:</code> URLs be made, which the
	JDK has no handler for: <code>new URL("rtsp", host, port, file, new
	MORtspStreamHandler())</code>.  The movie system plays such a URL
	itself; the URL opens no connection.
**/

public class MORtspStreamHandler extends URLStreamHandler {

	public MORtspStreamHandler() {
		super();
	}

	/**
	 * Always throws, so openConnection or openStream on such a URL fails with
	 * UnknownServiceException rather than reading anything.
	 */
	protected URLConnection openConnection(URL url) throws IOException {
		throw new UnknownServiceException("The movie system plays " + url + " itself");
	}

}
