package com.dalnefen.merlin.client.views;

/**
 * Protocol that defines a generic mechanism for acquiring DnD "drop records"
 * support from a view.
 *
 */

public interface MOMCDropRecordsCapableInterface {

	/**
	 * May return null when the view does not accept dropped records.
	 */
	public MOMCAbstractDropRecordsAdapter getDropRecordsAdapter();

}
