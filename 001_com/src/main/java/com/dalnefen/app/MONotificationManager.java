/*
 * Dispatches notifications by calling, on each listener, a public method named after the message
 * that takes one MONotification. Listeners keep insertion order and are copied under a lock before
 * each post, so listeners can be added or removed during a dispatch. Only failed lookups are
 * remembered, as a per-class sentinel in a static weak map, so a class lacking the method is not
 * searched again. Found methods are looked up anew on each post. Errors and warnings posted off
 * the Swing event thread are queued to it with invokeLater.
 */
package com.dalnefen.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

public class MONotificationManager {
	
	///CONSTANTS
	private static Object _METHOD_DOES_NOT_EXIST = new Object();  // just to use as a sentinel value
	/**
	 * Weak keys let listener classes be collected; each value maps a message name to the sentinel.
	 */
	private static WeakHashMap _methodObjsByClass = new WeakHashMap(32);
	
	///MEMBER VARIABLES
	private Set _listeners;

	public MONotificationManager() {
		_init();
	}
		
	public Object[] listeners() {
		Object[] retVal;
		
		synchronized(_listeners) {
			retVal = _listeners.toArray();
		}
		
		return retVal;
	}
	
	public void addListener(Object listener) {
		synchronized(_listeners) {
			_listeners.add(listener);
		}
	}
	
	public void removeListener(Object listener) {
		synchronized(_listeners) {
			_listeners.remove(listener);
		}
	}
	
	/**
	 * Runs each listener on the calling thread in the order they were added; a listener that
	 * throws is printed and the rest still run.
	 */
	public void postNotification(MONotification notification) {
		Object[] listeners = listeners();
		
		for (int i = 0; i < listeners.length; i++) {
			invokeNotificationMethodForObject(notification, listeners[i]);
		}
	}
	
	protected Iterator listenersIterator() {
		return _listeners.iterator();
	}
	
	public static void invokeNotificationMethodForObject(MONotification notification, Object listener) {
		// A null notification is ignored. Any failure, including a null listener, is printed
		// rather than thrown.
		if (notification != null) {
            try {
                Object methodObj = _findMethodObjectForObject(notification, listener);
                _invokeMethodObjectForObject(methodObj, notification, listener);
            } catch (Throwable t) {
                System.err.println("\nException occurred while dispatching notification:");
                t.printStackTrace();
            }
		}
	}
    
	public static void postGeneralErrorNotification(final MOUIRealm uiRealm, Object sender, String errorMessage) {
		final MONotification notification;
        HashMap info = new HashMap(4);
		
		info.put(MONotificationConstants.OBJECT_KEY, uiRealm.localizer().localize(sender, "An Error Occurred"));
		info.put(MONotificationConstants.OBJECT2_KEY, uiRealm.localizer().localize(sender, errorMessage));
		// The target is set to the realm, so the sender default of MONotification does not apply.
		info.put(MONotification.TARGET_KEY, uiRealm);
		
        notification = new MONotification(sender, MONotificationConstants.nErrorOccurred, info);

		// On the event thread the post happens at once; elsewhere it is queued, which is why the
		// notification is final.
		if (SwingUtilities.isEventDispatchThread()) {
			uiRealm.notificationManager().postNotification(notification);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					uiRealm.notificationManager().postNotification(notification);
				}
			});
		}
	}
	
	public static void postGeneralWarningNotification(final MOUIRealm uiRealm, Object sender, String message) {
		final MONotification notification;
        HashMap info = new HashMap(4);
		
		info.put(MONotificationConstants.OBJECT_KEY, uiRealm.localizer().localize(sender, "Warning"));
		info.put(MONotificationConstants.OBJECT2_KEY, uiRealm.localizer().localize(sender, message));
		info.put(MONotification.TARGET_KEY, uiRealm);
		
        notification = new MONotification(sender, MONotificationConstants.nWarningOccurred, info);

		if (SwingUtilities.isEventDispatchThread()) {
			uiRealm.notificationManager().postNotification(notification);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					uiRealm.notificationManager().postNotification(notification);
				}
			});
		}
	}
			
	private static Object _findMethodObjectForObject(MONotification notification, Object listener) throws SecurityException {
        Object retVal = _METHOD_DOES_NOT_EXIST;
		String message = notification.message();
		Class listenerClass = listener.getClass();
        Map methodsByName = (Map) _methodObjsByClass.get(listenerClass);
		
        if (methodsByName == null) {
            methodsByName = new HashMap(16);
            _methodObjsByClass.put(listenerClass, methodsByName);
        }
            
        retVal =  methodsByName.get(message);
        
        // Null means not looked up yet, while the sentinel means the lookup already failed.
        if (retVal == null) {
            try {
                Class[] param = {MONotification.class};
                
                retVal = listener.getClass().getMethod(message, param);
            } catch (NoSuchMethodException exception) {
                // bury this one since we expect it to happen a lot
            }
            
            if (retVal == null) {
                retVal = _METHOD_DOES_NOT_EXIST;
                methodsByName.put(message, retVal);
            }
        }
        
		return retVal;
	}
    
    private static void _invokeMethodObjectForObject(Object methodObj, MONotification notification, Object listener) throws IllegalArgumentException, InvocationTargetException, IllegalAccessException {
        if (methodObj != _METHOD_DOES_NOT_EXIST) {
            Method method = (Method) methodObj;
            Object[] args = new Object[] {notification};
            
            // getMethod returns only public methods, but the listener's class may itself be
            // non-public, so access checks are turned off before invoking.
            method.setAccessible(true);
            method.invoke(listener, args);
        }
    }
	
	private void _init() {
		_listeners = new LinkedHashSet();
	}
}
