/*
 * A checked exception with no state of its own; both constructors pass at most a message to
 * Exception and then call an empty _init.
 */
package com.dalnefen.views;

//########################################################################

public class MOInvalidGraphicsConfigurationException extends Exception
{

//########################################################################

	public MOInvalidGraphicsConfigurationException ()
	{
		super ();
		_init ();
	}

//=========================================================================

	public MOInvalidGraphicsConfigurationException (String message)
	{
		// The message becomes the text returned by getMessage().
		super (message);
		_init ();
	}

//########################################################################
	private void _init ()
	{
	
	}
//########################################################################
}
