/*
 * Defines the output action messages as string constants, so that senders and responders refer to
 * each message by one shared name. The messages cover output to the default or selected target,
 * find and download, showing, adding and removing server, folder and launch targets, choosing a
 * target, printing with the default application, reserving an object, and toggles for sequential
 * output, crop on output and rename on output.
 */
package com.dalnefen.merlin.client.outputui;

public interface MOMCOutputResponderMessageConstants
{
	static final String OUTPUT_TO_DEFAULT_MESSAGE = "outputToDefault";
	static final String OUTPUT_TO_SELECTED_MESSAGE = "outputToSelected";
	static final String FIND_MESSAGE = "find";
	static final String DOWNLOAD_SELECTED_MESSAGE = "downloadSelected";
	static final String SHOW_SERVER_TARGETS_MESSAGE = "showServerTargets";
	static final String ADD_OUTPUT_TARGET_MESSAGE = "addOutputTarget";
	static final String REMOVE_OUTPUT_TARGET_MESSAGE = "removeOutputTarget";
	static final String USE_TARGET_MESSAGE = "useTarget";
	/**
	 * The constant's name says export but its value says output; any code that matches on the
	 * string must use the value.
	 */
	static final String SEQUENTIAL_EXPORT_TARGET_MESSAGE = "toggleSequentialOutputTarget";
	static final String SHOW_FOLDER_TARGETS_MESSAGE = "showFolderTargets";
	static final String ADD_FOLDER_TARGET_MESSAGE = "addFolderTarget";
	static final String REMOVE_FOLDER_TARGET_MESSAGE = "removeFolderTarget";
	static final String LAUNCH_MESSAGE = "launch";
	static final String SHOW_APPLICATION_TARGETS_MESSAGE = "showApplicationTargets";
	static final String ADD_LAUNCH_TARGET_MESSAGE = "addLaunchTarget";
	static final String REMOVE_LAUNCH_TARGET_MESSAGE = "removeLaunchTarget";
	static final String PRINT_WITH_DEFAULT_APP_MESSAGE = "printWithDefaultApp";
	static final String TOGGLE_CROP_ON_OUTPUT_MESSAGE = "toggleCropOnOutput";
	static final String RESERVE_OBJECT_MESSAGE = "reserveObject";
	static final String TOGGLE_RENAME_ON_OUTPUT_MESSAGE = "toggleRenameOnOutput";
}
