/*
 * A read-only List of the elements carrying a given tag, taken from merML bytes or from an XML
 * string. merML input has its headers stripped and is decoded as UTF-8 XML. A parser is built at
 * construction, but items are extracted only on the first get or size. Each item is the XML
 * substring of one matching region; subclasses can change this through createObjectForRegion.
 * After parsing, the parser and the tag are released and the list serves all later calls.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.util.MOMerMLInputStream;
import com.dalnefen.util.MOMerMLandEOLInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

class MOMerMLList extends AbstractList
{

	public MOMerMLList( byte[] merML, MOMerConnection connection )
	{
		super();

		// This constructor uses the default tag "row", already in lower case.
		_init( merML, null, "row", connection );
	}

	public MOMerMLList( byte[] merML, String itemTag, MOMerConnection connection )
	{
		super();

		// The tag is lower-cased; a null itemTag throws NullPointerException here.
		_init( merML, null, itemTag.toLowerCase(), connection );
	}

	public MOMerMLList( String xml, String itemTag, MOMerConnection connection )
	{
		super();

		_init( null, xml, itemTag.toLowerCase(), connection );
	}

	// MOMerMLList public instance methods overriden from AbstractList
//----------------------------------------------------------------------------------------

	public Object get( int index )
	{
		return list().get( index );
	}

	public int size()
	{
		return list().size();
	}

	// MOMerMLList protected instance methods for subclasses
//----------------------------------------------------------------------------------------

	protected Object createObjectForRegion( MOMerXmlParser parser, MOMerXmlParser.StringRegion region )
	{
		// The region covers offset up to offset + length, exclusive, of the parser's text.
		return parser.xml().substring( region.offset, region.offset + region.length );
	}

	protected byte[] createXmlDataForMerML( byte[] merML )
	{
		byte[] retVal = null;

		try
		{
			// create the merML input stream, which strips the merML headers and cleans up certain XML characters
			MOMerMLInputStream merMLStream = new MOMerMLandEOLInputStream( merML );
			// copy the entire merML stream into a local byte array, stripped of the merML headers
			retVal = MOMerMLInputStream.createByteArrayForInputStream( merMLStream );
			merMLStream.close();
		}
		catch ( IOException ioe )
		{
			ioe.printStackTrace();
		}

		// Returns null if reading the stream fails.
		return retVal;
	}

	protected void dumpToFile( File file, byte[] data ) throws IOException
	{
		FileOutputStream fos = new FileOutputStream( file );
		fos.write( data );
		fos.close();
	}

	protected List list()
	{
		if ( _list == null )
		{
			MOMerXmlParser parser = xmlParser();

			// _list is assigned before parsing because populateListWithParser calls list() again;
			// without this order that call would recurse without end.
			_list = new ArrayList( 20 );
			if ( parser != null )
			{
				populateListWithParser( parser, _itemTag );
				// Releasing the parser and tag frees the XML text once the items have been
				// extracted.
				setXmlParser( null );
				_itemTag = null;
			}
		}

		return _list;
	}

	protected void populateListWithParser( MOMerXmlParser parser, String itemTag )
	{
		MOMerXmlParser.StringRegion region;
		Object item;
		List list = list();
		int offset = 0;
		// Each search starts just past the previous match, and the loop ends when no further
		// region is found.
		do
		{
			region = parser.findFieldFromOffset( itemTag, offset );
			if ( region != null )
			{
				item = createObjectForRegion( parser, region );
				if ( item != null )
				{
					list.add( item );
				}

				offset = region.offset + region.length;
			}
		} while ( region != null );
	}

	protected MOMerXmlParser xmlParser()
	{
		return _xmlParser;
	}

	protected void setXmlParser( MOMerXmlParser parser )
	{
		_xmlParser = parser;
	}

	// MOMerMLList private instance methods
//----------------------------------------------------------------------------------------

	private void _init( byte[] resultSet, String xml, String itemTag, MOMerConnection connection )
	{
		// When both bytes and XML are given, the XML string takes precedence.
		if ( resultSet != null && xml == null )
		{
			try
			{
				// If the conversion returns null, new String throws. The exception is caught, xml
				// stays null, no parser is made, and the list ends up empty.
				xml = new String( createXmlDataForMerML( resultSet ), "UTF-8" );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
		if ( xml != null )
		{
			setXmlParser( new MOMerXmlParser( xml, connection ) );
		}

		_itemTag = itemTag;
	}

	// MOMerMLList private instance variables
//----------------------------------------------------------------------------------------

	private String _itemTag;
	private List _list;
	private MOMerXmlParser _xmlParser;
}
