package com.dalnefen.app;

/**
 * Can be used on actions to determine whether the state of an object
 * passed to them for handling is valid.
 */
public interface MOStateValidationInterface  {
	
	/**
	 * Checks whether the state of the given object is valid for the receiver.
	 *
	 * @param targets the object we are to validate.
	 * @return should return true if the targets state is valid for the receiver and false if not
	 */
	public boolean validateState( Object targets);
}
