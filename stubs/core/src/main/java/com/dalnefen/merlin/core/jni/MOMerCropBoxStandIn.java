// Stand-in (not project code): the natives of MOMerCropBox from the missing library MOMerlinCoreJni:
// a crop of an image (edges, rotation, locks, crop and resample resolutions) and its hex crop spec.
package com.dalnefen.merlin.core.jni;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in natives of {@link MOMerCropBox}. The edges (left, top, width, height) are kept as positions
 * in the image's own pixels, each with the unit it was given in; measurements are converted at the
 * crop resolution (the pixels per unit of the image), so changing that resolution keeps the cropped
 * part of the picture. The rotation is in degrees. The hex crop spec is the hexadecimal form of the
 * UTF-8 text <code>crop1;&lt;image width&gt;;&lt;image height&gt;;&lt;left&gt;,&lt;unit&gt;;&lt;top&gt;,&lt;unit&gt;;
 * &lt;width&gt;,&lt;unit&gt;;&lt;height&gt;,&lt;unit&gt;;&lt;rotation&gt;;&lt;crop resolution&gt;,&lt;unit&gt;;
 * &lt;resample resolution&gt;,&lt;unit&gt;;&lt;flags&gt;</code> (edges in image pixels; flags: 1 resample,
 * 2 width locked, 4 height locked, 8 resampled horizontal pixels, 16 resampled vertical pixels).
 */
final class MOMerCropBoxStandIn
{
	private MOMerCropBoxStandIn()
	{
	}

	static final int LEFT = 0;
	static final int TOP = 1;
	static final int WIDTH = 2;
	static final int HEIGHT = 3;

	private static final String SPEC_TAG = "crop1";

	/**
	 * The native crop box.
	 */
	static final class CropBoxState
	{
		CropBoxState(MOMerMeasurementPrefsStandIn.MeasurementPrefsState prefs)
		{
			this.prefs = prefs;
			cropResolution = prefs.resolution();
			cropResolutionUnit = prefs.resolutionUnit();
			resampleResolution = cropResolution;
			resampleResolutionUnit = cropResolutionUnit;
			for (int i = 0; i < units.length; i++)
			{
				units[i] = cropResolutionUnit;
			}
		}

		final MOMerMeasurementPrefsStandIn.MeasurementPrefsState prefs;
		long hiresWidth;
		long hiresHeight;
		/** Left, top, width, height in image pixels, and the unit each was given in. */
		final double[] edges = new double[4];
		final int[] units = new int[4];
		boolean lockWidth;
		boolean lockHeight;
		double rotation;
		boolean resample;
		double cropResolution;
		int cropResolutionUnit;
		double resampleResolution;
		int resampleResolutionUnit;
		boolean useResampledHorizPixels;
		boolean useResampledVertPixels;

		double cropDotsPerInch()
		{
			if (cropResolution > 0.0 && cropResolutionUnit != MOIMerUnitConstants.kUnitPixels)
			{
				return cropResolution / prefs.inchesPerUnit(cropResolutionUnit, null);
			}
			return prefs.resolution() / prefs.inchesPerUnit(prefs.resolutionUnit(), null);
		}

		/**
		 * An uncropped box over a whole image of the size (turned by the quarter turns in the low two
		 * bits of bitflags, as the image is shown), measured in the unit of the crop resolution.
		 */
		synchronized void initForImage(long width, long height, long bitFlags)
		{
			boolean turned = (bitFlags & 1) != 0;
			hiresWidth = turned ? height : width;
			hiresHeight = turned ? width : height;
			edges[LEFT] = 0.0;
			edges[TOP] = 0.0;
			edges[WIDTH] = hiresWidth;
			edges[HEIGHT] = hiresHeight;
			for (int i = 0; i < units.length; i++)
			{
				units[i] = cropResolutionUnit;
			}
			lockWidth = lockHeight = resample = useResampledHorizPixels = useResampledVertPixels = false;
			rotation = 0.0;
			resampleResolution = cropResolution;
			resampleResolutionUnit = cropResolutionUnit;
		}

		synchronized void setEdge(int edge, MOMerMeasurementStandIn.MeasurementState m)
		{
			edges[edge] = m.inches() * cropDotsPerInch();
			units[edge] = m.unit;
		}

		synchronized void getEdge(int edge, MOMerMeasurementStandIn.MeasurementState m)
		{
			synchronized (m)
			{
				m.unit = units[edge];
				m.setInches(edges[edge] / cropDotsPerInch());
			}
		}

		synchronized String hexSpec()
		{
			StringBuilder text = new StringBuilder(SPEC_TAG).append(';').append(hiresWidth).append(';').append(hiresHeight);
			for (int i = 0; i < edges.length; i++)
			{
				text.append(';').append(edges[i]).append(',').append(units[i]);
			}
			text.append(';').append(rotation);
			text.append(';').append(cropResolution).append(',').append(cropResolutionUnit);
			text.append(';').append(resampleResolution).append(',').append(resampleResolutionUnit);
			int flags = (resample ? 1 : 0) | (lockWidth ? 2 : 0) | (lockHeight ? 4 : 0) | (useResampledHorizPixels ? 8 : 0)
					| (useResampledVertPixels ? 16 : 0);
			text.append(';').append(flags);
			StringBuilder retVal = new StringBuilder();
			for (byte b : text.toString().getBytes(StandardCharsets.UTF_8))
			{
				retVal.append(String.format(Locale.ROOT, "%02X", b & 0xff));
			}
			return retVal.toString();
		}

		/**
		 * Takes the crop of a hex spec made for an image of the size and flags; false (and no change)
		 * when the spec cannot be read or was made for an image of another size.
		 */
		synchronized boolean readHexSpec(String hex, long width, long height, long bitFlags)
		{
			String text = fromHex(hex);
			String[] parts = (text == null) ? new String[0] : text.split(";");
			if (parts.length != 11 || !parts[0].equals(SPEC_TAG))
			{
				return false;
			}
			try
			{
				boolean turned = (bitFlags & 1) != 0;
				if (Long.parseLong(parts[1]) != (turned ? height : width) || Long.parseLong(parts[2]) != (turned ? width : height))
				{
					return false;
				}
				double[] newEdges = new double[4];
				int[] newUnits = new int[4];
				for (int i = 0; i < 4; i++)
				{
					String[] pair = parts[3 + i].split(",");
					newEdges[i] = Double.parseDouble(pair[0]);
					newUnits[i] = Integer.parseInt(pair[1]);
				}
				double newRotation = Double.parseDouble(parts[7]);
				String[] crop = parts[8].split(",");
				String[] resampled = parts[9].split(",");
				int flags = Integer.parseInt(parts[10]);
				hiresWidth = Long.parseLong(parts[1]);
				hiresHeight = Long.parseLong(parts[2]);
				System.arraycopy(newEdges, 0, edges, 0, 4);
				System.arraycopy(newUnits, 0, units, 0, 4);
				rotation = newRotation;
				cropResolution = Double.parseDouble(crop[0]);
				cropResolutionUnit = Integer.parseInt(crop[1]);
				resampleResolution = Double.parseDouble(resampled[0]);
				resampleResolutionUnit = Integer.parseInt(resampled[1]);
				resample = (flags & 1) != 0;
				lockWidth = (flags & 2) != 0;
				lockHeight = (flags & 4) != 0;
				useResampledHorizPixels = (flags & 8) != 0;
				useResampledVertPixels = (flags & 16) != 0;
				return true;
			}
			catch (RuntimeException e)
			{
				return false;
			}
		}
	}

	private static String fromHex(String hex)
	{
		if (hex == null || (hex.length() % 2) != 0)
		{
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
			{
				return null;
			}
			bytes[i] = (byte)((high << 4) | low);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static CropBoxState state(long ref)
	{
		return StandInHandles.get(ref, CropBoxState.class);
	}

	private static MOMerMeasurementStandIn.MeasurementState measurement(long ref)
	{
		return MOMerMeasurementStandIn.state(ref);
	}

	static long newNativeReference(MOMerCropBox self, long measurementPrefsRef)
	{
		return StandInHandles.add(new CropBoxState(
				StandInHandles.get(measurementPrefsRef, MOMerMeasurementPrefsStandIn.MeasurementPrefsState.class)));
	}

	static void deleteNativeReference(MOMerCropBox self, long ref)
	{
		StandInHandles.remove(ref);
	}

	static long nativeGetHiresWidth(MOMerCropBox self, long ref)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			return box.hiresWidth;
		}
	}

	static long nativeGetHiresHeight(MOMerCropBox self, long ref)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			return box.hiresHeight;
		}
	}

	static void nativeSetLeft(MOMerCropBox self, long ref, long leftRef)
	{
		state(ref).setEdge(LEFT, measurement(leftRef));
	}

	static void nativeGetLeft(MOMerCropBox self, long ref, long measurementRef)
	{
		state(ref).getEdge(LEFT, measurement(measurementRef));
	}

	static void nativeSetTop(MOMerCropBox self, long ref, long topRef)
	{
		state(ref).setEdge(TOP, measurement(topRef));
	}

	static void nativeGetTop(MOMerCropBox self, long ref, long measurementRef)
	{
		state(ref).getEdge(TOP, measurement(measurementRef));
	}

	static void nativeSetWidth(MOMerCropBox self, long ref, long widthRef)
	{
		state(ref).setEdge(WIDTH, measurement(widthRef));
	}

	static void nativeGetWidth(MOMerCropBox self, long ref, long measurementRef)
	{
		state(ref).getEdge(WIDTH, measurement(measurementRef));
	}

	static void nativeSetHeight(MOMerCropBox self, long ref, long heightRef)
	{
		state(ref).setEdge(HEIGHT, measurement(heightRef));
	}

	static void nativeGetHeight(MOMerCropBox self, long ref, long measurementRef)
	{
		state(ref).getEdge(HEIGHT, measurement(measurementRef));
	}

	static boolean nativeGetLockWidth(MOMerCropBox self, long ref)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			return box.lockWidth;
		}
	}

	static void nativeSetLockWidth(MOMerCropBox self, long ref, boolean isLocked)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			box.lockWidth = isLocked;
		}
	}

	static boolean nativeGetLockHeight(MOMerCropBox self, long ref)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			return box.lockHeight;
		}
	}

	static void nativeSetLockHeight(MOMerCropBox self, long ref, boolean isLocked)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			box.lockHeight = isLocked;
		}
	}

	static void nativeSetRotation(MOMerCropBox self, long ref, double angle)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			box.rotation = angle;
		}
	}

	static double nativeRotation(MOMerCropBox self, long ref)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			return box.rotation;
		}
	}

	static void nativeSetResample(MOMerCropBox self, long ref, boolean flag)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			box.resample = flag;
		}
	}

	static boolean nativeResample(MOMerCropBox self, long ref)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			return box.resample;
		}
	}

	/** A resolution is given as a measurement: the pixel count per its unit. */
	static void nativeGetResampleResolution(MOMerCropBox self, long ref, long measurementRef)
	{
		CropBoxState box = state(ref);
		MOMerMeasurementStandIn.MeasurementState m = measurement(measurementRef);
		synchronized (box)
		{
			synchronized (m)
			{
				m.value = box.resampleResolution;
				m.unit = box.resampleResolutionUnit;
			}
		}
	}

	static void nativeSetResampleResolution(MOMerCropBox self, long ref, long resolutionRef)
	{
		CropBoxState box = state(ref);
		MOMerMeasurementStandIn.MeasurementState m = measurement(resolutionRef);
		synchronized (box)
		{
			synchronized (m)
			{
				box.resampleResolution = m.value;
				box.resampleResolutionUnit = m.unit;
			}
		}
	}

	static void nativeGetCropResolution(MOMerCropBox self, long ref, long measurementRef)
	{
		CropBoxState box = state(ref);
		MOMerMeasurementStandIn.MeasurementState m = measurement(measurementRef);
		synchronized (box)
		{
			synchronized (m)
			{
				m.value = box.cropResolution;
				m.unit = box.cropResolutionUnit;
			}
		}
	}

	static void nativeSetCropResolution(MOMerCropBox self, long ref, long resolutionRef)
	{
		CropBoxState box = state(ref);
		MOMerMeasurementStandIn.MeasurementState m = measurement(resolutionRef);
		synchronized (box)
		{
			synchronized (m)
			{
				box.cropResolution = m.value;
				box.cropResolutionUnit = m.unit;
			}
		}
	}

	static boolean nativeUseResampledHorizPixels(MOMerCropBox self, long ref)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			return box.useResampledHorizPixels;
		}
	}

	static void nativeSetUseResampledHorizPixels(MOMerCropBox self, long ref, boolean useResampledPixels)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			box.useResampledHorizPixels = useResampledPixels;
		}
	}

	static boolean nativeUseResampledVertPixels(MOMerCropBox self, long ref)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			return box.useResampledVertPixels;
		}
	}

	static void nativeSetUseResampledVertPixels(MOMerCropBox self, long ref, boolean useResampledPixels)
	{
		CropBoxState box = state(ref);
		synchronized (box)
		{
			box.useResampledVertPixels = useResampledPixels;
		}
	}

	static String nativeGenerateHexCropSpec(MOMerCropBox self, long ref)
	{
		return state(ref).hexSpec();
	}
}
