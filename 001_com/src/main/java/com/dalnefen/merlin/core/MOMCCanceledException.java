package com.dalnefen.merlin.core;

/**
* Thrown if the user cancels an operation.
*
*/
public class MOMCCanceledException extends Exception {
	/** Creates a new canceled exception */
	public MOMCCanceledException() {
		// This extends Exception directly, not MOMCException, so handlers for MOMCException do not
		// catch cancellation.
		_init ();
	} // MOMCCanceledException

	/**
	* Creates a new canceled exception.
	*
	* @param  reason   the exception message
	*/
	 public MOMCCanceledException(String reason) {
		 // The reason becomes the exception message.
		 super (reason);
		 _init ();
	} // MOMCCanceledException


	/////// Private Methods
	private void _init () {
	} // _init
} // MOMCCanceledException
