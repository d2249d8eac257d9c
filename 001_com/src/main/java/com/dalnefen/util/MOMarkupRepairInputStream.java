package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Input stream that repairs markup as it is read, leaving the rest of the data
 * as is. Tags are lower-cased, attribute values are quoted, empty-element tags
 * are expanded, close tags are matched against a stack of open tags, and the
 * XML declaration is put in front of the document element.
 *
 * @see MOMerMLInputStream
 * @see MOMerMLandEOLInputStream
 */
public class MOMarkupRepairInputStream
	extends MOTextSubstitutionInputStream
{
	/**
	 * Constructor for files.
	 * @param markupFile The file to read from.
	 */
	public MOMarkupRepairInputStream(File markupFile)
		throws IOException
	{
		super(markupFile);
		
		_init();
	} // ctor
	
	/**
	 * Constructor for data indices translation stream.
	 * @param in The input stream to read from.
	 * @param transformation The transformation to apply as a substitution index is satisfied.
	 */
	public MOMarkupRepairInputStream(InputStream in, IndexTransformation transformation)
		throws IOException
	{
		super(in, transformation);
		
		_init();
	} // ctor
	
	/**
	 * Constructor for streams.
	 * @param in The input stream to read from.
	 */
	public MOMarkupRepairInputStream(InputStream in)
		throws IOException
	{
		super(in);
		
		_init();
	} // ctor
	
	/**
	 * Constructor for raw data.
	 * @param markupData The raw data to read.
	 */
	public MOMarkupRepairInputStream(byte[] markupData)
	{
		super(markupData);
		
		_init();
	} // ctor
	
	/**
	 * Returns the number of line endings parsed.
	 * @return The count of line endings parsed.
	 */
	public int getCountOfLineEndings()
	{ return _lineEndingCount; }
	
	/**
	 * Does what's necessary to represent the contents of the specified substitution buffer.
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
			// The iteration count lets processByte tell a substitutable byte at the start of this
			// pass from one met later; a later one ends the pass so it starts the next.
			done = processByte(buffer, buffer.examineNextByte(), iteration);
			iteration++;
		}
		
		// True while unread bytes remain, so the caller keeps calling parseBuffer.
		retVal = buffer.hasNextByte();

		return(retVal);
	} // parseBuffer()

	/***************
	 * Protected Methods
	 * ***************/
	
	protected byte[] createUTF8BytesForByte(byte aByte)
	{
		byte[] retVal;

		// Convert the byte to UTF8.
		// Do this as a single (isomorphic) 1-to-1 character mapping.
		if(needsUTF8Conversion(aByte)) {
			// Worked example: 0xE9 masked to 233, shifted right by 6 gives 3, so the first byte is
			// 0xC3; the low six bits 0x29 with bit 7 set give 0xA9. Each byte is taken as one
			// Latin-1 character.
			short byteBits = (short)aByte;
			
			retVal = new byte[2];
			// Sign extension through the cast to short would set the high bits for bytes of 0x80
			// and up; the mask keeps only the 8 input bits.
			byteBits &= 0xFF;
			retVal[0] = (byte)(byteBits >>> 6);
			retVal[0] &= 0x1F;		// clear bits 5, 6, 7
			retVal[0] |= 0xC0;		// set bits 6 and 7 on
			retVal[1] = aByte;
			retVal[1] &= 0x3F;		// clear bits 6, 7
			retVal[1] |= 0x80;		// set bit 7 on
		} else {
			retVal = new byte[1];
			retVal[0] = aByte;
		}
		
		return(retVal);
	} // createUTF8BytesForByte()
	
	protected boolean isEndOfTagByte(byte aByte)
	{ return(aByte == '>'); }
	
	protected boolean isEscapeByte(byte aByte)
	{ return(false); }
	
	protected boolean isCloseTag(String tag)
	{
		boolean retVal = false;
		
		if(tag != null) {
			retVal = tag.startsWith("</");
		}
		
		return(retVal);
	} // isCloseTag()
	
	protected boolean isStartOfTagByte(byte aByte)
	{ return(aByte == '<'); }
	
	protected boolean isSubstitutableByte(byte aByte)
	{ return(isEscapeByte(aByte) || isStartOfTagByte(aByte)); }
	
	protected boolean needsUTF8Conversion(byte aByte)
	{ return((aByte & 0x80) != 0); }
	
	protected boolean processByte(Buffer buffer, byte aByte, int iteration)
	{
		boolean shouldStop = false;
		
		if(!buffer.isMarkSet()) {
			if(isSubstitutableByte(aByte)) {
				// Only a tag start at the very first byte of a pass is handled here; otherwise the
				// byte is given back and the pass stops, so plain data before it is passed out
				// first.
				if(iteration == 0) {
					shouldStop = !processSubstitution(buffer, aByte);
				} else {
					buffer.prepareToReexamineTheLastByte();
					shouldStop = true;
				}
			} else {
				processDataCharacter((char)aByte);
			}
		} else if(isEndOfTagByte(aByte) && buffer.isMarkSet()) {
			// The whole tag, '>' included, is dropped from the output and replaced by the
			// substitute built in processTag.
			buffer.skipPendingBytes();

			processTag(buffer, buffer.getStringFromMark());
			
			//
			// Clear the mark and examine the next byte, as it likely needs substitution...
			buffer.clearMark();
			shouldStop = true;
		}
		
		return(shouldStop);
	} // processByte()
	
	/**
	 * Method to perform actual tag matching - removes any implicitly closed tags while scanning the
	 * tag stack to find a matching opening tag.  If it cannot find a matching opening tag, the popped
	 * tags are put back on the stack and the problem is logged.
	 * 
	 * @param tagName (String) The name the close tag.
	 * @param tag (String) The close tag markup.
	 * @return tag (String) The substitute markup for the close tag.
	 */
	protected String processCloseTag(String tagName, Buffer buffer, String tag)
	{
		String substitute = tag;
		Stack stack = tagStack();
		String lastOpenTag = null;
		int lastOffset;
		
		// An empty stack leaves lastOpenTag null, so an unnamed close tag is then passed through
		// unchanged.
		if(!stack.empty()) {
			lastOpenTag = (String)stack.peek();
		}
		
		if(tagName == null || tagName.length() == 0) {
			//
			// A close tag without a name; close the last open tag instead, if we have one.
			if(lastOpenTag != null) {
				substitute = "</" + lastOpenTag + ">";
				tagName = lastOpenTag;
				stack.pop();
			}
		} else {
			if(tagName != null && tagName.length() != 0) {
				boolean didFindMatchingOpenTag = false;
				LinkedList poppedTags = null;
			
				// Pops until the named tag is found, so any tags opened after it are closed
				// implicitly by being dropped from the stack; their close markup is not emitted.
				do {
					// The first pass compares against the peeked top before any pop; lastOpenTag
					// is only refreshed after a pop that did not match.
					didFindMatchingOpenTag = tagName.equals(lastOpenTag);

					if(!stack.empty()) {
						//
						// Track the popped tags so they can be restored if no matching tag is found.
						if(poppedTags == null) { poppedTags = new LinkedList(); }
						// Added at the front so the list keeps bottom-to-top order and can be
						// pushed back as it was.
						poppedTags.add(0, stack.pop());

						if(!didFindMatchingOpenTag && !stack.empty()) {
							lastOpenTag = (String)stack.peek();
						}
					}
				} while(!didFindMatchingOpenTag && !stack.empty());
			
				// The stack is empty here even when the match was the bottom tag, so
				// didFindMatchingOpenTag must be tested as well.
				if(!didFindMatchingOpenTag && stack.empty()) {
					Iterator iter = (poppedTags != null ? poppedTags : new LinkedList()).iterator();
					StringBuffer warnStr = new StringBuffer(256);
					
					warnStr.append("Popped these tags when closing: " + tag + "\n");
					while(iter.hasNext()) {
						Object tagObj = iter.next();
						
						stack.push(tagObj);
						warnStr.append("\t");
						warnStr.append(tagObj);
						warnStr.append("\n");
					}
					
					logger().warning(warnStr.toString());
					
					lastOffset = buffer.countOfBytesRead();
					// Assumes the source buffer holds at least lastOffset characters; substring
					// throws otherwise.
					logger().severe("Could not find matching open tag: " + tag + " at offset: " + lastOffset + "\nXML up to error follows:\n" + sourceDataBuffer().toString().substring(0, lastOffset) + "\n\n");
				}
			}
		}
		
		return(substitute);
	} // processCloseTag()

	/**
	 * Hook for subclasses to do something with the data; a no-op here.
	 * @param theChar The character to process
	 */
	protected void processDataCharacter(char theChar)
	{}

	/**
	 * Process and repair any emitted markup that is not in strict XHTML compliance.
	 * 
	 * @param tagName (String) The name of the tag we are processing.
	 * @param tag (String) The tag markup.
	 * @return The substitute markup for the tag, possibly revised from the original input.
	 */
	protected String processOpenTag(String tagName, Buffer buffer, String tag)
	{
		String substitute = tag;
		Stack stack = tagStack();
	
		// Quoting runs before the empty-element check; the check relies on quoting keeping a
		// trailing "/>" outside the quotes.
		tag = tagWithQuotedAttributes(tag);
		
		// An empty-element tag is expanded to an open and close pair and is never pushed, so the
		// stack only holds tags still waiting for a close.
		if(tag.endsWith("/>")) {
			int len = tag.length();
			
			substitute = tag.substring(0, len - 2);
			// Example: "<br/>" becomes "<br></br>".
			substitute = substitute + "></"+tagName+">";			
		} else {
			//
			// The document element gets the XML declaration in front of it.
			if(tagName.equals(openTagForXMLHeader())) {
				// Every open tag named by openTagForXMLHeader gets the declaration, not just the
				// first one.
				substitute = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + tag;
			} else if(!stack.empty()) {
				//
				// keep the tag as is
				substitute = tag;
			}
			
			// Only open tags are counted, so "</p>" and an expanded "<br/>" add nothing.
			if(tagName.equals("p") || tagName.equals("br")) _lineEndingCount++;
							
			// The name is pushed for every non-empty open tag; processCloseTag depends on this to
			// match closes.
			stack.push(tagName);
		}
		
		return(substitute);
	} // processOpenTag()
	
	protected boolean processSubstitution(Buffer buffer, byte aByte)
	{
		boolean retVal = true;
		
		if(isEscapeByte(aByte)) {
			buffer.skipPendingBytes();
			
			if(buffer.canExamineNextByte()) {
				byte nextByte = buffer.examineNextByte();
				
				//
				// Skip both the escape byte and next one.
				buffer.skipPendingBytes();
					
				setSubstituteBuffer(new Buffer(createEscapedXMLForByte(nextByte)));
			}
		} else {
			//
			// Mark the start of the tag so it can be read whole.
			if(isStartOfTagByte(aByte)) {
				// From here on bytes are collected until '>' so processTag sees the tag whole.
				buffer.setMark();
			}
		}
		
		return(retVal);
	} // processSubstitution()
	
	protected void processTag(Buffer buffer, String tag)
	{
		// Lower-casing is done before name lookup so close tags match open tags regardless of the
		// input case.
		tag = tag.toLowerCase();
	
		String substitute = tag;
		String tagName = tagNameForTag(tag);
		
		if(isCloseTag(tag)) {
			substitute = processCloseTag(tagName, buffer, tag);
		} else {
			substitute = processOpenTag(tagName, buffer, tag);
		}
	
		// A null substitute leaves no substitute buffer set for this tag.
		if(substitute != null) {
			// getBytes uses the platform default charset.
			setSubstituteBuffer(new Buffer(substitute.getBytes()));
		}
	} // processTag()
	
	/**
	 * Quotes the value after the first '=' if it is not quoted yet.
	 * Spaces are taken as the separators between attributes.
	 * 
	 * @param text (String) The string to work on.
	 * @return text (String) The string with the attribute value quoted.
	 */
	protected String quoteAttributeTextWithinString(String text)
	{
		String retVal = text;
		int equalIndex = text.indexOf("=");
		
		// A value already starting with a quote, or an '=' that ends the text, is left as is.
		if(equalIndex >= 0 && equalIndex+1 < text.length() && text.charAt(equalIndex+1) != '"' && text.charAt(equalIndex+1) != '\'') {

			retVal = text.substring(0, equalIndex+1);
			// A trailing '>' or "/>" stays outside the quotes; example: "b=2>" becomes "b=\"2\">".
			int endIndex = text.indexOf(">", equalIndex+1);
			if(endIndex < 0) endIndex = text.length();
			else if(endIndex > equalIndex+1 && text.charAt(endIndex-1) == '/') endIndex--;
			retVal = retVal + "\"" + text.substring(equalIndex+1, endIndex) + "\"";
			if(endIndex < text.length()) retVal = retVal + text.substring(endIndex, text.length());
		} 
		
		return(retVal);
	} // quoteAttributeTextWithinString()
	
	/**
	 * Returns the name of the tag, or null if the text does not start with '&lt;'.
	 * 
	 * @param tag The tag to process.
	 * @return The tag name.
	 */
	protected String tagNameForTag(String tag)
	{
		String retVal = null;
		int startIndex = -1;
				
		if(tag.startsWith("</")) {
			startIndex = 2;
		} else if(tag.charAt(0) == '<') {
			startIndex = 1;
		}
		
		if(startIndex >= 0) {
			// The name ends at the first space, else at '>' or "/>", else at the end; example: "<p
			// class=x>" gives "p".
			int endIndex = tag.indexOf(" ", startIndex);
			if(endIndex < 0) {
				endIndex = tag.indexOf(">", startIndex);
				if(endIndex < 0) endIndex = tag.length();
				else if(endIndex > startIndex && tag.charAt(endIndex-1) == '/') endIndex--;
			}
			
			retVal = tag.substring(startIndex, endIndex);
		}
		
		return(retVal);		
	} // tagNameForTag()
	
	/**
	 * Quotes the attribute values of the tag; spaces are taken as the
	 * separators between attributes.
	 * 
	 * @param tag The tag to process.
	 * @return The tag with all attribute values quoted.
	 */
	protected String tagWithQuotedAttributes(String tag)
	{
		String retVal = tag;
		// Values with spaces inside are split apart and each piece is quoted on its own; runs of
		// spaces give empty parts, which pass through and keep the spacing.
		String[] parts = tag.split(" ");
		
		if(parts.length > 0) {
			retVal = "";

			for(int i=0; i<parts.length; i++) {
				retVal += quoteAttributeTextWithinString(parts[i]);
				if(i+1 < parts.length) retVal += " ";
			}
		}
		
		return(retVal);
	} // tagWithQuotedAttributes()
	
	/**
	 * Return the tag stack for processing.
	 * 
	 * @return A stack for tracking tags.
	 */
	protected Stack tagStack()
	{
		// Created on first use, so the stack persists across all tags of one stream.
		if(_tagStack == null) {
			_tagStack = new Stack();
		}
		
		return(_tagStack);
	} // tagStack()
	
	/**
	 * Returns the tag name to use as the document element.
	 * 
	 * @return The tag name to use for first open tags.
	 */
	protected String openTagForXMLHeader()
	{ return("merml"); }
	
	/***************
	 * Private Members
	 * ***************/
	
	private int _lineEndingCount;
	private Stack _tagStack;

	/***************
	 * Private Methods
	 * ***************/

	private void _init()
	{
		
	} // _init()
} // class MOMarkupRepairInputStream
