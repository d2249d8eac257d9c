/*
 * A checked exception with no fields of its own; the constructors forward only an optional message
 * before calling the empty _init.
 */
package com.dalnefen.views;

//########################################################################

public class MOItemUnavailableException extends Exception
{

//########################################################################

	public MOItemUnavailableException ()
	{
		super ();
		_init ();
	}

//=========================================================================

	public MOItemUnavailableException (String message)
	{
		// The message is stored by Exception for getMessage().
		super (message);
		_init ();
	}

//########################################################################
	private void _init ()
	{
	
	}
//########################################################################
}
