// Stand-in (not project code): a subject (saved search in the subject tree) of the stand-in archive that
// replaces the archive server behind MOMerlinCoreJni; read from subjects.properties in the archive folder.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A read-only subject node.
 * <p>
 * subjects.properties (optional):
 * <pre>
 * subjects=1,2
 * 1.name=Harbour
 * 1.parent=0           (0: top level)
 * 1.query=text=harbour (query text, see QuerySpec)
 * 1.sort=0             (0 alphabetical, 1 reversed)
 * 1.datekey=
 * </pre>
 */
public final class Subject
{
	public static List<Subject> load(File file) throws IOException
	{
		Map<String, String> props = PropertiesFile.read(file);
		List<Subject> retVal = new ArrayList<Subject>();
		for (String idText : Schema.splitList(props.get("subjects")))
		{
			Subject subject = new Subject();
			subject._id = Schema.parseInt(idText, 0);
			subject._name = props.getOrDefault(idText + ".name", idText);
			subject._parentId = Schema.parseInt(props.get(idText + ".parent"), 0);
			subject._params = props.getOrDefault(idText + ".query", "");
			subject._sortOrder = Schema.parseInt(props.get(idText + ".sort"), 0);
			subject._dateKey = props.getOrDefault(idText + ".datekey", "");
			retVal.add(subject);
		}
		for (Subject subject : retVal)
		{
			subject._isLeaf = true;
			for (Subject other : retVal)
			{
				if (other._parentId == subject._id)
				{
					subject._isLeaf = false;
				}
			}
		}
		return Collections.unmodifiableList(retVal);
	}

	public int getId()
	{
		return _id;
	}

	public String getName()
	{
		return _name;
	}

	public int getParentId()
	{
		return _parentId;
	}

	public String getParams()
	{
		return _params;
	}

	public int getSortOrder()
	{
		return _sortOrder;
	}

	public String getDateKey()
	{
		return _dateKey;
	}

	public boolean isLeaf()
	{
		return _isLeaf;
	}

	private int _id;
	private String _name;
	private int _parentId;
	private String _params;
	private int _sortOrder;
	private String _dateKey;
	private boolean _isLeaf;
}
