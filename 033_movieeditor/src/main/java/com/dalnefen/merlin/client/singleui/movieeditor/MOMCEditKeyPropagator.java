package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.views.MOPropagatingKeyListener;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Key listener that stops shortcut key presses and shortcut page up/down events from propagating.
 */
public class MOMCEditKeyPropagator extends MOPropagatingKeyListener {
	// Constructors
	
	public MOMCEditKeyPropagator(boolean doesPropagateEvents) {
		super(doesPropagateEvents);
		_init();
	}
	
	// Overrides
	
	/**
	 * Modifies definition of shouldPropagateEvent() within the superclass so
	 * that scrolling events are disabled.
	 */
	public boolean shouldPropagateEvent(AWTEvent e) {
		if (e instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent)e;
			// Check modifiers
			int mods = ke.getModifiersEx();
			int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
			// Only KEY_PRESSED events that produce a character are blocked, and only when Ctrl,
			// Meta or Alt is held.
			if (ke.getID() == KeyEvent.KEY_PRESSED && ke.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
				if ((mods & InputEvent.CTRL_DOWN_MASK) != 0 || (mods & InputEvent.META_DOWN_MASK) != 0 || (mods & InputEvent.ALT_DOWN_MASK) != 0) {
					return false;
				}
			}
			
			// Cancel page up/down key events while the menu shortcut key is down
			int code = ke.getKeyCode();
			switch (code) {
				case KeyEvent.VK_PAGE_UP:
				case KeyEvent.VK_PAGE_DOWN:
					// Compares the older-style modifiers with the older shortcut mask, so both
					// encode the key the same way.
					if ((ke.getModifiers() & menuShortcutKeyMask) != 0) { return false; }
			}
		}
		return true;
	}
	
	/**
	 * Propagates the event only if shouldPropagateEvent() allows it.
	 */
	public void conditionallyPropagateEvent(AWTEvent e) {
		if (shouldPropagateEvent(e)) {
			super.conditionallyPropagateEvent(e);
		}
	}
	
	// Private
	private void _init() {
	}
}
