/*
 * Reports the links of one record by reading the text of its "museage" field. When that text
 * starts with "REFS:", the rest is a whitespace-separated list of numeric record identifiers.
 * hasLinks checks for the prefix followed by at least one word. getIdentifiersOfLinkedRecords
 * parses the words into Long values, skipping anything that is not a number.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCLinkDescriptorInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOStringUtilities;

import java.util.ArrayList;

class MOMerLinkDescriptor implements MOMCLinkDescriptorInterface, MOMerAdministrativeFieldConstants
{

	// MOMerLinkDescriptor public instance methods
	//----------------------------------------------------------------------------------------

	public MOMerLinkDescriptor( MOMerRecord record )
	{
		super();

		_init( record );
	}

	public MOMCRecordInterface record()
	{
		return _record;
	}

	// MOMCLinkDescriptorInterface methods
	//----------------------------------------------------------------------------------------

	public boolean hasLinks()
	{
		// Checking that the field has a value first avoids reading an absent field.
		if ( !record().hasValuesForFields( _MUSEAGE_ARRAY ) )
		{
			return false;
		}
		else
		{
			boolean retVal = false;
			String useage = getUseageInfo();
			String refsStr = "REFS:";

			// The prefix test here is case-sensitive; "REFS:" with nothing after it counts as
			// having no links.
			if ( 
				useage != null
				&& useage.length() >= refsStr.length()
				&& useage.startsWith( refsStr )
				&& MOStringUtilities.findOffsetOfNextWordStart( useage, refsStr.length() ) >= 0 )
			{
				retVal = true;
			}

			return retVal;
		}
	}

	public Long[] getIdentifiersOfLinkedRecords()
	{
		Long[] retVal = null;

		String useage = getUseageInfo();
		if ( useage != null )
		{
			// Upper-casing makes the prefix match case-insensitive; digits are unchanged.
			useage = useage.toUpperCase();
			if ( useage.startsWith( "REFS:" ) )
			{
				useage = useage.substring( "REFS:".length() );
				// Splitting on a single whitespace character leaves empty strings between runs of
				// separators. For example, "REFS: 12  34" gives ["", "12", "", "34"], and the
				// length check below reduces this to [12, 34].
				String[] ids = useage.split( _SEPARATOR_REGEX );
				ArrayList idList = new ArrayList( ids.length );
				for ( int i = 0; i < ids.length; i++ )
				{
					try
					{
						if ( ids[ i ].length() > 0 )
						{
							idList.add( Long.valueOf( ids[ i ] ) );
						}
					}
					catch ( NumberFormatException nfe )
					{
						// A non-numeric token is logged and skipped; the remaining identifiers are
						// still returned.
						nfe.printStackTrace();
					}
				}
				retVal = (Long[]) idList.toArray( new Long[ idList.size() ] );
			}
		}

		if ( retVal != null )
		{
			return retVal;
		}
		else
		{
			// A missing field or a missing prefix yields an empty array, never null.
			return new Long[ 0 ];
		}
	}

	// MOMerLinkDescriptor protected util methods for subclasses
	//----------------------------------------------------------------------------------------

	protected String getUseageInfo()
	{
		String retVal = null;
		MOMCRecordInterface rec = record();

		try
		{
			// An invalid field is treated as having no usage info.
			retVal = rec.stringValueForField( "museage" );
		}
		catch ( MOMCInvalidFieldException ife )
		{
		}

		return retVal;
	}

	// MOMerLinkDescriptor private instance methods
	//----------------------------------------------------------------------------------------

	private void _init( MOMerRecord record )
	{
		_record = record;
	}

	private MOMerRecord _record;

	private static final String _SEPARATOR_REGEX = "[ \r\n\t]";
	private static final String[] _MUSEAGE_ARRAY = new String[]{ "museage" };
}
