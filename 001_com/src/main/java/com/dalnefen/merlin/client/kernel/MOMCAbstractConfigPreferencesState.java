package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;

/**
 * Preferences state for panes that edit several configurations (the current user's, the
 * server's, one per user group), each kept under its configuration key: the initial value is the
 * configuration as read from storage, the current value the one being edited. Subclasses name
 * the state and write the current values to their storage in commitCurrentValues.
 */
public abstract class MOMCAbstractConfigPreferencesState extends MOMCAbstractPreferencesState
{
	public MOMCAbstractConfigPreferencesState(MOUIRealm uiRealm)
	{
		// The identifier is supplied by the subclass through getStateIdentifier.
		super(null);
		// The realm is kept here, since the superclass receives only null.
		_init(uiRealm);
	}

	public MOUIRealm uiRealm()
	{
		return _realm;
	}

	/**
	 * Returns the connection document realm that the state's realm belongs to (the realm itself
	 * when it is one), or null when there is none.
	 */
	public MOMCConnectionDocRealm connectionDocRealm()
	{
		return MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
	}

	/**
	 * Returns a snapshot of the current values by configuration key; changing the map does not
	 * change the state.
	 */
	public Map getCurrentValuesByKey()
	{
		// Only keys reported by getKeys are looked at, and each one's current value is read once.
		Object[] keys = getKeys();
		// A fresh HashMap on every call, so the keys come back in no particular order.
		Map retVal = new HashMap(keys.length);
		for (int i = 0; i < keys.length; i++)
		{
			Object value = getCurrentValueForKey(keys[i]);
			// Keys that only have an initial value are left out.
			if (value != null)
				retVal.put(keys[i], value);
		}
		return retVal;
	}

	public abstract String getStateIdentifier();

	public abstract boolean commitCurrentValues() throws BackingStoreException;

	private void _init(MOUIRealm uiRealm)
	{
		_realm = uiRealm;
	}

	private MOUIRealm _realm;
}
