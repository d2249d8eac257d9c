package com.dalnefen.cli;

/**
 * An exception type captures error conditions in MOCLI related programs.
 *
 */
public class MOCLIException extends Exception {
	public MOCLIException() {
		super();
		// Both constructors run the init hook after the superclass is set up.
		this._init();
	}

	/**
	 * @param s the detail message
	 */
	public MOCLIException(String s) {
		super(s);
		// Same hook as the no-argument constructor.
		this._init();
	}

	/**
	 * Private init hook.
	 */
	private void _init() { }
}
