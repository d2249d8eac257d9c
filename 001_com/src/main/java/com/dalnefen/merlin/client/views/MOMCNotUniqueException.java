package com.dalnefen.merlin.client.views;

/**
	MOMCNotUniqueException signals that something expected to be unique
	is not.
*/
public class MOMCNotUniqueException extends Exception 
{
	public MOMCNotUniqueException()
	{
		super();
		_init();
	}
	
	public MOMCNotUniqueException(String s)
	{
		super(s);
		_init();
	}
	
	/**
	 * This is an empty hook, called by both constructors.
	 */
	private void _init()
	{
	}
}
