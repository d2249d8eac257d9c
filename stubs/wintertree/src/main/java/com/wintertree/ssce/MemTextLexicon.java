// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A lexicon held in memory; entries keep the order they were added in.
 */
public class MemTextLexicon implements EditableLexicon
{
	/**
	 * One lexicon entry: action code and, for the change actions, the other word.
	 */
	protected static class Entry
	{
		final String	word;
		final int		action;
		final String	otherWord;

		Entry(String aword, int anaction, String another)
		{
			word = aword;
			action = anaction;
			otherWord = another;
		}
	}

	private final LinkedHashMap<String, Entry>	_entries = new LinkedHashMap<String, Entry>();
	/** lower-case word to the stored spellings having it */
	private final HashMap<String, List<String>>	_spellingsByLowerCase = new HashMap<String, List<String>>();

	public MemTextLexicon()
	{
	}

	public void addWord(String word) throws IOException
	{
		addWord(word, IGNORE_ACTION, null);
	}

	/**
	 * A word can't be empty or hold tabs or line breaks (the text file format separates fields with
	 * them); for a change action the other word is required.
	 */
	public void addWord(String word, int action, String otherWord) throws IOException
	{
		if (word == null || word.length() == 0 || _hasSeparator(word))
			throw new IllegalArgumentException("Not a lexicon word: \"" + word + "\"");
		if (action != IGNORE_ACTION)
		{
			if (action != AUTO_CHANGE_ACTION && action != CONDITIONAL_CHANGE_ACTION)
				throw new IllegalArgumentException("Unknown lexicon action: " + action);
			if (otherWord == null || _hasSeparator(otherWord))
				throw new IllegalArgumentException("Not a replacement: \"" + otherWord + "\"");
		}
		putEntry(word, action, otherWord);
	}

	public synchronized void deleteWord(String word) throws IOException
	{
		Entry entry = _entries.remove(word);
		if (entry != null)
		{
			String lower = word.toLowerCase(Locale.ROOT);
			List<String> spellings = _spellingsByLowerCase.get(lower);
			spellings.remove(word);
			if (spellings.isEmpty())
				_spellingsByLowerCase.remove(lower);
		}
	}

	public synchronized int findWord(String word, boolean caseSensitive, StringBuffer otherWord)
	{
		if (word == null)
			return 0;
		Entry entry = _entries.get(word);
		if (entry == null && !caseSensitive)
		{
			List<String> spellings = _spellingsByLowerCase.get(word.toLowerCase(Locale.ROOT));
			if (spellings != null)
			{
				// An all-lower-case spelling fits any capitalization, so it is preferred.
				String found = spellings.get(0);
				for (String spelling : spellings)
				{
					if (spelling.equals(spelling.toLowerCase(Locale.ROOT)))
					{
						found = spelling;
						break;
					}
				}
				entry = _entries.get(found);
			}
		}
		if (entry == null)
			return 0;
		if (otherWord != null)
		{
			if (entry.action != IGNORE_ACTION)
				otherWord.append(entry.otherWord);
			else if (!entry.word.equals(word))
				otherWord.append(entry.word);
		}
		return entry.action;
	}

	/**
	 * Stores an entry without checking it; a word already present is replaced.
	 */
	protected synchronized void putEntry(String word, int action, String otherWord)
	{
		Entry old = _entries.put(word, new Entry(word, action, action == IGNORE_ACTION ? null : otherWord));
		if (old == null)
		{
			String lower = word.toLowerCase(Locale.ROOT);
			List<String> spellings = _spellingsByLowerCase.get(lower);
			if (spellings == null)
			{
				spellings = new ArrayList<String>(1);
				_spellingsByLowerCase.put(lower, spellings);
			}
			spellings.add(word);
		}
	}

	/**
	 * @return a copy of the entries in the order they were added
	 */
	protected synchronized List<Entry> entries()
	{
		return new ArrayList<Entry>(_entries.values());
	}

	private static boolean _hasSeparator(String text)
	{
		return text.indexOf('\t') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0;
	}
}
