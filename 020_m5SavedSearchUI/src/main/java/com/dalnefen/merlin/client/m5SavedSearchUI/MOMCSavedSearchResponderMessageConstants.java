/*
 * Holds the string constants for saved-search messages: refreshing queries, activating a shared,
 * private or recent query from a menu, setting or clearing the login query ID, activating a saved
 * query, editing shared or saved searches, query administration, and opening a query in a new
 * window. Each constant's value is a short camel-case name that differs from its constant name.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

/**
 * Category that provides constants for the message names and values that trigger especially 
 *  important conditions.
 */
public interface MOMCSavedSearchResponderMessageConstants {
    
    public static final String REFRESH_QUERIES_MESSAGE = "refreshQueries";
    public static final String ACTIVATE_SHARED_QUERY_FROM_MENU_MESSAGE = "activateSharedQueryFromMenu";
    public static final String ACTIVATE_PRIVATE_QUERY_FROM_MENU_MESSAGE = "activatePrivateQueryFromMenu";
    public static final String ACTIVATE_RECENT_QUERY_FROM_MENU_MESSAGE = "activateRecentQueryFromMenu";
    public static final String SET_LOGIN_QUERY_ID_MESSAGE = "setLoginQueryID";
    public static final String CLEAR_LOGIN_QUERY_MESSAGE = "clearLoginQuery";
    public static final String ACTIVATE_SAVED_QUERY_MESSAGE = "activateSavedQuery";
    public static final String EDIT_SHARED_SEARCHES_MESSAGE = "editSharedSearches";
    public static final String EDIT_SAVED_SEARCHES_MESSAGE = "editSavedSearches";
	public static final String QUERY_ADMINISTRATION_MESSAGE = "queryAdministration";
    public static final String OPEN_IN_NEW_WINDOW_MESSAGE = "openQueryInNewWindow";
    
}
