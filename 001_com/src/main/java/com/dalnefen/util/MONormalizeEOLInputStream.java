package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that replaces carriage returns with line feeds (a carriage
 * return followed by a line feed is dropped) and counts the line endings.
 * No knowledge of tags, processing instructions and such is applied.
 * The bytes of a multi-byte character are passed through together.
 *
 * @see MOMerMLInputStream
 * @see MOMerMLandEOLInputStream
 * @see MOTextSubstitutionInputStream
 */
public class MONormalizeEOLInputStream
	extends MOTextSubstitutionInputStream
{
	public MONormalizeEOLInputStream(File file)
		throws IOException
	{
		super(file);
	}

	public MONormalizeEOLInputStream(InputStream in)
		throws IOException
	{
		super(in);
	}

	public MONormalizeEOLInputStream(InputStream in, IndexTransformation indexTransform)
		throws IOException
	{
		super(in, indexTransform);
	}

	public MONormalizeEOLInputStream(byte[] data)
	{
		super(data);
	}

	/**
	 * A pending multi-byte character is routed through processByteWithMarkSet until all of its
	 * bytes are read.
	 */
	public boolean parseBuffer(Buffer buffer)
	{
		boolean retVal;
		boolean done = false;
		int iteration = 0;

		// Keep looping until there's no more data or our work is finished!
		for(
			;
			buffer.canExamineNextByte() && !done;
			) {
			byte curByte = buffer.examineNextByte();

			if(buffer.isMarkSet()) {
				done = processByteWithMarkSet(buffer, curByte, iteration);
			} else {
				done = processByte(buffer, curByte, iteration);
			}
			iteration++;
		}
		
		retVal = buffer.hasNextByte();

		return(retVal);
	} // parseBuffer()
	
	public int getCountOfLineEndings()
	{ return _lineEndingCount; }

	/***************
	 * Protected Methods
	 * ***************/

	protected boolean isReplaceableLineEnding(byte aByte)
	{ return(aByte == '\r'); }

	protected boolean processByte(Buffer buffer, byte aByte, int iteration)
	{
		boolean shouldStop = false;
		
		int charBytes =	getNumCharacterBytes(aByte);

		// The first byte of a multi-byte character is given back and marked, so the whole
		// character is examined at the start of the next pass.
		if(charBytes > 1) {
			//
			// Track how many bytes we're awaiting and process
			// the mark as if it's there.
			if(iteration == 0) {
				_awaitingCharBytes = charBytes;
				buffer.setMark();
				// The lead byte is counted again under the mark, since _awaitingCharBytes includes
				// it.
				buffer.prepareToReexamineTheLastByte();
				shouldStop = true;
			} else {
				buffer.prepareToReexamineTheLastByte();
				shouldStop = true;
			}
		} else if(isReplaceableLineEnding(aByte)) {
			if(iteration == 0) {
				if(!processSubstitution(buffer, aByte)) {
					shouldStop = true;
				}
			} else {
				buffer.prepareToReexamineTheLastByte();
				shouldStop = true;
			}
		}
		// A CR that was replaced or dropped here has stopped the pass and is not counted; each
		// "\n" then counts as one line ending, including one from CR LF.
		if(!shouldStop && (aByte == '\r' || aByte == '\n')) {
			_lineEndingCount++;
		}

		return(shouldStop);
	} // processByte()

	protected boolean processByteWithMarkSet(Buffer buffer, byte aByte, int iteration)
	{
		boolean done = false;
		
		if(_awaitingCharBytes > 0) {
			_awaitingCharBytes--;
			// Reaching zero ends the pass, so all bytes of one character go out in one buffer.
			if(_awaitingCharBytes == 0) {
				//
				// All of the bytes in the mark have been read.
				buffer.clearMark();
				//
				// Set done to true so that
				// the current assumption that
				// all bytes of one character
				// will be read in one 'buffer'
				// can be fulfilled.
				done = true;
			}
		}
		
		return(done);
	} // processByteWithMarkSet()

	protected boolean processSubstitution(Buffer buffer, byte aByte)
	{
		boolean retVal = true;
			
		if(isReplaceableLineEnding(aByte)) {
			buffer.skipPendingBytes();
			
			//
			// Need to determine if we skip the next byte or not
			// based on how it's used...
			if(buffer.canExamineNextByte()) {
				byte nextByte = buffer.examineNextByte();
				
				// A lone CR becomes "\n"; the next byte is given back to be examined again.
				if(nextByte != '\n') {
					setSubstituteBuffer(new Buffer("\n"));
					//
					// We also need to re-inspect this byte
					buffer.prepareToReexamineTheLastByte();
				} else {
					//
					// Don't need to process on the sub buffer; need 
					// to re-inspect the current byte
					buffer.prepareToReexamineTheLastByte();
					// For CR LF the CR is dropped and false stops the pass; the LF is counted when
					// read next.
					retVal = false;
				}
			} else {
				setSubstituteBuffer(new Buffer("\n"));
			}
		}
		
		return(retVal);
	} // processSubstitution()

	/***************
	 * Private Members
	 * ***************/
	private int _awaitingCharBytes; 
	private int _lineEndingCount = 0;
} // MONormalizeEOLInputStream
