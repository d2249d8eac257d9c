// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

import java.io.IOException;

/**
 * A lexicon words can be added to and removed from.
 */
public interface EditableLexicon extends Lexicon
{
	/**
	 * Adds a correctly spelled word (IGNORE_ACTION).
	 * @exception IOException if a lexicon kept in a file can't be written
	 */
	public void addWord(String word) throws IOException;

	/**
	 * Adds a word with an action; a word already present is replaced.
	 * @param action one of Lexicon.IGNORE_ACTION, AUTO_CHANGE_ACTION, CONDITIONAL_CHANGE_ACTION
	 * @param otherWord the replacement for the change actions (ignored for IGNORE_ACTION)
	 * @exception IOException if a lexicon kept in a file can't be written
	 */
	public void addWord(String word, int action, String otherWord) throws IOException;

	/**
	 * Removes the entry spelled exactly as word; nothing happens when there is none.
	 * @exception IOException if a lexicon kept in a file can't be written
	 */
	public void deleteWord(String word) throws IOException;
}
