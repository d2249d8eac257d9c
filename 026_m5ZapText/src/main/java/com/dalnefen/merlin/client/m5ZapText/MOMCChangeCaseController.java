/*
 * Converts the selected text of the active Swing text component to lower, upper or title case.
 * Three actions built at construction call the public handlers, and each handler passes the active
 * component and a mode to transformSelectedText. setActiveTextComponent binds menu-shortcut
 * keystrokes on the new component and removes the actions from the old component's action map. The
 * transform reads the selected range from the document, maps it one character at a time, then
 * replaces the range and selects it again.
 */
package com.dalnefen.merlin.client.m5ZapText;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.util.MOStringUtilities;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class MOMCChangeCaseController extends MOUIRealmOwner
{
	//================================================================
	// Constants
	//================================================================
	protected static final String TO_LOWER_CMD = "toLower";

	/**
	 * The three command strings are the shared keys between the input map and the action map, so
	 * binding and unbinding must use the same values.
	 */
	protected static final String TO_TITLE_CMD = "toTitle";

	protected static final String TO_UPPER_CMD = "toUpper";

	/**
	 * The mode values pick a branch in transformSelectedText's switch; any other value leaves
	 * every character unchanged.
	 */
	protected static final int TO_LOWER_CASE_MODE = 0;

	protected static final int TO_TITLE_CASE_MODE = 1;

	protected static final int TO_UPPER_CASE_MODE = 2;


	//================================================================
	// Instance Variables
	//================================================================
	private JTextComponent _activeTextComp;


	/**
	 * Each action is built once in _init and reused for every component that gets bound.
	 */
	private Action _toLowerAction;
	

	private Action _toTitleAction;
	

	private Action _toUpperAction;

	//================================================================
	// Constructors
	//================================================================
	public MOMCChangeCaseController(MOUIRealm uiRealm)
	{
		super(uiRealm);
		_init();
	}

	
	//================================================================
	// Accessors/Mutators
	//================================================================
	public JTextComponent getActiveTextComponent()
	{
		return _activeTextComp;
	}
	public void setActiveTextComponent(JTextComponent textComp)
	{
		// Passing the component that is already active does nothing, so bindings are not added
		// twice; passing null unbinds the old component and binds none.
		if (textComp != _activeTextComp)
		{
			if (_activeTextComp != null)
			{
				unconfigureKeyBindingsForComponent(_activeTextComp);
			}
			
			_activeTextComp = textComp;

			if (textComp != null)
			{
				configureKeyBindingsForComponent(textComp);
			}
		}
	}


	//================================================================
	// Action Handlers
	//================================================================
	public void changeTextToLowerCase(Object sender)
	{
		// With no active component, transformSelectedText returns at once.
		transformSelectedText(getActiveTextComponent(), TO_LOWER_CASE_MODE);
	}
	
	public void changeTextToUpperCase(Object sender)
	{
		transformSelectedText(getActiveTextComponent(), TO_UPPER_CASE_MODE);
	}

	public void changeTextToTitleCase(Object sender)
	{
		transformSelectedText(getActiveTextComponent(), TO_TITLE_CASE_MODE);
	}



	//================================================================
	// Other Methods
	//================================================================
	/**
	 * Binds menu-shortcut + ] / [ / ' to upper, lower and title case.
	 */
	protected void configureKeyBindingsForComponent(JTextComponent comp)
	{
		String upperCommand = TO_UPPER_CMD;
		String lowerCommand = TO_LOWER_CMD;
		String titleCommand = TO_TITLE_CMD;
		// WHEN_FOCUSED makes the shortcuts fire only while this component itself has focus.
		int mapType = JComponent.WHEN_FOCUSED;
		
		// The platform's menu shortcut modifier, such as Command on macOS and Ctrl elsewhere, so
		// the shortcuts follow local convention.
		int menuShortcutKey = 
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();


		InputMap inputMap = comp.getInputMap(mapType);
		inputMap.put
			(KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, menuShortcutKey), 
			 upperCommand);
		inputMap.put
			(KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, menuShortcutKey), 
			 lowerCommand);
		inputMap.put
			(KeyStroke.getKeyStroke(KeyEvent.VK_QUOTE, menuShortcutKey), 
			 titleCommand);


		// Entries go into the component's own action map and replace any existing actions under
		// these names.
		ActionMap actionMap = comp.getActionMap();
		actionMap.put(upperCommand, _toUpperAction);
		actionMap.put(lowerCommand, _toLowerAction);
		actionMap.put(titleCommand, _toTitleAction);
	}


	/**
	 * Replaces the selected text with its case-converted form and
	 * restores the selection.
	 */
	protected void transformSelectedText
	(JTextComponent comp, int mode)
	{		
		if (comp == null)
		{
			return;
		}

				
		int start = comp.getSelectionStart();
		int end = comp.getSelectionEnd();
		
		
		// An empty selection returns without touching the document.
		if (start >= end)
		{
			return;
		}

				
		Document doc = comp.getDocument();
		// Starts true so the first non-whitespace character of the selection is capitalized even
		// when the character just before the selection is a letter.
		boolean leavingWhitespace = true;

		try
		{
			int    len  = end - start;
			StringBuffer buff = new StringBuffer(doc.getText(start, len));


			for(int i = 0; i < len; i++)
			{
				char curChar = buff.charAt(i);

				switch(mode)
				{
					case TO_LOWER_CASE_MODE:
						curChar = Character.toLowerCase(curChar);
						break;

					case TO_UPPER_CASE_MODE:
						curChar = Character.toUpperCase(curChar);
						break;

					// Title mode only raises the first character after whitespace and keeps the
					// case of the rest: "hELLO wORLD" gives "H", "ELLO", space, "W", "ORLD", i.e.
					// "HELLO WORLD".
					case TO_TITLE_CASE_MODE:
						if 
						(
							(!MOStringUtilities.isWhitespaceChar(curChar)) && 
							leavingWhitespace
						)
						{
							curChar = Character.toUpperCase(curChar);
						}
						break;
				}

				buff.setCharAt(i, curChar);
				leavingWhitespace = MOStringUtilities.isWhitespaceChar(curChar);
			}


			// Each character maps to exactly one character, so the new text has the same length
			// and the old end offset still marks its end when the selection is restored after the
			// edit.
			doc.remove(start, len);
			doc.insertString(start, buff.toString(), null);
			comp.setSelectionStart(start);
			comp.setSelectionEnd(end);
		}
		catch (BadLocationException ble)
		{
			// The exception is printed and not rethrown, so a failed transform leaves the caller
			// running.
			ble.printStackTrace();
		}
	}


	protected void unconfigureKeyBindingsForComponent(JTextComponent comp)
	{
		String upperCommand = TO_UPPER_CMD;
		String lowerCommand = TO_LOWER_CMD;
		String titleCommand = TO_TITLE_CMD;


		ActionMap actionMap = comp.getActionMap();
		actionMap.remove(upperCommand);
		actionMap.remove(lowerCommand);
		actionMap.remove(titleCommand);
	}


	private void _init()
	{
		// The action ignores its event and passes itself as the sender, which the handlers do not
		// use.
		_toLowerAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent ae)
			{
				changeTextToLowerCase(this);
			}
		};
		
		_toTitleAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent ae)
			{
				changeTextToTitleCase(this);
			}
		};

		_toUpperAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent ae)
			{
				changeTextToUpperCase(this);
			}
		};

	}
}
