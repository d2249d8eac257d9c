// Stand-in (not project code): a logged-in session on the stand-in archive that replaces the archive
// server behind MOMerlinCoreJni.
package standin.archive;

import java.util.concurrent.atomic.AtomicLong;

import com.dalnefen.merlinupdateserver.MOMUSRmiUpdateServer;

/**
 * The user logged in to an archive, with the thumbnail server the session uses.
 */
public final class Session
{
	/**
	 * Logs in: opens the configured archive, checks user and password, starts (or shares) the thumbnail
	 * server on the address and port, and (the first time) the update server on the address.
	 */
	public static Session logIn(String username, String password, String address, int port) throws ArchiveException
	{
		Archive archive = Archive.openConfigured();
		User user = archive.authenticate(username, password);
		ThumbnailServer thumbs = ThumbnailServer.acquire(archive, address, port);
		MOMUSRmiUpdateServer.startOnce(archive, address, port);
		return new Session(archive, user, thumbs);
	}

	private Session(Archive archive, User user, ThumbnailServer thumbs)
	{
		_archive = archive;
		_user = user;
		_thumbs = thumbs;
		_id = _nextId.incrementAndGet();
	}

	public Archive getArchive()
	{
		return _archive;
	}

	public User getUser()
	{
		return _user;
	}

	public long getId()
	{
		return _id;
	}

	/**
	 * Ends the session (writes pending preferences, releases the thumbnail server). Safe to call twice.
	 */
	public synchronized void logOut()
	{
		if (_thumbs != null)
		{
			try
			{
				_archive.getPrefs().flush();
			}
			catch (java.io.IOException ioe)
			{
				System.err.println("[standin] could not write preferences: " + ioe.getMessage());
			}
			_thumbs.release();
			_thumbs = null;
		}
	}

	public synchronized boolean isOpen()
	{
		return _thumbs != null;
	}

	private static final AtomicLong _nextId = new AtomicLong(System.currentTimeMillis() % 100000);

	private final Archive _archive;
	private final User _user;
	private final long _id;
	private ThumbnailServer _thumbs;
}
