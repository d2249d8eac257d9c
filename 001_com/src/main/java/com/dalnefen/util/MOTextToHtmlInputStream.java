package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

// ----------------------------------------------------------------------------

/**
* MOTextToHtmlInputStream is an MOTextSubstitutionInputStream subclass
* for converting text to HTML.  This subclass recognizes the newlines
* in the source text, and adds proper paragraph markup to them.  It also
*  will surround the converted text with html and body tags.
*
* @see MOTextSubstitutionInputStream
* @see MOInputStream
*/
public class MOTextToHtmlInputStream extends MOTextSubstitutionInputStream
{
    /**
     * Encodes the string as UTF-8 and runs it through this stream, so the result is always wrapped
     * in html, body and p markup, even for an empty string.
     */
    public static String convertToHtml (String sourceString)
        throws IOException
    {
        byte[]      bytes = sourceString.getBytes("UTF-8");
        InputStream istream = new MOTextToHtmlInputStream(bytes);

        return createStringFromStream(istream);
    }

    /**
    * Checks the supplied string to see whether the &lt;body&gt; tag is
    * immediately followed by a &lt;p&gt;, which is the preferred markup
    * for the initial paragraph.  If the &lt;p&gt; is missing, this method
    * returns a string with all the pre-existing text in the body bound by a
    * single &lt;p&gt; paragraph tag pair.
    *
    * In cases where the body tag is immediately followed by whitespace
    * and then a &lt;p&gt;, this method assumes there is already an
    * opening paragraph tag present.
    */
    public static String ensureBodyTextHasLeadingParagraph (
					String sourceString)
    {
        String  retVal = sourceString;
        boolean hasOpenParagraph = false;
	int	sourceLen = sourceString.length();
        StringBuffer    buff = new StringBuffer(sourceLen + 24);

        // Convert to lower case for easier searching
        for (int i = 0; i < sourceLen; i++)
            buff.append(Character.toLowerCase(sourceString.charAt(i)));

        int     index;

        // If the body tag is absent, return the original string
        index = buff.indexOf("<body>");
        // Without a body tag there is nothing to anchor a paragraph to, so the input comes back
        // unchanged.
        if (index < 0) return sourceString;
        int bodyIndex = index;

        // If there is an open paragraph after the body open tag,
        // then we need to make no changes.
        index = buff.indexOf("<p>", bodyIndex);
        if (index >= 0) {
            int paraIndex = index;

            // If the <p> appears after the real body text, then we
            // do not consider the blob to have an open paragraph tag.
            if (paraIndex > (bodyIndex + 6)) {
                // Skip whitespace or EOL in order to see if there is a
                // very long blob after the body tag not followed by a
                // paragraph tag.  If the blob occurs before the
                // paragraph, then we set hasOpenParagraph to false.
                index = MOStringUtilities.findOffsetOfNextWordStart(
                                                sourceString, bodyIndex + 6);
                // The <p> counts as the opening paragraph only if the first word after the body
                // tag starts at or past it, meaning only whitespace sits between the two tags.
                hasOpenParagraph = (index >= paraIndex);
            } else {
                hasOpenParagraph = true;
            }
        }

        if (! hasOpenParagraph) {
            // Searching the lowercased copy keeps the match case-insensitive; a missing closing
            // tag takes the rest of the string as body text.
            int endHtmlIndex = buff.lastIndexOf("</body>");
            if (endHtmlIndex < 0) endHtmlIndex = buff.length();
            // The buffer is reused for the rebuilt result. The offsets found in the lowercased
            // copy still apply to sourceString because the copy was built one char per char.
            buff.delete(0, buff.length());

            // Whatever followed the original closing body tag is dropped, and "</body></html>" is
            // always appended, whether or not the source had an html tag.
            buff.append(sourceString.substring(0, bodyIndex));
            buff.append("<body><p>");
            buff.append(sourceString.substring(bodyIndex + 6, endHtmlIndex));
            buff.append("</p></body></html>");
            sourceString = null;
            retVal = buff.toString();
        }         

        return retVal;
    }

    /**
    * Creates a MOTextToHtmlInputStream that will convert the underlying
    * data in the specified file as text to HTML
    *
    * @param file The file to be converted.
    * @see #MOTextToHtmlInputStream(InputStream)
    * @see #MOTextToHtmlInputStream(byte[])
    */
    public MOTextToHtmlInputStream (File file)
        throws IOException
    {
        super(file);
        _init();
    }

    /**
    * Creates a MOTextToHtmlInputStream that will convert the underlying
    * data as text to HTML.  This is the primary constructor for this
    * class.
    *
    * @param stream The source stream to be wrapped.
    * @see #MOTextToHtmlInputStream(byte[])
    */
    public MOTextToHtmlInputStream (InputStream stream) throws IOException {
        super(stream);
        _init();
    }

    /**
    * Creates a MOTextToHtmlInputStream that will convert the underlying
    * data as text to HTML.  This constructor is convenient in cases where
    * the source data is coming from a string.
    *
    * @param data The source data to be wrapped.
    * @see #MOTextToHtmlInputStream(InputStream)
    */
    public MOTextToHtmlInputStream (byte[] data) {
        super(data);
        _init();
    }

    // Accessing the character substitutions

    /**
    * Returns the escape strings that the receiver substitutes for
    * translated characters.
    */
    public String[] getCharactersToEscape() {
        // Holds the replacement strings only; the characters they stand for are not part of the
        // result.
        return (String[])_replacementStringsByChar.values().toArray(
			new String[_replacementStringsByChar.size()]);
    }
    
    /**
    * Returns the escape string currently associated with the specified
    *character.
    */
    public String getEscapedRepresentationOf (char theChar) {
        // Keys are one-character strings, so lookups, adds and removes must all build the key the
        // same way.
        String key = "" + theChar;
        String retVal = (String)_replacementStringsByChar.get(key);
        return retVal;
    }

    /**
    * Establishes the specified character as one that should be translated by
    * this receiver.
    */
    public void addCharacterToEscape (char theChar, String replacementString)
    {
        String key = "" + theChar;
        _replacementStringsByChar.put(key, replacementString);
    }

    /**
    * Establishes the specified character as one that should NOT be translated
    * by this receiver.
    */
    public void removeCharacterToEscape (char theChar) {
        String key = "" + theChar;
        _replacementStringsByChar.remove(key);
    }

    /**
    * Returns the number of end-of-line charaters encountered by this
    * stream.
    */
    public int getCountOfLineEndings() {
        return _lineEndingCount;
    }

    // --------- Internal

    /**
    * Performs the paragraph character substitutions for each buffer.
    */
    public boolean parseBuffer (Buffer buffer)
    {
        boolean done = false;
        int iteration = 0;
        StringBuffer subStrBuff = new StringBuffer(256);

        while (buffer.canExamineNextByte() && (! done)) {
            byte curByte = buffer.examineNextByte();

            String escapedString
                = getEscapedRepresentationOf((char)curByte);

            if (escapedString != null) {
                if (iteration == 0) {
                    // We have something to substitute here, so we'll
                    // expand the buffer and work on it directly.
                    if ((curByte == '\n') || (curByte == '\r'))
                        ++_lineEndingCount;

                    subStrBuff.append(escapedString);
                    buffer.skipPendingBytes();
                    done = true;
                } else {
                    buffer.prepareToReexamineTheLastByte();
                    done = true;
                }
            }

            ++iteration;
        }

        if (done == false) {
            // The closing markup is written only once, on a call that finds no bytes left; the
            // flag keeps repeated end-of-data calls from appending it again.
            if ((! buffer.hasNextByte()) && (iteration == 0)
                            && (_didEmitClosingMarkup == false))
            {
                _didEmitClosingMarkup = true;
                subStrBuff.append("</p>\n</body>\n</html>\n");
            }
        } 

        if (subStrBuff.length() > 0) {
            // Queue up the receiver's substituted bytes
            setSubstituteBuffer(new Buffer(subStrBuff.toString()));
        }

        // The parserShouldContinue parameter will be determined by whether
        // we are on the last buffer or not.
        boolean parserShouldContinue;
        // At end of data the parser continues only if this call consumed something, so one more
        // call follows that can emit the closing markup.
        if (buffer.hasNextByte())
            parserShouldContinue = true;
        else
            parserShouldContinue = (iteration > 0);

        return parserShouldContinue;
    }

    /**
    * Sets up the initial default character substitutions for this
    * character class.
    */
    protected void addReplacementChars() {
        addCharacterToEscape('<', "&lt;");
        addCharacterToEscape('>', "&gt;");
        // A newline closes the current paragraph and opens a new one. The opening <p> comes from
        // _init and the final </p> from parseBuffer.
        addCharacterToEscape('\n', "</p>\n<p>");
        addCharacterToEscape('\r', "</p>\n<p>");
        addCharacterToEscape('&', "&amp;");
        addCharacterToEscape('\"', "&quot;");
    }

    protected boolean isEOL (char theChar) {
        boolean retVal;
        switch (theChar) {
        case '\n':
        case '\r':
            retVal = true;
            break;
        default:
            retVal = false;
        }

        return retVal;
    }

    private void _init()
    {
        // The opening markup is queued before any source bytes are read, so it always comes first
        // in the output.
        setSubstituteBuffer(new Buffer("<html>\n<body>\n<p>\n"));
        addReplacementChars();
    }

    private byte[] _readData = new byte[2048];

    private HashMap _replacementStringsByChar = new HashMap();
    private int _lineEndingCount;
    private boolean _didEmitClosingMarkup;
}

// ----------------------------------------------------------------------------
