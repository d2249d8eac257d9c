// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

/**
 * The spelling session: its options and lexicons. The option and result codes are the values the
 * plugin tests for.
 *
 * Checking and suggesting need an accepted licence key (see LicenseKey). This replacement accepts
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
	 * Refuses: the licence key is not accepted.
	 * @param replWord cleared
	 * @return LICENSE_ERROR_RSLT | END_OF_TEXT_RSLT
	 */
	public int check(WordParser parser, StringBuffer replWord)
	{
		replWord.setLength(0);
		_reportLicenceRefusal();
		return LICENSE_ERROR_RSLT | END_OF_TEXT_RSLT;
	}

	/**
	 * Refuses: the licence key is not accepted, so no suggestion is added.
	 */
	public void suggest(String word, int depth, WordComparator comparator, SuggestionSet suggestions)
	{
		_reportLicenceRefusal();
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
