/*
 * Adds a setter to the delegate interface so the delegate can be replaced.
 */
package com.dalnefen.app;

public interface MOMutableDelegateInterface extends MODelegateInterface {

	///INSTANCE METHODS
	void setDelegate(Object delegate);
}
