// Stand-in (not project code): the natives of MOMerInputMgr from the missing library MOMerlinCoreJni:
// the archive's input queues and the upload of a request with progress reports.
package com.dalnefen.merlin.core.jni;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.archive.ArchiveException;
import standin.archive.Input;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerInputMgr}, served by the session archive's {@link Input}. The upload
 * runs on the caller's thread and reports to the upload idler as it goes (work done, work in all, done
 * flag, result), last with the done flag set; a cancel from the idler ends it with result 1003 (the
 * native returns 1002).
 */
final class MOMerInputMgrStandIn
{
	private MOMerInputMgrStandIn()
	{
	}

	/** Result the upload idler gets for a canceled upload. */
	private static final int UPLOAD_CANCELED = 1003;

	/**
	 * The native input manager of a session.
	 */
	static final class InputMgrState
	{
		InputMgrState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static Session session(long nativeRef) throws ArchiveException
	{
		return StandInSupport.checkOpen(StandInHandles.get(nativeRef, InputMgrState.class).session);
	}

	static String[] nativeGetUploadQueueNames(MOMerInputMgr self, long nativeRef)
	{
		try
		{
			List<String> names = new Input(session(nativeRef).getArchive()).queueNames();
			return names.toArray(new String[names.size()]);
		}
		catch (ArchiveException e)
		{
			System.err.println("[standin] " + e.getMessage());
			return null;
		}
	}

	static int nativeRequestUpload(MOMerInputMgr self, long nativeRef, MOMerInputRequest req, long nativeRequestRef,
			final MOIUploadIdler uploadIdler, final Object idlerParam)
	{
		final MOMerInputRequest request = req;
		String path;
		String queue;
		Map<String, String> metadata;
		long replaceId;
		synchronized (MOMerInputRequestStandIn.class)
		{
			MOMerInputRequestStandIn.InputRequestState state = MOMerInputRequestStandIn.state(nativeRequestRef);
			path = state.localFilePath;
			queue = state.queueName;
			metadata = new LinkedHashMap<String, String>(state.metadata);
			replaceId = state.replaceId;
		}
		final boolean[] canceled = new boolean[1];
		try
		{
			Session session = session(nativeRef);
			new Input(session.getArchive()).upload(session.getUser(), new File(path), queue, metadata, replaceId,
					new Input.Progress()
					{
						public boolean copied(long done, long total)
						{
							canceled[0] = report(uploadIdler, request, done, total, false, Status.OK, idlerParam);
							return canceled[0];
						}
					});
			report(uploadIdler, request, 1, 1, true, Status.OK, idlerParam);
			return Status.OK;
		}
		catch (ArchiveException e)
		{
			if (canceled[0])
			{
				report(uploadIdler, request, 0, 0, true, UPLOAD_CANCELED, idlerParam);
				return Status.USER_CANCELED;
			}
			System.err.println("[standin] upload refused: " + e.getMessage());
			report(uploadIdler, request, 0, 0, true, e.getStatus(), idlerParam);
			return e.getStatus();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			report(uploadIdler, request, 0, 0, true, Status.UNHANDLED_EXCEPTION, idlerParam);
			return Status.UNHANDLED_EXCEPTION;
		}
	}

	/** Reports progress in kilobytes (so that int counts hold large files); true = cancel. */
	private static boolean report(MOIUploadIdler idler, MOMerInputRequest request, long done, long total, boolean finished,
			int result, Object idlerParam)
	{
		if (idler == null)
		{
			return false;
		}
		int scale = (total > Integer.MAX_VALUE) ? 1024 : 1;
		return idler.doUploadIdle(request, (int)(done / scale), (int)(total / scale), finished, result, idlerParam);
	}
}
