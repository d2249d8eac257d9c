package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MOUtf8To7BitInputStream extends MOTextSubstitutionInputStream
{
  public MOUtf8To7BitInputStream(File file) throws IOException
  {
    super(file);
  }

  public MOUtf8To7BitInputStream(byte[] data)
  {
    super(data);
  }

  public MOUtf8To7BitInputStream(InputStream stream) throws IOException
  {
    super(stream);
  }

  public MOUtf8To7BitInputStream(InputStream stream,
                                 IndexTransformation indexTransformation) throws IOException
  {
    super(stream, indexTransformation);
  }

  /**
   * Same pass structure as the unprintable variant, but a whole multi-byte character becomes a
   * single '?'.
   */
  public boolean parseBuffer(Buffer buffer)
  {
    boolean done = false;
    int     iteration = 0;
    StringBuffer subStrBuff = new StringBuffer(256);
    while( buffer.canExamineNextByte() && !done)
    {
      byte curByte = buffer.examineNextByte();
      if (buffer.isMarkSet())
      {
        done = processByteWithMarkSet(curByte, buffer, subStrBuff, iteration);
      }
      else 
      {
        done = processByte(curByte, buffer, subStrBuff, iteration);
      }
      iteration++;
    }
    if (subStrBuff.length() > 0)
    {
      setSubstituteBuffer(new Buffer(subStrBuff.toString()));
    }
    return buffer.hasNextByte();
  }

  public int getCountOfLineEndings()
  {
    return _lineEndingCount;
  }

  protected boolean processByte(byte theChar, Buffer buffer, StringBuffer subBuffer, int iteration)
  {
    boolean done = false;
    int charBytes = getNumCharacterBytes(theChar);
    if (charBytes > 1)
    {
      if (iteration == 0)
      {
        // Start of a UTF-8 multi-byte sequence, need to wait for all the bytes to come
        // in before it is replaced by a 7-bit character.
        _awaitingCharBytes = charBytes;
        buffer.setMark();
        buffer.prepareToReexamineTheLastByte();
        done = true;
      }
      else
      {
        // End this pass so the sequence starts the next one.
        buffer.prepareToReexamineTheLastByte();
        done = true;
      }
    }
    else if ((theChar == 0x0d) || (theChar == 0x0a))
    {
      // Count the end of lines
      _lineEndingCount++;
    }
    return done;
  }

  /**
   * When the last awaited byte arrives, the pending bytes of the sequence are skipped and '?' is
   * emitted in their place; a 3-byte character yields one '?'.
   */
  protected boolean processByteWithMarkSet(byte theChar, Buffer buffer, StringBuffer subBuffer, int iteration)
  {
    boolean done = false;
    if (_awaitingCharBytes > 0 )
    {
      _awaitingCharBytes--;
      if (_awaitingCharBytes == 0)
      {
        // Set a ? and continue.
        subBuffer.append('?');
        buffer.skipPendingBytes();
        buffer.clearMark();
        // We are at a clean end of the character, let's finish this pass.
        done = true;
      }
    }
    return done;
  }

  private int _awaitingCharBytes;
  private int _lineEndingCount;
}
