/*
 * Names the responder message that opens the correction editor.
 */
package com.dalnefen.merlin.client.m5CorrectionsUI;

public interface MOMCCorrectionsResponderMessageConstants {
	public static final String EDIT_CORRECTIONS_MESSAGE =
			"editCorrections"; 
}
