// Stand-in (not project code): a user of the stand-in archive that replaces the archive server behind
// MOMerlinCoreJni; read from users.properties in the archive folder.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A user with password, groups and privileges.
 * <p>
 * users.properties:
 * <pre>
 * admin.password=admin
 * admin.groups=Administrators
 * admin.privileges=all
 * guest.password=guest
 * guest.groups=Guests
 * guest.privileges=output,saveQueries,configureViews
 * </pre>
 * Privilege names are those of {@link #PRIVILEGES}; "all" grants every one.
 */
public final class User
{
	/** The 21 privileges of MOMerPrivs, in its order. */
	public static final String[] PRIVILEGES =
	{
		"administrator", "protect", "unprotect", "librarianCheck", "edit", "maintainKeywordList",
		"editPublicationHistory", "editTextObjects", "deleteObjects", "deleteCheckedObjects", "crop",
		"editSharedProjects", "deleteSharedProjects", "moveSharedProjects", "output", "saveQueries",
		"editLinks", "configureViews", "changePassword", "upload", "editSpecialInstructions"
	};

	/**
	 * Reads users.properties; keys of the result are lower-case user names.
	 */
	public static Map<String, User> load(File file) throws IOException
	{
		Map<String, String> props = PropertiesFile.read(file);
		Map<String, User> retVal = new LinkedHashMap<String, User>();
		for (String key : props.keySet())
		{
			if (!key.endsWith(".password"))
			{
				continue;
			}
			String name = key.substring(0, key.length() - ".password".length());
			User user = new User();
			user._name = name;
			user._password = props.get(key);
			user._groups = Collections.unmodifiableList(Schema.splitList(props.get(name + ".groups")));
			Set<String> privs = new HashSet<String>();
			for (String priv : Schema.splitList(props.get(name + ".privileges")))
			{
				if (priv.equalsIgnoreCase("all"))
				{
					for (String p : PRIVILEGES)
					{
						privs.add(p.toLowerCase(Locale.ROOT));
					}
				}
				else
				{
					privs.add(priv.toLowerCase(Locale.ROOT));
				}
			}
			user._privileges = Collections.unmodifiableSet(privs);
			retVal.put(name.toLowerCase(Locale.ROOT), user);
		}
		return retVal;
	}

	public String getName()
	{
		return _name;
	}

	public boolean checkPassword(String password)
	{
		return _password != null && _password.equals(password == null ? "" : password);
	}

	public List<String> getGroups()
	{
		return _groups;
	}

	public boolean hasPrivilege(String privilege)
	{
		return _privileges.contains(privilege.toLowerCase(Locale.ROOT));
	}

	public boolean isAdministrator()
	{
		return hasPrivilege("administrator");
	}

	private String _name;
	private String _password;
	private List<String> _groups;
	private Set<String> _privileges;
}
