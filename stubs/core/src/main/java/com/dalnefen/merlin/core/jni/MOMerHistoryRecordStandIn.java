// Stand-in (not project code): the natives of MOMerHistoryRecord from the missing library MOMerlinCoreJni:
// one publication history or production schedule entry (a row of table picuse): its columns, crop,
// submit, delete and batch publish.
package com.dalnefen.merlin.core.jni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerHistoryRecord}. The native entry holds the column values (text, by
 * lower-case column name) and the id of the stored entry (0 for a new one); submitting stores them in
 * the session archive's {@link standin.archive.History}. The crop of an entry is its cropspec column
 * (a hex crop spec of {@link MOMerCropBoxStandIn}).
 */
final class MOMerHistoryRecordStandIn
{
	private MOMerHistoryRecordStandIn()
	{
	}

	/**
	 * The native history entry.
	 */
	static final class HistoryRecordState
	{
		HistoryRecordState(Session session)
		{
			this.session = session;
		}

		/** Takes the values of a stored entry (its id under "_id"). */
		synchronized void load(Map<String, String> entry)
		{
			values.clear();
			for (Map.Entry<String, String> e : entry.entrySet())
			{
				if (e.getKey().equals("_id"))
				{
					entryId = Long.parseLong(e.getValue());
				}
				else
				{
					values.put(e.getKey(), e.getValue());
				}
			}
		}

		synchronized String get(String column)
		{
			return values.get(column.toLowerCase(Locale.ROOT));
		}

		synchronized void put(String column, String value)
		{
			values.put(column.toLowerCase(Locale.ROOT), (value == null) ? "" : value);
		}

		synchronized Map<String, String> copy()
		{
			return new LinkedHashMap<String, String>(values);
		}

		final Session session;
		long entryId;
		final Map<String, String> values = new LinkedHashMap<String, String>();
	}

	static HistoryRecordState state(long ref)
	{
		return StandInHandles.get(ref, HistoryRecordState.class);
	}

	static long newNativeReference(MOMerHistoryRecord self, long svrRef)
	{
		MOMerServerStandIn.ServerState server = StandInHandles.find(svrRef, MOMerServerStandIn.ServerState.class);
		return StandInHandles.add(new HistoryRecordState((server == null) ? null : server.session));
	}

	static void deleteNativeReference(MOMerHistoryRecord self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static long nativeUniqueId(MOMerHistoryRecord self, long nativeRef)
	{
		HistoryRecordState entry = state(nativeRef);
		synchronized (entry)
		{
			return entry.entryId;
		}
	}

	static long nativeImageId(MOMerHistoryRecord self, long nativeRef)
	{
		String id = state(nativeRef).get("cimageid");
		try
		{
			return (id == null || id.trim().length() == 0) ? 0 : Long.parseLong(id.trim());
		}
		catch (NumberFormatException nfe)
		{
			return 0;
		}
	}

	static void nativeSetPublished(MOMerHistoryRecord self, long nativeRef, boolean isPublished)
	{
		state(nativeRef).put("printed", Boolean.toString(isPublished));
	}

	static void nativeSetBooleanColumn(MOMerHistoryRecord self, long nativeRef, String colName, boolean value)
	{
		state(nativeRef).put(colName, Boolean.toString(value));
	}

	/**
	 * False (no value) for a column the entry has no value in.
	 */
	static boolean nativeGetCharColumn(MOMerHistoryRecord self, long nativeRef, String colName, StringBuffer returnBuffer)
	{
		String value = state(nativeRef).get(colName);
		if (value == null || value.length() == 0)
		{
			return false;
		}
		returnBuffer.append(value);
		return true;
	}

	static boolean nativeSetCharColumn(MOMerHistoryRecord self, long nativeRef, String colName, String value)
	{
		state(nativeRef).put(colName, value);
		return true;
	}

	static boolean nativeIsCropped(MOMerHistoryRecord self, long nativeRef)
	{
		String spec = state(nativeRef).get("cropspec");
		return spec != null && spec.length() > 0;
	}

	/**
	 * The entry's crop for the image (the whole image when the entry has no crop); false when its crop
	 * cannot be read.
	 */
	static boolean nativeGetCropBox(MOMerHistoryRecord self, long nativeRef, long nativeCropRef, long pixels, long lines,
			long flags)
	{
		String spec = state(nativeRef).get("cropspec");
		MOMerCropBoxStandIn.CropBoxState box = MOMerCropBoxStandIn.state(nativeCropRef);
		if (spec == null || spec.length() == 0)
		{
			box.initForImage(pixels, lines, flags);
			return true;
		}
		return box.readHexSpec(spec, pixels, lines, flags);
	}

	static void nativeSetCropBox(MOMerHistoryRecord self, long nativeRef, long nativeCropRef)
	{
		state(nativeRef).put("cropspec", MOMerCropBoxStandIn.state(nativeCropRef).hexSpec());
	}

	static int nativeSubmit(MOMerHistoryRecord self, long nativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsg)
	{
		return submit(state(nativeRef), false, idler, idlerParam, errMsg);
	}

	/**
	 * Stores the entry as a production schedule entry (scheduled, not published; scheduled by the
	 * user unless it names who scheduled it).
	 */
	static int nativeSubmitSchedule(MOMerHistoryRecord self, long nativeRef, MOIIdler idler, Object idlerParam,
			StringBuffer errMsg)
	{
		return submit(state(nativeRef), true, idler, idlerParam, errMsg);
	}

	private static int submit(HistoryRecordState entry, boolean asSchedule, MOIIdler idler, Object idlerParam, StringBuffer errMsg)
	{
		return StandInSupport.run(idler, idlerParam, errMsg, () ->
		{
			Session session = StandInSupport.checkOpen(entry.session);
			synchronized (entry)
			{
				if (asSchedule)
				{
					entry.put("scheduled", "true");
					entry.put("printed", "false");
					String by = entry.get("scheduser");
					if (by == null || by.length() == 0)
					{
						entry.put("scheduser", session.getUser().getName());
					}
				}
				entry.entryId = session.getArchive().getHistory().store(session.getUser(), entry.entryId, entry.copy());
			}
		});
	}

	static int nativeDelete(MOMerHistoryRecord self, long nativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(errMsg);
		}
		HistoryRecordState entry = state(nativeRef);
		try
		{
			Session session = StandInSupport.checkOpen(entry.session);
			synchronized (entry)
			{
				if (entry.entryId == 0)
				{
					return StandInSupport.fail(errMsg, Status.NOT_FOUND, "The history entry was never stored.");
				}
				session.getArchive().getHistory().delete(session.getUser(), entry.entryId);
				entry.entryId = 0;
			}
			return 0;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(errMsg, e);
		}
	}

	/**
	 * Publishes a copy of this entry (the template) for each record of the select set.
	 */
	static int nativeBatchPublish(MOMerHistoryRecord self, long nativeRef, long nativeRecSetRef, MOIIdler idler,
			Object idlerParam, StringBuffer errMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(errMsg);
		}
		HistoryRecordState entry = state(nativeRef);
		try
		{
			Session session = StandInSupport.checkOpen(entry.session);
			List<Long> ids;
			MOMerSelectSetStandIn.SelectSetState set = MOMerSelectSetStandIn.state(nativeRecSetRef);
			synchronized (set)
			{
				ids = new ArrayList<Long>(set.ids);
			}
			Map<String, String> template = entry.copy();
			template.remove("cimageid");
			session.getArchive().getHistory().publish(session.getUser(), template, ids);
			return 0;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(errMsg, e);
		}
	}
}
