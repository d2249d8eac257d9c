package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/*
	Given the following:

	- bitflags value of an MPR
	- revision count of an MPR
	- repository record's database-internal (and server javascript API friendly) identifier
	- name of preferred server
	- path of the thumbnail on that server
	- a callback plugin
	- a parameter to send to our callback

	Download the thumbnail from the server into the thumb cache.

	If we get an error, notify the callback via the simple
	thumbnail callback interface
*/

class MOMerThumbnailFetcher extends MOMerCancelableObject implements MOMerConstants, MOMerAdministrativeFieldConstants {
	public MOMerThumbnailFetcher( MOMerConnection connection, long identifier, String rawPath, MOIThumbCompletion notifyObj, Object notifyParam )
	{
		super( connection );
		_init( identifier, rawPath, notifyObj, notifyParam );
	}

	public String serverName()			{ return connection().serverInfo().uniqueName(); }

	public long recordIdentifier()		{ return _identifier; }
	public int recordBitFlags()			{ return _bitFlags; }
	public long recordVersion()			{ return _version; }

	public String serverThumbnailPath()	{ return _rawPath; }

	public synchronized MOIThumbCompletion notifyOfCompletionObject()		{ return _notifyObj; }
	public synchronized void setNotifyOfCompletionObject( MOIThumbCompletion obj )	{ _notifyObj = obj; }

	public synchronized Object notifyOfCompletionParameter()				{ return _notifyParam; }
	public synchronized void setNotifyOfCompletionParameter( Object param )	{ _notifyParam = param; }

	/**
	 * The URL is built once and cached, so later changes to the server info or raw path are not
	 * picked up.
	 */
	public URL getThumbnailUrl() throws java.net.MalformedURLException
	{
		if( _thumbUrl == null )
		{
			StringBuffer buffer = new StringBuffer( 256 );
			MOMCServerInfoInterface serverInfo = connection().serverInfo();
			// Always plain HTTP, so only port kHttpPort is omitted.
			buffer.append( "http://" );
			buffer.append( serverInfo.networkAddress() );
			Number portObj = serverInfo.httpPort();
			if(portObj != null && portObj.intValue()!=kHttpPort) buffer.append(":"+serverInfo.httpPort());
			buffer.append( '/' );
			String urlFormat = convertToUrlFormat( serverThumbnailPath() );
			buffer.append( urlFormat );
			_thumbUrl = new URL( buffer.toString() );
		}

		return _thumbUrl;
	}

	/**
		Look the thumbnail up in the cache, or launch a download Thread,
		and return true if the background Thread was started.
	*/
	public boolean startFetching()
	{
		boolean retVal = false;

		String localPath = null;	// Assume error
		try
		{
			URL thumbUrl = getThumbnailUrl();

			localPath =
			 MOMerThumbCache.getCachedThumbPath(
			 	recordIdentifier(), recordBitFlags(), recordVersion(),
			 	serverName(), thumbUrl.getPath() );
			// On a cache hit the callback fires synchronously on the caller's thread with result
			// 0, and no thread is started.
			if( localPath != null )
				notifyOfCompletionObject().notify( notifyOfCompletionParameter(), 0, localPath );
			else
			{
				synchronized( _fetchThreadLock )
				{
					// Stopping first leaves at most one download task per fetcher.
					stopFetching();		// Just in case...
					_fetchTask = new _DownloadThumbnailTask( thumbUrl );
					_fetchThread = MOThreadPool.sharedThreadPool().start( _fetchTask );
					retVal = true;
				}
			}
		}
		catch( MalformedURLException me )
		{
			me.printStackTrace();
			// Result kUnhandledException marks an error; localPath is still null here because the
			// URL failed before the cache lookup.
			notifyOfCompletionObject().notify( notifyOfCompletionParameter(), kUnhandledException, localPath );
		}

		return retVal;
	}

	/**
		Cancels any fetch attempt we may have initiated.
		In our case, we simply stop our thumbnail fetching thread.
	*/
	public void cancelOperation()
	{
		super.cancelOperation();
		stopFetching();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Protected implementation
	////////////////////////////////////////////////////////////////////////////////////////////////

	protected String convertToUrlFormat( String rawPath )
	{
		String retVal = "";
		if( rawPath != null )
		{
			// Everything up to the first colon is dropped, so "C:\\thumbs\\a.jpg" becomes
			// "\\thumbs\\a.jpg" and then "thumbs/a.jpg".
			int colon = rawPath.indexOf( ':' );
			if( colon >= 0 )
				rawPath = rawPath.substring( colon+1 );

			// The two-backslash prefix is tested first; otherwise one backslash would be stripped
			// and the other left in place.
			if( rawPath.startsWith("\\\\") )
				rawPath = rawPath.substring( 2 );
			else if( rawPath.startsWith("\\") )
				rawPath = rawPath.substring( 1 );

			retVal = MOMerUtils.convertPath( rawPath, '\\', '/' );
		}
		return retVal;
	}

	protected Thread getFetchThread()
	{
		synchronized( _fetchThreadLock )
		{
			return _fetchThread;
		}
	}

	protected void stopFetching()
	{
		synchronized( _fetchThreadLock )
		{
			if( _fetchThread != null )
			{
				// Only a running task is interrupted, but the references are cleared either way.
				if( _fetchTask.isRunning() )
					_fetchThread.interrupt();
				_fetchTask = null;
				_fetchThread = null;
			}
		}
	}

	private class _DownloadThumbnailTask extends MORunnable
	{
		public _DownloadThumbnailTask( URL thumbUrl )
		{ _thumbUrl = thumbUrl; }

		public void run()
		{
			String localPath = "";	// Assume error
			try
			{
				// A task stopped before it gets to run skips the download and sends no
				// notification at all.
				if( isRunning() )
				{
					URL url = _thumbUrl;
					InputStream is = url.openStream();

					byte[] buffer = new byte[ BUFFER_SIZE ];
					ByteArrayOutputStream bufferStream = new ByteArrayOutputStream( BUFFER_SIZE );
					try
					{
					int numRead;
					do
					{
						numRead = is.read( buffer );
						if( numRead > 0 )
							bufferStream.write( buffer, 0, numRead );

						// Cancellation is checked after each block, so a fetch stops within one
						// read of being canceled and reports result kUserCanceled.
						if( MOMerThumbnailFetcher.this.shouldCancel() )
							throw new MOMCCanceledException( "The user canceled the thumbnail fetch." );
					} while( numRead >= 0 );
					}
					finally
					{ is.close(); }

					buffer = bufferStream.toByteArray();
					// An empty body is not cached; the callback still gets result 0 with an empty
					// path.
					if( buffer.length > 0 )
					{
						localPath =
						 MOMerThumbCache.storeThumbInCache(
						 	recordIdentifier(), recordBitFlags(), recordVersion(),
						 	serverName(), url.getPath(), buffer );
					}

					notifyOfCompletionObject().notify( notifyOfCompletionParameter(), 0, localPath );
				}
			}
			catch( MOMCCanceledException ce )
			{ notifyOfCompletionObject().notify( notifyOfCompletionParameter(), kUserCanceled, localPath ); }
			catch( Exception e )
			{
				e.printStackTrace();
				notifyOfCompletionObject().notify( notifyOfCompletionParameter(), kUnhandledException, localPath );
			}
			// Reached after success and after every caught exception, since each handler returns
			// normally.
			stop();
		}

		private URL _thumbUrl;
	}

	public static final int BUFFER_SIZE = (32 * 1024);

	private void _init( long identifier, String rawPath, MOIThumbCompletion notifyObj, Object notifyParam )
	{
		_identifier = identifier;
		_rawPath = rawPath;
		_notifyObj = notifyObj;
		_notifyParam = notifyParam;

		try
		{
			// If the record lookup fails, the bit flags and version stay 0 and are still used as
			// cache keys.
			MOMerDbProxy db = (MOMerDbProxy)connection().getDatabase();
			MOMerDbProxyRecord rec = db.getProxyRecordWithIdentifier( identifier );
			_bitFlags = ((Number)rec.valueForField(null, "bitflags")).intValue();
			_version = ((Number)rec.valueForField(null, "revcount")).longValue();
		}
		catch( Exception e )
		{ e.printStackTrace(); }
	}

	private Object _fetchThreadLock = new Object();
	private long _identifier;
	private String _rawPath;
	private MOIThumbCompletion _notifyObj;
	private Object _notifyParam;
	private URL _thumbUrl;
	private long _version;
	private int _bitFlags;
	private _DownloadThumbnailTask _fetchTask;
	private Thread _fetchThread;
}
