/*
 * Narrows a key event forwarder so that Page Up and Page Down pressed with the platform menu
 * shortcut key are dropped. forwardEvent consults shouldForwardEvent first, and every other event
 * passes to the superclass unchanged.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.views.MOKeyEventForwarder;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

public class MOMCEditKeyForwarder extends MOKeyEventForwarder {
	// Constructors
	public MOMCEditKeyForwarder(Component comp) {
		super(comp);
		_init();
	}
	
	public MOMCEditKeyForwarder(Component comp, Class clz1, Class clz2) {
		super(comp, clz1, clz2);
		_init();
	}
	
	public boolean shouldForwardEvent(Class eventClz, AWTEvent e) {
		if (e instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent)e;
			int code = ke.getKeyCode();
			switch (code) {
				// Disable scrolling with the menu shortcut key down
				case KeyEvent.VK_PAGE_UP:
				case KeyEvent.VK_PAGE_DOWN:
					// Check modifiers
					int mods = ke.getModifiers();
					int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
					// getModifiers and getMenuShortcutKeyMask both use the older modifier bit
					// encoding, so this test compares like with like.
					if ((mods & menuShortcutKeyMask) != 0) { return false; }
					break;
			}
		}
		return true;
	}
	
	public void forwardEvent(Class eventClz, AWTEvent e) {
		if (shouldForwardEvent(eventClz, e)) {
			super.forwardEvent(eventClz, e);
		}
	}
	
	// Private
	private void _init() {
	}
}
