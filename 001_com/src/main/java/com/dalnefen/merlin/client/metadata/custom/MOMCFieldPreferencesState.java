/*
 * Keeps two per-key value maps for metadata preferences: an initial snapshot and an edited current
 * set. It tells registered listeners whenever either map gets a new value. The setters clone
 * values that implement MOMCMetadataCloneable before storing them, and a null value removes the
 * key. commitCurrentValues compares the current map against the initial one. If they differ, it
 * pushes the current config managers into the prefs manager, with "__server" first. It then reads
 * back what the prefs manager holds and posts "metadataConfigurationDidChange" to the enclosing
 * connection document realm.
 */
package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataCloneable;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataNotificationConstants;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.util.event.MOEventListenerTracker;
import com.dalnefen.util.event.MOEventObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;

public class MOMCFieldPreferencesState extends MOUIRealmOwner implements MOMCPreferencesStateInterface, MOMCMetadataNotificationConstants {

	public static final String IDENTIFIER = MOMCFieldPreferencesState.class.getName();
	
	private HashMap _currentValuesByKey = new HashMap();

	private HashMap _initialValuesByKey = new HashMap();
	private MOMCMetadataPrefsManager _prefsMgr;
	private MOEventListenerTracker _tracker = new MOEventListenerTracker(FieldPreferencesStateListener.class);
	
	public MOMCFieldPreferencesState(MOUIRealm uiRealm, MOMCMetadataPrefsManager prefsMgr) {
		super(uiRealm);
		_init(prefsMgr);
	}
	
	
	public MOMCConnectionDocRealm connectionDocRealm() {
		MOUIRealm realm;
		
		// Walks up the parent chain until it meets a MOMCConnectionDocRealm, and returns null if
		// the root is passed without finding one.
		for (realm = uiRealm(); realm != null && !(realm instanceof MOMCConnectionDocRealm); realm = realm.parent())
			;
		return (MOMCConnectionDocRealm) realm;
	}
	

	public MOMCMetadataPrefsManager getMetadataPrefsManager() {
		return _prefsMgr;
	}
	
	public String getStateIdentifier() {
		return IDENTIFIER;
	}
	
	
	public Object[] getKeys() {
		// Keys come from the initial map only, so a key that has only a current value is not
		// listed.
		return _initialValuesByKey.keySet().toArray();
	}
	
	
	public Object getInitialValueForKey(Object key) {
		return _initialValuesByKey.get(key);
	}
	
	public void setInitialValueForKey(Object key, Object value) {
		Object oldValue = _initialValuesByKey.get(key);
		
		// The check is by reference, not equals. The stored value may be a clone, so passing the
		// same object again still differs from the stored clone, and it is re-stored and fired
		// again.
		if (oldValue != value) {
			if (value instanceof MOMCMetadataCloneable) {
				try {
					// If cloning throws, the exception is ignored and the caller's own object is
					// stored.
					value = ((MOMCMetadataCloneable)value).clone(); 
				} catch (CloneNotSupportedException cnse) { }
			}
			
			if (value != null)
				_initialValuesByKey.put(key, value);
			else
				_initialValuesByKey.remove(key);
			
			// Listeners receive the value as stored, which may be the clone, or null when the key
			// was removed.
			fireInitialValueChanged(key, value);
		}
	}
	
	
	public Object getCurrentValueForKey(Object key) {
		return _currentValuesByKey.get(key);
	}
	
	public void setCurrentValueForKey(Object key, Object value) {
		Object oldValue = _currentValuesByKey.get(key);
		
		if (oldValue != value) {
			if (value instanceof MOMCMetadataCloneable) {
				try {
					value = ((MOMCMetadataCloneable)value).clone(); 
				} catch (CloneNotSupportedException cnse) { }
			}
			
			if (value != null)
				_currentValuesByKey.put(key, value);
			else
				_currentValuesByKey.remove(key);
			
			fireCurrentValueChanged(key, value);
		}
	}
	
	
	public boolean commitCurrentValues() throws BackingStoreException {
		// When nothing differs, no config manager is written and no notification is posted.
		if (!haveCurrentValuesChanged())
			return true;

		MOMCMetadataPrefsManager prefsMgr = getMetadataPrefsManager();
		MOMCMetadataConfigManager cfgMgr;
		Object []keys;
		Set keysInUse;
		int i;
		
		keysInUse = _currentValuesByKey.keySet();

		// Set the "__server" setting, if being used.
		if (keysInUse.contains("__server")) {
			cfgMgr = (MOMCMetadataConfigManager)(_currentValuesByKey.get("__server"));
			prefsMgr.setConfigurationManagerForKey("__server", cfgMgr);
		}

		// Pass one, assign the current config managers for the remaining keys in use.
		keys = prefsMgr.getConfigManagerKeys();
		// The keys are written from last to first but read back from first to last. Each in-use
		// value must be a MOMCMetadataConfigManager, or the cast throws ClassCastException.
		for (i = keys.length - 1; i >= 0; --i) {
			Object key = keys[i];
			
			if (key == "__server") {  continue;  }
			if (keysInUse.contains(key)) {
				cfgMgr = (MOMCMetadataConfigManager)(_currentValuesByKey.get(key));
				prefsMgr.setConfigurationManagerForKey(key, cfgMgr);
			}
		}
		
		// Pass two, read back the config managers from the prefs manager.
		for (i = 0; i < keys.length; ++i) {
			Object key = keys[i];
			
			if (keysInUse.contains(key)) {
				cfgMgr = prefsMgr.getConfigManagerForKey(key);
				_currentValuesByKey.put(key, cfgMgr);   // Note:  this is not done with setting API, so the event will not be dispatched.
			}
		}
		
		// Announce the active configuration.
		notifyMetadataConfigurationDidChange(prefsMgr.getActiveMetadataConfigManager());
		// Both paths return true, so a failure can only leave this method as an exception.
		return true;
	}
	
	
	public FieldPreferencesStateListener[] getFieldPreferencesStateListeners() {
		return (FieldPreferencesStateListener[])_tracker.getListeners();
	}
	
	public void addFieldPreferencesStateListener(FieldPreferencesStateListener l) {
		_tracker.addListener(l);
	}
	
	public void removeFieldPreferencesStateListener(FieldPreferencesStateListener l) {
		_tracker.removeListener(l);
	}
	
	public void fireCurrentValueChanged(Object key, Object value) {
		_tracker.dispatchEvent(new FieldPreferencesStateEvent(this, FieldPreferencesStateEvent.CURRENT_VALUE_CHANGED, key, value));
	}
	
	public void fireInitialValueChanged(Object key, Object value) {
		_tracker.dispatchEvent(new FieldPreferencesStateEvent(this, FieldPreferencesStateEvent.INITIAL_VALUE_CHANGED, key, value));
	}
	
	
	/**
	 * Returns on the first mismatch. For example, current {"a": X} against an initial map with no
	 * "a" gives initValue null, and X.equals(null) is false, so the result is true. Keys must be
	 * Strings because of the cast. Keys that exist only in the initial map are not inspected.
	 */
	protected boolean haveCurrentValuesChanged() {
		synchronized (_currentValuesByKey) {
			for (Iterator keyIter = _currentValuesByKey.keySet().iterator(); keyIter.hasNext(); ) {
				String key = (String)(keyIter.next());
				Object curValue = _currentValuesByKey.get(key);
				Object initValue = getInitialValueForKey(key);
				
				// An unset value is the equivalent of null.
				if (curValue != null) {
					if (!curValue.equals(initValue))
						return true;
				} else if (initValue != null)
					return true;
			}
			
			return false;
		}
	}
	
	
	// A protected override point; subclasses can direct the notification elsewhere.
	protected void notifyMetadataConfigurationDidChange(MOMCMetadataConfigManager cfgMgr) {
		// This requires a connection document realm among the ancestors, because a null realm
		// would fail at notificationManager().
		MOUIRealm realm = connectionDocRealm();
		Map info = new HashMap();

		info.put("target", realm);
		info.put("object", cfgMgr);
		realm.notificationManager().postNotification(new MONotification(this, "metadataConfigurationDidChange", info));
	}
	
	
	private void _init(MOMCMetadataPrefsManager prefsMgr) {
		_prefsMgr = prefsMgr;
	}
	
	
	/**
	 * Event carrying the changed key and value. Its event name is one of the two constants below.
	 */
	public static class FieldPreferencesStateEvent extends MOEventObject {
		
		public static final String INITIAL_VALUE_CHANGED = "initialValueChanged";
		public static final String CURRENT_VALUE_CHANGED = "currentValueChanged";
		
		private Object _key;
		private Object _value;
		
		public FieldPreferencesStateEvent(Object source, String eventName, Object key, Object value) {
			super(source, eventName);  _key = key;  _value = value;
		}
		
		
		public Object getKey() {	
			return _key;
		}
		
		public Object getValue() {
			return _value;
		}
	}
	
	
	/**
	 * Has one callback for each of the two event names that the state fires.
	 */
	public static interface FieldPreferencesStateListener {
		
		public void initialValueChanged(FieldPreferencesStateEvent event);
		
		public void currentValueChanged(FieldPreferencesStateEvent event);
	}
}
