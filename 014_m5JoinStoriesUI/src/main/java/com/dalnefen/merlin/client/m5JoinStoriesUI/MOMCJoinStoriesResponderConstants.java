package com.dalnefen.merlin.client.m5JoinStoriesUI;

/**
 * Constants used with the responder chain and join records user interface actions.
 *
 */
public interface MOMCJoinStoriesResponderConstants	{
	/** String used by the first responder to indicate that the text of the selected items
	  * should be joined together into a single item.  */
	public static final String JOIN_STORIES_MESSAGE = "joinStories";
}
