/*
 * Message names the projects UI passes through the responder chain, added to the inherited
 * collections and view message names. For example, activateSelection in the editor tree passes
 * OPEN_PROJECT_MESSAGE to the root responder context, or OPEN_PROJECT_IN_NEW_WINDOW_MESSAGE when
 * Alt is held.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsResponderMessageConstants;
import com.dalnefen.views.MOViewMessageConstants;

public interface MOMCProjectsMessageConstants
		extends MOMCCollectionsResponderMessageConstants,
				MOViewMessageConstants {

	public static final String SEND_TO_PROJECT_HEAD = "sendToProjectHead";
	public static final String NEW_PROJECT_MESSAGE = "newProject";
	public static final String NEW_PROJECT_GROUP_MESSAGE = "newProjectGroup";
	public static final String DELETE_PROJECT_MESSAGE = "deleteProject";
	public static final String RENAME_PROJECT_MESSAGE = "renameProject";
	public static final String OPEN_PROJECT_MESSAGE = "openProject";
	public static final String OPEN_PROJECT_IN_NEW_WINDOW_MESSAGE = "openProjectInNewWindow";

	/**
	 * The names say the project list is ordered descending or ascending, while the string values
	 * say "orderProjectList".
	 */
	public static final String ORDER_PROJECTS_DESCENDING_MESSAGE = "orderProjectListDescending";
	public static final String ORDER_PROJECTS_ASCENDING_MESSAGE = "orderProjectListAscending";

	public static final String PROJECT_MEMBERSHIP_MESSAGE = "projectMembership";
	public static final String SHARE_PROJECT_MESSAGE = "shareProject";
	public static final String UNSHARE_PROJECT_MESSAGE = "unshareProject";
	public static final String CHANGE_PROJECT_SHARING_MESSAGE = "changeProjectSharing";
}
