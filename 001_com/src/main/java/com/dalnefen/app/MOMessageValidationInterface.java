/*
 * Declares a check that reports whether a message string is valid.
 */
package com.dalnefen.app;

public interface MOMessageValidationInterface {
		
	boolean validateMessage(String message);
	
}
