// Stand-in (not project code): the natives of MOMerLinkUtils from the missing library MOMerlinCoreJni:
// record links of the stand-in archive, kept in each record's usage field (museage).
package com.dalnefen.merlin.core.jni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.archive.Archive;
import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerLinkUtils}. Linked records form a group: each member's usage field
 * reads "REFS: " followed by the ids of the other members, as MOMerLinkDescriptor parses it. Linking a
 * set joins the sets' records and every record they were already linked to into one group; unlinking
 * a record takes it out of its group (a member left alone loses its links too). Changing links needs
 * the editLinks privilege.
 */
final class MOMerLinkUtilsStandIn
{
	private MOMerLinkUtilsStandIn()
	{
	}

	static final String USAGE_FIELD = "museage";
	static final String REFS_PREFIX = "REFS:";

	/**
	 * The native link utilities of a session.
	 */
	static final class LinkUtilsState
	{
		LinkUtilsState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static LinkUtilsState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, LinkUtilsState.class);
	}

	/**
	 * The ids a record's usage field links it to (without the record itself), in their stored order.
	 */
	static Set<Long> linkedIds(Archive archive, long id)
	{
		Set<Long> retVal = new LinkedHashSet<Long>();
		Map<String, String> values = archive.recordValues(id);
		String usage = (values == null) ? null : values.get(USAGE_FIELD);
		if (usage != null && usage.toUpperCase(Locale.ROOT).startsWith(REFS_PREFIX))
		{
			for (String word : usage.substring(REFS_PREFIX.length()).trim().split("\\s+"))
			{
				try
				{
					long linked = Long.parseLong(word);
					if (linked != id)
					{
						retVal.add(linked);
					}
				}
				catch (NumberFormatException nfe)
				{
					// not an id: no link
				}
			}
		}
		return retVal;
	}

	/** "REFS: " and the other members' ids, ascending. */
	private static String usageValue(Set<Long> group, long id)
	{
		StringBuilder retVal = new StringBuilder();
		for (long member : new java.util.TreeSet<Long>(group))
		{
			if (member != id)
			{
				retVal.append((retVal.length() == 0) ? REFS_PREFIX + " " : " ").append(member);
			}
		}
		return retVal.toString();
	}

	private static Session checkMayEdit(LinkUtilsState links) throws ArchiveException
	{
		Session session = StandInSupport.checkOpen(links.session);
		if (!session.getUser().hasPrivilege("editLinks"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + session.getUser().getName()
					+ " may not change record links.");
		}
		return session;
	}

	private static void checkExists(Archive archive, long id) throws ArchiveException
	{
		if (!archive.hasRecord(id))
		{
			throw new ArchiveException(Status.NOT_FOUND, "Record " + id + " does not exist.");
		}
	}

	/**
	 * Joins the records and their current groups into one group.
	 */
	static void link(Session session, Set<Long> ids) throws ArchiveException
	{
		Archive archive = session.getArchive();
		synchronized (archive)
		{
			Set<Long> group = new LinkedHashSet<Long>();
			for (long id : ids)
			{
				checkExists(archive, id);
				group.add(id);
				for (long linked : linkedIds(archive, id))
				{
					if (archive.hasRecord(linked))
					{
						group.add(linked);
					}
				}
			}
			if (group.size() < 2)
			{
				return;
			}
			Map<Long, Map<String, String>> changes = new LinkedHashMap<Long, Map<String, String>>();
			for (long member : group)
			{
				changes.put(member, java.util.Collections.singletonMap(USAGE_FIELD, usageValue(group, member)));
			}
			archive.updateRecords(session.getUser(), changes);
		}
	}

	/**
	 * Takes the records out of their groups.
	 */
	static void unlink(Session session, Set<Long> ids) throws ArchiveException
	{
		Archive archive = session.getArchive();
		synchronized (archive)
		{
			Map<Long, Set<Long>> groups = new LinkedHashMap<Long, Set<Long>>();
			for (long id : ids)
			{
				checkExists(archive, id);
				groups.put(id, new LinkedHashSet<Long>());
			}
			List<Long> affected = new ArrayList<Long>(ids);
			for (long id : ids)
			{
				for (long linked : linkedIds(archive, id))
				{
					if (archive.hasRecord(linked) && !groups.containsKey(linked))
					{
						Set<Long> rest = linkedIds(archive, linked);
						rest.removeAll(ids);
						groups.put(linked, rest);
						affected.add(linked);
					}
				}
			}
			Map<Long, Map<String, String>> changes = new LinkedHashMap<Long, Map<String, String>>();
			for (long id : affected)
			{
				Set<Long> rest = groups.get(id);
				rest.remove(id);
				changes.put(id, java.util.Collections.singletonMap(USAGE_FIELD, rest.isEmpty() ? "" : usageValue(rest, id)));
			}
			archive.updateRecords(session.getUser(), changes);
		}
	}

	/** A copy of the ids of the select set, in its order. */
	private static Set<Long> ids(long itemsRef)
	{
		MOMerSelectSetStandIn.SelectSetState items = MOMerSelectSetStandIn.state(itemsRef);
		synchronized (items)
		{
			return new LinkedHashSet<Long>(items.ids);
		}
	}

	static int nativeLink(MOMerLinkUtils self, long nativeRef, long itemsRef, MOIIdler idler, Object idlerParam,
			StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Set<Long> ids = ids(itemsRef);
			link(checkMayEdit(state(nativeRef)), ids);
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

	static int nativeUnlinkItem(MOMerLinkUtils self, long nativeRef, long itemId, MOIIdler idler, Object idlerParam,
			StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			unlink(checkMayEdit(state(nativeRef)), java.util.Collections.singleton(itemId));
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

	static int nativeUnlinkSet(MOMerLinkUtils self, long nativeRef, long itemsRef, MOIIdler idler, Object idlerParam,
			StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Set<Long> ids = ids(itemsRef);
			unlink(checkMayEdit(state(nativeRef)), ids);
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

	/**
	 * Fills the record set with the record and the records it is linked to (those in the trash left
	 * out).
	 */
	static int nativeGetLinkRecordset(MOMerLinkUtils self, long nativeRef, long identifier, long recordsetRef,
			MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Archive archive = StandInSupport.checkOpen(state(nativeRef).session).getArchive();
			checkExists(archive, identifier);
			List<Long> ids = new ArrayList<Long>();
			ids.add(identifier);
			for (long linked : linkedIds(archive, identifier))
			{
				if (archive.hasRecord(linked) && !archive.isTrashed(linked))
				{
					ids.add(linked);
				}
			}
			StandInHandles.get(recordsetRef, MOMerRecordsetStandIn.RecordsetState.class).setHits(ids, null);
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
}
