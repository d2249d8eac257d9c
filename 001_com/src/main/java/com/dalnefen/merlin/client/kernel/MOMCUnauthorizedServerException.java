package com.dalnefen.merlin.client.kernel;

/**
 * Exception for when the client authorization fails with the server.
 */
public class MOMCUnauthorizedServerException
    extends Exception {
    
    /**
     * Creates a new MOMCUnauthorizedServerException with no
     *exception message.
     */
	public MOMCUnauthorizedServerException() {
		// The no-argument form leaves the message null.
		super();
        _init();
	}

    /**
     * Creates a new MOMCUnauthorizedServerException with the
     *specified exception message.
     *@param s the exception message.
     */
	public MOMCUnauthorizedServerException(String s) {
		super(s);
        _init();
	}

	private void _init() {
	}
}
