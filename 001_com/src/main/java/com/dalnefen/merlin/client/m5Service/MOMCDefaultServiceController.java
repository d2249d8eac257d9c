package com.dalnefen.merlin.client.m5Service;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
* Common functionality for MOMCServiceControllerInterface implementers.
*
* @todo implement functionality in Empty object approach so that events
*		can be fired from it.
**/

public class MOMCDefaultServiceController implements MOMCServiceControllerInterface {
	private MOMCFetchedRecordInfo _recInfo;

	private EventListenerList _eventListenerList;

/**
* Constructor.
**/
	public MOMCDefaultServiceController () {
		super();
		// Created eagerly so the add, remove and fire methods never meet a null list.
		_eventListenerList = new EventListenerList();
	}

/**
* Default implementation returns null.
**/
	public JComponent detailView () {
		return null;
	}

	public MOMCFetchedRecordInfo recordInfo () {
		return _recInfo;
	}

	public void setRecordInfo (MOMCFetchedRecordInfo fetchedRecInfo)
			{
		_recInfo = fetchedRecInfo;
	}

        
/**
* Default implementation clears the record info.
**/
	public void terminate () {
		// Only the record info is cleared; registered listeners stay attached and can still
		// receive events afterwards.
		_recInfo = null;
	}
  
        
/**
* Notifies all registered service controller listeners, last added first.
**/
	public void fireProcessServiceControllerEvent (String eventName,
			String messageID, Map messageInfo) {
		// Only create a new one if and when we have to!
		MOMCServiceControllerEvent svcCtrlrEvt = null;
		Object[] list = _eventListenerList.getListenerList();
		// The listener list stores pairs of (class, listener), so stepping back two at a time from
		// the end reads each pair and notifies the most recently added listener first.
		for (int ii = list.length - 2; ii >= 0; ii -= 2) {
			if (list[ii] == MOMCServiceControllerListenerInterface.class)
					{
				// Create the event object lazily:
				if (svcCtrlrEvt == null) {
					// Built at most once per call and shared by every matching listener; if no
					// listener is registered, no event object is created at all.
					svcCtrlrEvt = new MOMCServiceControllerEvent (this,
							eventName, messageID, messageInfo);
				}
				((MOMCServiceControllerListenerInterface) list[ii+1]).
						processServiceControllerEvent (svcCtrlrEvt);
			}
		}
	}

	public void addServiceControllerListener (MOMCServiceControllerListenerInterface svcCtrlrListener)
			{
		_eventListenerList.add (
				MOMCServiceControllerListenerInterface.class, svcCtrlrListener);
	}

	public void removeServiceControllerListener (MOMCServiceControllerListenerInterface svcCtrlrListener)
			{
		_eventListenerList.remove (
				MOMCServiceControllerListenerInterface.class, svcCtrlrListener);
	}

}
