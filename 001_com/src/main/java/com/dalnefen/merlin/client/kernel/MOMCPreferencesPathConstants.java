package com.dalnefen.merlin.client.kernel;

/**
 * interface containing constants used to locate preference paths.
 *
 */
public interface MOMCPreferencesPathConstants {
	/**
	 * Boolean document preference specifying whether fields should be
	 * limited for fetch rows from tables.
	 */
	public static final String LIMIT_FETCH_FIELDS_PROP = "limitFetchFields";

	/**
	 * name of data backing store node for meta data items
	 */
	public static final String METADATA_PREFS_NODE = "META";
	
	/**
	 * preference path for the connection document realm
	 */
	public static final String DOCUMENT_PREFS_PATH = "connectionDocRealm";
	
	/**
	 * file preference containing the login query's query id
	 */
	public static final String LOGIN_QUERY_ID_PROP = "loginQueryID";
}
