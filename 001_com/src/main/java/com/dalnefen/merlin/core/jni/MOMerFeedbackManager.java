/*
 * Sends user feedback text to the server through the connection's bridged feedback object. The
 * cancel idler is marked busy during the call so the operation can be cancelled, and any
 * MOMCException message is rethrown as a MOMCConnectionException.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFeedbackManagerInterface;

public class MOMerFeedbackManager extends MOMerCancelableObject implements MOMCFeedbackManagerInterface 
{	
    // public methods
    public MOMerFeedbackManager(MOMerConnection connection) {
		super(connection);
		_init();
	}
    
    public MOMerFeedback getBridgedFeedback() throws MOMCException {
    	// Looked up from the bridged server on each call rather than kept, so every send uses
    	// whatever reference the server returns at that moment.
    	return connection().getBridgedServer().getFeedbackRef();
    }
    
    // ---------- feedback manager methods ---------
	public void sendFeedback(String feedback) throws MOMCConnectionException, MOMCCanceledException {
		MOMerCancelIdler idler = cancelIdler();
		try {
			idler.setIsPerformingOperation(true);
			getBridgedFeedback().sendFeedback(feedback, idler, null);
		} catch (MOMCException me) {
			throw new MOMCConnectionException(me.getMessage());
		} finally {
			idler.setIsPerformingOperation(false);
		}
	}
	
    // private methods
    private void _init() {
    }
}
