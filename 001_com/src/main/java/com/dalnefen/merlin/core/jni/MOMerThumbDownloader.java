/*
 * Builds server URLs and streams an HTTP GET into a caller-supplied block processor. getActionPath
 * joins the protocol, address, optional port and action from the server info given at
 * construction. performConcurrentGet opens the URL, reads into the processor's buffer and hands
 * each filled range back, turning any failure into MOMCConnectionException.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.merlin.core.net.MOMCGetApi;
import com.dalnefen.merlin.core.net.MOMCHttpReceiveBlockContentInterface;
import com.dalnefen.merlin.core.net.MOMCUrlNormalizerApi;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

public class MOMerThumbDownloader implements MOMCGetApi, MOMCUrlNormalizerApi {
	public MOMerThumbDownloader( MOMCServerInfoInterface serverInfo ) {
		_serverInfo = serverInfo;
	}
	public String getActionPath( String action )
	{
		StringBuffer buffer = new StringBuffer( 256 );
		MOMCServerInfoInterface serverInfo = _serverInfo;
		int defaultPort;
		if( serverInfo.protocol() == MOMCServerInfoInterface.kProtocolHttps )
		{
			buffer.append( "https://" );
			defaultPort = 443;
		}
		else
		{
			buffer.append( "http://" );
			defaultPort = 80;
		}
		buffer.append( serverInfo.networkAddress() );
		Number portObj = serverInfo.httpPort();
		if( (portObj != null) && (portObj.intValue() != defaultPort) )
			buffer.append( ":" + serverInfo.httpPort() );
		buffer.append( '/' );
		buffer.append( action );
		return buffer.toString();
	}
	public void performConcurrentGet( Object requester, String getUrl, MOMCHttpReceiveBlockContentInterface blockProcessor ) throws MOMCConnectionException
	{
		InputStream is = null;
		try
		{
			URL url = new URL( getUrl );
			is = new BufferedInputStream( url.openStream() );
			try
			{
				byte[] buffer = blockProcessor.getBuffer();
				int storeAtOffset = blockProcessor.getBufferOffset();
				int blockSize = blockProcessor.getBlockSize();
				int numRead;
				do
				{
					// Every read lands at the same offset, so the processor must consume each
					// range before the next read overwrites it; the loop ends when read returns
					// -1.
					numRead = is.read( buffer, storeAtOffset, blockSize );
					if( numRead > 0 )
						blockProcessor.bufferWasFilledInRange( storeAtOffset, numRead, is.available() );
				} while( numRead >= 0 );
			}
			finally
			{
				if( is != null )
					is.close();
			}
		}
		catch( FileNotFoundException fnfe )
		{
			// A missing resource is logged in one line, while other exceptions print a full trace;
			// both are rethrown with the original message.
			System.err.println( fnfe.getClass().getName() + ": " + fnfe.getMessage() );
			throw new MOMCConnectionException( fnfe.getMessage() );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new MOMCConnectionException( e.getMessage() );
		}
	}
	private MOMCServerInfoInterface _serverInfo;
}
