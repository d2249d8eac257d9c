/*
 * Declares a check that reports whether a sender's message is rejected.
 */
package com.dalnefen.app;

public interface MOMessageRejectionInterface {
		
	boolean isRejectedMessage(Object sender, String message);
	
}
