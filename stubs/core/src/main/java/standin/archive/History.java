// Stand-in (not project code): the publication history and production schedule of the records in the
// stand-in archive that replaces the archive server behind MOMerlinCoreJni (table picuse), kept in
// picuse.properties.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The entries of the picuse table: picuse.properties, <code>rows</code> = the entry ids, then
 * <code>&lt;id&gt;.&lt;column&gt;=value</code> (columns of the schema's picuse table; cimageid is the record).
 * An entry is published (printed=true) or scheduled (scheduled=true). Changing entries needs the
 * privilege editPublicationHistory. The record fields that mirror the history (pubdate and, of
 * publication, edition, section, page and zone, those the record table has) follow the latest
 * published entry.
 */
public final class History
{
	/** The record fields that mirror the latest published entry (pubdate mirrors its printwhen). */
	private static final String[] MIRRORED = { "publication", "edition", "section", "page", "zone" };

	History(Archive archive)
	{
		_archive = archive;
	}

	/**
	 * The entries of the records (copies, with the entry id under "_id"), the records in the given
	 * order, each record's entries newest publication date first.
	 */
	public synchronized List<Map<String, String>> entriesForRecords(Collection<Long> ids) throws ArchiveException
	{
		List<Map<String, String>> retVal = new ArrayList<Map<String, String>>();
		for (long id : ids)
		{
			List<Map<String, String>> forRecord = new ArrayList<Map<String, String>>();
			for (Map.Entry<Long, Map<String, String>> e : rows().entrySet())
			{
				if (Long.toString(id).equals(e.getValue().get("cimageid")))
				{
					Map<String, String> copy = new LinkedHashMap<String, String>(e.getValue());
					copy.put("_id", Long.toString(e.getKey()));
					forRecord.add(copy);
				}
			}
			forRecord.sort(NEWEST_FIRST);
			retVal.addAll(forRecord);
		}
		return retVal;
	}

	/**
	 * Stores an entry for the user: a new one (entryId 0) or the changed values of an existing one.
	 * Returns the entry id.
	 */
	public synchronized long store(User user, long entryId, Map<String, String> values) throws ArchiveException
	{
		checkMayEdit(user);
		TreeMap<Long, Map<String, String>> rows = new TreeMap<Long, Map<String, String>>(rows());
		Map<String, String> row = new LinkedHashMap<String, String>();
		if (entryId != 0)
		{
			if (!rows.containsKey(entryId))
			{
				throw new ArchiveException(Status.NOT_FOUND, "History entry " + entryId + " does not exist.");
			}
			row.putAll(rows.get(entryId));
		}
		putValues(row, values);
		long recordId = Schema.parseInt(row.get("cimageid"), 0);
		if (!_archive.hasRecord(recordId))
		{
			throw new ArchiveException(Status.NOT_FOUND, "A history entry needs an existing record (not " + row.get("cimageid") + ").");
		}
		long id = (entryId != 0) ? entryId : (rows.isEmpty() ? 1 : rows.lastKey() + 1);
		rows.put(id, row);
		write(rows);
		mirror(recordId);
		return id;
	}

	/**
	 * Stores a copy of the template entry, published, for each of the records.
	 */
	public synchronized void publish(User user, Map<String, String> template, Collection<Long> recordIds) throws ArchiveException
	{
		checkMayEdit(user);
		TreeMap<Long, Map<String, String>> rows = new TreeMap<Long, Map<String, String>>(rows());
		for (long recordId : recordIds)
		{
			if (!_archive.hasRecord(recordId))
			{
				throw new ArchiveException(Status.NOT_FOUND, "Record " + recordId + " does not exist.");
			}
		}
		for (long recordId : recordIds)
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			putValues(row, template);
			row.put("cimageid", Long.toString(recordId));
			row.put("printed", "true");
			row.remove("scheduled");
			rows.put(rows.isEmpty() ? 1 : rows.lastKey() + 1, row);
		}
		write(rows);
		for (long recordId : recordIds)
		{
			mirror(recordId);
		}
	}

	public synchronized void delete(User user, long entryId) throws ArchiveException
	{
		checkMayEdit(user);
		TreeMap<Long, Map<String, String>> rows = new TreeMap<Long, Map<String, String>>(rows());
		Map<String, String> row = rows.remove(entryId);
		if (row == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "History entry " + entryId + " does not exist.");
		}
		write(rows);
		mirror(Schema.parseInt(row.get("cimageid"), 0));
	}

	/**
	 * Checks and sets the values (column names in lower case; an empty value clears the column).
	 */
	private void putValues(Map<String, String> row, Map<String, String> values) throws ArchiveException
	{
		Schema.Table table = _archive.getSchema().getTable("picuse");
		for (Map.Entry<String, String> e : values.entrySet())
		{
			String column = e.getKey().toLowerCase(Locale.ROOT);
			Schema.Field field = (table == null) ? null : table.getField(column);
			if (field == null)
			{
				throw new ArchiveException(Status.INVALID_VALUE, "The history has no column " + e.getKey() + ".");
			}
			String value = e.getValue();
			if (value == null || value.length() == 0)
			{
				row.remove(column);
				continue;
			}
			if (field.getType() == Schema.TYPE_DATE && value.length() > 10 && DateCondition.parse(value) != null)
			{
				value = value.trim().substring(0, 10); // a date column keeps the date of a date-time
			}
			Archive.checkValue(field, value, Schema.parseInt(values.getOrDefault("cimageid", row.get("cimageid")), 0));
			row.put(column, (field.getType() == Schema.TYPE_BOOLEAN) ? Boolean.toString(isTrue(value)) : value);
		}
	}

	/**
	 * A production schedule entry: scheduled, not published, schedule state none or 0.
	 */
	public static boolean isScheduled(Map<String, String> entry)
	{
		String state = entry.get("schedstate");
		return isTrue(entry.get("scheduled")) && !isTrue(entry.get("printed"))
				&& (state == null || state.trim().length() == 0 || state.trim().equals("0"));
	}

	static boolean isTrue(String value)
	{
		return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
	}

	/**
	 * Sets the record's mirror fields from its latest published entry (clears them when it has none).
	 */
	private void mirror(long recordId) throws ArchiveException
	{
		Map<String, String> latest = null;
		for (Map<String, String> row : rows().values())
		{
			if (Long.toString(recordId).equals(row.get("cimageid")) && isTrue(row.get("printed"))
					&& (latest == null || NEWEST_FIRST.compare(row, latest) < 0))
			{
				latest = row;
			}
		}
		Schema.Table records = _archive.getSchema().getRecordTable();
		Map<String, String> changes = new LinkedHashMap<String, String>();
		if (records.getField("pubdate") != null)
		{
			changes.put("pubdate", (latest == null) ? "" : latest.getOrDefault("printwhen", ""));
		}
		for (String field : MIRRORED)
		{
			if (records.getField(field) != null)
			{
				changes.put(field, (latest == null) ? "" : latest.getOrDefault(field, ""));
			}
		}
		if (!changes.isEmpty() && _archive.hasRecord(recordId))
		{
			_archive.storeServerValues(recordId, changes);
		}
	}

	private static void checkMayEdit(User user) throws ArchiveException
	{
		if (!user.hasPrivilege("editPublicationHistory"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + user.getName() + " may not change the publication history.");
		}
	}

	private static final Comparator<Map<String, String>> NEWEST_FIRST = new Comparator<Map<String, String>>()
	{
		public int compare(Map<String, String> a, Map<String, String> b)
		{
			LocalDateTime da = DateCondition.parse(a.get("printwhen"));
			LocalDateTime db = DateCondition.parse(b.get("printwhen"));
			if (da == null || db == null)
			{
				return (da == null) ? ((db == null) ? 0 : 1) : -1;
			}
			return db.compareTo(da);
		}
	};

	private File file()
	{
		return new File(_archive.getFolder(), "picuse.properties");
	}

	/** The entries by id, read at first use. */
	private TreeMap<Long, Map<String, String>> rows() throws ArchiveException
	{
		if (_rows == null)
		{
			TreeMap<Long, Map<String, String>> rows = new TreeMap<Long, Map<String, String>>();
			try
			{
				if (file().isFile())
				{
					Map<String, String> props = PropertiesFile.read(file());
					for (String id : Schema.splitList(props.get("rows")))
					{
						Map<String, String> row = new LinkedHashMap<String, String>();
						String prefix = id + ".";
						for (Map.Entry<String, String> e : props.entrySet())
						{
							if (e.getKey().startsWith(prefix))
							{
								row.put(e.getKey().substring(prefix.length()).toLowerCase(Locale.ROOT), e.getValue());
							}
						}
						rows.put(Long.parseLong(id.trim()), row);
					}
				}
			}
			catch (IOException | NumberFormatException e)
			{
				throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "Could not read " + file() + ": " + e.getMessage());
			}
			_rows = rows;
		}
		return _rows;
	}

	private void write(TreeMap<Long, Map<String, String>> rows) throws ArchiveException
	{
		Map<String, String> props = new LinkedHashMap<String, String>();
		StringBuilder ids = new StringBuilder();
		for (Map.Entry<Long, Map<String, String>> row : rows.entrySet())
		{
			ids.append((ids.length() == 0) ? "" : ",").append(row.getKey());
			for (Map.Entry<String, String> e : row.getValue().entrySet())
			{
				props.put(row.getKey() + "." + e.getKey(), e.getValue());
			}
		}
		Map<String, String> all = new LinkedHashMap<String, String>();
		all.put("rows", ids.toString());
		all.putAll(props);
		try
		{
			PropertiesFile.write(file(), new String[]
				{
					"Stand-in archive (replaces the archive server behind MOMerlinCoreJni): the publication history and",
					"production schedule (table picuse): rows = entry ids, <id>.<column>=value."
				}, all);
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.WRITE_FAILED, "Could not write " + file() + ": " + ioe.getMessage(), ioe);
		}
		_rows = rows;
	}

	private final Archive _archive;
	private TreeMap<Long, Map<String, String>> _rows;
}
