/*
 * Checked exception with an optional message; both constructors pass straight through to
 * Exception.
 */
package com.dalnefen.merlin.client.kernel;

public class MOMCUnsupportedFeatureException extends Exception {
    public MOMCUnsupportedFeatureException() {
	super();
    }
    public MOMCUnsupportedFeatureException(String message) {
	super(message);
    }
}
