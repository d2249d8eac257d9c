/*
 * Keeps the single-record detail area in step with the selected fetched record. setRecordInfo
 * settles keyboard focus, may queue a background refetch through the editor manager, and hands the
 * old and new record to a shared Runnable posted to the Swing event queue. When that task runs, it
 * looks up the editor controller for each record, clears the old editor when the controller
 * changes or the target is null, then installs the new editor's view and record and restores
 * focus. Changes made before the task runs merge into one run that keeps the first source and the
 * last target.
 */
package com.dalnefen.merlin.client.singleui;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class MOMCDetailController extends MOMCController {
	//***********************************************************************
	// Constructors
	//***********************************************************************
	public MOMCDetailController(MOMCSingleControllerIndexInterface controllerIndex, MOMCConnectionDocWindow docWindow, MOMCObjectEditorManager editorManager, MOMCDetailContainer detailContainer) {
		super(docWindow, detailContainer);
		_init(editorManager, controllerIndex);
	}
	
	//***********************************************************************
	// Accessors
	//***********************************************************************
	public MOMCObjectEditorManager getObjectEditorManager() {
		return _editorManager;
	}
	
	public MOMCSingleControllerIndexInterface singleControllerIndex() {
		return _singleControllerIndex;
	}
	
	/**
	 * Caches one lookup: when the record identifier equals the last one, the cached controller is
	 * returned without asking the manager. For example, run() asks for record 7 and then record 9,
	 * so the cache ends up holding 9's controller. A null info clears the cache and returns null.
	 */
	public MOMCObjectEditorControllerInterface getObjectEditorControllerForRecordInfo(MOMCFetchedRecordInfo info) {
		MOMCObjectEditorControllerInterface retVal = null;
		if (info != null) {
			if (info.record().identifier() == _lastRecIdentifier) 
				retVal = _lastEditorController;
			else {
				retVal = getObjectEditorManager().getObjectDetailControllerForRecordInfo(connectionDocWindow(), info);
				_lastRecIdentifier = info.record().identifier();
				_lastEditorController = retVal;
			}
		} else {
			_lastRecIdentifier = 0;
			_lastEditorController = null;
		}
		return retVal;
	}

	/**
	 * Clears this controller's record first, which queues a change to null. It then clears the
	 * record on every editor the manager holds for this window, not only the active one.
	 */
	public void reset() {
		this.setRecordInfo(null);
		MOMCObjectEditorControllerInterface[] editors 
			= getObjectEditorManager().getObjectDetailControllersForWindow(connectionDocWindow());
		for (int i=0; i<editors.length; i++) {
			editors[i].setRecordInfo(null);
		}
	}
	
	/**
	 * Stops the change task: any run posted afterwards returns at once. The flag is never reset,
	 * so this controller switches no more editors.
	 */
	public void terminate() {
		getChangeEditorTask().terminate();
	}

	public void setRecordInfo(MOMCFetchedRecordInfo recordInfo) {
		MOMCFetchedRecordInfo lastInfo = this.recordInfo();
		Component focussed = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		JComponent detailContainer = detailContainer();
		JComponent thumbView = singleControllerIndex().thumbnailViewController().getThumbnailView();
		boolean thumbViewIsShowing = thumbView.isShowing();

		// Focus is handed to the change task when the thumbnail view is hidden or the permanent
		// focus owner is inside the detail container. Otherwise the showing thumbnail view takes
		// focus right away.
		if ( !thumbViewIsShowing || 
				(focussed != null && detailContainer.isAncestorOf(focussed)) ) {
			_refocusDetailContainer = true;
		} else {
			if (thumbViewIsShowing) 
				thumbView.requestFocus();
			else
				detailContainer.requestFocus();
		}
		// The superclass stores the new record here, which is why lastInfo had to be read before
		// this call.
		super.setRecordInfo(recordInfo);
		// This is a reference comparison, so setting the same info object again queues nothing and
		// starts no refetch.
		if (lastInfo != recordInfo) {
			if (recordInfo != null) {
				MOMCObjectEditorManager editorManager = getObjectEditorManager();
				// A refetch happens only when it is not suspended and the forceRefetch system
				// property is not set to something other than "true".
				if (editorManager.shouldAutomaticallyRefetch()) {
					editorManager.refetchRecordIfNeeded(recordInfo);
				}
			}
			MOMCDetailController.ChangeObjectEditorTask changeTask = getChangeEditorTask();
			// Read before changeFromRecordToRecord sets the pending flag. Only the first change of
			// a burst posts the task; later changes only move its target.
			boolean isChangePending = changeTask.isChangePending();
			changeTask.changeFromRecordToRecord(lastInfo, recordInfo);
			// postpone activation/deactivation to a later event dispatch
			if (!isChangePending) {
				SwingUtilities.invokeLater(changeTask);
			}
		}
	}
	
	//***********************************************************************
	// Nested type: ChangeObjectEditorTask
	//***********************************************************************
	protected class ChangeObjectEditorTask implements Runnable {

		public void terminate() {
			_terminated = true;
		}
		public boolean isChangePending() {
			return _isChanging;
		}

		/**
		 * Keeps the earliest source of a burst. For A→B and then B→C before the task runs,
		 * _fromRec stays A and _toRec becomes C, so the task switches straight from A to C.
		 */
		public void changeFromRecordToRecord(MOMCFetchedRecordInfo fromRec, MOMCFetchedRecordInfo toRec) {
			if (_fromRec == null) 
				_fromRec = fromRec;
			// The last target of the burst wins, a null one too, so a selection cleared or a reset
			// before the task runs shows no record.
			_toRec = toRec;
			_isChanging = true;
		}
		
		/**
		 * Runs on the event dispatch thread. If both records map to the same controller, that
		 * controller just receives the new record and is not cleared first. The finally block
		 * clears the pending state even if activation throws, so the next setRecordInfo posts a
		 * fresh task.
		 */
		public void run() {
			if (_terminated) 
				return;
			try {
				MOMCObjectDetailControllerInterface fromController
					=  MOMCDetailController.this.getObjectEditorControllerForRecordInfo(_fromRec);
				MOMCObjectDetailControllerInterface toController
					=  MOMCDetailController.this.getObjectEditorControllerForRecordInfo(_toRec);
				if ( 
					_toRec == null || fromController != toController ) {
					MOMCDetailController.this.deactivateObjectEditorForRecord(fromController, _fromRec);
				}
				if (_toRec != null)
					MOMCDetailController.this.activateObjectEditorForRecord(toController, _toRec);

				// Focus is requested only while the container is showing, but the flag is cleared
				// either way.
				if (_refocusDetailContainer) {
					if (MOMCDetailController.this.detailContainer().isShowing())
						MOMCDetailController.this.detailContainer().requestFocus();
					_refocusDetailContainer = false;
				}			
			} finally {
				_fromRec = _toRec = null;
				_isChanging = false;
			}
		}
		private MOMCFetchedRecordInfo _fromRec, _toRec;
		private boolean _isChanging, _terminated;
	}
	
	/**
	 * Walks up from the permanent focus owner through its parents. It returns true only if the
	 * owner or one of its ancestors is a JRootPane, and false when nothing has focus.
	 */
	protected boolean isFocusOwnerValid() {
		Component focussed = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		// the focus owner is valid if it lives inside a root pane
		while (focussed != null && !JRootPane.class.isInstance(focussed))
			focussed = focussed.getParent(); 
		return (focussed != null);
	}

	//***********************************************************************
	// utility
	//***********************************************************************
	
	protected void deactivateObjectEditorForRecord(MOMCObjectDetailControllerInterface controller, MOMCFetchedRecordInfo lastInfo) {
		// There is nothing to clear when there was no previous record or no controller could
		// display it.
		if (lastInfo == null || controller == null) 
			return;
		controller.setRecordInfo(null);
	}

	protected void activateObjectEditorForRecord(MOMCObjectDetailControllerInterface controller, MOMCFetchedRecordInfo recordInfo) {
		if (recordInfo == null) 
			return;
		if (controller != null) {
			// The controller's view replaces the container's view before the controller gets the
			// record. With no controller, the current view stays.
			detailContainer().setDetailView(controller.detailView());
			controller.setRecordInfo(recordInfo);
		}
		// If focus ended up outside any root pane, it goes to the thumbnail view when that is
		// showing, and to the detail container otherwise.
		if (!isFocusOwnerValid()) {
			JComponent thumbView = singleControllerIndex().thumbnailViewController().getThumbnailView();
			if (thumbView.isShowing())	
				thumbView.requestFocus();
			else
				detailContainer().requestFocus();
		}
	}
	
	protected ChangeObjectEditorTask getChangeEditorTask() {
		return _changeEditorTask;
	}
	
	//***********************************************************************
	// Implementation
	//***********************************************************************
	private void _init(MOMCObjectEditorManager editorManager, MOMCSingleControllerIndexInterface controllerIndex) {
		_editorManager = editorManager;
		_singleControllerIndex = controllerIndex;
	}
	
	//***********************************************************************
	// attributes
	//***********************************************************************
	private MOMCObjectEditorManager _editorManager;
	/**
	 * One task instance serves every change; its fields carry state from setRecordInfo to the
	 * posted run.
	 */
	private ChangeObjectEditorTask _changeEditorTask = new ChangeObjectEditorTask();
	private MOMCSingleControllerIndexInterface _singleControllerIndex;
	/**
	 * Set by setRecordInfo, then read and cleared by the change task.
	 */
	private boolean _refocusDetailContainer;
	/**
	 * Identifier and controller from the last lookup; 0 and null mean nothing is cached.
	 */
	private long _lastRecIdentifier;
	private MOMCObjectEditorControllerInterface _lastEditorController;
}
