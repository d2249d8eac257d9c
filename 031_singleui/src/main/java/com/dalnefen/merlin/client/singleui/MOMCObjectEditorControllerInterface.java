/*
 * Adds a numeric state and string-keyed client properties to the detail controller contract.
 */
package com.dalnefen.merlin.client.singleui;

import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;

/**
 * can render its own field renderers
 */

public interface MOMCObjectEditorControllerInterface 
	extends MOMCObjectDetailControllerInterface {
	/**
	 * Values that getState() can return.
	 */
	public static final int NOT_READY_STATE = 0,
		READY_STATE = 1,
		LOADING_STATE = 2;

	
	public int getState();
	public Object getClientProperty(String key);
	public void putClientProperty(String key, Object value);
}
