// Stand-in (not project code): the input queues of the stand-in archive that replaces the archive server
// behind MOMerlinCoreJni: a file sent to a queue becomes a new record, or replaces a record's file.
package standin.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The archive's input: the queue names are the list <code>input.queues</code> of archive.properties. An
 * upload needs the privilege upload. The file is copied into the archive's images folder (a folder is
 * first packed into a ZIP file); a new record gets the object type whose MIME type fits the file, the
 * file name as object name (cobject205), the file as hires, the text of a text file in the text field,
 * and the sent metadata in the record fields of the same names. A replacement stores the new file in
 * the record (type, hires, text) and counts up its revision (revcount).
 */
public final class Input
{
	/** The server refused the file (queue, privilege, file or record). */
	public static final int REFUSED = 4005;
	/** A folder could not be packed. */
	public static final int ZIP_FAILED = 4006;

	/**
	 * Told the bytes copied so far; returns true to cancel the upload.
	 */
	public interface Progress
	{
		boolean copied(long done, long total);
	}

	public Input(Archive archive)
	{
		_archive = archive;
	}

	/**
	 * The input queues, in the order archive.properties lists them.
	 */
	public List<String> queueNames() throws ArchiveException
	{
		try
		{
			Map<String, String> settings = PropertiesFile.read(new File(_archive.getFolder(), "archive.properties"));
			return Schema.splitList(settings.get("input.queues"));
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.ARCHIVE_UNAVAILABLE, "Could not read the archive settings: " + ioe.getMessage(), ioe);
		}
	}

	/**
	 * Takes in the local file for the user: into the queue as a new record (replaceId 0), else as the new
	 * file of record replaceId. Returns the record's id.
	 */
	public long upload(User user, File local, String queue, Map<String, String> metadata, long replaceId,
			Progress progress) throws ArchiveException
	{
		if (!user.hasPrivilege("upload"))
		{
			throw new ArchiveException(REFUSED, "User " + user.getName() + " may not send files to the archive.");
		}
		if (replaceId == 0 && findQueue(queue) == null)
		{
			throw new ArchiveException(REFUSED, "The archive has no input queue " + queue + ".");
		}
		if (replaceId != 0 && !_archive.hasRecord(replaceId))
		{
			throw new ArchiveException(REFUSED, "Record " + replaceId + " does not exist.");
		}
		if (local == null || !local.exists())
		{
			throw new ArchiveException(REFUSED, "There is no file " + local + ".");
		}
		File packed = null;
		try
		{
			File source = local;
			if (local.isDirectory())
			{
				packed = zipFolder(local);
				source = packed;
			}
			File stored = copyIntoImages(source, progress);
			Map<String, String> values = new LinkedHashMap<String, String>();
			Datatype type = datatypeFor(stored);
			putField(values, "datatype", (type == null) ? "" : type.getCode().trim());
			putField(values, "hires", "images/" + stored.getName());
			if (type != null && Archive.recordKind(type.getCode()).equals("text"))
			{
				putField(values, "text", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
			}
			if (replaceId != 0)
			{
				Map<String, String> old = _archive.recordValues(replaceId);
				putField(values, "revcount", Integer.toString(Schema.parseInt(old.get("revcount"), 1) + 1));
				_archive.storeServerValues(replaceId, values);
				return replaceId;
			}
			putField(values, "cobject205", source.getName());
			if (metadata != null)
			{
				for (Map.Entry<String, String> e : metadata.entrySet())
				{
					putField(values, e.getKey().toLowerCase(Locale.ROOT), e.getValue());
				}
			}
			return _archive.createRecord(values);
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(Status.WRITE_FAILED, "Could not take in " + local + ": " + ioe.getMessage(), ioe);
		}
		finally
		{
			if (packed != null)
			{
				packed.delete();
			}
		}
	}

	private String findQueue(String name) throws ArchiveException
	{
		for (String queue : queueNames())
		{
			if (queue.equalsIgnoreCase(name))
			{
				return queue;
			}
		}
		return null;
	}

	/** Sets a value of a record field the schema has; other names are left out. */
	private void putField(Map<String, String> values, String field, String value)
	{
		if (value != null && _archive.getSchema().getRecordTable().getField(field) != null)
		{
			values.put(field, value);
		}
	}

	/**
	 * The object type whose MIME type is the file's, else one of the same kind (image, text, ...), else
	 * the one for any bytes (application/octet-stream).
	 */
	private Datatype datatypeFor(File file)
	{
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		if (mime == null)
		{
			mime = "application/octet-stream";
		}
		String kind = mime.substring(0, mime.indexOf('/') + 1);
		Datatype sameKind = null;
		Datatype anyBytes = null;
		for (Datatype type : _archive.getDatatypes())
		{
			if (type.getMimeType().equalsIgnoreCase(mime))
			{
				return type;
			}
			if (sameKind == null && type.getMimeType().toLowerCase(Locale.ROOT).startsWith(kind))
			{
				sameKind = type;
			}
			if (anyBytes == null && type.getMimeType().equalsIgnoreCase("application/octet-stream"))
			{
				anyBytes = type;
			}
		}
		return (sameKind != null) ? sameKind : anyBytes;
	}

	private File zipFolder(File folder) throws ArchiveException
	{
		try
		{
			File zip = new File(Files.createTempDirectory("standin-input").toFile(), folder.getName() + ".zip");
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
			{
				addToZip(out, folder, folder.getName() + "/");
			}
			zip.getParentFile().deleteOnExit();
			return zip;
		}
		catch (IOException ioe)
		{
			throw new ArchiveException(ZIP_FAILED, "Could not pack the folder " + folder + ": " + ioe.getMessage(), ioe);
		}
	}

	private static void addToZip(ZipOutputStream out, File folder, String prefix) throws IOException
	{
		out.putNextEntry(new ZipEntry(prefix));
		out.closeEntry();
		File[] items = folder.listFiles();
		if (items == null)
		{
			throw new IOException("Cannot list " + folder);
		}
		for (File item : items)
		{
			if (item.isDirectory())
			{
				addToZip(out, item, prefix + item.getName() + "/");
			}
			else
			{
				out.putNextEntry(new ZipEntry(prefix + item.getName()));
				Files.copy(item.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/**
	 * Copies the file into the images folder under a name no other file there has, telling the progress.
	 */
	private File copyIntoImages(File source, Progress progress) throws IOException, ArchiveException
	{
		File images = new File(_archive.getFolder(), "images");
		if (!images.isDirectory() && !images.mkdirs())
		{
			throw new IOException("Cannot make " + images);
		}
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		String base = (dot > 0) ? name.substring(0, dot) : name;
		String ext = (dot > 0) ? name.substring(dot) : "";
		File target = new File(images, name);
		for (int n = 2; !target.createNewFile(); n++)
		{
			target = new File(images, base + "-" + n + ext);
		}
		long total = source.length();
		long done = 0;
		boolean ok = false;
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target))
		{
			byte[] buff = new byte[65536];
			for (int count; (count = in.read(buff)) > 0;)
			{
				out.write(buff, 0, count);
				done += count;
				if (progress != null && progress.copied(done, total))
				{
					throw new ArchiveException(Status.USER_CANCELED, "The upload of " + source + " was canceled.");
				}
			}
			ok = true;
		}
		finally
		{
			if (!ok)
			{
				target.delete();
			}
		}
		return target;
	}

	private final Archive _archive;
}
