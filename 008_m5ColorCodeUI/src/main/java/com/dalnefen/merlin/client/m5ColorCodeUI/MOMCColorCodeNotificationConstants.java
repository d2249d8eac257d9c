package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;

/**
 * A collection of notifications that are relevant to classes in
 * the m5ColorCode package
 */
public interface MOMCColorCodeNotificationConstants extends MOMCNotificationConstants {

	/**
	 * This is the notification name that is posted when a color code configuration changes.
	 */
	public static final String nColorCodeConfigurationDidChange = "colorCodeConfigurationDidChange";
	
}
