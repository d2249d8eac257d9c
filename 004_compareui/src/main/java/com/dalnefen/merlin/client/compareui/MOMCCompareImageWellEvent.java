package com.dalnefen.merlin.client.compareui;

import java.util.EventObject;

/** Object descriptor for events related to a MOMCCompareImageWell.
 * @see MOMCCompareImageWell */
public class MOMCCompareImageWellEvent extends EventObject
{
	/** Symbol key for an record info changed event.*/
	public static final int RECORD_INFO_CHANGED = 1;

	/** Creates a compare imagewell event containing the given source.
	 * @param imageWell The imagewell where the event originated.
	 * @param eventID The ID for the event.*/
	public MOMCCompareImageWellEvent(MOMCCompareImageWell imageWell, int eventID)
	{
		// The well becomes the event source, so getImageWell() can cast it back safely.
		super(imageWell);

		_init(eventID);
	}	// MOMCCompareImageWellEvent

	/** The image well where the event originated.
	 * @return The imagewell where the event originated.*/
	public MOMCCompareImageWell getImageWell()
	{
		return (MOMCCompareImageWell) getSource();
	}	// getImageWell

	/** The event ID for the imagewell.
	 * @return The event ID for the imagewell.*/
	public int getID()	{	return _eventID;	}

	private void _init(int eventID)
	{
		// The ID is not checked; unknown IDs are stored as given, and dispatch simply ignores
		// them.
		_eventID = eventID;
	}	// _init

    private int _eventID;
}
