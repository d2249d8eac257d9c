/*
 * Writes parameter specifiers as key = value lines in the shape the loader reads back. Each
 * specifier i gets the prefix parameterspecifier.i., optionally under a caller-supplied node
 * prefix. It writes the parameter name, the qualifier name if present and the value name. Custom
 * data adds the class, a url encoding marker and the encoded text. Array custom values recurse
 * under customvalue.n. keys. A single StringBuffer is reused, each line being written before the
 * next is built.
 */
package com.dalnefen.views.parameter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;

public class MOParameterSpecifierSaver implements MOParameterSpecifierIOConstants
{
	private MOParameterSpecifierInterface[] _specs;

	public MOParameterSpecifierSaver(MOParameterSpecifierInterface[] specs)
	{
		_init(specs);
	}

	public MOParameterSpecifierInterface[] parameterSpecifiers()
	{
		return _specs;
	}

	public void saveToFile(File file) throws IOException
	{
	    Writer writer = new FileWriter(file);
	    save(writer);
	    writer.close();
	}

	public void saveToFileWithName(String fileName) throws IOException
	{
	    saveToFile(new File(fileName));
	}

	public void save(Writer writer) throws IOException
	{
	    saveToNode(null, writer);
	}

	/**
	 * A node prefix with or without a trailing dot gives the same result: "root" and "root." both
	 * become root.parameterspecifier.0.; an empty prefix makes charAt throw.
	 */
	public void saveToNode(String nodeIdentifier, Writer writer) throws IOException
	{
	    MOParameterSpecifierInterface[] specs = parameterSpecifiers();
	    if (specs != null)
	    {
	        StringBuffer buffer = new StringBuffer(80);
	        for (int i=0; i<specs.length; i++)
	        {
	            MOParameterSpecifierInterface spec = specs[i];
	            String identifier = createIdentifier(i);
                if (nodeIdentifier != null)
                {
                    int len = nodeIdentifier.length();
                    if (nodeIdentifier.charAt(len-1) != '.')
                        identifier = nodeIdentifier + '.' + identifier;
                    else
                        identifier = nodeIdentifier + identifier;
                }

                // required parameter
                writer.write(createSpecifierPropertyEntry(identifier,
                                                          PARAMETER_PROPERTY,
                                                          spec.getParameter().getName(),
                                                          buffer));

                // optional parameter qualifier
                MOParameterQualifierInterface qualifier = spec.getQualifier();
                if (qualifier != null)
                {
                    writer.write(createSpecifierPropertyEntry(identifier,
                                                              QUALIFIER_PROPERTY,
                                          					  qualifier.getName(),
                                          					  buffer));
                }

                // value and optional custom value
                saveValue(buffer, writer, identifier, spec.getValue());

	            // A blank line separates specifiers; Properties.load skips it.
	            writer.write('\n');
	        }
	    }
	}

	/**
	 * DateFormat.getInstance() is the short date-and-time style, which matches the loader's
	 * parser. MOTimeValue uses its own value string, and other objects use toString.
	 */
	protected String coerceObjectToString(Object valueObj)
	{
		String retVal = null;
		if (valueObj != null)
		{
			if (Date.class.isInstance(valueObj))
			{
				retVal = DateFormat.getInstance().format((Date)valueObj);
			}
			else if (MOTimeValue.class.isInstance(valueObj))
			{
				retVal = ((MOTimeValue)valueObj).toValueString();
			}
			else
			{
				retVal = valueObj.toString();
			}
		}
		return retVal;
	}

	/**
	 * Index 3 gives parameterspecifier.3., to which property names are appended.
	 */
	protected String createIdentifier(int index)
	{
	    StringBuffer buffer = new StringBuffer(80);
	    buffer.append(PARAMETER_SPECIFIER);
	    buffer.append('.');
	    buffer.append(new Integer(index).toString());
	    buffer.append('.');
	    return buffer.toString();
	}

	/**
	 * Clears and refills the shared buffer, returning for example "parameterspecifier.0.value =
	 * Custom" plus a newline. The returned String does not change when the buffer is reused.
	 */
	protected String createSpecifierPropertyEntry(String specIdentifier, String property, String valueText, StringBuffer toBuffer)
	{
	    toBuffer.setLength(0);
	    toBuffer.append(specIdentifier);
	    toBuffer.append(property);
	    toBuffer.append(" = ");
	    toBuffer.append(valueText);
	    toBuffer.append("\n");
	    return toBuffer.toString();
	}

	/**
	 * A parameter value writes its name, and only one named "Custom" goes on to write its wrapped
	 * object, so that value must be a MOCustomParameterValue for the cast. Objects that are not
	 * parameter values, such as array elements, are written directly as custom data.
	 */
	protected void saveValue(StringBuffer buffer, Writer writer, String identifier, Object valueObj) throws IOException
	{
		Object customObj = valueObj;
		if (MOParameterValueInterface.class.isInstance(valueObj))
		{
			MOParameterValueInterface value = (MOParameterValueInterface)valueObj;
			String valueName = value.getName();
			writer.write(createSpecifierPropertyEntry(identifier,
				                                      VALUE_PROPERTY,
			                                          valueName,
			                                          buffer));
			                                          
			if ("Custom".equals(valueName))
			{
			    customObj = ((MOCustomParameterValue)value).getValue();
			}
			else
			{
			    customObj = null;
			}
		}
		
		if (customObj != null)
		{
			writer.write(createSpecifierPropertyEntry(identifier,
				                                      CUSTOM_VALUE_CLASS_PROPERTY,
				                                      customObj.getClass().getName(),
				                                      buffer));
				                                          
			// The class line above holds a name such as [Ljava.lang.String;, which the loader maps
			// back to the element type. Element prefixes nest, as in
			// parameterspecifier.0.customvalue.1., matching the numbered children the loader
			// walks.
			if (customObj.getClass().isArray())
			{
				Object[] array = (Object[])customObj;
				for (int i=0; i<array.length; i++)
				{
					String entryId = identifier +
									 CUSTOM_VALUE_PROPERTY + "." +
									 i + ".";
					saveValue(buffer, writer, entryId, array[i]);
				}
			}
			else
			{
				// Every scalar is marked url and URL-encoded as UTF-8, so spaces, '=' and newlines
				// cannot break the property line.
				writer.write(createSpecifierPropertyEntry(identifier,
					                                      CUSTOM_VALUE_ENCODING_PROPERTY,
					                                      URL_ENCODING_VALUE,
					                                      buffer));
				                                          
				writer.write(createSpecifierPropertyEntry(identifier,
					                                      CUSTOM_VALUE_PROPERTY,
					                                      URLEncoder.encode(coerceObjectToString(customObj), "UTF-8"),
					                                      buffer));
			}
		}
	}

	private void _init(MOParameterSpecifierInterface[] specs)
	{
		_specs = specs;
	}
}
