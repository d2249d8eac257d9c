package com.dalnefen.merlin.client.browsenavigatorui;

/**
 * Messages used to navigate through the sets of records defined by the
 * database views displayed in a connection window.
 */
public interface MOMCBrowseNavigatorMessageConstants {
    /**
     * A responder can receive this message to navigate to the previous "view" of records.
     */
    public static final String BACK_MESSAGE = "goToPreviousDatabaseView";
    /**
     * A responder can receive this message to navigate to the next "view" of records.
     */
    public static final String FORWARD_MESSAGE = "goToNextDatabaseView";
}
