// Stand-in (not project code): the schema (tables and field definitions) of the stand-in archive that
// replaces the archive server behind MOMerlinCoreJni; read from schema.properties in the archive folder.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tables and fields of the archive.
 * <p>
 * schema.properties:
 * <pre>
 * tables=arch1,picuse,collections,mprefs,uiterms,subjects,jb,projmembers,thes   (index order 0-8)
 * arch1.fields=cimageid,datatype,capt2120,...                                   (field order)
 * arch1.capt2120.label=Caption
 * arch1.capt2120.type=text          text|integer|number|date|julian|datetime|boolean|binary
 * arch1.capt2120.length=32000       maximum length; more than 16384 makes a large (block-loaded) field
 * arch1.capt2120.edit=photo,text,other   record kinds the field may be edited on, or none
 * arch1.capt2120.flags=view,sort    view and/or sort, or none
 * arch1.capt2120.search=char        none|char|date|datetime|threestate|intrange|taxonomy
 * arch1.capt2120.default=           value of records that do not store the field
 * lists.search / lists.display / lists.edit / lists.productionsearch=field,...
 * </pre>
 * Field names are lower case; lookups ignore case.
 */
public final class Schema
{
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_NUMBER = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_JULIAN = 4;
	public static final int TYPE_DATETIME = 5;
	public static final int TYPE_BOOLEAN = 6;
	public static final int TYPE_BINARY = 7;
	public static final int TYPE_UNKNOWN = -1;

	public static final int SEARCH_NONE = 0;
	public static final int SEARCH_CHAR = 1;
	public static final int SEARCH_DATE = 2;
	public static final int SEARCH_DATETIME = 3;
	public static final int SEARCH_THREESTATE = 4;
	public static final int SEARCH_INTRANGE = 5;
	public static final int SEARCH_TAXONOMY = 6;

	/** Fields longer than this are large fields, loaded in blocks. */
	public static final int SMALL_FIELD_LIMIT = 16384;

	private static final String[] TYPE_NAMES =
		{ "text", "integer", "number", "date", "julian", "datetime", "boolean", "binary" };
	private static final String[] SEARCH_NAMES =
		{ "none", "char", "date", "datetime", "threestate", "intrange", "taxonomy" };

	/**
	 * Definition of one field.
	 */
	public static final class Field
	{
		Field(String name)
		{
			_name = name;
		}

		public String getName()
		{
			return _name;
		}

		public String getLabel()
		{
			return _label;
		}

		public int getType()
		{
			return _type;
		}

		public int getMaxLength()
		{
			return _maxLength;
		}

		public boolean isLarge()
		{
			return _maxLength > SMALL_FIELD_LIMIT;
		}

		public boolean canEditPhotos()
		{
			return _editPhotos;
		}

		public boolean canEditText()
		{
			return _editText;
		}

		public boolean canEditOther()
		{
			return _editOther;
		}

		public boolean canView()
		{
			return _view;
		}

		public boolean canSort()
		{
			return _sort;
		}

		public int getSearchType()
		{
			return _searchType;
		}

		public String getDefaultValue()
		{
			return _defaultValue;
		}

		public boolean isNumeric()
		{
			return _type == TYPE_INTEGER || _type == TYPE_NUMBER;
		}

		public boolean isTextual()
		{
			return _type == TYPE_TEXT;
		}

		public String getTypeName()
		{
			return (_type >= 0 && _type < TYPE_NAMES.length) ? TYPE_NAMES[_type] : "unknown";
		}

		private final String _name;
		private String _label;
		private int _type = TYPE_TEXT;
		private int _maxLength = 255;
		private boolean _editPhotos = true;
		private boolean _editText = true;
		private boolean _editOther = true;
		private boolean _view = true;
		private boolean _sort = true;
		private int _searchType = SEARCH_CHAR;
		private String _defaultValue;
	}

	/**
	 * A table: ordered fields.
	 */
	public static final class Table
	{
		Table(String name)
		{
			_name = name;
		}

		public String getName()
		{
			return _name;
		}

		public List<Field> getFields()
		{
			return Collections.unmodifiableList(_fields);
		}

		public Field getField(String name)
		{
			return (name == null) ? null : _byName.get(name.toLowerCase(Locale.ROOT));
		}

		public String[] getFieldNames()
		{
			String[] retVal = new String[_fields.size()];
			for (int i = 0; i < retVal.length; i++)
			{
				retVal[i] = _fields.get(i).getName();
			}
			return retVal;
		}

		private final String _name;
		private final List<Field> _fields = new ArrayList<Field>();
		private final Map<String, Field> _byName = new LinkedHashMap<String, Field>();
	}

	/**
	 * Reads schema.properties of the archive folder.
	 */
	public static Schema load(File file) throws IOException, ArchiveException
	{
		Map<String, String> props = PropertiesFile.read(file);
		if (props.isEmpty())
		{
			throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "The archive has no schema: " + file);
		}
		Schema retVal = new Schema();
		String tables = props.getOrDefault("tables", "arch1,picuse,collections,mprefs,uiterms,subjects,jb,projmembers,thes");
		for (String tableName : splitList(tables))
		{
			tableName = tableName.toLowerCase(Locale.ROOT);
			Table table = new Table(tableName);
			retVal._tableNames.add(tableName);
			retVal._tables.put(tableName, table);
			for (String fieldName : splitList(props.get(tableName + ".fields")))
			{
				fieldName = fieldName.toLowerCase(Locale.ROOT);
				Field field = new Field(fieldName);
				String prefix = tableName + "." + fieldName + ".";
				field._label = props.getOrDefault(prefix + "label", fieldName.toUpperCase(Locale.ROOT));
				field._type = indexOf(TYPE_NAMES, props.getOrDefault(prefix + "type", "text"), TYPE_UNKNOWN);
				field._maxLength = parseInt(props.get(prefix + "length"), defaultLength(field._type));
				String edit = props.getOrDefault(prefix + "edit", "photo,text,other").toLowerCase(Locale.ROOT);
				List<String> editKinds = splitList(edit);
				field._editPhotos = editKinds.contains("photo");
				field._editText = editKinds.contains("text");
				field._editOther = editKinds.contains("other");
				List<String> flags = splitList(props.getOrDefault(prefix + "flags", "view,sort").toLowerCase(Locale.ROOT));
				field._view = flags.contains("view");
				field._sort = flags.contains("sort");
				field._searchType = indexOf(SEARCH_NAMES, props.getOrDefault(prefix + "search",
						SEARCH_NAMES[defaultSearchType(field._type)]), SEARCH_NONE);
				field._defaultValue = props.get(prefix + "default");
				table._fields.add(field);
				table._byName.put(fieldName, field);
			}
		}
		Table arch1 = retVal.getTable("arch1");
		if (arch1 == null || arch1.getField("cimageid") == null)
		{
			throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "The schema needs table arch1 with field cimageid: " + file);
		}
		retVal._searchList = listOrDefault(props.get("lists.search"), arch1, SEARCH_LIST);
		retVal._displayList = listOrDefault(props.get("lists.display"), arch1, DISPLAY_LIST);
		retVal._editList = listOrDefault(props.get("lists.edit"), arch1, EDIT_LIST);
		Table picuse = retVal.getTable("picuse");
		retVal._productionSearchList = (picuse == null) ? new String[0]
				: listOrDefault(props.get("lists.productionsearch"), picuse, SEARCH_LIST);
		return retVal;
	}

	private Schema()
	{
	}

	/** Table name for a table index 0-8 (see MOMerSchema), or null. */
	public String getTableName(int index)
	{
		return (index >= 0 && index < _tableNames.size()) ? _tableNames.get(index) : null;
	}

	public Table getTable(String name)
	{
		return (name == null) ? null : _tables.get(name.toLowerCase(Locale.ROOT));
	}

	public Table getRecordTable()
	{
		return getTable("arch1");
	}

	public String[] getSearchFieldList()
	{
		return _searchList.clone();
	}

	public String[] getDisplayFieldList()
	{
		return _displayList.clone();
	}

	public String[] getEditFieldList()
	{
		return _editList.clone();
	}

	public String[] getProductionSearchFieldList()
	{
		return _productionSearchList.clone();
	}

	/**
	 * Comma separated list, blanks trimmed, empty entries dropped.
	 */
	public static List<String> splitList(String text)
	{
		List<String> retVal = new ArrayList<String>();
		if (text != null)
		{
			for (String part : text.split(","))
			{
				part = part.trim();
				if (part.length() > 0)
				{
					retVal.add(part);
				}
			}
		}
		return retVal;
	}

	private static final int SEARCH_LIST = 0;
	private static final int DISPLAY_LIST = 1;
	private static final int EDIT_LIST = 2;

	private static String[] listOrDefault(String text, Table table, int kind)
	{
		List<String> names = new ArrayList<String>();
		if (text != null)
		{
			for (String name : splitList(text))
			{
				if (table.getField(name) != null)
				{
					names.add(name.toLowerCase(Locale.ROOT));
				}
			}
		}
		else
		{
			for (Field field : table.getFields())
			{
				boolean include;
				switch (kind)
				{
					case SEARCH_LIST:
						include = field.getSearchType() != SEARCH_NONE;
						break;
					case DISPLAY_LIST:
						include = field.canView();
						break;
					default:
						include = field.canEditPhotos() || field.canEditText() || field.canEditOther();
				}
				if (include)
				{
					names.add(field.getName());
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	private static int defaultLength(int type)
	{
		switch (type)
		{
			case TYPE_INTEGER:
				return 10;
			case TYPE_NUMBER:
				return 24;
			case TYPE_DATE:
			case TYPE_JULIAN:
				return 10;
			case TYPE_DATETIME:
				return 19;
			case TYPE_BOOLEAN:
				return 5;
			default:
				return 255;
		}
	}

	private static int defaultSearchType(int type)
	{
		switch (type)
		{
			case TYPE_INTEGER:
			case TYPE_NUMBER:
				return SEARCH_INTRANGE;
			case TYPE_DATE:
			case TYPE_JULIAN:
				return SEARCH_DATE;
			case TYPE_DATETIME:
				return SEARCH_DATETIME;
			case TYPE_BOOLEAN:
				return SEARCH_THREESTATE;
			case TYPE_BINARY:
				return SEARCH_NONE;
			default:
				return SEARCH_CHAR;
		}
	}

	private static int indexOf(String[] names, String name, int fallback)
	{
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].equalsIgnoreCase(name.trim()))
			{
				return i;
			}
		}
		return fallback;
	}

	static int parseInt(String text, int fallback)
	{
		if (text == null)
		{
			return fallback;
		}
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException nfe)
		{
			return fallback;
		}
	}

	private final List<String> _tableNames = new ArrayList<String>();
	private final Map<String, Table> _tables = new LinkedHashMap<String, Table>();
	private String[] _searchList;
	private String[] _displayList;
	private String[] _editList;
	private String[] _productionSearchList;
}
