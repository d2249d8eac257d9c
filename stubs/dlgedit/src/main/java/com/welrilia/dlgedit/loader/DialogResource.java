// Small replacement for the unavailable GUI-builder runtime (com.welrilia.dlgedit.loader):
// only what the project calls, written from its calls. Dialog layouts are Java bean XML as
// written by java.beans.XMLEncoder.
package com.welrilia.dlgedit.loader;

import java.awt.Component;
import java.awt.Container;
import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.InputStream;
import java.util.MissingResourceException;

import javax.swing.JPanel;

/**
 * Rebuilds a dialog layout: a panel holding named components, and finds those components again
 * by name.
 */
public class DialogResource
{
	private DialogResource()
	{
	}

	/**
	 * Decodes the layout in the stream and returns its root panel; the stream is closed
	 * afterwards. A null stream (a layout resource that is not there) throws
	 * NullPointerException. A layout that cannot be decoded, or whose root is not a JPanel,
	 * throws MissingResourceException with the first decoding failure as its cause.
	 */
	public static JPanel load(InputStream in)
	{
		if (in == null)
		{
			throw new NullPointerException("No dialog layout stream to load.");
		}

		_FirstExceptionListener listener = new _FirstExceptionListener();
		Object root = null;
		XMLDecoder decoder = new XMLDecoder(in, null, listener);

		try
		{
			root = decoder.readObject();
		}
		catch (RuntimeException ex)
		{
			// readObject throws ArrayIndexOutOfBoundsException when the document holds no
			// object at all.
			listener.exceptionThrown(ex);
		}
		finally
		{
			decoder.close();
		}

		if (listener.firstException() != null)
		{
			throw _failure("The dialog layout could not be decoded.", listener.firstException());
		}
		if (!(root instanceof JPanel))
		{
			throw _failure("The dialog layout root is not a panel: " + root, null);
		}
		return (JPanel)root;
	}

	/**
	 * Returns the first component below root, depth first, whose name is the given name; root
	 * itself is not compared. Scrolling components are found inside their scroll pane, since the
	 * view is a child of the pane's viewport. Null when no component has the name.
	 */
	public static Component getComponentByName(Container root, String name)
	{
		Component[] children = root.getComponents();

		for (int i = 0; i < children.length; i++)
		{
			Component child = children[i];

			if (name.equals(child.getName()))
			{
				return child;
			}
			if (child instanceof Container)
			{
				Component found = getComponentByName((Container)child, name);

				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private static MissingResourceException _failure(String message, Exception cause)
	{
		MissingResourceException retVal = new MissingResourceException(message,
			DialogResource.class.getName(), "");

		if (cause != null)
		{
			retVal.initCause(cause);
		}
		return retVal;
	}

	/**
	 * XMLDecoder reports problems here and goes on decoding; only the first is kept, as the later
	 * ones usually follow from it.
	 */
	private static class _FirstExceptionListener implements ExceptionListener
	{
		public void exceptionThrown(Exception ex)
		{
			if (_first == null)
			{
				_first = ex;
			}
		}

		public Exception firstException()
		{
			return _first;
		}

		private Exception _first;
	}
}
