// Stand-in (not project code): the natives of MOMerServer from the missing library MOMerlinCoreJni
// (connection settings, log in/out, versions, groups, object types, sub-object references), served by
// the stand-in archive (standin.archive).
package com.dalnefen.merlin.core.jni;

import java.util.List;

import standin.archive.Archive;
import standin.archive.ArchiveException;
import standin.archive.Datatype;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerServer}. Logging in opens the archive named by the system property
 * merlin.archive, checks user and password (a wrong password gives 86, an unknown user 2221: both
 * authentication failures to the client) and starts the thumbnail HTTP server on the address and port
 * the user connects to.
 */
final class MOMerServerStandIn
{
	private MOMerServerStandIn()
	{
	}

	/**
	 * The native server object.
	 */
	static final class ServerState
	{
		int protocol;
		String localName = "";
		String address = "127.0.0.1";
		int port = 80;
		volatile Session session;
		long schemaRef;
		long prefsRef;
		long prefsAdminRef;
		long privilegesRef;
		long editCacheRef;
		long collectionsRef;
		long subjectMgrRef;

		synchronized void releaseSubObjects()
		{
			long[] refs = { schemaRef, prefsRef, prefsAdminRef, privilegesRef, editCacheRef, collectionsRef, subjectMgrRef };
			for (long ref : refs)
			{
				StandInHandles.remove(ref);
			}
			schemaRef = prefsRef = prefsAdminRef = privilegesRef = editCacheRef = collectionsRef = subjectMgrRef = 0;
		}

		void endSession()
		{
			Session s = session;
			session = null;
			if (s != null)
			{
				s.logOut();
			}
		}
	}

	private static ServerState state(long ref)
	{
		return StandInHandles.get(ref, ServerState.class);
	}

	private static Session openSession(long ref)
	{
		Session s = state(ref).session;
		return (s != null && s.isOpen()) ? s : null;
	}

	// --------------------------------------------------------------------------------------------
	// life cycle

	static long newNativeReference(MOMerServer self)
	{
		return StandInHandles.add(new ServerState());
	}

	static void deleteNativeReference(MOMerServer self, long nativeRef)
	{
		ServerState server = StandInHandles.find(nativeRef, ServerState.class);
		if (server != null)
		{
			server.endSession();
			server.releaseSubObjects();
			StandInHandles.remove(nativeRef);
		}
	}

	static void nativeShutDown(MOMerServer self, long nativeRef)
	{
		ServerState server = StandInHandles.find(nativeRef, ServerState.class);
		if (server != null)
		{
			server.endSession();
		}
	}

	// --------------------------------------------------------------------------------------------
	// connection settings

	static int nativeProtocol(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).protocol;
	}

	static void nativeSetProtocol(MOMerServer self, long nativeRef, int protocolID)
	{
		state(nativeRef).protocol = protocolID;
	}

	static void nativeSetLocalName(MOMerServer self, long nativeRef, String localName)
	{
		state(nativeRef).localName = (localName == null) ? "" : localName;
	}

	static String nativeLocalName(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).localName;
	}

	static void nativeSetAddress(MOMerServer self, long nativeRef, String address)
	{
		state(nativeRef).address = (address == null) ? "127.0.0.1" : address;
	}

	static String nativeAddress(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).address;
	}

	static void nativeSetHttpPort(MOMerServer self, long nativeRef, int httpPort)
	{
		state(nativeRef).port = httpPort;
	}

	static int nativeHttpPort(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).port;
	}

	/**
	 * The archive's server name once logged in, else the local name.
	 */
	static String nativeUniqueName(MOMerServer self, long nativeRef)
	{
		Session session = openSession(nativeRef);
		return (session != null) ? session.getArchive().getServerName() : state(nativeRef).localName;
	}

	// --------------------------------------------------------------------------------------------
	// log in / out

	static int nativeLogIn(MOMerServer self, long nativeRef, String username, String password, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		ServerState server = state(nativeRef);
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			if (server.protocol == 1)
			{
				return StandInSupport.fail(outErrMsg, Status.ADDRESS_UNAVAILABLE,
						"The stand-in archive server speaks HTTP only; choose HTTP for this server.");
			}
			Session session = Session.logIn(username, password, server.address, server.port);
			synchronized (server)
			{
				server.releaseSubObjects();
				server.session = session;
				server.schemaRef = StandInHandles.add(new MOMerSchemaStandIn.SchemaState(session.getArchive()));
				server.prefsRef = StandInHandles.add(new MOMerPrefsStandIn.PrefsState(session));
				server.prefsAdminRef = session.getUser().isAdministrator()
						? StandInHandles.add(new MOMerPrefsAdminStandIn.PrefsAdminState(session)) : 0;
				server.privilegesRef = StandInHandles.add(new MOMerPrivsStandIn.PrivsState(session));
				server.editCacheRef = StandInHandles.add(new MOMerEditCacheStandIn.EditCacheState(session));
				server.collectionsRef = StandInHandles.add(new MOMerCollectionsStandIn.CollectionsState(session, nativeRef));
				server.subjectMgrRef = StandInHandles.add(new MOMerSubjectMgrStandIn.SubjectMgrState(session));
			}
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(outErrMsg, e);
		}
		catch (RuntimeException e)
		{
			return StandInSupport.failUnexpected(outErrMsg, e);
		}
	}

	static int nativeLogOut(MOMerServer self, long nativeRef, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		ServerState server = state(nativeRef);
		if (server.session == null)
		{
			return StandInSupport.fail(outErrMsg, Status.NOT_LOGGED_IN, "You must be logged in.");
		}
		server.endSession();
		return Status.OK;
	}

	static boolean nativeIsLoggedIn(MOMerServer self, long nativeRef)
	{
		return openSession(nativeRef) != null;
	}

	static long nativeSessionID(MOMerServer self, long nativeRef)
	{
		Session session = openSession(nativeRef);
		return (session != null) ? session.getId() : -1;
	}

	// --------------------------------------------------------------------------------------------
	// server facts

	static boolean nativeIsTextEnabled(MOMerServer self, long nativeRef)
	{
		Session session = openSession(nativeRef);
		return session != null && session.getArchive().isTextEnabled();
	}

	static boolean nativeIsTrashEnabled(MOMerServer self, long nativeRef)
	{
		Session session = openSession(nativeRef);
		return session != null && session.getArchive().isTrashEnabled();
	}

	static int nativeServerMajorVersion(MOMerServer self, long nativeRef)
	{
		Session session = openSession(nativeRef);
		return (session != null) ? session.getArchive().getMajorVersion() : 0;
	}

	static int nativeServerMinorVersion(MOMerServer self, long nativeRef)
	{
		Session session = openSession(nativeRef);
		return (session != null) ? session.getArchive().getMinorVersion() : 0;
	}

	static String nativeGetMessageOfTheDay(MOMerServer self, long nativeRef)
	{
		Session session = openSession(nativeRef);
		return (session != null) ? session.getArchive().getMessageOfTheDay() : "";
	}

	static String[] nativeGetUserGroups(MOMerServer self, long nativeRef)
	{
		Session session = openSession(nativeRef);
		if (session == null)
		{
			return new String[0];
		}
		List<String> groups = session.getUser().getGroups();
		return groups.toArray(new String[groups.size()]);
	}

	static int nativeGetAllGroups(MOMerServer self, long nativeRef, Object[] outIndirectStringArray)
	{
		Session session = openSession(nativeRef);
		if (session == null)
		{
			return Status.NOT_LOGGED_IN;
		}
		List<String> groups = session.getArchive().getAllGroups();
		outIndirectStringArray[0] = groups.toArray(new String[groups.size()]);
		return Status.OK;
	}

	/**
	 * The archive's object types; each element owns a new handle.
	 */
	static MOMerSearchDatatype[] nativeGetDatatypes(MOMerServer self, long nativeRef)
	{
		Session session = openSession(nativeRef);
		if (session == null)
		{
			return new MOMerSearchDatatype[0];
		}
		List<Datatype> types = session.getArchive().getDatatypes();
		MOMerSearchDatatype[] retVal = new MOMerSearchDatatype[types.size()];
		for (int i = 0; i < retVal.length; i++)
		{
			retVal[i] = new MOMerSearchDatatype(StandInHandles.add(types.get(i)), true);
		}
		return retVal;
	}

	// --------------------------------------------------------------------------------------------
	// sub-objects (0 when not logged in; features this archive does not have answer 0 = absent)

	static long nativeGetSchemaRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).schemaRef;
	}

	static long nativeGetPrefsRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).prefsRef;
	}

	/** Only administrators get the group preferences. */
	static long nativeGetPrefsAdminRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).prefsAdminRef;
	}

	static long nativeGetPrivilegesRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).privilegesRef;
	}

	static long nativeGetEditCacheRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).editCacheRef;
	}

	static long nativeGetCollectionsRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).collectionsRef;
	}

	static long nativeGetSubjectMgrRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).subjectMgrRef;
	}

	/** The stand-in archive takes no feedback: 0 switches the feature off in the client. */
	static long nativeGetFeedbackRef(MOMerServer self, long nativeRef)
	{
		return 0;
	}

	/** The stand-in archive has no taxonomy topics: 0 switches the feature off in the client. */
	static long nativeGetTopicsRef(MOMerServer self, long nativeRef)
	{
		return 0;
	}

	/** The stand-in archive has no taxonomy persons: 0 switches the feature off in the client. */
	static long nativeGetPersonsRef(MOMerServer self, long nativeRef)
	{
		return 0;
	}

	static Archive archiveOf(long serverRef) throws ArchiveException
	{
		return StandInSupport.session(serverRef).getArchive();
	}
}
