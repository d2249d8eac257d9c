package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCServerCapabilitiesInterface;
import com.dalnefen.util.MOHtmlToTextInputStream;
import com.dalnefen.util.MOMarkupRepairInputStream;
import com.dalnefen.util.MOXmlEscapingToTextInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
class MOMerXmlParser
{
	public class StringRegion
	{
		public int offset = -1;
		public int length = -1;
	}

	public MOMerXmlParser(String xml, MOMerConnection connection)
	{
		_init(xml, connection);
	}

	// ============================
	// Methods
	// ============================

	/**
	 * This returns the MOMerConnection instance of this object.
     * @return This returns the MOMerConnection instance of this object.
	 */
	public MOMerConnection connection()
	{
		return _connection;
	}

	/**
	 * This returns the MOMCServerCapabilitiesInterface object with the XML
	 * capabilities of the server, which the connection is possibly bridging
	 * to.
     * @return This returns the MOMCServerCapabilitiesInterface object with
     * the XML
     * capabilities of the server, which the connection is possibly bridging
     * to.
	 */
	public MOMCServerCapabilitiesInterface serverCapabilities()
	{
		return (connection().serverCapabilities());
	}

	/**
	 * This returns the raw XML string of this object. The string includes
	 * any XML escape filtering that is originally present.
     * @return This returns the raw XML string of this object.
	 */
	public String xml()
	{
		return _xml;
	}

	/**
	 * This returns a HashMap instance keyed by field name containing each
	 * XML field in this XML with its value. If the field occurs more than
	 * once at the level of this XML, it only return the last occurrence.
     * @return This returns a HashMap instance keyed by field name containing
     * each XML field in this XML with its value. If the field occurs more
     * than once at the level of this XML, it only return the last occurrence.
	 */
	public Map getMapOfXmlData()
	{
		String xml = xml();
		// When a tag appears more than once, map.put keeps the last value found. A null XML string
		// gives an empty map.
		HashMap map = new HashMap(16);

		if (xml != null)
		{
			StringRegion region = new StringRegion();
			String tag;
			region.offset = 0;
			region.length = 0;

			do
			{
				// The scan resumes where the previous field ended. It starts at 0 because offset
				// and length are both 0 at first.
				int fromOffset = region.offset + region.length;
				tag = findNextTagFromOffset(fromOffset);
				
				if (tag != null)
				{
					// The field search begins at the same offset as the tag search, so it finds
					// the first matching element at or after that point.
					region = findFieldFromOffset(tag, fromOffset);

					if ((region != null) && (region.offset >= 0))
					{
						String value = decodeRegion(null, tag, region);
						map.put(tag, value);
						// The field name plus 3 characters for "</" and ">" moves the next search
						// past the closing tag. For example, with tag "id" the offset moves 5
						// characters past the value.
						region.offset += tag.length() + 3; // skip past "</tag>"
					}
					else
						tag = null;
				}
			}
			while (tag != null);
		}

		return map;
	}

	/**
	 * This returns the offset and length of the field of the given
	 * name at the top level of this XML string. The offset is the start
	 * of the field value, which is following the end of the opening tag.
     * @param fieldName This is the name of the field within the XML.
     * @param fromOffset This is the offset with which to anchor the search.
     * @return This returns the offset and length of the field of the given
     * name at the top level of this XML string. The offset is the start
     * of the field value, which is following the end of the opening tag.
     * It wil be null if the field of the name could not be found.
	 */
	public StringRegion findFieldFromOffset(String fieldName, int fromOffset)
	{
		return findFieldFromOffset(fieldName, fromOffset, -1);
	}

	/**
	 * This returns the offset and length of the field of the given
	 * name at the top level of this XML string. The offset is the start
	 * of the field value, which is following the end of the opening tag.
     * @param fieldName This is the name of the field within the XML.
     * @param fromOffset This is the offset with which to anchor the search.
     * @param maxLength This is the maximum length within which to search for
     * the matching field. This should be -1 if the length has no max other
     * than the length of this XML. This starts at fromOffset.
     * @return This returns the offset and length of the field of the given
     * name at the top level of this XML string. The offset is the start
     * of the field value, which is following the end of the opening tag.
     * It wil be null if the field of the name could not be found.
	 */
	public StringRegion findFieldFromOffset(
			String fieldName, int fromOffset, int maxLength)
	{
		StringRegion retVal = null;
		String fieldOpen = "<" + fieldName;
		String fieldClose = "</" + fieldName + ">";
		int fieldNameLen = fieldOpen.length();
		String xml = xml();
		boolean isDesiredTag = false;
		int fieldOffset;

		// A negative maxLength means the search window runs to the end of the XML.
		if (maxLength < 0)
			maxLength = xml.length() - fromOffset;

		fieldOffset = findOpenTagFromOffset(fieldOpen, fromOffset);

		// The open tag must start inside the window, counting from fromOffset.
		// findOpenTagFromOffset returns the XML length when nothing is found, which fails this
		// test.
		if ((fieldOffset >= 0) &&
				((fieldOffset + fieldNameLen) < (fromOffset + maxLength)))
		{
			// We only call a "desired tag" when the next character is the
			// closing bracket or a space character. If not, then it is
			// another tag that has the given name, but not exactly.
			
			isDesiredTag = true;
		}

		if (isDesiredTag)
		{
			retVal = new StringRegion();
			retVal.offset = fieldOffset;
			retVal.length = getLengthOfRecordAtOffset(
					fieldOffset, fieldOpen, fieldClose);

			// Without a matching close tag there is no field value.
			if (retVal.length < 0)
				return null;

			// retVal.offset will currently be at the opening tag
			// of the record. The field value begins after that
			// tag ends. Therefore, we need to find the end of
			// the opening tag.

			int endOpenTagOffset = xml.indexOf(">", retVal.offset);

			// Now we know that the field value begins immediately
			// following that ending tag.

			retVal.offset = endOpenTagOffset + 1;

			// The length is reduced by the opening tag and the
			// closing tag, leaving only the field value.

			retVal.length -= (retVal.offset - fieldOffset) +
					fieldClose.length();
		}

		return retVal;
	}

	/**
	 * This returns a decoded XML field value from the string. This is
	 * associated with the given record object, which can be null.
     * @param requester This is the record instance to which this XML is
     * associated. This may be null.
     * @param offset This is the offset, which is preceding the element
     * value.
	 * @return This returns the corresponding value.
	 * @throws MOMCInvalidFieldException This is thrown if the field is not
	 * found.
	 */
	public String getFieldValueFromOffset(
			MOMCRecordInterface requester, String fieldName, int offset)
			throws MOMCInvalidFieldException
	{
		return getFieldValueFromOffset(requester, fieldName, offset, -1);
	}

	/**
	 * This returns a decoded XML field value from the string. This is
	 * associated with the given record object, which can be null.
     * @param requester This is the record instance to which this XML is
     * associated. This may be null.
     * @param offset This is the offset, which is preceding the element
     * value.
     * @param maxLength This is the maximum length within which to search,
     * or -1 for no limit.
	 * @return This returns the corresponding value.
	 * @throws MOMCInvalidFieldException This is thrown if we do not find the
	 * field from the given offset and length.
	 */
	public String getFieldValueFromOffset(MOMCRecordInterface requester,
			String fieldName, int offset, int maxLength)
				throws MOMCInvalidFieldException
	{
		String retVal = null;
		StringRegion region = findFieldFromOffset(fieldName, offset, maxLength);
		
		// A null region means the field was not found, and that case throws rather than returning
		// null.
		if (region != null)
			retVal = decodeRegion(requester, fieldName, region);
		else
		{
			throw new MOMCInvalidFieldException("The field, " +
					fieldName + ", is not present within this XML data.");
		}
		
		return retVal;
	}

	@Override
	public int hashCode()
	{
		return xml().hashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		boolean retVal = (other == this);
		
		// Two parsers are equal when their raw XML strings are equal, regardless of connection,
		// which matches hashCode.
		if (!retVal && (MOMerXmlParser.class.isInstance(other)))
		{
			retVal = xml().equals(((MOMerXmlParser)other).xml());
		}
		
		return retVal;
	}

	// ============================
	// Protected Methods
	// ============================

	/**
	 * This returns the decoded XML string of the field from the given
	 * record. This handles the case of a text field, which might contain
	 * HTML data. If so, then that will be repaired prior to returning the
	 * translated data.
     * @param region This is the offset and length of the region of the field's
     * XML data.
     * @return This returns a decoded XML string of the field from the given
     * record.
	 */
	protected String decodeRegion(MOMCRecordInterface requester,
			String fieldName, StringRegion region)
	{
		// The first decode always runs. A second decode runs only when the server stores markup in
		// this field, so such values are unescaped twice.
		String retVal = this.xml().substring(region.offset, region.offset + region.length);
		retVal = this.decodeXmlEscaping(retVal);

		// It is up to this moment that we have not cared what capabilities
		// the server has with respect to storing HTML data within the record
		// fields. Now at this moment we care. Therefore, we will ask the
		// server capabilities instance if we should fix the possible incoming
		// HTML data. If so, then we will call for the application of that
		// repair. Otherwise, we will just leave it untouched.

		if (this.serverCapabilities().shouldStoreMarkupInRecordField(
						requester, fieldName))
		{
			// We suspect that the data may actually have HTML content, but
			// has actually had that data further altered by the server's
			// implementation. We will therefore reverse the XML escaping
			// process one more time and then check to see if that's HTML.
			// If so, we will attempt to repair it.

			retVal = this.decodeXmlEscaping(retVal);

			if (this.isHtml(retVal))
			{
				retVal = this.repairMarkup(retVal);
			}
		}

		return retVal;
	}

	/**
	 * This is to place exactly one level of decoding within the string to
	 * reverse the (XML) escaping that has been placed upon the XML contents.
     * @param xmlString This is the escaped string. It may be null.
	 */
	protected String decodeXmlEscaping(String xmlString)
	{
		String retVal = xmlString;

		if (xmlString != null)
		{
			// The string is converted with the platform default charset, and _parseText reads it
			// back the same way. An IOException makes the result null.
			retVal = _parseText( xmlString, new MOXmlEscapingToTextInputStream(
							xmlString.getBytes()));
		}

		return retVal;
	}

	/**
	 * This returns the next XML tag from the string, starting at the
	 * given offset
     * @param offset This is the offset, which to start the search for the
     * next tag.
     * @return This returns the next XML tag from the string, starting at the
     * given offset. If the offset is past the last valid offset of the
     * string, this is a null return. This return does not include the
     * opening &lt; and closing &gt; characters of the tag as those are not
     * considered part of the tag name.
	 */
	protected String findNextTagFromOffset(int offset)
	{
		String retVal = null;
		String xml = xml();
		
		// An offset at or past the end returns null, and so does a tag with no closing '>' or an
		// empty "<>".
		if (offset < xml.length())
		{
			int openPos = xml.indexOf('<', offset);
			
			if (openPos >= 0)
			{
				int endOpenPos = xml.indexOf('>', openPos);
				
				if ((endOpenPos >= 0) && (openPos+1 < endOpenPos))
				{
					String tagText = xml.substring(openPos + 1, endOpenPos);
					// Only the text before the first space is kept, so attributes are dropped. A
					// closing tag comes back with its leading '/'.
					String[] tagElements = tagText.split(" ");
					
					if (tagElements.length > 0)
						retVal = tagElements[0];
				}
			}
		}
		
		return retVal;
	}

	/**
	 * This finds the first opening tag (<...>) for the given tag string,
	 * starting at the given offset.
     * @param openTag This is the tag's opening string.
     * @param offset This is the offset, which is used to anchor the search.
     * @return This returns the given offset if there is an occurrence of the
     * opening tag at the given offset. Otherwise, it returns the offset of
     * the next occurrence of that tag. If no more occurrences can be found,
     * the length of the XML is returned.
	 */
	protected int findOpenTagFromOffset(String openTag, int offset)
	{
		int openTagLen = openTag.length();
		String xml = xml();
		int xmlLen = xml.length();
		boolean foundTag = false;
		int openTagOffset = offset;
		
		// The following loop is constructed to find a requested element
		// without throwing false positives on elements of a similar name.
		// E.g., <embed ...> vs. <embedwrap ...>.

		do
		{
			openTagOffset = xml.indexOf(openTag, openTagOffset);

			// When no match is found, the offset is set to the XML length. This is how the method
			// reports "not found", instead of -1.
			if (openTagOffset < 0)
				openTagOffset = xmlLen;
			else
			{
				foundTag = true; // Be positive that this is our tag.
				
				// The tag has to end with a '>' character or a space,
				// which includes optional parameters. 

				if ((openTagOffset + openTagLen) < xmlLen)
				{
					char nextChar = xml.charAt(openTagOffset + openTagLen);

					if (!((nextChar == '>') || (nextChar == ' ')))
					{
						foundTag = false;
						// Skipping past this near-match stops indexOf from finding the same spot
						// again and looping forever.
						openTagOffset += openTagLen; // Avoid repeats
					}
				}
			}
		} while (!foundTag && (openTagOffset < xmlLen));
		
		return openTagOffset;
	}

	/**
	 * This returns the length of the XML string that includes the
	 * given offset and consists of the opening and closing tags and
	 * everything in between.
     * @param offset This is the offset into the string.
     * @return This returns the length of the XML string that includes the
     * given offset and consists of the opening and closing tags and
     * everything in between. This is from the <...> opening tag
     * occurrence at or after the offset to the corresponding closing
     * tag. If none can be found, -1 is return.
	 */
	protected int getLengthOfRecordAtOffset(
			int offset, String openTag, String closeTag)
	{
		String xml = xml();
		int openTagCount = 0;
		int openTagOffset = 0;
		int closeTagOffset = 0;
		int start = offset;

		// Get the first open tag from the given offset.

		openTagOffset = findOpenTagFromOffset(openTag, offset);

		// This test always passes, because findOpenTagFromOffset never returns a negative value.
		if (openTagOffset >= 0)
		{
			openTagCount++;
			offset = openTagOffset + openTag.length();
			
			// Nesting depth is counted so that same-named child elements do not end the record
			// early.
			while (openTagCount > 0)
			{
				openTagOffset = findOpenTagFromOffset(openTag, offset);
				closeTagOffset = xml.indexOf(closeTag, offset);

				if (closeTagOffset < 0)
				{
					// A missing close tag exits the loop and the method returns -1.
					openTagCount = -1;
					start = -1;
				}
				else
				{
					// A missing open tag is reported as the XML length, which always exceeds any
					// found close offset, so in that case the close tag wins.
					if (openTagOffset < closeTagOffset)
					{
						openTagCount++;
						offset = openTagOffset + openTag.length();
					}
					else
					{
						openTagCount--;
						offset = closeTagOffset + closeTag.length();
					}
				}
			}
		}
		else
			start = -1;

		// The result is the span from the original offset to just past the matching close tag.
		return (start < 0) ? start : (offset - start);
	}

	/**
	 * This returns true iff the given string contains HTML tags. Note
	 * that the string is presumed to have all of its XML-escaped contents
	 * unscrambled.
     * @param text This is the text to test.
	 */
	protected boolean isHtml(String text)
	{
		return MOHtmlToTextInputStream.isHtml(text);
	}

	/**
	 * This returns true iff the given character can delimit a tag.
	 */
	protected boolean isTagDelimiter(char theChar)
	{
		// Any control character or space, and '>', counts as a delimiter.
		return (theChar <= 32 || theChar == '>');
	}

	/**
	 * This is called when an HTML document has been presented to be stored
	 * as text, but really has an HTML appearance. The HTML tags in the
	 * document are repaired.
     * @param markupText This is the markup to repair.
	 */
	protected String repairMarkup(String markupText)
	{
		return _parseText(markupText,
				new MOMarkupRepairInputStream(markupText.getBytes()));
	}

	// ============================
	// Private Methods
	// ============================

	private void _init(String xml, MOMerConnection connection)
	{
		_connection = connection;
		_xml = xml;
	}

	private byte[] _loadToByteArray(InputStream stream)
			throws java.io.IOException
	{
        byte[] buffer;
        ByteArrayOutputStream outStream;
        int numRead;

        outStream = new ByteArrayOutputStream();
        buffer = new byte[0x100];

        do
        {
        	// The loop reads until read returns -1. A zero-length read writes nothing and keeps
        	// looping.
        	numRead = stream.read(buffer, 0, buffer.length);

            if (numRead > 0)
                outStream.write(buffer, 0, numRead);
        }
        while (numRead >= 0);

        return (outStream.toByteArray());
	}

	private String _parseText(String text, InputStream inStream)
	{
		String retVal = null;

		try
		{
			Reader reader;
			StringWriter writer;

			reader = new InputStreamReader(new ByteArrayInputStream(
					_loadToByteArray(inStream)));

			// The original text length is only a starting size for the buffer. The output can be
			// longer or shorter.
			writer = new StringWriter(text.length());

			char[] buffer = new char[1024];
			int count;

			do
			{
				count = reader.read(buffer);
				
				if (count > 0)
					writer.write(buffer, 0, count);
			}
			while (count >= 0);

			reader.close();
			writer.close();
			retVal = writer.toString();
		}
		catch (IOException ioe)
		{
			// Errors are printed rather than thrown, so callers receive null.
			ioe.printStackTrace();
		}

		return (retVal);
	}

	// ============================
	// Global Variables
	// ============================
	
	private MOMerConnection _connection;
	private String _xml;
}
