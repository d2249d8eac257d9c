package com.dalnefen.cli;

/**
 * An exception type captures invalid argument conditions in MOCLI related programs.
 *
 */
public class MOCLIInvalidArgumentException extends MOCLIException {
	public MOCLIInvalidArgumentException() {
		super();
		this._init();
	}

	/**
	 * @param s the detail message
	 */
	public MOCLIInvalidArgumentException(String s) {
		super(s);
		this._init();
	}

	/**
	 * Private init hook.
	 */
	private void _init() { }
}
