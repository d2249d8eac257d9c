// Stand-in (not project code): the thesaurus of the stand-in archive that replaces the archive server
// behind MOMerlinCoreJni (parent words with their child words), kept in thesaurus.properties.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The archive's thesaurus: thesaurus.properties holds one key per parent word, its value the child
 * words one a line. A parent word exists while it has child words (adding the first child word makes
 * it, removing the last one removes it). Words are unique ignoring case: child words within their
 * parent, parent words among parent words. Changing the thesaurus needs the privilege
 * maintainKeywordList.
 */
public final class Thesaurus
{
	Thesaurus(Archive archive)
	{
		_archive = archive;
	}

	/** The parent words in alphabetical order (case ignored). */
	public synchronized List<String> parentWords() throws ArchiveException
	{
		List<String> retVal = new ArrayList<String>();
		for (Entry entry : entries().values())
		{
			retVal.add(entry.word);
		}
		return retVal;
	}

	/** The child words of the parent word (case ignored), in the order added; none for a word without any yet. */
	public synchronized List<String> childWords(String parentWord) throws ArchiveException
	{
		Entry entry = entries().get(key(parentWord));
		return (entry == null) ? new ArrayList<String>() : new ArrayList<String>(entry.children);
	}

	public synchronized void deleteParentWord(User user, String parentWord) throws ArchiveException
	{
		checkMayMaintain(user);
		TreeMap<String, Entry> list = entries();
		entry(parentWord);
		list.remove(key(parentWord));
		write(list);
	}

	public synchronized void addChildWord(User user, String parentWord, String childWord) throws ArchiveException
	{
		checkMayMaintain(user);
		String parent = checkWord(parentWord);
		String child = checkWord(childWord);
		TreeMap<String, Entry> list = entries();
		Entry entry = list.get(key(parent));
		if (entry == null)
		{
			entry = new Entry(parent);
			list.put(key(parent), entry);
		}
		if (indexOf(entry.children, child) >= 0)
		{
			throw new ArchiveException(Status.INVALID_VALUE, "\"" + child + "\" is already a child word of \"" + entry.word + "\".");
		}
		entry.children.add(child);
		write(list);
	}

	public synchronized void removeChildWord(User user, String parentWord, String childWord) throws ArchiveException
	{
		checkMayMaintain(user);
		TreeMap<String, Entry> list = entries();
		Entry entry = entry(parentWord);
		entry.children.remove(childIndex(entry, childWord));
		if (entry.children.isEmpty())
		{
			list.remove(key(entry.word));
		}
		write(list);
	}

	public synchronized void replaceChildWord(User user, String parentWord, String oldChildWord, String newChildWord)
			throws ArchiveException
	{
		checkMayMaintain(user);
		String child = checkWord(newChildWord);
		TreeMap<String, Entry> list = entries();
		Entry entry = entry(parentWord);
		int at = childIndex(entry, oldChildWord);
		int other = indexOf(entry.children, child);
		if (other >= 0 && other != at)
		{
			throw new ArchiveException(Status.INVALID_VALUE, "\"" + child + "\" is already a child word of \"" + entry.word + "\".");
		}
		entry.children.set(at, child);
		write(list);
	}

	// ------------------------------------------------------------------------------------------

	private static final class Entry
	{
		Entry(String word)
		{
			this.word = word;
		}

		final String word;
		final List<String> children = new ArrayList<String>();
	}

	private static String key(String word)
	{
		return (word == null) ? "" : word.trim().toLowerCase(Locale.ROOT);
	}

	private static int indexOf(List<String> words, String word)
	{
		for (int i = 0; i < words.size(); i++)
		{
			if (words.get(i).equalsIgnoreCase(word == null ? "" : word.trim()))
			{
				return i;
			}
		}
		return -1;
	}

	private Entry entry(String parentWord) throws ArchiveException
	{
		Entry entry = entries().get(key(parentWord));
		if (entry == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "\"" + parentWord + "\" is not a parent word of the thesaurus.");
		}
		return entry;
	}

	private static int childIndex(Entry entry, String childWord) throws ArchiveException
	{
		int at = indexOf(entry.children, childWord);
		if (at < 0)
		{
			throw new ArchiveException(Status.NOT_FOUND, "\"" + childWord + "\" is not a child word of \"" + entry.word + "\".");
		}
		return at;
	}

	private static void checkMayMaintain(User user) throws ArchiveException
	{
		if (!user.hasPrivilege("maintainKeywordList"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + user.getName() + " may not change the thesaurus.");
		}
	}

	private static String checkWord(String word) throws ArchiveException
	{
		String w = (word == null) ? "" : word.trim();
		if (w.length() == 0 || w.indexOf('\n') >= 0 || w.indexOf('\r') >= 0)
		{
			throw new ArchiveException(Status.INVALID_VALUE, "\"" + word + "\" is not a thesaurus word.");
		}
		return w;
	}

	private File file()
	{
		return new File(_archive.getFolder(), "thesaurus.properties");
	}

	/** The entries by lower-case parent word, read at first use. */
	private TreeMap<String, Entry> entries() throws ArchiveException
	{
		if (_entries == null)
		{
			TreeMap<String, Entry> list = new TreeMap<String, Entry>();
			try
			{
				for (Map.Entry<String, String> e : PropertiesFile.read(file()).entrySet())
				{
					Entry entry = new Entry(e.getKey().trim());
					for (String child : e.getValue().split("[\\r\\n]+"))
					{
						if (child.trim().length() > 0 && indexOf(entry.children, child) < 0)
						{
							entry.children.add(child.trim());
						}
					}
					if (entry.word.length() > 0 && !entry.children.isEmpty())
					{
						list.put(key(entry.word), entry);
					}
				}
			}
			catch (IOException ioe)
			{
				throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "Could not read " + file() + ": " + ioe.getMessage(), ioe);
			}
			_entries = list;
		}
		return _entries;
	}

	private void write(TreeMap<String, Entry> list) throws ArchiveException
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Entry entry : list.values())
		{
			values.put(entry.word, String.join("\n", entry.children));
		}
		try
		{
			PropertiesFile.write(file(), new String[]
				{
					"Stand-in archive (replaces the archive server behind MOMerlinCoreJni): the thesaurus,",
					"parent word = its child words, one a line."
				}, values);
		}
		catch (IOException ioe)
		{
			_entries = null;
			throw new ArchiveException(Status.WRITE_FAILED, "Could not write " + file() + ": " + ioe.getMessage(), ioe);
		}
	}

	private final Archive _archive;
	private TreeMap<String, Entry> _entries;
}
