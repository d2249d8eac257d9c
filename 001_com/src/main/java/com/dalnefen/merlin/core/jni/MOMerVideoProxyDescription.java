package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCVideoProxyDescriptionInterface;
import com.dalnefen.merlin.core.MOMCVideoProxyInterface;

import java.util.List;

@SuppressWarnings({"EqualsAndHashcode", "FieldCanBeLocal"})
class MOMerVideoProxyDescription extends MOMerCancelableObject
		implements MOMCVideoProxyDescriptionInterface
{
	// The record's connection is handed to the cancelable base, so the cancel idler belongs to the
	// same connection as the record.
	public MOMerVideoProxyDescription(MOMerRecord record)
	{
		super(record.connection());
		_init(record);
	}
	
	public MOMerServer bridgedServer()
	{
		return ((MOMerRecord)record()).connection().getBridgedServer();
	}
	
	// ============================
	// Methods
	// ============================
	
	/**
	 * This returns the MOMCRecordInterface instance with which this object
	 * is associated.
     * @return This returns the MOMCRecordInterface instance with which this
     * object is associated.
	 */
    @Override
	public MOMCRecordInterface record()
    {
    	return _record;
    }
    
    /**
     * This returns a list of MOMCVideoProxyInterface objects that represent
     * the proxies for the corresponding video asset.
     * @return This returns a list of MOMCVideoProxyInterface objects that
     * represent the proxies for the corresponding video asset. It can be
     * empty, but does not return null.
     * @throws MOMCConnectionException This is thrown if there is a
     * communication error with the server.
     * @throws MOMCCanceledException This is thrown if the requesting
     * operation was canceled.
     */
    @Override
	public MOMCVideoProxyInterface[] getVideoProxies()
			throws MOMCConnectionException, MOMCCanceledException
    {
		// Starts as the shared empty array, so the method returns an empty array when there is no
		// proxy data and never returns null.
		MOMCVideoProxyInterface[] retVal = _EMPTY_PROXY_ARRAY;

		// The same lock guards _proxyData in getProxyMerML. Because the lock is reentrant, the
		// nested call made from here does not deadlock.
		synchronized (_proxyDataLock)
		{
			// The list is built at most once per instance. If no XML is found the field stays
			// null, so the lookup is repeated on the next call.
			if (_proxyList == null)
				_proxyList = getProxyList();
			
			if (_proxyList != null)
			{
				// The list is copied into a new array on each call, so callers cannot change the
				// cached list.
				retVal =
						(MOMCVideoProxyInterface[])_proxyList.toArray(_EMPTY_PROXY_ARRAY);
			}
		}
    	
    	return retVal;
    }
    
	// ============================
	// Protected Methods
	// ============================

	protected String getProxyXML()
			throws MOMCConnectionException, MOMCCanceledException
	{
    	String retVal = null;
    	String merML = getProxyMerML();
    	
    	if (merML != null)
    	{
    		// Only the first MerML entry is used, and any further entries are ignored. The string
    		// is converted with the platform default charset.
    		MOMerMLList merList = new MOMerMLList(merML.getBytes(), connection());
    		
    		if (merList.size() > 0)
    			retVal = (String)merList.get(0);
    	}
    	
    	return retVal;
	}

	protected List getProxyList()
			throws MOMCConnectionException, MOMCCanceledException
    {
    	List retVal = null;
    	String proxyXml = getProxyXML();
    	
    	if (proxyXml != null)
    	{
    		retVal = new MOMerVideoProxyList(
					(MOMerRecord)record(), proxyXml, _record.connection());
    	}
    	
    	return retVal;
	}
	
	/**
	 * This returns the MerML as a string that include the VideoMeta data
	 * for this proxy which was retrieved from the server.
     * @return This returns the MerML as a string that include the VideoMeta
     * data for this proxy which was retrieved from the server.
     * @throws MOMCCanceledException This is thrown if the requesting operation
     * was canceled.
     * @throws MOMCConnectionException This is thrown if there is a communication
     * error with the server.
	 */
    protected String getProxyMerML()
			throws MOMCConnectionException, MOMCCanceledException
    {
    	synchronized (_proxyDataLock)
    	{
	    	// If we haven't already retrieved the VideoMeta data,
	    	// we will do it now.
    		
	    	if (_proxyData == null)
	    	{
	    		MOMerCancelIdler idler = cancelIdler();
	    		MOMerServer server = bridgedServer();
	    		
	    		try
	    		{
	    			// The record identifier is joined directly into the SQL text, with no quoting.
	    			String select = "SELECT ProxyData FROM VideoMeta WHERE cimageid=" +
							record().identifier();

	    			// The flag is set just before the server call, and the finally block clears it
	    			// even when the select throws or is canceled.
	    			idler.setIsPerformingOperation(true);
	    			_proxyData = server.postSqlSelect(select, idler, null);
					System.err.println("MOMerVideoProxyDescription.getProxyMerML(): Received proxy data:\n" +
							_proxyData + "\n");
	    		}
	    		finally
	    		{
	    			idler.setIsPerformingOperation(false);
	    		}
	    	}
	    	
	        // A null result from the server is not cached, so the next call queries the server
	        // again.
	        return (_proxyData);
    	}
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

	private final static MOMCVideoProxyInterface[] _EMPTY_PROXY_ARRAY =
			new MOMCVideoProxyInterface[] {};
	
	private MOMerRecord _record = null;
	private String _proxyData;
	// This lock guards both _proxyData and _proxyList.
	private Object _proxyDataLock = new Object();
	private List _proxyList;
}
