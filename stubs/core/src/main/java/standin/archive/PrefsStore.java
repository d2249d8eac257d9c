// Stand-in (not project code): the server-side preferences of the stand-in archive that replaces the
// archive server behind MOMerlinCoreJni; kept as .properties files under prefs/ in the archive folder.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Preferences per (category, key), in three scopes looked up in this order: the user, the user's groups
 * (in the order users.properties gives them), the server defaults (which the systemwide group "$"
 * writes). Category and group names ignore case (category files are named in upper case, group
 * folders in lower case).
 * <pre>
 * prefs/user/&lt;user&gt;/&lt;CATEGORY&gt;.properties
 * prefs/group/&lt;group&gt;/&lt;CATEGORY&gt;.properties
 * prefs/default/&lt;CATEGORY&gt;.properties
 * </pre>
 * Keys are the pref keys as the client sends them (e.g. {@code /CORE.PROTECTORIGINALTEXT}); string
 * lists are stored as one value with one item a line. Changes are written by {@link #flush()}.
 */
public final class PrefsStore
{
	PrefsStore(File prefsDir)
	{
		_prefsDir = prefsDir;
	}

	public synchronized String get(User user, String category, String key) throws IOException
	{
		for (String scope : scopesFor(user))
		{
			String value = scopeValues(scope, category).get(key);
			if (value != null)
			{
				return value;
			}
		}
		return null;
	}

	public synchronized void set(User user, String category, String key, String value) throws IOException
	{
		String scope = userScope(user);
		if (value == null)
		{
			delete(user, category, key);
			return;
		}
		scopeValues(scope, category).put(key, value);
		_dirty.add(scope + "\n" + category);
	}

	public synchronized void delete(User user, String category, String key) throws IOException
	{
		String scope = userScope(user);
		if (scopeValues(scope, category).remove(key) != null)
		{
			_dirty.add(scope + "\n" + category);
		}
	}

	/**
	 * All keys the user sees in the category.
	 */
	public synchronized String[] keys(User user, String category) throws IOException
	{
		Set<String> retVal = new LinkedHashSet<String>();
		for (String scope : scopesFor(user))
		{
			retVal.addAll(scopeValues(scope, category).keySet());
		}
		return retVal.toArray(new String[retVal.size()]);
	}

	public synchronized String getForGroup(String group, String category, String key) throws IOException
	{
		return scopeValues(groupScope(group), category).get(key);
	}

	public synchronized void setForGroup(String group, String category, String key, String value) throws IOException
	{
		String scope = groupScope(group);
		if (value == null)
		{
			scopeValues(scope, category).remove(key);
		}
		else
		{
			scopeValues(scope, category).put(key, value);
		}
		_dirty.add(scope + "\n" + category);
	}

	/**
	 * Returns false when the group had no such preference.
	 */
	public synchronized boolean deleteForGroup(String group, String category, String key) throws IOException
	{
		String scope = groupScope(group);
		boolean retVal = scopeValues(scope, category).remove(key) != null;
		if (retVal)
		{
			_dirty.add(scope + "\n" + category);
		}
		return retVal;
	}

	public synchronized String[] keysForGroup(String group, String category) throws IOException
	{
		Set<String> keys = scopeValues(groupScope(group), category).keySet();
		return keys.toArray(new String[keys.size()]);
	}

	/**
	 * Writes the changed preference files.
	 */
	public synchronized void flush() throws IOException
	{
		for (String dirty : new ArrayList<String>(_dirty))
		{
			int sep = dirty.indexOf('\n');
			String scope = dirty.substring(0, sep);
			String category = dirty.substring(sep + 1);
			PropertiesFile.write(fileFor(scope, category), new String[]
				{
					"Stand-in archive (replaces the archive server behind MOMerlinCoreJni):",
					"preferences of category " + category + ", scope " + scope
				}, scopeValues(scope, category));
			_dirty.remove(dirty);
		}
	}

	private List<String> scopesFor(User user)
	{
		List<String> retVal = new ArrayList<String>();
		retVal.add(userScope(user));
		for (String group : user.getGroups())
		{
			retVal.add(groupScope(group));
		}
		retVal.add("default");
		return retVal;
	}

	private static String userScope(User user)
	{
		return "user/" + safeName(user.getName());
	}

	/** The systemwide group "$" is the server default scope; group names ignore case. */
	private static String groupScope(String group)
	{
		return "$".equals(group) ? "default" : "group/" + safeName(group.toLowerCase(Locale.ROOT));
	}

	private Map<String, String> scopeValues(String scope, String category) throws IOException
	{
		String cacheKey = scope + "\n" + category.toUpperCase(Locale.ROOT);
		Map<String, String> retVal = _cache.get(cacheKey);
		if (retVal == null)
		{
			retVal = new LinkedHashMap<String, String>(PropertiesFile.read(fileFor(scope, category)));
			_cache.put(cacheKey, retVal);
		}
		return retVal;
	}

	private File fileFor(String scope, String category)
	{
		File dir = _prefsDir;
		for (String part : Arrays.asList(scope.split("/")))
		{
			dir = new File(dir, part);
		}
		return new File(dir, safeName(category.toUpperCase(Locale.ROOT)) + ".properties");
	}

	static String safeName(String name)
	{
		StringBuilder buff = new StringBuilder(name.length());
		for (char c : name.toCharArray())
		{
			buff.append((Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.') ? c : '_');
		}
		return (buff.length() == 0 || buff.charAt(0) == '.') ? "_" + buff : buff.toString();
	}

	private final File _prefsDir;
	private final Map<String, Map<String, String>> _cache = new HashMap<String, Map<String, String>>();
	private final Set<String> _dirty = new HashSet<String>();
}
