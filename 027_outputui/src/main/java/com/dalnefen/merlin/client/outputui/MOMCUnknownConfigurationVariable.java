/*
 * A checked exception signalling that an unknown configuration variable was found; it may carry a
 * message describing it.
 */
package com.dalnefen.merlin.client.outputui;

/**
 *Thrown when an unknown configuration variable is detected.
 *
 */
public class MOMCUnknownConfigurationVariable extends Exception
{
	public MOMCUnknownConfigurationVariable()
	{
		super();
		_init();
	}
	
	public MOMCUnknownConfigurationVariable( String message )
	{
		super( message );
		_init();
	}
	
	
	//*********************************************************************
	// PRIVATE
	//*********************************************************************
	
	private void _init()
	{
	}
}
