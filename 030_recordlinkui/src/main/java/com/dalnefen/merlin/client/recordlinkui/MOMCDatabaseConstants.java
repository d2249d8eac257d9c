package com.dalnefen.merlin.client.recordlinkui;

/**
 * A set of commonly used database constants used to manage data in Merlin.
 */
public interface MOMCDatabaseConstants {
	
	/**
	 * Field name checked by the link badge; a record without a value for it never shows the badge.
	 */
	public static final String MUSEAGE_FIELD = "museage";

}
