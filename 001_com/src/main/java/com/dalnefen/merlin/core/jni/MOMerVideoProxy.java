package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCVideoProxyInterface;

/**
 * Each instance wraps the XML of one proxy and resolves its field values against the owning
 * record.
 */
class MOMerVideoProxy implements MOMCVideoProxyInterface
{
	public MOMerVideoProxy(MOMerRecord record, String xml)
	{
		_init(record, xml);
	}
	
	// ============================
	// Methods
	// ============================
	
	/**
	 * This returns the XML parser holding this proxy's XML.
     * @return This returns the XML parser holding this proxy's XML.
	 */
	public MOMerXmlParser xmlParser()
	{
		return _parser;
	}
	
    public MOMCRecordInterface record()
    {
    	return _record;
    }
    
    /**
     * Field names are lowercased before lookup, so the tags in the proxy XML are matched in
     * lowercase. The search starts at offset 0 of the proxy XML, and a missing field throws
     * MOMCInvalidFieldException.
     */
    @Override
    public String getValueOfField(String fieldName) throws MOMCInvalidFieldException
    {
    	fieldName = fieldName.toLowerCase();
    	return xmlParser().getFieldValueFromOffset(record(), fieldName, 0);
    }
	
    /**
     * This returns the XML representation of this proxy.
     * @return This returns the XML representation of this proxy.
     */
	@Override
	public String toString()
	{
		return xmlParser().xml();
	}
	
	// ============================
	// Private Methods
	// ============================

	private void _init(MOMerRecord record, String xml)
	{
		_record = record;
		// The parser uses the record's connection so that decoding follows that server's markup
		// capabilities.
		_parser = new MOMerXmlParser(xml, record.connection());
	}
	
	// ============================
	// Global Variables
	// ============================

	private MOMerRecord _record = null;
	private MOMerXmlParser _parser = null;
}
