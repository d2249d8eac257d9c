package com.dalnefen.util.event;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

/**
* This is a quick and dirty class that allows one to easily maintain a
* list of arbitrary object listeners for a specified class. Instances of
* this class maintain a list of listeners (which are instances of the
* specified class) and dispatches event objects to the listeners using
* the event objects event name. The
* <CODE>dispatchEvent(MOEventObject)</CODE> method will reflectively search the
* listener class for a method with the same name and will attempt to invoke
* the method with the given event object. If the method is not found in the
* listener class, the event is ignored.
*/
public class MOEventListenerTracker
{
// Static hashing table for faster reflective lookup
private static HashMap _methodHashByClass;

    
// Ivars
private LinkedList _listeners;
/**
 * Arrays created for dispatch are typed to this class, so every registered listener must be an
 * instance of it or building the array fails.
 */
private Class _listenerClass;
/**
 * Snapshot handed out by getListeners(); any add or remove clears it so the next call rebuilds it
 * from the list.
 */
private Object[] _cachedListenerArary;

    
/**
 * The default constructor.
 *
 * @param  listenerClass	The class whose declared methods are invoked for
 *				dispatched events.
 */
public MOEventListenerTracker(Class listenerClass) {
    super();

    _init(listenerClass);
}


/**
 * Answers the class whose declared methods are looked up by event name
 * in order to dispatch events.
 *
 * @return  Class whose methods receive the dispatched events
 */
public Class getListenerClass() {
    return _listenerClass;
}

/**
 * This method returns a plain object array of listeners. Although convenient
 * for many processes, users of this class will need to cast each listener in
 * the array to the appropriate class or interface.
 *
 * @return  array of registered listeners. If there are no listeners, a valid,
 *		though empty, array object is returned.
 */
public synchronized Object[] getListeners() {
    Object[] retVal;
    // The list is created lazily on the first add, so a tracker that never had a listener answers
    // an empty typed array.
    if(_listeners != null) {
        if(_cachedListenerArary == null) {
            // only create the listener array if we have no "cached" array
            retVal = createListenerArrayOfSize(_listeners.size());
            retVal = _listeners.toArray(retVal);
            _cachedListenerArary = retVal;
        }
        // Callers share this cached array, so writing into it changes what later dispatches see
        // until the next add or remove.
        retVal =  _cachedListenerArary;
    } else {
        retVal =  createListenerArrayOfSize(0);
    }
    return retVal;
}

/**
 * Adds a listener to the front of the listener list. A listener that is
 * added more than once receives one copy of each event per registration.
 *
 * @param  listener		A valid instance of the <CODE>listenerClass</CODE> to be added to
 *				the list of listeners. <STRONG>null</STRONG> objects are ignored.
 */
public synchronized void addListener(Object listener) {
    if(listener != null) {
        // Inserting at index 0 makes dispatch run newest listener first.
        getListenerList().add(0, listener);
        _cachedListenerArary = null;
    }
}

/**
 * Removes a listener from the list. The first listener that is equal
 * to the given object is removed.
 *
 * @param  listener		Instance of a registered listener object. If the
 *				object was never added as a listener, the object is
 *				silently ignored.
 */
public synchronized void removeListener(Object listener) {
    if(listener != null) {
        getListenerList().remove(listener);
        _cachedListenerArary = null;
    }
}

/**
 * Synchronously dispatch the specified event object to all currently
 * registered listeners.
 *
 * @param  event		An instance of <CODE>MOEventObject</CODE> to be dispatched synchronously to
 				the registered listeners. Note that each listener will be
				given the same event object so that all listeners receive the same notification.
				If the listener needs to extract information from the event object, different
				notifications should be given different event objects.
 * @see MOEventObject
 */
public void dispatchEvent(MOEventObject event) {
    // Dispatch works on a snapshot, so a listener may add or remove listeners during an event
    // without affecting the current pass.
    Object listeners[] = getListeners();

    if(listeners.length > 0) {
        // Lookup is by method name only, so an event name with no declared method on the listener
        // class is dropped silently.
        Method eventMethod = getEventMethodForEvent(event);

        if(eventMethod != null) {            
            Object[] param = new Object[] {event};

            for(int i = 0; i < listeners.length; i++) {
                // A failure in one listener is printed and the rest still receive the event.
                try {
                    eventMethod.invoke(listeners[i], param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/**
 * Asynchronously dispatch the specified event object to all currently
 * registered listeners.
 *
 * @param  event		An instance of <CODE>MOEventObject</CODE> to be dispatched asynchronously to
 				the registered listeners. Note that each listener will be
				given the same event object so that all listeners receive the same notification.
				If the listener needs to extract information from the event object, different
				notifications should be given different event objects.
 * @see MOEventObject
 */
public void dispatchEventLater(MOEventObject event) {
    _DispatchLaterRunnable runnable = new _DispatchLaterRunnable(event);

    // The event runs later on the Swing event thread, through the same synchronous path.
    SwingUtilities.invokeLater(runnable);
}

//-----------------------------------------------------------------------------------------------
// Overide points
//-----------------------------------------------------------------------------------------------
protected Object[] createListenerArrayOfSize(int size) {
    // Override point; a subclass may return any array type that toArray can fill with the
    // listeners.
    return (Object[])Array.newInstance(getListenerClass(), size);
}

protected Method getEventMethodForEvent(MOEventObject event) {
    Method eventMethod;
    String methodName = event.getEventName();
    HashMap methodsByName = _getEventMethodsByNameForListenerClass(getListenerClass());

    eventMethod = (Method) methodsByName.get(methodName);

    return eventMethod;
}

protected LinkedList getListenerList() {
    if(_listeners == null) {
        _listeners = new LinkedList();
    }
    return _listeners;
}

//-----------------------------------------------------------------------------------------------
// Private implementation and inner classes.
//-----------------------------------------------------------------------------------------------
private class _DispatchLaterRunnable implements Runnable {
private MOEventObject _event;

    public _DispatchLaterRunnable(MOEventObject event) {
        super();
        _event = event;
    }

    public void run() {
        dispatchEvent(_event);
    }
}

/**
 * The cache is shared by all trackers and keyed by class, so each class is reflected only once;
 * the lock guards the shared map.
 */
private static synchronized HashMap _getEventMethodsByNameForListenerClass(Class listenerClass) {
    if(_methodHashByClass == null) {
        _methodHashByClass = new HashMap(8);
    }
    HashMap methodHash = (HashMap)_methodHashByClass.get(listenerClass);

    if(methodHash == null) {
        // Only methods declared directly on the class are seen, not inherited ones, so an
        // interface that extends another misses the parent's methods.
        Method[] eventMethods = listenerClass.getDeclaredMethods();
        
        methodHash = new HashMap(eventMethods.length);
        for(int i = 0; i < eventMethods.length; i++) {
            Method method = eventMethods[i];
            // With overloads the last method returned for a name wins, and dispatch then always
            // passes the single event argument.
            methodHash.put(method.getName(), method);
        }
        _methodHashByClass.put(listenerClass, methodHash);
    }

    return methodHash;
}

private void _init(Class listenerClass) {
    _listenerClass = listenerClass;
}

}
