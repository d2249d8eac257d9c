/*
 * Carries a message name, its sender and a map of extra information to listeners. A map is created
 * when none is given. A supplied map is stored and filled in rather than copied, and its target
 * entry is set to the sender unless it already holds a non-null value.
 */
package com.dalnefen.app;

import java.util.HashMap;
import java.util.Map;

public class MONotification {
	
	///CONSTANTS
	public static final String TARGET_KEY = "target";
	
	///MEMBER VARIABLES
	private Map _infoMap;
	private String _message;
	private Object _sender;
	
	public MONotification(Object sender, String message) {
		_init(sender, message, null);
	}
	
	public MONotification(Object sender, String message, Map infoMap) {
		_init(sender, message, infoMap);
	}
	
	///ACCESSORS	
	public Object sender() {
		return _sender;
	}
	
	public String message() {
		return _message;
	}
		
	public Map info() {
		return _infoMap;
	}
	
	///INSTANCE METHODS
	public String toString() {
		return (super.toString() + "[" + message() + "]");
	}
	
	private void _init(Object sender, String message, Map infoMap) {
		if (infoMap == null) {
			infoMap = new HashMap();
		}
		
		_message = message;
		_infoMap = infoMap;
		_sender = sender;
		
		if (_infoMap.get(TARGET_KEY) == null) {
			_infoMap.put(TARGET_KEY, sender);
		}
		
		return;
	}
}
