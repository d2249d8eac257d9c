// Stand-in (not project code): the natives of MOMerThumbCache from the missing library MOMerlinCoreJni:
// the process-wide thumbnail file cache of the legacy thumbnail fetcher.
package com.dalnefen.merlin.core.jni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in natives of {@link MOMerThumbCache}: thumbnails are files named after server, record id,
 * bitflags and version in the cache folder (the given one, else ~/.cache/MerlinThumbCache); with a size
 * limit the oldest files are removed when a store goes over it.
 */
final class MOMerThumbCacheStandIn
{
	private MOMerThumbCacheStandIn()
	{
	}

	static synchronized boolean nativeInit(String cacheDir)
	{
		File dir = (cacheDir != null) ? new File(cacheDir)
				: new File(new File(System.getProperty("user.home"), ".cache"), "MerlinThumbCache");
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			System.err.println("[standin] cannot create the thumbnail cache folder " + dir);
			return false;
		}
		_cacheDir = dir;
		return true;
	}

	static synchronized void nativeClose()
	{
		_cacheDir = null;
	}

	static synchronized void nativeSetCacheMaxBytes(long maxBytes)
	{
		_maxBytes = maxBytes;
	}

	static synchronized boolean nativeCacheThumb(String serverName, String filePath, long identifier, int inBitFlags,
			long inVersion, byte[] theThumb, int thumbLen, StringBuffer outPath)
	{
		File file = fileFor(serverName, filePath, identifier, inBitFlags, inVersion);
		if (file == null || theThumb == null)
		{
			return false;
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(theThumb, 0, Math.min(thumbLen, theThumb.length));
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] cannot store thumbnail " + file + ": " + ioe.getMessage());
			return false;
		}
		trimToLimit(file);
		outPath.append(file.getAbsolutePath());
		return true;
	}

	private static File fileFor(String serverName, String filePath, long identifier, int bitFlags, long version)
	{
		if (_cacheDir == null)
		{
			return null;
		}
		String ext = ".jpg";
		if (filePath != null)
		{
			String name = new File(filePath).getName();
			int dot = name.lastIndexOf('.');
			if (dot >= 0 && dot < name.length() - 1)
			{
				ext = name.substring(dot);
			}
		}
		return new File(new File(_cacheDir, safe(serverName)), identifier + "_" + bitFlags + "_" + version + ext);
	}

	private static void trimToLimit(File keep)
	{
		if (_maxBytes <= 0)
		{
			return;
		}
		File[] dirs = _cacheDir.listFiles(File::isDirectory);
		if (dirs == null)
		{
			return;
		}
		java.util.List<File> files = new java.util.ArrayList<File>();
		long total = 0;
		for (File dir : dirs)
		{
			File[] inDir = dir.listFiles(File::isFile);
			if (inDir != null)
			{
				for (File f : inDir)
				{
					files.add(f);
					total += f.length();
				}
			}
		}
		File[] sorted = files.toArray(new File[files.size()]);
		Arrays.sort(sorted, Comparator.comparingLong(File::lastModified));
		for (int i = 0; i < sorted.length && total > _maxBytes; i++)
		{
			if (!sorted[i].equals(keep))
			{
				long len = sorted[i].length();
				if (sorted[i].delete())
				{
					total -= len;
				}
			}
		}
	}

	private static String safe(String name)
	{
		if (name == null || name.length() == 0)
		{
			return "_";
		}
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static File _cacheDir;
	private static long _maxBytes;
}
