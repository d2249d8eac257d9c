/*
 * Inserts stored macro text into the active text component when Shift plus one of the keys in
 * FKEYS is pressed. A key listener on the active component turns each press into a KeyStroke and
 * checks it against the set of Shift+FKEYS strokes. A match is mapped by its position in FKEYS to
 * a preferences key "F1", "F2" and so on, that key's value is read from the prefs storage, and the
 * text is inserted at the caret, replacing any selection.
 */
package com.dalnefen.merlin.client.m5ZapText;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class MOMCInsertMacroTextController extends MOUIRealmOwner 
	implements MOMCKeyboardMacroConstants
{
	//================================================================
	// Instance Variables
	//================================================================
	private JTextComponent _activeTextComp;
	

	/**
	 * A single listener instance moves between components, so the remove in setActiveTextComponent
	 * matches the earlier add.
	 */
	private KeyListener _fkeyListener;


	/**
	 * Built lazily on the first key press and then reused.
	 */
	private Set _fkeySet;


	private MOMCKeyboardMacroPrefsStorage _prefsStorage;



	//================================================================
	// Constructors
	//================================================================
	public MOMCInsertMacroTextController
	(MOUIRealm uiRealm, MOMCKeyboardMacroPrefsStorage prefs)
	{
		super(uiRealm);
		_init(prefs);
	}


	//================================================================
	// Accessors/Mutators
	//================================================================
	public MOMCKeyboardMacroPrefsStorage getKeyboardMacroPrefsStorage()
	{
		return _prefsStorage;
	}


	public JTextComponent getActiveTextComponent()
	{
		return _activeTextComp;
	}
	public void setActiveTextComponent(JTextComponent textComp)
	{
		if (textComp != _activeTextComp)
		{
			if (_activeTextComp != null)
			{
				_activeTextComp.removeKeyListener(_fkeyListener);
			}
			
			_activeTextComp = textComp;

			if (textComp != null)
			{
				textComp.addKeyListener(_fkeyListener);
			}
		}
	}


	//================================================================
	// Other Methods
	//================================================================
	/**
	 * Replaces the current selection (if any) with the macro text.
	 */
	public void insertMacroText(String macroText)
		throws BadLocationException
	{
		JTextComponent textComp = getActiveTextComponent();

		// A null or empty macro, no active component, or a read-only component makes this do
		// nothing.
		if 
		(
			(macroText != null) &&
			(macroText.length() > 0) && 
			(textComp != null) && 
			textComp.isEditable()
		)
		{	
			Document doc = textComp.getDocument();
			
			int selStart = textComp.getSelectionStart();
			int selEnd   = textComp.getSelectionEnd();

			if (selEnd != selStart)
			{
				// Swaps the offsets so removal always starts at the lower one with a positive
				// length.
				if (selEnd < selStart)
				{
					int temp = selEnd;
					selEnd = selStart;
					selStart = temp;
				}
				
				
				doc.remove(selStart, (selEnd - selStart));

				// Puts the caret at the start of the removed range so the insertion below lands
				// where the selection was.
				textComp.moveCaretPosition(selStart);
			}		
		
		
			// With no selection the text goes in at the current caret.
			doc.insertString(textComp.getCaretPosition(), macroText, null);
		}
	}


	protected Set getMacroKeystrokes()
	{
		if (_fkeySet == null)
		{
			_fkeySet = new HashSet(FKEYS.length);
			
			for (int i = 0; i < FKEYS.length; i++)
			{				
				// Each stroke is a key press with Shift as its modifier, so Shift+F3 matches while
				// plain F3 or Ctrl+Shift+F3 does not.
				_fkeySet.add
				(
					KeyStroke.getKeyStroke
					(
						FKEYS[i], 
						KeyEvent.SHIFT_DOWN_MASK,
						false
					)
				);
			}
		}
		
		
		return _fkeySet;
	}


	protected String getMacroPrefsKeyForKeyCode(int keyCode)
	{
		String retVal = null;
		int    foundIndex = -1;
		
		// The loop stops at the first match; a key code equal to FKEYS[2] yields "F3", so names
		// follow the order of FKEYS.
		for (int i = 0; (foundIndex < 0) && (i < FKEYS.length); i++)
		{
			if (FKEYS[i] == keyCode)
			{
				foundIndex = i;
			}
		}


		if (foundIndex >= 0)
		{
			retVal = "F" + (foundIndex + 1);
		}
		
		
		return retVal;		
	}

	
	protected void processMacroKeystroke(KeyStroke ks)
	{
		// A key code not in FKEYS gives null and the keystroke is ignored.
		String prefsKey = getMacroPrefsKeyForKeyCode(ks.getKeyCode());

				
		if (prefsKey != null)
		{
			// The stored value is cast to String; insertMacroText ignores a null or empty result.
			String macroText =       
				(String)getKeyboardMacroPrefsStorage().getCurrentValueForKey(prefsKey);

			try
			{
				insertMacroText(macroText);
			}
			catch (BadLocationException ble)
			{
				// The error is printed and not passed back to key handling.
				ble.printStackTrace();
			}
		}
	}

	//================================================================
	// Private Classes
	//================================================================
	private class _FKeyListener extends KeyAdapter
	{
		public void keyPressed(KeyEvent ke)
		{
			KeyStroke ks = 
				KeyStroke.getKeyStroke
				(
					ke.getKeyCode(), 
					ke.getModifiers(), 
					false
				);
					
			if (getMacroKeystrokes().contains(ks))
			{
				processMacroKeystroke(ks);
			}
		}
	}
	
	

	/**
	 * The listener is created once, before any component can be made active.
	 */
	private void _init
	(MOMCKeyboardMacroPrefsStorage prefs)
	{
		_prefsStorage = prefs;
		_fkeyListener = new _FKeyListener();
	}
}
