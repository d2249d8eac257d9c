// Small replacement for the unavailable commercial spelling library (com.wintertree.util):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.util;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Shows a message to the user.
 */
public class MessageBox
{
	private MessageBox()
	{
	}

	/**
	 * Shows the message in a modal box with an OK button and returns once it is closed. Without a
	 * display the message goes to standard error.
	 */
	public static void createMessageBox(String title, String message)
	{
		if (GraphicsEnvironment.isHeadless())
			System.err.println(title + ": " + message);
		else
			JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
