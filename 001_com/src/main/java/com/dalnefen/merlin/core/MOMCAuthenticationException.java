package com.dalnefen.merlin.core;

public class MOMCAuthenticationException extends MOMCException {

	/** Creates a new authentication exception */
	public MOMCAuthenticationException () {
		// Both constructors call _init, which currently does nothing.
		_init ();
	} // MOMCAuthenticationException

	/**
	 * Creates a new authentication exception
	 *
	 *@param  reason  the exception message
	 */
	 public MOMCAuthenticationException (String reason) {
		 // The reason becomes the exception message.
		 super (reason);
		 _init ();
	} // MOMCAuthenticationException


	/////// Private Methods

	private void _init () {
	} // _init
} // MOMCAuthenticationException
