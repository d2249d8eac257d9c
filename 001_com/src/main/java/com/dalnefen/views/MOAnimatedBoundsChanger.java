/*
 * Animates a component's bounds from the rectangle it had at construction to a target rectangle.
 * setAnimating(true) builds a runnable and hands it to MOThreadPool's shared pool. The runnable
 * wakes about every 10 ms, interpolates the bounds linearly by elapsed time and applies each frame
 * on the Swing event thread. setAnimating(false) only asks the current runnable to stop, and its
 * final frame is still the target. At the end, the animating flag is cleared on the event thread,
 * but only if no newer runnable has replaced this one.
 */
package com.dalnefen.views;

import com.dalnefen.util.MOThreadPool;

import java.awt.Component;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class MOAnimatedBoundsChanger
{
	public static final float DEFAULT_ANIMATION_DURATION = 0.3f;
	public static final int FRAME_DURATION_MS = 10;

	public MOAnimatedBoundsChanger(Component component, Rectangle targetBounds)
	{ init(component, targetBounds); }

	public Component component()
	{ return _component; }

	public Rectangle targetBounds()
	{ return _targetBounds; }

	public boolean isAnimating()
	{ return _animatingFlag; }

	public void setAnimating(boolean flag)
	{
		// Setting the current value again does nothing, so a second setAnimating(true) during a
		// run does not start a second runnable.
		if (_animatingFlag != flag)
		{
			_animatingFlag = flag;
			if (flag)
			{
				// Converts seconds to milliseconds, so the default 0.3 becomes 300 ms.
				_animation = new _MOABCAnimationRunnable((long)(animationDuration() * 1000.0f));
				MOThreadPool.sharedThreadPool().start(_animation);
			} else
				if (_animation != null)
					_animation.setShouldRun(false);
		}
	}

	public float animationDuration()
	{ return _duration; }

	public void setAnimationDuration(float duration)
	{
		// Negative values are ignored. Zero is accepted and makes the runnable apply the target
		// bounds in a single frame.
		if (duration >= 0.0f)
			_duration = duration;
	}

//
// Protected methods
//
	protected Rectangle initialBounds()
	{ return _initialBounds; }

//
// Private internal classes
//
	private class _MOABCAnimationRunnable
		implements Runnable
	{
		private long _durationMs;

		public _MOABCAnimationRunnable(long durationMs)
		{ _durationMs = durationMs; }

		public void setShouldRun(boolean flag)
		{ synchronized (_runLock) {_shouldRunFlag = flag;} }

		public void run()
		{
			long startTime = System.currentTimeMillis();
			long endTime = startTime + _durationMs;
			boolean shouldRunFlag;

			synchronized (_runLock) {shouldRunFlag = _shouldRunFlag;}
			while (shouldRunFlag)
			{
				long currentTime = System.currentTimeMillis();

				// Sleeps only if another whole frame still fits before the end time. Otherwise it
				// goes straight to the final frame.
				if (currentTime + FRAME_DURATION_MS < endTime)
					try {Thread.sleep((long) FRAME_DURATION_MS);} catch (InterruptedException ie) {}
				currentTime = System.currentTimeMillis();
				synchronized (_runLock)
				{
					// Once less than a frame remains, or a stop was requested, this iteration
					// becomes the last one and uses the exact target bounds. A run therefore
					// always finishes on the target.
					if (currentTime + FRAME_DURATION_MS < endTime)
						shouldRunFlag = _shouldRunFlag;
					else
						shouldRunFlag = false;
				}
				// Fraction of the duration that has passed. For example, 150 ms into a 300 ms run
				// gives 0.5.
				float progressFactor = ((float)(currentTime - startTime)) / (float)_durationMs;
				Rectangle newBounds;
				if (shouldRunFlag)
					newBounds = _computeAdjustedBounds(MOAnimatedBoundsChanger.this.initialBounds(), MOAnimatedBoundsChanger.this.targetBounds(), progressFactor);
				else
					newBounds = MOAnimatedBoundsChanger.this.targetBounds();
				// invokeAndWait blocks this worker until the frame has been applied, so frames
				// never pile up on the event queue.
				try
				{SwingUtilities.invokeAndWait(new _MOABCNewBoundsRunnable(newBounds));}
				catch (InterruptedException e)
				{}
				catch (InvocationTargetException ite)
				{ite.printStackTrace();}
			}
			// Once the run is over, the flag is cleared unless a newer animation has started.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (_animation == _MOABCAnimationRunnable.this)
						_animatingFlag = false;
				}
			});
		}

//
// Private internal methods
//
		private Rectangle _computeAdjustedBounds(Rectangle startBounds, Rectangle endBounds, float percent)
		{
			// Works on a copy, so the stored initial bounds stay unchanged between frames. The
			// percentage is clamped only above 1.
			Rectangle retVal = new Rectangle(startBounds);

			if (percent > 1.0f)
				percent = 1.0f;
			// Each edge moves by the truncated share of its distance. For example, x from 0 to 100
			// at 0.25 becomes 25.
			retVal.x += (int)(percent * (float)(endBounds.x - startBounds.x));
			retVal.y += (int)(percent * (float)(endBounds.y - startBounds.y));
			retVal.width += (int)(percent * (float)(endBounds.width - startBounds.width));
			retVal.height += (int)(percent * (float)(endBounds.height - startBounds.height));

			return retVal;
		}

//
// Private internal variables
//
		private Object _runLock = new Object();
		private boolean _shouldRunFlag = true;
	}

	private class _MOABCNewBoundsRunnable
		implements Runnable
	{
		public _MOABCNewBoundsRunnable(Rectangle newBounds)
		{ _newBounds = newBounds; }

		public void run()
		{
			_component.setBounds(_newBounds);
			_component.validate();
		}

		private Rectangle _newBounds;
	}

//
// Private internal methods
//
	private void init(Component component, Rectangle targetBounds)
	{
		_component = component;
		// Start bounds are captured once here, so moves made before animating begins are not seen.
		// The target is copied, so later changes to the caller's rectangle have no effect.
		_initialBounds = component.getBounds();
		_targetBounds = new Rectangle(targetBounds);
	}

//
// Private internal variables
//
	private float _duration = DEFAULT_ANIMATION_DURATION;
	private Component _component;
	private boolean _animatingFlag;
	private Rectangle _initialBounds;
	private Rectangle _targetBounds;
	private _MOABCAnimationRunnable _animation;
}
