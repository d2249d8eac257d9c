/*
 * Names the responder messages that views pass along or handle, on top of the inherited app
 * messages; code that matches message strings by hand, as the tree's rejection check does for
 * "addItem" and "removeItem", must use the same values.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOResponderMessageConstants;

public interface
    MOMCViewResponderMessageConstants
    extends MOResponderMessageConstants
{
    public static final String ADD_ITEM_MESSAGE = "addItem";
    public static final String DELETE_RECORDS_MESSAGE = "deleteRecords";
    public static final String DESELECT_ALL_MESSAGE = "deselectAll";
    public static final String NEXT_RECORD_MESSAGE = "nextRecord";
    public static final String PREVIOUS_RECORD_MESSAGE = "previousRecord";
    public static final String REFRESH_THUMBNAILS = "refreshThumbnails";
    public static final String REMOVE_ITEM_MESSAGE = "removeItem";
    public static final String SELECT_ALL_MESSAGE = "selectAll";
}
