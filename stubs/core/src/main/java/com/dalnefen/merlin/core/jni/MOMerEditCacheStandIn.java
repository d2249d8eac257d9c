// Stand-in (not project code): the natives of MOMerEditCache from the missing library MOMerlinCoreJni:
// pending field edits of a session, written to the stand-in archive's record files on flush.
package com.dalnefen.merlin.core.jni;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerEditCache}. Edits collect per record and field; nativeFlush checks
 * them all (record exists, field known, user may edit it on that kind of record, value fits) and then
 * stores them, or stores none (the client keeps failed edits and sends them again).
 */
final class MOMerEditCacheStandIn
{
	private MOMerEditCacheStandIn()
	{
	}

	/**
	 * The native edit cache of a session.
	 */
	static final class EditCacheState
	{
		EditCacheState(Session session)
		{
			this.session = session;
		}

		final Session session;
		final Map<Long, Map<String, String>> edits = new LinkedHashMap<Long, Map<String, String>>();
	}

	private static EditCacheState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, EditCacheState.class);
	}

	static boolean nativeAddEdit(MOMerEditCache self, long nativeRef, long imageId, String field, String value,
			StringBuffer errMsg)
	{
		EditCacheState cache = state(nativeRef);
		if (field == null || field.length() == 0)
		{
			errMsg.append("No field name given for record ").append(imageId).append('.');
			return false;
		}
		if (cache.session.getArchive().getSchema().getRecordTable().getField(field) == null)
		{
			errMsg.append("There is no field ").append(field).append('.');
			return false;
		}
		synchronized (cache)
		{
			Map<String, String> fields = cache.edits.get(imageId);
			if (fields == null)
			{
				fields = new LinkedHashMap<String, String>();
				cache.edits.put(imageId, fields);
			}
			fields.put(field.toLowerCase(java.util.Locale.ROOT), (value == null) ? "" : value);
		}
		return true;
	}

	static int nativeFlush(MOMerEditCache self, long nativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsg)
	{
		EditCacheState cache = state(nativeRef);
		synchronized (cache)
		{
			// the edits are handed over either way: on failure the client keeps them and sends them again
			Map<Long, Map<String, String>> edits = new LinkedHashMap<Long, Map<String, String>>(cache.edits);
			cache.edits.clear();
			if (StandInSupport.shouldCancel(idler, idlerParam))
			{
				return StandInSupport.canceled(errMsg);
			}
			try
			{
				StandInSupport.checkOpen(cache.session);
				if (!edits.isEmpty())
				{
					cache.session.getArchive().updateRecords(cache.session.getUser(), edits);
				}
				return Status.OK;
			}
			catch (ArchiveException e)
			{
				return StandInSupport.fail(errMsg, e);
			}
			catch (RuntimeException e)
			{
				return StandInSupport.failUnexpected(errMsg, e);
			}
		}
	}
}
