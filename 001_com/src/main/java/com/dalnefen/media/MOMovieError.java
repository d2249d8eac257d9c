package com.dalnefen.media;

import java.util.EventObject;

/**
	MOMovieError describes an error reported by a movie or its view: the
	error code of the media system and its description.  Its string form
	is meant to be shown to the user.
**/

public class MOMovieError extends EventObject {

	public MOMovieError(Object source, int errorCode, String description) {
		super(source);
		_errorCode = errorCode;
		_description = description;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * The description followed by the error code, e.g. "Cannot open the movie (error -43)"; only
	 * the code is given when there is no description.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer(64);
		String description = getDescription();
		// A description of only spaces counts as none. E.g. code 5 with "  " gives "Movie error
		// 5".
		if (description != null && description.trim().length() > 0)
			buff.append(description.trim()).append(" (error ").append(getErrorCode()).append(")");
		else
			buff.append("Movie error ").append(getErrorCode());
		return buff.toString();
	}



	//  Ivars  --  MOMovieError
	private int _errorCode;
	private String _description;

}
