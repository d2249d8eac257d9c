// Stand-in (not project code): the collections tree (projects and saved queries) of the stand-in archive
// that replaces the archive server behind MOMerlinCoreJni; kept in collections.properties.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Projects (node type 1, members = comma separated record ids) and saved queries (type 2, members =
 * query text) in folders (type 0). Each tree (projects, queries) has a root whose children are the
 * shared folder and one folder per user (made at the user's first login).
 * <p>
 * collections.properties:
 * <pre>
 * projects.root=1
 * projects.shared=2
 * queries.root=3
 * queries.shared=4
 * nodes=1,2,3,4,5
 * node.5.parent=2
 * node.5.name=Harbour
 * node.5.owner=admin
 * node.5.type=1
 * node.5.members=1,2
 * node.5.pubedit=false
 * node.5.pubview=true
 * </pre>
 */
public final class CollectionsStore
{
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_PROJECT = 1;
	public static final int TYPE_QUERY = 2;

	/**
	 * A collections node (a copy: changing it does not change the store).
	 */
	public static final class Node
	{
		public int id = -1;
		public int parentId = -1;
		public String name = "";
		public String owner = "";
		public int type;
		public String members = "";
		public boolean pubEdit;
		public boolean pubView = true;

		public Node copy()
		{
			Node retVal = new Node();
			retVal.id = id;
			retVal.parentId = parentId;
			retVal.name = name;
			retVal.owner = owner;
			retVal.type = type;
			retVal.members = members;
			retVal.pubEdit = pubEdit;
			retVal.pubView = pubView;
			return retVal;
		}
	}

	CollectionsStore(File file) throws IOException
	{
		_file = file;
		Map<String, String> props = PropertiesFile.read(file);
		for (String idText : Schema.splitList(props.get("nodes")))
		{
			Node node = new Node();
			String prefix = "node." + idText + ".";
			node.id = Schema.parseInt(idText, -1);
			node.parentId = Schema.parseInt(props.get(prefix + "parent"), 0);
			node.name = props.getOrDefault(prefix + "name", "");
			node.owner = props.getOrDefault(prefix + "owner", "");
			node.type = Schema.parseInt(props.get(prefix + "type"), TYPE_FOLDER);
			node.members = props.getOrDefault(prefix + "members", "");
			node.pubEdit = Boolean.parseBoolean(props.getOrDefault(prefix + "pubedit", "false"));
			node.pubView = Boolean.parseBoolean(props.getOrDefault(prefix + "pubview", "true"));
			if (node.id > 0)
			{
				_nodes.put(node.id, node);
			}
		}
		_projectsRoot = rootId(props, "projects.root", "Projects");
		_projectsShared = sharedId(props, "projects.shared", _projectsRoot);
		_queriesRoot = rootId(props, "queries.root", "Queries");
		_queriesShared = sharedId(props, "queries.shared", _queriesRoot);
	}

	public synchronized int projectsRoot()
	{
		return _projectsRoot;
	}

	public synchronized int projectsShared()
	{
		return _projectsShared;
	}

	public synchronized int queriesRoot()
	{
		return _queriesRoot;
	}

	public synchronized int queriesShared()
	{
		return _queriesShared;
	}

	/**
	 * The user's folder under the projects or queries root, made on first use.
	 */
	public synchronized int userFolder(User user, boolean projects) throws ArchiveException
	{
		int rootId = projects ? _projectsRoot : _queriesRoot;
		for (Node node : _nodes.values())
		{
			if (node.parentId == rootId && node.type == TYPE_FOLDER && node.owner.equalsIgnoreCase(user.getName())
					&& node.name.equalsIgnoreCase(user.getName()))
			{
				return node.id;
			}
		}
		Node node = new Node();
		node.id = nextId();
		node.parentId = rootId;
		node.name = user.getName();
		node.owner = user.getName();
		node.type = TYPE_FOLDER;
		node.pubView = true;
		_nodes.put(node.id, node);
		save();
		return node.id;
	}

	public synchronized Node get(User user, int id) throws ArchiveException
	{
		Node node = _nodes.get(id);
		if (node == null || !canView(user, node))
		{
			throw new ArchiveException(Status.NOT_FOUND, "There is no collection node " + id + ".");
		}
		return node.copy();
	}

	/**
	 * The visible nodes below the parent, down to the given depth (1: children only; 0 or less: all),
	 * parents before children.
	 */
	public synchronized List<Node> fetch(User user, int parentId, int depth)
	{
		List<Node> retVal = new ArrayList<Node>();
		collect(user, parentId, depth, 1, retVal);
		return retVal;
	}

	private void collect(User user, int parentId, int maxDepth, int level, List<Node> into)
	{
		for (Node node : _nodes.values())
		{
			if (node.parentId == parentId && node.id != parentId && canView(user, node))
			{
				into.add(node.copy());
				if (maxDepth <= 0 || level < maxDepth)
				{
					collect(user, node.id, maxDepth, level + 1, into);
				}
			}
		}
	}

	public synchronized int add(User user, String name, int parentId, int type, String members) throws ArchiveException
	{
		Node parent = _nodes.get(parentId);
		if (parent == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "There is no collection node " + parentId + ".");
		}
		checkEdit(user, parent, "add to");
		Node node = new Node();
		node.id = nextId();
		node.parentId = parentId;
		node.name = (name == null) ? "" : name;
		node.owner = user.getName();
		node.type = type;
		node.members = (members == null) ? "" : members;
		node.pubView = true;
		_nodes.put(node.id, node);
		save();
		return node.id;
	}

	public synchronized void delete(User user, int id) throws ArchiveException
	{
		Node node = existing(id);
		checkNotFixed(node);
		if (isShared(node) && !user.isAdministrator()
				&& !user.hasPrivilege(isProjectTree(node) ? "deleteSharedProjects" : "saveQueries"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "You may not delete shared collections.");
		}
		if (!isShared(node))
		{
			checkOwnArea(user, node, "delete");
		}
		List<Node> doomed = new ArrayList<Node>();
		doomed.add(node);
		collect(user, id, 0, 1, doomed);
		for (Node n : doomed)
		{
			_nodes.remove(n.id);
		}
		save();
	}

	public synchronized void move(User user, int id, int newParentId) throws ArchiveException
	{
		Node node = existing(id);
		Node newParent = existing(newParentId);
		checkNotFixed(node);
		for (Node up = newParent; up != null; up = _nodes.get(up.parentId))
		{
			if (up.id == id)
			{
				throw new ArchiveException(Status.PARAM_ERROR, "A node cannot be moved into itself.");
			}
			if (up.parentId == up.id)
			{
				break;
			}
		}
		if ((isShared(node) || isShared(newParent)) && !user.isAdministrator()
				&& !user.hasPrivilege(isProjectTree(node) ? "moveSharedProjects" : "saveQueries"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "You may not move shared collections.");
		}
		if (!isShared(node))
		{
			checkOwnArea(user, node, "move");
		}
		checkEdit(user, newParent, "move into");
		node.parentId = newParentId;
		save();
	}

	public synchronized void rename(User user, int id, String name) throws ArchiveException
	{
		Node node = existing(id);
		checkNotFixed(node);
		checkEdit(user, node, "rename");
		node.name = (name == null) ? "" : name;
		save();
	}

	public synchronized String members(User user, int id) throws ArchiveException
	{
		return get(user, id).members;
	}

	public synchronized void addMembers(User user, int id, String members) throws ArchiveException
	{
		Node node = existing(id);
		checkEdit(user, node, "change");
		Set<String> ids = memberSet(node.members);
		ids.addAll(memberSet(members));
		node.members = String.join(",", ids);
		save();
	}

	public synchronized void deleteMembers(User user, int id, String members) throws ArchiveException
	{
		Node node = existing(id);
		checkEdit(user, node, "change");
		Set<String> ids = memberSet(node.members);
		ids.removeAll(memberSet(members));
		node.members = String.join(",", ids);
		save();
	}

	/**
	 * Moves the given members right after afterId (to the front when afterId is not a member).
	 */
	public synchronized void reorder(User user, int id, int afterId, String members) throws ArchiveException
	{
		Node node = existing(id);
		checkEdit(user, node, "change");
		Set<String> moving = memberSet(members);
		List<String> rest = new ArrayList<String>(memberSet(node.members));
		rest.removeAll(moving);
		int insertAt = rest.indexOf(Integer.toString(afterId)) + 1;
		rest.addAll(insertAt, moving);
		node.members = String.join(",", rest);
		save();
	}

	public synchronized List<Node> projectsContaining(User user, long itemId)
	{
		List<Node> retVal = new ArrayList<Node>();
		String idText = Long.toString(itemId);
		for (Node node : _nodes.values())
		{
			if (node.type == TYPE_PROJECT && memberSet(node.members).contains(idText) && canView(user, node))
			{
				retVal.add(node.copy());
			}
		}
		return retVal;
	}

	public static Set<String> memberSet(String members)
	{
		Set<String> retVal = new LinkedHashSet<String>();
		if (members != null)
		{
			for (String part : members.split("[,\\s]+"))
			{
				if (part.length() > 0)
				{
					retVal.add(part);
				}
			}
		}
		return retVal;
	}

	private Node existing(int id) throws ArchiveException
	{
		Node node = _nodes.get(id);
		if (node == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "There is no collection node " + id + ".");
		}
		return node;
	}

	private boolean isRoot(Node node)
	{
		return node.id == _projectsRoot || node.id == _queriesRoot;
	}

	/** The root's direct child (shared or a user folder) above the node, or the node itself. */
	private Node areaOf(Node node)
	{
		Node cur = node;
		int guard = 0;
		while (cur != null && !isRoot(cur) && guard++ < 1000)
		{
			Node parent = _nodes.get(cur.parentId);
			if (parent == null || isRoot(parent))
			{
				return cur;
			}
			cur = parent;
		}
		return cur;
	}

	private boolean isShared(Node node)
	{
		Node area = areaOf(node);
		return area != null && (area.id == _projectsShared || area.id == _queriesShared);
	}

	private boolean isProjectTree(Node node)
	{
		Node area = areaOf(node);
		return area != null && (area.id == _projectsRoot || area.parentId == _projectsRoot);
	}

	private boolean isOwnArea(User user, Node node)
	{
		Node area = areaOf(node);
		return area != null && !isRoot(area) && area.owner.equalsIgnoreCase(user.getName())
				&& area.id != _projectsShared && area.id != _queriesShared;
	}

	private boolean canView(User user, Node node)
	{
		if (user.isAdministrator() || isRoot(node) || isShared(node) || isOwnArea(user, node))
		{
			return true;
		}
		Node area = areaOf(node);
		// other users' folders are listed; their contents only when published for viewing
		return area == node || node.pubView;
	}

	private void checkEdit(User user, Node node, String what) throws ArchiveException
	{
		if (user.isAdministrator() || isOwnArea(user, node))
		{
			return;
		}
		if (isRoot(node))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "You may not " + what + " the collections root.");
		}
		if (isShared(node))
		{
			if (user.hasPrivilege(isProjectTree(node) ? "editSharedProjects" : "saveQueries"))
			{
				return;
			}
			throw new ArchiveException(Status.ACCESS_DENIED, "You may not " + what + " shared collections.");
		}
		if (node.pubEdit && areaOf(node) != node)
		{
			return;
		}
		throw new ArchiveException(Status.ACCESS_DENIED, "You may not " + what + " collections of " + areaOf(node).owner + ".");
	}

	private void checkOwnArea(User user, Node node, String what) throws ArchiveException
	{
		if (!user.isAdministrator() && !isOwnArea(user, node))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "You may not " + what + " collections of other users.");
		}
	}

	private void checkNotFixed(Node node) throws ArchiveException
	{
		if (isRoot(node) || node.id == _projectsShared || node.id == _queriesShared
				|| (node.type == TYPE_FOLDER && areaOf(node) == node))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "The folder '" + node.name + "' cannot be changed.");
		}
	}

	private int rootId(Map<String, String> props, String key, String name)
	{
		int id = Schema.parseInt(props.get(key), -1);
		if (!_nodes.containsKey(id))
		{
			Node node = new Node();
			node.id = (id > 0) ? id : nextId();
			node.parentId = node.id;
			node.name = name;
			node.type = TYPE_FOLDER;
			_nodes.put(node.id, node);
			id = node.id;
		}
		return id;
	}

	private int sharedId(Map<String, String> props, String key, int rootId)
	{
		int id = Schema.parseInt(props.get(key), -1);
		if (!_nodes.containsKey(id))
		{
			Node node = new Node();
			node.id = (id > 0) ? id : nextId();
			node.parentId = rootId;
			node.name = "Shared";
			node.type = TYPE_FOLDER;
			_nodes.put(node.id, node);
			id = node.id;
		}
		return id;
	}

	private int nextId()
	{
		int max = 0;
		for (Integer id : _nodes.keySet())
		{
			max = Math.max(max, id);
		}
		return max + 1;
	}

	private void save() throws ArchiveException
	{
		Map<String, String> props = new LinkedHashMap<String, String>();
		props.put("projects.root", Integer.toString(_projectsRoot));
		props.put("projects.shared", Integer.toString(_projectsShared));
		props.put("queries.root", Integer.toString(_queriesRoot));
		props.put("queries.shared", Integer.toString(_queriesShared));
		List<String> ids = new ArrayList<String>();
		for (Integer id : _nodes.keySet())
		{
			ids.add(id.toString());
		}
		props.put("nodes", String.join(",", ids));
		for (Node node : _nodes.values())
		{
			String prefix = "node." + node.id + ".";
			props.put(prefix + "parent", Integer.toString(node.parentId));
			props.put(prefix + "name", node.name);
			props.put(prefix + "owner", node.owner);
			props.put(prefix + "type", Integer.toString(node.type));
			props.put(prefix + "members", node.members);
			props.put(prefix + "pubedit", Boolean.toString(node.pubEdit));
			props.put(prefix + "pubview", Boolean.toString(node.pubView));
		}
		try
		{
			PropertiesFile.write(_file, new String[]
				{
					"Stand-in archive (replaces the archive server behind MOMerlinCoreJni):",
					"collections tree - projects (type 1, members: record ids) and saved queries (type 2),",
					"in folders (type 0)"
				}, props);
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.WRITE_FAILED, "Could not write " + _file + ": " + ioe.getMessage(), ioe);
		}
	}

	private final File _file;
	private final Map<Integer, Node> _nodes = new LinkedHashMap<Integer, Node>();
	private final int _projectsRoot;
	private final int _projectsShared;
	private final int _queriesRoot;
	private final int _queriesShared;
}
