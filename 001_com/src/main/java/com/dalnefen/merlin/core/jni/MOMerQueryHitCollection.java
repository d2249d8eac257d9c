/*
 * Turns the "hit" elements in a record's query-result XML into MOMCQueryHit objects, one per
 * iteration step. The inherited element iteration yields string regions of the markup. The inner
 * iterator uses the collection's parser to read the text, column, offset and timecode fields from
 * each region. It then widens the hit to nearby text taken from the record's own field value.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCQueryHit;
import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.util.MOStringUtilities;

import java.util.Iterator;

/**
 *	Provides iteration through an XML representation of a collection of query hits.
 *	This is used to iterate through query results.
 */

class MOMerQueryHitCollection extends MOMerRecordElementCollection
{
	// ............................................................................
	// 	Construction/Destruction
	//
	public
	MOMerQueryHitCollection(MOMerRecord record, String xml)
	{
		// "hit" is the element name the inherited iteration walks over.
		super(record, xml, "hit");
		_init();
	}

	// ----------------------------------------------------------------------------
	// 	 --------==========>>> Collection Protocol <<<==========--------
	// ...................................................................
	//
	public Iterator 
	iterator()
	{
		// Each call returns a new iterator with its own position in the markup.
		return new QueryHitIterator();
	}


	// ----------------------------------------------------------------------------
	// 	--------==========>>> QueryHitIterator <<<==========--------    
	//
	protected class QueryHitIterator extends ElementIterator
	{
		// ......................................................
		//
		public QueryHitIterator() 
		{
			// The parser is taken from the enclosing collection before any field is read.
			super(); _parser = xmlParser(); 
		}

		// ......................................................
		//
		public String 
		getSentenceAtOffsetInField(int offset, String fieldName) 
		{
			String retVal=null;

			MOMerRecord record = record();
			try
			{
				String text = record.plainTextValueForField(fieldName);
				// The bounds come from the prior-word and subsequent-word searches around the
				// offset, each with a count of 5. A negative bound from either leaves the result
				// null.
				int startOffset = MOStringUtilities.findOffsetOfPriorWord(text, offset, 5);
				int endOffset = MOStringUtilities.findOffsetOfSubsequentWord(text, offset, 5);
				if (startOffset >= 0 && endOffset >= 0)
				{
					retVal = text.substring(startOffset, endOffset);
				}
			}
			catch (MOMCInvalidFieldException ife)
			{
				// An invalid field name is printed and gives null, so next() falls back to the
				// hit's own text.
				ife.printStackTrace();
			}
			return retVal;
		}

		// ......................................................
		//
		public Object
		next()
		{
			// The query hit to return
			MOMCQueryHit retVal = null;			

			// Get the region
			MOMerXmlParser.StringRegion region = (MOMerXmlParser.StringRegion) super.next();

			// Check to see if there's a region
			if (region != null)
			{
				// Extract values from the element
				String text = _extractValueForField(region, "text");
				String column = _extractValueForField(region, "column");
				String offset = _extractValueForField(region, "offset");
				_extractValueForField(region, "numchars");
				String time = _extractValueForField(region, "timecode");


				// Deal with attributes
				try
				{
					MOMCTimeCodeInterface timeCode = null;
					int offsetValue = 0;

					// A missing field keeps its default: no time code, a null column, and offset
					// 0.
					if (time != null)
						timeCode = new MOMCTimeCode(Float.valueOf(time));
					if (column != null)
						column = column.toLowerCase();
					if (offset != null)
						offsetValue = Integer.valueOf(offset).intValue();
					String sentence = getSentenceAtOffsetInField(offsetValue, column);
					// When no surrounding text can be taken from the record, the element's own
					// text is used.
					if (sentence == null) sentence = text;
					retVal = new MOMCQueryHit(record(), column, sentence, offsetValue, timeCode);
				}
				catch (NumberFormatException nfe)
				{
					// A malformed timecode or offset number makes this element come back as null
					// instead of throwing.
					nfe.printStackTrace();
				}
			}

			// Null when the inherited iteration gave no region or a number failed to parse, so
			// callers must expect null items.
			return retVal;
		}

		// ----------------------------------------------------------------------------
		//	  --------==========>>> Instance Data <<<==========--------
		private MOMerXmlParser _parser;

		// ----------------------------------------------------------------------------
		//  ............................................................................
		//
		private String
		_extractValueForField(MOMerXmlParser.StringRegion region, String field)
		{
			String retVal = null;
			try
			{
				// The lookup is limited to this hit's region, from region.offset for region.length
				// characters.
				retVal = _parser.getFieldValueFromOffset(record(), field, region.offset, region.length);
			}
			catch (MOMCInvalidFieldException e)
			{
				// A missing field leaves the value null
			}		
			return retVal;
		}

	}   


	// ----------------------------------------------------------------------------
	//	   --------==========>>> Private <<<==========--------
	private void
	_init()
	{
		// Writes the whole markup to standard error each time a collection is built.
		System.err.println("MOMerQueryHitCollection._init(): Parsing query hit markup:\n" + xmlParser().xml() + "\n");
	}
}
