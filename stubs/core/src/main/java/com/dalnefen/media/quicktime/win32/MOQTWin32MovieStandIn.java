// Stand-in (not project code): the natives of MOQTWin32Movie from the missing library momediaimpl-win32
// (a QuickTime movie opened from a file or URL; here a plain clock over the movie's duration, no decoding).
package com.dalnefen.media.quicktime.win32;

import java.io.File;

import standin.archive.MovieHeader;

/**
 * Stand-in natives of {@link MOQTWin32Movie}. Opening a file reads, without decoding, the duration and
 * frame size from its QuickTime/MPEG-4 header (moov: mvhd, tkhd); a file that cannot be read or holds
 * no movie header gives no movie (0), and so does a URL (the archive's movies are files).
 */
final class MOQTWin32MovieStandIn
{
	private MOQTWin32MovieStandIn()
	{
	}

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
		File file = new File(filePath);
		MovieHeader header = MOQTWin32StandIn.isInitialized() ? MovieHeader.read(file) : null;
		if (header == null)
		{
			return 0;
		}
		return MOQTWin32StandIn.addHandle(new MovieState(file.getName(), (float) header.getDuration(), header.getWidth(), header.getHeight()));
	}

	static long _nativeCreateMovieFromUrl(MOQTWin32Movie self, String url)
	{
		return 0;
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
}
