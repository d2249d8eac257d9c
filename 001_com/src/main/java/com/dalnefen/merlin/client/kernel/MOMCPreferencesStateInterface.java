package com.dalnefen.merlin.client.kernel;

import java.util.prefs.BackingStoreException;

/**
 *  MOMCPreferencesStateInterface defines the MERLIN specific state
 * interface for preferences.  This interface
 * parallels corresponding methods of the preferences API.  Note that
 * the type of preferences manged by the state are not MERLIN specific,
 * and so it could be used with yet other backing stores as long as
 * those backing stores implement the Preferences API.
 */
public interface MOMCPreferencesStateInterface {

	/**
	 * Returns a unique identifer representing the state of this
	 * interface.
	 * @return                      A unique identifer representing the
	 * 								state of this interface.
	 */
	public abstract String getStateIdentifier();

	/**
	 * Returns the list of keys for all preferences managed by this
	 * state.
	 * @return                      The list of keys for all preferences
	 * 								managed by this state.
	 */
	public abstract Object[] getKeys();

	/**
	 * Returns the initial value corresponding to the provided
	 * preferences key.
	 * @param   key                 The preferences key for which to
	 * 								return an initial value.
	 * @return                      The initial value corresponding to
	 * 								the provided preferences key.
	 */
	public abstract Object getInitialValueForKey(Object key);

	/**
	 * Sets the initial value of the provided preferences key to the
	 * provided value.
	 * @param   key                 The preferences key whose initial
	 * 								value is to be set.
	 * @param   value               The initial value to set for the
	 * 								provided key.
	 */
	public abstract void setInitialValueForKey(Object key, Object value);

	/**
	 * Returns the current value corresponding to the provided
	 * preferences key.
	 * @param   key                 The preferences key for which to
	 * 								return a current value.
	 * @return                      The current value corresponding to
	 * 								the provided preferences key.
	 */
	public abstract Object getCurrentValueForKey(Object key);

	/**
	 * Sets the current value of the provided preferences key to the
	 * provided value.
	 * @param   key                 The preferences key whose current
	 * 								value is to be set.
	 * @param   value               The current value to set for the
	 * 								provided key.
	 */
	public abstract void setCurrentValueForKey(Object key, Object value);

	/**
	 * Commits the current preferences values to the backing store.
	 * @return                      The result of the commit.
	 * @exception BackingStoreException  Thrown if there is an error
	 * 								attempting to set values in the
	 * 								backing store.
	 */
	public abstract boolean commitCurrentValues() throws BackingStoreException;

}
