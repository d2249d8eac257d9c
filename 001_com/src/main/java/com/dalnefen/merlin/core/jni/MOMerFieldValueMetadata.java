package com.dalnefen.merlin.core.jni;

import com.dalnefen.util.MOMarkupReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Manages field metadata.
 * Instances of this class are useful for encapsulating any non-value data
 * associated with a record's field, such as its length, or any storage or 
 * synchronization metadata.
 */
class MOMerFieldValueMetadata
	{
	/**
	 * Instantiates a dummy metadata instance that has no metadata attached.
	 */
	public MOMerFieldValueMetadata(MOMerDbProxyRecord dbProxyRec,String fieldName)
		{
		super();
		_init(dbProxyRec,fieldName,null);
		}
	/**
	 * Instantiates a metadata instance with field length values.
	 */
	public MOMerFieldValueMetadata(MOMerDbProxyRecord dbProxyRec,String fieldName,int length)
		{
		super();
		_init(dbProxyRec,fieldName,new Integer(length));
		}

	/**
	 * The dbProxyRecord that had field value metadata for this instance.
	 */
	public MOMerDbProxyRecord getDbProxyRecord()
		{ return _dbProxyRec; }

	/**
	 * Returns the field name specified for this metadata instance.
	 */
	public String getFieldName()
		{ return _fieldName; }
	
	/**
	 * Returns the field's defined length.
	 */
	public synchronized int getFieldLength()
		{
		int retVal = -1;
		// The length may be a Number set by the constructor or a String read from markup; -1 means
		// no length is known.
		Object value = _valuesByKey.get(LENGTH_KEY);
		if (value != null)
			{
			if (value instanceof Number)
				{ retVal = ((Number)value).intValue(); }
			else
				{
				String valueStr = value.toString();
				int len = valueStr.length();
				if (len > 0)
					{
					// A value wrapped in double quotes is unquoted before parsing; non-numeric
					// text throws NumberFormatException to the caller.
					if (valueStr.charAt(0) == '"' && valueStr.charAt(len - 1) == '"')
						{ valueStr = valueStr.substring(1,len-1); }
					try {
						valueStr = valueStr.trim();
						retVal = Integer.valueOf(valueStr).intValue();
						} 
					catch (NumberFormatException nfe)
						{ throw nfe; }
					}
				}
			}
		return retVal;
		}

	/**
	 * Processes metadata represented as markup.
	 */
	public synchronized void processMarkupWithReader(MOMarkupReader markupReader)
		throws IOException
		{
		Stack readerStack = new Stack();
		//iterate while markupReader is non-null
		do  {
			Object data = markupReader.readNextObject();
			// Nested readers are followed depth-first: the outer reader is pushed and resumed when
			// the inner one returns null, and reading stops when the outermost reader returns
			// null.
			if (data instanceof MOMarkupReader)
				{
				readerStack.push(markupReader);
				markupReader = (MOMarkupReader)(data);
				}
			else if (data == null)
				{
				if (!readerStack.empty())
					{ markupReader = (MOMarkupReader)(readerStack.pop()); }
				else
					{ markupReader = null; }
				}
			else // read values from markupReader
				{
				String key = markupReader.getTagName();
				if (key != null)
					{ key = key.toLowerCase(); }
				// Any non-reader value is cast to String, so the reader must return Strings for
				// leaf values; a later tag with the same name replaces an earlier one.
				_valuesByKey.put(key,(String)(data));
				}
			} while (markupReader != null);
		}

	private void _init(
		MOMerDbProxyRecord dbProxyRec,String fieldName,Number length)
		{
		_dbProxyRec = dbProxyRec;
		_fieldName = fieldName;
		if (length != null)
			{ _valuesByKey.put(LENGTH_KEY,length); }
		}

	/**
	 * The name of the field for which this metadata exists.
	 */
	private String _fieldName;
	/**
	 * The dbProxyRecord to which this metadata is associated.
	 */
	private MOMerDbProxyRecord _dbProxyRec;
	/**
	 * The store for various metadata.  Maps values by lowercase key.
	 */
	private Map _valuesByKey = new HashMap(1);

	/**
	 * The field length key in the _valuesByKey map.
	 */
	public static final String LENGTH_KEY = "length";
	}
