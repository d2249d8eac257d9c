package com.dalnefen.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Input stream that allows for text substitutions while the input data is being
 * read.  Subclasses must implement {@link #parseBuffer(Buffer)}.
 * 
 * Work to do:   _bytesWereReadFromSource and _recordIndexTransformation may be expensive.
 *               Might be better to change _indexTransformation directly in read().
 */
public abstract class MOTextSubstitutionInputStream extends InputStream
{
  /**
   * Keeps track of the index differences between the transformed data and the source data.
   * The first index that is different starts a range of indexes.  For instance, if the data
   * just read is the same as the original data stream, then no delta is recorded and the index
   * spans (inclusively) until a different delta is found.  So the starting index represents
   * the delta that starts this range, and also spans over any immediately following indexes
   * that have the delta.
   */
  public static abstract class IndexTransformation
  {
    /**
     * Returns true if no index deltas have been recorded yet.
     * @return
     */
    abstract public boolean isEmpty();
    
    /**
     * The last source index, taken from the source stream, that was seen so far.
     * @return
     */
    abstract public int getLastSourceIndex();
    
    /**
     * Maps an index in the source data to the matching index in the transformed data.
     * 
     * @param sourceIndex
     * @return
     */
    abstract public int getTransformedIndex(int sourceIndex);
  }
  
  /**
   * Static method for getting the default index transformation, which maps indexes one-to-one.
   * 
   * @return the default index transformation
   */
  public static IndexTransformation createIndexTransformation()
  {
    return new _IndexTransformationImpl();
  }
  
  /**
   * Allows to create a chain of index transformations, to map a source index through the chain
   * to a transform index.  Useful when e.g. remapping source data, then remapping that output
   * as more source data, and so on.
   * 
   * @param priorTransformation
   * @return
   */
  public static IndexTransformation createConcatenatedIndexTransformation(IndexTransformation priorTransformation)
  {
    if (priorTransformation == null)
      return createIndexTransformation();
    else
      return new _ConcatenatedIndexTransformation(priorTransformation);
  }
  
  /**
   * Reads the contents of the specified file into a byte array.
   * 
   * @param file  the file to read from
   * @return  the byte array that contains the data from the file
   * @throws IOException
   */
  public static byte[] createByteArrayForContentsOfFile(File file) throws IOException
  {
    byte[] retVal = null;
    if (file != null)
    {
      FileInputStream fis = new FileInputStream(file);
      retVal = createByteArrayForInputStream(fis);
      fis.close();
    }
    return retVal;
  }
  /**
   * Reads the bytes of the stream into a ByteArrayOutputStream,
   * until the end of the stream.
   * 
   * @param fis 
   * @return
   * @throws IOException
   */
  public  static byte[] createByteArrayForInputStream(InputStream fis) throws IOException
  {
    byte[] retVal = null;
    if (fis != null)
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int bytesRead;
      do
      {
        bytesRead = 0;
        // When available() reports 0, a full buffer is requested, so reading waits for data and
        // stops only when read() reports the end of data.
        int count = fis.available();
        if (count <= 0)
          count = buffer.length;
        if (count > 0)
        {
          if (count > buffer.length)
            count = buffer.length;
          bytesRead = fis.read(buffer, 0, count);
          if (bytesRead > 0)
            bos.write(buffer, 0, bytesRead);
        }
      } while (bytesRead > 0);
      retVal = bos.toByteArray();
      bos.close();
    }
    return retVal;
  }
  public static String createStringFromStream(InputStream stream) throws IOException
  {
    StringWriter writer = new StringWriter(1024);
    InputStreamReader reader = new InputStreamReader(stream, Charset.forName("UTF-8"));
    char[] buffer = new char[1024];
    int numRead;
    do
    {
      numRead = reader.read(buffer);
      if (numRead > 0)
      {
        writer.write(buffer, 0, numRead);
      }
    }
    while (numRead >= 0);
    // Closing the reader also closes the given stream.
    reader.close();
    writer.close();
    return writer.toString();
  }
 
  /**
   * Constructor that reads the source data from a file.
   * 
   * @param file  the file with the source data
   * @throws IOException 
   */
  public MOTextSubstitutionInputStream(File file) throws IOException
  {
    _fileStream = new FileInputStream(file);
    _init(new BufferedInputStream(_fileStream), null);
  }
  
  /**
   * Constructor that takes a byte array to read as the source data.
   * 
   * @param data
   */
  public MOTextSubstitutionInputStream(byte[] data)
  {
    _init(new ByteArrayInputStream(data), null);
  }
  
  /**
   * Constructor using another inputstream.
   * 
   * @param stream  the inputstream with the source data
   * @throws IOException 
   */
  public MOTextSubstitutionInputStream(InputStream stream) throws IOException
  {
    _init(stream, null);
  }
  
  /**
   * Constructor that accepts the inputstream to read as the source data and an index transformation
   * to record
   * 
   * @param stream
   * @param indexTransformation
   */
  public MOTextSubstitutionInputStream(InputStream stream, IndexTransformation indexTransformation) throws IOException
  {
    // Defer to the initialization code that configures this object.
    this._init(stream, indexTransformation);
  }
  
  /**
   * String substitution mechanism.  While a substitute buffer is set, read() returns its bytes
   * instead of the bytes in _sourceDataBuffer.  Once it has been read completely it is cleared
   * and reading goes back to the source data buffer.
   */
  public Buffer substituteBuffer()
  { return _substituteBuffer; }
  public void setSubstituteBuffer(Buffer buffer)
  { _substituteBuffer = buffer; }
  
  /**
   * Returns the number of bytes returned to the caller of our read methods.
   * 
   * @return
   */
  public int getCountOfBytesRead()
  {
    return _numReadByCaller;
  }
  
  /**
   * Parse for text substitution.  Subclasses examine the source data here and may set a
   * substitute buffer whose bytes are returned instead of the examined source bytes.
   * 
   * @param sourceBuffer
   * @return true if reading should go on with the substitute buffer or the examined bytes.
   * @see #substituteBuffer() 
   */
  public abstract boolean parseBuffer(Buffer sourceBuffer);
  
  /**
   * 
   * @param aByte
   * @return an escaped String version of aByte that is XML compatible.
   */
  public byte[] createEscapedXMLForByte(byte aByte)
  {
    short asShort = (short) (aByte & 0xFF);
    String retVal = "&#x";
    // Control bytes other than tab, newline and carriage return get an extra "25;" written before
    // their own hex escape: for 0x01 the result is "&#x25;01;".
    if ( asShort < 0x20 && asShort!=0x09 && asShort!=0x0A && asShort!=0x0D )
    { retVal += "25;"; }
    retVal += createTwoCharacterHexString(aByte) + ";";
    // Encoded with the platform default charset; the content is ASCII, so the bytes match in
    // common charsets.
    return retVal.getBytes();
  }
  
  /**
   * Should be the number of newline characters, which is the number of line numbers minus 1.
   * @return
   */
  public abstract int getCountOfLineEndings();

  // @override
  public int available()
  throws IOException
  {
    int retVal = 0;
    Buffer sub = substituteBuffer();
    if ( sub!=null )
    { retVal = sub.available(); }
    else
    {
      Buffer sourceData = sourceDataBuffer();
      if (sourceData == null)
      { throw new IOException("MOTextSubstitutionInputStream.available(): No source data buffer is available for reading."); }
      
      retVal = sourceData.countOfExaminedBytesPending();
      //  If it looks like we still have not yet parsed/examined the source data, then go ahead
      //  and parse the buffer.
      if ( _shouldContinueParsing && retVal==0 )
      {
        if ( parseBuffer(sourceData) )
        {
          //  If there is no substitution string to feed back and nothing left to examine, then
          //  keep _shouldContinueParsing set to true so we can be sure to reach EOF.
          if ( substituteBuffer()!=null || sourceData.canExamineNextByte() )
          { retVal = available(); }
          else { _shouldContinueParsing = true; }
        }
        //  The source is done but EOF was not returned yet, so one more read is promised.
        else if ( sourceData.isClosed()  &&  !_didReturnEndOfStream )
        { _shouldContinueParsing = false;  retVal = 1; }
      }
      if ( retVal==0 )
      {
        sub = substituteBuffer();
        if (sub != null)
        { retVal = sub.available(); }
        else
        { retVal = sourceData.available(); }
      }
    }
    return retVal;
  }
  
  //@override
  public void close()
  throws IOException
  { 
    // Clearing both buffers makes later reads and available() throw IOException; a file stream
    // opened by this object is closed here.
    if (_fileStream != null)
    {
      _fileStream.close();
      _fileStream = null;
    }
    setSourceDataBuffer(null);
    setSubstituteBuffer(null);
  }

  // @override
  public int read() throws IOException
  {
    int retVal = -1;
    // Single-byte reads go through the same path as array reads, so counting and index recording
    // stay the same.
    int count;
    // A read of zero bytes is retried only once more source bytes have arrived; a tag or escape
    // left open at the end of the source ends the stream as before.
    do
    { count = read(_tempBuff, 0, 1); }
    while (count == 0 && sourceDataBuffer().hasNextByte() && sourceDataBuffer().canExamineNextByte());
    if (count > 0)
    {
      // The mask turns the signed byte into the 0 to 255 range that read() must return.
      retVal = 0xFF & _tempBuff[0];
    }
    return retVal;
  }

  // @override
  public int read(byte[] b, int offset, int length) throws IOException
  {
    int retVal = _read(b, offset, length, -1);
    if (_dumpFile != null && retVal > 0) {
      _dumpFile.write(b, offset, retVal);
    }
    return retVal;
  }

  /**
   * @param aByte
   * @return Given byte's two character hexadecimal encoding, regardless whether this is part of the unicode character encoding.
   */
  protected String createTwoCharacterHexString(byte aByte)
  {
    short asShort = (short) (aByte & 0xFF);
    String retVal =   Integer.toHexString(asShort);
    if ( retVal.length() < 2 ) 
    { retVal = "0" + retVal; }
    return retVal;
  }
  
  /**
   * Convenience method for getting the number of bytes in a unicode character from the character's first byte.
   * 
   * @param theByte the first 8-bit byte of a unicode character encoding.
   * @return The number of bytes in the unicode character encoding.
   */
  protected int getNumCharacterBytes(byte theByte)
  {
    int value = theByte & 0xFF;
    int startByteMask = 0xc0;   // 1100 0000
    // A byte without both top bits set (ASCII or a continuation byte) counts as one byte.
    // Otherwise each further 1 bit after the leading 11 adds a byte: 0xE3 is 1110 0011, giving 3.
    if ( (startByteMask & value) != startByteMask )
      return 1;
    else
    {
      int bits = (value & 0xFC);   // 1111 1100
      bits = bits << 1;
      int numBytes = 1;
      while ( (bits & 0x80) != 0 )  // 1000 0000
      {
        numBytes++;
        bits = bits << 1;
      }
      return numBytes;
    }
  }
  
  /**
   * @param aByte
   * @return true if aByte is an unexpected character we may want to ignore, like NACK character, e.g. CNTRL-z.
   */
  protected boolean isUnprintableByte(byte aByte)
  {
    if ( aByte == 8 ) return true;
    // Byte is signed, so bytes 0x80 and up are negative and are kept out by the >= 0 test.
    boolean retVal =     aByte >= 0 && aByte < 0x20
                      && !MOStringUtilities.isWhitespaceChar((char) aByte)
                      && aByte != 0x0D && aByte != 0x0A;
    return retVal;
  }
  
  /**
   * Returns the application wide logger, referenced here <i>via</i> MOLogger.
   * 
   * @return the shared logger.
   */
  protected Logger logger()
  { return MOLogger.sharedLogger(); }
  

  /**
   * Returns the ring buffer that holds the unmodified source data.
   */
  protected Buffer sourceDataBuffer()
  { return _sourceDataBuffer; }
  protected void setSourceDataBuffer(Buffer merMLBuffer)
  { _sourceDataBuffer = merMLBuffer; }

  
  /**
   * Records delta between transformed index and source index, as well as the previous delta.
   *
   */
  private static class _IndexDelta
  {
    /**
     * 
     * @param prevDelta  implied doubly-linked list
     * @param sourceIndex
     * @param transformedIndex
     */
    public _IndexDelta(_IndexDelta prevDelta, int sourceIndex, int transformedIndex)
    {
      // We hook up the prevDelta's next delta to this object, so callers can perform iteration.
      if ( prevDelta != null )
        prevDelta._nextDelta = this;
      this._prevDelta = prevDelta;
      this._sourceIndex = sourceIndex;
      this._transformedIndex = transformedIndex;
    }
    public _IndexDelta getNext()
    { return _nextDelta; }
    public _IndexDelta getPrevious()
    { return _prevDelta; }
    public int getSourceIndex()
    { return _sourceIndex; }
    public int getTransformedIndex()
    { return _transformedIndex; }
    public int getDelta()
    { return _transformedIndex - _sourceIndex; }
    public String toString()
    { return "MOTextSubstitutionInputStream._IndexDelta:"
           + " sourceIndex=" + _sourceIndex + ", transformedIndex=" + _transformedIndex 
           + ", delta=" + getDelta();
    }
    
    private int _sourceIndex;
    private int _transformedIndex;
    private _IndexDelta _prevDelta, _nextDelta;
  }
  private static class _IndexTransformationImpl extends IndexTransformation
  {
    public boolean isEmpty()
    { return _lastDelta==null; }
    public int getLastSourceIndex()
    { return _lastSourceIndex; }
    public int getTransformedIndex(int sourceIndex)
    {
      // Find the last delta whose source index is <= sourceIndex.
      _IndexDelta curDelta = _getFirstDelta();
      _IndexDelta useDelta = null;
      // Deltas are kept in rising source-index order, so the walk stops at the first entry past
      // sourceIndex and uses the one before it.
      while (   curDelta != null
             && curDelta.getSourceIndex() <= sourceIndex )
      {
        // An exact match of the source index is used right away.
        if ( curDelta.getSourceIndex() == sourceIndex )
        { useDelta = curDelta;
          break;
        }
        useDelta = curDelta;
        curDelta = curDelta.getNext();
      }
      // Return a composite transformed index.
      if ( useDelta != null )
        return sourceIndex + useDelta.getDelta();
      return sourceIndex;
    }
    private _IndexDelta _getFirstDelta()
    {
      // The first delta is cached after the first lookup; entries are only appended after it, so
      // the cache stays valid.
      if ( _firstDelta!=null ) return _firstDelta;
      _IndexDelta curDelta = this._lastDelta;
      if ( curDelta == null )
        return null;
      while (   curDelta.getPrevious() != null )
      { curDelta = curDelta.getPrevious(); }
      _firstDelta = curDelta;
      return curDelta;
    }
    
    public int _lastSourceIndex;
    private _IndexDelta _firstDelta = null;
    public _IndexDelta _lastDelta;
  }
  private static class _ConcatenatedIndexTransformation extends _IndexTransformationImpl
  {
    public _ConcatenatedIndexTransformation(IndexTransformation priorXform)
    {
      if ( priorXform == null )
        throw new IllegalArgumentException("The prior index transformation cannot be null.");
      this._priorXform = priorXform;
    }

    public boolean isEmpty()
    {
      boolean isEmpty = super.isEmpty();
      // Not empty as soon as either this transformation or the prior one holds a delta.
      if ( !isEmpty )
        return isEmpty;
      return this._priorXform.isEmpty();
    }

    public int getLastSourceIndex()
    {
      // Call the previous index transformation to get its last source index.
      return this._priorXform.getLastSourceIndex();
    }

    public int getTransformedIndex(int sourceIndex)
    {
      // Call the prior xform to get its target index, which then becomes a source index for this xform.
      int thisSourceIndex = this._priorXform.getTransformedIndex(sourceIndex);
      // Now call this object's xform to get the target index from this source index.
      return super.getTransformedIndex(thisSourceIndex);
    }

    private IndexTransformation _priorXform;
  }
  
  private void _init(InputStream stream, IndexTransformation indexTransformation)
  {
    // The index transformation may be null, in which case no transformations are recorded.
    this._indexTransformation = (_IndexTransformationImpl) indexTransformation;
    
    setSourceDataBuffer(new Buffer(stream));
  }
  
  /**
   * Read method that returns either the substitute buffer's bytes or the examined source bytes,
   * parsing the source data as needed.
   * @param b
   * @param offset
   * @param length
   * @param lastAvailable
   * @return
   */
  public int _read(byte[] b, int offset, int length, int lastAvailable)
    throws IOException
  {
    int bytesReadCount = 0;
    Buffer sub = substituteBuffer();
    if ( sub!=null )
    {
      bytesReadCount = sub.read(b, offset, length);
      // The source count is taken after the substitute read, so the recorded source index is the
      // point the parser reached when it set the substitution.
      _bytesWereReadFromSource(sub, sourceDataBuffer().countOfBytesReadFromSource(), bytesReadCount);
      // When we are out of substitute data, go back to the source data.
      if ( sub.available()==0 )
      {
        setSubstituteBuffer(null);
        // An empty substitute returns no bytes, so reading goes on with the source data.
        if ( bytesReadCount < 0 )
        { bytesReadCount = _read(b, offset, length, lastAvailable); }
      }
    }
    else
    {
      Buffer sourceData = sourceDataBuffer();
      if (sourceData == null)
      { throw new IOException("MOTextSubstitutionInputStream.read(): No source data buffer is available for reading."); }
      
      int pending = sourceData.countOfExaminedBytesPending();
      // Once parsing has stopped and nothing examined is pending, no bytes are returned and the
      // end-of-stream check below decides.
      if ( _shouldContinueParsing || pending > 0 )
      {
        int countOfBytesReadFromSource = sourceData.countOfBytesReadFromSource();
        // With examined bytes still pending, they are read below instead of parsing again.
        if ( pending == 0 )
        {
          //  If parsing produced a substitution string or bytes to examine, then read again.
          if ( parseBuffer(sourceData) && ( substituteBuffer()!=null || sourceData.canExamineNextByte() ) )
          { bytesReadCount = _read(b, offset, length, lastAvailable); }
          else
          {
            boolean isClosed = sourceData.isClosed();
            if ( isClosed )
            {
              _shouldContinueParsing = false;
            }
            // If there is more to see in sourceData, read it into the client's byte array.
            else
            {
              // The source ended but its -1 is still owed; this read returns it so the buffer can
              // become closed.
              if ( sourceData.willClose() )
              {
                bytesReadCount = sourceData.read(b, offset, length);
                _bytesWereReadFromSource(sourceData, countOfBytesReadFromSource, bytesReadCount);
              }
              else
              {
                // Try again only if the available count changed, to avoid endless recursion.
                int numAvailable = available();
                // A call that sees the same available count as the last one returns 0 rather than
                // recursing again.
                if ( numAvailable != lastAvailable  )
                { bytesReadCount = this._read(b, offset, length, numAvailable); }
              }
            }
          }
        }
        //  If source has any examined bytes that can be read without translation
        //  then read them from source and return them unmodified.
        else
        {
          // Only already-examined bytes are handed out here, never bytes the parser has not seen.
          if ( length > pending ) { length = pending; }
          bytesReadCount = sourceData.read(b, offset, length);
          _bytesWereReadFromSource(sourceData, countOfBytesReadFromSource, bytesReadCount);
        }
      }
    }
    
    // A source that failed to read fails this read, rather than ending the data early.
    if ( sourceDataBuffer()._ioException != null )
    { throw sourceDataBuffer()._ioException; }
    // A read that returns nothing after the source buffer has closed becomes the -1 end of stream;
    // the index transformation is dropped at the same time.
    if ( bytesReadCount == 0 && sourceDataBuffer().isClosed() )
    { 
      _indexTransformation = null; // free up the memory.
      _didReturnEndOfStream = true;
      // This way Inputstream classes know this it is EOF.
      bytesReadCount = -1;
    }
    
    return bytesReadCount;
  }
  
  /**
   * Called after bytes were returned to the caller.  Updates the count of bytes read by the
   * caller and records the index transformations.
   * @param readFromBuffer
   * @param numReadFromSourceBefore
   * @param bytesReadCount
   */
  private void _bytesWereReadFromSource(Buffer readFromBuffer, int numReadFromSourceBefore, int bytesReadCount)
  {
    if ( bytesReadCount < 0 ) { return; }
    int transformedIndexBefore = _numReadByCaller;
    _numReadByCaller += bytesReadCount;  
    if ( _indexTransformation == null )
    {
      return;
    }              
    // Remember the transformation before and after this read.
    this._recordIndexTransformation(transformedIndexBefore, numReadFromSourceBefore);
    // Recording both ends of each read marks where a delta starts and where the next run begins;
    // for example 5 substitute bytes replacing 2 source bytes at source index 10, transformed
    // index 10, record no delta and then delta 3 at source 12.
    this._recordIndexTransformation(
            _numReadByCaller,
            sourceDataBuffer().countOfBytesReadFromSource());
  }
  
  /**
   * Stores the target-to-source transformation.
   * 
   * @param transformedIndex
   * @param sourceIndex
   */
  private void _recordIndexTransformation(int transformedIndex, int sourceIndex)
  {
    
    _indexTransformation._lastSourceIndex = sourceIndex;
    _IndexDelta lastDelta;
    int delta = transformedIndex - sourceIndex;
    // Only a change in delta starts a new entry, so unchanged runs cost no memory and delta 0
    // before any entry is never stored.
    if (    delta != 0
         && (   (lastDelta = _indexTransformation._lastDelta) == null
             || delta != lastDelta.getDelta() ) )
    { _indexTransformation._lastDelta = new _IndexDelta(lastDelta, sourceIndex, transformedIndex); }
  }
  
  private _IndexTransformationImpl _indexTransformation;

  /**
   * Keeps track of data in our memory cache.  The actual data bytes are stored in a ring buffer
   * made of byte arrays of fixed block size.
   */
  public static class Buffer
  {
    /**
     * Size of each block of the ring buffer.
     */
    private static final int _BLOCK_SIZE = 512;
    private static final int _BLOCK_START_IDX = 0;
    private static final int _BLOCK_END_IDX = 1;
  
    /**
     * Create a buffer of data, from an InputStream.  Use this Buffer's "read" method to get the data.
     * 
     * @param stream  the InputStream to read byte data from.
     */
    public Buffer(InputStream stream)
    {
      _init(stream, 0);
    }
    
    /**
     * Creates a buffer of data, from a byte array.  Use this Buffer's "read" method to get the data.
     * @param buffer  the byte[] to read byte data from.
     */
    public Buffer(byte[] buffer)
    {
      _init(new ByteArrayInputStream(buffer), buffer.length);
    }
    
    /**
     * Creates a buffer of data, from a String.  Use this Buffer's "read" method to get the data.
     * @param string  the String to read byte data from.
     */
    public Buffer(String string)
    {
      byte[] bytes;
      try
      { bytes = string.getBytes("UTF-8"); }
      catch (UnsupportedEncodingException use)
      {
        use.printStackTrace();
        bytes = new byte[] { '?' };
      }
      _init(new ByteArrayInputStream(bytes), bytes.length);
    }
    
    public boolean willClose()
    {
      // True when the buffer is empty and the source has ended but the final -1 has not been
      // returned yet.
      return ( _tail == _head && _hitEndOfStream && _didReturnEndOfStream == false );
    }
    
    public boolean isClosed()
    {
      return ( _tail == _head && _hitEndOfStream && _didReturnEndOfStream );
    }
    
    public boolean hasNextByte()
    {
      _fillRingBuffer(true);
      return ( _head != _tail );
    }
    
    public int countOfBytesRead()
    {
       return _totalRead;
    }
    
    public int countOfBytesReadFromSource()
    {
       return _actualAmountRead;
    }
    
    public int countOfExaminedBytesPending()
    {
      // While a mark is set, no examined bytes are reported as pending, so the stream keeps
      // parsing instead of handing out marked bytes.
      if ( _mark >= 0 ) return 0;
      return _getDistanceBetweenPositions(_tail, _tailExam);
    }
    
    public boolean canExamineNextByte()
    {
      _fillRingBuffer();
      return ( _tailExam != _head );
    }
    
    /**
     * @return The next unseen and lower level byte from the buffer.
     */
    public byte examineNextByte()
    {
      byte retVal = _getBufferByte(_tailExam);
      _tailExam = _getNextPosition(_tailExam);
      return retVal;
    }
    
    public void prepareToReexamineTheLastByte()
    {
      // Steps the examine position back one place around the ring; adding _capacity keeps the
      // result non-negative at position 0.
      _tailExam = (_tailExam + _capacity - 1) % _capacity;
    }
    
    public void skipPendingBytes()
    {
      // Pending examined bytes count as read from the source even though they are never copied to
      // a caller.
      _actualAmountRead += _getDistanceBetweenPositions(_tail, _tailExam);
      _tail  = _tailExam;
    }
    
    public boolean isEscaped()
    { return _isEscaped; }
    
    public void setEscaped(boolean flag)
    { _isEscaped = flag; }
    
    public boolean isMarkSet()
    { return ( _mark >= 0 ); }
    public void clearMark()
    { _mark = -1; }
    public void setMark()
    {
      // Mark with the last examined byte.
      _mark = (_tailExam + _capacity - 1) % _capacity;
    }
    public String getStringFromMark()
    {
      if ( _mark >= 0 )
      {
        int strLen = _getDistanceBetweenPositions(_mark, _tailExam);
        if ( strLen == 0 ) return "";
        char[] strBuff = new char[strLen];
        int pos = _mark;
        int i = 0;
        while (pos != _tailExam)
        {
          // Each byte becomes one char, so multi-byte UTF-8 sequences come out as separate chars
          // rather than decoded text.
          strBuff[i++] = (char) _getBufferByte(pos);
          pos = _getNextPosition(pos);
        }
        // The mark stays set.
        return new String(strBuff);
      }
      else
        return null;
    }
    
    public int available()
    {
       _fillRingBuffer();
       return _getDistanceBetweenPositions(_tail, _head);
    }
    
    /**
     * Copies the data from this buffer into a target buffer.  Note that our tail will advance.
     * 
     * @param targetBuff
     * @param offset location in targetBuff of the first target byte
     * @param length number of bytes copied must be <= length
     * @return how many bytes were copied, or -1 if the buffer is empty and the stream has ended.
     */
    public int read(byte[] targetBuff, int offset, int length)
    {
      // Returns -1 only when nothing is buffered and the source has ended, and records that end of
      // stream was returned.
      if ( ! _fillRingBuffer() )
      { _didReturnEndOfStream = true; return -1; }
      int retVal = 0;
      int loc = offset;
      byte[] block = null;
      int[] blockInfo = new int[2];
      while ( (_tail != _head) && retVal < length )
      {
        if ( block == null )
        { block = _getBlockForOffset(_tail, blockInfo); }
        targetBuff[loc] = block[_tail - blockInfo[_BLOCK_START_IDX]];
        loc = loc + 1;
        retVal = retVal + 1;
        int nextTail = _getNextPosition(_tail);
        // The examine position must never fall behind the tail, so it is pushed along when the two
        // are equal.
        if ( _tail == _tailExam )
        { _tailExam = nextTail; }
        _tail = nextTail;
        _actualAmountRead = _actualAmountRead + 1;
        // Moving past the block's range, including wrapping to 0, makes the next pass look up the
        // block again.
        if ( _tail > blockInfo[_BLOCK_END_IDX] || _tail < blockInfo[_BLOCK_START_IDX] )
        { block = null; }
        _totalRead++;
      }
      return retVal;
    }
    
    private void _addBufferBlock()
    {
      if ( _head >= _tail )
      {
        // Simply add a new empty byte block to the end of our byte buffer.
        _ringBufferBlocks.add(new byte[_BLOCK_SIZE]);
      }
      else
      { //  _head < _tail
        // With the head behind the tail, the new block goes right after the tail's block and the
        // tail's data moves into it, so the tail, and an examine position past it, shift by one
        // block size while the head stays put.
        int tailBlockNum = _tail / _BLOCK_SIZE;
        int tailOffsetInBlock = _tail % _BLOCK_SIZE;
        byte[] curBlock = (byte[]) _ringBufferBlocks.get(tailBlockNum);
        byte[] newBlock = new byte[_BLOCK_SIZE];
        // Deposit a copy of the portion of curBlock that is after the tail in this new block.
        for (int j = tailOffsetInBlock; j < _BLOCK_SIZE ; j++)
        { newBlock[j] = curBlock[j];}
        
        //  Now add the block that we are inserting.  We specifically add it right after the
        // tail's block, since offsets are computed by adding the block byte-size, _BLOCK_SIZE,
        // repeatedly to the block number in _getBlockForOffset().
        _ringBufferBlocks.add(tailBlockNum + 1, newBlock);
        //  If the _tailExam position is after the _tail position, then it must move along with
        // the tail data, one _BLOCK_SIZE greater than its current value.
        if ( _tailExam >= _tail )
        { _tailExam += _BLOCK_SIZE; }
        // A mark in the tail data moves the same way.
        if ( _mark >= _tail )
        { _mark += _BLOCK_SIZE; }
        // Always adjust _tail, since its data now lives in the new block.
        _tail += _BLOCK_SIZE;
        // *no change* to _head.  It is before the inserted block and so didn't need to be moved.
      }
      
      int[] blockInfo = new int[2];
      _capacity += _BLOCK_SIZE;
    }
    
    /**
     * 
     * @param numBlocks  number of blocks to add to the ring buffer.
     */
    private void _addBufferBlocks(int numBlocks)
    {
      for (int i = 0; i < numBlocks; i++)
      { _addBufferBlock(); }
    }

    private boolean _fillRingBuffer()
    { return _fillRingBuffer(false); }
    private boolean _fillRingBuffer(boolean shouldBlock)
    {
       if ((_tail == _head && _hitEndOfStream) == false)
       {
         try
         {
            if (_stream != null)
            {
              int numRead = 0;
              int readCount = 1;
              do
              {
                int actualFreespace;
                if (_head >= _tail)
                {  actualFreespace = _capacity - _head;
                   // With the tail at position 0, filling up to the end would move the head onto
                   // the tail, and head == tail already means empty, so one slot is always left
                   // unused.
                   if (_tail == 0) actualFreespace = actualFreespace - 1;   // this is to avoid ambiguity in the "full" case
                }
                else  // _head < _tail
                { actualFreespace = _tail - 1 - _head; }
                int numAvailable = _stream.available();
                // With shouldBlock set, at least one byte is requested even when available()
                // reports none, so the read blocks until data or end of stream arrives.
                if ( numAvailable == 0 && shouldBlock )
                { numAvailable = 1; }
                readCount = actualFreespace;
                if ( readCount > numAvailable )
                { readCount = numAvailable; }
                if ( readCount > 0 )
                {
                  int[] blockInfo = new int[2];
                  // note that we cannot just use the block size here, since the buffer
                  // might already wrap around.
                  byte[] block = _getBlockForOffset(_head, blockInfo);
                  int blockAvail = -1;
                  // When the tail sits later in this same block, filling must stop one byte short
                  // of the tail so the head never catches up to it.
                  if (    _tail > _head
                       && _tail >= blockInfo[_BLOCK_START_IDX]
                       && _tail <= blockInfo[_BLOCK_END_IDX] )
                  { blockAvail = _tail - _head - 1; }
                  else
                  { blockAvail = blockInfo[_BLOCK_END_IDX] - _head + 1; }
                  if ( readCount > blockAvail )
                  { readCount = blockAvail; }
                  int offset = _head - blockInfo[_BLOCK_START_IDX];
                  numRead = _stream.read(block, offset, readCount);
                  if ( numRead > 0 )
                  { numAvailable -= numRead;
                    _head = (_head + numRead) % _capacity;
                  }
                  else if ( numRead < 0 )
                  { _hitEndOfStream = true; _didReturnEndOfStream = false; }
                }
                // The ring buffer grows when it is full and the examine position is right
                // before the tail.
                else if ( actualFreespace == 0 )
                {  
                  // The buffer grows only when every buffered byte has been examined and none read
                  // yet; otherwise the caller is expected to read bytes to free space.
                  if (_getNextPosition(_tailExam) == _tail )
                  {
                    _addBufferBlock();
                    // Setting readCount to 1 keeps the loop going so the new block is filled in
                    // the same call.
                    readCount = 1;
                  }
                }
              }
              while ( numRead > 0 && readCount > 0 );
              // The source stream is dropped once it reports end of data, so later fills do
              // nothing.
              if ( numRead < 0 )
              { this._stream = null; }
            }
         }
         catch (IOException ioe)
         { _ioException = ioe; }
     }
     return _tail != _head;
  }
    
    /**
     * 
     * @param inOffset  the offset in the buffer to get the block from.
     * @param outStartEnd  the offset array to fill in with the buffer byte offsets for the start and end
     *          of the block in the buffer.
     * @return the block
     */
    private byte[] _getBlockForOffset(int inOffset, int[] outStartEnd)
    {
      // Offsets past the capacity give null, and callers that index into the result fail.
      if (inOffset >= _capacity) return null;
      int blockNum = inOffset / _BLOCK_SIZE; 
      byte[] retVal = (byte[])_ringBufferBlocks.get(blockNum);
      if (outStartEnd != null)
      {
        int startIdx = blockNum * _BLOCK_SIZE;
        outStartEnd[_BLOCK_START_IDX] = startIdx;
        outStartEnd[_BLOCK_END_IDX] = startIdx + _BLOCK_SIZE - 1;
      }
      return retVal;
    }
    
    private byte _getBufferByte(int offset)
    {
      int[] blockInfo = new int[2];
      byte[] block = _getBlockForOffset(offset, blockInfo);
      return block[offset - blockInfo[_BLOCK_START_IDX]];
    }
    
    /**
     * 
     * @param pos1  the starting position
     * @param pos2  the ending position
     * @return the number of bytes between start and end.
     */
    private int _getDistanceBetweenPositions(int pos1, int pos2)
    {
      // Positions wrap around the ring: with capacity 1024, from 1000 to 10 is 1024 - 990 = 34
      // bytes.
      if (pos2 >= pos1)
      {  return pos2 - pos1; }
      else
      {  return _capacity - (pos1 - pos2); }
    }
    
    /**
     * Used in iterating through the ring buffer elements.
     * 
     * @param pos  the current position
     * @return the next buffer position.
     */
    private int _getNextPosition(int pos)
    {  return (pos + 1) % _capacity; }
    
    private void _printBufferRange(int start, int len)
    {
      int pos = start;
    
      for (int i = 0; i < len; i++)
      {
        System.err.print( (char) _getBufferByte(pos));
        pos = _getNextPosition(pos);
      }
    }
    
    private void _setBufferByte(int offset, byte theByte)
    {
      int[] blockInfo = new int[2];
      byte[] block = _getBlockForOffset(offset, blockInfo);
      block[offset - blockInfo[_BLOCK_START_IDX]] = theByte;
    }
    
    private void _init (InputStream stream, int suggestedRingBufferSize)
    {
      // The size is rounded up to whole blocks: for 1300 bytes, 1300 / 512 = 2 and 2 * 512 < 1300,
      // so 3 blocks (1536 bytes) are made.
      if (suggestedRingBufferSize <= 0) suggestedRingBufferSize = _BLOCK_SIZE;
      int numBlocks = suggestedRingBufferSize / _BLOCK_SIZE;
      if (_BLOCK_SIZE * numBlocks < suggestedRingBufferSize)
      { numBlocks = numBlocks + 1; }
      _addBufferBlocks(numBlocks);
      _stream = stream;
    }
    
    private int _capacity = 0;
    private int _head = 0;
    private int _tail = 0;
    private int _tailExam = 0;
    private int _mark = -1;
    private InputStream _stream;
    private ArrayList _ringBufferBlocks = new ArrayList(8);
    private boolean _isEscaped;
    private int _actualAmountRead = 0;
    private boolean _didReturnEndOfStream;
    private int _totalRead = 0;
    private boolean _hitEndOfStream;
    private IOException _ioException;
  }
  
  /** 
   * number of bytes returned to the caller.
   */
  private int _numReadByCaller;
  private boolean _shouldContinueParsing = true, _didReturnEndOfStream = false;
  private byte[] _tempBuff = new byte[1];
  
  /**
   * The source data buffer and the buffer with substitution strings coming from parseBuffer().
   */
  private Buffer _sourceDataBuffer, _substituteBuffer;
  
  private FileOutputStream _dumpFile;
  private FileInputStream _fileStream;
  
  protected void finalize() throws Throwable {
    if (_dumpFile != null) {
      _dumpFile.close();
    }
    super.finalize();
  }
}
