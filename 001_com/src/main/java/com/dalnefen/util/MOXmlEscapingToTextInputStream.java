/*
 * Turns character escapes in a byte stream, such as "&lt;" or "&#65;", into the characters they
 * stand for, using the pass-by-pass parsing of the substitution stream it extends. Each
 * parseBuffer call scans bytes until one escape sequence has been read, or until an '&' turns up
 * after other bytes; that '&' is left to start the next pass. An '&' at the start of a pass sets
 * the buffer's mark and escaped flag. Later bytes are consumed under the mark until ';' or
 * whitespace, and then the marked text is decoded and placed in a substitute buffer. Line breaks
 * met outside a sequence are counted across passes.
 */
package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MOXmlEscapingToTextInputStream extends MOTextSubstitutionInputStream
{
  public MOXmlEscapingToTextInputStream(File file) throws IOException
  {
    super(file);
    _init();
  }

  public MOXmlEscapingToTextInputStream(byte[] data)
  {
    super(data);
    _init();
  }

  public MOXmlEscapingToTextInputStream(InputStream stream) throws IOException
  {
    super(stream);
    _init();
  }

  public MOXmlEscapingToTextInputStream(InputStream stream,
                                        IndexTransformation indexTransformation) throws IOException
  {
    super(stream, indexTransformation);
    _init();
  }

  /**
   * Counts '\r' and '\n' bytes separately, so "\r\n" adds 2. A line break that ends an escape
   * sequence is read under the mark and is not counted.
   */
  public int getCountOfLineEndings()
  {
    return _lineEndingCount;
  }

  /**
   * Runs one pass, with iteration counting bytes from the pass's start. For "ab&lt;c", pass one
   * reads 'a' and 'b', then meets '&' at iteration 2 and stops so it is read again. Pass two marks
   * the '&', reads "lt", decodes at ';' and substitutes "<". Pass three reads 'c'.
   */
  public boolean parseBuffer(Buffer buffer)
  {
    boolean done = false;
    int     iteration = 0;
    StringBuffer subStrBuff = new StringBuffer(256);
    while( buffer.canExamineNextByte() && !done )
    {
      // Each byte is cast on its own, so only ASCII markers such as '&', ';', CR and LF can match.
      // Bytes of 0x80 and above become chars from U+FF80 up and never match.
      byte curByte = buffer.examineNextByte();
      if (buffer.isMarkSet())
      {
        done = processCharacterWithMarkSet((char) curByte, buffer, subStrBuff, iteration);
      }
      else
      {
        done = processCharacter((char) curByte, buffer, subStrBuff, iteration);
      }
      iteration++;
    }
    // Only a pass that completed a sequence has appended text, so a substitute buffer holds at
    // most one decoded sequence.
    if (subStrBuff.length() > 0)
    {
      setSubstituteBuffer(new Buffer(subStrBuff.toString()));
    }
    // The result depends only on the bytes left in the buffer, not on whether this pass decoded a
    // sequence.
    return buffer.hasNextByte();
  }

  /**
   * Numeric forms such as "&#65;" give "A" and "&#x41;" becomes "0x41" for Integer.decode, also
   * "A"; a sequence ended by whitespace is returned unchanged, and an unknown name gives null.
   */
  protected String decodeEscapeSequence(String escSeq)
  {
    String retVal = null;
    if (escSeq.startsWith("&#"))
    {
        // Find out if the escape sequence is numeric or hex
      int len = escSeq.length();
      // A numeric sequence needs at least one character between "&#" and the terminator. "&#;"
      // (length 3) is left undecoded and returns null, so the caller keeps it.
      if (len > 3)
      {
        // Strips "&#" and the last character, which is the terminator, so "&#65;" and "&#65 " both
        // give "65".
        String numValue = escSeq.substring(2, len - 1);
        char thirdChar = escSeq.charAt(2);
        if (thirdChar == 'x' || thirdChar == 'X' )
        {
          // Integer.decode reads "0x41" as hex but not "x41", so a '0' is prepended: "&#x41;"
          // becomes "0x41", which is 65.
          numValue = new StringBuffer().append("0")
                                       .append(numValue).toString();
        }
        // Decimal text goes through parseInt. Text that is not a number in either form makes the
        // call throw NumberFormatException, for example "&#ab;".
        Character decodedChar = (char) ((thirdChar == 'x' || thirdChar == 'X')
                                        ? Integer.decode(numValue).intValue()
                                        : Integer.parseInt(numValue, 10));
        retVal = new StringBuffer().append("").append(decodedChar).toString();
      }
    }
    else if (MOStringUtilities.isWhitespaceChar(escSeq.charAt(escSeq.length() - 1)))
    {
      // A non-numeric sequence cut off by whitespace, such as "&amp " with its trailing space, is
      // returned as read, space included. Numeric sequences were handled above even when
      // whitespace ends them.
      retVal = escSeq;
    }
    else
    {
      // Only ';'-terminated non-numeric text reaches the table, whose keys include the ';'.
      retVal = decodeNamedEscapeSequence(escSeq);
    }
    return retVal;
  }

  protected String decodeNamedEscapeSequence(String seqName)
  {
    String retVal = null;
    // Entries are pairs, with the sequence at an even index and its replacement after it. The
    // match is exact and case-sensitive, so "&Auml;" and "&auml;" differ, and the search stops at
    // the first hit.
    for( int i = 0; (i < _htmlConversions.length) && (retVal == null); i += 2)
    {
      if (_htmlConversions[i].equals(seqName))
      {
        retVal = _htmlConversions[i + 1];
      }
    }
    return retVal;
  }

  /**
   * This is the only terminator besides whitespace, which processCharacterWithMarkSet checks
   * separately.
   */
  protected boolean isEndOfEscapeChar(char theChar)
  {
    return theChar == ';';
  }

  protected boolean processCharacter(char theChar, Buffer buffer, StringBuffer subBuffer, int iteration)
  {
    boolean done = false;
    if (shouldDecodeFromChar(theChar))
    {
      // Only the first byte of a pass may start a sequence, so the mark always sits at the pass's
      // start and nothing precedes it in that pass.
      if (iteration == 0)
      {
        buffer.setMark();
        // Only '&' sets the escaped flag, and processCharacterWithMarkSet requires that flag
        // before it will end a sequence.
        if (theChar == '&')
        {
          buffer.setEscaped(true);
        }
      }
      else
      {
        // End this pass so the escape sequence starts the next one.
        buffer.prepareToReexamineTheLastByte();
        done = true;
      }
    }
    else if ((theChar == '\r') || (theChar == '\n'))
    {
      // Count the end of lines
      _lineEndingCount++;
    }
    // Plain bytes and a just-marked '&' return false, so the pass keeps scanning.
    return done;
  }

  protected boolean processCharacterWithMarkSet(char theChar,
                                                Buffer buffer,
                                                StringBuffer subBuffer, int iteration)
  {
    // Bytes before the terminator are simply consumed, including another '&'. "&a&amp;" is read as
    // one sequence, fails the lookup and is kept whole.
    boolean done = false;
    // The sequence ends at ';' or whitespace; the terminating character is included in the string
    // read from the mark, so "&amp;" is looked up with its semicolon.
    if (buffer.isEscaped() &&
        (isEndOfEscapeChar(theChar) ||
         MOStringUtilities.isWhitespaceChar(theChar)))
    {
      // Decode the escape sequence and continue; unknown sequences are kept as they are.
      String escSeq = buffer.getStringFromMark();
      // The string runs from the '&' to the current byte; decodeEscapeSequence relies on its last
      // character being the ';' or the whitespace.
      String decoded = decodeEscapeSequence(escSeq);
      subBuffer.append(decoded != null ? decoded : escSeq);
      // Resetting the flag and the mark sends later bytes back through processCharacter, where a
      // new '&' can start the next sequence.
      buffer.setEscaped(false);
      buffer.skipPendingBytes();
      buffer.clearMark();
        // We are at a clean end of the character, let's finish this pass.
      done = true;
    }
    return done;
  }

  /**
   * Any character returning true here starts a mark, but only '&' also sets the escaped flag.
   */
  protected boolean shouldDecodeFromChar(char theChar)
  {
    // Override to change which characters trigger a further pass
    return theChar == '&';
  }

  private void _init()
  {
  }

  private int _lineEndingCount;

  /**
   * Pairs of escape sequence and replacement, read two at a time by decodeNamedEscapeSequence, so
   * the array length must stay even. "&nbsp;" gives an ordinary space rather than the no-break
   * space.
   */
  private static String []_htmlConversions = {"&quot;", "\"",
                                              "&amp;", "&",
                                              "&lt;", "<",
                                              "&gt;", ">",
                                              "&nbsp;", " ",
                                              "&iexcl;", "\u00A1",
                                              "&cent;", "\u00A2",
                                              "&pound;", "\u00A3",
                                              "&curren;", "\u00A4",
                                              "&yen;", "\u00A5",
                                              "&brvbar;", "\u00A6",
                                              "&sect;", "\u00A7",
                                              "&uml;", "\u00A8",
                                              "&copy;", "\u00A9",
                                              "&ordf;", "\u00AA",
                                              "&laquo;", "\u00AB",
                                              "&not;", "\u00AC",
                                              "&shy;", "\u00AD",
                                              "&reg;", "\u00AE",
                                              "&macr;", "\u00AF",
                                              "&deg;", "\u00B0",
                                              "&plusmn;", "\u00B1",
                                              "&sup2;", "\u00B2",
                                              "&sup3;", "\u00B3",
                                              "&acute;", "\u00B4",
                                              "&micro;", "\u00B5",
                                              "&para;", "\u00B6",
                                              "&middot;", "\u00B7",
                                              "&cedil;", "\u00B8",
                                              "&sup1;", "\u00B9",
                                              "&ordm;", "\u00BA",
                                              "&raquo;", "\u00BB",
                                              "&frac14;", "\u00BC",
                                              "&frac12;", "\u00BD",
                                              "&frac34;", "\u00BE",
                                              "&iquest;", "\u00BF",
                                              "&Agrave;", "\u00C0",
                                              "&Aacute;", "\u00C1",
                                              "&Acirc;", "\u00C2",
                                              "&Atilde;", "\u00C3",
                                              "&Auml;", "\u00C4",
                                              "&Aring;", "\u00C5",
                                              "&AElig;", "\u00C6",
                                              "&Ccedil;", "\u00C7",
                                              "&Egrave;", "\u00C8",
                                              "&Eacute;", "\u00C9",
                                              "&Ecirc;", "\u00CA",
                                              "&Euml;", "\u00CB",
                                              "&Igrave;", "\u00CC",
                                              "&Iacute;", "\u00CD",
                                              "&Icirc;", "\u00CE",
                                              "&Iuml;", "\u00CF",
                                              "&ETH;", "\u00D0",
                                              "&Ntilde;", "\u00D1",
                                              "&Ograve;", "\u00D2",
                                              "&Oacute;", "\u00D3",
                                              "&Ocirc;", "\u00D4",
                                              "&Otilde;", "\u00D5",
                                              "&Ouml;", "\u00D6",
                                              "&times;", "\u00D7",
                                              "&Oslash;", "\u00D8",
                                              "&Ugrave;", "\u00D9",
                                              "&Uacute;", "\u00DA",
                                              "&Ucirc;", "\u00DB",
                                              "&Uuml;", "\u00DC",
                                              "&Yacute;", "\u00DD",
                                              "&THORN;", "\u00DE",
                                              "&szlig;", "\u00DF",
                                              "&agrave;", "\u00E0",
                                              "&aacute;", "\u00E1",
                                              "&acirc;", "\u00E2",
                                              "&atilde;", "\u00E3",
                                              "&auml;", "\u00E4",
                                              "&aring;", "\u00E5",
                                              "&aelig;", "\u00E6",
                                              "&ccedil;", "\u00E7",
                                              "&egrave;", "\u00E8",
                                              "&eacute;", "\u00E9",
                                              "&ecirc;", "\u00EA",
                                              "&euml;", "\u00EB",
                                              "&igrave;", "\u00EC",
                                              "&iacute;", "\u00ED",
                                              "&icirc;", "\u00EE",
                                              "&iuml;", "\u00EF",
                                              "&eth;", "\u00F0",
                                              "&ntilde;", "\u00F1",
                                              "&ograve;", "\u00F2",
                                              "&oacute;", "\u00F3",
                                              "&ocirc;", "\u00F4",
                                              "&otilde;", "\u00F5",
                                              "&ouml;", "\u00F6",
                                              "&divide;", "\u00F7",
                                              "&oslash;", "\u00F8",
                                              "&ugrave;", "\u00F9",
                                              "&uacute;", "\u00FA",
                                              "&ucirc;", "\u00FB",
                                              "&uuml;", "\u00FC",
                                              "&yacute;", "\u00FD",
                                              "&thorn;", "\u00FE",
                                              "&yuml;", "\u00FF"
                                             };
}
