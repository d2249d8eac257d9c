/*
 * A checked exception carrying nothing beyond an optional message; each constructor ends with a
 * call to the empty _init.
 */
package com.dalnefen.views;

//########################################################################

public class MOInvalidStateException extends Exception
{

//########################################################################

	public MOInvalidStateException ()
	{
		super ();
		_init ();
	}

//=========================================================================

	public MOInvalidStateException (String message)
	{
		// The message is kept by Exception and returned by getMessage().
		super (message);
		_init ();
	}

//########################################################################
	private void _init ()
	{
	
	}
//########################################################################
}
