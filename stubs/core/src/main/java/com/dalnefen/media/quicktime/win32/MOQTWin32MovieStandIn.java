// Stand-in (not project code): the natives of MOQTWin32Movie from the missing library momediaimpl-win32
// (a QuickTime movie opened from a file or URL; here a plain clock over the movie's duration, no decoding).
package com.dalnefen.media.quicktime.win32;

import com.dalnefen.media.MORtspStreamHandler;
import com.dalnefen.util.MOProxyPropertyInterpreter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import standin.archive.MovieHeader;

/**
 * Stand-in natives of {@link MOQTWin32Movie}. Opening reads what the source tells without decoding: the
 * duration and frame size from a QuickTime/MPEG-4 header (moov: mvhd, tkhd), the duration of a sound
 * file (no frame, like an audio-only movie), the range of an RTSP stream's description; any other
 * readable source gets a nominal size and duration. A source that cannot be read gives no movie (0).
 */
final class MOQTWin32MovieStandIn
{
	private MOQTWin32MovieStandIn()
	{
	}

	/** Frame size and duration of a readable source whose header tells nothing. */
	static final int NOMINAL_WIDTH = 320;
	static final int NOMINAL_HEIGHT = 240;
	static final float NOMINAL_DURATION = 30.0f;

	/** How far a network source is read looking for the movie header. */
	private static final long MAX_NETWORK_SKIP = 16L << 20;

	/**
	 * The native movie: its play clock. While the rate is non-zero the time moves with the wall clock;
	 * at the end (or the start, playing backward) it stops and is marked finished, or wraps when looping.
	 */
	static final class MovieState
	{
		MovieState(String name, float duration, int width, int height)
		{
			this.name = name;
			this.duration = duration;
			this.bounds = new int[] { 0, 0, width, height };
		}

		synchronized double time()
		{
			if (_rate != 0.0f)
			{
				long now = System.nanoTime();
				double t = _time + _rate * ((now - _since) / 1.0e9);
				_since = now;
				if ((_rate > 0.0f) ? (t >= duration) : (t <= 0.0))
				{
					if (loops && duration > 0.0f)
					{
						t %= duration;
						t = (t < 0.0) ? t + duration : t;
					}
					else
					{
						t = (_rate > 0.0f) ? duration : 0.0;
						_rate = 0.0f;
						_finished = true;
					}
				}
				_time = t;
			}
			return _time;
		}

		synchronized float rate()
		{
			time();
			return _rate;
		}

		synchronized void setRate(float rate)
		{
			time();
			_rate = rate;
			_since = System.nanoTime();
			_finished = false;
		}

		synchronized void setTime(double time)
		{
			time();
			_time = Math.max(0.0, Math.min(duration, time));
			_since = System.nanoTime();
		}

		/**
		 * True once after playing ran into an end.
		 */
		synchronized boolean takeFinished()
		{
			time();
			boolean retVal = _finished;
			_finished = false;
			return retVal;
		}

		final String name;
		final float duration;
		final int[] bounds;
		volatile boolean loops;
		private double _time;
		private float _rate;
		private long _since;
		private boolean _finished;
	}

	static MovieState movie(long movieRef)
	{
		return MOQTWin32StandIn.findHandle(movieRef, MovieState.class);
	}

	static long _nativeCreateMovieFromFile(MOQTWin32Movie self, String filePath)
	{
		final File file = new File(filePath);
		if (!MOQTWin32StandIn.isInitialized() || !file.isFile())
		{
			return 0;
		}
		return open(file.getName(), false, new Source()
		{
			public InputStream open() throws IOException
			{
				return new FileInputStream(file);
			}
		});
	}

	static long _nativeCreateMovieFromUrl(MOQTWin32Movie self, String url)
	{
		if (!MOQTWin32StandIn.isInitialized())
		{
			return 0;
		}
		final URL movieUrl;
		try
		{
			boolean isRtsp = url.regionMatches(true, 0, "rtsp:", 0, 5);
			movieUrl = isRtsp ? new URL(null, url, new MORtspStreamHandler()) : new URL(url);
		}
		catch (MalformedURLException e)
		{
			return 0;
		}
		String path = movieUrl.getPath();
		return open(path.substring(path.lastIndexOf('/') + 1), true, new Source()
		{
			public InputStream open() throws IOException
			{
				return openUrl(movieUrl);
			}
		});
	}

	static void _nativeDeleteMovie(long movieRef)
	{
		MOQTWin32StandIn.removeHandle(movieRef);
	}

	static float _nativeGetDuration(MOQTWin32Movie self, long nativeRef)
	{
		MovieState movie = movie(nativeRef);
		return (movie != null) ? movie.duration : 0.0f;
	}

	static float _nativeGetPlayRate(MOQTWin32Movie self, long nativeRef)
	{
		MovieState movie = movie(nativeRef);
		return (movie != null) ? movie.rate() : 0.0f;
	}

	static float _nativeGetPlayTime(MOQTWin32Movie self, long nativeRef)
	{
		MovieState movie = movie(nativeRef);
		return (movie != null) ? (float) movie.time() : 0.0f;
	}

	static boolean _nativeGetNaturalBounds(MOQTWin32Movie self, long nativeRef, int[] outRect)
	{
		MovieState movie = movie(nativeRef);
		if (movie == null)
		{
			return false;
		}
		synchronized (movie)
		{
			System.arraycopy(movie.bounds, 0, outRect, 0, Math.min(4, outRect.length));
		}
		return true;
	}

	static void _nativeSetNaturalBounds(MOQTWin32Movie self, long nativeRef, int[] inRect)
	{
		MovieState movie = movie(nativeRef);
		if (movie != null)
		{
			synchronized (movie)
			{
				System.arraycopy(inRect, 0, movie.bounds, 0, Math.min(4, inRect.length));
			}
		}
	}

	/**
	 * Opens a source (again) from its start.
	 */
	interface Source
	{
		InputStream open() throws IOException;
	}

	private static long open(String name, boolean isNetwork, Source source)
	{
		float[] info = null; // duration, width, height
		try
		{
			try (InputStream in = source.open())
			{
				info = readMovieHeader(in, isNetwork ? MAX_NETWORK_SKIP : Long.MAX_VALUE);
			}
			if (info == null)
			{
				info = readSoundHeader(source);
			}
		}
		catch (IOException e)
		{
			return 0;
		}
		if (info == null)
		{
			info = new float[] { NOMINAL_DURATION, NOMINAL_WIDTH, NOMINAL_HEIGHT };
		}
		return MOQTWin32StandIn.addHandle(new MovieState(name, info[0], (int) info[1], (int) info[2]));
	}

	/**
	 * Opens a URL, through the proxy given at init for http/https unless the host is local and the
	 * settings exclude local hosts.
	 */
	private static InputStream openUrl(URL url) throws IOException
	{
		Map<?, ?> proxySettings = MOQTWin32StandIn.proxySettings(url.getProtocol());
		URLConnection conn;
		if (proxySettings != null
				&& !("true".equals(proxySettings.get(MOProxyPropertyInterpreter.PROXY_EXCLUDE_LOCAL_PROP)) && isLocalHost(url.getHost())))
		{
			String host = (String) proxySettings.get(MOProxyPropertyInterpreter.PROXY_HOST_PROP);
			int port = Integer.parseInt((String) proxySettings.get(MOProxyPropertyInterpreter.PROXY_PORT_PROP));
			conn = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
		}
		else
		{
			conn = url.openConnection();
		}
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		InputStream in = conn.getInputStream();
		return "rtsp".equalsIgnoreCase(url.getProtocol()) ? new SdpStream(in) : in;
	}

	private static boolean isLocalHost(String host)
	{
		try
		{
			InetAddress addr = InetAddress.getByName(host);
			return addr.isLoopbackAddress() || addr.isSiteLocalAddress() || addr.isLinkLocalAddress();
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Marks the description of an RTSP stream, which {@link #readMovieHeader} reads as such.
	 */
	private static final class SdpStream extends BufferedInputStream
	{
		SdpStream(InputStream in)
		{
			super(in);
		}
	}

	/**
	 * The duration (seconds) and frame size of a QuickTime/MPEG-4 movie (first track with a frame),
	 * or of an RTSP stream's description (range; nominal frame); null when the source is neither.
	 */
	static float[] readMovieHeader(InputStream source, long maxSkip) throws IOException
	{
		if (source instanceof SdpStream)
		{
			return readSdpRange(source);
		}
		MovieHeader header = MovieHeader.read(source, maxSkip);
		return (header == null) ? null : new float[] { (float) header.getDuration(), header.getWidth(), header.getHeight() };
	}

	/**
	 * The end of "a=range:npt=start-end" (seconds) of a session description; no range, or an open one
	 * (a live stream), keeps the nominal duration.
	 */
	private static float[] readSdpRange(InputStream in) throws IOException
	{
		float duration = NOMINAL_DURATION;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			if (line.startsWith("a=range:npt="))
			{
				String range = line.substring("a=range:npt=".length());
				int dash = range.indexOf('-');
				try
				{
					duration = (float) (Double.parseDouble(range.substring(dash + 1).trim())
							- Double.parseDouble(range.substring(0, Math.max(dash, 0)).trim()));
				}
				catch (NumberFormatException e)
				{
					// open range or hh:mm:ss form: nominal duration
				}
			}
		}
		return new float[] { duration, NOMINAL_WIDTH, NOMINAL_HEIGHT };
	}

	/**
	 * The duration of a sound file (no frame), or null when the source is no sound file.
	 */
	private static float[] readSoundHeader(Source source) throws IOException
	{
		try (InputStream in = new BufferedInputStream(source.open()))
		{
			AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
			float frameRate = format.getFormat().getFrameRate();
			if (format.getFrameLength() > 0 && frameRate > 0)
			{
				return new float[] { format.getFrameLength() / frameRate, 0, 0 };
			}
		}
		catch (UnsupportedAudioFileException e)
		{
			// not a sound file
		}
		return null;
	}
}
