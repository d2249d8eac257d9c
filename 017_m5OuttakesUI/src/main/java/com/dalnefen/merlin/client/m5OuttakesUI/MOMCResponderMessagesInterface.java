package com.dalnefen.merlin.client.m5OuttakesUI;

/**
 * Constants required for Merlin Responder Messages.
 */
public interface MOMCResponderMessagesInterface {
    /**
     * Message sent to the responder by the menu.  Should cause the responder to
     * get the selected record and Outtakes URL if there is one and load that URL
     * into a new browser window.
     */
    static final String OPEN_OUTTAKES_MESSAGE = "openOuttakes";
}
