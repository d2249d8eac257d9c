package com.dalnefen.merlin.client.m5ListUI;

/***************************************************************************
Provides a common interface to get and set the value an object is bound to.
 ***************************************************************************/

public interface MOMCValueBrokerInterface
	{

	/**
	 * Returns the value the component is bound to.
	 */
	public Object getValue();
	
	public void setValue(Object value);

	} /* MOMCValueBrokerInterface */
