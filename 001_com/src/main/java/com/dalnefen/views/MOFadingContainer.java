/*
 * A Swing panel that paints itself and its children at an adjustable opacity and animates that
 * opacity on a pooled background thread. fadeIn and fadeOut set the starting alpha, then
 * startFadeForAlpha stops any running fade task and starts a new one under _taskLock. The task
 * moves alpha linearly toward its target in steps of about 50 ms, storing each value through
 * setAlpha and asking the event thread to repaint. paint applies the stored alpha as a composite.
 * A fade that reaches its target clears the task reference and only then queues the optional
 * completion runnable on the event thread.
 */
package com.dalnefen.views;

import com.dalnefen.util.MOThreadPool;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MOFadingContainer extends JPanel
{

	public MOFadingContainer()
	{
		super();
		_init();
	}

	/*
	 * Access
	 */
	public float getFadeDuration()
	{
		return _fadeDuration;
	}

	public void setFadeDuration(float duration)
	{
		_fadeDuration = duration;
	}

	public boolean isFading()
	{
		synchronized (_taskLock) {
			// A fade counts as in progress while a task reference is held; fadeCompleted drops it.
			return (_task != null);
		}
	}

	/*
	 * Fade
	 */
	public void fadeOut()
	{
		fadeOutAndInvoke(null);
	}

	public void fadeOutAndInvoke(Runnable task)
	{
		// Resetting first makes every fade-out start from fully opaque rather than from wherever
		// an interrupted fade left off.
		setAlpha(1.0f);
		startFadeForAlpha(0.0f, task);
	}

	public void fadeIn()
	{
		fadeInAndInvoke(null);
	}

	public void fadeInAndInvoke(Runnable task)
	{
		setAlpha(0.0f);
		startFadeForAlpha(1.0f, task);
	}

	/*
	 * Alpha
	 */
	public float getAlpha()
	{
		synchronized (_alphaLock) {
			return _alpha;
		}
	}

	public void setAlpha(float alpha)
	{
		synchronized (_alphaLock) {
			_alpha = alpha;
		}
	}

	/*
	 * Drawing
	 */
	public void paint(Graphics g)
	{
		Graphics2D g2d = (Graphics2D)g;
		Composite orgComposite = g2d.getComposite();

		float alpha = getAlpha();
		// SRC_OVER with this alpha scales the opacity of everything super.paint draws, children
		// included.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		super.paint(g);

		// Restoring keeps later painting with the same Graphics unaffected by this alpha.
		g2d.setComposite(orgComposite);
	}

	/*
	 * Events
	 */
	protected void fadeCompleted()
	{
		synchronized (_taskLock) {
			// The running check stops an older task that was replaced from dropping the newer,
			// still-running task.
			if (_task != null && !_task.isRunning()) {
				_task = null;
			}
		}
	}

	/*
	 * Fade Helpers
	 */
	protected void startFadeForAlpha(float alpha, Runnable task)
	{
		synchronized (_taskLock) {
			if (_task != null) {
				// stop only clears the run flag. The old task ends after its current step and,
				// never having finished, skips its completion runnable.
				_task.stop();
			}
			_task = new _MOFCFadeTask(this, getFadeDuration(), alpha, task);
			MOThreadPool.sharedThreadPool().start(_task);
		}
	}

	/*
	 * Fade Task
	 */
	private static class _MOFCFadeTask implements Runnable
	{

		public _MOFCFadeTask(MOFadingContainer container, float fadeDuration, float targetAlpha, Runnable completionTask)
		{
			_container = container;
			// Seconds become milliseconds, e.g. 0.5 gives 500.
			_duration = (int)(fadeDuration * 1000f);
			_completionTask = completionTask;
			_targetAlpha = targetAlpha;
		}

		public int duration()
		{
			return _duration;
		}

		public Runnable completionTask()
		{
			return _completionTask;
		}

		public float targetAlpha()
		{
			return _targetAlpha;
		}

		public boolean isRunning()
		{
			synchronized (_runFlagLock) {
				return _runFlag;
			}
		}

		public void stop()
		{
			synchronized (_runFlagLock) {
				_runFlag = false;
			}
		}

		public void run()
		{
			final int duration = duration();

			long startTime = System.currentTimeMillis();
			long endTime = startTime + duration;

			float startAlpha = _container.getAlpha();
			float endAlpha = targetAlpha();
			float alphaDelta = endAlpha - startAlpha;

			final int quantum = 50;
			boolean finished = false;
			do {
				long currentTime = System.currentTimeMillis();
				long nextTime = currentTime + quantum;

				final float alpha;
				// Example: fading out over 500 ms, at 200 ms elapsed the fraction is 0.4 and alpha
				// is 0.6. Once the next step would reach 500 ms, alpha is set exactly to the
				// target.
				if (nextTime < endTime) {
					float fraction = (float)(currentTime - startTime) / duration;
					alpha = startAlpha + fraction * alphaDelta;
				} else {
					alpha = endAlpha;
				}

				try {
					_container.setAlpha(alpha);
					// invokeAndWait blocks this thread until the repaint request has run on the
					// event thread.
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							_container.repaint();
						}
					});
				} catch (InterruptedException ignored) {
				} catch (InvocationTargetException ite) {
					ite.printStackTrace();
				}

				if (nextTime < endTime) {
					// Sleeps only for what remains of the 50 ms step after repainting.
					int sleepTime = (int)(nextTime - System.currentTimeMillis());
					if (sleepTime > 0) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException ignored) {
						}
					}
				} else {
					finished = true;
					stop();
				}
			} while (isRunning());
			_container.fadeCompleted();

			Runnable task = completionTask();
			// finished is set only on the final step, so a stopped fade never runs its task.
			if (task != null && finished) {
				SwingUtilities.invokeLater(task);
			}

			_container = null;
			_completionTask = null;
		}

	/*
	 * Private Implementation
	 */
		private MOFadingContainer _container;
		private int _duration;
		private Runnable _completionTask;
		private float _targetAlpha;

		private boolean _runFlag = true;
		private Object _runFlagLock = new Object();
	}

	/*
	 * Private Implementation
	 */
	private void _init()
	{
		// Non-opaque so that content behind the panel shows through while it is faded.
		setOpaque(false);
		setLayout(new BorderLayout());
	}

	private float _alpha = 1f;
	private Object _alphaLock = new Object();

	private float _fadeDuration = 0.5f;
	public static final float DEFAULT_FADE_DURATION = 0.5f;

	private float _targetAlpha;

	private _MOFCFadeTask _task;
	private Object _taskLock = new Object();

	public static final int FADE_FPS = 20;
}
