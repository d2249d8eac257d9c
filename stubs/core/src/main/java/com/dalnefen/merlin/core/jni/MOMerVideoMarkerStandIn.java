// Stand-in (not project code): the natives of MOMerVideoMarker from the missing library MOMerlinCoreJni:
// a marker (one time) set on a video record, with its category, title and annotation.
package com.dalnefen.merlin.core.jni;

import standin.archive.ArchiveException;
import standin.archive.VideoStore;

/**
 * Stand-in natives of {@link MOMerVideoMarker}: the object behind a handle is a
 * {@link MOMerVideoMgrStandIn.VideoItemState}; its values are kept until it is flushed (stored through
 * the server's session; a new marker gets its id then). Times are in seconds.
 */
final class MOMerVideoMarkerStandIn
{
	private MOMerVideoMarkerStandIn()
	{
	}

	private static VideoStore.Item item(long nativeRef)
	{
		return MOMerVideoMgrStandIn.item(nativeRef).item;
	}

	static int nativeId(MOMerVideoMarker self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.id;
		}
	}

	static long newNativeReference(MOMerVideoMarker self)
	{
		return StandInHandles.add(new MOMerVideoMgrStandIn.VideoItemState(VideoStore.MARKER));
	}

	static void deleteNativeReference(MOMerVideoMarker self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static int nativeImageId(MOMerVideoMarker self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getInt("record");
		}
	}

	static void nativeSetImageId(MOMerVideoMarker self, long nativeRef, int imageId)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("record", imageId);
		}
	}

	static float nativeGetInTimecode(MOMerVideoMarker self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getFloat("in");
		}
	}

	static void nativeSetInTimecode(MOMerVideoMarker self, long nativeRef, float timecode)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("in", timecode);
		}
	}

	static String nativeGetUser(MOMerVideoMarker self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.get("user");
		}
	}

	static void nativeSetUser(MOMerVideoMarker self, long nativeRef, String user)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("user", user);
		}
	}

	static int nativeProjectId(MOMerVideoMarker self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getInt("project");
		}
	}

	static void nativeSetProjectId(MOMerVideoMarker self, long nativeRef, int projectId)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("project", projectId);
		}
	}

	static int nativeCategoryId(MOMerVideoMarker self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getInt("category");
		}
	}

	static void nativeSetCategoryId(MOMerVideoMarker self, long nativeRef, int categoryId)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("category", categoryId);
		}
	}

	static String nativeGetTitle(MOMerVideoMarker self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.get("title");
		}
	}

	static void nativeSetTitle(MOMerVideoMarker self, long nativeRef, String title)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("title", title);
		}
	}

	static String nativeGetAnnotation(MOMerVideoMarker self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.get("annotation");
		}
	}

	static void nativeSetAnnotation(MOMerVideoMarker self, long nativeRef, String annot)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("annotation", annot);
		}
	}

	static int nativeFlushToDatabase(MOMerVideoMarker self, long nativeRef, long serverRef, MOIIdler idler, Object idlerParams,
			StringBuffer errMsg)
	{
		try
		{
			return MOMerVideoMgrStandIn.store(StandInSupport.session(serverRef), nativeRef, VideoStore.MARKER, idler,
					idlerParams, errMsg);
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(errMsg, e);
		}
	}
}
