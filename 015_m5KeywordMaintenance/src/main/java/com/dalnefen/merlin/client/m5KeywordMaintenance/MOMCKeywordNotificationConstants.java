package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;

/**
 * Keyword notification names share the inherited kernel notification constants.
 */
public interface MOMCKeywordNotificationConstants extends MOMCNotificationConstants
{				
	// Notification name posted when a keyword operation fails.
	public final static String nKeywordOperationFailed = "keywordOperationFailed";
}
