package com.dalnefen.views.keyphrase;

import javax.swing.event.ChangeListener;

/**
 * The mutable key phrase data source interface (a capability) supports
 * modifications to the data source contents, and also informs clients of any
 * changes.
 */

public interface MOKeyPhraseMutableDataSourceInterface extends
		MOKeyPhraseDataSourceInterface {

	/**
	 * Add a key phrase to the data source. Returns true if the key phrase was
	 * added.
	 */
	public boolean addKeyPhraseData(MOKeyPhraseDataInterface keyPhrase);

	/**
	 * Remove the key phrase from the data source. Returns true if the key
	 * phrase was removed.
	 */
	public boolean removeKeyPhraseData(MOKeyPhraseDataInterface keyPhrase);

	/**
	 * Clear all the key phrase data from the data source
	 */
	public void clearAllKeyPhraseData();

	/**
	 * Add a change listener
	 */
	public void addChangeListener(ChangeListener changeListener);

	/**
	 * Remove a change listener
	 */
	public void removeChangeListener(ChangeListener changeListener);

}
