// Stand-in (not project code): the taxonomy of the stand-in archive that replaces the archive server
// behind MOMerlinCoreJni (the topics and persons tables the taxonomy and person fields are filled from),
// kept in taxonomy.properties.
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
 * The topics and persons tables. taxonomy.properties (optional: an archive without it has no taxonomy):
 * <pre>
 * topics=1,2             topic ids
 * topic.1=WATERFRONT-HARBOUR   the topic's level values (up to 10), joined with '-'
 * topic.1.accepted=true  [false]
 * persons=1
 * person.1=SMITH, ANNA   the person
 * person.1.modifier=[PHOTOGRAPHER]  optional, with its brackets
 * person.1.accepted=true [false]
 * </pre>
 * Every node of the topic tree is a topic of its own. Topics are unique by path, persons by person
 * and modifier (case ignored). Anyone may read accepted entries, administrators also the others;
 * users with the privilege edit may add entries that are not accepted; administrators may add
 * accepted ones, change and delete. Deleting a topic deletes the topics under it.
 */
public final class Taxonomy
{
	/** acceptedMode values (MOMerTopics, MOMerPersons): not accepted only, accepted only, either. */
	public static final int ACCEPTED_FALSE = 1;
	public static final int ACCEPTED_TRUE = 2;
	public static final int ACCEPTED_EITHER = 3;

	/** search modes: from the first level / the start of the person, or anywhere. */
	public static final int SEARCH_LEFT_TO_RIGHT = 0;
	public static final int SEARCH_ANY = 1;

	/** The most levels a topic has. */
	public static final int MAX_LEVELS = 10;

	/**
	 * A topic: its level values from level 1 down.
	 */
	public static final class Topic
	{
		Topic(int id, List<String> levels, boolean accepted)
		{
			this.id = id;
			this.levels = levels;
			this.accepted = accepted;
		}

		public final int id;
		public final List<String> levels;
		public final boolean accepted;
	}

	/**
	 * A person, with the modifier ("" for none) that tells persons of the same name apart.
	 */
	public static final class Person
	{
		Person(int id, String person, String modifier, boolean accepted)
		{
			this.id = id;
			this.person = person;
			this.modifier = modifier;
			this.accepted = accepted;
		}

		public final int id;
		public final String person;
		public final String modifier;
		public final boolean accepted;
	}

	Taxonomy(Archive archive)
	{
		_archive = archive;
	}

	/** Whether the archive has a taxonomy (taxonomy.properties). */
	public boolean exists()
	{
		return file().isFile();
	}

	// ------------------------------------------------------------------------------------------
	// topics

	/**
	 * Topics whose first levels are the given ones (case ignored), the last given level matching as
	 * the start of the topic's level value; all topics for no levels.
	 */
	public synchronized List<Topic> fetchTopics(List<String> levels, int acceptedMode) throws ArchiveException
	{
		List<Topic> retVal = new ArrayList<Topic>();
		for (Topic topic : topics().values())
		{
			if (isAcceptedAs(topic.accepted, acceptedMode) && startsWithPath(topic.levels, levels, true))
			{
				retVal.add(topic);
			}
		}
		return retVal;
	}

	/**
	 * Topics matching the search text: left to right, its '-'-separated parts start the topic's
	 * levels from level 1 on; in any mode, one of the topic's levels contains the text (case ignored).
	 */
	public synchronized List<Topic> searchTopics(String text, int mode, int acceptedMode) throws ArchiveException
	{
		String t = lower(text);
		List<String> parts = splitPath(t);
		List<Topic> retVal = new ArrayList<Topic>();
		for (Topic topic : topics().values())
		{
			if (!isAcceptedAs(topic.accepted, acceptedMode))
			{
				continue;
			}
			boolean hit = false;
			if (mode == SEARCH_ANY)
			{
				for (String level : topic.levels)
				{
					hit |= lower(level).contains(t);
				}
			}
			else
			{
				hit = !parts.isEmpty() && topic.levels.size() >= parts.size();
				for (int i = 0; hit && i < parts.size(); i++)
				{
					hit = lower(topic.levels.get(i)).startsWith(parts.get(i));
				}
			}
			if (hit)
			{
				retVal.add(topic);
			}
		}
		return retVal;
	}

	public synchronized Topic createTopic(User user, List<String> levels, boolean accepted) throws ArchiveException
	{
		checkMayAdd(user, accepted);
		List<String> path = checkPath(levels);
		TreeMap<Integer, Topic> list = topics();
		if (findTopic(list, path) != null)
		{
			throw new ArchiveException(Status.INVALID_VALUE, "The topic " + String.join("-", path) + " exists already.");
		}
		Topic topic = new Topic(list.isEmpty() ? 1 : list.lastKey() + 1, path, accepted);
		list.put(topic.id, topic);
		write();
		return topic;
	}

	/**
	 * Changes the topic with the old path (and the topics under it) to the new path; the topic itself
	 * gets the accepted state.
	 */
	public synchronized void changeTopic(User user, List<String> oldLevels, List<String> newLevels, boolean accepted)
			throws ArchiveException
	{
		checkMayChange(user);
		List<String> oldPath = checkPath(oldLevels);
		List<String> newPath = checkPath(newLevels);
		TreeMap<Integer, Topic> list = topics();
		Topic topic = findTopic(list, oldPath);
		if (topic == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "There is no topic " + String.join("-", oldPath) + ".");
		}
		Topic existing = findTopic(list, newPath);
		if (existing != null && existing != topic)
		{
			throw new ArchiveException(Status.INVALID_VALUE, "The topic " + String.join("-", newPath) + " exists already.");
		}
		for (Topic t : new ArrayList<Topic>(list.values()))
		{
			if (startsWithPath(t.levels, oldPath, false))
			{
				List<String> moved = new ArrayList<String>(newPath);
				moved.addAll(t.levels.subList(oldPath.size(), t.levels.size()));
				list.put(t.id, new Topic(t.id, moved, (t == topic) ? accepted : t.accepted));
			}
		}
		write();
	}

	public synchronized void deleteTopic(User user, List<String> levels) throws ArchiveException
	{
		checkMayChange(user);
		List<String> path = checkPath(levels);
		TreeMap<Integer, Topic> list = topics();
		if (findTopic(list, path) == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "There is no topic " + String.join("-", path) + ".");
		}
		for (Topic t : new ArrayList<Topic>(list.values()))
		{
			if (startsWithPath(t.levels, path, false))
			{
				list.remove(t.id);
			}
		}
		write();
	}

	// ------------------------------------------------------------------------------------------
	// persons

	/**
	 * Persons whose person starts with the prefix (case ignored); all for an empty prefix.
	 */
	public synchronized List<Person> fetchPersons(String prefix, int acceptedMode) throws ArchiveException
	{
		return matchPersons(prefix, SEARCH_LEFT_TO_RIGHT, acceptedMode);
	}

	/**
	 * Persons whose person starts with (left to right) or contains (any) the text, case ignored.
	 */
	public synchronized List<Person> searchPersons(String text, int mode, int acceptedMode) throws ArchiveException
	{
		return matchPersons(text, mode, acceptedMode);
	}

	public synchronized Person createPerson(User user, String person, String modifier, boolean accepted) throws ArchiveException
	{
		checkMayAdd(user, accepted);
		String name = checkPerson(person);
		String mod = (modifier == null) ? "" : modifier.trim();
		TreeMap<Integer, Person> list = persons();
		if (findPerson(list, name, mod) != null)
		{
			throw new ArchiveException(Status.INVALID_VALUE, "The person " + name + (mod.isEmpty() ? "" : "-" + mod)
					+ " exists already.");
		}
		Person p = new Person(list.isEmpty() ? 1 : list.lastKey() + 1, name, mod, accepted);
		list.put(p.id, p);
		write();
		return p;
	}

	public synchronized void changePerson(User user, String oldPerson, String oldModifier, String newPerson,
			String newModifier, boolean accepted) throws ArchiveException
	{
		checkMayChange(user);
		TreeMap<Integer, Person> list = persons();
		Person p = findPerson(list, oldPerson, oldModifier);
		if (p == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "There is no person " + oldPerson + ".");
		}
		String name = checkPerson(newPerson);
		String mod = (newModifier == null) ? "" : newModifier.trim();
		Person existing = findPerson(list, name, mod);
		if (existing != null && existing != p)
		{
			throw new ArchiveException(Status.INVALID_VALUE, "The person " + name + " exists already.");
		}
		list.put(p.id, new Person(p.id, name, mod, accepted));
		write();
	}

	public synchronized void deletePerson(User user, String person, String modifier) throws ArchiveException
	{
		checkMayChange(user);
		TreeMap<Integer, Person> list = persons();
		Person p = findPerson(list, person, modifier);
		if (p == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "There is no person " + person + ".");
		}
		list.remove(p.id);
		write();
	}

	// ------------------------------------------------------------------------------------------

	private List<Person> matchPersons(String text, int mode, int acceptedMode) throws ArchiveException
	{
		String t = lower(text);
		List<Person> retVal = new ArrayList<Person>();
		for (Person p : persons().values())
		{
			String name = lower(p.person);
			if (isAcceptedAs(p.accepted, acceptedMode) && ((mode == SEARCH_ANY) ? name.contains(t) : name.startsWith(t)))
			{
				retVal.add(p);
			}
		}
		return retVal;
	}

	private static boolean isAcceptedAs(boolean accepted, int acceptedMode)
	{
		return (acceptedMode == ACCEPTED_TRUE) ? accepted : (acceptedMode == ACCEPTED_FALSE) ? !accepted : true;
	}

	/** Whether the path starts with the levels (case ignored), the last one as a prefix if asked. */
	private static boolean startsWithPath(List<String> path, List<String> levels, boolean lastAsPrefix)
	{
		if (levels == null || levels.isEmpty())
		{
			return true;
		}
		if (path.size() < levels.size())
		{
			return false;
		}
		for (int i = 0; i < levels.size(); i++)
		{
			String have = lower(path.get(i));
			String want = lower(levels.get(i));
			boolean last = (i == levels.size() - 1);
			if (!(last && lastAsPrefix ? have.startsWith(want) : have.equals(want)))
			{
				return false;
			}
		}
		return true;
	}

	private static Topic findTopic(TreeMap<Integer, Topic> list, List<String> path)
	{
		for (Topic t : list.values())
		{
			if (t.levels.size() == path.size() && startsWithPath(t.levels, path, false))
			{
				return t;
			}
		}
		return null;
	}

	private static Person findPerson(TreeMap<Integer, Person> list, String person, String modifier)
	{
		for (Person p : list.values())
		{
			if (lower(p.person).equals(lower(person)) && lower(p.modifier).equals(lower(modifier)))
			{
				return p;
			}
		}
		return null;
	}

	private static String lower(String s)
	{
		return (s == null) ? "" : s.trim().toLowerCase(Locale.ROOT);
	}

	private static List<String> splitPath(String text)
	{
		List<String> retVal = new ArrayList<String>();
		for (String part : ((text == null) ? "" : text).split("-"))
		{
			if (part.trim().length() > 0)
			{
				retVal.add(part.trim());
			}
		}
		return retVal;
	}

	private static List<String> checkPath(List<String> levels) throws ArchiveException
	{
		List<String> retVal = new ArrayList<String>();
		for (String level : levels)
		{
			if (level == null || level.trim().isEmpty() || level.indexOf('-') >= 0)
			{
				break;
			}
			retVal.add(level.trim());
		}
		if (retVal.isEmpty() || retVal.size() > MAX_LEVELS)
		{
			throw new ArchiveException(Status.INVALID_VALUE, "\"" + String.join("-", levels) + "\" is not a topic of 1 to "
					+ MAX_LEVELS + " levels.");
		}
		return retVal;
	}

	private static String checkPerson(String person) throws ArchiveException
	{
		if (person == null || person.trim().isEmpty())
		{
			throw new ArchiveException(Status.INVALID_VALUE, "A person needs a name.");
		}
		return person.trim();
	}

	private static void checkMayAdd(User user, boolean accepted) throws ArchiveException
	{
		if (accepted ? !user.isAdministrator() : !(user.hasPrivilege("edit") || user.isAdministrator()))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + user.getName() + " may not add "
					+ (accepted ? "accepted " : "") + "taxonomy entries.");
		}
	}

	private static void checkMayChange(User user) throws ArchiveException
	{
		if (!user.isAdministrator())
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + user.getName() + " may not change taxonomy entries.");
		}
	}

	private File file()
	{
		return new File(_archive.getFolder(), "taxonomy.properties");
	}

	private TreeMap<Integer, Topic> topics() throws ArchiveException
	{
		read();
		return _topics;
	}

	private TreeMap<Integer, Person> persons() throws ArchiveException
	{
		read();
		return _persons;
	}

	private void read() throws ArchiveException
	{
		if (_topics != null)
		{
			return;
		}
		TreeMap<Integer, Topic> topics = new TreeMap<Integer, Topic>();
		TreeMap<Integer, Person> persons = new TreeMap<Integer, Person>();
		try
		{
			Map<String, String> props = PropertiesFile.read(file());
			for (String idText : Schema.splitList(props.get("topics")))
			{
				int id = Schema.parseInt(idText, 0);
				List<String> levels = splitPath(props.get("topic." + idText));
				if (id > 0 && !levels.isEmpty())
				{
					topics.put(id, new Topic(id, levels, Boolean.parseBoolean(props.get("topic." + idText + ".accepted"))));
				}
			}
			for (String idText : Schema.splitList(props.get("persons")))
			{
				int id = Schema.parseInt(idText, 0);
				String person = props.getOrDefault("person." + idText, "").trim();
				if (id > 0 && !person.isEmpty())
				{
					persons.put(id, new Person(id, person, props.getOrDefault("person." + idText + ".modifier", "").trim(),
							Boolean.parseBoolean(props.get("person." + idText + ".accepted"))));
				}
			}
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "Could not read " + file() + ": " + ioe.getMessage(), ioe);
		}
		_topics = topics;
		_persons = persons;
	}

	private void write() throws ArchiveException
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("topics", joinIds(_topics.keySet()));
		for (Topic t : _topics.values())
		{
			values.put("topic." + t.id, String.join("-", t.levels));
			values.put("topic." + t.id + ".accepted", Boolean.toString(t.accepted));
		}
		values.put("persons", joinIds(_persons.keySet()));
		for (Person p : _persons.values())
		{
			values.put("person." + p.id, p.person);
			if (!p.modifier.isEmpty())
			{
				values.put("person." + p.id + ".modifier", p.modifier);
			}
			values.put("person." + p.id + ".accepted", Boolean.toString(p.accepted));
		}
		try
		{
			PropertiesFile.write(file(), new String[]
				{
					"Stand-in archive (replaces the archive server behind MOMerlinCoreJni): taxonomy topics and persons",
					"(see standin.archive.Taxonomy)."
				}, values);
		}
		catch (IOException ioe)
		{
			_topics = null;
			_persons = null;
			throw new ArchiveException(Status.WRITE_FAILED, "Could not write " + file() + ": " + ioe.getMessage(), ioe);
		}
	}

	private static String joinIds(Iterable<Integer> ids)
	{
		StringBuilder buff = new StringBuilder();
		for (Integer id : ids)
		{
			buff.append((buff.length() == 0) ? "" : ",").append(id);
		}
		return buff.toString();
	}

	private final Archive _archive;
	private TreeMap<Integer, Topic> _topics;
	private TreeMap<Integer, Person> _persons;
}
