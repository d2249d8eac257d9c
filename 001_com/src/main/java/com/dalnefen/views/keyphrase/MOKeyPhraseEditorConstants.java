/*
 * Names the property keys for background, border and foreground of recognized key phrases, with
 * separate keys for the normal and the selected state.
 */
package com.dalnefen.views.keyphrase;

public interface MOKeyPhraseEditorConstants
{
	String RECOGNIZED_KEY_PHRASE_BACKGROUND_PROPERTY = "recognizedKeyPhraseBackground";
	String RECOGNIZED_KEY_PHRASE_BORDER_PROPERTY = "recognizedKeyPhraseBorder";
	String RECOGNIZED_KEY_PHRASE_FOREGROUND_PROPERTY = "recognizedKeyPhraseForeground";
	String RECOGNIZED_SELECTED_KEY_PHRASE_BACKGROUND_PROPERTY = "recognizedSelectedKeyPhraseBackground";
	String RECOGNIZED_SELECTED_KEY_PHRASE_BORDER_PROPERTY = "recognizedSelectedKeyPhraseBorder";
	String RECOGNIZED_SELECTED_KEY_PHRASE_FOREGROUND_PROPERTY = "recognizedSelectedKeyPhraseForeground";
}
