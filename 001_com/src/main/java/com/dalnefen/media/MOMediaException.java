package com.dalnefen.media;

/**
	MOMediaException is thrown when a movie, a movie container or the
	multimedia support behind them cannot do what was asked of them.
	Its message describes the failure and may be shown to the user.
**/

public class MOMediaException extends Exception {

	/**
	 * There is no constructor taking a cause; callers attach one with initCause, as
	 * createMediaControlsPanel does.
	 */
	public MOMediaException(String message) {
		super(message);
	}

}
