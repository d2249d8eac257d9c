/*
 * Publishes one history entry to a set of records and loads the history of a set of records, each
 * by wrapping the native work in a task run by the connection's record-set task processor. Both
 * public operations hold this object's monitor and mark the inherited cancel idler as performing
 * for the task's duration, so cancelOperation can interrupt them and the connection is told when
 * each operation begins and ends. After a successful publish, the entry's edits are copied into
 * the fields of each affected record, which may be given as record objects or numeric identifiers.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCBatchRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

class MOMerBatchRecordHistoryManager extends MOMerCancelableObject implements com.dalnefen.merlin.core.MOMCBatchRecordHistoryManagerInterface {

public MOMerBatchRecordHistoryManager(MOMerConnection connection) {
	super(connection);
	_init();
}


public MOMerServer bridgedServer() {
	return this.connection().getBridgedServer();
}


public MOMerDbProxy getDatabaseProxy() {
	return (MOMerDbProxy) this.connection().getDatabase();
}


/**
 * The entry has no record attached and wraps a fresh history record bound to the bridged server;
 * batchPublish casts its argument to MOMerRecordHistory, which is the type built here.
 */
public MOMCRecordHistoryInterface createHistoryTemplateEntry() {
	MOMCRecordHistoryInterface retVal = new MOMerRecordHistory(this.connection(), null, new MOMerHistoryRecord(this.bridgedServer()));
	return retVal;
}


public void batchPublish(MOMCRecordHistoryInterface history, Set toRecords) throws MOMCConnectionException, MOMCCanceledException {
	synchronized (this) {
		final MOMerCancelIdler idler = this.cancelIdler();
		final MOMerHistoryRecord hRec = ((MOMerRecordHistory) history).bridgedHistoryRecord();
		try {
			((MOMerRecordHistory) history).commitValues();
			// Must come before the task runs: setShouldCancel ignores requests while nothing is
			// performing, and turning this on also clears any stale cancel flag and fires the
			// will-begin event.
			idler.setIsPerformingOperation(true);
			final MOMerSelectSet batch = MOMerSelectSet.fromSet(toRecords);
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() { return null; }
				public Object performTask() throws Exception {
					hRec.batchPublish(batch, idler, null);
					return null;
				}
			};
			this.executeConnectionExceptionTask(task);
			// This runs only if the task did not throw; other failures are rethrown unchecked by
			// executeConnectionExceptionTask, so it does not run after them.
			this.reflectHistoryEditsInFieldsOfRecordsIfNeeded(history, toRecords);
		} finally {
			// Runs on success, cancel or failure; if doIdle already ended the operation during a
			// cancel, this is no change and fires no second terminate event.
			idler.setIsPerformingOperation(false);
		}
	}
}


/**
 * Returns null for a null set without touching the idler; otherwise the loaded list is wrapped
 * only after the task returns normally.
 */
public Collection getHistoryForRecords(Set records) throws MOMCConnectionException, MOMCCanceledException {
	Collection retVal = null;
	synchronized (this) {
		if (records != null) {
			final MOMerCancelIdler idler = this.cancelIdler();
			final MOMerHistoryList historyList = new MOMerHistoryList(this.bridgedServer());
			try {
				idler.setIsPerformingOperation(true);
				final MOMerSelectSet batch = MOMerSelectSet.fromSet(records);
				MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
					public MOMerRecordSetTaskProcessor.TaskStateInterface getState() { return null; }
					public Object performTask() throws Exception {
						historyList.loadHistoryRecords(batch, idler, null);
						return null;
					}
				};
				this.executeConnectionExceptionTask(task);
				retVal = new MOMerRecordHistoryList(this.connection(), historyList);
			} finally {
				idler.setIsPerformingOperation(false);
			}
		}
	}
	return retVal;
}


/**
 * Cancel and connection exceptions propagate. Any other Throwable is printed and rethrown wrapped
 * in a RuntimeException.
 */
protected Object executeConnectionExceptionTask(MOMerRecordSetTaskProcessor.Task task) throws MOMCConnectionException, MOMCCanceledException {
	Object retVal = null;
	try {
		// Both tasks built in this class return null, so their callers ignore this value.
		retVal = this.connection().getRecordSetTaskProcessor().performTask(task);
	}
	catch (MOMCCanceledException cne) {
		throw cne;
	}
	catch (MOMCConnectionException ce) {
		ce.printStackTrace();
		throw ce;
	}
	catch (Throwable t) {
		t.printStackTrace();
		throw new RuntimeException(t);
	}
	return retVal;
}


/**
 * Anything that is neither a record nor a Number yields null; a Number is widened to long, so
 * Integer 42 looks up identifier 42.
 */
protected MOMCRecordInterface getRecordForObject(Object obj) {
	MOMCRecordInterface retVal = null;
	if (obj instanceof MOMCRecordInterface) {
		retVal = (MOMCRecordInterface) obj;
	} else if (obj instanceof Number) {
		long cimageid = ((Number) obj).longValue();
		MOMerDbProxy dbProxy = this.getDatabaseProxy();
		retVal = dbProxy.getRecordWithIdentifier(cimageid);
	}
	return retVal;
}


/**
 * Null lookups are skipped, and an invalid field on one record does not stop the loop over the
 * rest.
 */
protected void reflectHistoryEditsInFieldsOfRecordsIfNeeded(MOMCRecordHistoryInterface historyRecord, Collection records) {
	Iterator iter = records.iterator();
	while (iter.hasNext()) {
		MOMCRecordInterface record = this.getRecordForObject(iter.next());
		if (record != null) {
			try {
				MOMerRecordHistory.reflectHistoryEditsInRecordFieldsIfNeeded((MOMerRecordHistory)historyRecord, record, 1);
			} catch (MOMCInvalidFieldException e) {
			}
		}
	}
}


private void _init() {
}

}
