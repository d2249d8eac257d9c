/*
 * Records a linking of records as an undoable edit whose linking runs on a task runner. Undo calls
 * the superclass undo and then restoreOriginalLinkState. Redo calls the superclass redo and then
 * queues a _LinkRecordsTask over affectedRecords, so the relinking happens later on the runner
 * rather than inside redo.
 */
package com.dalnefen.merlin.client.recordlinkui;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.util.MOTaskRunner;

import java.util.Set;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class MOMCLinkRecordsUndoableEdit extends MOMCRecordLinkUndoableEdit {
	public static final String LINK_RECORDS_PRESENTATION_NAME = "Record Link";
	//// public constructors ////

	public MOMCLinkRecordsUndoableEdit(MOMCDatabaseViewWindowControllerInterface winController, MOTaskRunner taskRunner, Set recordsToLink) {
		super(winController,taskRunner,recordsToLink);
		_init();
	}
	
	//// public access methods ////
	
	public String getPresentationName() {
		return uiRealm().localizer().localize(this,LINK_RECORDS_PRESENTATION_NAME);
	}
	
	//// public auxillary methods ////

	public void undo() throws CannotUndoException {
		super.undo();
		restoreOriginalLinkState();
	}

	public void redo() throws CannotRedoException {
		super.redo();
		taskRunner().addTask(new _LinkRecordsTask(getWindowController(),affectedRecords()));
	}

	//// private subclasses ////

	private static class _LinkRecordsTask extends MOMCRecordLinkUndoableEdit.RecordLinkTask {

		public _LinkRecordsTask(MOMCDatabaseViewWindowControllerInterface winController, Set recordSet) {
			super(winController,recordSet);
		}

		public void run() {
			Set rSet = recordSet();
			
			// Nothing is linked when the task has stopped or the set holds fewer than two records,
			// since a one-record set has nothing to link to. Exceptions are printed and dropped,
			// and updateRecordSet runs only if linkRecords returned normally.
			if(isRunning() && rSet.size() > 1) {
				try {
					linkManager().linkRecords(rSet);
					updateRecordSet();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	//// private methods ////
	
	private void _init() {
		
	}

}
