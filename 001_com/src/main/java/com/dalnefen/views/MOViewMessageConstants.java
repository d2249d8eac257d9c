package com.dalnefen.views;

import com.dalnefen.app.MOResponderMessageConstants;

/**
 * MOViewMessageConstants
 * ... messages associated with the view layer.
 */
public interface MOViewMessageConstants extends MOResponderMessageConstants
{
	// =======================================================================
	// Messages
	// ========================================================================
	public static final String  BEGIN_EDIT_MESSAGE = "beginEdit";
}
