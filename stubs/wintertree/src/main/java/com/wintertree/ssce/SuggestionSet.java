// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

import java.util.ArrayList;

/**
 * The suggestions found for a word; SpellingSession.suggest is refused with the licence, so none
 * are added.
 */
public class SuggestionSet
{
	private final ArrayList<String>	_words = new ArrayList<String>();

	/**
	 * @param capacity the largest number of suggestions kept
	 */
	public SuggestionSet(int capacity)
	{
	}

	public int size()
	{
		return _words.size();
	}

	public String wordAt(int index)
	{
		return _words.get(index);
	}
}
