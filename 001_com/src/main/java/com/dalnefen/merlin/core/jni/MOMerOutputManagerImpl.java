/*
 * Turns record output requests into native output requests and sends them through the connection's
 * bridged output manager. It handles three kinds of work: downloading a record file into a local
 * directory, delivering output to a named remote target and returning an http URL for it, and
 * staging data on a remote target. The download, output and staging requests run their work as
 * tasks on the connection's record-set task processor through executeOutputTask, and each builds
 * its request with createOutputRequest. Delivery and staging share the inherited cancel idler and
 * serialise on one lock object. Remote target names come from the bridged manager, and the one
 * named nle is held apart from the rest.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCDownloadStatusInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTarget;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
* Handles output, download and staging requests for records.
*/
class MOMerOutputManagerImpl extends MOMerCancelableObject
	implements MOMCOutputManagerInterface, MOMerAdministrativeFieldConstants {
	
	/**
	* All NLE targets are named this. (Case-insensitive)
	*/
	public static final String NLE_TARGET_NAME="nle";
	/**
	 * Fixed target objects returned by getFtpOutputTarget and getStreamOutputTarget; one instance
	 * of each is shared by every manager.
	 */
	private static final MOMCRemoteOutputTargetInterface _FTP_TARGET=
		new MOMCRemoteOutputTarget("FTP");
	/**
	 * Zero-length typed array handed to List.toArray so that getRemoteOutputTargets gets a
	 * MOMCRemoteOutputTargetInterface[] back rather than Object[].
	 */
	private static final MOMCRemoteOutputTargetInterface[] _EMPTY_ROT_ARRAY=
		new MOMCRemoteOutputTargetInterface[0];
	private static final MOMCRemoteOutputTargetInterface _STREAM_TARGET=
		new MOMCRemoteOutputTarget("STREAM");
	
	/**
	 * Set only as a side effect of getRemoteOutputTargets, when the bridged manager reports a
	 * target whose lower-cased name is "nle"; it stays null until then.
	 */
	private MOMCRemoteOutputTargetInterface _nleTarget;
	/**
	 * Guards requestOutputOperation and requestStagingOperation so that only one of them at a time
	 * drives the shared cancel idler on this instance.
	 */
	private Object _outputLock=new Object();

	public MOMerOutputManagerImpl(MOMerConnection connection) {
		super(connection);
		_init();
	}
	private void _init() {
		// Nothing for now.
	}
	public MOMerOutputManager bridgedOutputManager()
		throws MOMCConnectionException {
		return connection().getBridgedServer().getOutputManagerRef();
	}
	public MOMerRecordSetTaskProcessor getTaskProcessor() {
		return connection().getRecordSetTaskProcessor();
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface#
	 * requestDownloadOfRecordTo(MOMCRecordInterface, File)
	 */
	public MOMCDownloadStatusInterface requestDownloadOfRecordTo(
		MOMCRecordInterface record,
		File directory)
		throws MOMCConnectionException,
			MOMCCanceledException,
			MOMCInvalidFieldException {
		// Passing a null name and null options makes the file name come from the record's type
		// descriptor.
		return requestDownloadWithNameOfRecordTo(
			null,
			record,
			directory,
			null
		);
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface
	 * #requestDownloadWithNameOfRecordTo
	 */
	public MOMCDownloadStatusInterface requestDownloadWithNameOfRecordTo(
		String downloadedFilename,
		final MOMCRecordInterface record,
		File directory,
		final Map options)
		throws 	MOMCConnectionException, 
				MOMCCanceledException, 
				MOMCInvalidFieldException {
		String filename=downloadedFilename;
		MOMCDownloadStatusInterface retVal=null;
		
		// Falls back to the type descriptor's file name; if that is null too, no task runs and
		// null is returned.
		if (filename==null) {
			filename=record.getTypeDescriptor().getFileName();
		}
		
		if (filename!=null) {
			// Built outside the task so that the request's download path and the returned status
			// refer to the same file.
			final File targetFile=new File(directory,filename); 
			MOMerRecordSetTaskProcessor.Task task=
				new MOMerRecordSetTaskProcessor.Task() {
					public MOMerRecordSetTaskProcessor.TaskStateInterface
						getState() {
						return null;
					}
					public Object performTask() throws Exception {
						MOMerOutputRequest req=createDownloadRequest(
							record,
							targetFile.toString(),
							options
						);
						MOMerDownloadStatus retVal=
							new MOMerDownloadStatus(connection(),targetFile);
						
						// The status object's idler is handed to the bridged call so the status
						// can follow the download, and that same object is returned to the caller.
						bridgedOutputManager().requestDownload(
							req,
							retVal.downloadIdler(),
							null
						);
						
						// The record is stamped only after requestDownload returns without
						// throwing.
						updateOutputDate(record);
						
						return retVal;
					}
				};
			
			// Null when executeOutputTask swallowed an unexpected failure.
			retVal=(MOMCDownloadStatusInterface)executeOutputTask(task);
		}
		
		return retVal;
	}
	/**
	* Create a download request 
	*/
	protected MOMerOutputRequest createDownloadRequest(
		MOMCRecordInterface record,
		String filePath,
		Map options)
		throws MOMCInvalidFieldException {
		MOMerOutputRequest retVal=
			createOutputRequest(record,null,null,options);
		retVal.setDownloadPath(filePath);
		return retVal;
	}
	public MOMCRemoteOutputTargetInterface getFtpOutputTarget() {
		return _FTP_TARGET;
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface
	 * #getNleOutputTarget()
	 */
	public MOMCRemoteOutputTargetInterface getNleOutputTarget() {
		return _nleTarget;
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface
	 * #getStreamOutputTarget()
	 */
	public MOMCRemoteOutputTargetInterface getStreamOutputTarget() {
		return _STREAM_TARGET;
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface
	 * #getRemoteOutputTargets()
	 */
	public MOMCRemoteOutputTargetInterface[] getRemoteOutputTargets() {
		String[] names=null;
		int numNames=0;
		// A connection failure is logged and leaves numNames at 0, so the method returns an empty
		// array rather than throwing.
		try {
			MOMerOutputManager mgr=bridgedOutputManager();
			if (mgr!=null) {
				names=mgr.getRemoteOutputTargets();
				if (names!=null) {
					numNames=names.length;
				}
			}
		} catch (MOMCConnectionException ce) {
			//REVISIT: Handle the exception
			ce.printStackTrace();
		}
		List retVal=new ArrayList(numNames);
		for(int i=0;i<numNames;i++) {
			String name=names[i];
			// The match is case-insensitive, so "NLE" or "Nle" goes to _nleTarget and is left out
			// of the returned array; if several names match, the last one is kept.
			if (NLE_TARGET_NAME.equals(name.toLowerCase())) {
				_nleTarget=createRemoteOutputTargetForName(name);
			} else {
				retVal.add(createRemoteOutputTargetForName(name));
			}
		}
		return (MOMCRemoteOutputTargetInterface[])
				retVal.toArray(_EMPTY_ROT_ARRAY);
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface
	 * #getProductionTargetClass(MOMCRemoteOutputTargetInterface)
	 */
	public String getProductionTargetClass(
		MOMCRemoteOutputTargetInterface inTarget)
		throws MOMCConnectionException {
		String retVal=null;
		// A null target yields null without contacting the bridged manager.
		if (inTarget!=null) {
			retVal=
				bridgedOutputManager().getProductionTargetClass(
					inTarget.getName()
				);
		}
		return retVal;
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface
	 * #getParametersForProductionClass(String)
	 */
	public String[] getParametersForProductionClass(String inClass)
		throws MOMCConnectionException {
		return bridgedOutputManager().getParametersForProductionClass(inClass);
	}
	/* 
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface
	 * #requestOutputForRecord(MOMCRecordInterface, MOMCRemoteOutputTargetInterface)
	 */
	public URL requestOutputForRecord(
		MOMCRecordInterface record,
		MOMCRemoteOutputTargetInterface target)
		throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException {
		return requestOutputForRecordWithName(record, target, null, null);
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface#
	 * requestOutputForRecordWithName
	 */
	public URL requestOutputForRecordWithName(
		final MOMCRecordInterface record,
		final MOMCRemoteOutputTargetInterface target,
		final String filename,
		final Map options)
		throws MOMCConnectionException, MOMCCanceledException,
				MOMCInvalidFieldException {
		MOMerRecordSetTaskProcessor.Task task=
			new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface
					getState() {
					return null;
				}
				public Object performTask() throws Exception {
					MOMerOutputRequest req=createOutputRequest(
						record,
						target,
						filename,
						options
					);
					// This call holds _outputLock for the whole bridged call, so it waits behind
					// any other output or staging on this manager.
					Object retVal=requestOutputOperation(req);
				
					// Reached only if requestOutputOperation returned, which means a URL was
					// built.
					updateOutputDate(record);
					
					return retVal;
				}
			};
		// The cast holds because performTask returns the URL from requestOutputOperation; null
		// comes back if an unexpected failure was swallowed.
		return (URL) executeOutputTask(task);
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface
	 * #requestStagingOfRecordData(MOMCRecordInterface, MOMCRemoteOutputTargetInterface)
	 */
	public String requestStagingOfRecordData(
		MOMCRecordInterface record,
		MOMCRemoteOutputTargetInterface target)
		throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException {
		return requestStagingOfRecordDataWithName(record, target, null, null);
	}
	/**
	 * @see com.dalnefen.merlin.core.MOMCOutputManagerInterface#
	 * requestStagingOfRecordDataWithName
	 */
	public String requestStagingOfRecordDataWithName(
		final MOMCRecordInterface record,
		final MOMCRemoteOutputTargetInterface target,
		final String filename,
		final Map options)
		throws MOMCConnectionException, MOMCCanceledException,
				MOMCInvalidFieldException {
		MOMerRecordSetTaskProcessor.Task task=
			new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface
					getState() {
					return null;
				}
				public Object performTask() throws Exception {
					// Unlike the output path, the date stamp here is written inside
					// requestStagingOperation, while the lock is held.
					return requestStagingOperation(
						record,
						target,
						filename,
						options
					);
				}
			};
		return (String) executeOutputTask(task);
	}
	/**
	* Create a new bridged output request.
	*/
	protected MOMerOutputRequest createBridgedOutputRequest() {
		return new MOMerOutputRequest();
	}
	/** 
	 * Generate an MOMerOutputRequest from the passed arguments.
	 */
	protected MOMerOutputRequest createOutputRequest(
		MOMCRecordInterface record,
		MOMCRemoteOutputTargetInterface target,
		String filename,
		Map options)
		throws MOMCInvalidFieldException {	
		return createOutputRequest(record,target,filename,options,null);	
	}
	/** 
	 * Generate an MOMerOutputRequest from the parameters
	 */
	protected MOMerOutputRequest createOutputRequest(
		MOMCRecordInterface record,
		MOMCRemoteOutputTargetInterface target,
		String filename,
		Map options,
		BridgedOutputRequestCreator bridgedReqCreator)
		throws MOMCInvalidFieldException {	
		MOMerOutputRequest retVal=null;
		// Lets a caller supply a request subtype or a preconfigured request; with no creator, a
		// plain request is made.
		if (bridgedReqCreator!=null) {
			retVal=bridgedReqCreator.createBridgedOutputRequest();
		} else {
			retVal=new MOMerOutputRequest();
		}
		// REVISIT: Handle exceptions.
		retVal.setImageID(record.identifier());	
		if (filename!=null) {
			retVal.setName(filename);
		} else {
			// Builds the default output name: for example, identifier 1234 with type file name
			// "photo.jpg" gives "1234-photo.jpg".
			retVal.setName(
				record.identifier() + 
				"-" + 
				record.getTypeDescriptor().getFileName());
		}
		retVal.setHiresPath(record.stringValueForField("hires"));
        try {
            retVal.setCDName(record.stringValueForField("headcd"));
        } catch (MOMCInvalidFieldException ife) {
        	// A missing CD name field is ignored.
        }
		
		try {
			// Both values share one try, so if reading "bitflags" fails the hires size is not set
			// either; a failure in either is logged and the request is still returned.
			retVal.setBitFlags(((Number)record.valueForField("bitflags")).intValue());
			retVal.setHiresSize(new Dimension(
				((Number)record.valueForField("pixels320")).intValue(),
				((Number)record.valueForField("lines330")).intValue()
			));
		} catch (MOMCInvalidFieldException ife) {
			// Make the entry in the log; however, we keep processing.
			ife.printStackTrace();
		}
		
		if (target!=null) {
			retVal.setRemoteTarget(target.getName());
		}
		
		if (options!=null) {
			// The crop value must be a MOMerCropBoxImpl, since it is cast to reach its bridged
			// crop box; any other implementation makes the cast throw.
			MOMCCropBoxInterface cropBox=(MOMCCropBoxInterface)
				options.get("applyCrop");
			
			if (cropBox!=null) {
					retVal.setCrop(
						((MOMerCropBoxImpl)cropBox).bridgedCropBox()
					);
			}
			
			// Production parameters are set only together with the record's "ref2103" value as the
			// unique ID; if that field is invalid, the parameters are skipped and the failure is
			// logged.
			Map prodParams=(Map)options.get("productionParameters");
			if (prodParams!=null) {
				try {
					retVal.setProductionParameters(
						record.stringValueForField("ref2103"),
						prodParams
					);
				} catch (MOMCInvalidFieldException ivfe) {
					// Make the entry in the log; however, we keep processing.
					ivfe.printStackTrace();
				}
			}
		}
		
		return retVal;
	}
	protected MOMCRemoteOutputTargetInterface createRemoteOutputTargetForName(
		String name) {
		return new MOMCRemoteOutputTarget(name);
	}
	/**
	* Create a two character hex string based on the contents of aByte,
	* for instance "2f" or "0f".
	*/
	protected String createTwoCharacterHexString(byte aByte) {
		// Masking with 0xFF maps negative bytes into 0..255, so byte -1 becomes 255 and yields
		// "ff" instead of a sign-extended string.
		short value = (short) (aByte & 0xFF);
		
		String retVal = Integer.toHexString(value);
		
		// Pads single-digit results, so 15 gives "f" and then "0f".
		if (retVal.length() < 2) {
			return "0" + retVal;
		} else {
			return retVal;
		}
	}
	/**
	* Create a URL from the passed request. If the request has already
	* been processed and the system is operating correctly, the URL will be
	* valid.
	*/
	protected URL createURLForOutputRequest(MOMerOutputRequest req) {
		URL retVal=null;

		try {
			StringBuffer path=new StringBuffer(255);
			String target=req.getRemoteTarget();
				// The path always starts with "/Delivery/"; the target name and a slash are added
				// only when the request has a target, giving for example
				// "/Delivery/ftp/1234-photo.jpg".
				path=path.append("/Delivery/");
			if (target!=null) {
				path.append(target);
				path.append('/');
			}
			path.append(req.getName());
			// Percent-escapes every character other than '/', digits and ASCII letters, using its
			// low byte, so "a b.tif" becomes "a%20b%2etif". The loop rereads path.length() on each
			// pass because insert grows the buffer.
			for(int i=0;i<path.length();i++) {
				char curChar=path.charAt(i);
				if (curChar!='/' &&
					((curChar<'0') ||
						((curChar>'9')&&(curChar<'A')) ||
						((curChar>'Z')&&(curChar<'a')) ||
						 (curChar>'z'))) {
					path.setCharAt(i,'%');
					path.insert(i+1,createTwoCharacterHexString((byte)curChar));
					// Skips the two inserted hex digits so that they are not examined themselves.
					i+=2;
				}
			}
			
			// Uses the server's network address as the host with the default http port; a
			// malformed result is logged and null is returned.
			retVal=new URL("http", 
				connection().serverInfo().networkAddress(), 
				path.toString());
		} catch (MalformedURLException mue) {
			// REVISIT: Handle exception.
			mue.printStackTrace();
		}
		
		return retVal;
	}
	/**
	* Execute the passed task on the task processor and return the result.
	*/
	protected Object executeOutputTask(MOMerRecordSetTaskProcessor.Task task)
		throws MOMCConnectionException, MOMCCanceledException, 
				MOMCInvalidFieldException {
	
		try {
			// The three checked exceptions are logged and rethrown unchanged; any other throwable,
			// including runtime exceptions from the task, is logged and turned into a null result.
			return getTaskProcessor().performTask(task);
		} catch (MOMCInvalidFieldException ivf) {
			// REVISIT: Handle this exception correctly.
			ivf.printStackTrace();
			throw ivf;
		} catch (MOMCCanceledException can) {
			can.printStackTrace();
			throw can;
		} catch (MOMCConnectionException ce) {
			// REVISIT: Handle this exception correctly.
			ce.printStackTrace();
			throw ce;
		} catch (Throwable t) {
			// REVISIT: Handle this exception correctly.
			t.printStackTrace();
		
			/*Any other failure is unexpected; report it and return null.*/
			return null;
		}
	}
	protected String getCropStringForRecord(MOMCRecordInterface record) 
		throws MOMCInvalidFieldException {
		return record.stringValueForField("cropspec");
	}
	/**
	* Perform the actual operation of requesting output from the 
	* Output Manager.
	*/
	protected URL requestOutputOperation(MOMerOutputRequest req)
		throws
			MOMCConnectionException,
			MOMCCanceledException,
			MOMCInvalidFieldException {
		synchronized(_outputLock) {
			URL retVal=null;

			MOMerOutputManager mgr=bridgedOutputManager();
			
			// Clears any cancel left over from an earlier operation before starting; the finally
			// block resets the performing flag even when the bridged call or the URL check throws.
			cancelIdler().setShouldCancel(false);
			cancelIdler().setIsPerformingOperation(true);
		
			try {
				// The URL is built from the request's target and name after the bridged call
				// returns; it is not taken from the bridged manager.
				mgr.requestOutput(req,cancelIdler(),null);
				
				retVal=createURLForOutputRequest(req);
	
				if (retVal==null) {
					// createURLForOutputRequest returns null only on a malformed URL, and that
					// case is reported here as a connection failure.
					throw new MOMCConnectionException(
						"Could not create a URL for the output file: " +
						req.getName()
					);
				}
			} finally {
				cancelIdler().setIsPerformingOperation(false);
			}
	
			return retVal;
		}
	}
	/**
	* Perform an operation that stages the data instead of delivering it to
	* a remote target, and return the result reported by the Output Manager.
	*/
	protected String requestStagingOperation(
		MOMCRecordInterface record, 
		MOMCRemoteOutputTargetInterface target,
		String filename,
		Map options)
		throws
			MOMCConnectionException,
			MOMCCanceledException,
			MOMCInvalidFieldException {

		synchronized(_outputLock) {
			String retVal=null;

			MOMerOutputManager mgr=bridgedOutputManager();
			// The request is built here while the lock is held, whereas the output path builds it
			// before taking the lock.
			MOMerOutputRequest req=
				createOutputRequest(record,target,filename,options);
			
			cancelIdler().setShouldCancel(false);
			cancelIdler().setIsPerformingOperation(true);
		
			try {
				retVal=mgr.requestStaging(req,cancelIdler(),null);
					
				// The record is stamped only when requestStaging returns without throwing.
				updateOutputDate(record);
			} finally {
				cancelIdler().setIsPerformingOperation(false);
			}
	
			return retVal;
		}
	}
	/**
	 * Update the record with the date and time of the request.
	 */
	protected void updateOutputDate(MOMCRecordInterface record) {
		// The record must be a MOMerRecord; the cast fails for other implementations.
		MOMerDbProxyRecord dbProxyRec=
			((MOMerRecord)record).databaseProxyRecord();
			
		// One date-time object feeds both fields so that the stored date and time come from the
		// same instant.
		Calendar dateObj=new MOMCDateTime();
			
		// Each value is converted to a string according to that field's schema before it is stored
		// as a changed value.
		dbProxyRec.storeChangedFieldValue(
			this,
			"outdate",
			MOMerCoercionUtilities.coerceValueObjectToString(
				dateObj,
				record.schemaForField("outdate")
			),
			false
		);
		dbProxyRec.storeChangedFieldValue(
			this,
			"outtimedat",
			MOMerCoercionUtilities.coerceValueObjectToString(
				dateObj,
				record.schemaForField("outtimedat")
			),
			false
		);
	}
	/**
	 * Supplies the output request that createOutputRequest fills in.
	 */
	protected interface BridgedOutputRequestCreator {
		MOMerOutputRequest createBridgedOutputRequest();
	}
}
