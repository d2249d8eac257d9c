// Stand-in (not project code): the natives of MOMerVideoCategory from the missing library MOMerlinCoreJni:
// a category of video edits (name, sort position, colour).
package com.dalnefen.merlin.core.jni;

import standin.archive.ArchiveException;
import standin.archive.VideoStore;

/**
 * Stand-in natives of {@link MOMerVideoCategory}: the object behind a handle is a
 * {@link MOMerVideoMgrStandIn.VideoItemState}; its values are kept until it is flushed (stored through
 * the server's session; a new category gets its id then). The colour is kept as red,green,blue.
 */
final class MOMerVideoCategoryStandIn
{
	private MOMerVideoCategoryStandIn()
	{
	}

	private static VideoStore.Item item(long nativeRef)
	{
		return MOMerVideoMgrStandIn.item(nativeRef).item;
	}

	static int nativeId(MOMerVideoCategory self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.id;
		}
	}

	static long newNativeReference(MOMerVideoCategory self)
	{
		return StandInHandles.add(new MOMerVideoMgrStandIn.VideoItemState(VideoStore.CATEGORY));
	}

	static void deleteNativeReference(MOMerVideoCategory self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static String nativeGetName(MOMerVideoCategory self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.get("name");
		}
	}

	static void nativeSetName(MOMerVideoCategory self, long nativeRef, String name)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("name", name);
		}
	}

	static int nativeSortPos(MOMerVideoCategory self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getInt("sortpos");
		}
	}

	static void nativeSetSortPos(MOMerVideoCategory self, long nativeRef, int sortPos)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("sortpos", sortPos);
		}
	}

	static void nativeGetColor(MOMerVideoCategory self, long nativeRef, int[] red, int[] green, int[] blue)
	{
		VideoStore.Item item = item(nativeRef);
		String color;
		synchronized (item)
		{
			color = item.get("color");
		}
		String[] parts = (color == null) ? new String[0] : color.split(",");
		int[][] outs = { red, green, blue };
		for (int i = 0; i < outs.length; i++)
		{
			int value = 0;
			try
			{
				value = (i < parts.length) ? Integer.parseInt(parts[i].trim()) : 0;
			}
			catch (NumberFormatException nfe)
			{
				value = 0;
			}
			outs[i][0] = Math.max(0, Math.min(255, value));
		}
	}

	static void nativeSetColor(MOMerVideoCategory self, long nativeRef, int red, int green, int blue)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("color", red + "," + green + "," + blue);
		}
	}

	static int nativeFlushToDatabase(MOMerVideoCategory self, long nativeRef, long serverRef, MOIIdler idler, Object idlerParams,
			StringBuffer errMsg)
	{
		try
		{
			return MOMerVideoMgrStandIn.store(StandInSupport.session(serverRef), nativeRef, VideoStore.CATEGORY, idler,
					idlerParams, errMsg);
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(errMsg, e);
		}
	}
}
