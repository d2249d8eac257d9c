// Stand-in (not project code): the natives of MOMerOutputRequest from the missing library
// MOMerlinCoreJni (the record, name, target and options of an output or download request).
package com.dalnefen.merlin.core.jni;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.archive.VideoStore;

/**
 * Stand-in natives of {@link MOMerOutputRequest}: a plain request record (the setters the client calls
 * and the getters the output manager reads).
 */
final class MOMerOutputRequestStandIn
{
	private MOMerOutputRequestStandIn()
	{
	}

	/**
	 * The native request.
	 */
	static final class OutputRequestState
	{
		long flags;
		long imageId;
		String name = "";
		String hiresPath = "";
		String cdName = "";
		String remoteTarget = "";
		int width;
		int height;
		int bitFlags;
		String downloadPath = "";
		/** The crop (its hex crop spec) and the clip (in, out) or marker (in) the client sent. */
		final Map<String, String> edits = new LinkedHashMap<String, String>();
		String productionId;
		Map<String, String> productionParams;
	}

	static OutputRequestState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, OutputRequestState.class);
	}

	static long newNativeReference(MOMerOutputRequest self)
	{
		return StandInHandles.add(new OutputRequestState());
	}

	static void deleteNativeReference(MOMerOutputRequest self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static void nativeSetOutputRequestFlags(MOMerOutputRequest self, long nativeRef, long flags)
	{
		state(nativeRef).flags = flags;
	}

	static void nativeSetImageId(MOMerOutputRequest self, long nativeRef, long imageID)
	{
		state(nativeRef).imageId = imageID;
	}

	static String nativeGetName(MOMerOutputRequest self, long nativeRef)
	{
		return state(nativeRef).name;
	}

	static void nativeSetName(MOMerOutputRequest self, long nativeRef, String outputName)
	{
		state(nativeRef).name = (outputName == null) ? "" : outputName;
	}

	static void nativeSetVideoEdit(MOMerOutputRequest self, long nativeRef, long clipOrMarkerRef)
	{
		Map<String, String> edits = state(nativeRef).edits;
		edits.keySet().removeAll(Arrays.asList("clip.in", "clip.out", "marker.in"));
		if (clipOrMarkerRef != 0)
		{
			VideoStore.Item item = MOMerVideoMgrStandIn.item(clipOrMarkerRef).item;
			synchronized (item)
			{
				edits.put(item.kind + ".in", Float.toString(item.getFloat("in")));
				if (item.kind.equals(VideoStore.CLIP))
				{
					edits.put("clip.out", Float.toString(item.getFloat("out")));
				}
			}
		}
	}

	static void nativeSetProductionParameters(MOMerOutputRequest self, long nativeRef, String inUniqueID, Map inParams)
	{
		OutputRequestState s = state(nativeRef);
		s.productionId = inUniqueID;
		s.productionParams = new LinkedHashMap<String, String>();
		if (inParams != null)
		{
			for (Object o : inParams.entrySet())
			{
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				s.productionParams.put(String.valueOf(e.getKey()), (e.getValue() == null) ? "" : e.getValue().toString());
			}
		}
	}

	static void nativeSetHiresPath(MOMerOutputRequest self, long nativeRef, String hiResPath)
	{
		state(nativeRef).hiresPath = (hiResPath == null) ? "" : hiResPath;
	}

	static void nativeSetCDName(MOMerOutputRequest self, long nativeRef, String cdName)
	{
		state(nativeRef).cdName = (cdName == null) ? "" : cdName;
	}

	static String nativeGetRemoteTarget(MOMerOutputRequest self, long nativeRef)
	{
		String target = state(nativeRef).remoteTarget;
		return (target.length() == 0) ? null : target;
	}

	static void nativeSetRemoteTarget(MOMerOutputRequest self, long nativeRef, String target)
	{
		state(nativeRef).remoteTarget = (target == null) ? "" : target;
	}

	static void nativeSetCropBox(MOMerOutputRequest self, long nativeRef, long boxRef)
	{
		state(nativeRef).edits.put("crop", MOMerCropBoxStandIn.state(boxRef).hexSpec());
	}

	static void nativeSetHiresDimensions(MOMerOutputRequest self, long nativeRef, int width, int height)
	{
		OutputRequestState s = state(nativeRef);
		s.width = width;
		s.height = height;
	}

	static void nativeSetBitFlags(MOMerOutputRequest self, long nativeRef, int flags)
	{
		state(nativeRef).bitFlags = flags;
	}

	static void nativeSetDownloadPath(MOMerOutputRequest self, long nativeRef, String path)
	{
		state(nativeRef).downloadPath = (path == null) ? "" : path;
	}
}
