/*
 * Declares a checked exception for this package, with or without a message.
 */
package com.dalnefen.merlin.core.jni;

class MOMerException extends Exception
{
	// public methods
	public MOMerException()	{
		super();
		_init();
	}
	
	public MOMerException(String message) {
		super(message);
		_init();
	}
	
	// private methods
	private void _init() {
	}
}
