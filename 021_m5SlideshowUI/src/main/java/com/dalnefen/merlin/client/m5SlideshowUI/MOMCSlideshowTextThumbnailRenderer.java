package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.merlin.client.fetchers.MOMCTextThumbnailRenderer;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Extended thumbnail renderer that creates a MOMCSlideshowArticleTextPane and renders it into an image.
 */
public class MOMCSlideshowTextThumbnailRenderer extends MOMCTextThumbnailRenderer 
{
	/**
	 * Called by the superclass to construct the object with which we will create images from text.
	 * @return a JTextComponent, or null if it could not be created.
	 */
	protected JTextComponent createArticleTextPane() 
	{
		Class	assignedClass	= MOMCSlideshowArticleTextPane.class;
		
		try {
			// The setRecord method is looked up once and kept for the render runner. The pane
			// class needs a public no-argument constructor for newInstance.
			_setRecordMethod = assignedClass.getMethod("setRecord", new Class[] { MOMCRecordInterface.class });
			return((JTextComponent)assignedClass.newInstance());
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null tells the superclass that no text pane is available; the stack trace
			// is the only report.
			return(null);
		}
	}

	/**
	 * Provides an overridden rendering of text components.
	 * The work is performed on the swing thread using invokeLater; the caller waits for the result.
	 */
	protected BufferedImage createTextImage(
							JTextComponent 	textPane, 
							MOMCRecordInterface 	record, 
							Dimension 		desiredSize)
	{
		_RenderTextThumbRunner	renderRunner = null;
		
		renderRunner = new _RenderTextThumbRunner(textPane, record, desiredSize);
		// The render is queued on the Swing event thread and this thread blocks until it finishes.
		// Calling this on the event thread itself would wait for a task queued behind the current
		// one.
		SwingUtilities.invokeLater(renderRunner);
		
		return(renderRunner.getThumbnail());
	}
	
	/**
	 * Renders a text thumbnail on the Swing event thread and lets the calling
	 * thread wait for the result.
	 */
	private class _RenderTextThumbRunner implements Runnable
	{
		public _RenderTextThumbRunner(JTextComponent textComp, MOMCRecordInterface rec, Dimension desiredSize)
		{
			_textPane		= textComp;
			_record			= rec;
			_desiredSize	= desiredSize;
			_waitLock		= new Object();
		}
		
		public BufferedImage getThumbnail()
		{
			synchronized (_waitLock)
			{
				// The loop guards against spurious wakeups. An interrupt stops the wait and
				// returns whatever thumbnail exists, possibly null.
				while (!_finished)
				{
					try {
						_waitLock.wait();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
						break;
					}
				}
				
				return(_thumbnail);
			}
		}
		
		public void run()
		{
			synchronized (_waitLock)
			{
				try {
					_thumbnail = _createTextImage(_textPane, _record, _desiredSize);
				} finally {
					// This is set in finally so that a failed render still releases the waiting
					// thread, which then gets a null thumbnail.
					_finished = true;
					_waitLock.notify();
				}
			}
		}
		
		private BufferedImage _createTextImage(JTextComponent textPane, MOMCRecordInterface record, Dimension desiredSize)
		{
			BufferedImage			retVal	= null;
			GraphicsConfiguration	gc		= null;
			
			// A null record produces a null image. A null size falls back to 128 by 128 pixels.
			if (null != record)
			{
				if (desiredSize == null) 
				{
					desiredSize = new Dimension(128, 128);
				}
				
				try 
				{
					_setRecordForPane(textPane, record);  // will cause the text to display
					
					// read the document data and generate an image
					gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
					retVal = gc.createCompatibleImage(desiredSize.width, desiredSize.height);
					// The pane must be sized and laid out before painting, or it paints at its
					// previous size.
					textPane.setSize(desiredSize);
					textPane.doLayout();
					textPane.paint(retVal.getGraphics());
					
					// The record is cleared after painting so the shared pane does not keep it. If
					// an earlier step throws, this clearing is skipped.
					_setRecordForPane(textPane, null);
			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return(retVal);
		}

		private void _setRecordForPane(JTextComponent pane, MOMCRecordInterface record) 
			throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, SecurityException
		{
			_setRecordMethod.invoke(pane, new Object[] { record });
		}

		private JTextComponent _textPane;
		private MOMCRecordInterface _record;
		private Dimension	_desiredSize;
		private BufferedImage _thumbnail;
		private boolean		_finished;		// set once run() has completed
		private Object		_waitLock;
	}
	
	private Method		_setRecordMethod;
}
