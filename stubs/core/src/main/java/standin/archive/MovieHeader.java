// Stand-in (not project code): reads what the archive server behind MOMerlinCoreJni kept as a video
// record's proxy metadata (VideoMeta), and what the QuickTime stand-in (MOQTWin32Movie) reads when it
// opens a movie: frame size and duration, from the movie file's header.
package standin.archive;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The duration and frame size of a QuickTime/MPEG-4 movie file: the movie header (moov/mvhd) and the
 * first track header with a frame (moov/trak/tkhd).
 */
public final class MovieHeader
{
	/**
	 * The header of the file, or null when it is no readable movie.
	 */
	public static MovieHeader read(File file)
	{
		if (file == null || !file.isFile())
		{
			return null;
		}
		try (InputStream in = new FileInputStream(file))
		{
			return read(in, Long.MAX_VALUE);
		}
		catch (IOException ioe)
		{
			return null;
		}
	}

	/**
	 * The header of a movie read from its start, or null when the bytes are no movie or more than
	 * maxSkip bytes come before its moov atom.
	 */
	public static MovieHeader read(InputStream source, long maxSkip) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(source));
		long skipped = 0;
		while (true)
		{
			long[] atom = readAtomHeader(in);
			if (atom == null)
			{
				return null;
			}
			if (atom[1] == MOOV)
			{
				MovieHeader retVal = new MovieHeader();
				return retVal.readAtoms(in, atom[0]) ? retVal : null;
			}
			skipped += atom[0];
			if (atom[0] == Long.MAX_VALUE || skipped > maxSkip)
			{
				return null;
			}
			in.skipNBytes(atom[0]);
		}
	}

	private MovieHeader()
	{
	}

	/** Seconds. */
	public double getDuration()
	{
		return _duration;
	}

	/** Pixels; 0 for a movie without a picture. */
	public int getWidth()
	{
		return _width;
	}

	public int getHeight()
	{
		return _height;
	}

	private boolean readAtoms(DataInputStream in, long length) throws IOException
	{
		boolean retVal = false;
		while (length >= 8)
		{
			long[] atom = readAtomHeader(in);
			if (atom == null || atom[0] > length - atom[2])
			{
				return retVal;
			}
			length -= atom[0] + atom[2];
			if (atom[1] == TRAK)
			{
				retVal |= readAtoms(in, atom[0]);
			}
			else if ((atom[1] == MVHD || atom[1] == TKHD) && atom[0] <= 256)
			{
				ByteBuffer body = ByteBuffer.wrap(in.readNBytes((int)atom[0]));
				int version = body.get(0);
				if (atom[1] == MVHD && body.limit() >= (version == 1 ? 32 : 20))
				{
					body.position(version == 1 ? 20 : 12);
					long timeScale = body.getInt() & 0xffffffffL;
					long duration = (version == 1) ? body.getLong() : (body.getInt() & 0xffffffffL);
					_duration = (timeScale > 0) ? (double)duration / timeScale : 0.0;
					retVal = true;
				}
				else if (atom[1] == TKHD && _width == 0 && body.limit() >= (version == 1 ? 96 : 84))
				{
					body.position(version == 1 ? 88 : 76);
					_width = body.getInt() >>> 16;
					_height = body.getInt() >>> 16;
				}
			}
			else
			{
				in.skipNBytes(atom[0]);
			}
		}
		return retVal;
	}

	/**
	 * {body size, type, header size} of the next atom (body size Long.MAX_VALUE: to the end of the
	 * file), or null at the end or when the bytes are no atom.
	 */
	private static long[] readAtomHeader(DataInputStream in) throws IOException
	{
		long size;
		int type;
		try
		{
			size = in.readInt() & 0xffffffffL;
			type = in.readInt();
		}
		catch (EOFException e)
		{
			return null;
		}
		for (int shift = 0; shift < 32; shift += 8)
		{
			int c = (type >>> shift) & 0xff;
			if (c < 0x20 || c > 0x7e)
			{
				return null;
			}
		}
		long header = 8;
		if (size == 1)
		{
			size = in.readLong();
			header = 16;
		}
		else if (size == 0)
		{
			return new long[] { Long.MAX_VALUE, type, header };
		}
		return (size < header) ? null : new long[] { size - header, type, header };
	}

	private static final int MOOV = 0x6d6f6f76;
	private static final int TRAK = 0x7472616b;
	private static final int MVHD = 0x6d766864;
	private static final int TKHD = 0x746b6864;

	private double _duration;
	private int _width;
	private int _height;
}
