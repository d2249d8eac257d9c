package com.dalnefen.merlin.client.fetchers;

/**
 * Constants, principally for notifications, in the package
 * of fetchers.
 */
public interface MOMCFetchNotificationConstants {

	/**
	 * Key used for a <CODE>null</CODE> object in notification dictionaries
	 * when a logout has occurred.
	 */
	public static final String nLogoutOccurred = "logoutOccurred";
}
