// Stand-in (not project code): the natives of MOMerArchiver from the missing library MOMerlinCoreJni:
// which records the user may delete, deleting into the trash (or for good from the trash), undeleting,
// record status.
package com.dalnefen.merlin.core.jni;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.archive.Archive;
import standin.archive.ArchiveException;
import standin.archive.DateCondition;
import standin.archive.Session;
import standin.archive.Status;
import standin.archive.User;

/**
 * Stand-in natives of {@link MOMerArchiver}. Per record: a user without the privilege deleteObjects,
 * a missing record, or one reserved by another user (lockedby, until lockdate) cannot be deleted; a
 * librarian-checked or protected record (librarian true, or selectp false) can be deleted optionally,
 * that is only when asked to delete those and the user has deleteCheckedObjects; any other record
 * without restriction. Deleting moves a record into the trash, or removes it for good when it is in
 * the trash already or the archive has no trash. Deleted and undeleted records leave the hit lists of
 * the record sets on the archive.
 */
final class MOMerArchiverStandIn
{
	private MOMerArchiverStandIn()
	{
	}

	/**
	 * The native archiver of a session.
	 */
	static final class ArchiverState
	{
		ArchiverState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static final int CANNOT = 0;
	private static final int OPTIONAL = 1;
	private static final int UNRESTRICTED = 2;

	private static Session session(long archiverRef) throws ArchiveException
	{
		return StandInSupport.checkOpen(StandInHandles.get(archiverRef, ArchiverState.class).session);
	}

	private static List<Long> ids(long selectSetRef)
	{
		MOMerSelectSetStandIn.SelectSetState set = MOMerSelectSetStandIn.state(selectSetRef);
		synchronized (set)
		{
			return new ArrayList<Long>(set.ids);
		}
	}

	/**
	 * Takes the records out of the hit lists of all record sets on the archive: a deleted record
	 * leaves every result, an undeleted one the trash results.
	 */
	private static void removeFromHitLists(Archive archive, List<Long> ids)
	{
		for (MOMerRecordsetStandIn.RecordsetState rs : StandInHandles.all(MOMerRecordsetStandIn.RecordsetState.class))
		{
			try
			{
				if (MOMerServerStandIn.archiveOf(rs.serverRef) != archive)
				{
					continue;
				}
			}
			catch (ArchiveException e)
			{
				continue;
			}
			synchronized (rs)
			{
				rs.hits.removeAll(ids);
				if (rs.relevanceOrder != null)
				{
					rs.relevanceOrder.removeAll(ids);
				}
			}
		}
	}

	private static int deletability(Archive archive, User user, long id)
	{
		Map<String, String> values = archive.recordValues(id);
		if (values == null || !user.hasPrivilege("deleteObjects"))
		{
			return CANNOT;
		}
		String lockedBy = values.get("lockedby");
		if (lockedBy != null && lockedBy.trim().length() > 0 && !lockedBy.trim().equalsIgnoreCase(user.getName()))
		{
			LocalDateTime until = DateCondition.parse(values.get("lockdate"));
			if (until == null || !until.toLocalDate().isBefore(java.time.LocalDate.now()))
			{
				return CANNOT;
			}
		}
		if (isTrue(values.get("librarian")) || "false".equalsIgnoreCase(trim(values.get("selectp")))
				|| "0".equals(trim(values.get("selectp"))))
		{
			return OPTIONAL;
		}
		return UNRESTRICTED;
	}

	private static String trim(String s)
	{
		return (s == null) ? "" : s.trim();
	}

	private static boolean isTrue(String s)
	{
		return "true".equalsIgnoreCase(trim(s)) || "1".equals(trim(s));
	}

	static int nativeCheckCanDeleteRecords(MOMerArchiver self, long archiverRef, long recordIdsRef, MOIIdler idler,
			Object idlerParams, long[] outCanNotDeleteCount, long[] outOptionalCount, long[] outUnrestrictedCount,
			StringBuffer errMsg)
	{
		return StandInSupport.run(idler, idlerParams, errMsg, () ->
		{
			Session session = session(archiverRef);
			long[] counts = new long[3];
			for (long id : ids(recordIdsRef))
			{
				counts[deletability(session.getArchive(), session.getUser(), id)]++;
			}
			outCanNotDeleteCount[0] = counts[CANNOT];
			outOptionalCount[0] = counts[OPTIONAL];
			outUnrestrictedCount[0] = counts[UNRESTRICTED];
		});
	}

	static int nativeDeleteRecords(MOMerArchiver self, long archiverRef, long recordIdsRef,
			boolean shouldDeleteOptionalRecords, MOIIdler idler, Object idlerParams, StringBuffer errMsg)
	{
		try
		{
			Session session = session(archiverRef);
			Archive archive = session.getArchive();
			User user = session.getUser();
			if (!user.hasPrivilege("deleteObjects"))
			{
				return StandInSupport.fail(errMsg, Status.ACCESS_DENIED, "User " + user.getName() + " may not delete records.");
			}
			boolean optional = shouldDeleteOptionalRecords && user.hasPrivilege("deleteCheckedObjects");
			List<Long> deleted = new ArrayList<Long>();
			try
			{
				for (long id : ids(recordIdsRef))
				{
					if (StandInSupport.shouldCancel(idler, idlerParams))
					{
						return StandInSupport.canceled(errMsg);
					}
					int kind = deletability(archive, user, id);
					if (kind == UNRESTRICTED || (kind == OPTIONAL && optional))
					{
						if (archive.isTrashEnabled() && !archive.isTrashed(id))
						{
							archive.setTrashed(id, true);
						}
						else
						{
							archive.deleteRecord(id);
						}
						deleted.add(id);
					}
				}
			}
			finally
			{
				removeFromHitLists(archive, deleted);
			}
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(errMsg, e);
		}
	}

	static int nativeUndeleteRecords(MOMerArchiver self, long archiverRef, long recordIdsRef, MOIIdler idler,
			Object idlerParams, StringBuffer errMsg)
	{
		try
		{
			Session session = session(archiverRef);
			if (!session.getUser().hasPrivilege("deleteObjects"))
			{
				return StandInSupport.fail(errMsg, Status.ACCESS_DENIED, "User " + session.getUser().getName()
						+ " may not undelete records.");
			}
			List<Long> undeleted = new ArrayList<Long>();
			try
			{
				for (long id : ids(recordIdsRef))
				{
					if (StandInSupport.shouldCancel(idler, idlerParams))
					{
						return StandInSupport.canceled(errMsg);
					}
					if (session.getArchive().isTrashed(id))
					{
						session.getArchive().setTrashed(id, false);
						undeleted.add(id);
					}
				}
			}
			finally
			{
				removeFromHitLists(session.getArchive(), undeleted);
			}
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(errMsg, e);
		}
	}

	static int nativeGetRecordStatus(MOMerArchiver self, long archiverRef, long recordId, MOIIdler idler,
			Object idlerParams, int[] outStatus, StringBuffer errMsg)
	{
		return StandInSupport.run(idler, idlerParams, errMsg, () ->
		{
			Archive archive = session(archiverRef).getArchive();
			outStatus[0] = !archive.hasRecord(recordId) ? MOMerArchiver.MerRecordStatusPurged
					: archive.isTrashed(recordId) ? MOMerArchiver.MerRecordStatusTrash : MOMerArchiver.MerRecordStatusAvailable;
		});
	}

	/**
	 * Reserves the records for the user until the date (lockedby, lockdate) and adds the reserved ids
	 * to the "did" set. Needs the privilege output; a record another user holds a reservation on that
	 * has not ended stays as it is, unless the user is an administrator.
	 */
	static int nativeReserveRecords(MOMerArchiver self, long archiverRef, long reserveIdsRef, int year, int month, int day,
			MOIIdler idler, Object idlerParams, long didReserveIdsRef, StringBuffer errMsg)
	{
		return setReserved(archiverRef, reserveIdsRef, String.format("%04d-%02d-%02d", year, month, day), idler, idlerParams,
				didReserveIdsRef, errMsg);
	}

	/**
	 * Ends the reservations of the records (see nativeReserveRecords for who may) and adds the ids to
	 * the "did" set.
	 */
	static int nativeUnreserveRecords(MOMerArchiver self, long archiverRef, long unreserveIdsRef, MOIIdler idler,
			Object idlerParams, long didUnreserveIdsRef, StringBuffer errMsg)
	{
		return setReserved(archiverRef, unreserveIdsRef, null, idler, idlerParams, didUnreserveIdsRef, errMsg);
	}

	private static int setReserved(long archiverRef, long idsRef, String until, MOIIdler idler, Object idlerParams,
			long didIdsRef, StringBuffer errMsg)
	{
		try
		{
			Session session = session(archiverRef);
			Archive archive = session.getArchive();
			User user = session.getUser();
			if (!user.hasPrivilege("output"))
			{
				return StandInSupport.fail(errMsg, Status.ACCESS_DENIED, "User " + user.getName() + " may not reserve records.");
			}
			MOMerSelectSetStandIn.SelectSetState did = MOMerSelectSetStandIn.state(didIdsRef);
			for (long id : ids(idsRef))
			{
				if (StandInSupport.shouldCancel(idler, idlerParams))
				{
					return StandInSupport.canceled(errMsg);
				}
				Map<String, String> values = archive.recordValues(id);
				if (values == null || (isReservedByOther(values, user) && !user.isAdministrator()))
				{
					continue;
				}
				Map<String, String> change = new java.util.LinkedHashMap<String, String>();
				change.put("lockedby", (until == null) ? "" : user.getName());
				change.put("lockdate", (until == null) ? "" : until);
				archive.updateRecords(user, java.util.Collections.<Long, Map<String, String>>singletonMap(id, change));
				synchronized (did)
				{
					did.ids.add(id);
				}
			}
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(errMsg, e);
		}
	}

	private static boolean isReservedByOther(Map<String, String> values, User user)
	{
		String lockedBy = trim(values.get("lockedby"));
		if (lockedBy.length() == 0 || lockedBy.equalsIgnoreCase(user.getName()))
		{
			return false;
		}
		LocalDateTime until = DateCondition.parse(values.get("lockdate"));
		return until == null || !until.toLocalDate().isBefore(java.time.LocalDate.now());
	}
}
