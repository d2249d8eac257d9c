package com.dalnefen.merlin.client.recordlinkui;

/**
 * Names of the responder messages used to browse, link and unlink records.
 */
public interface MOMCLinkResponderMessageConstants {
	
	/**
	 * These strings are passed through the responder context, so they must match the handler names
	 * exactly.
	 */
	public static final String BROWSE_LINKED_RECORDS_MESSAGE = "browseLinkedRecords";
	public static final String LINK_RECORDS_MESSAGE = "linkRecords";
	public static final String UNLINK_RECORDS_MESSAGE = "unlinkRecords";

}
