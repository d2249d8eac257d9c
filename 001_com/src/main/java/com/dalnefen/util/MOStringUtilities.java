package com.dalnefen.util;

import java.text.Normalizer;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static string helpers.
 *
 * A "word" here is a run of characters that are not whitespace, as decided by
 * {@link #isWhitespaceChar(char)}; punctuation belongs to the word it touches, so in
 * "key=value, x" the words are "key=value," and "x". Offsets are String indexes; word ends are
 * exclusive, so {@code text.substring(start, end)} gives the word.
 */
public class MOStringUtilities
{
  /** Characters that cannot appear in a file name on one of the supported hosts. */
  private static final String UNSAFE_FILENAME_CHARS = "/\\:*?\"<>|";

  /** Combining marks left over once accented characters are decomposed. */
  private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");

  private MOStringUtilities()
  {
  }

  /**
   * Returns true for white space: the characters {@link Character#isWhitespace(char)} accepts
   * (space, tab, line and paragraph ends, ...) and the non-breaking spaces.
   */
  public static boolean isWhitespaceChar(char c)
  {
    // isSpaceChar adds the no-break spaces U+00A0, U+2007 and U+202F, which isWhitespace leaves
    // out.
    return Character.isWhitespace(c) || Character.isSpaceChar(c);
  }

  /** Returns true if the string is empty or made only of white space; false for null. */
  public static boolean isWhitespaceString(String str)
  {
    // Null is not white space, so callers that mean "blank or null" must test for null themselves.
    if (str == null)
    {
      return false;
    }
    for (int i = 0; i < str.length(); i++)
    {
      if (!isWhitespaceChar(str.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }

  /** Returns true for characters that make up the words of a text: letters and digits. */
  public static boolean isWordChar(char c)
  {
    return Character.isLetterOrDigit(c);
  }

  /**
   * Returns the string without the white space at both ends, as {@link #isWhitespaceChar(char)}
   * defines it (so non-breaking spaces go too). Null gives null.
   */
  public static String trim(String str)
  {
    if (str == null)
    {
      return null;
    }
    int start = 0;
    int end = str.length();
    while (start < end && isWhitespaceChar(str.charAt(start)))
    {
      start++;
    }
    // The end > start bound keeps this loop from rescanning what the first loop skipped. An
    // all-white-space string gives "".
    while (end > start && isWhitespaceChar(str.charAt(end - 1)))
    {
      end--;
    }
    return str.substring(start, end);
  }

  /**
   * Returns the offset of the first non-white-space character at or after fromIndex, or -1 if
   * there is none (also when text is null or fromIndex is past the end). A negative fromIndex
   * counts as 0.
   */
  public static int findOffsetOfNextWordStart(String text, int fromIndex)
  {
    if (text == null)
    {
      return -1;
    }
    for (int i = Math.max(fromIndex, 0); i < text.length(); i++)
    {
      if (!isWhitespaceChar(text.charAt(i)))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the offset just past the word at fromIndex: the first white space at or after
   * fromIndex, or the length of the text when the word runs to its end. Returns -1 when text is
   * null or fromIndex lies outside 0..length.
   */
  public static int findOffsetOfWordEnd(String text, int fromIndex)
  {
    // fromIndex equal to the length is allowed and simply returns the length.
    if (text == null || fromIndex < 0 || fromIndex > text.length())
    {
      return -1;
    }
    int i = fromIndex;
    // If fromIndex is on white space, fromIndex itself comes back: an empty word.
    while (i < text.length() && !isWhitespaceChar(text.charAt(i)))
    {
      i++;
    }
    return i;
  }

  /**
   * Returns the start of the word nWords before the word at fromIndex. With nWords 0 that is the
   * start of the word containing fromIndex, or, if fromIndex is on white space, of the last word
   * before it. When fewer words precede, the start of the first word is returned. Returns -1 if
   * no word lies at or before fromIndex, or if text is null, fromIndex is negative or nWords
   * negative. A fromIndex past the end counts as the last character.
   */
  public static int findOffsetOfPriorWord(String text, int fromIndex, int nWords)
  {
    if (text == null || fromIndex < 0 || nWords < 0 || text.length() == 0)
    {
      return -1;
    }
    // Clamping lets a fromIndex past the end land on the last character instead of failing.
    int i = Math.min(fromIndex, text.length() - 1);
    while (i >= 0 && isWhitespaceChar(text.charAt(i)))
    {
      i--;
    }
    if (i < 0)
    {
      return -1;
    }
    int retVal = _startOfWordAt(text, i);
    for (int n = 0; n < nWords; n++)
    {
      // retVal - 1 is the character just before a word start, so it is white space or there is
      // none (-1).
      int j = retVal - 1;
      while (j >= 0 && isWhitespaceChar(text.charAt(j)))
      {
        j--;
      }
      if (j < 0)
      {
        // Fewer words precede, so the start of the first word is kept.
        break;
      }
      retVal = _startOfWordAt(text, j);
    }
    return retVal;
  }

  /**
   * Returns the end (exclusive) of the word nWords after the word at fromIndex. With nWords 0
   * that is the end of the word containing fromIndex, or, if fromIndex is on white space, of the
   * next word after it. When fewer words follow, the end of the last word is returned. Returns
   * -1 if no word lies at or after fromIndex, or if text is null or nWords negative. A negative
   * fromIndex counts as 0.
   */
  public static int findOffsetOfSubsequentWord(String text, int fromIndex, int nWords)
  {
    if (text == null || nWords < 0)
    {
      return -1;
    }
    int start = findOffsetOfNextWordStart(text, fromIndex);
    if (start < 0)
    {
      return -1;
    }
    int retVal = findOffsetOfWordEnd(text, start);
    for (int n = 0; n < nWords; n++)
    {
      // retVal is a word end, either white space or the length, so the next word is searched from
      // there. For "a bc d" with fromIndex 0 and nWords 1: the first word ends at 1, the next
      // starts at 2 and ends at 4, and 4 is returned.
      start = findOffsetOfNextWordStart(text, retVal);
      if (start < 0)
      {
        break;
      }
      retVal = findOffsetOfWordEnd(text, start);
    }
    return retVal;
  }

  /**
   * Returns the first offset at which the two strings hold different characters. If one string
   * begins with the other, that is the length of the shorter one (so equal strings give their
   * length). A null string counts as empty.
   */
  public static int findOffsetAtWhichStringsDiverge(String str1, String str2)
  {
    int len1 = (str1 == null) ? 0 : str1.length();
    int len2 = (str2 == null) ? 0 : str2.length();
    int len = Math.min(len1, len2);
    int i = 0;
    // A null string has length 0 here, so len is 0 and charAt is never called on it.
    while (i < len && str1.charAt(i) == str2.charAt(i))
    {
      i++;
    }
    return i;
  }

  /**
   * Returns true if the strings are equal once accents and other diacritical marks are removed
   * and case is ignored, e.g. "Cafe" and "CAF\u00c9". Two nulls are equal; a null and a string
   * are not.
   */
  public static boolean areStringsEqualIgnoringDiacriticsAndCase(String str1, String str2)
  {
    if (str1 == null || str2 == null)
    {
      return str1 == str2;
    }
    // This quick test spares normalizing strings that already match.
    if (str1.equalsIgnoreCase(str2))
    {
      return true;
    }
    // NFD splits a character such as É into E plus a combining accent, which the pattern then
    // removes. Letters without a decomposition, such as ø, stay as they are.
    return _removeDiacritics(str1).equalsIgnoreCase(_removeDiacritics(str2));
  }

  /**
   * Returns a name that can be used for a file: characters unsafe in file names are replaced
   * with '_' (see {@link #replaceUnsafeFilenameCharsWith(String, char)}) and white space at
   * both ends is removed. Null gives null.
   */
  public static String createValidFilenameFromString(String str)
  {
    // Replacing runs before trimming. A leading or trailing tab or line end is a control
    // character, so it becomes '_' and is kept rather than trimmed.
    return trim(replaceUnsafeFilenameCharsWith(str, '_'));
  }

  /**
   * Returns the string with every character that is unsafe in a file name replaced with the
   * given one: the path separators '/' and '\\', the characters : * ? " &lt; &gt; | and control
   * characters. Null gives null.
   */
  public static String replaceUnsafeFilenameCharsWith(String str, char replacement)
  {
    if (str == null)
    {
      return null;
    }
    StringBuffer buff = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++)
    {
      char c = str.charAt(i);
      // isISOControl covers U+0000 to U+001F and U+007F to U+009F.
      if (UNSAFE_FILENAME_CHARS.indexOf(c) >= 0 || Character.isISOControl(c))
      {
        c = replacement;
      }
      buff.append(c);
    }
    return buff.toString();
  }

  /**
   * Replaces every match of the regular expression token in text with the replacement, taken
   * literally (so '$' and '\\' in it need no escaping). For a literal star pass "\\*". Null
   * text gives null; a null replacement counts as empty.
   */
  public static String replaceTokenWithStringInText(String token, String replacement, String text)
  {
    if (text == null)
    {
      return null;
    }
    String literal = Matcher.quoteReplacement(replacement == null ? "" : replacement);
    // token is compiled as a regular expression on every call; an invalid expression throws
    // PatternSyntaxException.
    return Pattern.compile(token).matcher(text).replaceAll(literal);
  }

  /**
   * Parses a list of whole numbers, as written by Set.toString() ("[3, 7]") or plainly
   * comma-separated ("3,7"), into a modifiable set of Long, in list order. Items that are not
   * numbers are skipped; null gives an empty set.
   */
  public static Set createIntegerSetFromString(String str)
  {
    Set retVal = new LinkedHashSet();
    Set items = createStringSetFromString(str);
    for (Object item : items)
    {
      try
      {
        // Numbers outside the long range also throw NumberFormatException and are skipped like any
        // other non-number.
        retVal.add(Long.valueOf((String) item));
      }
      catch (NumberFormatException nfe)
      {
        // not a number: skipped
      }
    }
    return retVal;
  }

  /**
   * Parses a list of strings, as written by Set.toString() ("[a, b]") or plainly
   * comma-separated ("a,b"), into a modifiable set in list order; see
   * {@link #parseCommaDelimitedStringToSet(String, Set)}. Null gives an empty set.
   */
  public static Set<String> createStringSetFromString(String str)
  {
    Set<String> retVal = new LinkedHashSet<String>();
    if (str != null)
    {
      String list = trim(str);
      // Brackets are removed only when both ends have one. In "[3, 7" the bracket stays, so "[3"
      // is not a number and is dropped by the integer parser.
      if (list.length() >= 2 && list.charAt(0) == '[' && list.charAt(list.length() - 1) == ']')
      {
        list = list.substring(1, list.length() - 1);
      }
      parseCommaDelimitedStringToSet(list, retVal);
    }
    return retVal;
  }

  /**
   * Splits the string at commas and adds each item, trimmed, to the set; empty items are
   * skipped. With an ordered set the items keep their order and repeats are dropped, e.g.
   * "slug, page,slug" adds "slug" and "page". Null adds nothing.
   */
  public static void parseCommaDelimitedStringToSet(String str, Set set)
  {
    if (str == null)
    {
      return;
    }
    // split drops trailing empty items, and empty items between commas are skipped below, so
    // "a,,b," adds only "a" and "b".
    String[] items = str.split(",");
    for (int i = 0; i < items.length; i++)
    {
      String item = trim(items[i]);
      if (item.length() > 0)
      {
        set.add(item);
      }
    }
  }

  /** Returns the start of the word holding the non-white-space character at index. */
  private static int _startOfWordAt(String text, int index)
  {
    int i = index;
    // Stopping at i > 0 keeps charAt(i - 1) inside the text when the word starts at 0.
    while (i > 0 && !isWhitespaceChar(text.charAt(i - 1)))
    {
      i--;
    }
    return i;
  }

  private static String _removeDiacritics(String str)
  {
    return COMBINING_MARKS.matcher(Normalizer.normalize(str, Normalizer.Form.NFD)).replaceAll("");
  }
}
