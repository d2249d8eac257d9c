/*
 * Holds one byte array and offers all of it, from offset zero, as the block to fill; subclasses
 * still implement bufferWasFilledInRange.
 */
package com.dalnefen.merlin.core.net;

public abstract class MOMCAbstractHttpReceiveBlockContent implements MOMCHttpReceiveBlockContentInterface {
	
	private byte[] _buffer;
	
	public MOMCAbstractHttpReceiveBlockContent() {
		// Default block of 131072 bytes.
		this(new byte[128*1024]);
	}

	public MOMCAbstractHttpReceiveBlockContent(byte[] buffer) {
		_buffer = buffer;
	}
	
	public byte[] getBuffer() {
		return _buffer;
	}
	
	public int getBufferOffset() {
		return 0;
	}
	
	public int getBlockSize() {
		return _buffer.length;
	}
	
}
