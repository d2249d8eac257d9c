// Stand-in (not project code): helpers shared by the *StandIn classes that replace the native library
// MOMerlinCoreJni (idler calls, status and message reporting, session lookup).
package com.dalnefen.merlin.core.jni;

import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Shared helpers of the stand-in natives.
 */
final class StandInSupport
{
	private StandInSupport()
	{
	}

	/**
	 * Gives the idler its turn; true when it asks to cancel (the native then returns 1002).
	 */
	static boolean shouldCancel(MOIIdler idler, Object idlerParam)
	{
		return idler != null && idler.doIdle(idlerParam);
	}

	/**
	 * Reports the failure in the message buffer and returns its status code.
	 */
	static int fail(StringBuffer outErrMsg, ArchiveException e)
	{
		appendMessage(outErrMsg, e.getMessage());
		return e.getStatus();
	}

	static int fail(StringBuffer outErrMsg, int status, String message)
	{
		appendMessage(outErrMsg, message);
		return status;
	}

	/**
	 * Reports an unexpected failure (1001) with its text.
	 */
	static int failUnexpected(StringBuffer outErrMsg, RuntimeException e)
	{
		e.printStackTrace();
		appendMessage(outErrMsg, "Stand-in archive server error: " + e);
		return Status.UNHANDLED_EXCEPTION;
	}

	/**
	 * The work of a native on the archive.
	 */
	interface Work
	{
		void run() throws ArchiveException;
	}

	/**
	 * Gives the idler its turn, then does the work: OK when it is done, the cancel status when the
	 * idler asks to cancel, the failure's status and message when the work throws.
	 */
	static int run(MOIIdler idler, Object idlerParam, StringBuffer outErrMsg, Work work)
	{
		if (shouldCancel(idler, idlerParam))
		{
			return canceled(outErrMsg);
		}
		try
		{
			work.run();
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return fail(outErrMsg, e);
		}
	}

	static int canceled(StringBuffer outErrMsg)
	{
		appendMessage(outErrMsg, "The operation was canceled.");
		return Status.USER_CANCELED;
	}

	private static void appendMessage(StringBuffer outErrMsg, String message)
	{
		if (outErrMsg != null && message != null)
		{
			outErrMsg.append(message);
		}
	}

	/**
	 * The open session of a server handle.
	 *
	 * @throws ArchiveException (2001) when the server is not logged in
	 */
	static Session session(long serverRef) throws ArchiveException
	{
		MOMerServerStandIn.ServerState server = StandInHandles.find(serverRef, MOMerServerStandIn.ServerState.class);
		Session session = (server == null) ? null : server.session;
		if (session == null || !session.isOpen())
		{
			throw new ArchiveException(Status.NOT_LOGGED_IN, "You must be logged in.");
		}
		return session;
	}

	/**
	 * The session a sub-object (preferences, privileges, ...) was made for.
	 */
	static Session checkOpen(Session session) throws ArchiveException
	{
		if (session == null || !session.isOpen())
		{
			throw new ArchiveException(Status.NOT_LOGGED_IN, "You must be logged in.");
		}
		return session;
	}
}
