package com.dalnefen.merlin.core.net;

import java.io.IOException;

public interface MOMCHttpReceiveBlockContentInterface {

	public byte[] getBuffer();
	
	public int getBufferOffset();
	
	public int getBlockSize();
	
	/**
	 * Should consume data from a block which has newly arrived.
	 * @param startIndex The start offset of the buffer that should be consumed.
	 * @param endIndex The end offset of the buffer to consume.
	 * @param totalFileSize The total number of bytes received.
	 */
	public void bufferWasFilledInRange(int startIndex, int endIndex, long totalFileSize) throws java.io.IOException;
	
}
