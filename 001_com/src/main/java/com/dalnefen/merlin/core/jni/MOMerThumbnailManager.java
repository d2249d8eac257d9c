/*
 * Sends thumbnail requests and rotations for records to the connection's bridged server, and
 * reports outcomes to registered listeners. A request passes the record's identifier, bitflags and
 * revision count, along with a completion object and a _MOMTMThumbInfo that carries the requester,
 * record and path. When the server calls back, the completion fires an available or failed event
 * through a lazily built MOMCAbstractThumbnailManager. That manager's own abstract methods do
 * nothing, so it serves only to hold listeners and fire events. Server calls are serialized on
 * _requestLock, and with no bridged server both operations return without effect.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAbstractThumbnailManager;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCThumbnailListenerInterface;
import com.dalnefen.merlin.core.MOMCThumbnailManagerInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

/**
	Our implementation of the MOMCThumbnailManagerInterface.

	Requests thumbnails from the bridged server and reports
	the results to the registered thumbnail listeners.
*/

class MOMerThumbnailManager extends MOMerCancelableObject implements MOMerConstants, MOMCThumbnailManagerInterface, MOMerAdministrativeFieldConstants {
	public MOMerThumbnailManager( MOMerConnection connection )
	{
		super( connection );
		_init();
	}

	public void addThumbnailListener( MOMCThumbnailListenerInterface listener )
	{ getThumbnailManagerImpl().addThumbnailListener( listener ); }

	public void removeThumbnailListener( MOMCThumbnailListenerInterface listener )
	{ getThumbnailManagerImpl().removeThumbnailListener( listener ); }

	/**
		Asks the bridged server for the thumbnail of a record; the
		result is reported through _MOMTMThumbCompletion.
	*/
	public void requestThumbnailForRecord( Object requester, MOMCRecordInterface record, String rawPath )
	{
		MOMerServer server = connection().getBridgedServer();
		// A null server drops the request with no listener event; a field that is not a Number
		// throws inside the try and is only printed, also without an event.
		if( server != null )
		{
			try
			{
				synchronized( _requestLock )
				{
					server.requestThumb( rawPath, record.identifier(),
					 ((Number)record.valueForField( "bitflags" )).longValue(),
					 ((Number)record.valueForField( "revcount" )).longValue(),
					 new _MOMTMThumbCompletion(),
					 new _MOMTMThumbInfo(requester, record, rawPath) );
				}
			}
			catch( Exception e )
			{ e.printStackTrace(); }
		}
	}

	public void rotateThumbnailsForRecords( Set recordSet, int orientation ) throws MOMCConnectionException, MOMCCanceledException
	{
		MOMerServer server = connection().getBridgedServer();
		if( server != null )
		{
			// Rotate the thumbnails on the server
			MOMerCancelIdler idler = cancelIdler();
			try
			{
				MOMerSelectSet selectSet = MOMerSelectSet.fromSet( recordSet );
				// The idler is marked busy before the server call, and the finally block clears it
				// even if any step in the try throws.
				idler.setIsPerformingOperation( true );
				synchronized( _requestLock )
				{
					server.rotateThumbs( selectSet, orientation, idler, null );
				}

				// We also need to update each of the record's bitfields
				Iterator iter = recordSet.iterator();
				// Local bitflags are updated only after the server rotation returns; a failure on
				// one record is printed and the remaining records are still updated.
				while( iter.hasNext() )
				{
					MOMerRecord rec = (MOMerRecord)iter.next();
					try
					{
						rec.databaseProxyRecord().setValueForField( rec, this,
						 computeRotatedBitflagsForRecord(rec, orientation), "bitflags", false );
					}
					catch( Exception e )
					{ e.printStackTrace(); }
				}
			}
			finally
			{ idler.setIsPerformingOperation( false ); }
		}
	}

	// Protected implementation
	protected Number computeRotatedBitflagsForRecord( MOMerRecord rec, int rotationDegrees ) throws MOMCInvalidFieldException
	{
		// A missing or non-numeric bitflags value is treated as 0.
		int bitflags = 0;
		Object value = rec.valueForField( "bitflags" );
		if( value instanceof Number )
			bitflags = ((Number)value).intValue();

		// The low two bits hold the rotation in quarter turns
		int curRotationCode = bitflags & 3;
		// Example: bitflags 37 has rotation code 1, and rotating 270 degrees adds 3 to give 4,
		// which masks to 0, so the result is 36. Degrees are divided by 90 with truncation, and a
		// negative turn still wraps: code 0 with -90 gives -1, which masks to 3.
		curRotationCode += (rotationDegrees / 90);
		// Keeps every bit except the two rotation bits.
		bitflags &= ~3;
		bitflags |= curRotationCode&3;

		return new Integer( bitflags );
	}

	protected synchronized MOMCAbstractThumbnailManager getThumbnailManagerImpl()
	{
		// Synchronized lazy creation yields a single instance, so the listeners added here are the
		// same ones that completion events reach.
		if( _thumbMgrImpl == null )
		{
			_thumbMgrImpl = new MOMCAbstractThumbnailManager()
			{
				public void requestThumbnailForRecord( Object requester, MOMCRecordInterface record, String rawPath ) {}
				public void rotateThumbnailsForRecords( Set recordSet, int orientation ) throws MOMCConnectionException, MOMCCanceledException {}
				public boolean isPerformingOperation()	{ return false; }
				public boolean shouldCancel()			{ return false; }
				public void cancelOperation() {}
			};
		}

		return _thumbMgrImpl;
	}
	/**
	 * Passed to the server as the callback parameter and cast back in
	 * _MOMTMThumbCompletion.notify, so the two must stay paired.
	 */
	private static class _MOMTMThumbInfo
	{
		public _MOMTMThumbInfo( Object requester, MOMCRecordInterface record, String rawPath )
		{
			_requester = requester;
			_record = record;
			_rawPath = rawPath;
		}

		public Object requester()				{ return _requester; }
		public MOMCRecordInterface record()	{ return _record; }
		public String rawPath()					{ return _rawPath; }

		private String _rawPath;
		private Object _requester;
		private MOMCRecordInterface _record;
	}

	private class _MOMTMThumbCompletion implements MOIThumbCompletion {
		public void notify( Object param, int result, String path )
		{
			_MOMTMThumbInfo info = (_MOMTMThumbInfo)param;
			// Result 0 means success, and path names the cached file, which is turned into a file
			// URL; any other result fires the failure event. A malformed URL is only printed, so
			// no event fires.
			if( result == 0 )
			{
				try
				{
					getThumbnailManagerImpl().fireThumbnailIsAvailable( info.requester(), info.record(),
					 new URL( "file:///" + path ), info.rawPath() );
				}
				catch( MalformedURLException mue )
				{ mue.printStackTrace(); }
			}
			else
				getThumbnailManagerImpl().fireThumbnailFailedToLoad( info.requester(), info.record(), info.rawPath() );
		}
	}

	private void _init()
	{
	}

	private Object _requestLock = new Object();
	private MOMCAbstractThumbnailManager _thumbMgrImpl;
}
