/*
 * Gathers six message-name strings for edit category actions and edit item icon activation, shared
 * by any class that implements or reads this interface.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

public interface MOMCEditItemResponderMessageConstants {
	public static final String ADD_EDIT_CATEGORY = "addEditCategory";
	public static final String REMOVE_EDIT_CATEGORY = "removeEditCategory";
	public static final String TOGGLE_CATEGORY_DISPLAY = "toggleCategoryDisplay";
	public static final String CHANGE_CATEGORY_COLOR = "changeCategoryColor";
	public static final String CHANGE_VIDEO_EDIT_CATEGORY = "changeVideoEditCategory";
	public static final String EDIT_ITEM_ICON_ACTIVATED = "editItemIconActivated";
}
