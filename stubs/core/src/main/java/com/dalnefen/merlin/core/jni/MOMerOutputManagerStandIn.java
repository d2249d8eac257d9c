// Stand-in (not project code): the natives of MOMerOutputManager from the missing library
// MOMerlinCoreJni: remote output targets, production classes, output to a target and download of a
// record's file (standin.archive.Output).
package com.dalnefen.merlin.core.jni;

import java.io.File;
import java.util.List;

import standin.archive.ArchiveException;
import standin.archive.Output;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerOutputManager}; see {@link Output} for the rules. A download tells
 * its idler the bytes copied and the file size, then completes it with status 0, or 1003 when the
 * idler canceled it (the native then returns 1002), or the failure status.
 */
final class MOMerOutputManagerStandIn
{
	private MOMerOutputManagerStandIn()
	{
	}

	/**
	 * The native output manager of a session.
	 */
	static final class OutputManagerState
	{
		OutputManagerState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	/** The completion code of a download the user canceled (MOMerDownloadStatus). */
	private static final int DOWNLOAD_CANCELED = 1003;

	private static Session session(long nativeRef) throws ArchiveException
	{
		return StandInSupport.checkOpen(StandInHandles.get(nativeRef, OutputManagerState.class).session);
	}

	static String[] nativeGetRemoteOutputTargetList(MOMerOutputManager self, long nativeRef)
	{
		try
		{
			List<String> targets = session(nativeRef).getArchive().getOutput().targets();
			return targets.toArray(new String[targets.size()]);
		}
		catch (ArchiveException e)
		{
			System.err.println("[standin] " + e.getMessage());
			return null;
		}
	}

	static String nativeGetProductionTargetClass(MOMerOutputManager self, long nativeRef, String inTarget)
	{
		try
		{
			return session(nativeRef).getArchive().getOutput().productionClass(inTarget);
		}
		catch (ArchiveException e)
		{
			System.err.println("[standin] " + e.getMessage());
			return null;
		}
	}

	static String[] nativeGetProductionClassParameters(MOMerOutputManager self, long nativeRef, String inClass)
	{
		try
		{
			List<String> params = session(nativeRef).getArchive().getOutput().productionParameters(inClass);
			return params.toArray(new String[params.size()]);
		}
		catch (ArchiveException e)
		{
			System.err.println("[standin] " + e.getMessage());
			return null;
		}
	}

	static int nativeRequestOutput(MOMerOutputManager self, long nativeRef, long requestNativeRef, MOIIdler idler,
			Object idlerParam, StringBuffer errMsgBuff)
	{
		return StandInSupport.run(idler, idlerParam, errMsgBuff, () ->
		{
			Session session = session(nativeRef);
			MOMerOutputRequestStandIn.OutputRequestState req = MOMerOutputRequestStandIn.state(requestNativeRef);
			session.getArchive().getOutput().deliver(session.getUser(), req.imageId, req.remoteTarget, req.name,
					req.edits, req.productionId, req.productionParams);
		});
	}

	static int nativeRequestDownload(MOMerOutputManager self, long nativeRef, long requestNativeRef,
			final MOIDownloadIdler downloadIdler, final Object idlerParam, StringBuffer errMsgBuff)
	{
		int status;
		try
		{
			Session session = session(nativeRef);
			MOMerOutputRequestStandIn.OutputRequestState req = MOMerOutputRequestStandIn.state(requestNativeRef);
			session.getArchive().getOutput().download(session.getUser(), req.imageId, new File(req.downloadPath),
					new Output.Progress()
					{
						public boolean progress(long done, long total)
						{
							return downloadIdler != null && downloadIdler.doDownloadIdle(idlerParam, 0, (int) done, (int) total, false);
						}
					});
			status = Status.OK;
		}
		catch (ArchiveException e)
		{
			status = StandInSupport.fail(errMsgBuff, e);
		}
		if (downloadIdler != null)
		{
			downloadIdler.doDownloadIdle(idlerParam, (status == Status.USER_CANCELED) ? DOWNLOAD_CANCELED : status, 1, 1, true);
		}
		return status;
	}
}
