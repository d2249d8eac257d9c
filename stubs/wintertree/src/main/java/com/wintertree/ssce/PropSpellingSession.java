// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * A SpellingSession set up from Properties, which getProperties hands back with the current
 * option values so the session can be saved and made again. Keys:
 * <ul>
 * <li><code>userLexicons</code>: comma-separated file paths of user dictionaries
 * (FileTextLexicon: rewritten when a word is added; a missing file is created then).</li>
 * <li><code>minSuggestDepth</code>: the suggestion depth to start with, 0 to 100 (default 50).</li>
 * <li><code>option.caseSensitive</code>, <code>option.ignoreAllCapsWords</code>,
 * <code>option.ignoreCapitalizedWords</code>, <code>option.ignoreMixedCaseWords</code>,
 * <code>option.ignoreWordsWithDigits</code>, <code>option.reportDoubledWords</code>,
 * <code>option.splitHyphenatedWords</code>, <code>option.stripPossessives</code>,
 * <code>option.suggestSplitWords</code>, <code>option.ignoreDomainNames</code>: true or false;
 * a missing key keeps the SpellingSession default.</li>
 * </ul>
 * In paths, <code>${name}</code> is replaced by the system property name (e.g.
 * <code>${user.home}</code>). The lexicons are searched in this order: the temporary lexicon
 * (a MemTextLexicon, replaceable with setTempLexicon), the user lexicons.
 * A lexicon that can't be read is left out, with a message on standard error.
 */
public class PropSpellingSession extends SpellingSession
{
	public static final String USER_LEXICONS_PROP		= "userLexicons";
	public static final String MIN_SUGGEST_DEPTH_PROP	= "minSuggestDepth";

	public static final int DEFAULT_MIN_SUGGEST_DEPTH = 50;

	/** option code, property key */
	private static final Object[] OPTION_PROPS = {
		Integer.valueOf(CASE_SENSITIVE_OPT),			"option.caseSensitive",
		Integer.valueOf(IGNORE_ALL_CAPS_WORD_OPT),		"option.ignoreAllCapsWords",
		Integer.valueOf(IGNORE_CAPPED_WORD_OPT),		"option.ignoreCapitalizedWords",
		Integer.valueOf(IGNORE_MIXED_CASE_OPT),			"option.ignoreMixedCaseWords",
		Integer.valueOf(IGNORE_MIXED_DIGITS_OPT),		"option.ignoreWordsWithDigits",
		Integer.valueOf(REPORT_DOUBLED_WORD_OPT),		"option.reportDoubledWords",
		Integer.valueOf(SPLIT_HYPHENATED_WORDS_OPT),	"option.splitHyphenatedWords",
		Integer.valueOf(STRIP_POSSESSIVES_OPT),			"option.stripPossessives",
		Integer.valueOf(SUGGEST_SPLIT_WORDS_OPT),		"option.suggestSplitWords",
		Integer.valueOf(IGNORE_DOMAIN_NAMES_OPT),		"option.ignoreDomainNames"
	};

	private final Properties		_properties;
	private final WordComparator	_comparator = new TypographicalComparator();
	private MemTextLexicon			_tempLexicon;

	public PropSpellingSession(Properties props)
	{
		_properties = props != null ? props : new Properties();
		for (int i = 0; i < OPTION_PROPS.length; i += 2)
		{
			String value = _properties.getProperty((String) OPTION_PROPS[i + 1]);
			if (value != null)
				setOption(((Integer) OPTION_PROPS[i]).intValue(), Boolean.parseBoolean(value.trim()));
		}

		ArrayList<Lexicon> lexicons = new ArrayList<Lexicon>();
		_tempLexicon = new MemTextLexicon();
		lexicons.add(_tempLexicon);
		for (String name : _names(USER_LEXICONS_PROP))
		{
			try
			{
				lexicons.add(new FileTextLexicon(name));
			}
			catch (IOException ioe)
			{
				System.err.println("Spelling engine: user lexicon " + name + " left out: " + ioe);
			}
		}
		setLexicons(lexicons.toArray(new Lexicon[lexicons.size()]));
	}

	/**
	 * @return the comparator suggestions are rated with
	 */
	public WordComparator getComparator()
	{
		return _comparator;
	}

	/**
	 * @return the minSuggestDepth property, or DEFAULT_MIN_SUGGEST_DEPTH when it is missing or not
	 * a number
	 */
	public int getMinSuggestDepth()
	{
		String value = _properties.getProperty(MIN_SUGGEST_DEPTH_PROP);
		if (value != null)
		{
			try
			{
				return Math.max(0, Math.min(100, Integer.parseInt(value.trim())));
			}
			catch (NumberFormatException nfe)
			{
				// falls back to the default
			}
		}
		return DEFAULT_MIN_SUGGEST_DEPTH;
	}

	/**
	 * @return the properties the session was made from, with the option keys set to the current
	 * option values
	 */
	public Properties getProperties()
	{
		for (int i = 0; i < OPTION_PROPS.length; i += 2)
		{
			boolean flag = getOption(((Integer) OPTION_PROPS[i]).intValue());
			_properties.setProperty((String) OPTION_PROPS[i + 1], String.valueOf(flag));
		}
		return _properties;
	}

	public synchronized MemTextLexicon getTempLexicon()
	{
		return _tempLexicon;
	}

	/**
	 * Puts lexicon in the place of the current temporary lexicon (first in the search order when
	 * that one was removed from the session); null removes the temporary lexicon.
	 */
	public synchronized void setTempLexicon(MemTextLexicon lexicon)
	{
		List<Lexicon> lexicons = new ArrayList<Lexicon>(Arrays.asList(getLexicons()));
		int at = lexicons.indexOf(_tempLexicon);
		if (at >= 0)
			lexicons.remove(at);
		else
			at = 0;
		if (lexicon != null)
			lexicons.add(at, lexicon);
		_tempLexicon = lexicon;
		setLexicons(lexicons.toArray(new Lexicon[lexicons.size()]));
	}

	/**
	 * @return the session's lexicons kept in files, in search order
	 */
	public FileTextLexicon[] getUserLexicons()
	{
		ArrayList<FileTextLexicon> userLexicons = new ArrayList<FileTextLexicon>();
		for (Lexicon lexicon : getLexicons())
		{
			if (lexicon instanceof FileTextLexicon)
				userLexicons.add((FileTextLexicon) lexicon);
		}
		return userLexicons.toArray(new FileTextLexicon[userLexicons.size()]);
	}

	/**
	 * @return the comma-separated entries of the property, ${name} expanded
	 */
	private List<String> _names(String key)
	{
		ArrayList<String> names = new ArrayList<String>();
		String value = _properties.getProperty(key);
		if (value != null)
		{
			for (String name : value.split(","))
			{
				name = _expand(name.trim());
				if (name.length() > 0)
					names.add(name);
			}
		}
		return names;
	}

	private static String _expand(String text)
	{
		StringBuilder result = new StringBuilder();
		int from = 0;
		int start;
		while ((start = text.indexOf("${", from)) >= 0)
		{
			int end = text.indexOf('}', start + 2);
			if (end < 0)
				break;
			String value = System.getProperty(text.substring(start + 2, end));
			result.append(text, from, start).append(value != null ? value : text.substring(start, end + 1));
			from = end + 1;
		}
		return result.append(text.substring(from)).toString();
	}
}
