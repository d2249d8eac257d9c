/*
 * Resolves an outtakes collection URL for a record by passing the record's "scroungeid" value to
 * the native outtakes utilities obtained from the connection's bridged server.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCOuttakesManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.net.MalformedURLException;
import java.net.URL;

class MOMerOuttakesManager extends MOMerCancelableObject
	implements MOMCOuttakesManagerInterface, 
				MOMerAdministrativeFieldConstants {

	public MOMerOuttakesManager(MOMerConnection connection) {
		super(connection);
		_init();
	}
	private void _init() {
	}
	/*
	 * 
	 * @see com.dalnefen.merlin.core.MOMCOuttakesManagerInterface
	 * #getOuttakesURLForRecord(com.dalnefen.merlin.core.MOMCRecordInterface)
	 */
	public URL getOuttakesURLForRecord(MOMCRecordInterface record)
		throws MalformedURLException, MOMCException {
		URL retVal=null;
		
		MOMerOuttakesUtils utils=
			bridgedServer().getOuttakesUtilsRef();
		// A missing utilities object or a null record yields null, as does a record with no
		// "scroungeid" value.
		if (utils!=null && record!=null) {
			Object scroungeId=record.valueForField("scroungeid");
			
			if (scroungeId==null) {
				return null; // This is not an outtakes record.
			}
			
			String url=utils.getOuttakesCollectionUrl(scroungeId.toString());
			if (url!=null) {
				// A null string from the utilities gives a null result, while a malformed string
				// throws MalformedURLException to the caller.
				retVal=new URL(url);
			}
		}

		return retVal;
	}
	public MOMerServer bridgedServer() {
		return connection().getBridgedServer();
	}
	public MOMerOuttakesUtils getBridgedOuttakesUtils() {
		// Unlike getOuttakesURLForRecord, this method logs a MOMCException and returns null
		// instead of propagating it.
		try {
			return bridgedServer().getOuttakesUtilsRef();
		} catch (MOMCException e) {
			// REVISIT: Will implement exception handling here.
			e.printStackTrace();
			return null;
		}
	}
}
