/*
 * Sends a free-text feedback message; the send can fail on the connection or be cancelled.
 */
package com.dalnefen.merlin.core;

public interface MOMCFeedbackManagerInterface 
        extends MOMCCancelOperationInterface {

    public void sendFeedback(String feedbackMessage)
            throws MOMCConnectionException, MOMCCanceledException;
}
