/*
 * Turns a collection of records, video edits or fetched record infos into output tasks and runs
 * them, pausing the calling worker thread whenever the user must answer a dialog shown on the
 * Swing event thread. outputRecordsToTarget drives the sequence: it checks reservations, then
 * builds tasks through the subclass's createOutputTask, then shows the optional rename sheet, then
 * performs each task and queues a document save after it. Each blocking step posts its dialog with
 * invokeLater and waits on a WaitForFeedbackCallback until the dialog's continue or cancel path
 * releases it, and a cancel comes back as MOMCCanceledException. The records and tasks of the
 * current run live in fields only until that call returns.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCImmutableException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCVideoEditInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

// ----------------------------------------------------------------------------------------

public abstract class
	MOMCOutputProcessor extends MOUIRealmOwner
	implements MOMCOutputTaskOptionConstants
{
/**
 * Lets a worker thread block until code on the UI thread calls stopWaiting; if the cancel flag is
 * set first, the release becomes a MOMCCanceledException. Each instance serves one wait, because
 * _didStop is set to true and never cleared.
 */
protected class
	WaitForFeedbackCallback
{
public
	WaitForFeedbackCallback()
{
}

// ----------------------------------------------------------------------------------------
//	waitForFeedback
// ----------------------------------------------------------------------------------------

public void
	waitForFeedback()
	throws MOMCCanceledException
{
	// Starts as true, so if waiting fails with an exception the caller still gets a cancellation
	// after the error notice.
	boolean didCancel = true;
	
	try
	{
		synchronized (_waitObj)
		{
			// _didStop is checked before waiting because the UI thread may answer before this
			// thread reaches wait(); the loop also absorbs spurious wakeups.
			while (!_didStop && !didCancel())
				_waitObj.wait();
		}
		
		didCancel = (didCancel());
	}
	catch (Exception exc)
	{
		// A failure here is printed and posted as a general error notification in this processor's
		// realm, and then it falls through to the cancellation below.
		exc.printStackTrace();
		
		MOUIRealm uiRealm = uiRealm();
		
		MONotificationManager.postGeneralErrorNotification(
			uiRealm, uiRealm, exc.getMessage());
	}
	
	if (didCancel)
		throw new MOMCCanceledException("The output operation was canceled.");
}

// ----------------------------------------------------------------------------------------
//	didCancel
// ----------------------------------------------------------------------------------------

public boolean
	didCancel()
{
	synchronized (this)
	{return _didCancel;}
}

// ----------------------------------------------------------------------------------------
//	setDidCancel
// ----------------------------------------------------------------------------------------

public void
	setDidCancel(boolean flag)
{
	// Setting the flag alone does not wake a waiter; the abort and cancel paths follow it with
	// stopWaiting.
	synchronized (this)
	{_didCancel = flag;}
}

// ----------------------------------------------------------------------------------------
//	stopWaiting
// ----------------------------------------------------------------------------------------

public void
	stopWaiting()
{
	synchronized (_waitObj)
	{
		// notify wakes the single waiter, which cannot resume until this block releases the lock,
		// so it always finds _didStop already true.
		_waitObj.notify();
		
		_didStop = true;
	}
}

//
// INSTANCE VARIABLES
//

private boolean _didCancel;
/**
 * Monitor for the wait and stop handshake; it is separate from the lock on this callback that
 * guards _didCancel.
 */
private Object _waitObj = new Object();
private boolean _didStop;

// ----------------------------------------------------------------------------------------

};

// ----------------------------------------------------------------------------------------

private class
	_RenameOnOutputCallback extends WaitForFeedbackCallback
		implements MOMCAbstractOutputTaskInfoSheetController.OutputCallback
{
public
	_RenameOnOutputCallback()
{
}

// ----------------------------------------------------------------------------------------
//	cancelOutput
// ----------------------------------------------------------------------------------------

public void
	cancelOutput(MOMCAbstractOutputTaskInfoSheetController controller)
{
	// The flag is set before the waiter is released so that waitForFeedback throws
	// MOMCCanceledException.
	setDidCancel(true);
	
	stopWaiting();
}

// ----------------------------------------------------------------------------------------
//	processOutput
// ----------------------------------------------------------------------------------------

public void
	processOutput(MOMCAbstractOutputTaskInfoSheetController controller)
{
	// Releasing without the cancel flag lets waitForFeedback return normally, so the output goes
	// on.
	stopWaiting();
}

// ----------------------------------------------------------------------------------------

};

// ----------------------------------------------------------------------------------------

private class
	_PresentRenameOnOutputSheet implements Runnable
{
public
	_PresentRenameOnOutputSheet(
		Collection tasks, _RenameOnOutputCallback callback)
{
	_callback = callback;
	_outputTasks = tasks;
}

// ----------------------------------------------------------------------------------------
//	run
// ----------------------------------------------------------------------------------------

public void
	run()
{
	// Runs on the Swing event thread; the sheet reports the user's choice back through _callback.
	MOMCRenameOnOutputSheetController controller =
		new MOMCRenameOnOutputSheetController(uiRealm(),
			connection(), _outputTasks, _callback);
	
	try {controller.presentSheet(getRootPane());}
	catch (Throwable ive)
	{
		ive.printStackTrace();
		
		// If the sheet cannot be shown, cancelling frees the worker thread blocked in
		// presentRenameOnOutputForTasks, which would otherwise wait with no dialog to answer.
		_callback.cancelOutput(controller);
	}
}

//
// INSTANCE VARIABLES
//

private _RenameOnOutputCallback _callback;
private Collection _outputTasks;

// ----------------------------------------------------------------------------------------

}

// ----------------------------------------------------------------------------------------

private class
	_OutputReservedCallback extends WaitForFeedbackCallback
{
public
	_OutputReservedCallback()
{
}

// ----------------------------------------------------------------------------------------
//	getAbortTask
// ----------------------------------------------------------------------------------------

public Runnable
	getAbortTask()
{
	// Both runnables are created on first request and then reused, so repeated calls return the
	// same objects.
	if (_abortTask == null)
	{
		_abortTask = new Runnable()
		{
		public void
			run()
		{
			setDidCancel(true);
			
			stopWaiting();
		}};
	}
	
	return _abortTask;
}

// ----------------------------------------------------------------------------------------
//	getContinueTask
// ----------------------------------------------------------------------------------------

public Runnable
	getContinueTask()
{
	if (_continueTask == null)
	{
		_continueTask = new Runnable()
		{
		public void
			run()
		{
			// Continue only releases the waiter, so waitForFeedback returns and the output
			// proceeds.
			stopWaiting();
		}};
	}
	
	return _continueTask;
}

//
// INSTANCE VARIABLES
//

private Runnable _abortTask, _continueTask;

// ----------------------------------------------------------------------------------------

}

/**
 * Absolute node path under the user preferences root that stores the mode for outputting reserved
 * objects.
 */
public static final String RESERVE_PREFS_NODE = "/OUTPUTUI/RESERVE";
public static final String OUTPUT_MODE_PREFS_PROP = "outputMode";
/**
 * The mode used when the preference is unset; any stored value other than prevent also leads to
 * the override path.
 */
public static final String OVERRIDE_OUTPUT_MODE = "override";
public static final String PREVENT_OUTPUT_MODE = "prevent";

private MOMCOutputTaskFilenameAuthorityInterface _filenameAuthority;
/**
 * True while a save is queued on the event thread; performSave uses it to merge repeated save
 * requests.
 */
private boolean _isPerformingSave;
private MOMCOutputResourcesInterface _outputResources;
/**
 * Together with _recordsToOutput, holds the current run's data only during outputRecordsToTarget
 * and is null at all other times.
 */
private Collection _outputTasks;
private JRootPane _rootPane;

private Collection _recordsToOutput;

// ----------------------------------------------------------------------------------------
//	MOMCOutputProcessor
// ----------------------------------------------------------------------------------------

public
	MOMCOutputProcessor(MOMCOutputResourcesInterface outputResources,
		JRootPane rootPane, MOMCOutputTaskFilenameAuthorityInterface filenameAuthority)
{
	// outputResources must be non-null, because its realm is read before _init stores anything.
	super(outputResources.uiRealm());
	
	_init(outputResources, rootPane, filenameAuthority);
}

// ----------------------------------------------------------------------------------------
//	getOutputResources
// ----------------------------------------------------------------------------------------

public MOMCOutputResourcesInterface
	getOutputResources()
{
	return _outputResources;
}

// ----------------------------------------------------------------------------------------
//	getRootPane
// ----------------------------------------------------------------------------------------

public JRootPane
	getRootPane()
{
	return _rootPane;
}

// ----------------------------------------------------------------------------------------
//	connection
// ----------------------------------------------------------------------------------------

public MOMCConnectionInterface
	connection()
{
	// Looked up through the output resources on each call, not stored in this object.
	return getOutputResources().connection();
}

// ----------------------------------------------------------------------------------------
//	getReserveObjectController
// ----------------------------------------------------------------------------------------

public MOMCReserveObjectController
	getReserveObjectController()
{
	return getOutputResources().getReserveObjectController();
}

// ----------------------------------------------------------------------------------------
//	getFilenameAuthority
// ----------------------------------------------------------------------------------------

public MOMCOutputTaskFilenameAuthorityInterface
	getFilenameAuthority()
{
	return _filenameAuthority;
}

// ----------------------------------------------------------------------------------------
//	canOutputRecord
// ----------------------------------------------------------------------------------------

public boolean
	canOutputRecord(MOMCRecordInterface rec)
{
	// Override this method in classes that can't output records with
	// certain characteristics.

	return true;
}

// ----------------------------------------------------------------------------------------
//	getRecordsToOutput
// ----------------------------------------------------------------------------------------

public Collection
	getRecordsToOutput()
{
	return _recordsToOutput;
}

// ----------------------------------------------------------------------------------------
//	getOutputTasks
// ----------------------------------------------------------------------------------------

public Collection
	getOutputTasks()
{
	return _outputTasks;
}

// ----------------------------------------------------------------------------------------
//	solicitDataForOutputTasksIfNeeded
// ----------------------------------------------------------------------------------------

public void
	solicitDataForOutputTasksIfNeeded(Object target,
		Collection tasks, boolean renameOnOutputFlag)
		throws MOMCCanceledException, MOMCConnectionException
{
	// Rename on output is the only extra input gathered here; when it is requested, this thread
	// blocks until the rename sheet is answered or canceled.
	if (renameOnOutputFlag)
		presentRenameOnOutputForTasks(tasks);
}

// ----------------------------------------------------------------------------------------
//	solicitOverridesForReservedObjectsIfNeeded
// ----------------------------------------------------------------------------------------

public void
	solicitOverridesForReservedObjectsIfNeeded(Collection recInfos)
	throws MOMCCanceledException
{
	// Runs before -performOutputTasks, which calls -performSave.
	
	_OutputReservedCallback callback = new _OutputReservedCallback();
	
	// The preference chooses between two dialogs: one that blocks reserved objects outright and
	// one that lets the user override the reservation.
	if (shouldPreventTheOutputOfReservedObjects())
	{
		// The dialog is posted to the event thread while this thread waits below, so this method
		// must not be called on the event thread, where the posted task could never run.
		SwingUtilities.invokeLater(new Runnable()
			{public void run()
				{getReserveObjectController()
					.showMessagePreventingTheOutputOfAReservedObjectIfNeeded(getRootPane(),
					recInfos, callback.getContinueTask(), callback.getAbortTask());}});
		
		callback.waitForFeedback();
		
		if (callback.didCancel())
			throw new MOMCCanceledException("Aborted the output operation because the " +
				"user is not authorized to output one or more reserved objects.");
	}
	else
	{
		SwingUtilities.invokeLater(new Runnable()
			{public void run()
				{getReserveObjectController()
					.showMessageForOverridingAReservationIfNeeded(getRootPane(),
					recInfos, callback.getContinueTask(), callback.getAbortTask());}});
		
		callback.waitForFeedback();
		
		if (callback.didCancel())
			throw new MOMCCanceledException("Aborted output because one or more objects " +
				"was reserved.");
	}
}

// ----------------------------------------------------------------------------------------
//	outputRecordsToTarget
// ----------------------------------------------------------------------------------------

public void
	outputRecordsToTarget(Collection records, Object target, boolean cropOnOutputFlag,
		boolean renameOnOutputFlag)
		throws
			MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException,
			MOMCImmutableException, MOMCFailedToOutputRecordsException
{
	// A null collection returns quietly, without any dialog.
	if (records == null)
		return;
	
	try
	{
		// The reservation check comes first, so an abort there stops the run before any task is
		// built.
		solicitOverridesForReservedObjectsIfNeeded(records);
		
		_recordsToOutput = records;
		
		// A one-element array serves as an out parameter for the number of records that got no
		// task.
		int[] outFailedOutputCount = new int[1];
		
		_outputTasks = createOutputTasksForRecords(records, cropOnOutputFlag,
			target, outFailedOutputCount);
		
		// The rename sheet runs after task creation because it is given the built tasks.
		solicitDataForOutputTasksIfNeeded(target, _outputTasks, renameOnOutputFlag);
		
		performOutputTasks(_outputTasks);
		
		int failCount = outFailedOutputCount[0];
		
		// Skipped records are reported only after the others are output. For example, 5 records
		// with 2 unsupported give 3 tasks, which run, and then an exception with a count of 2.
		if (failCount > 0)
		{
			throw new MOMCFailedToOutputRecordsException("Could not output " +
				failCount + " records.", failCount);
		}
	}
	finally
	{
		// Cleared even when output throws, so the getters never return a finished run's data.
		_outputTasks = null;
		_recordsToOutput = null;
	}
}

// ----------------------------------------------------------------------------------------
//	createOutputTask
// ----------------------------------------------------------------------------------------

public abstract MOMCOutputTask
	createOutputTask(MOMCOutputResourcesInterface outputResources,
		MOMCFetchedRecordInfo recInfo, boolean cropOnOutputFlag,
		Object target,
		MOMCOutputTaskFilenameAuthorityInterface filenameAuthority, Map options);

// ----------------------------------------------------------------------------------------
//	createOutputTasksForRecords
// ----------------------------------------------------------------------------------------

protected Collection
	createOutputTasksForRecords(Collection outputObjSet, boolean cropOnOutputFlag,
		Object target, int[] outIndirectFailedToOutputCount)
{
	ArrayList retVal = new ArrayList(outputObjSet.size());
	
	Iterator iter = outputObjSet.iterator();
	
	int failedOutputCount = 0;
	
	while (iter.hasNext())
	{
		boolean didAdd = false;
		Map options = null;
		Object outputObj = iter.next();
		
		MOMCFetchedRecordInfo recInfo = null;
		
		// Three kinds of object are accepted; any other object leaves recInfo null and is counted
		// as a failure.
		if (outputObj instanceof MOMCFetchedRecordInfo)
			recInfo = (MOMCFetchedRecordInfo) outputObj;
		else if (outputObj instanceof MOMCVideoEditInterface)
		{
			// A video edit is looked up by its underlying record, and the edit itself reaches
			// createOutputTask through the options map under the key videoEdit.
			MOMCFetchedRecordCache cache = getOutputResources().getRecordCache();
			MOMCVideoEditInterface vEdit = (MOMCVideoEditInterface) outputObj;
			
			recInfo = cache.infoForRecord(vEdit.record());
			options = new HashMap();
			options.put("videoEdit", vEdit);
		}
		else if (outputObj instanceof MOMCRecordInterface)
		{
			MOMCFetchedRecordCache cache = getOutputResources().getRecordCache();
			
			recInfo = cache.infoForRecord((MOMCRecordInterface) outputObj);
		}
		
		// A record that the subclass rejects in canOutputRecord also counts as a failure.
		if (recInfo != null && canOutputRecord(recInfo.record()))
		{
			MOMCOutputTask task = createOutputTask(
				getOutputResources(), recInfo, cropOnOutputFlag, target,
				getFilenameAuthority(), options);
			
			// A subclass may return null from createOutputTask, and that record is then counted as
			// failed.
			if (task != null)
			{
				retVal.add(task);
				
				didAdd = true;
			}
		}
		
		if (!didAdd)
			failedOutputCount++;
	}
	
	// The out parameter is optional; a null array simply skips the report.
	if (outIndirectFailedToOutputCount != null)
		outIndirectFailedToOutputCount[0] = failedOutputCount;
	
	return retVal;
}

// ----------------------------------------------------------------------------------------
//	getReservationPrefs
// ----------------------------------------------------------------------------------------

protected Preferences
	getReservationPrefs()
{
	MOUIRealm uiRealm = getOutputResources().uiRealm();
	Preferences rootPrefs = uiRealm.preferencesManager().userPreferences();

	return rootPrefs.node(RESERVE_PREFS_NODE);
}

// ----------------------------------------------------------------------------------------
//	shouldPreventTheOutputOfReservedObjects
// ----------------------------------------------------------------------------------------

protected boolean
	shouldPreventTheOutputOfReservedObjects()
{
	Preferences prefs = getReservationPrefs();
	// If the preference is missing, the default is the override mode.
	String outputMode = prefs.get(OUTPUT_MODE_PREFS_PROP, OVERRIDE_OUTPUT_MODE);
	
	// The stored value is trimmed and compared ignoring case, so " Prevent " selects prevent,
	// while a value such as "block" falls back to override.
	if (outputMode.trim().equalsIgnoreCase(PREVENT_OUTPUT_MODE))
		return true;
	else
		return false;
}

// ----------------------------------------------------------------------------------------
//	performOutputTasks
// ----------------------------------------------------------------------------------------

protected void
	performOutputTasks(Collection tasks)
	throws
		MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException,
		MOMCImmutableException
{
	Iterator iter = tasks.iterator();
	
	while (iter.hasNext())
	{
		MOMCOutputTask task = (MOMCOutputTask) iter.next();
		
		// Tasks run in the collection's order on this thread, and an exception from one task stops
		// the ones after it.
		task.performOutput();
		// A save is requested after every task, but performSave merges the requests that arrive
		// before the queued save runs.
		performSave();
	}
}

// ----------------------------------------------------------------------------------------
//	performSave
// ----------------------------------------------------------------------------------------

protected void
	performSave()
{
	// The flag is set on the calling thread and cleared on the event thread, so three tasks that
	// finish before the event thread gets to it produce only one save.
	if (!_isPerformingSave)
	{
		_isPerformingSave = true;
		
		SwingUtilities.invokeLater(new Runnable()
			{public void
				run()
			{
				// Cleared before saving, so a task that finishes while the save is running queues
				// a new one.
				_isPerformingSave = false;
				
				MOMCConnectionDocRealm docRealm =
					MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
				
				// With no connection document realm for this UI realm, no save happens.
				if (docRealm != null)
					docRealm.saveDocument(MOMCOutputProcessor.this);
			}});
	}
}

// ----------------------------------------------------------------------------------------
//	presentRenameOnOutputForTasks
// ----------------------------------------------------------------------------------------

protected void
	presentRenameOnOutputForTasks(Collection tasks)
	throws MOMCCanceledException
{
	_RenameOnOutputCallback callback = new _RenameOnOutputCallback();

	// Blocks until the sheet calls processOutput or cancelOutput; a cancel is thrown from
	// waitForFeedback as MOMCCanceledException.
	SwingUtilities.invokeLater(new _PresentRenameOnOutputSheet(tasks, callback));

	callback.waitForFeedback();
}

// ----------------------------------------------------------------------------------------

private void
	_init(MOMCOutputResourcesInterface outputResources,
		JRootPane rootPane, MOMCOutputTaskFilenameAuthorityInterface fnameAuthority)
{
	_filenameAuthority = fnameAuthority;
	_outputResources = outputResources;
	_rootPane = rootPane;
}

// ----------------------------------------------------------------------------------------

}//MOMCOutputProcessor
