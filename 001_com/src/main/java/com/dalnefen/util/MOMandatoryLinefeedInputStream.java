/*
 * Passes a UTF-8 byte stream through while forcing a newline into the output once a run of more
 * than MANDATORY_LINEFEED_INTERVAL characters passes without a CR or LF. parseBuffer examines
 * bytes one at a time. It sends lone bytes to processByte, and sends the remaining bytes of a
 * multi-byte character to processByteWithMarkSet while the buffer mark is set. Any newline
 * produced becomes the substitute buffer. Characters since the last break and line endings seen
 * are kept as counters across calls.
 */
package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
    An extension of {@link com.dalnefen.util.MOTextSubstitutionInputStream} that
    enforces the insertion of a linefeed every MANDATORY_LINEFEED_INTERVAL characters.<br/>
 */
public class MOMandatoryLinefeedInputStream extends MOTextSubstitutionInputStream
{
///////////////////////////
// Class Constants
///////////////////////////
    /**
     * The maximum number of characters allowed following a line break
     * before a linefeed is forced.<br/>
     */
    public static final int MANDATORY_LINEFEED_INTERVAL = 4080;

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
        // CR and LF are each counted, so a CRLF pair counts as two line endings.
        return _lineEndingCount;
    }

    public MOMandatoryLinefeedInputStream(File file)
        throws IOException
    {
        super(file);
    }

    public MOMandatoryLinefeedInputStream(byte[] data)
    {
        super(data);
    }

    public MOMandatoryLinefeedInputStream(InputStream source)
        throws java.io.IOException
    {
        super(source);
    }

    public MOMandatoryLinefeedInputStream(InputStream source, IndexTransformation indexHandler)
        throws java.io.IOException
    {
        super(source, indexHandler);
    }

    /**
     * Each pass stops once a processing method reports done, so an inserted newline becomes a
     * substitute buffer on its own before the remaining bytes are read.
     */
    public boolean parseBuffer(Buffer buffer)
    {
        boolean done = false;
        int iteration = 0;
        StringBuffer subStrBuff = new StringBuffer(256);

        while (buffer.canExamineNextByte() && !done)
        {
            byte curByte = buffer.examineNextByte();
            if (buffer.isMarkSet())
                done = processByteWithMarkSet(curByte, buffer, subStrBuff, iteration);
            else
                done = processByte(curByte, buffer, subStrBuff, iteration);
            ++iteration;
        }

        if (subStrBuff.length() > 0)
            setSubstituteBuffer(new Buffer(subStrBuff.toString()));

        return buffer.hasNextByte();
    }

    protected boolean processByte(byte theChar, Buffer buffer, StringBuffer subBuffer, int iteration)
    {
        boolean done = false;

        ++_numCharsSinceLinefeed;

        // This is the byte length of the character that starts at this byte. A result above 1
        // marks the lead byte of a multi-byte UTF-8 sequence.
        int charBytes = getNumCharacterBytes(theChar);

        if (charBytes > 1)
        {
            // Only at iteration 0 is the newline placed right before the character, so a
            // multi-byte sequence is never split. The lead byte is re-examined afterward, in a
            // pass where the counter starts over from 0.
            if (iteration == 0 && _numCharsSinceLinefeed > MANDATORY_LINEFEED_INTERVAL)
            {
                //  Enforce the mandatory linefeed interval ahead of the whole character.
                subBuffer.append('\n');
                _numCharsSinceLinefeed = 0;
                buffer.prepareToReexamineTheLastByte();
                done = true;
            }
            else if (iteration == 0)
            {
                // The mark is set and the lead byte is re-examined. For a 3-byte character the
                // mark-set path then counts 3 bytes (lead byte to 2, next to 1, last to 0) and
                // clears the mark, so the whole sequence counts as one character.
                _awaitingCharBytes = charBytes;
                buffer.setMark();
                buffer.prepareToReexamineTheLastByte();
                done = true;
            }
            else
            {
                // Later in a pass, the multi-byte character is left for the next pass, so that it
                // starts at iteration 0.
                buffer.prepareToReexamineTheLastByte();
                done = true;
            }
        }
        else if (theChar == '\r' || theChar == '\n')
        {
            ++_lineEndingCount;
            _numCharsSinceLinefeed = 0;
        }
        else
        {
            // Example: after 4080 characters with no break, the next byte brings the counter to
            // 4081, which is greater than 4080, so a newline is produced.
            if (_numCharsSinceLinefeed > MANDATORY_LINEFEED_INTERVAL)
            {
                //  Enforce the mandatory linefeed interval.
                if (iteration == 0)
                {
                    subBuffer.append('\n');
                    _numCharsSinceLinefeed = 0;
                    done = true;
                }
                else
                {
                    // The counter increment is undone because this byte will be examined and
                    // counted again at the start of the next pass, where the newline can be
                    // emitted at iteration 0.
                    --_numCharsSinceLinefeed;
                    buffer.prepareToReexamineTheLastByte();
                    done = true;
                }
            }
        }
        return done;
    }

    protected boolean processByteWithMarkSet(
        byte theByte,
        Buffer buffer,
        StringBuffer subBuffer,
        int iteration)
    {
        //  We've got a character sequence to process.
        boolean done = false;

        // The count reaches 0 only after the lead byte and every continuation byte have passed
        // through here, and only then is the mark cleared.
        if (_awaitingCharBytes > 0)
        {
            --_awaitingCharBytes;
            if (_awaitingCharBytes == 0)
            {
                buffer.clearMark();
                done = true;
            }
        }

        return done;
    }

    ///////////////////////////
    // Instance Attributes
    ///////////////////////////
    private int _awaitingCharBytes;
    private int _numCharsSinceLinefeed;
    private int _lineEndingCount;
}
