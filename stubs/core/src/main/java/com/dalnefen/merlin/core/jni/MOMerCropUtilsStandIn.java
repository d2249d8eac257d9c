// Stand-in (not project code): the natives of MOMerCropUtils from the missing library MOMerlinCoreJni:
// crop boxes for images and the crops the stand-in archive keeps with its records.
package com.dalnefen.merlin.core.jni;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.archive.Archive;
import standin.archive.ArchiveException;
import standin.archive.Session;
import standin.archive.Status;

/**
 * Stand-in natives of {@link MOMerCropUtils}. A record's crop is kept in the record itself: its hex crop
 * spec (see {@link MOMerCropBoxStandIn}) in the field cropspec, with cropflag set. Storing and removing
 * crops needs the crop privilege; a crop made for an image of another size is refused.
 */
final class MOMerCropUtilsStandIn
{
	private MOMerCropUtilsStandIn()
	{
	}

	static final String CROPSPEC_FIELD = "cropspec";
	static final String CROPFLAG_FIELD = "cropflag";

	/**
	 * The native crop utilities of a session.
	 */
	static final class CropUtilsState
	{
		CropUtilsState(Session session)
		{
			this.session = session;
		}

		final Session session;
	}

	private static CropUtilsState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, CropUtilsState.class);
	}

	private static long longValue(Map<String, String> values, String field)
	{
		String value = values.get(field);
		try
		{
			return (value == null || value.trim().length() == 0) ? 0 : Long.parseLong(value.trim());
		}
		catch (NumberFormatException nfe)
		{
			return 0;
		}
	}

	private static Map<String, String> recordValues(Archive archive, long recordId) throws ArchiveException
	{
		Map<String, String> retVal = archive.recordValues(recordId);
		if (retVal == null)
		{
			throw new ArchiveException(Status.NOT_FOUND, "Record " + recordId + " does not exist.");
		}
		return retVal;
	}

	private static Session checkMayCrop(CropUtilsState utils) throws ArchiveException
	{
		Session session = StandInSupport.checkOpen(utils.session);
		if (!session.getUser().hasPrivilege("crop"))
		{
			throw new ArchiveException(Status.ACCESS_DENIED, "User " + session.getUser().getName() + " may not crop images.");
		}
		return session;
	}

	static void nativeInitCropBox(MOMerCropUtils self, long nativeRef, long cropBoxRef, long pixels320, long lines330,
			long bitFlags)
	{
		MOMerCropBoxStandIn.state(cropBoxRef).initForImage(pixels320, lines330, bitFlags);
	}

	static boolean nativeRegenerateCropBox(MOMerCropUtils self, long nativeRef, long cropBoxRef, String cropHex,
			long pixels320, long lines330, long bitFlags)
	{
		return MOMerCropBoxStandIn.state(cropBoxRef).readHexSpec(cropHex, pixels320, lines330, bitFlags);
	}

	/**
	 * Finds nothing when the record has no crop, or one that does not fit its image any more.
	 */
	static int nativeLoadRecordCrop(MOMerCropUtils self, long nativeRef, long recordId, long cropBoxRef, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg, boolean[] outIndirectFound)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Archive archive = StandInSupport.checkOpen(state(nativeRef).session).getArchive();
			Map<String, String> values = recordValues(archive, recordId);
			String spec = values.get(CROPSPEC_FIELD);
			outIndirectFound[0] = spec != null && spec.length() > 0 && MOMerCropBoxStandIn.state(cropBoxRef).readHexSpec(spec,
					longValue(values, "pixels320"), longValue(values, "lines330"), longValue(values, "bitflags"));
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

	static int nativeStoreRecordCrop(MOMerCropUtils self, long nativeRef, long recordId, long cropBoxRef, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Session session = checkMayCrop(state(nativeRef));
			Archive archive = session.getArchive();
			MOMerCropBoxStandIn.CropBoxState box = MOMerCropBoxStandIn.state(cropBoxRef);
			String spec = box.hexSpec();
			synchronized (archive)
			{
				Map<String, String> values = recordValues(archive, recordId);
				MOMerCropBoxStandIn.CropBoxState check = new MOMerCropBoxStandIn.CropBoxState(box.prefs);
				if (!check.readHexSpec(spec, longValue(values, "pixels320"), longValue(values, "lines330"),
						longValue(values, "bitflags")))
				{
					return StandInSupport.fail(outErrMsg, Status.INVALID_VALUE, "The crop does not fit the image of record "
							+ recordId + ".");
				}
				Map<String, String> crop = new LinkedHashMap<String, String>();
				crop.put(CROPSPEC_FIELD, spec);
				crop.put(CROPFLAG_FIELD, "true");
				archive.updateRecords(session.getUser(), Collections.singletonMap(recordId, crop));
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

	static int nativeRemoveRecordCrop(MOMerCropUtils self, long nativeRef, long recordId, MOIIdler idler,
			Object idlerParam, StringBuffer outErrMsg)
	{
		if (StandInSupport.shouldCancel(idler, idlerParam))
		{
			return StandInSupport.canceled(outErrMsg);
		}
		try
		{
			Session session = checkMayCrop(state(nativeRef));
			Archive archive = session.getArchive();
			synchronized (archive)
			{
				Map<String, String> values = recordValues(archive, recordId);
				String spec = values.get(CROPSPEC_FIELD);
				if (spec != null && spec.length() > 0)
				{
					Map<String, String> crop = new LinkedHashMap<String, String>();
					crop.put(CROPSPEC_FIELD, "");
					crop.put(CROPFLAG_FIELD, "false");
					archive.updateRecords(session.getUser(), Collections.singletonMap(recordId, crop));
				}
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
}
