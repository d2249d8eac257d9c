// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

/**
 * Rates how alike two words are; SpellingSession.suggest keeps the lexicon words rated closest to
 * a misspelled word.
 */
public interface WordComparator
{
	/**
	 * @return the similarity of the two words, from 0 (nothing alike) to 100 (identical)
	 */
	public int compare(String word1, String word2);
}
