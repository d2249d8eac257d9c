// Stand-in (not project code): the link of the stand-in archive (which replaces the archive server behind
// MOMerlinCoreJni) to a Trax assignment system: its web address and its user (contact) directory, read
// from trax.properties in the archive folder.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Trax settings of an archive, from <code>trax.properties</code>:
 * <pre>
 * url=&lt;address of the Trax web application&gt;
 * users=&lt;comma separated Trax user ids&gt;
 * user.&lt;id&gt;.&lt;TRAX FIELD NAME&gt;=&lt;value&gt;   (U_FULLNAME, U_COMPANY, U_PHONE1, U_EMAIL1, ...)
 * </pre>
 * Pages are addressed by query arguments: <code>rq</code> (request), <code>doc</code> (page kind),
 * <code>id</code>, and <code>ali</code>, which logs the archive user in to Trax under the same name.
 * An archive without the file has no Trax.
 */
public final class TraxDirectory
{
	public static final String FILE_NAME = "trax.properties";

	/**
	 * The Trax settings of the archive, or null when it has none.
	 */
	public static TraxDirectory load(Archive archive) throws ArchiveException
	{
		File file = new File(archive.getFolder(), FILE_NAME);
		if (!file.isFile())
		{
			return null;
		}
		try
		{
			return new TraxDirectory(PropertiesFile.read(file));
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "Could not read " + file + ": " + ioe.getMessage(), ioe);
		}
	}

	private TraxDirectory(Map<String, String> settings) throws ArchiveException
	{
		_url = settings.getOrDefault("url", "").trim();
		if (_url.length() == 0 || _url.indexOf('?') >= 0)
		{
			throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "trax.properties needs the url of the Trax web application"
					+ " (without query arguments).");
		}
		for (String idText : settings.getOrDefault("users", "").split(","))
		{
			if (idText.trim().length() == 0)
			{
				continue;
			}
			int id = Schema.parseInt(idText.trim(), -1);
			if (id <= 0)
			{
				throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "trax.properties: '" + idText.trim()
						+ "' is not a Trax user id.");
			}
			Map<String, String> fields = new LinkedHashMap<String, String>();
			String prefix = "user." + id + ".";
			for (Map.Entry<String, String> e : settings.entrySet())
			{
				if (e.getKey().startsWith(prefix))
				{
					fields.put(e.getKey().substring(prefix.length()).toUpperCase(Locale.ROOT), e.getValue());
				}
			}
			fields.put("U_PK_ID", Integer.toString(id));
			_users.put(id, Collections.unmodifiableMap(fields));
		}
	}

	/**
	 * The URL of a Trax page for the archive user.
	 */
	public String pageUrl(String request, String doc, String id, User user)
	{
		StringBuilder retVal = new StringBuilder(_url).append("?rq=").append(encode(request)).append("&doc=").append(encode(doc));
		if (id != null)
		{
			retVal.append("&id=").append(encode(id));
		}
		return retVal.append("&ali=").append(encode(user.getName())).toString();
	}

	/**
	 * The field values (by Trax field name) of the user with the id, or null.
	 */
	public Map<String, String> user(int id)
	{
		return _users.get(id);
	}

	/**
	 * The ids of the users whose full name is the name (case ignored), or contains it when not exact.
	 */
	public List<Integer> usersWithName(String name, boolean isExact)
	{
		List<Integer> retVal = new ArrayList<Integer>();
		String wanted = (name == null) ? "" : name.trim().toLowerCase(Locale.ROOT);
		if (wanted.length() == 0)
		{
			return retVal;
		}
		for (Map.Entry<Integer, Map<String, String>> e : _users.entrySet())
		{
			String fullName = e.getValue().getOrDefault("U_FULLNAME", "").trim().toLowerCase(Locale.ROOT);
			if (isExact ? fullName.equals(wanted) : fullName.contains(wanted))
			{
				retVal.add(e.getKey());
			}
		}
		return retVal;
	}

	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			throw new IllegalStateException(uee);
		}
	}

	private final String _url;
	private final Map<Integer, Map<String, String>> _users = new LinkedHashMap<Integer, Map<String, String>>();
}
