package com.dalnefen.merlin.client.compareui;

/** Interface definition for an object hosting listeners for
 *  MOMCCompareImageWell events.
 * @see MOMCCompareImageWell */
public interface MOMCCompareImageWellListenerInterface
{
	/** Notifies listeners of a record info change.
	 *  @param event The event associated with the record info change.*/
	public void recordInfoChanged(MOMCCompareImageWellEvent event);
}	// MOMCCompareImageWellListenerInterface
