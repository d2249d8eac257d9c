/*
 * Sends records to server-side output targets, adding a production step when the server reports a
 * production target class for the chosen target. solicitDataForOutputTasksIfNeeded asks the
 * connection's output manager for that class. If there is one, it schedules a production sheet on
 * the Swing event thread through _PresentProductionTargetInfoSheet and then waits on a shared
 * _ProductionTargetInfoCallback until the sheet processes or cancels. Otherwise the inherited
 * soliciting logic runs. Tasks are built as MOMCServerTargetOutputTask, and the service registry
 * given at construction is passed on to the sheet controller.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionTargetSheetController;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class MOMCServerTargetOutputProcessor extends MOMCOutputProcessor
{
	public MOMCServerTargetOutputProcessor( MOMCOutputResourcesInterface outputResources,
											MOMCServiceRegistryInterface serviceRegistry,
											JRootPane rootPane,
											MOMCOutputTaskFilenameAuthorityInterface fnameAuthority)
	{
		super( outputResources, rootPane, fnameAuthority );
		_init( serviceRegistry );
	}
	
	
	public MOMCServiceRegistryInterface getServiceRegistry()
	{
		return _serviceRegistry;
	}
	
	
	public MOMCOutputTask createOutputTask( MOMCOutputResourcesInterface outputResources,
											MOMCFetchedRecordInfo recInfo,
											boolean cropOnOutputFlag,
											Object outputTarget,
											MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
											Map options)
	{
		// The target must be a MOMCRemoteOutputTargetInterface; any other object fails here with a
		// ClassCastException.
		return new MOMCServerTargetOutputTask( outputResources, recInfo, cropOnOutputFlag, (MOMCRemoteOutputTargetInterface)outputTarget, fnameAuthority, options );
	}
	
	
	public boolean canOutputRecord( MOMCRecordInterface rec )
	{
		// Only records whose type descriptor marks them as text data are refused, so a text record
		// yields false and every other type yields true.
		return (! rec.getTypeDescriptor().isTextData());
	}
	
	
	public void solicitDataForOutputTasksIfNeeded(	Object target,
													Collection tasks,
													boolean renameOnOutputFlag )
												throws MOMCCanceledException, MOMCConnectionException
	{
		// A null or empty task collection returns at once, before any server call is made or sheet
		// is shown.
		if ((tasks == null) || (tasks.size() == 0))
		{
            return;
		}
		
		String productionTarget = null;
		MOMCOutputManagerInterface outputMgr = connection().outputManager();
		productionTarget = outputMgr.getProductionTargetClass( (MOMCRemoteOutputTargetInterface)target );
		// A null class means the target has no production step, so the superclass handles the
		// tasks as it would for any other target.
		if (productionTarget != null)
		{
			presentProductonTargetSheetForTasks( tasks, (MOMCRemoteOutputTargetInterface)target );
			
			Iterator taskIter = tasks.iterator();
			while( taskIter.hasNext() )
			{
				MOMCServerTargetOutputTask task = (MOMCServerTargetOutputTask)taskIter.next();
				// Cropping is switched on for every task once the sheet has finished, replacing
				// the crop flag each task was created with. Each element must be a
				// MOMCServerTargetOutputTask or the cast fails.
				task.setShouldCropOnOutput( true );
			}
			
		}
		else
		{
			super.solicitDataForOutputTasksIfNeeded( target, tasks, renameOnOutputFlag );
		}
	}

	
	protected void presentProductonTargetSheetForTasks( Collection tasks, MOMCRemoteOutputTargetInterface target )
																			throws MOMCCanceledException
	{
		_ProductionTargetInfoCallback callback = new _ProductionTargetInfoCallback();
		// The sheet is built and shown on the Swing event thread while this thread goes on to
		// wait; both share the same callback object.
		SwingUtilities.invokeLater( new _PresentProductionTargetInfoSheet( tasks, target, callback ) );
		
		// Returns once either callback method has called stopWaiting. MOMCCanceledException, the
		// only checked exception this method declares, can come only from this call.
		callback.waitForFeedback();
	}


	//*******************************************************
	// PRIVATE CLASSES
	//*******************************************************


	private class _PresentProductionTargetInfoSheet implements Runnable
	{
		public _PresentProductionTargetInfoSheet( Collection tasks,
													MOMCRemoteOutputTargetInterface target,
													_ProductionTargetInfoCallback callback )
		{
			_callback = callback;
			_target = target;
			_tasks = tasks;
		}
		
		
		public void run()
		{
			MOMCProductionTargetSheetController controller = null;
			try
			{
				controller = new MOMCProductionTargetSheetController( uiRealm(), getOutputResources().getWindowController(), connection(), getServiceRegistry(), _tasks, _target, _callback );
				controller.presentSheet( getRootPane() );
			}
			catch( Throwable t )
			{
				t.printStackTrace();
				
				// Cancelling through the callback sets the cancel flag and calls stopWaiting, so
				// the caller waiting in presentProductonTargetSheetForTasks is not left waiting on
				// a sheet that never appeared. The controller is still null if its constructor
				// threw.
				_callback.cancelOutput( controller );
				MOUIRealm uiRealm = uiRealm();
				MONotificationManager.postGeneralErrorNotification( uiRealm, uiRealm, t.getMessage() );
			}
		}
		
		
		private _ProductionTargetInfoCallback _callback;
		private MOMCRemoteOutputTargetInterface _target;
		private Collection _tasks;
	}
	
	
	/**
	 * Both outcomes end the wait; only cancelOutput also sets the cancel flag, and neither uses
	 * its controller argument.
	 */
	private class _ProductionTargetInfoCallback extends WaitForFeedbackCallback
														implements MOMCAbstractOutputTaskInfoSheetController.OutputCallback
	{
		public _ProductionTargetInfoCallback()
		{
			super();
		}


		public void cancelOutput( MOMCAbstractOutputTaskInfoSheetController controller )
		{
			setDidCancel( true );
			stopWaiting();
		}
		
		
		public void processOutput( MOMCAbstractOutputTaskInfoSheetController controller )
		{
			stopWaiting();
		}
	}
	

	//*******************************************************
	// PRIVATE METHODS
	//*******************************************************

	
	private void _init( MOMCServiceRegistryInterface serviceRegistry )
	{
		_serviceRegistry = serviceRegistry;
	}
	
	
	//*******************************************************
	// INSTVARS
	//*******************************************************

	private MOMCServiceRegistryInterface _serviceRegistry;
}
