// Stand-in (not project code): image handling of the stand-in archive that replaces the archive server
// behind MOMerlinCoreJni: image sizes of records and JPEG thumbnails/previews scaled from record images.
package standin.archive;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Reads image sizes (without decoding the pixels) and makes JPEG thumbnails that fit a square of a
 * given size, turned by the rotation in the record's bitflags (the low two bits: quarter turns
 * clockwise, as MOMerThumbnailManager computes them).
 */
public final class ImageSupport
{
	private ImageSupport()
	{
	}

	/**
	 * Pixel size of the image file, or null when it is not a readable image. Cached by path and
	 * modification time.
	 */
	public static Dimension imageSize(File file)
	{
		if (file == null || !file.isFile())
		{
			return null;
		}
		String key = file.getAbsolutePath() + "@" + file.lastModified();
		Dimension cached = _sizes.get(key);
		if (cached != null)
		{
			return (cached.width < 0) ? null : cached;
		}
		Dimension retVal = null;
		try (ImageInputStream in = ImageIO.createImageInputStream(file))
		{
			if (in != null)
			{
				Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
				if (readers.hasNext())
				{
					ImageReader reader = readers.next();
					try
					{
						reader.setInput(in, true, true);
						retVal = new Dimension(reader.getWidth(0), reader.getHeight(0));
					}
					finally
					{
						reader.dispose();
					}
				}
			}
		}
		catch (IOException ioe)
		{
			retVal = null;
		}
		_sizes.put(key, (retVal == null) ? new Dimension(-1, -1) : retVal);
		return retVal;
	}

	/**
	 * A JPEG of the image scaled to fit maxSize x maxSize (never enlarged), turned by the bitflags' rotation.
	 */
	public static byte[] thumbnailJpeg(File file, int maxSize, int bitflags) throws IOException
	{
		BufferedImage source = ImageIO.read(file);
		if (source == null)
		{
			throw new IOException("Not a readable image: " + file);
		}
		int quarterTurns = bitflags & 3;
		int w = source.getWidth();
		int h = source.getHeight();
		double scale = Math.min(1.0, Math.min((double) maxSize / w, (double) maxSize / h));
		int tw = Math.max(1, (int) Math.round(w * scale));
		int th = Math.max(1, (int) Math.round(h * scale));
		boolean swap = (quarterTurns % 2) == 1;
		BufferedImage target = new BufferedImage(swap ? th : tw, swap ? tw : th, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		try
		{
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, target.getWidth(), target.getHeight());
			g.translate(target.getWidth() / 2.0, target.getHeight() / 2.0);
			g.rotate(Math.toRadians(90 * quarterTurns));
			g.drawImage(source, -tw / 2, -th / 2, tw, th, null);
		}
		finally
		{
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(16384);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
		{
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(0.85f);
			writer.write(null, new IIOImage(target, null, null), param);
		}
		finally
		{
			writer.dispose();
		}
		return out.toByteArray();
	}

	private static final Map<String, Dimension> _sizes = new ConcurrentHashMap<String, Dimension>();
}
