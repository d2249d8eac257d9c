package com.dalnefen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class encapsulates a ring buffer of bytes, which can auto-expand to meet data storage needs.
 */
public class MOExpandableRingBuffer {
  private static final int _BLOCK_START_IDX = 0;
  private static final int _BLOCK_END_IDX = 1;

  /**
   * Creates a buffer with a block size of 256.
   */
  public MOExpandableRingBuffer() {
    this(256);
  }

  /**
   * Constructor
   *
   * @param blockSize The block size to expand the underlying storage by.
   */
  public MOExpandableRingBuffer(final int blockSize) {
    _init(blockSize);
  }

  /**
   * Returns the data buffer's reader / InputStream counterpart.
   */
  public InputStream getReader() {
    if (_reader == null) {
      _reader = new _LoopbackInputStream();
    }

    return _reader;
  }

  /**
   * Returns the data buffer's write / OutputStream counterpart, allowing storage of data to
   * the underlying buffer.
   */
  public OutputStream getWriter() {
    if (_writer != null)
      return _writer;

    _writer = new OutputStream() {
      /**
       * Marks this stream and the buffer's reader as closed. Always succeeds.
       */
      @Override
      public void close() throws IOException {
        _isClosed = true;
        ((_LoopbackInputStream)getReader()).setClosed(true);
      }

      /**
       * Does nothing
       */
      @Override
      public void flush() {
      }

      /**
       * Writes the specified byte to this output stream.
       */
      @Override
      public synchronized void write(final int b) {
        // Reuses a single shared byte array; the synchronized modifier guards it against
        // concurrent single-byte writes.
        _reopen();
        _tempBuff[0] = (byte)(0xff & b);
        MOExpandableRingBuffer.this.write(_tempBuff, 0, 1);
      }

      /**
       * Writes len bytes from the specified byte array, starting at offset, to this output stream.
       */
      @Override
      public void write(final byte buff[], final int offset, final int len) {
        _reopen();
        MOExpandableRingBuffer.this.write(buff, offset, len);
      }

      private void _reopen() {
        //Reopen the reader if this stream was already closed:
        if (!_isClosed) {
          return;
        }
        ((_LoopbackInputStream)getReader()).setClosed(false);
      }

      private boolean _isClosed;
      private byte _tempBuff[] = new byte[1];
    };
    return _writer;
  }

  /**
   * Returns the number of bytes in the buffer.
   */
  public synchronized int available() {
    // With a capacity of 8, a tail of 6 and a head of 2, this gives 8 - (6 - 2) = 4 bytes.
    return _getDistanceBetweenPositions(_tail, _head);
  }

  /**
   * Reads byte value(s) from this buffer into the specified byte array.
   *
   * @param targetBuff The byte buffer to read the returned data into.
   * @param offsetParam The starting offset in targetBuff to put the read bytes.
   * @param length The number of bytes requested.
   * @return The number actually read, which will be less than or equal to
   * length. Zero is returned when no data is available.
   */
  public synchronized int read(final byte targetBuff[], final int offsetParam, final int length) {
    byte streamData;

    int retVal = 0;
    int loc = offsetParam;
    int blockInfo[] = new int[2];
    byte block[] = null;
    // Stops when the buffer runs empty or the request is met, whichever comes first. It never
    // blocks.
    while (_tail != _head && retVal < length) {
      //Get new block, if we've gone as far as the current block holds:
      if (block == null)
        block = _getBlockForOffset(_tail, blockInfo);

      //Read byte, advance mark:
      streamData = block[_tail - blockInfo[_BLOCK_START_IDX]];
      targetBuff[loc++] = streamData;
      ++retVal;
      _tail = _getNextPosition(_tail);

      //If we've gone past the allowed end of the current block,
      //clear the local block variable so the next available will be retrieved:
      if (_tail > blockInfo[_BLOCK_END_IDX] || _tail < blockInfo[_BLOCK_START_IDX])
        block = null;
    }
    return retVal;
  }

  /**
   * Writes bytes to the ring buffer.
   *
   * @param sourceBuff The source buffer to copy from.
   * @param offsetParam The starting offset into source to copy from.
   * @param length The number of bytes to copy.
   */
  public synchronized void write(final byte sourceBuff[], final int offsetParam, final int length) {
    int loc = offsetParam;
    int numWritten = 0;
    int blockInfo[] = new int[2];
    byte block[] = null;

    while (numWritten < length) {
      //Get new block, if we've gone as far as the current one holds:
      if (block == null)
        block = _getBlockForOffset(_head, blockInfo);

      byte theByte = sourceBuff[loc];
      block[_head - blockInfo[_BLOCK_START_IDX]] = theByte;
      ++loc;
      ++numWritten;
      int nextPos = (_head + 1) % _capacity;

      //If we are out of capacity, create a new block and recompute the next position:
      if (nextPos == _tail) {
        _addBufferBlock();
        // Recomputed against the enlarged capacity, so head moves into the new space instead of
        // wrapping to 0.
        nextPos = _getNextPosition(_head);
      }

      //Update _head:
      _head = nextPos;

      //If we've gone past the allowed end of the current block,
      //clear the block variable so the next available block will be retrieved:
      if (_head < blockInfo[_BLOCK_START_IDX] || _head > blockInfo[_BLOCK_END_IDX])
        block = null;
    }
  }

  private class _LoopbackInputStream extends InputStream {
    /**
     *
     * @return The number of bytes available to read without blocking.
     */
    @Override
    public int available() {
      return MOExpandableRingBuffer.this.available();
    }

    /**
     * Sets whether this input stream is considered closed.
     */
    public void setClosed(final boolean isClosed) {
      _isClosed = isClosed;
    }

    /**
     * Marks this input stream as closed.
     */
    @Override
    public void close() {
      setClosed(true);
    }

    /**
     * Reads the next byte of data from the input stream.
     */
    @Override
    public synchronized int read() {
      int retVal;

      //Copy into the local 1-byte buffer and return unless the stream had nothing to read
      if (MOExpandableRingBuffer.this.read(_tempBuff, 0, 1)> 0) {
        retVal = _tempBuff[0] & 0xff;
      } else {
        retVal = -1;
      }
      return retVal;
    }

    /**
     * Reads up to len bytes of data from the input stream into an array of bytes.
     */
    @Override
    public int read(final byte[] buff, final int offset, final int len) {
      int retVal = MOExpandableRingBuffer.this.read(buff, offset, len);
      // End of stream is reported only once the writer or reader has been closed and no bytes
      // remain. Otherwise an empty buffer returns 0.
      if (retVal <= 0 && _isClosed)
        retVal = -1;

      return retVal;
    }

    private boolean _isClosed;
    private byte _tempBuff[] = new byte[1];
  }

  /**
   * Grows capacity by one block without disturbing the unread bytes. When the data wraps (head
   * before tail), the tail's block is split so that the free gap opens between head and tail and
   * read order is kept.
   */
  private void _addBufferBlock() {
    byte newBlock[];

    //If the head is at or after the tail, the stored data is contiguous,
    //so a new block can simply be appended at the end:
    if (_head >= _tail) {
      newBlock = new byte[_blockSize];
      _ringBufferBlocks.add(newBlock);
    } else {
      //If here, the head is less than the tail, meaning the data wraps around
      int tailBlockNum = _tail / _blockSize;
      int tailOffsetInBlock = _tail % _blockSize;
      byte curBlock[] = (byte[])_ringBufferBlocks.get(tailBlockNum);

      //Copy the data from the tail to the end of its block into a new block inserted
      //right after it, so the free space opens up between head and tail:
      newBlock = new byte[_blockSize];
      // Only the bytes from the tail to the end of its block are copied. The lower half of the new
      // block stays unused until head wraps into it.
      for (int j = tailOffsetInBlock; j < _blockSize; j++) {
        newBlock[j] = curBlock[j];
      }
      _ringBufferBlocks.add(tailBlockNum + 1, newBlock);

      //The tail moves by a full block, since its data now lives in the inserted block:
      _tail += _blockSize;
    }
    int blockInfo[] = new int[2];
    _capacity += _blockSize;
  }

  private byte[] _getBlockForOffset(final int inOffset, final int outStartEnd[]) {
    // Offsets outside the current capacity yield null, and outStartEnd is then left unchanged.
    if (inOffset >= _capacity)
      return null;

    //Retrieve block:
    int blockNum = inOffset / _blockSize;
    byte retVal[] = (byte[])_ringBufferBlocks.get(blockNum);

    if (outStartEnd != null) {
      int startIdx = blockNum * _blockSize;
      outStartEnd[_BLOCK_START_IDX] = startIdx;
      // The end index is inclusive. With a block size of 256, block 1 covers positions 256 to 511.
      outStartEnd[_BLOCK_END_IDX] = startIdx + _blockSize - 1;
    }
    return retVal;
  }

  private int _getDistanceBetweenPositions(final int pos1, final int pos2) {
    int retVal;

    if (pos2 >= pos1) {
      retVal = pos2 - pos1;
    } else {
      // Head has wrapped behind tail, so the count runs from pos1 to the end and then on from 0.
      retVal = _capacity - (pos1 - pos2);
    }

    return retVal;
  }

  private int _getNextPosition(final int pos) {
    return (pos + 1) % _capacity;
  }

  private void _init(final int blockSize) {
    _blockSize = blockSize;
    // The first block is created with head and tail both at 0, which takes the append branch and
    // sets the capacity to blockSize.
    _addBufferBlock();
  }

  private int _blockSize;
  /**
   * Always a whole multiple of the block size.
   */
  private int _capacity = 0; //used positions PLUS available positions; grows as memory is used up
  private int _head = 0; //first empty node for storage
  private InputStream _reader;
  private ArrayList _ringBufferBlocks = new ArrayList(8);
  private int _tail = 0; //first cell for retrieving data via read(); data will exist here, if available
  private OutputStream _writer;
}
