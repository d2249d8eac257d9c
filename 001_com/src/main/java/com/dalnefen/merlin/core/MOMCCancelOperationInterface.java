package com.dalnefen.merlin.core;

/**
* An internal protocol adopted by those managers that have either
* the ability to be interrupted or cancelled.
*
*/
public interface MOMCCancelOperationInterface {
	/**
	* Returns <code>true</code> if an operation is in progress
	* @return   <code>true</code> if an operation is in progress
	*/
	public boolean isPerformingOperation();

	/**
	* Returns <code>true</code> if the current operation should be cancelled
	* @return   <code>true</code> if the current operation should be cancelled
	*/
	public boolean shouldCancel();

	/**
	* Indicates that the current operation should be canceled
	*/
	public void cancelOperation();
} // MOMCCancelOperationInterface
