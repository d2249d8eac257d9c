package com.dalnefen.merlin.client.m5Service;

import com.dalnefen.util.event.MOEventObject;

import java.util.Map;

/**
* Conveys a message.  Also tells what message ID (MUST be implemented,
* or it might as well be a runtime exception).  The properties tell what
* modifier parameters are relevant within the context of the event ID,
* as well as what object, if any, the event pertains to.
**/

public class MOMCServiceControllerEvent extends MOEventObject {

	/**
	 * The event name passed when a controller notifies listeners through
	 * processServiceControllerEvent.
	 */
	public static final String PROCESS_SERVICE_CONTROLLER_EVENT_NAME =
			"processServiceControllerEvent";

/** The purpose, such as productionOutputPerformed.  Locally
* unique within the context of a service. **/
	private String _messageID;

/** Modifier parameters, such as performedOutputDestination. **/
	private Map _messageInfo;

/**
* Constructor.
*
* @param source The service controller that sent the message.
* @param eventName The name of the event.
* @param messageID The purpose, such as productionOutputPerformed.
*		Locally unique within the context of a service.
* @param messageInfo The information - mostly in the form
*		of modifier parameters relevant to the message.
**/
	public MOMCServiceControllerEvent (MOMCServiceControllerInterface source,
			String eventName, String messageID, Map messageInfo) {
		// The event name identifies the kind of event, and the message ID identifies its purpose
		// within that kind.
		super (source, eventName);
		_init (messageID, messageInfo);
	}

	public MOMCServiceControllerInterface getServiceController () {
		// This cast always succeeds, because the only constructor accepts only a service
		// controller as the source.
		return (MOMCServiceControllerInterface) getSource();
	}

	public String getMessageID () {
		return _messageID;
	}

	public Map getMessageInfo () {
		return _messageInfo;
	}

/**
* Do what should be done at constructor time.
**/
	private void _init (String messageID, Map messageInfo) {
		_messageID = messageID;
		_messageInfo = messageInfo;
	}
}
