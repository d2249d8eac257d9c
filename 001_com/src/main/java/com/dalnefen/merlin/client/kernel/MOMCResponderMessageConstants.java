package com.dalnefen.merlin.client.kernel;

import com.dalnefen.merlin.client.views.MOMCViewResponderMessageConstants;

/**
  * A list of messages that can be performed by the various responder views found in
  * Merlin.  All of the respective apps map their view hierarchy to the responder hierarchy.
  * To actually execute a responder message, a responder message needs to be added to 
  * the application's main menu.  To add a responder message to an app's menu, obtain
  * a handle to the application's menu from the localizer.  For more information, see
  * the documentation for the <code>MOLocalizerTable</code> class and also this documentation
  * for the <code>MOResponderMessageInterface</code> interface.
  * @see MOMCViewResponderMessageConstants
  * @see MOMCUIRealm#localizer
  * @see com.dalnefen.app.MOLocalizerTable
  * @see com.dalnefen.app.MOMenuManagerController
  */

public interface MOMCResponderMessageConstants extends MOMCViewResponderMessageConstants {

	/**
	  * Accept preferences. 
	  */
	public static final String ACCEPT_PREFERENCES_MESSAGE = "acceptPreferences";
	/**
	  * Apply preferences. 
	  */
	public static final String APPLY_PREFERENCES_MESSAGE = "applyPreferences";
	/**
	  * Browse database.
	  */
	public static final String BROWSE_DATABASE_MESSAGE = "browseDatabase";
	/**
	  * Cancel preferences. 
	  */
	public static final String CANCEL_PREFERENCES_MESSAGE = "cancelPreferences";
	/**
	  * Copy thumbnail data to the clipboard.
	  */
	public static final String COPY_THUMBNAIL_TO_CLIPBOARD_MESSAGE = "copyThumbnailToClipboard";
	/**
	  * Create a new connection.
	  */
	public static final String NEW_CONNECTION_MESSAGE = "newConnection";
	/**
	  * Go to the next record in the database view.
	  */
	public static final String NEXT_RECORD_MESSAGE = "nextRecord";
	/**
	  * Order by forward order in the table.
	  */
	public static final String ORDER_ASCENDING_MESSAGE = "orderAscending";
	/**
	  * Order by reverse order in the table.
	  */
	public static final String ORDER_DESCENDING_MESSAGE = "orderDescending";
	/**
	  * Previous record in the database view.
	  */
	public static final String PREVIOUS_RECORD_MESSAGE = "previousRecord";
	/**
	  * Refresh the current record set.
	  */
	public static final String REFRESH_RECORD_SET_MESSAGE = "refreshRecordSet";
	/**
	  * Save the current document.
	  */
	public static final String SAVE_DOCUMENT_MESSAGE = "saveDocument";
	/**
	  * Show selected records only in the database view, i.e. show only selected
	  * records in record set.
	  */
	public static final String SHOW_SELECTED_RECORDS_ONLY_MESSAGE = "showSelectedRecordsOnly";
	/** 
	  * Sort the viewed record set by byline column.
	  */
	public static final String SORT_BY_BYLINE_MESSAGE = "sortByByline";
	/** 
	  * Sort the viewed record set by back-end archive creation date.
	  */
	public static final String SORT_BY_CREATION_DATE_MESSAGE = "sortByCreationDate";
	/** 
	  * Sort the viewed record set by custom order.
	  */
	public static final String SORT_BY_CUSTOM_ORDER_MESSAGE = "sortByCustomOrder";
	/** 
	  * Sort the viewed record set by date of input into the Merlin archive.
	  */
	public static final String SORT_BY_INPUT_DATE_MESSAGE = "sortByInputDate";
	/** 
	  * Sort the viewed record set by object name.
	  */
	public static final String SORT_BY_OBJECT_MESSAGE = "sortByObject";
	/** 
	  * Sort the viewed record set by page column.
	  */
	public static final String SORT_BY_PAGE_MESSAGE = "sortByPage";
	/** 
	  * Sort the viewed record set by publication date.
	  */
	public static final String SORT_BY_PUBLISH_DATE_MESSAGE = "sortByPublishDate";
	/** 
	  * Sort the viewed record set by relevance.
	  */
	public static final String SORT_BY_RELEVANCE_MESSAGE = "sortByRelevance";
	/** 
	  * Sort the viewed record set by section column.
	  */
	public static final String SORT_BY_SECTION_MESSAGE = "sortBySection";
	/**
	  * Rotate thumb 90 degrees clockwise.
	  */
	public static final String THUMB_ROTATE_90_MESSAGE = "thumbRotate90";
	/**
	  * Rotate thumb 180 degrees clockwise.
	  */
	public static final String THUMB_ROTATE_180_MESSAGE = "thumbRotate180";
	/**
	  * Rotate thumb 270 degrees clockwise.
	  */
	public static final String THUMB_ROTATE_270_MESSAGE = "thumbRotate270";
	/**
	  * Toggle in-place editing of metadata.
	  */
	public static final String TOGGLE_EDIT_MODE_MESSAGE = "toggleEditMode";
	/**
	  * Toggle search in trash.
	  */
	public static final String TOGGLE_TRASH_SEARCH_MESSAGE = "toggleTrashSearch";
	/**
	  * Undelete deleted records.
	  */
	public static final String UNDELETE_RECORDS_MESSAGE = "undeleteRecords";
	
}
