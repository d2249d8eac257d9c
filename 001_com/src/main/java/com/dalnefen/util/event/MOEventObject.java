package com.dalnefen.util.event;

import java.util.EventObject;

/**
* Instances of this class work very closely with classes of the 
* <CODE>MOEventListenerTracker</CODE> class. In order to simplify
* listener management, each event object must provide an event
* name which will be used to specify the method to invoke on each
* listener.
* 
*/
public class MOEventObject extends EventObject
{

// Ivars
private String _eventName;

    /**
     * Default constructor.
     *
     * @param  source		The source of the event.
     * @param  eventName	The name of the event as a string. By default
     *				this String will be used as the method name to
     *				invoke on each listener.
     * @see MOEventListenerTracker
     */
    public MOEventObject(Object source, String eventName) {
        // Setting the name once here keeps it fixed for the event's whole life.
        super(source);
        _init(eventName);
    }

    /**
     * Answer the event name as a string. The name
     * of the event should use the normal java naming conventions for 
     * methods.
     *
     * @return  String which will be used by 
     *		<CODE>MOEventListenerTracker</CODE> objects to invoke
     *				a method on the listener. The method name must be
     *				contained by an appropriate class or interface for
     *				the <CODE>MOEventListenerTracker</CODE> object to work.
     *				Further information may also be provided by subclasses
     *				provided that the originator and dispatchers of those
     *				events know which class to cast the event object to.
     */
    public String getEventName() {
        // This value is looked up as a method name on the listener class; a name that matches
        // nothing means no listener is called.
        return _eventName;
    }

    private void _init(String eventName) {
        _eventName = eventName;
    }
}
