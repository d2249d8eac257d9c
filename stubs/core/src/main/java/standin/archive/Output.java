// Stand-in (not project code): output of records from the stand-in archive that replaces the archive
// server behind MOMerlinCoreJni: the remote output targets (output.properties), delivery of a record's
// file to a target folder, and download of it to a local file.
package standin.archive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * output.properties (optional: an archive without it has no remote targets):
 * <pre>
 * targets=Web,Print          the remote output targets, in menu order
 * Print.production=PAGES     a target's production class (optional)
 * production.PAGES.parameters=imagename,pub_date   the parameters of a production class
 * </pre>
 * A record's file is its image (field hires) or, for a text record without one, its text (field
 * text). Output to a target copies the file to delivery/&lt;target&gt;/&lt;name&gt; in the archive folder and
 * writes the request beside it (&lt;name&gt;.request.properties: record, user, time, the crop and the
 * clip or marker the client sent, production parameters). Output and download need the privilege
 * output, and are refused for a record another user has reserved (lockedby, until lockdate if any).
 * Output without a target goes to the delivery drop, the folder delivery/ itself.
 */
public final class Output
{
	/**
	 * Told how far a download got; returns true to cancel it.
	 */
	public interface Progress
	{
		boolean progress(long done, long total);
	}

	Output(Archive archive)
	{
		_archive = archive;
	}

	public synchronized List<String> targets() throws ArchiveException
	{
		return Schema.splitList(settings().get("targets"));
	}

	/** The production class of the target, or null. */
	public synchronized String productionClass(String target) throws ArchiveException
	{
		String name = findTarget(target);
		String retVal = (name == null) ? null : settings().get(name + ".production");
		return (retVal == null || retVal.trim().isEmpty()) ? null : retVal.trim();
	}

	/** The parameters of the production class (empty when unknown). */
	public synchronized List<String> productionParameters(String productionClass) throws ArchiveException
	{
		return Schema.splitList(settings().get("production." + productionClass + ".parameters"));
	}

	/**
	 * Delivers the record's file to the target (none: the delivery drop, the delivery folder itself)
	 * under the name, its request with the edits (crop, clip or marker); returns the delivered file.
	 */
	public File deliver(User user, long id, String target, String name, Map<String, String> edits, String productionId,
			Map<String, String> productionParams) throws ArchiveException
	{
		File dir = new File(_archive.getFolder(), "delivery");
		if (target != null && target.trim().length() > 0)
		{
			String targetName;
			synchronized (this)
			{
				targetName = findTarget(target);
			}
			if (targetName == null)
			{
				throw new ArchiveException(Status.NOT_FOUND, "There is no output target " + target + ".");
			}
			dir = new File(dir, safeName(targetName));
		}
		File file = new File(dir, safeName(name));
		copy(user, id, file, null);
		Map<String, String> request = new LinkedHashMap<String, String>();
		request.put("record", Long.toString(id));
		request.put("user", user.getName());
		request.put("time", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		request.putAll(edits);
		if (productionParams != null)
		{
			request.put("production.id", (productionId == null) ? "" : productionId);
			for (Map.Entry<String, String> e : productionParams.entrySet())
			{
				request.put("production." + e.getKey(), e.getValue());
			}
		}
		try
		{
			PropertiesFile.write(new File(dir, file.getName() + ".request.properties"), new String[]
				{
					"Stand-in archive (replaces the archive server behind MOMerlinCoreJni): output request."
				}, request);
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.WRITE_FAILED, "Could not write the output request: " + ioe.getMessage(), ioe);
		}
		return file;
	}

	/**
	 * Copies the record's file to the local file, telling the progress; a canceled copy is removed.
	 *
	 * @throws ArchiveException (1002) when the progress asks to cancel
	 */
	public void download(User user, long id, File to, Progress progress) throws ArchiveException
	{
		copy(user, id, to, progress);
	}

	// ------------------------------------------------------------------------------------------

	private void copy(User user, long id, File to, Progress progress) throws ArchiveException
	{
		if (!user.hasPrivilege("output"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + user.getName() + " may not output records.");
		}
		Map<String, String> values = _archive.recordValues(id);
		if (values == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "Record " + id + " does not exist.");
		}
		String lockedBy = values.getOrDefault("lockedby", "").trim();
		LocalDateTime until = DateCondition.parse(values.get("lockdate"));
		if (!lockedBy.isEmpty() && !lockedBy.equalsIgnoreCase(user.getName())
				&& (until == null || !until.toLocalDate().isBefore(LocalDate.now())))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "Record " + id + " is reserved by " + lockedBy
					+ ((until == null) ? "." : " until " + until.toLocalDate() + "."));
		}
		File image = _archive.imageFile(values.get("hires"));
		String text = values.get("text");
		if (image == null && (text == null || text.isEmpty()))
		{
			throw new ArchiveException(Status.NOT_FOUND, "Record " + id + " has no file to output.");
		}
		File dir = to.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
		{
			throw new ArchiveException(Status.WRITE_FAILED, "Cannot create folder " + dir);
		}
		boolean done = false;
		try (InputStream in = (image != null) ? new FileInputStream(image)
				: new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
				OutputStream out = new FileOutputStream(to))
		{
			long total = (image != null) ? image.length() : text.getBytes(StandardCharsets.UTF_8).length;
			long count = 0;
			byte[] buff = new byte[16384];
			for (int n; (n = in.read(buff)) > 0;)
			{
				out.write(buff, 0, n);
				count += n;
				if (progress != null && progress.progress(count, total))
				{
					throw new ArchiveException(Status.USER_CANCELED, "The download of record " + id + " was canceled.");
				}
			}
			done = true;
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.WRITE_FAILED, "Could not write " + to + ": " + ioe.getMessage(), ioe);
		}
		finally
		{
			if (!done)
			{
				to.delete();
			}
		}
	}

	/** The target's name as output.properties writes it (case ignored), or null. */
	private String findTarget(String target) throws ArchiveException
	{
		for (String name : targets())
		{
			if (name.equalsIgnoreCase(target == null ? "" : target.trim()))
			{
				return name;
			}
		}
		return null;
	}

	/** The name without folder parts, so files stay inside their folder. */
	private static String safeName(String name)
	{
		String retVal = (name == null) ? "" : name.replace('/', '_').replace('\\', '_').trim();
		return (retVal.isEmpty() || retVal.equals(".") || retVal.equals("..")) ? "_" : retVal;
	}

	private Map<String, String> settings() throws ArchiveException
	{
		if (_settings == null)
		{
			File file = new File(_archive.getFolder(), "output.properties");
			try
			{
				_settings = PropertiesFile.read(file);
			}
			catch (IOException ioe)
			{
				throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "Could not read " + file + ": " + ioe.getMessage(), ioe);
			}
		}
		return _settings;
	}

	private final Archive _archive;
	private Map<String, String> _settings;
}
