// Stand-in (not project code): the natives of MOMerOuttakesUtils from the missing library MOMerlinCoreJni:
// the web address of an outtakes collection (the records that share an outtakes id, field scroungeid).
package com.dalnefen.merlin.core.jni;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import standin.archive.Session;
import standin.archive.ThumbnailServer;

/**
 * Stand-in natives of {@link MOMerOuttakesUtils}. The archive's HTTP server (the one that serves the
 * thumbnails, at the address and port the user connected to) shows an outtakes collection as a page at
 * <code>/outtakes/&lt;id&gt;</code>.
 */
final class MOMerOuttakesUtilsStandIn
{
	private MOMerOuttakesUtilsStandIn()
	{
	}

	/**
	 * The native outtakes utilities of a session.
	 */
	static final class OuttakesUtilsState
	{
		OuttakesUtilsState(Session session, String address, int port)
		{
			this.session = session;
			this.address = address;
			this.port = port;
		}

		final Session session;
		final String address;
		final int port;
	}

	/**
	 * The page of the collection, or null for an empty id or a closed session.
	 */
	static String nativeGetOuttakesCollectionUrl(MOMerOuttakesUtils self, long nativeRef, String outtakesId)
	{
		OuttakesUtilsState state = StandInHandles.get(nativeRef, OuttakesUtilsState.class);
		if (!state.session.isOpen() || outtakesId == null || outtakesId.trim().length() == 0)
		{
			return null;
		}
		try
		{
			return "http://" + state.address + ":" + state.port + ThumbnailServer.OUTTAKES_PATH
					+ URLEncoder.encode(outtakesId.trim(), "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
