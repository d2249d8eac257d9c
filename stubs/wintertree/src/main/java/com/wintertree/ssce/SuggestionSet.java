// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

import java.util.ArrayList;

/**
 * The best suggestions found for a word, at most a fixed number, ordered from the highest
 * similarity score down (equal scores keep the order they were added in).
 */
public class SuggestionSet
{
	private final int				_capacity;
	private final ArrayList<String>	_words = new ArrayList<String>();
	private final ArrayList<Integer>	_scores = new ArrayList<Integer>();

	/**
	 * @param capacity the largest number of suggestions kept
	 */
	public SuggestionSet(int capacity)
	{
		_capacity = Math.max(0, capacity);
	}

	/**
	 * Adds a suggestion with its score (0 to 100). A word already present keeps the higher of its
	 * two scores; when the set is full the lowest-scored word drops out.
	 */
	public void add(String word, int score)
	{
		int old = _words.indexOf(word);
		if (old >= 0)
		{
			if (_scores.get(old).intValue() >= score)
				return;
			_words.remove(old);
			_scores.remove(old);
		}
		int at = 0;
		while (at < _scores.size() && _scores.get(at).intValue() >= score)
			at++;
		if (at >= _capacity)
			return;
		_words.add(at, word);
		_scores.add(at, Integer.valueOf(score));
		if (_words.size() > _capacity)
		{
			_words.remove(_words.size() - 1);
			_scores.remove(_scores.size() - 1);
		}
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
