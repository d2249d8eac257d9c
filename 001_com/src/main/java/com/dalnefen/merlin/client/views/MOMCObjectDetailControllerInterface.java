package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;

import javax.swing.JComponent;

/**
	MOMCObjectDetailControllerInterface is an interface for objects which
	are capable of displaying details for objects specified
	by MOMCFetchedRecordInfo instances.
	
	In objects that conform to this interface, a view will be provided that
	displays the details of a provided MOMCFetchedRecordInfo.
	
	Details are displayed in a panel offered by the controller. What goes into this
	panel, and how it is displayed (in terms of visible fields, etc) are all decided
	by the controller.
*/
public interface MOMCObjectDetailControllerInterface 
{
	/**
		Returns the detail view hosted by the controller.
		@return JComponent The detail view.
	*/
	public JComponent detailView();

	/**
		Return the MOMCFetchedRecordInfo that the controller is currently displaying.
		@return MOMCFetchedRecordInfo The record info whose record is currently being 
			displayed by the controller.
	*/
	public MOMCFetchedRecordInfo recordInfo();

	/**
		Tell the controller to display the details of the record specified
		by the provided record info.
		@param MOMCFetchedRecordInfo The record info describing the object that will be displayed.
	*/
	public void setRecordInfo(MOMCFetchedRecordInfo info);
	
	/**
		Tell the receiver to terminate its services, including releasing
		the controller's reference to its record info.
	*/
	public void terminate();
}
