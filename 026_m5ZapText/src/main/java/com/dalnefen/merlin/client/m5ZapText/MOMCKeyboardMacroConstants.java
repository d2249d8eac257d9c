package com.dalnefen.merlin.client.m5ZapText;

import java.awt.event.KeyEvent;

/**
 * Function keys that carry keyboard macros (pressed with shift). The macro for the key at index i
 * is named "F" + (i + 1), so the order here fixes the macro names: the keys of a standard keyboard,
 * F1 to F12, in order.
 */
public interface MOMCKeyboardMacroConstants
{
	/**
	 * Index i is the macro "F" + (i + 1). For example, VK_F10 at index 9 is "F10".
	 */
	public static final int[] FKEYS =
	{
		KeyEvent.VK_F1,
		KeyEvent.VK_F2,
		KeyEvent.VK_F3,
		KeyEvent.VK_F4,
		KeyEvent.VK_F5,
		KeyEvent.VK_F6,
		KeyEvent.VK_F7,
		KeyEvent.VK_F8,
		KeyEvent.VK_F9,
		KeyEvent.VK_F10,
		KeyEvent.VK_F11,
		KeyEvent.VK_F12
	};
}
