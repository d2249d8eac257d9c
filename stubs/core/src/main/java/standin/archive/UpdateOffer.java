// Stand-in (not project code): the application update that the archive offers through the update-server
// stand-in (com.dalnefen.merlinupdateserver.MOMUSRmiUpdateServer), which replaces the update server the
// client's MOMCAppUpdater asks.
package standin.archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The archive's updates.properties:
 * <pre>
 * title    the specification title of the application the update is for (MerlinClient)
 * version  the package version the update brings, e.g. 1.1
 * files    the names of its files, separated by spaces; each lies in the archive's updates/ folder and is
 *          served over HTTP as /updates/&lt;name&gt;
 * </pre>
 * No file (as in the sample archive), or one without a version, offers no update.
 */
public final class UpdateOffer
{
	/** URL path prefix under which the thumbnail server serves the offered files. */
	public static final String URL_PATH = "/updates/";

	/**
	 * The update the archive offers, or null when it offers none.
	 */
	public static UpdateOffer read(Archive archive) throws IOException
	{
		Map<String, String> values = PropertiesFile.read(new File(archive.getFolder(), "updates.properties"));
		String version = values.getOrDefault("version", "").trim();
		if (version.length() == 0)
		{
			return null;
		}
		List<String> files = new ArrayList<String>();
		for (String name : values.getOrDefault("files", "").trim().split("\\s+"))
		{
			if (name.length() > 0)
			{
				files.add(name);
			}
		}
		return new UpdateOffer(values.getOrDefault("title", "").trim(), version, files);
	}

	/**
	 * The offered file of that name in the archive's updates/ folder, or null when there is none.
	 */
	public static File offeredFile(Archive archive, String name)
	{
		File file = new File(new File(archive.getFolder(), "updates"), name);
		return (name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && file.isFile()) ? file : null;
	}

	private UpdateOffer(String title, String version, List<String> files)
	{
		_title = title;
		_version = version;
		_files = files;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getVersion()
	{
		return _version;
	}

	public List<String> getFiles()
	{
		return _files;
	}

	private final String _title;
	private final String _version;
	private final List<String> _files;
}
