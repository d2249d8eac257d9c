package com.dalnefen.merlin.client.m5SpellCheckUI;

/**
 * Utility class used in the spell checker undo mechanism; keeps track
 *  of changes made for undo's benefit.
 */

class UndoRecord
{
	/**
	 * Position where origText was replaced by newText.
	 */
	int offset;
	String origText;
	String newText;
}
