// Stand-in (not project code): the natives of MOMerVideoMgr from the missing library MOMerlinCoreJni:
// the video edit categories, clips and markers of the stand-in archive (standin.archive.VideoStore).
package com.dalnefen.merlin.core.jni;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Status;
import standin.archive.VideoStore;

/**
 * Stand-in natives of {@link MOMerVideoMgr}. The manager keeps one native object per stored category,
 * clip and marker it has handed out (the Java side borrows them), refreshed from the store on every
 * listing. Storing a new object gives it its id; storing, flushing and deleting need the edit
 * privilege.
 */
final class MOMerVideoMgrStandIn
{
	private MOMerVideoMgrStandIn()
	{
	}

	/**
	 * A native category, clip or marker: a working copy of a stored item (id 0 until stored).
	 */
	static final class VideoItemState
	{
		VideoItemState(String kind)
		{
			item = new VideoStore.Item(kind);
		}

		VideoItemState(VideoStore.Item stored)
		{
			item = stored;
		}

		final VideoStore.Item item;
	}

	/**
	 * The native video manager of a session.
	 */
	static final class VideoMgrState
	{
		VideoMgrState(Session session)
		{
			this.session = session;
		}

		/**
		 * The handle of the manager's native object for the stored item, refreshed with its values.
		 */
		synchronized long handleFor(VideoStore.Item stored)
		{
			String key = stored.kind + "." + stored.id;
			Long handle = handles.get(key);
			VideoItemState state = (handle == null) ? null : StandInHandles.find(handle, VideoItemState.class);
			if (state == null)
			{
				handle = StandInHandles.add(new VideoItemState(stored));
				handles.put(key, handle);
			}
			else
			{
				synchronized (state.item)
				{
					for (String field : FIELDS)
					{
						state.item.set(field, stored.get(field));
					}
				}
			}
			return handle;
		}

		synchronized void release()
		{
			for (long handle : handles.values())
			{
				StandInHandles.remove(handle);
			}
			handles.clear();
		}

		final Session session;
		private final Map<String, Long> handles = new HashMap<String, Long>();
	}

	private static final String[] FIELDS =
	{
		"name", "color", "sortpos", "record", "in", "out", "user", "project", "category", "title", "annotation"
	};

	private static VideoMgrState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, VideoMgrState.class);
	}

	static VideoItemState item(long ref)
	{
		return StandInHandles.get(ref, VideoItemState.class);
	}

	private static VideoStore store(Session session, boolean forChange) throws ArchiveException
	{
		StandInSupport.checkOpen(session);
		if (forChange && !session.getUser().hasPrivilege("edit"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + session.getUser().getName()
					+ " may not change video edits.");
		}
		return VideoStore.of(session.getArchive());
	}

	/**
	 * Stores the native object's values (as a new item when it has no id yet, which it then gets).
	 */
	static int store(Session session, long itemRef, String kind, MOIIdler idler, Object idlerParam, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			VideoStore store = store(session, true);
			VideoItemState state = item(itemRef);
			synchronized (state.item)
			{
				if (!state.item.kind.equals(kind))
				{
					return StandInSupport.fail(outErrMsg, Status.PARAM_ERROR, "Not a video " + kind + ".");
				}
				state.item.id = store.store(state.item);
			}
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(outErrMsg, e);
		}
		catch (RuntimeException e)
		{
			return StandInSupport.failUnexpected(outErrMsg, e);
		}
	}

	private static long[] list(long nativeRef, String kind, long recordId, MOIIdler idler, Object idlerParam,
			StringBuffer errMsg, int[] err)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			err[0] = StandInSupport.canceled(errMsg);
			return new long[0];
		}
		try
		{
			VideoMgrState mgr = state(nativeRef);
			List<VideoStore.Item> items = store(mgr.session, false).items(kind, recordId);
			long[] retVal = new long[items.size()];
			for (int i = 0; i < retVal.length; i++)
			{
				retVal[i] = mgr.handleFor(items.get(i));
			}
			err[0] = Status.OK;
			return retVal;
		}
		catch (ArchiveException e)
		{
			err[0] = StandInSupport.fail(errMsg, e);
		}
		catch (RuntimeException e)
		{
			err[0] = StandInSupport.failUnexpected(errMsg, e);
		}
		return new long[0];
	}

	private static int delete(long nativeRef, String kind, List<Integer> ids, MOIIdler idler, Object idlerParam,
			StringBuffer errMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(errMsg);
		}
		try
		{
			store(state(nativeRef).session, true).delete(kind, ids);
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			return StandInSupport.fail(errMsg, e);
		}
		catch (RuntimeException e)
		{
			return StandInSupport.failUnexpected(errMsg, e);
		}
	}

	static long[] nativeGetCategories(MOMerVideoMgr self, long nativeRef, MOIIdler idler, Object idlerParams,
			StringBuffer errMsg, int[] err)
	{
		return list(nativeRef, VideoStore.CATEGORY, -1, idler, idlerParams, errMsg, err);
	}

	static int nativeStoreCategory(MOMerVideoMgr self, long nativeRef, long categoryRef, MOIIdler idler,
			Object idlerParams, StringBuffer errMsg)
	{
		return store(state(nativeRef).session, categoryRef, VideoStore.CATEGORY, idler, idlerParams, errMsg);
	}

	static int nativeDeleteCategory(MOMerVideoMgr self, long nativeRef, long id, MOIIdler idler, Object idlerParams,
			StringBuffer errMsg)
	{
		return delete(nativeRef, VideoStore.CATEGORY, java.util.Collections.singletonList((int)id), idler, idlerParams, errMsg);
	}

	static long[] nativeGetRecordClips(MOMerVideoMgr self, long nativeRef, long imageId, MOIIdler idler,
			Object idlerParams, StringBuffer errMsg, int[] err)
	{
		return list(nativeRef, VideoStore.CLIP, imageId, idler, idlerParams, errMsg, err);
	}

	static int nativeStoreClip(MOMerVideoMgr self, long nativeRef, long clipRef, MOIIdler idler, Object idlerParams,
			StringBuffer errMsg)
	{
		return store(state(nativeRef).session, clipRef, VideoStore.CLIP, idler, idlerParams, errMsg);
	}

	static int nativeDeleteClip(MOMerVideoMgr self, long nativeRef, long id, MOIIdler idler, Object idlerParams,
			StringBuffer errMsg)
	{
		return delete(nativeRef, VideoStore.CLIP, java.util.Collections.singletonList((int)id), idler, idlerParams, errMsg);
	}

	static long[] nativeGetRecordMarkers(MOMerVideoMgr self, long nativeRef, long imageId, MOIIdler idler,
			Object idlerParams, StringBuffer errMsg, int[] err)
	{
		return list(nativeRef, VideoStore.MARKER, imageId, idler, idlerParams, errMsg, err);
	}

	static int nativeStoreMarker(MOMerVideoMgr self, long nativeRef, long markerRef, MOIIdler idler, Object idlerParams,
			StringBuffer errMsg)
	{
		return store(state(nativeRef).session, markerRef, VideoStore.MARKER, idler, idlerParams, errMsg);
	}

	static int nativeDeleteMarker(MOMerVideoMgr self, long nativeRef, long id, MOIIdler idler, Object idlerParams,
			StringBuffer errMsg)
	{
		return delete(nativeRef, VideoStore.MARKER, java.util.Collections.singletonList((int)id), idler, idlerParams, errMsg);
	}
}
