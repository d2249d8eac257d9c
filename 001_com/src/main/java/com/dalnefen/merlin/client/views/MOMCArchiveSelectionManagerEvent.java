package com.dalnefen.merlin.client.views;

import com.dalnefen.views.selection.MOSelectionEvent;

import java.awt.Color;
import java.util.Collection;

/**
	 * A special selection event for MOMCArchiveSelectionManager.
	 * For this class, the 'target' may be a Collection of items,
	 * and not one particular item.
	 */
public class MOMCArchiveSelectionManagerEvent extends MOSelectionEvent
{

	/**
	 * constructs a selection event w/ the specified attributes
	 * 
	 * @param source the source of the event
	 * @param eventID the event identifier
	 * @param target the affected target object (may be null for events without a target)
	 * @param selectedFlag if true, the object has been selected, otherwise deselected
	 */
	public MOMCArchiveSelectionManagerEvent(
		Object						source,
		int							eventID,
		Object						target,
		boolean						selectedFlag,
		Color						bg,
		Color						fg,
		Color						sbg,
		Color						sfg)
	{
		super(source,eventID,target,selectedFlag,bg,fg,sbg,sfg);
		this._init();
	}
	
	/**
	 * @return the target if it is a Collection, otherwise null
	 */
	public Collection getItems()
	{
		Collection retVal = null;
		Object target = this.getTarget();
		if (target instanceof Collection){
			retVal = (Collection)target;
		}
		return retVal;
	}
	
	private void _init()
	{
	}
}
