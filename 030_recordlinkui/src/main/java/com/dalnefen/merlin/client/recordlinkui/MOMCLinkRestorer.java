/*
 * Puts a record back into a saved link group. The constructor stores the window controller, the
 * record and the task runner, and builds a set of the saved link identifiers plus the record's own
 * identifier. restoreLinks then queues a task that, on the runner, unlinks the record by itself,
 * links the saved identifier set and revalidates the window's database cache. Nothing changes in
 * the database until the runner executes that task.
 */
package com.dalnefen.merlin.client.recordlinkui;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCLinkManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MOMCLinkRestorer extends MOUIRealmOwner {
	
	private MOMCDatabaseViewWindowControllerInterface _winController;
	private MOMCRecordInterface _record;
	private HashSet _linksToRestoreSet;
	private MOTaskRunner _taskRunner;

	//// public constructors ////

	public MOMCLinkRestorer(MOMCDatabaseViewWindowControllerInterface winController, MOMCRecordInterface record, Long[] linkIdentifiersToRestore, MOTaskRunner taskRunner) {
		super(winController.uiRealm());
		_init(winController,record,linkIdentifiersToRestore,taskRunner);
	}
	
	//// public access methods ////

	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}
	
	public MOMCLinkManagerInterface linkManager() {
		return getWindowController().connection().linkManager();
	}
	
	public MOMCRecordInterface record() {
		return _record;
	}
	
	public Set linksToRestore() {
		return _linksToRestoreSet;
	}
	
	public MOTaskRunner taskRunner() {
		return _taskRunner;
	}
	
	//// public auxillary methods ////

	public void restoreLinks() {
		taskRunner().addTask(new _RestoreLinksTask());
	}

	//// private subclasses ////

	private class _RestoreLinksTask extends MORunnable {
		
		
		public void run() {
			try {
				// A task that is no longer running does nothing. Any exception from the link
				// manager or the cache is printed and swallowed, so a failed restore reports no
				// error to the caller.
				if(isRunning()) {
				MOMCLinkManagerInterface linkMgr = linkManager();
					// detach this record from its current links, then relink it with the saved identifiers
					HashSet thisRecordSet = new HashSet(1); thisRecordSet.add(record());					
					linkMgr.unlinkRecords(thisRecordSet);
					linkMgr.linkRecords(linksToRestore());
					// Reached only when both link calls returned normally, so the cache is
					// revalidated after the links have changed.
					getWindowController().fetchedRecordCache().databaseCache().revalidate();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		

	}
	
	
	//// private methods ////

	private void _init(MOMCDatabaseViewWindowControllerInterface winController, MOMCRecordInterface record, Long[] linkIdentifiersToRestore, MOTaskRunner runner) {
		_winController = winController;
		_record = record;
		// Capacity is the saved count plus one for the record's own identifier. Because this is a
		// set, an identifier that appears more than once, including the record's own, is kept
		// once. For saved identifiers 7 and 9 on record 12, the set becomes {7, 9, 12}. A null
		// array fails here with a NullPointerException.
		_linksToRestoreSet = new HashSet(linkIdentifiersToRestore.length+1);
		_linksToRestoreSet.addAll(Arrays.asList(linkIdentifiersToRestore));
		_linksToRestoreSet.add(new Long(_record.identifier()));
		_taskRunner = runner;
	}

}
