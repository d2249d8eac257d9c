package com.dalnefen.views;

import java.awt.Component;

/**
 * Vends instances of Component subclasses of a particular class.
 */

public interface MOComponentFactoryInterface {

	/**
	 * The class of the components that createComponent returns.
	 */
	public Class componentClass();

	public Component createComponent();

}
