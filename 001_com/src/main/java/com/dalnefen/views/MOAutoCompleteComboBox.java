/*
 * Editable combo box that completes the typed text to an entry of its model. A document listener
 * on the editor text reacts to insertions by scheduling completion on the event thread, and to
 * deletions by restarting a one-second idle timer. Completion either asks the model, when it
 * implements MOAutoCompleteDataSourceInterface, and gets the answer through _BestMatchCallback, or
 * scans the model itself. processBestMatchForString writes the match into the editor and selects
 * the appended tail. Every text change the component makes itself is wrapped in a counted
 * remove/add of the listener, so those changes do not trigger completion again.
 */
package com.dalnefen.views;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class MOAutoCompleteComboBox
	extends MOComboBox
{
	public MOAutoCompleteComboBox()
	{
		super();
		_init();
	}

	public MOAutoCompleteComboBox(ComboBoxModel model)
	{
		super(model);
		_init();
	}

	public MOAutoCompleteComboBox(Object[] items)
	{
		super(items);
		_init();
	}

	//Getter for property _allowCustomValuesFlag.
	public boolean shouldAllowCustomValues()
	{return this._allowCustomValuesFlag;}

	//Setter for property _allowCustomValuesFlag.
	public void setShouldAllowCustomValues(boolean _allowCustomValuesFlag)
	{this._allowCustomValuesFlag = _allowCustomValuesFlag;}

	/**
	 * An explicit preferred size wins. Otherwise, once adjustPreferredSizeForModel has measured an
	 * element, that width is combined with the minimum-size height. Otherwise the superclass value
	 * is used.
	 */
	public Dimension getPreferredSize()
	{
		Dimension retVal = null;

		if (_prefSize == null)
		{
			if (_largestElementBounds == null)
				retVal = super.getPreferredSize();
			else
			{
				retVal = super.getMinimumSize();
				retVal.width = (int) _largestElementBounds.getWidth();
			}
		} else
			retVal = new Dimension(_prefSize);

		return retVal;
	}

	public void setPreferredSize(Dimension size)
	{
		if (size != null)
			_prefSize = new Dimension(size);
		else
			_prefSize = null;
	}

	public void setSelectedItem(Object item)
	{
		// The listener is suspended so the editor text set by the selection does not start a
		// completion.
		_removeDocumentListener();
		super.setSelectedItem(item);
		_addDocumentListener();
		_didSelectItem = true;
	}

	/**
	 * The superclass replaces the editor text with the value. The text the user had typed is then
	 * put back. The last match is dropped unless a completion is still pending.
	 */
	public void configureEditor(ComboBoxEditor editor, Object value)
	{
		JTextComponent textComp = getTextEditor();
		String curValue = textComp.getText();

		_removeDocumentListener();
		super.configureEditor(editor, value);
		textComp.setText(curValue);
		_addDocumentListener();
		if (!getAwaitingBestMatch())
			setLastMatch(null);
		_didSelectItem = false;
	}

	/**
	 * Case-insensitive prefix search that prefers an exact match and otherwise the shortest
	 * candidate, with ties kept in model order. For example, "ap" over "Apple Pie", "apple",
	 * "Apricot" gives "apple".
	 */
	protected String findAutoCompleteString(String startsWithString)
	{
		String retVal = null;
		ComboBoxModel model = getModel();
		int count = model.getSize();
		boolean done = false;

		startsWithString = startsWithString.toLowerCase();
		for (int index = 0; !done && index < count; ++index)
		{
			String orgText = model.getElementAt(index).toString();
			String itemText = orgText.toLowerCase();
			if (itemText.startsWith(startsWithString))
			{
				if (itemText.equals(startsWithString))
				{
					retVal = orgText;
					done = true;
				} else if (retVal == null)
					retVal = orgText;
				else
					if (itemText.length() < retVal.length())
						retVal = orgText;
			}
		}

		return retVal;
	}

	protected MOAutoCompleteDataSourceInterface getAutoCompleteDataSource()
	{
		MOAutoCompleteDataSourceInterface retVal = null;
		ComboBoxModel model = getModel();

		if (MOAutoCompleteDataSourceInterface.class.isInstance(model))
			retVal = (MOAutoCompleteDataSourceInterface) model;

		return retVal;
	}

	protected boolean getAwaitingBestMatch()
	{return _awaitingBestMatch;}

	protected String getLastMatch()
	{return _lastMatch;}

	/**
	 * Picks the element with the longest toString, skipping nulls and Component elements. Ties
	 * keep the first one, and an empty model gives null.
	 */
	protected Object getLongestElementInModel(ComboBoxModel model)
	{
		Object retVal = null;
		int count = model.getSize();
		int longest = 0;

		for (int i = 0; i < count; ++i)
		{
			Object element = model.getElementAt(i);
			int len = 0;
			if (element != null && !(element instanceof Component))
				len = element.toString().length();
			if (len > longest)
			{
				longest = len;
				retVal = element;
			}
		}

		return retVal;
	}

	protected JTextComponent getTextEditor()
	{return (JTextComponent) getEditor().getEditorComponent();}

	/**
	 * Returns true only when the match is accepted. For example, typed "ap" with match "apple"
	 * sets the text to "apple" and selects "ple", so further typing replaces the guess.
	 */
	protected boolean processBestMatchForString(String bestMatch, String forString, JTextComponent textComp)
	{
		boolean retVal = false;

		setAwaitingBestMatch(false);
		if (bestMatch != null)
		{
			String curTextLower = textComp.getText().toLowerCase();
			// The current text is re-checked because a data source may answer after the user has
			// typed more.
			if (bestMatch.toLowerCase().startsWith(curTextLower))
			{
				setLastMatch(bestMatch);
				if (!bestMatch.equals(forString))
				{
					Document doc = textComp.getDocument();
					_removeDocumentListener();
					textComp.setText(bestMatch);
					_addDocumentListener();
					int end = bestMatch.length();
					int start = forString.length();
					// A match that differs only in case has the same length. The text is then
					// replaced with the model's casing and nothing is selected.
					if (end > start)
						textComp.select(start, end);
				}
				retVal = true;
			}
		} else
			if (!shouldAllowCustomValues())
			{
				// With custom values disallowed, an unmatched last character is rejected with a
				// beep. The shortened text is then retried recursively, for example "apx" becomes
				// "ap", until something matches or the text is empty.
				int len = forString.length();
				if (len > 0)
				{
					Toolkit.getDefaultToolkit().beep();
					_removeDocumentListener();
					textComp.setText(forString.substring(0, len - 1));
					_addDocumentListener();
					performAutoCompleteForComponent(textComp);
				}
			}
		return retVal;
	}

	protected void performAutoCompleteForComponent(JTextComponent textComp)
	{
		MOAutoCompleteDataSourceInterface dataSource = getAutoCompleteDataSource();
		String text = textComp.getText();

		// The flag is set before either path, so configureEditor keeps the last match while an
		// asynchronous answer is outstanding. The local scan runs only for non-empty text.
		setAwaitingBestMatch(true);
		if (dataSource != null)
		{
			dataSource.retrieveBestMatchAndNotify(text, new _BestMatchCallback());
		} else
			if (text != null && text.length() > 0)
			{
				String autoCompleteText = findAutoCompleteString(text);
				processBestMatchForString(autoCompleteText, text, textComp);
			}
	}

	protected void setAwaitingBestMatch(boolean flag)
	{_awaitingBestMatch = flag;}

	protected void setLastMatch(String match)
	{_lastMatch = match;}

	/**
	 * Measures the longest element plus five extra "W" characters as padding. The text-field font
	 * from UIManager is used when the combo box has none. getPreferredSize uses the stored result.
	 */
	protected void adjustPreferredSizeForModel(ComboBoxModel model)
	{
		Object element = getLongestElementInModel(model);

		_largestElementBounds = null;
		if (element != null)
		{
			Font f = getFont();
			if (f == null)
				f = UIManager.getDefaults().getFont("TextField.font");
			FontMetrics fMetrics = getFontMetrics(f);
			_largestElementBounds = fMetrics.getStringBounds
				(element.toString() + "WWWWW", getGraphics());
		}
	}

	protected void processKeyTyped(KeyEvent ke)
	{
		super.processKeyTyped(ke);
	}

//
// Private internal methods
//
	private void _init()
	{
		_docListener = new _DocumentListener();
		setEditable(true);
		// The first add raises the counter from 0 to 1 and attaches the listener. This is the base
		// level that the later remove/add pairs return to.
		_addDocumentListener();
	}

	private void _addDocumentListener()
	{
		// Only the add that takes the counter from 0 to 1 attaches the listener, so nested
		// suspend/resume pairs are harmless. For example, count 1, then remove (0, detached), then
		// add (1, reattached).
		if (_docListenerAddCount == 0)
		{
			Document doc = getTextEditor().getDocument();
			doc.addDocumentListener(_docListener);
		}
		_docListenerAddCount++;
	}

	private void _removeDocumentListener()
	{
		// Must always be paired with a later _addDocumentListener. Otherwise the listener stays
		// detached.
		_docListenerAddCount--;
		if (_docListenerAddCount == 0)
		{
			Document doc = getTextEditor().getDocument();
			doc.removeDocumentListener(_docListener);
		}
	}

//
// Private internal classes
//
	private class _DocumentListener
		implements DocumentListener
	{
		public boolean isEnabled()
		{return _enabled;}

		public void setEnabled(boolean flag)
		{_enabled = flag;}

		public void changedUpdate(DocumentEvent de)
		{
			// Only edits made while the editor has focus trigger completion, so text changed while
			// the editor is unfocused is left alone.
			if (isEnabled() && MOAutoCompleteComboBox.this.getTextEditor().hasFocus())
				_performAutoCompleteLater();
		}

		public void insertUpdate(DocumentEvent de)
		{
			if (isEnabled() && MOAutoCompleteComboBox.this.getTextEditor().hasFocus())
				_performAutoCompleteLater();
		}

		/**
		 * A deletion does not complete at once, which would put the deleted text straight back. It
		 * cancels the pending state and waits for one second without further deletions.
		 */
		public void removeUpdate(DocumentEvent de)
		{
			if (isEnabled())
			{
				MOAutoCompleteComboBox.this.setAwaitingBestMatch(false);
				if (MOAutoCompleteComboBox.this.getTextEditor().hasFocus())
					_resetTimer();
			}
		}

//
// Private internal classes
//
		private class _ProcessInputAction
			implements ActionListener
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Clears the reference so the next _resetTimer creates a fresh timer.
				_timer = null;
				_performAutoComplete();
			}

		}


//
// Private internal methods
//
		private void _performAutoComplete()
		{MOAutoCompleteComboBox.this.performAutoCompleteForComponent(getTextEditor());}

		/**
		 * Stops any deletion timer so it cannot fire after this newer completion.
		 */
		private void _performAutoCompleteLater()
		{
			MOAutoCompleteComboBox.this.setAwaitingBestMatch(true);
			_stopTimer();
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{_performAutoComplete();}
				}
			);
		}

		private void _resetTimer()
		{
			if (_timer != null)
			{
				_timer.restart();
			} else
			{
				// A one-shot 1000 ms timer. Each further deletion restarts it and pushes the
				// deadline back.
				_timer = new Timer(1000, new _ProcessInputAction());
				_timer.setRepeats(false);
				_timer.start();
			}
		}

		private void _stopTimer()
		{
			if (_timer != null)
			{
				_timer.stop();
				_timer = null;
			}
		}

		private boolean _enabled = true;
		private Timer _timer;
	}

	private class _BestMatchCallback
		implements MOAutoCompleteDataSourceInterface.BestMatchCallback
	{
		/**
		 * Uses the editor component as it is at answer time, not the one captured when the request
		 * was made.
		 */
		public void foundBestMatchFor(String bestMatch, String forString)
		{
			processBestMatchForString(bestMatch, forString,
				(JTextComponent) getEditor().getEditorComponent());
		}

	}


	private class _MOACCBRunAutoComplete
		implements Runnable
	{
		public _MOACCBRunAutoComplete(JTextComponent textComp)
		{_textComp = textComp;}

		public void run()
		{performAutoCompleteForComponent(_textComp);}

		private JTextComponent _textComp;
	}
	private Rectangle2D _largestElementBounds;
	private _DocumentListener _docListener;
	private Dimension _prefSize = null;
	private String _lastMatch;
	/**
	 * True from the moment a completion is requested until a best match has been processed, or
	 * until a deletion cancels it.
	 */
	private boolean _awaitingBestMatch;
	/**
	 * Nesting depth of the listener attachment. The listener is attached exactly while this is
	 * above zero.
	 */
	private int _docListenerAddCount = 0;
	private boolean _didSelectItem;
	/**
	 * Custom values are allowed by default, so unmatched text is kept without a beep.
	 */
	private boolean _allowCustomValuesFlag = true;
}
