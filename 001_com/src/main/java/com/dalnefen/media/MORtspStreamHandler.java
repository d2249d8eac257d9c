package com.dalnefen.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**	<p>
	MORtspStreamHandler lets <code>rtsp:</code> URLs be made, which the
	JDK has no handler for: <code>new URL("rtsp", host, port, file, new
	MORtspStreamHandler())</code>.  The movie system plays such a URL
	itself.

	<p>
	Opening a connection on the URL asks the server for the description
	of the stream (an RTSP DESCRIBE request); the input stream of the
	connection is the description, usually SDP, and the header fields are
	those of the server's reply.
**/

public class MORtspStreamHandler extends URLStreamHandler {

	/** The port of an rtsp URL that names none. */
	public static final int DEFAULT_PORT = 554;

	public MORtspStreamHandler() {
		super();
	}

	protected URLConnection openConnection(URL url) throws IOException {
		return new _RtspDescribeConnection(url);
	}

	protected int getDefaultPort() {
		return DEFAULT_PORT;
	}

	/**
	 * Sends one DESCRIBE request on connect, reads the whole reply and closes the socket; a reply
	 * other than 200 fails the connect with the server's status.
	 */
	private static class _RtspDescribeConnection extends URLConnection {
		public _RtspDescribeConnection(URL url) {
			super(url);
		}

		public void connect() throws IOException {
			if (connected)
				return;

			URL url = getURL();
			int port = (url.getPort() != -1) ? url.getPort() : DEFAULT_PORT;
			StringBuffer request = new StringBuffer(256);
			request.append("DESCRIBE ").append(url.toExternalForm()).append(" RTSP/1.0\r\n");
			request.append("CSeq: 1\r\n");
			Map properties = getRequestProperties();
			if (!_hasKey(properties, "Accept"))
				request.append("Accept: application/sdp\r\n");
			for (Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				for (Iterator vit = ((List)entry.getValue()).iterator(); vit.hasNext(); )
					request.append(entry.getKey()).append(": ").append(vit.next()).append("\r\n");
			}
			request.append("\r\n");

			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(url.getHost(), port), getConnectTimeout());
				socket.setSoTimeout(getReadTimeout());
				OutputStream out = socket.getOutputStream();
				out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				_readResponse(socket.getInputStream());
			} finally {
				socket.close();
			}
			connected = true;

			if (_responseCode != 200)
				throw new IOException("The RTSP server answered " + _statusLine + " for " + url);
		}

		public InputStream getInputStream() throws IOException {
			connect();
			return new ByteArrayInputStream(_body);
		}

		/** The status line is field 0, with no key; the reply headers follow in their order. */
		public String getHeaderField(int n) {
			if (n == 0)
				return _statusLine;
			return (n > 0 && n <= _headers.size()) ? ((String[])_headers.get(n - 1))[1] : null;
		}

		public String getHeaderFieldKey(int n) {
			return (n > 0 && n <= _headers.size()) ? ((String[])_headers.get(n - 1))[0] : null;
		}

		/** The last field of that name, whatever its case. */
		public String getHeaderField(String name) {
			String retVal = null;
			for (int i = 0; i < _headers.size(); i++) {
				String[] field = (String[])_headers.get(i);
				if (field[0].equalsIgnoreCase(name))
					retVal = field[1];
			}
			return retVal;
		}

		private void _readResponse(InputStream in) throws IOException {
			_statusLine = _readLine(in);
			if (_statusLine == null || !_statusLine.startsWith("RTSP/"))
				throw new IOException("No RTSP reply from " + getURL().getHost());
			String[] status = _statusLine.split(" ", 3);
			try {
				_responseCode = Integer.parseInt(status.length > 1 ? status[1] : "");
			} catch (NumberFormatException nfe) {
				throw new IOException("Malformed RTSP status line: " + _statusLine);
			}

			String line;
			while ((line = _readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0)
					_headers.add(new String[] { line.substring(0, colon).trim(), 
						line.substring(colon + 1).trim() });
			}

			String length = getHeaderField("Content-Length");
			int contentLength = 0;
			if (length != null) {
				try {
					contentLength = Integer.parseInt(length);
				} catch (NumberFormatException nfe) {
					throw new IOException("Malformed RTSP Content-Length: " + length);
				}
			}
			_body = in.readNBytes(contentLength);
			if (_body.length < contentLength)
				throw new IOException("The RTSP reply ended after " + _body.length + " of "
					+ contentLength + " bytes");
		}

		/** Reads up to the next line feed, dropping a carriage return before it; null at the end
		 *  of the stream. */
		private static String _readLine(InputStream in) throws IOException {
			ByteArrayOutputStream buff = new ByteArrayOutputStream(80);
			int c;
			while ((c = in.read()) != -1 && c != '\n')
				buff.write(c);
			if (c == -1 && buff.size() == 0)
				return null;
			String retVal = buff.toString(StandardCharsets.ISO_8859_1);
			if (retVal.endsWith("\r"))
				retVal = retVal.substring(0, retVal.length() - 1);
			return retVal;
		}

		private static boolean _hasKey(Map properties, String key) {
			for (Iterator it = properties.keySet().iterator(); it.hasNext(); ) {
				Object name = it.next();
				if (name != null && key.equalsIgnoreCase(name.toString()))
					return true;
			}
			return false;
		}

		private String _statusLine;
		private int _responseCode;
		private List _headers = new ArrayList();
		private byte[] _body = new byte[0];
	}

}
