package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link MOMarkupRepairInputStream} for MerML markup.
 *
 * @see MOMarkupRepairInputStream
 * @see MOMerMLandEOLInputStream
 */
public class MOMerMLInputStream
	extends MOMarkupRepairInputStream
{
	/**
	 * Constructor for files.
	 * @param markupFile The file to read from.
	 */
	public MOMerMLInputStream(File markupFile)
		throws IOException
	{
		// Behaves exactly like MOMarkupRepairInputStream; "merml" is the document element from
		// openTagForXMLHeader.
		super(markupFile);
		
		_init();
	} // ctor
	
	/**
	 * Constructor for data indices translation stream.
	 * @param in The input stream to read from.
	 * @param transformation The transformation to apply as a substitution index is satisfied.
	 */
	public MOMerMLInputStream(InputStream in, IndexTransformation transformation)
		throws IOException
	{
		// The transformation is handed to the base stream unchanged.
		super(in, transformation);
		
		_init();
	} // ctor
	
	/**
	 * Constructor for streams.
	 * @param in The input stream to read from.
	 */
	public MOMerMLInputStream(InputStream in)
		throws IOException
	{
		// Wraps the given stream with no extra state of its own.
		super(in);
		
		_init();
	} // ctor
	
	/**
	 * Constructor for raw data.
	 * @param markupData The raw data to read.
	 */
	public MOMerMLInputStream(byte[] markupData)
	{
		// Reads from the byte array with the same markup repair as the other constructors.
		super(markupData);
		
		_init();
	} // ctor

	/***************
	 * Private Methods
	 * ***************/

	private void _init()
	{
		
	} // _init()
} // class MOMerMLInputStream
