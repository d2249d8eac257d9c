// Stand-in (not project code): the natives of MOMerVideoClip from the missing library MOMerlinCoreJni:
// a clip (in and out time) marked on a video record, with its category, title and annotation.
package com.dalnefen.merlin.core.jni;

import standin.archive.ArchiveException;
import standin.archive.VideoStore;

/**
 * Stand-in natives of {@link MOMerVideoClip}: the object behind a handle is a
 * {@link MOMerVideoMgrStandIn.VideoItemState}; its values are kept until it is flushed (stored through
 * the server's session; a new clip gets its id then). Times are in seconds.
 */
final class MOMerVideoClipStandIn
{
	private MOMerVideoClipStandIn()
	{
	}

	private static VideoStore.Item item(long nativeRef)
	{
		return MOMerVideoMgrStandIn.item(nativeRef).item;
	}

	static int nativeId(MOMerVideoClip self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.id;
		}
	}

	static long newNativeReference(MOMerVideoClip self)
	{
		return StandInHandles.add(new MOMerVideoMgrStandIn.VideoItemState(VideoStore.CLIP));
	}

	static void deleteNativeReference(MOMerVideoClip self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static int nativeImageId(MOMerVideoClip self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getInt("record");
		}
	}

	static void nativeSetImageId(MOMerVideoClip self, long nativeRef, int imageId)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("record", imageId);
		}
	}

	static float nativeGetInTimecode(MOMerVideoClip self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getFloat("in");
		}
	}

	static void nativeSetInTimecode(MOMerVideoClip self, long nativeRef, float timecode)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("in", timecode);
		}
	}

	static float nativeGetOutTimecode(MOMerVideoClip self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getFloat("out");
		}
	}

	static void nativeSetOutTimecode(MOMerVideoClip self, long nativeRef, float timecode)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("out", timecode);
		}
	}

	static String nativeGetUser(MOMerVideoClip self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.get("user");
		}
	}

	static void nativeSetUser(MOMerVideoClip self, long nativeRef, String user)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("user", user);
		}
	}

	static int nativeProjectId(MOMerVideoClip self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getInt("project");
		}
	}

	static void nativeSetProjectId(MOMerVideoClip self, long nativeRef, int projectId)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("project", projectId);
		}
	}

	static int nativeCategoryId(MOMerVideoClip self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.getInt("category");
		}
	}

	static void nativeSetCategoryId(MOMerVideoClip self, long nativeRef, int categoryId)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("category", categoryId);
		}
	}

	static String nativeGetTitle(MOMerVideoClip self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.get("title");
		}
	}

	static void nativeSetTitle(MOMerVideoClip self, long nativeRef, String title)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("title", title);
		}
	}

	static String nativeGetAnnotation(MOMerVideoClip self, long nativeRef)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			return item.get("annotation");
		}
	}

	static void nativeSetAnnotation(MOMerVideoClip self, long nativeRef, String annot)
	{
		VideoStore.Item item = item(nativeRef);
		synchronized (item)
		{
			item.set("annotation", annot);
		}
	}

	static int nativeFlushToDatabase(MOMerVideoClip self, long nativeRef, long serverRef, MOIIdler idler, Object idlerParams,
			StringBuffer errMsg)
	{
		try
		{
			return MOMerVideoMgrStandIn.store(StandInSupport.session(serverRef), nativeRef, VideoStore.CLIP, idler,
					idlerParams, errMsg);
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(errMsg, e);
		}
	}
}
