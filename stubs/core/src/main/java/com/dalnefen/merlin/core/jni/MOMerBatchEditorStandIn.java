// Stand-in (not project code): the natives of MOMerBatchEditor from the missing library MOMerlinCoreJni:
// applies a batch edit list (MOMerBatchEditOp) to every record of a select set in the stand-in archive.
package com.dalnefen.merlin.core.jni;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.archive.Archive;
import standin.archive.ArchiveException;
import standin.archive.Schema;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerBatchEditor}. The values are read as the server's database reads
 * them: a date literal {^yyyy-mm-dd} is the date, GETDATE() is now and DATEADD(day,-1,GETDATE())
 * the day before (as a date for date fields), NULL or an empty value clears the field. Prepend and
 * append join the value to the record's stored value. The edits of all records are checked and
 * stored together by the archive (permissions, field types, lengths): all or none.
 */
final class MOMerBatchEditorStandIn
{
	private MOMerBatchEditorStandIn()
	{
	}

	/**
	 * The native batch editor of a session.
	 */
	static final class BatchEditorState
	{
		BatchEditorState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	static int nativePerformBatchEdit(MOMerBatchEditor self, long ref, long enumRef, long editRef, MOIIdler idler,
			Object idlerParams, StringBuffer errMsg)
	{
		BatchEditorState editor = StandInHandles.get(ref, BatchEditorState.class);
		if (StandInSupport.shouldCancel(idler, idlerParams))
		{
			return StandInSupport.canceled(errMsg);
		}
		try
		{
			Session session = StandInSupport.checkOpen(editor.session);
			Archive archive = session.getArchive();
			List<MOMerBatchEditOpStandIn.Edit> edits;
			MOMerBatchEditOpStandIn.EditOpState op = MOMerBatchEditOpStandIn.state(editRef);
			synchronized (op)
			{
				edits = new ArrayList<MOMerBatchEditOpStandIn.Edit>(op.edits);
			}
			List<Long> ids;
			MOMerSelectSetStandIn.SelectSetState set = MOMerSelectSetStandIn.state(enumRef);
			synchronized (set)
			{
				ids = new ArrayList<Long>(set.ids);
			}
			Map<Long, Map<String, String>> changes = new LinkedHashMap<Long, Map<String, String>>();
			for (long id : ids)
			{
				Map<String, String> stored = archive.recordValues(id);
				if (stored == null)
				{
					return StandInSupport.fail(errMsg, Status.NOT_FOUND, "Record " + id + " does not exist.");
				}
				Map<String, String> values = new LinkedHashMap<String, String>();
				for (MOMerBatchEditOpStandIn.Edit edit : edits)
				{
					String field = edit.field.toLowerCase(Locale.ROOT);
					String value = evaluate(archive.getSchema().getRecordTable().getField(field), edit.value);
					if (edit.verb != MOMerBatchEditOp.kBatchEditVerbReplace)
					{
						String current = values.containsKey(field) ? values.get(field) : stored.get(field);
						current = (current == null) ? "" : current;
						value = (edit.verb == MOMerBatchEditOp.kBatchEditVerbPrepend) ? value + current : current + value;
					}
					values.put(field, value);
				}
				changes.put(id, values);
			}
			if (StandInSupport.shouldCancel(idler, idlerParams))
			{
				return StandInSupport.canceled(errMsg);
			}
			archive.updateRecords(session.getUser(), changes);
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

	/**
	 * The value as the database reads it for the field (null field: taken as text).
	 */
	private static String evaluate(Schema.Field field, String value)
	{
		String v = value.trim();
		LocalDateTime when = null;
		if (v.equalsIgnoreCase("GETDATE()"))
		{
			when = LocalDateTime.now().withNano(0);
		}
		else if (v.equalsIgnoreCase("DATEADD(day,-1,GETDATE())"))
		{
			when = LocalDateTime.now().withNano(0).minusDays(1);
		}
		else if (v.startsWith("{^") && v.endsWith("}"))
		{
			return v.substring(2, v.length() - 1).trim();
		}
		else if (v.equalsIgnoreCase("NULL"))
		{
			return "";
		}
		if (when == null)
		{
			return value;
		}
		boolean dateOnly = field != null && field.getType() == Schema.TYPE_DATE;
		return dateOnly ? when.toLocalDate().toString() : when.toString().replace('T', ' ');
	}
}
