// Stand-in (not project code): an object type ("datatype") of the stand-in archive that replaces the
// archive server behind MOMerlinCoreJni; read from datatypes.properties in the archive folder.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An object type. The 4-character code is what records store in their datatype field (a CHAR(4)
 * column: codes are padded with blanks and compared without trailing blanks; the photo code is four
 * blanks).
 * <p>
 * datatypes.properties:
 * <pre>
 * types=Photo,Graphic,Text,Video
 * Photo.code=            (blank: photos)
 * Photo.mime=image/jpeg
 * Photo.order=1
 * Photo.comment=Photographs
 * </pre>
 */
public final class Datatype
{
	public static List<Datatype> load(File file) throws IOException
	{
		Map<String, String> props = PropertiesFile.read(file);
		List<Datatype> retVal = new ArrayList<Datatype>();
		int order = 0;
		for (String name : Schema.splitList(props.get("types")))
		{
			order++;
			Datatype type = new Datatype();
			type._name = name;
			type._code = padCode(props.getOrDefault(name + ".code", ""));
			type._mimeType = props.getOrDefault(name + ".mime", "");
			type._displayOrder = Schema.parseInt(props.get(name + ".order"), order);
			type._comment = props.getOrDefault(name + ".comment", "");
			retVal.add(type);
		}
		return Collections.unmodifiableList(retVal);
	}

	static String padCode(String code)
	{
		StringBuilder buff = new StringBuilder(code);
		while (buff.length() < 4)
		{
			buff.append(' ');
		}
		return buff.toString();
	}

	/**
	 * Whether a record's datatype field value is of this type (CHAR comparison, case ignored).
	 */
	public boolean matchesCode(String recordCode)
	{
		String value = (recordCode == null) ? "" : recordCode;
		return stripTrailing(value).equalsIgnoreCase(stripTrailing(_code));
	}

	private static String stripTrailing(String text)
	{
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == ' ')
		{
			end--;
		}
		return text.substring(0, end);
	}

	public String getName()
	{
		return _name;
	}

	public String getCode()
	{
		return _code;
	}

	public String getMimeType()
	{
		return _mimeType;
	}

	public int getDisplayOrder()
	{
		return _displayOrder;
	}

	public String getComment()
	{
		return _comment;
	}

	private String _name;
	private String _code;
	private String _mimeType;
	private int _displayOrder;
	private String _comment;
}
