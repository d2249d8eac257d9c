// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

/**
 * A set of words a SpellingSession consults. Each entry is a word with an action: a plain
 * correctly spelled word (IGNORE_ACTION) or a word the checker should offer to change to another
 * text (AUTO_CHANGE_ACTION, CONDITIONAL_CHANGE_ACTION). Action codes are the characters used in
 * text lexicon files.
 */
public interface Lexicon
{
	/** The word is spelled correctly. */
	public static final int IGNORE_ACTION				= 'i';
	/** The word is replaced by the other word without asking ("Change All" stores these). */
	public static final int AUTO_CHANGE_ACTION			= 'A';
	/** The user is asked whether to change the word to the other word. */
	public static final int CONDITIONAL_CHANGE_ACTION	= 'C';

	/**
	 * Looks a word up.
	 * @param word the word to find
	 * @param caseSensitive true for an exact match; false also finds entries differing only in case
	 * @param otherWord receives the other word of a change entry or, for a plain word found by a
	 * case-insensitive match, the spelling stored in the lexicon; left alone otherwise
	 * @return the entry's action code, or 0 when the word is not in the lexicon
	 */
	public int findWord(String word, boolean caseSensitive, StringBuffer otherWord);
}
