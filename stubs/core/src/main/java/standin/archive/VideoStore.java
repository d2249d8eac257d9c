// Stand-in (not project code): the video edits of the stand-in archive that replaces the archive server
// behind MOMerlinCoreJni: edit categories, and the clips and markers marked on video records, kept in
// videoedits.properties in the archive folder.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The file <code>videoedits.properties</code> (optional; made on the first change):
 * <pre>
 * category.&lt;id&gt;.name, .color (red,green,blue), .sortpos
 * clip.&lt;id&gt;.record, .in, .out (seconds), .user, .project, .category, .title, .annotation
 * marker.&lt;id&gt;.record, .in, .user, .project, .category, .title, .annotation
 * </pre>
 * Ids are given by the store (positive; categories have their own, clips and markers share one
 * sequence). Clips and markers must belong to an existing record and category, and a clip must not
 * end before it starts; a category still used by clips or markers cannot be deleted. Changes are
 * written at once. One store per archive folder.
 */
public final class VideoStore
{
	public static final String FILE_NAME = "videoedits.properties";

	public static final String CATEGORY = "category";
	public static final String CLIP = "clip";
	public static final String MARKER = "marker";

	/**
	 * An edit category, clip or marker: its kind, id and values.
	 */
	public static final class Item
	{
		public Item(String kind)
		{
			this.kind = kind;
		}

		public Item copy()
		{
			Item retVal = new Item(kind);
			retVal.id = id;
			retVal.values.putAll(values);
			return retVal;
		}

		public String get(String key)
		{
			return values.get(key);
		}

		public int getInt(String key)
		{
			return Schema.parseInt(values.get(key), 0);
		}

		public float getFloat(String key)
		{
			try
			{
				String value = values.get(key);
				return (value == null) ? 0.0f : Float.parseFloat(value.trim());
			}
			catch (NumberFormatException nfe)
			{
				return 0.0f;
			}
		}

		public void set(String key, Object value)
		{
			if (value == null)
			{
				values.remove(key);
			}
			else
			{
				values.put(key, value.toString());
			}
		}

		public final String kind;
		public int id;
		private final Map<String, String> values = new LinkedHashMap<String, String>();
	}

	/**
	 * The store of the archive.
	 */
	public static VideoStore of(Archive archive) throws ArchiveException
	{
		synchronized (_stores)
		{
			VideoStore retVal = _stores.get(archive);
			if (retVal == null)
			{
				retVal = new VideoStore(archive);
				_stores.put(archive, retVal);
			}
			return retVal;
		}
	}

	private VideoStore(Archive archive) throws ArchiveException
	{
		_archive = archive;
		_file = new File(archive.getFolder(), FILE_NAME);
		for (String kind : new String[] { CATEGORY, CLIP, MARKER })
		{
			_items.put(kind, new TreeMap<Integer, Item>());
		}
		if (_file.isFile())
		{
			try
			{
				for (Map.Entry<String, String> e : PropertiesFile.read(_file).entrySet())
				{
					String[] key = e.getKey().split("\\.", 3);
					int id = (key.length == 3) ? Schema.parseInt(key[1], -1) : -1;
					Map<Integer, Item> items = (key.length == 3) ? _items.get(key[0]) : null;
					if (items == null || id <= 0)
					{
						continue;
					}
					Item item = items.get(id);
					if (item == null)
					{
						item = new Item(key[0]);
						item.id = id;
						items.put(id, item);
					}
					item.set(key[2], e.getValue());
				}
			}
			catch (IOException ioe)
			{
				throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "Could not read " + _file + ": " + ioe.getMessage(), ioe);
			}
		}
	}

	/**
	 * Copies of the items of a kind (of the record, for clips and markers; -1 for all), by id.
	 */
	public synchronized List<Item> items(String kind, long recordId)
	{
		List<Item> retVal = new ArrayList<Item>();
		for (Item item : _items.get(kind).values())
		{
			if (kind.equals(CATEGORY) || recordId < 0 || item.getInt("record") == recordId)
			{
				retVal.add(item.copy());
			}
		}
		return retVal;
	}

	/**
	 * A copy of the item, or null.
	 */
	public synchronized Item item(String kind, int id)
	{
		Item item = _items.get(kind).get(id);
		return (item == null) ? null : item.copy();
	}

	/**
	 * Adds the item (it gets a new id) or replaces the stored one with its id; returns the id.
	 */
	public synchronized int store(Item item) throws ArchiveException
	{
		Map<Integer, Item> items = _items.get(item.kind);
		if (item.id > 0 && !items.containsKey(item.id))
		{
			throw new ArchiveException(Status.NOT_FOUND, "There is no " + item.kind + " " + item.id + ".");
		}
		check(item);
		Item stored = item.copy();
		if (stored.id <= 0)
		{
			stored.id = 1;
			for (String kind : item.kind.equals(CATEGORY) ? new String[] { CATEGORY } : new String[] { CLIP, MARKER })
			{
				TreeMap<Integer, Item> ofKind = (TreeMap<Integer, Item>) _items.get(kind);
				stored.id = ofKind.isEmpty() ? stored.id : Math.max(stored.id, ofKind.lastKey() + 1);
			}
		}
		Item previous = items.put(stored.id, stored);
		try
		{
			write();
		}
		catch (ArchiveException e)
		{
			if (previous == null)
			{
				items.remove(stored.id);
			}
			else
			{
				items.put(stored.id, previous);
			}
			throw e;
		}
		return stored.id;
	}

	/**
	 * Deletes the items with the ids (all or none).
	 */
	public synchronized void delete(String kind, List<Integer> ids) throws ArchiveException
	{
		Map<Integer, Item> items = _items.get(kind);
		for (int id : ids)
		{
			if (!items.containsKey(id))
			{
				throw new ArchiveException(Status.NOT_FOUND, "There is no " + kind + " " + id + ".");
			}
			if (kind.equals(CATEGORY))
			{
				int uses = 0;
				for (String editKind : new String[] { CLIP, MARKER })
				{
					for (Item edit : _items.get(editKind).values())
					{
						uses += (edit.getInt("category") == id) ? 1 : 0;
					}
				}
				if (uses > 0)
				{
					throw new ArchiveException(Status.INVALID_VALUE, "The category '" + items.get(id).get("name")
							+ "' is used by " + uses + " clip(s) or marker(s).");
				}
			}
		}
		Map<Integer, Item> previous = new TreeMap<Integer, Item>(items);
		for (int id : ids)
		{
			items.remove(id);
		}
		try
		{
			write();
		}
		catch (ArchiveException e)
		{
			items.putAll(previous);
			throw e;
		}
	}

	private void check(Item item) throws ArchiveException
	{
		if (item.kind.equals(CATEGORY))
		{
			String name = item.get("name");
			if (name == null || name.trim().length() == 0)
			{
				throw new ArchiveException(Status.INVALID_VALUE, "An edit category needs a name.");
			}
			return;
		}
		long record = item.getInt("record");
		if (!_archive.hasRecord(record))
		{
			throw new ArchiveException(Status.NOT_FOUND, "Record " + record + " does not exist.");
		}
		if (!_items.get(CATEGORY).containsKey(item.getInt("category")))
		{
			throw new ArchiveException(Status.NOT_FOUND, "There is no edit category " + item.getInt("category") + ".");
		}
		if (item.getFloat("in") < 0.0f || (item.kind.equals(CLIP) && item.getFloat("out") < item.getFloat("in")))
		{
			throw new ArchiveException(Status.INVALID_VALUE, "The " + item.kind + " times are not valid (in "
					+ item.getFloat("in") + (item.kind.equals(CLIP) ? ", out " + item.getFloat("out") : "") + ").");
		}
	}

	private void write() throws ArchiveException
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Map<Integer, Item>> kind : _items.entrySet())
		{
			for (Item item : kind.getValue().values())
			{
				for (Map.Entry<String, String> e : item.values.entrySet())
				{
					values.put(kind.getKey() + "." + item.id + "." + e.getKey(), e.getValue());
				}
			}
		}
		try
		{
			PropertiesFile.write(_file, new String[]
				{
					"Stand-in archive (replaces the archive server behind MOMerlinCoreJni): video edit categories,",
					"clips and markers (see standin.archive.VideoStore)."
				}, values);
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.WRITE_FAILED, "Could not write " + _file + ": " + ioe.getMessage(), ioe);
		}
	}

	private static final Map<Archive, VideoStore> _stores = new HashMap<Archive, VideoStore>();

	private final Archive _archive;
	private final File _file;
	private final Map<String, Map<Integer, Item>> _items = new LinkedHashMap<String, Map<Integer, Item>>();
}
