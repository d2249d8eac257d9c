// Stand-in (not project code): the natives of MOMerServer from the missing library MOMerlinCoreJni
// (connection settings, log in/out, versions, groups, object types, sub-object references, thumbnail
// rotation), served by the stand-in archive (standin.archive).
package com.dalnefen.merlin.core.jni;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.archive.Archive;
import standin.archive.ArchiveException;
import standin.archive.Datatype;
import standin.archive.MovieHeader;
import standin.archive.Session;
import standin.archive.Status;
import standin.archive.TraxDirectory;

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
		long measurementPrefsRef;
		long keywordUtilsRef;
		long archiverRef;
		long batchEditorRef;
		long inputMgrRef;
		long outtakesUtilsRef;
		long outputMgrRef;
		long thesaurusAdminRef;
		long topicsRef;
		long personsRef;
		long linkUtilsRef;
		long cropUtilsRef;
		long videoMgrRef;
		long traxUtilsRef;

		synchronized void releaseSubObjects()
		{
			MOMerVideoMgrStandIn.VideoMgrState videoMgr = StandInHandles.find(videoMgrRef, MOMerVideoMgrStandIn.VideoMgrState.class);
			if (videoMgr != null)
			{
				videoMgr.release();
			}
			for (long ref : new long[] { linkUtilsRef, cropUtilsRef, videoMgrRef, traxUtilsRef })
			{
				StandInHandles.remove(ref);
			}
			linkUtilsRef = cropUtilsRef = videoMgrRef = traxUtilsRef = 0;
			long[] refs = { schemaRef, prefsRef, prefsAdminRef, privilegesRef, editCacheRef, collectionsRef, subjectMgrRef, measurementPrefsRef,
					keywordUtilsRef, archiverRef };
			for (long ref : refs)
			{
				StandInHandles.remove(ref);
			}
			schemaRef = prefsRef = prefsAdminRef = privilegesRef = editCacheRef = collectionsRef = subjectMgrRef = measurementPrefsRef = 0;
			keywordUtilsRef = archiverRef = 0;
			StandInHandles.remove(batchEditorRef);
			batchEditorRef = 0;
			StandInHandles.remove(inputMgrRef);
			StandInHandles.remove(outtakesUtilsRef);
			inputMgrRef = outtakesUtilsRef = 0;
			for (long ref : new long[] { outputMgrRef, thesaurusAdminRef, topicsRef, personsRef })
			{
				StandInHandles.remove(ref);
			}
			outputMgrRef = thesaurusAdminRef = topicsRef = personsRef = 0;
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

	static void nativeSetProtocol(MOMerServer self, long nativeRef, int protocolID)
	{
		state(nativeRef).protocol = protocolID;
	}

	static void nativeSetLocalName(MOMerServer self, long nativeRef, String localName)
	{
		state(nativeRef).localName = (localName == null) ? "" : localName;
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
			// Trax: only archives linked to a Trax system (trax.properties)
			TraxDirectory trax;
			try
			{
				trax = TraxDirectory.load(session.getArchive());
			}
			catch (ArchiveException e)
			{
				session.logOut();
				throw e;
			}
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
				server.measurementPrefsRef = StandInHandles.add(new MOMerMeasurementPrefsStandIn.MeasurementPrefsState(session));
				server.keywordUtilsRef = StandInHandles.add(new MOMerKeywordUtilsStandIn.KeywordUtilsState(session));
				server.archiverRef = StandInHandles.add(new MOMerArchiverStandIn.ArchiverState(session));
				server.batchEditorRef = StandInHandles.add(new MOMerBatchEditorStandIn.BatchEditorState(session));
				server.inputMgrRef = StandInHandles.add(new MOMerInputMgrStandIn.InputMgrState(session));
				// outtakes: only archives whose records have an outtakes collection id (scroungeid)
				server.outtakesUtilsRef = (session.getArchive().getSchema().getRecordTable().getField("scroungeid") == null) ? 0
						: StandInHandles.add(new MOMerOuttakesUtilsStandIn.OuttakesUtilsState(session, server.address, server.port));
				server.outputMgrRef = StandInHandles.add(new MOMerOutputManagerStandIn.OutputManagerState(session));
				server.thesaurusAdminRef = StandInHandles.add(new MOMerThesaurusAdminStandIn.ThesaurusAdminState(session));
				// taxonomy: only archives with a taxonomy (taxonomy.properties)
				boolean hasTaxonomy = session.getArchive().getTaxonomy().exists();
				server.topicsRef = hasTaxonomy ? StandInHandles.add(new MOMerTopicsStandIn.TopicsState(session)) : 0;
				server.personsRef = hasTaxonomy ? StandInHandles.add(new MOMerPersonsStandIn.PersonsState(session)) : 0;
				server.linkUtilsRef = StandInHandles.add(new MOMerLinkUtilsStandIn.LinkUtilsState(session));
				server.cropUtilsRef = StandInHandles.add(new MOMerCropUtilsStandIn.CropUtilsState(session));
				server.videoMgrRef = StandInHandles.add(new MOMerVideoMgrStandIn.VideoMgrState(session));
				server.traxUtilsRef = (trax == null) ? 0 : StandInHandles.add(new MOMerTraxUtilsStandIn.TraxUtilsState(session, trax));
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
	// thumbnails

	/**
	 * Turns the thumbnails of the records by the orientation (degrees, a multiple of 90): the quarter
	 * turns are kept in the low two bits of each record's bitflags, which the thumbnail server applies.
	 */
	static int nativeRotateThumbs(MOMerServer self, long nativeRef, long selectSetRef, int inOrientation, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Session session = StandInSupport.session(nativeRef);
			Archive archive = session.getArchive();
			Map<Long, Map<String, String>> changes = new LinkedHashMap<Long, Map<String, String>>();
			MOMerSelectSetStandIn.SelectSetState set = MOMerSelectSetStandIn.state(selectSetRef);
			synchronized (set)
			{
				for (long id : set.ids)
				{
					Map<String, String> values = archive.recordValues(id);
					if (values == null)
					{
						return StandInSupport.fail(outErrMsg, Status.NOT_FOUND, "Record " + id + " does not exist.");
					}
					String flags = values.get("bitflags");
					int bitflags = (flags == null || flags.trim().length() == 0) ? 0 : Integer.parseInt(flags.trim());
					int turns = ((bitflags & 3) + inOrientation / 90) & 3;
					changes.put(id, Collections.singletonMap("bitflags", Integer.toString((bitflags & ~3) | turns)));
				}
			}
			archive.updateRecords(session.getUser(), changes);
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

	static long nativeGetMeasurementPrefsRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).measurementPrefsRef;
	}

	static long nativeGetKeywordUtilitiesRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).keywordUtilsRef;
	}

	static long nativeGetArchiverRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).archiverRef;
	}

	static long nativeGetBatchEditorRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).batchEditorRef;
	}

	static long nativeGetInputMgrRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).inputMgrRef;
	}

	/** 0 (feature absent) when the archive's records have no outtakes collection id (scroungeid). */
	static long nativeGetOuttakesUtilsRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).outtakesUtilsRef;
	}

	/** 0 (feature absent) when the archive has no taxonomy (taxonomy.properties). */
	static long nativeGetTopicsRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).topicsRef;
	}

	/** The record links (each record's usage field, museage), which every archive has: 0 only without a session. */
	static long nativeGetLinkUtilsRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).linkUtilsRef;
	}

	static long nativeGetCropUtilsRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).cropUtilsRef;
	}

	static long nativeGetVideoMgrRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).videoMgrRef;
	}

	/** Archives without Trax settings answer 0: the client then has no Trax utilities. */
	static long nativeGetTraxUtilsRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).traxUtilsRef;
	}

	static long nativeGetPersonsRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).personsRef;
	}

	static long nativeGetOutputMgrRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).outputMgrRef;
	}

	static long nativeGetThesaurusAdminRef(MOMerServer self, long nativeRef)
	{
		return state(nativeRef).thesaurusAdminRef;
	}

	// --------------------------------------------------------------------------------------------
	// SQL

	private static final Pattern VIDEO_META_SELECT = Pattern.compile(
			"\\s*SELECT\\s+ProxyData\\s+FROM\\s+VideoMeta\\s+WHERE\\s+cimageid\\s*=\\s*(\\d+)\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Answers the one select the client sends: the proxy data (VideoMeta) of a video record, as MerML
	 * with one row whose proxydata holds the proxy's url, width, height and duration (seconds), read
	 * from the movie file; no row for a record without a movie. Other statements are refused (1003).
	 */
	static int nativePostSqlSelect(MOMerServer self, long nativeRef, String sqlSelect, MOIIdler idler, Object idlerParam,
			StringBuffer outMsg, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Archive archive = archiveOf(nativeRef);
			Matcher select = VIDEO_META_SELECT.matcher((sqlSelect == null) ? "" : sqlSelect);
			if (!select.matches())
			{
				return StandInSupport.fail(outErrMsg, Status.PARAM_ERROR, "The stand-in archive server answers no such SQL: "
						+ sqlSelect);
			}
			StringBuilder merML = new StringBuilder("<merml><recordset>");
			Map<String, String> values = archive.recordValues(Long.parseLong(select.group(1)));
			String proxyUrl = (values == null) ? null : values.get("proxyurl");
			MovieHeader movie = (proxyUrl == null) ? null : MovieHeader.read(archive.imageFile(values.get("hires")));
			if (movie != null)
			{
				merML.append("<row><proxydata><url>").append(proxyUrl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
						.append("</url><width>").append(movie.getWidth()).append("</width><height>").append(movie.getHeight())
						.append("</height><duration>").append(movie.getDuration()).append("</duration></proxydata></row>");
			}
			outMsg.append(merML.append("</recordset></merml>"));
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

	static Archive archiveOf(long serverRef) throws ArchiveException
	{
		return StandInSupport.session(serverRef).getArchive();
	}
}
