package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MOUnprintableReplacementInputStream extends MOTextSubstitutionInputStream
{
  public MOUnprintableReplacementInputStream(File file) throws IOException
  {
    super(file);
  }

  public MOUnprintableReplacementInputStream(byte[] data)
  {
    super(data);
  }

  public MOUnprintableReplacementInputStream(InputStream stream) throws IOException
  {
    super(stream);
  }

  public MOUnprintableReplacementInputStream(InputStream stream,
                                             IndexTransformation indexTransformation) throws IOException
  {
    super(stream, indexTransformation);
  }

  /**
   * Each pass ends after one multi-byte sequence start, one unprintable byte, or the end of the
   * examinable bytes; the return says whether bytes remain.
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

  /**
   * A multi-byte lead byte or an unprintable byte must always begin a pass, so when either turns
   * up mid-pass the pass stops one byte early and the byte is examined again next time.
   */
  protected boolean processByte(byte theChar, Buffer buffer, StringBuffer subBuffer, int iteration)
  {
    boolean done = false;
    int charBytes = getNumCharacterBytes(theChar);
    if (charBytes > 1)
    {
      if (iteration == 0)
      {
        // Start of a UTF-8 multi-byte sequence, need to wait for all the bytes to come
        // in so the character is passed through whole.
        _awaitingCharBytes = charBytes;
        // The mark keeps the whole multi-byte character together; processByteWithMarkSet counts
        // its bytes down and clears the mark when they are all seen.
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
    else if (isUnprintableByte(theChar))
    {
      // Set a space in the substitute buffer and continue.
      if (iteration == 0)
      {
        buffer.skipPendingBytes();
        subBuffer.append(' ');
        done = true;
      }
      else
      {
        // End this pass so the unprintable byte starts the next one.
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
   * Bytes under the mark are not checked for unprintables or line endings, so a sequence's own
   * bytes are never counted or replaced.
   */
  protected boolean processByteWithMarkSet(byte theChar, Buffer buffer, StringBuffer subBuffer, int iteration)
  {
    boolean done = false;
    if (_awaitingCharBytes > 0 )
    {
      _awaitingCharBytes--;
      if (_awaitingCharBytes == 0)
      {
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
