package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCRecordInterface;

class MOMerVideoProxyList extends MOMerMLList
{
	/**
	 * This constructs a MOMerVideoProxyList instance with the given
	 * XML.
     * @param record This is the record the proxies belong to.
     * @param xml This is a string containing the XML that this
     * object is to parse.
     * @param connection This is the MOMerConnection instance
     * to use as the connection.
	 */
	public MOMerVideoProxyList(MOMerRecord record, String xml, MOMerConnection connection)
	{
		// The list is parsed from the "proxydata" elements, and each element found is turned into
		// a proxy by createObjectForRegion.
		super(xml, "proxydata", connection);
		_init(record);
	}

	// ============================
	// Methods
	// ============================
	
	public MOMCRecordInterface record()
	{
		return (_record);
	}
	
	// ============================
	// Protected Methods
	// ============================

	/**
	 * This factory method returns the MOMerVideoProxy instance
	 * for the given region.
     * @param parser This is the parser holding the XML.
     * @param region This is the region of XML of interest.
     * @return This will be an instance of MOMerVideoProxy.
	 */
	@Override
	protected Object createObjectForRegion(
			MOMerXmlParser parser, MOMerXmlParser.StringRegion region)
	{
		// The region is taken to cover exactly the proxy's element content, so each proxy gets its
		// own parser over that substring alone.
		String xml = parser.xml().substring(region.offset, region.offset + region.length);
		return new MOMerVideoProxy((MOMerRecord) record(), xml);
	}
	
	// ============================
	// Private Methods
	// ============================
	
	private void _init(MOMerRecord record)
	{
		_record = record;
	}
	
	// ============================
	// Global Variables
	// ============================
	
	private MOMerRecord _record;
}
