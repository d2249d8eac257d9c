// Stand-in (not project code): the natives of MOQTWin32MovieView from the missing library
// momediaimpl-win32 (the QuickTime movie controller component; here a plain frame drawn with the
// Graphics given, playing the stand-in movie's clock).
package com.dalnefen.media.quicktime.win32;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Stand-in natives of {@link MOQTWin32MovieView}. The component keeps its bounds, visibility, background,
 * controller settings and movie; play, time and rate act on the movie's clock (see
 * {@link MOQTWin32MovieStandIn.MovieState}), and the view's callbacks hear of rate and time changes and
 * of the end of play, as from the native controller. Paint fills the frame black with the movie's name
 * and time; while the time moves, the idle update asks the view to repaint.
 * <p>
 * Declared as a (never instantiated) subclass of the view only so that its methods may name the
 * view's protected callback type {@code MovieViewCallbacks}, which the natives' signatures carry.
 */
abstract class MOQTWin32MovieViewStandIn extends MOQTWin32MovieView
{
	private MOQTWin32MovieViewStandIn()
	{
		super();
	}

	/** One frame at the 29.97 frames per second of the project's video (MOMovie). */
	private static final double FRAME_SECONDS = 1001.0 / 30000.0;

	/**
	 * The native component.
	 */
	static final class ViewState
	{
		ViewState(MovieViewCallbacks callbacks)
		{
			this.callbacks = callbacks;
		}

		final MovieViewCallbacks callbacks;
		volatile long movieRef;
		volatile Rectangle bounds = new Rectangle();
		volatile boolean isVisible;
		volatile boolean isControllerVisible = true;
		volatile boolean preservesAspectRatio = true;
		volatile boolean loops;
		volatile float volume = 1.0f;
		volatile Color background = Color.black;
		volatile long paintedTenths = -1;
	}

	private static ViewState view(long nativeRef)
	{
		return MOQTWin32StandIn.findHandle(nativeRef, ViewState.class);
	}

	/**
	 * The movie of the component, or null.
	 */
	private static MOQTWin32MovieStandIn.MovieState movie(ViewState view)
	{
		return (view != null) ? MOQTWin32MovieStandIn.movie(view.movieRef) : null;
	}

	static long _nativeCreateComponent(MOQTWin32MovieView self, MovieViewCallbacks optionalCallbacks)
	{
		return MOQTWin32StandIn.addHandle(new ViewState(optionalCallbacks));
	}

	static void _nativeDeleteComponent(MOQTWin32MovieView self, long nativeRef)
	{
		MOQTWin32StandIn.removeHandle(nativeRef);
	}

	static void _nativePaint(MOQTWin32MovieView self, long nativeRef, Graphics g)
	{
		ViewState view = view(nativeRef);
		if (view == null || !view.isVisible || g == null)
		{
			return;
		}
		Rectangle area = new Rectangle(view.bounds.getSize());
		if (area.isEmpty())
		{
			area.setSize(self.getSize());
		}
		g.setColor(view.background);
		g.fillRect(area.x, area.y, area.width, area.height);
		MOQTWin32MovieStandIn.MovieState movie = movie(view);
		if (movie == null)
		{
			return;
		}
		Rectangle frame = new Rectangle(area);
		int movieWidth = movie.bounds[2];
		int movieHeight = movie.bounds[3];
		if (view.preservesAspectRatio && movieWidth > 0 && movieHeight > 0)
		{
			double scale = Math.min((double) area.width / movieWidth, (double) area.height / movieHeight);
			frame.width = (int) (movieWidth * scale);
			frame.height = (int) (movieHeight * scale);
			frame.x = (area.width - frame.width) / 2;
			frame.y = (area.height - frame.height) / 2;
		}
		g.setColor(Color.black);
		g.fillRect(frame.x, frame.y, frame.width, frame.height);

		double time = movie.time();
		view.paintedTenths = (long) (time * 10);
		String[] lines = { (movie.name.length() > 0) ? movie.name : "movie",
				formatTime(time) + " / " + formatTime(movie.duration) };
		g.setColor(Color.white);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		FontMetrics fm = g.getFontMetrics();
		int y = frame.y + (frame.height - lines.length * fm.getHeight()) / 2 + fm.getAscent();
		for (String line : lines)
		{
			g.drawString(line, frame.x + (frame.width - fm.stringWidth(line)) / 2, y);
			y += fm.getHeight();
		}
	}

	private static String formatTime(double seconds)
	{
		long tenths = (long) (seconds * 10);
		return String.format("%d:%02d.%d", tenths / 600, (tenths / 10) % 60, tenths % 10);
	}

	static void _nativeSetBounds(MOQTWin32MovieView self, long nativeRef, int x, int y, int w, int h)
	{
		ViewState view = view(nativeRef);
		if (view != null)
		{
			view.bounds = new Rectangle(x, y, w, h);
		}
	}

	static void _nativeSetMovie(MOQTWin32MovieView self, long nativeRef, long movieRef)
	{
		ViewState view = view(nativeRef);
		if (view != null)
		{
			view.movieRef = movieRef;
			MOQTWin32MovieStandIn.MovieState movie = movie(view);
			if (movie != null)
			{
				movie.loops = view.loops;
			}
			view.paintedTenths = -1;
		}
	}

	static void _nativeSetVisible(MOQTWin32MovieView self, long nativeRef, boolean isVisible)
	{
		ViewState view = view(nativeRef);
		if (view != null)
		{
			view.isVisible = isVisible;
		}
	}

	/**
	 * The idle update: takes the background colour, tells the end of play and asks for a repaint while
	 * the shown time (tenths of seconds) changes.
	 */
	static void _nativeUpdateComponent(MOQTWin32MovieView self, long nativeRef, int bgRed, int bgGreen, int bgBlue)
	{
		ViewState view = view(nativeRef);
		if (view == null)
		{
			return;
		}
		Color background = view.background;
		if (background.getRed() != bgRed || background.getGreen() != bgGreen || background.getBlue() != bgBlue)
		{
			view.background = new Color(bgRed, bgGreen, bgBlue);
		}
		MOQTWin32MovieStandIn.MovieState movie = poll(view);
		if (movie != null && view.isVisible && (long) (movie.time() * 10) != view.paintedTenths && view.callbacks != null)
		{
			Component movieView = view.callbacks.getMovieView();
			if (movieView != null)
			{
				movieView.repaint();
			}
		}
	}

	/**
	 * The movie of the component after telling the callbacks when playing has run into an end.
	 */
	private static MOQTWin32MovieStandIn.MovieState poll(ViewState view)
	{
		MOQTWin32MovieStandIn.MovieState movie = movie(view);
		if (movie != null && movie.takeFinished() && view.callbacks != null)
		{
			view.callbacks.finishedPlaying();
		}
		return movie;
	}

	static boolean _nativeIsControllerVisible(MOQTWin32MovieView self, long nativeRef)
	{
		ViewState view = view(nativeRef);
		return view != null && view.isControllerVisible;
	}

	static void _nativeSetControllerVisible(MOQTWin32MovieView self, long nativeRef, boolean isVisible)
	{
		ViewState view = view(nativeRef);
		if (view != null)
		{
			view.isControllerVisible = isVisible;
		}
	}

	static boolean _nativeGetControllerBounds(MOQTWin32MovieView self, long nativeRef, int[] outRect)
	{
		ViewState view = view(nativeRef);
		if (view == null)
		{
			return false;
		}
		Rectangle bounds = view.bounds;
		int[] rect = { bounds.x, bounds.y, bounds.width, bounds.height };
		System.arraycopy(rect, 0, outRect, 0, Math.min(4, outRect.length));
		return true;
	}

	static boolean _nativeIsPreservesAspectRatioSet(MOQTWin32MovieView self, long nativeRef)
	{
		ViewState view = view(nativeRef);
		return view != null && view.preservesAspectRatio;
	}

	static void _nativeSetPreservesAspectRatio(MOQTWin32MovieView self, long nativeRef, boolean preservesRatio)
	{
		ViewState view = view(nativeRef);
		if (view != null)
		{
			view.preservesAspectRatio = preservesRatio;
		}
	}

	static void _nativePlay(MOQTWin32MovieView self, long nativeRef)
	{
		_nativeSetPlayRate(self, nativeRef, 1.0f);
	}

	static void _nativePause(MOQTWin32MovieView self, long nativeRef)
	{
		_nativeSetPlayRate(self, nativeRef, 0.0f);
	}

	static void _nativeGotoBeginning(MOQTWin32MovieView self, long nativeRef)
	{
		ViewState view = view(nativeRef);
		if (movie(view) != null)
		{
			goToTime(view, 0.0);
		}
	}

	static void _nativeGotoEnd(MOQTWin32MovieView self, long nativeRef)
	{
		ViewState view = view(nativeRef);
		MOQTWin32MovieStandIn.MovieState movie = movie(view);
		if (movie != null)
		{
			goToTime(view, movie.duration);
		}
	}

	static void _nativeStepForward(MOQTWin32MovieView self, long nativeRef)
	{
		step(view(nativeRef), FRAME_SECONDS);
	}

	static void _nativeStepBackward(MOQTWin32MovieView self, long nativeRef)
	{
		step(view(nativeRef), -FRAME_SECONDS);
	}

	/**
	 * Stepping stops play and moves one frame.
	 */
	private static void step(ViewState view, double seconds)
	{
		MOQTWin32MovieStandIn.MovieState movie = movie(view);
		if (movie != null)
		{
			if (movie.rate() != 0.0f)
			{
				setRate(view, movie, 0.0f);
			}
			goToTime(view, movie.time() + seconds);
		}
	}

	private static void goToTime(ViewState view, double time)
	{
		MOQTWin32MovieStandIn.MovieState movie = movie(view);
		movie.setTime(time);
		if (view.callbacks != null)
		{
			view.callbacks.goToTime(movie.time());
		}
	}

	private static void setRate(ViewState view, MOQTWin32MovieStandIn.MovieState movie, float rate)
	{
		movie.setRate(rate);
		if (view.callbacks != null)
		{
			view.callbacks.playRateChanged(rate);
		}
	}

	static float _nativeGetPlayRate(MOQTWin32MovieView self, long nativeRef)
	{
		MOQTWin32MovieStandIn.MovieState movie = poll(view(nativeRef));
		return (movie != null) ? movie.rate() : 0.0f;
	}

	static void _nativeSetPlayRate(MOQTWin32MovieView self, long nativeRef, float rate)
	{
		ViewState view = view(nativeRef);
		MOQTWin32MovieStandIn.MovieState movie = movie(view);
		if (movie != null)
		{
			setRate(view, movie, rate);
		}
	}

	static double _nativeGetPlayTime(MOQTWin32MovieView self, long nativeRef)
	{
		MOQTWin32MovieStandIn.MovieState movie = poll(view(nativeRef));
		return (movie != null) ? movie.time() : 0.0;
	}

	static void _nativeSetPlayTime(MOQTWin32MovieView self, long nativeRef, double timeSecs)
	{
		ViewState view = view(nativeRef);
		if (movie(view) != null)
		{
			goToTime(view, timeSecs);
		}
	}

	static boolean _nativeGetLoopPlayback(MOQTWin32MovieView self, long nativeRef)
	{
		ViewState view = view(nativeRef);
		return view != null && view.loops;
	}

	static void _nativeSetLoopPlayback(MOQTWin32MovieView self, long nativeRef, boolean doesLoop)
	{
		ViewState view = view(nativeRef);
		if (view != null)
		{
			view.loops = doesLoop;
			MOQTWin32MovieStandIn.MovieState movie = movie(view);
			if (movie != null)
			{
				movie.loops = doesLoop;
			}
		}
	}

	static float _nativeGetVolume(MOQTWin32MovieView self, long nativeRef)
	{
		ViewState view = view(nativeRef);
		return (view != null) ? view.volume : 0.0f;
	}

	static void _nativeSetVolume(MOQTWin32MovieView self, long nativeRef, float volZeroToOne)
	{
		ViewState view = view(nativeRef);
		if (view != null)
		{
			view.volume = volZeroToOne;
		}
	}
}
