/*
 * Raised when a menu property tree cannot be laid out, such as several groups with no group order.
 */
package com.dalnefen.app;

import com.dalnefen.util.MOPropertyParseException;

public class MOMenuPropertyParseException extends MOPropertyParseException {
	
	public MOMenuPropertyParseException() {
		_init();
	}

	public MOMenuPropertyParseException(String message) {
		super(message);
		_init();
	}
	
	private void _init() {
	}
}
