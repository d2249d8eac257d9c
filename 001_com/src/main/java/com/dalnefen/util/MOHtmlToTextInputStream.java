package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
    An extension of {@link com.dalnefen.util.MOXmlEscapingToTextInputStream} that
    decodes tags.<br/>
    The &lt;p&gt; tag is interpreted as a form of an end-of-line character to help
    maintain layout of blocks of text.<br/>
 */
public class MOHtmlToTextInputStream extends MOXmlEscapingToTextInputStream
{
    ///////////////////////////
    // Class Methods
    ///////////////////////////
    /**
     * Returns true if the supplied text has either the <HTML> or <html> tag.
     */
    public static boolean isHtml(String text)
    {
        // Matches only the exact lowercase or uppercase forms, so "<Html>" or "<html lang=...>" is
        // not detected.
        return text.indexOf("<html>") >= 0 || text.indexOf("<HTML>") >= 0;
    }

    /**
     * This is a convenience method that converts a specified HTML string to plain
     * text.<br/>
     * You may want to use the isHtml() method before calling this method.
     */
    public static String convertToPlainText(String string)
        throws java.io.IOException
    {
        // Encodes as UTF-8 so the byte-oriented stream can decode multi-byte characters as whole
        // characters.
        byte[] utf8Buff = string.getBytes("UTF-8");
        MOHtmlToTextInputStream toText = new MOHtmlToTextInputStream(utf8Buff);
        return MOXmlEscapingToTextInputStream.createStringFromStream(toText);
    }

    ///////////////////////////
    // Instance Methods
    ///////////////////////////
    /**
     * Returns the number of line endings that occurred while parsing the
     * stream.  Useful if the reading parent is expecting linefeeds that are
     * no longer there.<br/>
     */
    public int getCountOfLineEndings()
    {
        return _lineEndingCount;
    }

    public MOHtmlToTextInputStream(File file)
        throws IOException
    {
        super(file);
        _init();
    }

    public MOHtmlToTextInputStream(byte[] data)
    {
        super(data);
        _init();
    }

    public MOHtmlToTextInputStream(InputStream source)
        throws java.io.IOException
    {
        super(source);
        _init();
    }

    public MOHtmlToTextInputStream(InputStream source, IndexTransformation indexHandler)
        throws java.io.IOException
    {
        super(source, indexHandler);
        _init();
    }

    protected String decodeTag(String tag)
    {
        // Lowercasing lets "<P>", "<BR>" and "<br>" match the same checks below.
        tag = tag.toLowerCase();
        String retVal = "";

        boolean isParaOpen = tag.equals("<p>");
        boolean isParaClose = tag.equals("</p>");

        if (isParaOpen)
            ++_paraOpenCount;
        else if (isParaClose)
            ++_paraCloseCount;

        // Bytes read from the source plus bytes still pending in the substitute buffer, so a
        // paragraph at the very start of the input adds no leading newline.
        int numProcessed = _getCountOfBytesProcessed();

        // A newline is emitted for <br> or <br/>, or for <p> once the stream has started and more
        // paragraphs have opened than closed; any other tag decodes to an empty string and is
        // dropped.
        if (
                (
                    (
                        _paraOpenCount > _paraCloseCount
                        &&
                        numProcessed > 0
                    )
                    && isParaOpen
                )
                ||
                tag.equals("<br>") || tag.equals("<br/>") || tag.equals("<br />")
        )
        {
            // Counted so a reader that expected the removed line breaks can reconcile its line
            // numbers.
            ++_lineEndingCount;
            retVal = "\n";
        }
        return retVal;
    }

    protected boolean isFrivolousWhitespace(char theChar)
    {
        // Carriage returns, linefeeds and backspaces in the source are never passed to the output;
        // line breaks come only from decoded tags.
        return theChar == '\r' || theChar == '\n' || theChar == '\b';
    }

    protected boolean isEndOfTagChar(char theChar)
    {
        return theChar == '>';
    }

    protected boolean shouldDecodeFromChar(char theChar)
    {
        // Decoding starts at '<' as well as at whatever starts an escape sequence in the parent
        // class.
        boolean retVal =  super.shouldDecodeFromChar(theChar);
        if (retVal == false)
            retVal = theChar == '<';
        return retVal;
    }

    protected boolean processCharacter(char theChar, Buffer buffer, StringBuffer subBuffer, int iteration)
    {
        boolean done = false;
        if (isFrivolousWhitespace(theChar))
        {
            //  Frivolous whitespace characters are dropped from the output.
            if (iteration == 0)
                buffer.skipPendingBytes();
            else
            {
                // Past the first iteration the byte is left unconsumed and the pass ends, so the
                // next pass sees it at iteration 0 and skips it there.
                buffer.prepareToReexamineTheLastByte();
                done = true;
            }
        }
        else if (theChar == ' ' && _lastChar == ' ')
        {
            if (iteration == 0)
                buffer.skipPendingBytes();
            else
            {
                buffer.prepareToReexamineTheLastByte();
                done = true;
            }
        }
        else
        {
            _lastChar = theChar;
            done = super.processCharacter(theChar, buffer, subBuffer, iteration);
        }

        return done;
    }

    protected boolean processCharacterWithMarkSet(char theChar, Buffer buffer, StringBuffer subBuffer, int iteration)
    {
        boolean done = false;
        // Inside an escape sequence the parent's handling applies; otherwise bytes accumulate
        // after the mark until '>' ends the tag.
        if (buffer.isEscaped())
            done = super.processCharacterWithMarkSet(theChar, buffer, subBuffer, iteration);
        else
        {
            if (isEndOfTagChar(theChar))
            {
                // The text from the mark up to here is the whole tag, including '<' and '>'.
                String tagStr = buffer.getStringFromMark();
                subBuffer.append(decodeTag(tagStr));
                buffer.skipPendingBytes();
                buffer.clearMark();
                done = true;
            }
        }

        return done;
    }

    ///////////////////////////
    // Private Methods
    ///////////////////////////
    private void _init()
    {
    }

    private int _getCountOfBytesProcessed()
    {
        int pending = 0;
        Buffer sub = substituteBuffer();
        if (sub != null)
            pending = sub.available();
        return getCountOfBytesRead() + pending;
    }

    private int _paraCloseCount = 0;
    private int _paraOpenCount = 0;
    private char _lastChar;
    private int _lineEndingCount;
}
