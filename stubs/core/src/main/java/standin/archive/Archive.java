// Stand-in (not project code): the archive of the stand-in that replaces the archive server behind
// MOMerlinCoreJni: records, users, schema, object types, preferences, collections and subjects kept as
// plain files in the folder named by the system property merlin.archive.
package standin.archive;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * An archive folder:
 * <pre>
 * archive.properties      server name, version, message of the day, trash/text switches
 * schema.properties       tables and fields (see {@link Schema})
 * datatypes.properties    object types (see {@link Datatype})
 * users.properties        users, passwords, groups, privileges (see {@link User})
 * collections.properties  projects and saved queries (see {@link CollectionsStore})
 * subjects.properties     subject tree (optional, see {@link Subject})
 * keywords.properties     keyword list (optional, see {@link KeywordList})
 * picuse.properties       publication history and schedule (optional, see {@link History})
 * thesaurus.properties    thesaurus (optional, see {@link Thesaurus})
 * taxonomy.properties     taxonomy topics and persons (optional, see {@link Taxonomy})
 * output.properties       remote output targets (optional, see {@link Output}); delivery/ receives output
 * prefs/                  preferences (see {@link PrefsStore})
 * records/&lt;id&gt;.properties  one record: field name = value (names in lower case; keys starting with '_'
 *                         are the server's own, e.g. _trashed=true for records in the trash)
 * images/                 the record images (field hires, a path relative to the archive folder)
 * videos/                 the movies of video records (field hires), each with a poster image of the same
 *                         name and the extension .jpg that its thumbnails are made from
 * trax.properties         the Trax assignment system the archive links to (optional, see {@link TraxDirectory})
 * videoedits.properties   video edit categories, clips and markers (optional, see {@link VideoStore})
 * </pre>
 * One instance per folder is shared by all connections of the process; all methods are thread-safe.
 */
public final class Archive
{
	/** The system property naming the archive folder. */
	public static final String ARCHIVE_PROPERTY = "merlin.archive";

	/** Raw path prefix of the thumbnails the server makes from record images (see ThumbnailServer). */
	public static final String THUMB_RAW_PREFIX = "T:\\";

	/**
	 * The archive named by {@link #ARCHIVE_PROPERTY}.
	 */
	public static Archive openConfigured() throws ArchiveException
	{
		String path = System.getProperty(ARCHIVE_PROPERTY);
		if (path == null || path.trim().length() == 0)
		{
			throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "No archive folder is set. Start the program with -D"
					+ ARCHIVE_PROPERTY + "=<archive folder>.");
		}
		return open(new File(path.trim()));
	}

	public static Archive open(File folder) throws ArchiveException
	{
		File dir;
		try
		{
			dir = folder.getCanonicalFile();
		}
		catch (IOException ioe)
		{
			dir = folder.getAbsoluteFile();
		}
		synchronized (_openArchives)
		{
			Archive retVal = _openArchives.get(dir);
			if (retVal == null)
			{
				retVal = new Archive(dir);
				_openArchives.put(dir, retVal);
			}
			return retVal;
		}
	}

	private Archive(File dir) throws ArchiveException
	{
		_folder = dir;
		if (!dir.isDirectory())
		{
			throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "The archive folder does not exist: " + dir);
		}
		try
		{
			Map<String, String> settings = PropertiesFile.read(new File(dir, "archive.properties"));
			_serverName = settings.getOrDefault("server.name", dir.getName());
			String version = settings.getOrDefault("server.version", "5.60");
			int dot = version.indexOf('.');
			_majorVersion = Schema.parseInt((dot < 0) ? version : version.substring(0, dot), 5);
			_minorVersion = (dot < 0) ? 0 : Schema.parseInt(version.substring(dot + 1), 0);
			_trashEnabled = Boolean.parseBoolean(settings.getOrDefault("server.trash", "true"));
			_schema = Schema.load(new File(dir, "schema.properties"));
			_datatypes = Datatype.load(new File(dir, "datatypes.properties"));
			_users = User.load(new File(dir, "users.properties"));
			if (_users.isEmpty())
			{
				throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "The archive has no users: "
						+ new File(dir, "users.properties"));
			}
			_collections = new CollectionsStore(new File(dir, "collections.properties"));
			_subjects = Subject.load(new File(dir, "subjects.properties"));
			_prefs = new PrefsStore(new File(dir, "prefs"));
			_recordsDir = new File(dir, "records");
			readNewRecordFiles();
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "Could not read the archive " + dir + ": "
					+ ioe.getMessage(), ioe);
		}
	}

	// ------------------------------------------------------------------------------------------
	// server settings

	public File getFolder()
	{
		return _folder;
	}

	public String getServerName()
	{
		return _serverName;
	}

	public int getMajorVersion()
	{
		return _majorVersion;
	}

	public int getMinorVersion()
	{
		return _minorVersion;
	}

	public boolean isTrashEnabled()
	{
		return _trashEnabled;
	}

	public Schema getSchema()
	{
		return _schema;
	}

	public List<Datatype> getDatatypes()
	{
		return _datatypes;
	}

	/** The object type with the name (case ignored), or null. */
	public Datatype getDatatype(String name)
	{
		for (Datatype type : _datatypes)
		{
			if (type.getName().equalsIgnoreCase(name))
			{
				return type;
			}
		}
		return null;
	}

	public PrefsStore getPrefs()
	{
		return _prefs;
	}

	public CollectionsStore getCollections()
	{
		return _collections;
	}

	public List<Subject> getSubjects()
	{
		return _subjects;
	}

	public KeywordList getKeywordList()
	{
		return _keywordList;
	}

	public History getHistory()
	{
		return _history;
	}

	public Thesaurus getThesaurus()
	{
		return _thesaurus;
	}

	public Taxonomy getTaxonomy()
	{
		return _taxonomy;
	}

	public Output getOutput()
	{
		return _output;
	}

	// ------------------------------------------------------------------------------------------
	// users

	/**
	 * Checks user name (case ignored) and password.
	 */
	public User authenticate(String name, String password) throws ArchiveException
	{
		User user = (name == null) ? null : _users.get(name.trim().toLowerCase(Locale.ROOT));
		if (user == null)
		{
			throw new ArchiveException(Status.INVALID_USERNAME, "Unknown user name: " + name);
		}
		if (!user.checkPassword(password))
		{
			throw new ArchiveException(Status.INVALID_PASSWORD, "Wrong password for user " + user.getName());
		}
		return user;
	}

	/** All groups of all users, each once, in order of appearance. */
	public List<String> getAllGroups()
	{
		List<String> retVal = new ArrayList<String>();
		for (User user : _users.values())
		{
			for (String group : user.getGroups())
			{
				if (!retVal.contains(group))
				{
					retVal.add(group);
				}
			}
		}
		return retVal;
	}

	// ------------------------------------------------------------------------------------------
	// records

	/** All record ids, ascending. */
	public synchronized List<Long> recordIds()
	{
		try
		{
			readNewRecordFiles();
		}
		catch (IOException ioe)
		{
			// a record file being written by someone else is read on a later call
		}
		return new ArrayList<Long>(_records.keySet());
	}

	/**
	 * Reads the record files of the records folder that are not yet known, such as records another
	 * program added to the archive folder.
	 */
	private void readNewRecordFiles() throws IOException
	{
		File[] files = _recordsDir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				String name = file.getName();
				if (!name.endsWith(".properties"))
				{
					continue;
				}
				long id;
				try
				{
					id = Long.parseLong(name.substring(0, name.length() - ".properties".length()));
				}
				catch (NumberFormatException nfe)
				{
					continue;
				}
				if (_records.containsKey(id))
				{
					continue;
				}
				LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
				for (Map.Entry<String, String> e : PropertiesFile.read(file).entrySet())
				{
					values.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
				}
				_records.put(id, values);
			}
		}
	}

	public synchronized boolean hasRecord(long id)
	{
		return _records.containsKey(id);
	}

	public synchronized boolean isTrashed(long id)
	{
		Map<String, String> stored = _records.get(id);
		return stored != null && Boolean.parseBoolean(stored.get("_trashed"));
	}

	/**
	 * The field values of a record as served: stored values, schema defaults for fields it does not
	 * store, and the values the server derives from the record's image (pixels320, lines330, thumbweb,
	 * thumb512; for a movie from its poster) and, for a video record, the URL of its movie (proxyurl).
	 * Server-own keys (starting with '_') are left out. Null when there is no such record.
	 */
	public synchronized Map<String, String> recordValues(long id)
	{
		Map<String, String> stored = _records.get(id);
		if (stored == null)
		{
			return null;
		}
		Map<String, String> retVal = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : stored.entrySet())
		{
			if (!e.getKey().startsWith("_"))
			{
				retVal.put(e.getKey(), e.getValue());
			}
		}
		retVal.put("cimageid", Long.toString(id));
		for (Schema.Field field : _schema.getRecordTable().getFields())
		{
			if (!retVal.containsKey(field.getName()) && field.getDefaultValue() != null)
			{
				retVal.put(field.getName(), field.getDefaultValue());
			}
		}
		File image = imageFile(retVal.get("hires"));
		Dimension size = ImageSupport.imageSize(thumbnailImage(image));
		if (size != null)
		{
			putIfEmpty(retVal, "pixels320", Integer.toString(size.width));
			putIfEmpty(retVal, "lines330", Integer.toString(size.height));
		}
		// every record with a file has its thumbnail paths; the thumbnail server has none to give for a file without a picture
		if (image != null)
		{
			putIfEmpty(retVal, "thumbweb", THUMB_RAW_PREFIX + "thumbweb\\" + id + ".jpg");
			putIfEmpty(retVal, "thumb512", THUMB_RAW_PREFIX + "thumb512\\" + id + ".jpg");
		}
		for (Datatype type : _datatypes)
		{
			// a video record's proxy is its movie file, which the client opens on this machine
			if (image != null && type.matchesCode(retVal.get("datatype")) && String.valueOf(type.getMimeType()).startsWith("video/"))
			{
				putIfEmpty(retVal, "proxyurl", image.toURI().toString());
			}
		}
		return retVal;
	}

	/**
	 * The picture a record's thumbnails are made from: its file when that is an image, else (a movie)
	 * a poster beside it with the same name and the extension .jpg; null when there is none.
	 */
	public File thumbnailImage(File file)
	{
		if (file == null || ImageSupport.imageSize(file) != null)
		{
			return file;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File poster = new File(file.getParentFile(), ((dot > 0) ? name.substring(0, dot) : name) + ".jpg");
		return (ImageSupport.imageSize(poster) != null) ? poster : null;
	}

	private static void putIfEmpty(Map<String, String> values, String field, String value)
	{
		String cur = values.get(field);
		if (cur == null || cur.length() == 0)
		{
			values.put(field, value);
		}
	}

	/**
	 * The image file a hires value names (relative to the archive folder, '/' or '\' separated), or
	 * null when there is none or it lies outside the archive folder.
	 */
	public File imageFile(String hires)
	{
		if (hires == null || hires.trim().length() == 0)
		{
			return null;
		}
		String path = hires.trim().replace('\\', '/');
		File file = new File(path);
		if (!file.isAbsolute())
		{
			file = new File(_folder, path);
		}
		try
		{
			File canonical = file.getCanonicalFile();
			if (!canonical.getPath().startsWith(_folder.getPath() + File.separator))
			{
				return null;
			}
			return canonical.isFile() ? canonical : null;
		}
		catch (IOException ioe)
		{
			return null;
		}
	}

	/**
	 * Checks and stores field changes of records for the user: every record must exist, every field
	 * be a record field the user may edit on that kind of record, every value fit its field. Either all
	 * changes are stored or none. An empty value clears the field. Changed records get lasteditor and
	 * lastedtime (and archivist/archiveddt when librarian changes) when the schema has those fields. An
	 * edit of the subject date _subjdate (yyyy-MM-dd) is stored as its parts subjyear, subjmonth, subjday.
	 */
	public synchronized void updateRecords(User user, Map<Long, Map<String, String>> changesById) throws ArchiveException
	{
		Schema.Table table = _schema.getRecordTable();
		for (Map.Entry<Long, Map<String, String>> entry : changesById.entrySet())
		{
			Map<String, String> stored = _records.get(entry.getKey());
			if (stored == null)
			{
				throw new ArchiveException(Status.NOT_FOUND, "Record " + entry.getKey() + " does not exist.");
			}
			String kind = recordKind(stored.get("datatype"));
			for (Map.Entry<String, String> change : entry.getValue().entrySet())
			{
				Schema.Field field = table.getField(change.getKey());
				if (field == null)
				{
					throw new ArchiveException(Status.INVALID_VALUE, "There is no field " + change.getKey() + ".");
				}
				checkMayEdit(user, field, kind, entry.getKey());
				checkValue(field, change.getValue(), entry.getKey());
			}
		}
		String now = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
		for (Map.Entry<Long, Map<String, String>> entry : changesById.entrySet())
		{
			LinkedHashMap<String, String> stored = _records.get(entry.getKey());
			LinkedHashMap<String, String> updated = new LinkedHashMap<String, String>(stored);
			Map<String, String> changes = new LinkedHashMap<String, String>(entry.getValue());
			// the server stamps edits (the client shows its own stamp only until it refetches)
			if (table.getField("lasteditor") != null && !changes.containsKey("lasteditor"))
			{
				changes.put("lasteditor", user.getName());
			}
			if (table.getField("lastedtime") != null && !changes.containsKey("lastedtime"))
			{
				changes.put("lastedtime", now);
			}
			if (changes.containsKey("librarian") && table.getField("archivist") != null
					&& !changes.containsKey("archivist"))
			{
				boolean checked = Boolean.parseBoolean(changes.get("librarian"));
				changes.put("archivist", checked ? user.getName() : "");
				if (table.getField("archiveddt") != null)
				{
					changes.put("archiveddt", checked ? now : "");
				}
			}
			// stored as its parts, as the client's batch edits send them
			String subjectDate = changes.remove("_subjdate");
			if (subjectDate != null)
			{
				String[] parts = subjectDate.split("-");
				String[] names = { "subjyear", "subjmonth", "subjday" };
				for (int i = 0; i < names.length; i++)
				{
					changes.put(names[i], Integer.toString((i < parts.length) ? Schema.parseInt(parts[i], 0) : 0));
				}
			}
			for (Map.Entry<String, String> change : changes.entrySet())
			{
				String name = change.getKey().toLowerCase(Locale.ROOT);
				String value = change.getValue();
				if (value == null || value.length() == 0 || value.equals("NULL"))
				{
					updated.remove(name);
				}
				else
				{
					updated.put(name, value);
				}
			}
			writeRecord(entry.getKey(), updated);
			_records.put(entry.getKey(), updated);
		}
	}

	/**
	 * Replaces a keyword (case ignored) by another in the keyword fields (ckeyN) of all records, or
	 * removes it when the replacement is null; the entries of a changed field are joined with "; ", a
	 * field left without entries is cleared.
	 */
	synchronized void replaceKeywordInRecords(String keyword, String replaceWith) throws ArchiveException
	{
		for (Map.Entry<Long, LinkedHashMap<String, String>> record : _records.entrySet())
		{
			LinkedHashMap<String, String> updated = new LinkedHashMap<String, String>(record.getValue());
			boolean changed = false;
			for (java.util.Iterator<Map.Entry<String, String>> iter = updated.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry<String, String> e = iter.next();
				if (!KeywordList.isKeywordField(e.getKey()))
				{
					continue;
				}
				List<String> entries = new ArrayList<String>();
				boolean found = false;
				for (String entry : KeywordList.entries(e.getValue()))
				{
					boolean hit = entry.equalsIgnoreCase(keyword);
					found |= hit;
					String word = hit ? replaceWith : entry;
					if (word != null && !containsIgnoreCase(entries, word))
					{
						entries.add(word);
					}
				}
				if (found)
				{
					if (entries.isEmpty())
					{
						iter.remove();
					}
					else
					{
						e.setValue(String.join("; ", entries));
					}
					changed = true;
				}
			}
			if (changed)
			{
				writeRecord(record.getKey(), updated);
				record.setValue(updated);
			}
		}
	}

	private static boolean containsIgnoreCase(List<String> words, String word)
	{
		for (String w : words)
		{
			if (w.equalsIgnoreCase(word))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores values the server itself sets in a record (no user's edit rights apply); an empty value
	 * clears the field.
	 */
	synchronized void storeServerValues(long id, Map<String, String> changes) throws ArchiveException
	{
		LinkedHashMap<String, String> stored = _records.get(id);
		if (stored == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "Record " + id + " does not exist.");
		}
		LinkedHashMap<String, String> updated = new LinkedHashMap<String, String>(stored);
		for (Map.Entry<String, String> change : changes.entrySet())
		{
			String name = change.getKey().toLowerCase(Locale.ROOT);
			if (change.getValue() == null || change.getValue().length() == 0)
			{
				updated.remove(name);
			}
			else
			{
				updated.put(name, change.getValue());
			}
		}
		writeRecord(id, updated);
		_records.put(id, updated);
	}

	/**
	 * Adds a record with the given values; returns its id.
	 */
	public synchronized long createRecord(Map<String, String> values) throws ArchiveException
	{
		long id = _records.isEmpty() ? 1 : _records.lastKey() + 1;
		LinkedHashMap<String, String> stored = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : values.entrySet())
		{
			if (e.getValue() != null && e.getValue().length() > 0 && !e.getKey().equalsIgnoreCase("cimageid"))
			{
				stored.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
			}
		}
		writeRecord(id, stored);
		_records.put(id, stored);
		return id;
	}

	/**
	 * Moves a record into or out of the trash.
	 */
	public synchronized void setTrashed(long id, boolean trashed) throws ArchiveException
	{
		LinkedHashMap<String, String> stored = _records.get(id);
		if (stored == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "Record " + id + " does not exist.");
		}
		LinkedHashMap<String, String> updated = new LinkedHashMap<String, String>(stored);
		if (trashed)
		{
			updated.put("_trashed", "true");
		}
		else
		{
			updated.remove("_trashed");
		}
		writeRecord(id, updated);
		_records.put(id, updated);
	}

	/**
	 * Removes a record for good.
	 */
	public synchronized void deleteRecord(long id) throws ArchiveException
	{
		if (_records.remove(id) != null)
		{
			File file = recordFile(id);
			if (file.exists() && !file.delete())
			{
				throw new ArchiveException(Status.WRITE_FAILED, "Could not delete " + file);
			}
		}
	}

	/** "photo", "text" or "other" by the datatype code, as the client decides which edit flag applies. */
	public static String recordKind(String datatypeCode)
	{
		String code = (datatypeCode == null) ? "" : datatypeCode.trim();
		if (code.equalsIgnoreCase("TEXT"))
		{
			return "text";
		}
		if (code.equalsIgnoreCase("BLOB"))
		{
			return "other";
		}
		return "photo";
	}

	/** Fields the client writes for any user (rotation, reservations, edit stamps). */
	private static final List<String> FREELY_WRITABLE = java.util.Arrays.asList("bitflags", "cobject205", "corrected",
			"cropspec", "cropflag", "museage", "lockdate", "lockedby", "person", "revcount", "taxonomy", "lasteditor",
			"lastedtime", "archivist", "archiveddt");

	private static void checkMayEdit(User user, Schema.Field field, String kind, long id) throws ArchiveException
	{
		if (field.getName().equals("cimageid"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "The record id cannot be changed.");
		}
		if (FREELY_WRITABLE.contains(field.getName()))
		{
			return;
		}
		boolean allowed;
		if (field.getName().equals("librarian"))
		{
			allowed = user.hasPrivilege("librarianCheck");
		}
		else if (field.getName().equals("selectp"))
		{
			allowed = user.hasPrivilege("protect") || user.hasPrivilege("unprotect");
		}
		else if (field.getName().equals("minstr240"))
		{
			allowed = user.hasPrivilege("editSpecialInstructions") || user.hasPrivilege("edit");
		}
		else
		{
			allowed = user.hasPrivilege("edit") && (!kind.equals("text") || user.hasPrivilege("editTextObjects"));
		}
		boolean fieldAllows = kind.equals("text") ? field.canEditText()
				: kind.equals("other") ? field.canEditOther() : field.canEditPhotos();
		if (!allowed || !fieldAllows)
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + user.getName() + " may not change "
					+ field.getName() + " of record " + id + ".");
		}
	}

	static void checkValue(Schema.Field field, String value, long id) throws ArchiveException
	{
		if (value == null || value.length() == 0 || value.equals("NULL"))
		{
			return;
		}
		// the server stores UTF-8: the field length counts bytes, the client's editors count characters
		int bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
		if (bytes > field.getMaxLength())
		{
			throw new ArchiveException(Status.INVALID_VALUE, "The value for " + field.getName() + " of record " + id
					+ " is too long (" + bytes + " bytes, at most " + field.getMaxLength() + ").");
		}
		String v = value.trim();
		boolean ok = true;
		switch (field.getType())
		{
			case Schema.TYPE_INTEGER:
				ok = v.matches("[-+]?\\d+");
				break;
			case Schema.TYPE_NUMBER:
				ok = v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
				break;
			case Schema.TYPE_DATE:
			case Schema.TYPE_DATETIME:
				ok = DateCondition.parse(v) != null;
				break;
			case Schema.TYPE_BOOLEAN:
				ok = v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false") || v.equals("0") || v.equals("1");
				break;
			default:
				break;
		}
		if (!ok)
		{
			throw new ArchiveException(Status.INVALID_VALUE, "'" + value + "' is not a valid " + field.getTypeName()
					+ " value for " + field.getName() + " of record " + id + ".");
		}
	}

	private File recordFile(long id)
	{
		return new File(_recordsDir, id + ".properties");
	}

	private void writeRecord(long id, Map<String, String> values) throws ArchiveException
	{
		Map<String, String> ordered = new LinkedHashMap<String, String>();
		for (Schema.Field field : _schema.getRecordTable().getFields())
		{
			if (values.containsKey(field.getName()))
			{
				ordered.put(field.getName(), values.get(field.getName()));
			}
		}
		for (Map.Entry<String, String> e : values.entrySet())
		{
			if (!ordered.containsKey(e.getKey()))
			{
				ordered.put(e.getKey(), e.getValue());
			}
		}
		ordered.remove("cimageid");
		try
		{
			PropertiesFile.write(recordFile(id), new String[]
				{
					"Stand-in archive (replaces the archive server behind MOMerlinCoreJni): record " + id
				}, ordered);
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.WRITE_FAILED, "Could not write record " + id + ": " + ioe.getMessage(), ioe);
		}
	}

	// ------------------------------------------------------------------------------------------

	private static final Map<File, Archive> _openArchives = new HashMap<File, Archive>();

	private final File _folder;
	private final String _serverName;
	private final int _majorVersion;
	private final int _minorVersion;
	private final boolean _trashEnabled;
	private final Schema _schema;
	private final List<Datatype> _datatypes;
	private final Map<String, User> _users;
	private final CollectionsStore _collections;
	private final List<Subject> _subjects;
	private final PrefsStore _prefs;
	private final KeywordList _keywordList = new KeywordList(this);
	private final History _history = new History(this);
	private final Thesaurus _thesaurus = new Thesaurus(this);
	private final Taxonomy _taxonomy = new Taxonomy(this);
	private final Output _output = new Output(this);
	private final File _recordsDir;
	private final TreeMap<Long, LinkedHashMap<String, String>> _records = new TreeMap<Long, LinkedHashMap<String, String>>();
}
