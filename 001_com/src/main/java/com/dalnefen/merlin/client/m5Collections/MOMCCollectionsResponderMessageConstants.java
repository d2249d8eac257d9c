package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;

/**
 * MOMCCollectionsResponderMessageConstants
 * 
 * A list of the standard responder messages that will be used by or sent to
 * collections-related classes.
 * 
 */
public interface MOMCCollectionsResponderMessageConstants extends MOMCResponderMessageConstants {

	/**
	 * Responder message name for a find request; the string itself is what gets matched, so
	 * renaming it breaks any sender.
	 */
	public static final String FIND_MESSAGE = "find";
	
	/**
	 * Responder message name for adding a group.
	 */
	public static final String ADD_GROUP_MESSAGE = "addGroup";
}
