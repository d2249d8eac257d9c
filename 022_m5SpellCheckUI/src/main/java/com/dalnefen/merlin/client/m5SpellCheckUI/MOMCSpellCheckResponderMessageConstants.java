/*
 * Declares the string names of spell check responder messages, such as checking spelling or
 * toggling background checking and automatic correction; interface fields are implicitly public.
 */
package com.dalnefen.merlin.client.m5SpellCheckUI;

/**
 * Constants representing spell check responder messages
 */

public interface MOMCSpellCheckResponderMessageConstants
{
	static final String TOGGLE_CHECK_SPELLING_IN_BACKGROUND_MESSAGE 	= "toggleCheckSpellingInBackground";
	
	static final String CHECK_SPELLING_MESSAGE 							= "checkSpelling";

	static final String TOGGLE_CORRECT_SPELLING_AUTOMATICALLY 			= "toggleCorrectSpellingAutomatically";
}
