// Stand-in (not project code): the keyword list of the stand-in archive that replaces the archive server
// behind MOMerlinCoreJni (the vocabulary keyword fields are edited from), kept in keywords.properties.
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
 * The archive's keyword list: keywords.properties, key <code>keywords</code>, one keyword a line. When
 * the file does not exist the list starts as the entries of the records' keyword fields (ckeyN), in upper
 * case as the client keeps the list, and is written at its first change. Keywords are unique ignoring case and kept in alphabetical order
 * (case ignored). Changing the list needs the privilege maintainKeywordList; removing or replacing a
 * keyword also removes or replaces it in the keyword fields of the records.
 */
public final class KeywordList
{
	KeywordList(Archive archive)
	{
		_archive = archive;
	}

	/**
	 * Up to <code>limit</code> keywords in list order, from the first one that does not sort before
	 * <code>start</code> (case ignored); all from the beginning for an empty start.
	 */
	public synchronized List<String> listAt(String start, int limit) throws ArchiveException
	{
		String key = (start == null) ? "" : start.trim().toLowerCase(Locale.ROOT);
		List<String> retVal = new ArrayList<String>();
		for (String keyword : keywords().tailMap(key).values())
		{
			if (limit > 0 && retVal.size() >= limit)
			{
				break;
			}
			retVal.add(keyword);
		}
		return retVal;
	}

	public synchronized void add(User user, String keyword) throws ArchiveException
	{
		checkMayMaintain(user);
		String word = checkKeyword(keyword);
		TreeMap<String, String> list = keywords();
		if (list.containsKey(word.toLowerCase(Locale.ROOT)))
		{
			throw new ArchiveException(Status.INVALID_VALUE, "The keyword \"" + word + "\" is already in the keyword list.");
		}
		list.put(word.toLowerCase(Locale.ROOT), word);
		write(list);
	}

	public synchronized void remove(User user, String keyword) throws ArchiveException
	{
		checkMayMaintain(user);
		String word = checkKeyword(keyword);
		TreeMap<String, String> list = keywords();
		if (list.remove(word.toLowerCase(Locale.ROOT)) == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "The keyword \"" + word + "\" is not in the keyword list.");
		}
		_archive.replaceKeywordInRecords(word, null);
		write(list);
	}

	public synchronized void replace(User user, String keyword, String replaceWith) throws ArchiveException
	{
		checkMayMaintain(user);
		String word = checkKeyword(keyword);
		String with = checkKeyword(replaceWith);
		TreeMap<String, String> list = keywords();
		if (!list.containsKey(word.toLowerCase(Locale.ROOT)))
		{
			throw new ArchiveException(Status.NOT_FOUND, "The keyword \"" + word + "\" is not in the keyword list.");
		}
		list.remove(word.toLowerCase(Locale.ROOT));
		list.put(with.toLowerCase(Locale.ROOT), with);
		_archive.replaceKeywordInRecords(word, with);
		write(list);
	}

	/**
	 * The entries of a keyword field value (separated by ',' ';' or line breaks), trimmed, empty ones
	 * left out.
	 */
	static List<String> entries(String value)
	{
		List<String> retVal = new ArrayList<String>();
		if (value != null)
		{
			for (String entry : value.split("[,;\\r\\n]+"))
			{
				if (entry.trim().length() > 0)
				{
					retVal.add(entry.trim());
				}
			}
		}
		return retVal;
	}

	static boolean isKeywordField(String name)
	{
		return name.startsWith("ckey") && name.length() >= 5 && Character.isDigit(name.charAt(4));
	}

	private static void checkMayMaintain(User user) throws ArchiveException
	{
		if (!user.hasPrivilege("maintainKeywordList"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + user.getName() + " may not change the keyword list.");
		}
	}

	private static String checkKeyword(String keyword) throws ArchiveException
	{
		String word = (keyword == null) ? "" : keyword.trim();
		if (word.length() == 0 || entries(word).size() != 1 || !entries(word).get(0).equals(word))
		{
			throw new ArchiveException(Status.INVALID_VALUE, "\"" + keyword + "\" is not a keyword.");
		}
		return word;
	}

	private File file()
	{
		return new File(_archive.getFolder(), "keywords.properties");
	}

	/** The list by lower-case keyword, read at first use. */
	private TreeMap<String, String> keywords() throws ArchiveException
	{
		if (_keywords == null)
		{
			TreeMap<String, String> list = new TreeMap<String, String>();
			try
			{
				if (file().isFile())
				{
					for (String word : PropertiesFile.read(file()).getOrDefault("keywords", "").split("[\\r\\n]+"))
					{
						if (word.trim().length() > 0)
						{
							list.put(word.trim().toLowerCase(Locale.ROOT), word.trim());
						}
					}
				}
				else
				{
					for (long id : _archive.recordIds())
					{
						for (Map.Entry<String, String> e : _archive.recordValues(id).entrySet())
						{
							if (isKeywordField(e.getKey()))
							{
								for (String word : entries(e.getValue()))
								{
									list.putIfAbsent(word.toLowerCase(Locale.ROOT), word.toUpperCase(Locale.ROOT));
								}
							}
						}
					}
				}
			}
			catch (IOException ioe)
			{
				throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "Could not read " + file() + ": " + ioe.getMessage(), ioe);
			}
			_keywords = list;
		}
		return _keywords;
	}

	private void write(TreeMap<String, String> list) throws ArchiveException
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("keywords", String.join("\n", list.values()));
		try
		{
			PropertiesFile.write(file(), new String[]
				{
					"Stand-in archive (replaces the archive server behind MOMerlinCoreJni): the keyword list, one keyword a line."
				}, values);
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.WRITE_FAILED, "Could not write " + file() + ": " + ioe.getMessage(), ioe);
		}
		_keywords = list;
	}

	private final Archive _archive;
	private TreeMap<String, String> _keywords;
}
