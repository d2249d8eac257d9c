package com.dalnefen.merlin.client.views;

import java.util.Collection;

/**
	MOMCMutableSelectionOwnerInterface specifies an interface
	for objects (view components, typically) that own a selection,
	and wish to allow callers to modify the selection.
*/
public interface MOMCMutableSelectionOwnerInterface 
	extends MOMCSelectionOwnerInterface
{
	/** 
		public void addSelectedRecordInfos(Collection recInfos)
		Specifies that an object add the record infos contained in the
		specified Collection to its current selection.
	*/
	public void addSelectedRecordInfos(Collection recInfos);

	/** 
		public void removeSelectedRecordInfos(Collection recInfos)
		Specifies that an object remove a selection of records from its current
		selection, as specified by the contents of the provided Collection.
	*/
	public void removeSelectedRecordInfos(Collection recInfos);
}
