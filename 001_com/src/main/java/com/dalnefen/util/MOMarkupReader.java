package com.dalnefen.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
    Reads tag-formatted markup and allows access to objects defined or enclosed by
    tags or tag pairs.<br/>
    The base class returns Strings for text and tag tokens, and child MOMarkupReaders
    for opening tags.<br/>
    For example:<br/>
    <pre>
        <open>blah blah<inner>blee blah</inner>blee blah</open>
    </pre>
    Would take this form:<br/>
    <pre>
        MOMarkupReader top;
        // object from first --> child <inner> object::
        MOMarkupReader child = (MOMarkupReader)top.readNextObject();
        // child object contents:
        child.getTag() = "<inner>";
        child.readNextObject() = "blee blah";
        // back to top level object in mid-parse with returns from now-closed child
        top.readNextObject() = "blee blah";
    </pre>
 */
public class MOMarkupReader
{
    ///////////////////////////
    // Instance Methods
    ///////////////////////////
    /**
     * Constructor, requires from markup source.
     * From this creator, getParent() always returns null.
     */
    public MOMarkupReader(InputStream markupSource)
    {
        _init(markupSource, null);
    }

    /**
     * Returns the source of the receiver's markup.
     */
    public InputStream getMarkupSource() {return _source;}

    /**
     * Returns the parent of the receiver, or null if the receiver has no parent.
     */
    public MOMarkupReader getParent() {return _parent;}

    /**
     * Returns the tag that defines the receiver.
     */
    public String getTag() {return _tagName;}

    /**
     * Returns the name of the tag for the receiver, or null if no such tag exists.
     */
    public String getTagName() {return getNameForTag(getTag());}

    /**
     * Returns a Map containing all attributes defined in the receiver's open tag,
     * or null if no attributes are defined for the receiver.<br/>
     * Keys and values are Strings.  Keys are trimmed and values have quotes stripped.
     */
    public Map getTagAttributes()
    {
        // Returns null rather than an empty map when the tag has no space and therefore no
        // attributes.
        Map retVal = null;
        String tag = getTag();

        int startPos = tag.indexOf(' ');
        if (startPos < 0)
            return retVal;
        int endPos = tag.lastIndexOf('>');
        if (endPos < 0)
            endPos = tag.length();
        // Keeps the text from the first space up to the final '>', e.g. "<a href='x'>" becomes "
        // href='x'".
        tag = tag.substring(startPos, endPos);

        int equalPos = -1;
        do
        {
            equalPos = tag.indexOf('=', equalPos+1);
            if (equalPos >= 0)
            {
                if (retVal == null)
                    retVal = new HashMap();
                int wordStart = MOStringUtilities.findOffsetOfPriorWord(
                    tag,
                    equalPos,
                    0
                );
                // If the word search stops at the '=' itself, the search is repeated with 1, e.g.
                // for "key = value".
                if (wordStart == equalPos)
                {
                    wordStart = MOStringUtilities.findOffsetOfPriorWord(
                        tag,
                        equalPos,
                        1
                    );
                }
                // Need to consider quoted strings with spaces, but we
                // will assume for now that quote marks do not occur in
                // any of the strings.
                int wordEnd = MOStringUtilities.findOffsetOfWordEnd(
                    tag,
                    equalPos + 1
                );
                // A pair whose bounds cannot be found ends the scan and keeps the attributes
                // already collected.
                if (wordStart < 0 || wordEnd < 0)
                    break;  // don't throw a range exception, just return what we've got
                String key = MOStringUtilities.trim(tag.substring(wordStart, equalPos)).toLowerCase(Locale.ENGLISH);
                String value = tag.substring(equalPos + 1, wordEnd);
                retVal.put(key, stripQuotes(value));
            }
        }
        while (equalPos >= 0);

        return retVal;
    }

    /**
     * Returns whether the receiver is currently flattening data into Strings.
     */
    public boolean isFlatteningData() {return _isFlattening;}

    /**
     * Sets whether the receiver is currently flattening data into Strings.
     */
    public void setFlatteningData(boolean shouldFlatten) {_isFlattening = shouldFlatten;}

    /**
     * Returns an Object read from the markup source.
     * See class description for valid contents.<br/>
     * Returns null if the end of the tag is reached.
     */
    public Object readNextObject() throws IOException
    {
        return readNextObjectThroughFilter(null, null);
    }

    /**
     * Returns an Object read from the markup source through the supplied filter.
     * See class description for valid contents.<br/>
     * Returns null if the end of the tag is reached.
     */
    public Object readNextObjectThroughFilter(OutputStream writeToFilter, InputStream readFromFilter)
        throws IOException
    {
        int[] bytesRead = new int[1];
        Object retVal = null;

        if (isFlatteningData())
        {
            //  Aggregate all data into textual bits.
            StringBuffer buffer = new StringBuffer(_BUFFER_SIZE);
            // In flattening mode tags come back as Strings too, so everything up to the end of
            // this element is joined into one String.
            do
            {
                String nextObj = (String)doReadNextObject(writeToFilter, readFromFilter, bytesRead);

                if (nextObj != null)
                    buffer.append(nextObj);
                else
                    break;  // done
            }
            while (true);

            // Returns null rather than an empty String when nothing was read.
            if (buffer.length() > 0)
                retVal = buffer.toString();
        }
        else
            retVal = doReadNextObject(writeToFilter, readFromFilter, bytesRead);

        // In flattening mode this reflects only the final read attempt, not the total.
        _lastCountOfBytesRead = bytesRead[0];
        return retVal;
    }


    /**
     * Returns the number of bytes read for the last object retrieved via
     * readNextObject(), or zero if no object was retrieved by that method.
     */
    public int getCountOfBytesForLastObject() {return _lastCountOfBytesRead;}

    ///////////////////////////
    // Protected Instance Methods
    ///////////////////////////
    /**
     * Constructor, for creating a child reader opened by openTagName that reads
     * from the parent's markup source.
     */
    protected MOMarkupReader(MOMarkupReader parent, String openTagName)
    {
        // Children share the parent's stream, so reading a child advances the parent's position
        // too.
        _init(parent.getMarkupSource(), openTagName);
        _parent = parent;
    }

    /**
     * Returns a MOMarkupReader from a specified opening tag and the current data available
     * in the receiver.  The parent of the returned reader will be the receiver.
     */
    protected MOMarkupReader createChildMarkupReaderWithOpenTag(String openTag)
    {
        return new MOMarkupReader(this, openTag);
    }

    /**
     * Returns an Object read from the markup source.<br/>
     * Returns null if the end of the tag is reached.
     */
    protected Object doReadNextObject(OutputStream writeToFilter, InputStream readFromFilter, int[] outBytesRead)
        throws IOException
    {
        // A tag buffered by the previous read is returned first, before any more of the stream is
        // consumed.
        Object retVal = doReadPendingTagData();

        if (retVal == null)
        {
            if (writeToFilter == null || readFromFilter == null)
            {
                // Without a filter, bytes go through a one-byte pass-through buffer unchanged.
                NullFilter conduit = new NullFilter();       // pass-through when no filter is supplied
                writeToFilter = conduit.getWriter();
                readFromFilter = conduit.getReader();
            }
            retVal = getNextString(writeToFilter, readFromFilter, outBytesRead);
        }
        if (retVal == null)
        {
            // getNextString returns null when it stops at a tag, leaving that tag buffered here.
            retVal = doReadPendingTagData();  // might have just tripped over a close tag
            int len = 0;
            if (retVal instanceof String)
                len = ((String)retVal).length();
            if (outBytesRead != null)
                outBytesRead[0] = len;
        }
        return retVal;
    }

    protected Object doReadPendingTagData()
    {
        Object retVal = null;
        if (hasPendingTagData())
        {
            String tag = getNextTag();

            // Opening tags become child readers unless flattening; closing and other tags are
            // returned as text.
            if (!isFlatteningData() && isOpenTag(tag))
                retVal = createChildMarkupReaderWithOpenTag(tag);
            else
                retVal = tag;
        }
        return retVal;
    }

    /**
     * Returns the receiver's closing tag formatted as a String.
     * e.g., "</data>"
     */
    protected String getCloseTag()
    {
        String tagName = getNameForTag(getTag());
        // Cached on first call; stays null while the receiver has no tag, as for a top-level
        // reader.
        if (tagName != null && _closeTag == null)
            _closeTag = "</" + tagName + ">";
        return _closeTag;
    }

    protected String getNameForTag(String tag)
    {
        if (tag == null)
            return null;
        int nameStart, nameEnd;

        // The name starts after '<' and ends at the first space or else at '>', e.g. "<data id=1>"
        // gives "data".
        nameStart = 1 + tag.indexOf('<');

        nameEnd = tag.indexOf(' ');
        if (nameEnd < 0)
        {
            nameEnd = tag.indexOf('>');
            if (nameEnd < 0)
                nameEnd = tag.length();
        }

        return tag.substring(nameStart, nameEnd);
    }

    /**
     * Returns the next tag in the buffered stream.  A null return value indicates
     * that no tag has been buffered from the stream.
     */
    protected String getNextTag()
    {
        String retVal = _nextTag;
        _nextTag = null;
        return retVal;
    }

    /**
     * Returns the next String in the markup stream.<br/>
     * Returns null if the next element in the stream is a tag enclosure,
     * and sets the attribute _nextTag to point to that enclosure.<br/>
     * Otherwise, the return value is the next String in the stream as
     * passed through the filter.<br/>
     * The number of bytes read to retrieve the String is populated in
     * outBytesRead[0].
     */
    protected String getNextString(OutputStream writeToFilter, InputStream readFromFilter, int[] outBytesRead)
        throws IOException
    {
        String retVal = null;
        InputStream reader = getMarkupSource();
        int lastAvailable = -1;
        int availableStallCount = 0;
        int countOfTotalBytesRead = 0;

        if (!_isStreamReadable)
            return retVal;

        byte[] overflowBuffer = null;
        ByteArrayOutputStream tagNameBuff = null;
        byte[] buffer = new byte[_BUFFER_SIZE];
        boolean doneReadingSource = false;
        int index = 0;
        boolean filterDone = false;
        while ((!doneReadingSource && _isStreamReadable) || !filterDone)
        {
            // When the 1024-byte buffer fills, its contents are moved to a growing overflow array
            // and the buffer is reused from the start.
            if (index >= buffer.length)
            {
                if (overflowBuffer == null)
                {
                    overflowBuffer = new byte[buffer.length];
                    System.arraycopy(buffer, 0, overflowBuffer, 0, buffer.length);
                }
                else
                {
                    byte[] biggerBuffer = new byte[overflowBuffer.length + buffer.length];
                    System.arraycopy(overflowBuffer, 0, biggerBuffer, 0, overflowBuffer.length);
                    System.arraycopy(buffer, 0, biggerBuffer, overflowBuffer.length, buffer.length);
                    overflowBuffer = biggerBuffer;
                }
                index = 0;
            }
            if (!doneReadingSource && _isStreamReadable)
            {
                int readChar = reader.read();
                if (readChar >= 0)
                {
                    ++countOfTotalBytesRead;
                    char sourceChar = (char)readChar;
                    // Bytes inside a tag are kept out of the filter, decoded as UTF-8 with the
                    // tag name lowercased; the tag is finished and reading stops at '>'.
                    if (tagNameBuff != null)
                    {
                        tagNameBuff.write(readChar);
                        if (sourceChar == '>')
                        {
                            // Stops at the tag so it can be returned on the next read; this
                            // reader's own close tag instead ends the stream.
                            setNextTag(_lowerCaseTagName(tagNameBuff.toString("UTF-8")));
                            tagNameBuff = null;
                            doneReadingSource = true;
                        }
                    }
                    else if (sourceChar == '<')
                    {
                        tagNameBuff = new ByteArrayOutputStream(32);
                        tagNameBuff.write(readChar);
                    }
                    else
                    {
                        writeToFilter.write((int)sourceChar);
                    }
                }
                else
                {
                    invalidateStream();
                    doneReadingSource = true;
                }
            }

            // Reads at most one filtered byte per pass, so output trails input and the loop
            // continues after the source is done until the filter is drained.
            int numRead = readFromFilter.read(buffer, index, 1);
            if (numRead > 0)
            {
                ++index;
                availableStallCount = 0;
                lastAvailable = -1;
            }
            else
            {
                int numAvailable = readFromFilter.available();
                // The filter is finished on end of stream, or once the source is done and it has
                // nothing available or the same count 128 times running.
                if (
                    numRead < 0
                    ||
                    (numRead == 0 && doneReadingSource && (numAvailable == 0 || availableStallCount >= _AVAILABLE_STALL_OUT))
                )
                {
                    filterDone = true;
                }

                if (numAvailable == lastAvailable)
                {
                    ++availableStallCount;
                }
                else
                {
                    lastAvailable = numAvailable;
                    availableStallCount = 0;
                }
            }
        }

        // The bytes are decoded as UTF-8 only once at the end, so multi-byte characters split
        // across buffer refills are decoded intact.
        if (overflowBuffer != null)
        {
            byte[] biggerBuffer = new byte[overflowBuffer.length + index];
            System.arraycopy(overflowBuffer, 0, biggerBuffer, 0, overflowBuffer.length);
            System.arraycopy(buffer, 0, biggerBuffer, overflowBuffer.length, index);
            overflowBuffer = biggerBuffer;
            retVal = new String(overflowBuffer, 0, overflowBuffer.length, "UTF-8");
        }
        else if (index > 0)
        {
            retVal = new String(buffer, 0, index, "UTF-8");
        }
        // Counts source bytes consumed, including tag bytes, not the length of the returned text.
        if (outBytesRead != null)
        {
            outBytesRead[0] = countOfTotalBytesRead;
        }
        return retVal;
    }

    /**
     * Returns whether the specified tag was buffered from the stream (i.e.,
     * whether the stream is currently paused while processing an opening tag).
     */
    protected boolean hasPendingTagData()
    {
        return _nextTag != null;
    }

    /**
     * Returns whether tagName represents the opening tag (e.g., &lt;data&gt;)
     * of a markup element.
     */
    protected boolean isOpenTag(String tagName)
    {
        if (tagName == null)
            return false;
        return tagName.startsWith("<") && !tagName.startsWith("</")
            && !tagName.startsWith("<!") && !tagName.startsWith("<?") && !tagName.endsWith("/>");
    }

    protected void invalidateStream()
    {
        // Invalidation spreads to every parent, since all of them share the same source stream.
        _isStreamReadable = false;
        if (_parent != null)
            _parent.invalidateStream();
    }

    /**
     * Sets a buffered tag.
     */
    protected void setNextTag(String nextTag)
    {
        // This reader's own close tag is consumed and ends reading without being returned; any
        // other tag is buffered.
        if (!nextTag.equals(getCloseTag()))
            _nextTag = nextTag;
        else
        {
            _nextTag = null;
            _isStreamReadable = false;
        }
    }

    protected String stripQuotes(String string)
    {
        String retVal = string;
        int sglStart = string.indexOf('\'');
        int sglEnd = string.lastIndexOf('\'');
        int dblStart = string.indexOf('"');
        int dblEnd = string.lastIndexOf('"');
        int begin = sglStart;
        // Uses whichever quote character appears first.
        if (begin < 0 || (dblStart >= 0 && begin > dblStart))
            begin = dblStart;
        int end = sglEnd;
        if (end < 0 || (dblEnd >= 0 && end < dblEnd))
            end = dblEnd;

        // The value is stripped only if the same kind of quote opens and closes it, e.g. "'x'"
        // gives "x"; a lone quote leaves the value unchanged.
        if
        (
            (
                (begin == sglStart && end == sglEnd)
                ||
                (begin == dblStart && end == dblEnd)
            )
            && begin >= 0 && end >= 0
            && ++begin <= end
        )
        {
            retVal = string.substring(begin, end);
        }
        return retVal;
    }

    ///////////////////////////
    // Private Methods
    ///////////////////////////
    private static String _lowerCaseTagName(String tag)
    {
        int nameEnd = tag.indexOf(' ');
        if (nameEnd < 0)
            nameEnd = tag.length();
        return tag.substring(0, nameEnd).toLowerCase(Locale.ENGLISH) + tag.substring(nameEnd);
    }

    private void _init(InputStream markupSource, String tagName)
    {
        _tagName = tagName;
        _source = markupSource;
    }

    ///////////////////////////
    // Inner Classes
    ///////////////////////////
    private static class NullFilter
    {
        public NullFilter()
        {
        }

        public synchronized OutputStream getWriter()
        {
            if (_writer == null)
                _writer = new NullWriter();
            return _writer;
        }

        public synchronized InputStream getReader()
        {
            if (_reader == null)
                _reader = new NullReader();
            return _reader;
        }

        /**
         * Holds one byte; writing a second byte before a read overwrites the first.
         */
        private byte _buff;
        private boolean _hasByte;
        private OutputStream _writer;
        private InputStream _reader;

        private class NullReader extends java.io.InputStream
        {
            public void close()
            {
            }

            public int available()
            {
                synchronized (NullFilter.this)
                {
                    if (_hasByte)
                        return 1;
                }
                return 0;
            }

            public int read() throws IOException
            {
                int retVal = -1;
                synchronized (NullFilter.this)
                {
                    if (_hasByte)
                    {
                        retVal = _buff & 0xff;
                        _hasByte = false;
                    }
                }
                return retVal;
            }
        }

        private class NullWriter extends java.io.OutputStream
        {
            public void close() {}
            public void flush() {}
            public void write(int b) throws IOException
            {
                synchronized (NullFilter.this)
                {
                    _buff = (byte)(0xff & b);
                    _hasByte = true;
                }
            }
        }
    }

    ///////////////////////////
    // Instance Attributes
    ///////////////////////////
    private static final int _AVAILABLE_STALL_OUT = 128;
    private static final int _BUFFER_SIZE = 1024;

    private InputStream _source;
    private String _tagName;
    private String _nextTag;
    private String _closeTag;
    private MOMarkupReader _parent;
    private boolean _isFlattening;
    private boolean _isStreamReadable = true;
    private int _lastCountOfBytesRead;
}
