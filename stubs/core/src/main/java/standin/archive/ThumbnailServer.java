// Stand-in (not project code): the HTTP side of the archive server behind MOMerlinCoreJni, which the
// client's thumbnail cache (merlin.thumb.MOMCThumbnailCache via MOMerThumbDownloader) reads thumbnails
// and previews from.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the thumbnails the records' thumbweb (up to 256 pixels) and thumb512 (up to 512 pixels) raw
 * paths name. The client turns a raw path into a URL by dropping everything up to the first backslash
 * and joining the rest with '/' (MOMCThumbnailUtils); this server maps the URL path back to the record
 * whose raw path gives it and answers with a JPEG scaled from the record's image, turned by its
 * bitflags; the outtakes pages (/outtakes/&lt;id&gt;); and the files of the update the archive offers
 * (/updates/&lt;name&gt;, see {@link UpdateOffer}). One server runs per address and port while
 * sessions use it.
 */
public final class ThumbnailServer
{
	public static final int THUMBWEB_SIZE = 256;
	public static final int THUMB512_SIZE = 512;
	/** URL path prefix of the outtakes pages: /outtakes/&lt;scroungeid&gt; lists the records of that id. */
	public static final String OUTTAKES_PATH = "/outtakes/";

	/**
	 * Starts (or shares) the server for the address and port the user connects to. The address must be
	 * a loopback address (127.0.0.0/8, ::1) and the port above 1024.
	 */
	public static ThumbnailServer acquire(Archive archive, String address, int port) throws ArchiveException
	{
		if (port <= 1024 || port > 65535)
		{
			throw new ArchiveException(Status.ADDRESS_UNAVAILABLE, "The stand-in archive server listens on ports above 1024"
					+ " only; connect to port 8080, for example (not " + port + ").");
		}
		InetAddress inet;
		try
		{
			inet = InetAddress.getByName((address == null || address.trim().length() == 0) ? "127.0.0.1" : address.trim());
			if (!inet.isLoopbackAddress())
			{
				throw new ArchiveException(Status.ADDRESS_UNAVAILABLE, "The stand-in archive server runs on this machine;"
						+ " connect to localhost (not " + address + ").");
			}
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.ADDRESS_UNAVAILABLE, "Unknown server address " + address + ": " + ioe.getMessage(), ioe);
		}
		String key = inet.getHostAddress() + ":" + port;
		synchronized (_servers)
		{
			ThumbnailServer server = _servers.get(key);
			if (server == null)
			{
				server = new ThumbnailServer(archive, new InetSocketAddress(inet, port), key);
				_servers.put(key, server);
			}
			server._users++;
			return server;
		}
	}

	/**
	 * Ends one use; the last one stops the server.
	 */
	public void release()
	{
		synchronized (_servers)
		{
			if (--_users <= 0 && _servers.get(_key) == this)
			{
				_servers.remove(_key);
				_http.stop(0);
				_executor.shutdown();
			}
		}
	}

	private ThumbnailServer(Archive archive, InetSocketAddress bindAddress, String key) throws ArchiveException
	{
		_archive = archive;
		_key = key;
		try
		{
			_http = HttpServer.create(bindAddress, 16);
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.ADDRESS_UNAVAILABLE, "Cannot listen on " + key + ": " + ioe.getMessage(), ioe);
		}
		_executor = Executors.newFixedThreadPool(4, r ->
		{
			Thread t = new Thread(r, "Stand-in thumbnail server " + key);
			t.setDaemon(true);
			return t;
		});
		_http.setExecutor(_executor);
		_http.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				serve(exchange);
			}
		});
		_http.start();
	}

	/** The port actually listened on. */
	public int getPort()
	{
		return _http.getAddress().getPort();
	}

	private void serve(HttpExchange exchange) throws IOException
	{
		try
		{
			String method = exchange.getRequestMethod();
			if (!method.equals("GET") && !method.equals("HEAD"))
			{
				send(exchange, 405, "text/plain", "Only GET and HEAD are served.".getBytes("UTF-8"));
				return;
			}
			URI uri = exchange.getRequestURI();
			String path = uri.getPath();
			if (path.startsWith(OUTTAKES_PATH))
			{
				send(exchange, 200, "text/html; charset=UTF-8", outtakesPage(path.substring(OUTTAKES_PATH.length())).getBytes("UTF-8"));
				return;
			}
			if (path.startsWith(UpdateOffer.URL_PATH))
			{
				File file = UpdateOffer.offeredFile(_archive, path.substring(UpdateOffer.URL_PATH.length()));
				send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : Files.readAllBytes(file.toPath()));
				return;
			}
			byte[] image = thumbnailFor(path);
			if (image == null)
			{
				send(exchange, 404, "text/plain", ("No thumbnail at " + path).getBytes("UTF-8"));
				return;
			}
			send(exchange, 200, "image/jpeg", image);
		}
		catch (IOException | RuntimeException e)
		{
			send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
		}
		finally
		{
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean isHead = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(code, isHead ? -1 : body.length);
		if (!isHead)
		{
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
	}

	/**
	 * The JPEG for a URL path, or null when no record's thumbweb/thumb512 raw path gives that path.
	 */
	byte[] thumbnailFor(String urlPath) throws IOException
	{
		String wanted = trimSlashes(urlPath);
		if (wanted.length() == 0)
		{
			return null;
		}
		for (Long id : _archive.recordIds())
		{
			Map<String, String> values = _archive.recordValues(id);
			if (values == null)
			{
				continue;
			}
			int size = 0;
			if (wanted.equalsIgnoreCase(urlPathForRawPath(values.get("thumbweb"))))
			{
				size = THUMBWEB_SIZE;
			}
			else if (wanted.equalsIgnoreCase(urlPathForRawPath(values.get("thumb512"))))
			{
				size = THUMB512_SIZE;
			}
			if (size == 0)
			{
				continue;
			}
			File image = _archive.thumbnailImage(_archive.imageFile(values.get("hires")));
			if (image == null)
			{
				return null;
			}
			return ImageSupport.thumbnailJpeg(image, size, Schema.parseInt(values.get("bitflags"), 0));
		}
		return null;
	}

	/**
	 * The outtakes collection page: the records whose scroungeid is the id, with their thumbnails.
	 */
	String outtakesPage(String outtakesId)
	{
		StringBuilder rows = new StringBuilder();
		int count = 0;
		for (Long id : _archive.recordIds())
		{
			Map<String, String> values = _archive.recordValues(id);
			if (values == null || _archive.isTrashed(id) || !outtakesId.equals(values.get("scroungeid")))
			{
				continue;
			}
			count++;
			String thumb = urlPathForRawPath(values.get("thumbweb"));
			rows.append("<tr><td>").append(thumb.length() > 0 ? "<img src=\"/" + escape(thumb) + "\">" : "").append("</td><td>")
					.append(id).append(": ").append(escape(values.getOrDefault("mhead2105", values.getOrDefault("cobject205", ""))))
					.append("</td></tr>\n");
		}
		return "<html><head><title>Outtakes " + escape(outtakesId) + "</title></head><body><h1>Outtakes " + escape(outtakesId)
				+ "</h1><p>" + count + " records</p><table>\n" + rows + "</table></body></html>\n";
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The URL path the client derives from a raw path: the part after the first backslash (all of it
	 * when there is none), with '/' between the parts.
	 */
	static String urlPathForRawPath(String rawPath)
	{
		if (rawPath == null || rawPath.length() == 0)
		{
			return "";
		}
		int first = rawPath.indexOf('\\');
		String rest = (first >= 0) ? rawPath.substring(first + 1) : rawPath;
		return trimSlashes(rest.replace('\\', '/'));
	}

	private static String trimSlashes(String path)
	{
		int from = 0;
		int to = path.length();
		while (from < to && path.charAt(from) == '/')
		{
			from++;
		}
		while (to > from && path.charAt(to - 1) == '/')
		{
			to--;
		}
		return path.substring(from, to);
	}

	private static final Map<String, ThumbnailServer> _servers = new HashMap<String, ThumbnailServer>();

	private final Archive _archive;
	private final String _key;
	private final HttpServer _http;
	private final ExecutorService _executor;
	private int _users;
}
