// Stand-in (not project code): plain-file storage of the stand-in archive that replaces the archive
// server behind MOMerlinCoreJni; reads and writes UTF-8 .properties files keeping their key order.
package standin.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Ordered, UTF-8 .properties files. Long text values are written over several lines (escaped line
 * breaks followed by line continuations) so stories stay readable in the file.
 */
public final class PropertiesFile
{
	private PropertiesFile()
	{
	}

	/**
	 * Reads the file into an ordered map; a missing file gives an empty map.
	 */
	public static LinkedHashMap<String, String> read(File file) throws IOException
	{
		final LinkedHashMap<String, String> retVal = new LinkedHashMap<String, String>();
		if (!file.isFile())
		{
			return retVal;
		}
		Properties props = new Properties()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized Object put(Object key, Object value)
			{
				retVal.put((String) key, (String) value);
				return super.put(key, value);
			}
		};
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			props.load(in);
		}
		return retVal;
	}

	/**
	 * Writes the map with the given header comment lines (each prefixed with "# "), replacing the
	 * file atomically where the file system allows.
	 */
	public static void write(File file, String[] header, Map<String, String> values) throws IOException
	{
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("Cannot create folder " + dir);
		}
		File tmp = new File(dir, file.getName() + ".tmp");
		try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))
		{
			for (String line : header)
			{
				out.write("# ");
				out.write(line);
				out.write('\n');
			}
			for (Map.Entry<String, String> entry : values.entrySet())
			{
				if (entry.getValue() == null)
				{
					continue;
				}
				out.write(escapeKey(entry.getKey()));
				out.write('=');
				out.write(escapeValue(entry.getValue()));
				out.write('\n');
			}
		}
		try
		{
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		}
		catch (IOException ioe)
		{
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static String escapeKey(String key)
	{
		StringBuilder buff = new StringBuilder(key.length() + 8);
		for (int i = 0; i < key.length(); i++)
		{
			char c = key.charAt(i);
			switch (c)
			{
				case ' ':
				case '=':
				case ':':
				case '\\':
					buff.append('\\').append(c);
					break;
				case '#':
				case '!':
					if (i == 0)
					{
						buff.append('\\');
					}
					buff.append(c);
					break;
				default:
					appendChar(buff, c);
			}
		}
		return buff.toString();
	}

	static String escapeValue(String value)
	{
		StringBuilder buff = new StringBuilder(value.length() + 16);
		boolean atLineStart = true;
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (atLineStart && (c == ' ' || c == '\t'))
			{
				// leading blanks of a value or of a continuation line would be dropped by the reader
				buff.append(c == ' ' ? "\\ " : "\\t");
				continue;
			}
			atLineStart = false;
			switch (c)
			{
				case '\\':
					buff.append("\\\\");
					break;
				case '\n':
					if (i + 1 < value.length())
					{
						buff.append("\\n\\\n");
						atLineStart = true;
					}
					else
					{
						buff.append("\\n");
					}
					break;
				case '\r':
					buff.append("\\r");
					break;
				case '\t':
					buff.append("\\t");
					break;
				default:
					appendChar(buff, c);
			}
		}
		return buff.toString();
	}

	private static void appendChar(StringBuilder buff, char c)
	{
		if (c < 0x20 || c == 0x7f)
		{
			buff.append(String.format("\\u%04x", (int) c));
		}
		else
		{
			buff.append(c);
		}
	}
}
