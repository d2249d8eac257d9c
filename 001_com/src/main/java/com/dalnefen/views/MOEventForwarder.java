package com.dalnefen.views;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.EventListener;

/**
 * Core event forwarder implementation that goes up the hierarchy of a component.
 * The component itself never receives the forwarded event.
 */
public abstract class MOEventForwarder {

    /**
     * Subclasses supply the listener, how to attach it, and how to rebuild the event with the
     * ancestor as its target.
     */
    public abstract Object createListener();
    public abstract void registerListener(Component comp);
    public abstract void unregisterListener(Component comp);
    public abstract AWTEvent translateEventForComponent(Class listenerType,
							AWTEvent event,
							Component nextComp,
							Object source);

    public MOEventForwarder(Component comp,
			    Class eventClass,
			    Class listenerClass) {
	_init(comp,eventClass,listenerClass);
    }// end MOEventForwarder:Constructor

    public Component getComponent() { return _comp; }
    public Class getEventClass() { return _eventClass; }
    public Class getListenerClass() { return _listenerClass; }

    public Object getListener() {
	if (_listener == null) {
	    _listener = createListener();
	}// end if

	return _listener;
    }// end getListener()

    /**
     * Delivers the event to the nearest ancestor that has listeners of the given type, then stops.
     * The reentry flag stops the redispatch from being forwarded again. Consumed events are
     * dropped. The event must be an InputEvent, because of the cast.
     */
    public void forwardEvent(Class listenerType,AWTEvent event) {
	if (_isForwardingNow || ((InputEvent)event).isConsumed()) {return;}
	_isForwardingNow = true;
	Component comp = getComponent();
	if (comp != null) {
	    do {
		// Skip the component itself
		comp = comp.getParent();
		if (comp != null) {
		    EventListener[] forwardListeners = comp.getListeners(listenerType);
		    if ((forwardListeners != null) && (forwardListeners.length > 0)) {
			Object source = event.getSource();
			boolean shouldRoute = true;
			if (MORoutedEventInterface.class.isInstance(event)) {
			    // The last component to forward the event is said
			    // to have done the routing
			    source = ((MORoutedEventInterface)event).getRoutedFrom();
			    // A routed event is not sent back to the component that routed it or the one it
			    // came from.
			    shouldRoute = (comp != ((MORoutedEventInterface)event).getRoutedBy()) &&
				(comp != source);
			}// end if

			if (shouldRoute) {
			    dispatchEventForComponent(comp,
						      translateEventForComponent(listenerType,event,comp,source));
			}// end if

			// Stop at the first ancestor that has listeners
			comp = null;
		    }// end if

		}// end if

	    } while (comp != null);
	}// end if

	_isForwardingNow = false;

    }// end forwardEvent()

    public boolean isForwardingEnabled() {
	return _isForwarding;
    }// end isForwardingEnabled()

    public void setForwardingEnabled(boolean flag) {
	if (flag != _isForwarding) {
	    _isForwarding = flag;
	    if (flag) {
		registerListener(getComponent());
	    } else {
		unregisterListener(getComponent());
	    }// end if

	}// end if

    }// end setForwardingEnabled()
    
    protected void dispatchEventForComponent(Component comp,AWTEvent e) {
	comp.dispatchEvent(e);
    }// end dispatchEventForComponent()
    
    /**
     * Registration happens during construction. A subclass's registerListener therefore runs
     * before the subclass's own fields are initialized.
     */
    private void _init(Component comp,Class eventClass,Class listenerClass) {
	_comp = comp;
	_eventClass = eventClass;
	_listenerClass = listenerClass;
	setForwardingEnabled(true);
    }// end _init()

    private Component _comp;
    private Class _eventClass,_listenerClass;
    private boolean _isForwarding,_isForwardingNow;
    private Object _listener;
}// end MOEventForwarder class
