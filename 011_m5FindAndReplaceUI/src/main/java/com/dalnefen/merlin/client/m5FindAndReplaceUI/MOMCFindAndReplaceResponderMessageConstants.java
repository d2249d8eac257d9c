/*
 * Declares the message names that match the controller's find, findNext and findPrevious handlers.
 */
package com.dalnefen.merlin.client.m5FindAndReplaceUI;

public interface MOMCFindAndReplaceResponderMessageConstants {
    public static final String FIND_MESSAGE = "find",
                               FIND_NEXT_MESSAGE = "findNext",
                               FIND_PREVIOUS_MESSAGE = "findPrevious";
}
