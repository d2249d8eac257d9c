package com.dalnefen.merlin.client.views;

/**
 * Protocol that defines a generic mechanism for acquiring drag-records support from a view.
 */

public interface MOMCDragRecordsCapableInterface {

	/**
	 * May return null when the view offers no drag support.
	 */
	public MOMCAbstractDragRecordsAdapter getDragRecordsAdapter();

}
