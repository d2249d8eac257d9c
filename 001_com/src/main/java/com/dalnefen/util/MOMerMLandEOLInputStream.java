package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link MOMerMLInputStream} that also replaces carriage returns with
 * line feeds; a carriage return followed by a line feed is dropped.
 *
 * @see MOMerMLInputStream
 * @see MOMarkupRepairInputStream
 * @see MONormalizeEOLInputStream
 */
public class MOMerMLandEOLInputStream
	extends MOMerMLInputStream
{
	/**
	 * Constructor for files.
	 * @param file The file to read from.
	 */
	public MOMerMLandEOLInputStream(File file)
		throws IOException
	{
		super(file);
		_init();
	} // ctor
	
	/**
	 * Constructor for data indices translation stream.
	 * @param in The input stream to read from.
	 * @param transformation The transformation to apply as a substitution index is satisfied.
	 */
	public MOMerMLandEOLInputStream(InputStream in, IndexTransformation transformation)
		throws IOException
	{
		super(in, transformation);
		_init();
	} // ctor
	
	/**
	 * Constructor for streams.
	 * @param in The input stream to read from.
	 */
	public MOMerMLandEOLInputStream(InputStream in)
		throws IOException
	{
		super(in);
		_init();
	} // ctor
	
	/**
	 * Constructor for raw data.
	 * @param data The raw data to read.
	 */
	public MOMerMLandEOLInputStream(byte[] data)
	{
		super(data);
		_init();
	} // ctor

	/***************
	 * Protected Methods
	 * ***************/
	
	protected boolean isReplaceableLineEnding(byte aByte)
	{ return(aByte == '\r'); }

	/**
	 * Carriage returns join the tag start as bytes that end a pass, so they are handled at the
	 * start of the next one.
	 */
	protected boolean isSubstitutableByte(byte aByte)
	{
		boolean retVal;
	
		retVal = super.isSubstitutableByte(aByte);
		if(!retVal) {
			retVal = isReplaceableLineEnding(aByte);
		}
		
		return(retVal);
	} // isSubstitutableByte()
	
	protected boolean processSubstitution(Buffer buffer, byte aByte)
	{
		boolean retVal = true;
		
		// Only '\r' reaches here; the tag and escape handling of the base class runs for every
		// other byte.
		if(isReplaceableLineEnding(aByte)) {
			buffer.skipPendingBytes();
			
			//
			// Need to determine if we skip the next byte or not...
			if(buffer.canExamineNextByte()) {
				byte nextByte = buffer.examineNextByte();
				
				// A lone CR becomes "\n"; the byte after it is given back so it is examined again.
				if(nextByte != '\n') {
					setSubstituteBuffer(new Buffer("\n"));
					//
					// We also need to re-inspect this byte
					buffer.prepareToReexamineTheLastByte();
				} else {
					//
					// Don't need to process on the sub buffer; need 
					// to re-inspect the byte in our buffer
					buffer.prepareToReexamineTheLastByte();
					// For CR LF the CR is dropped with no substitute and false makes the caller
					// stop, so the LF goes through as ordinary data.
					retVal = false;
				}
			} else {
				//
				// No next byte to check; so replace it!
				setSubstituteBuffer(new Buffer("\n"));
			}
		} else {
			retVal = super.processSubstitution(buffer, aByte);
		}
		
		return(retVal);
	} // processSubstitution
	
	/***************
	 * Private Methods
	 * ***************/
	
	private void _init()
	{
		
	} // _init()
} // class MOMerMLandEOLInputStream
