package com.dalnefen.merlin.client.m5Service;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;

import javax.swing.JComponent;

/**
* This interface should terminate implementation of the "service
* container" model, which is intended to handle a generic way of performing
* some sort of service on an objectReference (for instance, an importer).
*
* @todo Write an appropriate interface that can be used as an
*		intermediary between components and what they want.
**/

public interface MOMCServiceControllerInterface {

/**
* Return a component for presentation which should provide
* some information about the source of the result corresponding
* to our fetched recordIDs collection, and key used.
* Should generally appear automatically, but the function
* to obtain it should only be invoked once.
*
* This method is currently invoked, but the component isn't used.<br>
* TODO: Figure out how to use it.<br>
* perhaps in the general responder.<br>
* 
* @result An object for showing a user interface.
*		In some cases, will be presented to the user.
**/
	public JComponent detailView ();

	/**
	 * In the default controller, this value is held until setRecordInfo replaces it or terminate
	 * clears it to null.
	 */
	MOMCFetchedRecordInfo recordInfo ();

	/**
	 * May be called repeatedly; each call replaces the previous record info and does not merge
	 * with it.
	 */
	void setRecordInfo (MOMCFetchedRecordInfo fetchedRecInfo);

/**
* When this object should terminate its service controller (e.g. stop
* whatever it's doing), it will invoke this.
**/
	void terminate ();

/**
* Add a listener for service controller-related events.
**/
	public void addServiceControllerListener (MOMCServiceControllerListenerInterface svcCtrlrListener);

/**
* Remove a listener for service controller-related events; see
* add method for more info.
**/
	public void removeServiceControllerListener (MOMCServiceControllerListenerInterface svcCtrlrListener);
}
