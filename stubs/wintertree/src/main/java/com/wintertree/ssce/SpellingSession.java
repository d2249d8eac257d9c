// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

import java.util.HashSet;
import java.util.Locale;

/**
 * The spelling engine: checks the words a WordParser supplies against the session's lexicons and
 * suggests replacements. The option and result codes are the values the plugin tests for.
 *
 * Both check and suggest need an accepted licence key (see LicenseKey). This replacement accepts
 * none, so check returns LICENSE_ERROR_RSLT | END_OF_TEXT_RSLT without looking at the text (the
 * end-of-text bit makes callers that only know the word results stop without changing anything)
 * and suggest adds nothing; the refusal is reported once on standard error.
 */
public class SpellingSession
{
	// Options (getOption/setOption)
	/** Lexicon case must be kept: "canada" is reported when the lexicon holds "Canada". */
	public static final int CASE_SENSITIVE_OPT			= 0x1;
	/** Words in capitals only (ASAP) are not checked. */
	public static final int IGNORE_ALL_CAPS_WORD_OPT	= 0x2;
	/** Words starting with a capital (Canada) are not checked. */
	public static final int IGNORE_CAPPED_WORD_OPT		= 0x4;
	/** Words with a capital after the first letter (SuperBase) are not checked. */
	public static final int IGNORE_MIXED_CASE_OPT		= 0x8;
	/** Words holding digits (Y2K) are not checked. */
	public static final int IGNORE_MIXED_DIGITS_OPT		= 0x10;
	/** A word repeated with only white space between (the the) is reported. */
	public static final int REPORT_DOUBLED_WORD_OPT		= 0x40;
	/** Parsers treat the parts of a hyphenated word as separate words. */
	public static final int SPLIT_HYPHENATED_WORDS_OPT	= 0x1000;
	/** "'s" and a final "'" after s are taken off before a word is looked up. */
	public static final int STRIP_POSSESSIVES_OPT		= 0x4000;
	/** suggest also offers a word split in two words (icecream: ice cream). */
	public static final int SUGGEST_SPLIT_WORDS_OPT		= 0x8000;
	/** Domain names and mail addresses (sample-site.example) are not checked. */
	public static final int IGNORE_DOMAIN_NAMES_OPT		= 0x10000;

	// Results of check (bits)
	/** Only returned internally: the word is fine. */
	public static final int OK_RSLT							= 0;
	/** The word should be replaced without asking by the word put in the buffer. */
	public static final int AUTO_CHANGE_WORD_RSLT			= 0x1;
	/** The user should be asked to change the word to the word put in the buffer. */
	public static final int CONDITIONALLY_CHANGE_WORD_RSLT	= 0x2;
	/** The word repeats the previous one. */
	public static final int DOUBLED_WORD_RSLT				= 0x4;
	/** No words are left to check. */
	public static final int END_OF_TEXT_RSLT				= 0x8;
	/** The word is in none of the lexicons. */
	public static final int MISSPELLED_WORD_RSLT			= 0x10;
	/** The word has mixed case and is in none of the lexicons. */
	public static final int MIXED_CASE_WORD_RSLT			= 0x20;
	/** The word holds digits and is in none of the lexicons. */
	public static final int MIXED_DIGITS_WORD_RSLT			= 0x40;
	/** The word is in a lexicon with other capitals, put in the buffer. */
	public static final int UNCAPPED_WORD_RSLT				= 0x80;
	/** The licence key was refused: nothing was checked (always with END_OF_TEXT_RSLT). */
	public static final int LICENSE_ERROR_RSLT				= 0x100;

	/** Depth used for the replacement proposed with the mixed-case and digits results. */
	protected static final int DEFAULT_SUGGEST_DEPTH = 50;

	private static final int NOT_FOUND = -1;

	private static boolean _didReportLicence;

	private int			_options;
	private Lexicon[]	_lexicons = new Lexicon[0];

	/**
	 * A session with no lexicons and the options case sensitive, report doubled words, split
	 * hyphenated words, strip possessives, suggest split words and ignore domain names.
	 */
	public SpellingSession()
	{
		_options = CASE_SENSITIVE_OPT | REPORT_DOUBLED_WORD_OPT | SPLIT_HYPHENATED_WORDS_OPT
			| STRIP_POSSESSIVES_OPT | SUGGEST_SPLIT_WORDS_OPT | IGNORE_DOMAIN_NAMES_OPT;
	}

	public synchronized boolean getOption(int option)
	{
		return (_options & option) != 0;
	}

	public synchronized void setOption(int option, boolean flag)
	{
		if (flag)
			_options |= option;
		else
			_options &= ~option;
	}

	/**
	 * @return the lexicons in the order they are searched (a copy)
	 */
	public synchronized Lexicon[] getLexicons()
	{
		return _lexicons.clone();
	}

	public synchronized void setLexicons(Lexicon[] lexicons)
	{
		_lexicons = lexicons == null ? new Lexicon[0] : lexicons.clone();
	}

	/**
	 * Checks words from the parser's current word on, moving the parser past every word that is
	 * fine, and stops at the first problem word, which stays the parser's current word.
	 * @param parser supplies the words
	 * @param replWord cleared, then receives the proposed replacement for the change and
	 * capitalization results (and a suggestion for the mixed-case and digits results, if any)
	 * @return the result bits: one problem result, END_OF_TEXT_RSLT when the text was checked to
	 * its end, or LICENSE_ERROR_RSLT | END_OF_TEXT_RSLT when the licence key is refused
	 */
	public int check(WordParser parser, StringBuffer replWord)
	{
		replWord.setLength(0);
		if (!LicenseKey.isKeyAccepted())
		{
			_reportLicenceRefusal();
			return LICENSE_ERROR_RSLT | END_OF_TEXT_RSLT;
		}
		while (parser.hasMoreElements())
		{
			String word = parser.getWord();
			if (getOption(REPORT_DOUBLED_WORD_OPT) && _hasLetter(word))
			{
				String previous = parser.getPreviousWord();
				if (previous != null && previous.equalsIgnoreCase(word))
					return DOUBLED_WORD_RSLT;
			}
			int result = checkWord(word, replWord);
			if (result != OK_RSLT)
				return result;
			parser.nextWord();
		}
		return END_OF_TEXT_RSLT;
	}

	/**
	 * Fills the set with the lexicon words the comparator rates at least 100 - depth alike to word
	 * (and with two-word splits when SUGGEST_SPLIT_WORDS_OPT is on), in the word's capitalization.
	 * @param depth how far to search, 0 to 100: larger finds less similar words
	 * @param comparator rates the words; null uses a TypographicalComparator
	 */
	public void suggest(String word, int depth, WordComparator comparator, SuggestionSet suggestions)
	{
		if (!LicenseKey.isKeyAccepted())
		{
			_reportLicenceRefusal();
			return;
		}
		if (word == null || word.length() == 0)
			return;
		if (comparator == null)
			comparator = new TypographicalComparator();
		depth = Math.max(0, Math.min(100, depth));
		int minScore = 100 - depth;
		HashSet<String> seen = new HashSet<String>();
		for (Lexicon lexicon : getLexicons())
		{
			for (String candidate : lexicon.getWords())
			{
				// The cost of an edit is at least 0.5 per character of length difference.
				int lengthDiff = Math.abs(candidate.length() - word.length());
				int longer = Math.max(candidate.length(), word.length());
				if (lengthDiff * 50 > depth * longer || candidate.equals(word) || !seen.add(candidate))
					continue;
				int score = comparator.compare(word, candidate);
				if (score >= minScore)
					suggestions.add(_matchCase(word, candidate), score);
			}
		}
		if (getOption(SUGGEST_SPLIT_WORDS_OPT))
		{
			for (int i = 1; i < word.length(); i++)
			{
				String first = word.substring(0, i);
				String second = word.substring(i);
				if (_isWord(first) && _isWord(second))
				{
					String split = first + " " + second;
					int score = comparator.compare(word, split);
					if (score >= minScore)
						suggestions.add(split, score);
				}
			}
		}
	}

	/**
	 * @return word without a possessive ending ("'s", or the "'" after a final s; the typographic
	 * apostrophe too)
	 */
	public String stripPossessives(String word)
	{
		if (word == null)
			return null;
		int n = word.length();
		if (n > 2 && _isApostrophe(word.charAt(n - 2)) && (word.charAt(n - 1) == 's' || word.charAt(n - 1) == 'S'))
			return word.substring(0, n - 2);
		if (n > 2 && _isApostrophe(word.charAt(n - 1)) && (word.charAt(n - 2) == 's' || word.charAt(n - 2) == 'S'))
			return word.substring(0, n - 1);
		return word;
	}

	/**
	 * Checks one word against the options and lexicons.
	 * @return OK_RSLT or one problem result; replWord receives the replacement, if any
	 */
	protected int checkWord(String word, StringBuffer replWord)
	{
		if (!_hasLetter(word))
			return OK_RSLT;
		if (getOption(IGNORE_DOMAIN_NAMES_OPT) && _isDomainName(word))
			return OK_RSLT;
		boolean hasDigit = _hasDigit(word);
		if (hasDigit && getOption(IGNORE_MIXED_DIGITS_OPT))
			return OK_RSLT;
		boolean isMixedCase = false;
		if (_isAllCaps(word))
		{
			if (getOption(IGNORE_ALL_CAPS_WORD_OPT))
				return OK_RSLT;
		}
		else
		{
			isMixedCase = _isMixedCase(word);
			if (isMixedCase && getOption(IGNORE_MIXED_CASE_OPT))
				return OK_RSLT;
		}
		if (Character.isUpperCase(word.charAt(0)) && getOption(IGNORE_CAPPED_WORD_OPT))
			return OK_RSLT;

		String lookUp = word.replace('\u2019', '\'');
		if (getOption(STRIP_POSSESSIVES_OPT))
			lookUp = stripPossessives(lookUp);
		String suffix = word.substring(lookUp.length());
		int result = _lookUp(lookUp, suffix, replWord);
		if (result != NOT_FOUND)
			return result;

		// A compound is fine when each of its parts is.
		String[] parts = lookUp.split("[-./@]+");
		if (parts.length > 1)
		{
			boolean allFine = true;
			StringBuffer scratch = new StringBuffer();
			for (int i = 0; allFine && i < parts.length; i++)
			{
				scratch.setLength(0);
				allFine = parts[i].length() == 0 || checkWord(parts[i], scratch) == OK_RSLT;
			}
			if (allFine)
				return OK_RSLT;
		}

		if (isMixedCase || hasDigit)
		{
			SuggestionSet best = new SuggestionSet(1);
			suggest(word, DEFAULT_SUGGEST_DEPTH, null, best);
			if (best.size() > 0)
				replWord.append(best.wordAt(0));
			return isMixedCase ? MIXED_CASE_WORD_RSLT : MIXED_DIGITS_WORD_RSLT;
		}
		return MISSPELLED_WORD_RSLT;
	}

	/**
	 * Looks the word up exactly, then ignoring case.
	 * @return a result, or NOT_FOUND
	 */
	private int _lookUp(String word, String suffix, StringBuffer replWord)
	{
		Lexicon[] lexicons = getLexicons();
		StringBuffer other = new StringBuffer();
		for (Lexicon lexicon : lexicons)
		{
			other.setLength(0);
			int action = lexicon.findWord(word, true, other);
			if (action != 0)
				return _actionResult(action, word, other.toString(), suffix, replWord);
		}
		for (Lexicon lexicon : lexicons)
		{
			other.setLength(0);
			int action = lexicon.findWord(word, false, other);
			if (action == 0)
				continue;
			if (action != Lexicon.IGNORE_ACTION)
				return _actionResult(action, word, other.toString(), suffix, replWord);
			String stored = other.length() > 0 ? other.toString() : word;
			if (!getOption(CASE_SENSITIVE_OPT) || _isCaseVariantOf(word, stored))
				return OK_RSLT;
			replWord.append(stored).append(suffix);
			return UNCAPPED_WORD_RSLT;
		}
		return NOT_FOUND;
	}

	private static int _actionResult(int action, String word, String otherWord, String suffix, StringBuffer replWord)
	{
		if (action == Lexicon.AUTO_CHANGE_ACTION || action == Lexicon.CONDITIONAL_CHANGE_ACTION)
		{
			replWord.append(_matchCase(word, otherWord)).append(suffix);
			return action == Lexicon.AUTO_CHANGE_ACTION ? AUTO_CHANGE_WORD_RSLT : CONDITIONALLY_CHANGE_WORD_RSLT;
		}
		return OK_RSLT;
	}

	/**
	 * @return whether word is an acceptable capitalization of the lexicon spelling stored: the
	 * spelling itself, all capitals, or the spelling with a capital first letter
	 */
	private static boolean _isCaseVariantOf(String word, String stored)
	{
		if (word.equals(stored) || _isAllCaps(word))
			return true;
		return word.equals(Character.toUpperCase(stored.charAt(0)) + stored.substring(1));
	}

	/**
	 * @return whether the word is a plain lexicon word in any case
	 */
	private boolean _isWord(String word)
	{
		for (Lexicon lexicon : getLexicons())
		{
			if (lexicon.findWord(word, false, null) == Lexicon.IGNORE_ACTION)
				return true;
		}
		return false;
	}

	/**
	 * @return candidate written in capitals when word is, with a capital first letter when word has
	 * one, else unchanged
	 */
	private static String _matchCase(String word, String candidate)
	{
		if (candidate.length() == 0)
			return candidate;
		if (word.length() > 1 && _isAllCaps(word))
			return candidate.toUpperCase(Locale.ROOT);
		if (Character.isUpperCase(word.charAt(0)))
			return Character.toUpperCase(candidate.charAt(0)) + candidate.substring(1);
		return candidate;
	}

	private static boolean _hasLetter(String word)
	{
		for (int i = 0; i < word.length(); i++)
		{
			if (Character.isLetter(word.charAt(i)))
				return true;
		}
		return false;
	}

	private static boolean _hasDigit(String word)
	{
		for (int i = 0; i < word.length(); i++)
		{
			if (Character.isDigit(word.charAt(i)))
				return true;
		}
		return false;
	}

	/** letters, none of them lower case */
	private static boolean _isAllCaps(String word)
	{
		boolean hasLetter = false;
		for (int i = 0; i < word.length(); i++)
		{
			char c = word.charAt(i);
			if (Character.isLowerCase(c))
				return false;
			hasLetter |= Character.isLetter(c);
		}
		return hasLetter;
	}

	/** a lower-case letter and a capital after the first character */
	private static boolean _isMixedCase(String word)
	{
		boolean hasLower = false;
		boolean hasInnerCap = false;
		for (int i = 0; i < word.length(); i++)
		{
			char c = word.charAt(i);
			hasLower |= Character.isLowerCase(c);
			hasInnerCap |= i > 0 && Character.isUpperCase(c);
		}
		return hasLower && hasInnerCap;
	}

	/** a mail address, or dotted parts whose last has two letters or more */
	private static boolean _isDomainName(String word)
	{
		if (word.indexOf('@') > 0)
			return true;
		int dot = word.lastIndexOf('.');
		if (dot <= 0)
			return false;
		int letters = 0;
		for (int i = dot + 1; i < word.length(); i++)
		{
			if (Character.isLetter(word.charAt(i)))
				letters++;
		}
		return letters >= 2;
	}

	private static boolean _isApostrophe(char c)
	{
		return c == '\'' || c == '\u2019';
	}

	private static synchronized void _reportLicenceRefusal()
	{
		if (!_didReportLicence)
		{
			_didReportLicence = true;
			System.err.println("Spelling engine: " + LicenseKey.refusalReason() + "; spell checking is unavailable.");
		}
	}
}
