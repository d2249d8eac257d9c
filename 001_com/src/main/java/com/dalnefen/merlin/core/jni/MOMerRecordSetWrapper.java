/*
 * Presents one record set through a replaceable inner record set. Nearly every query, fetch and
 * setting call is forwarded to whatever set is currently wrapped, while the wrapper keeps its own
 * listener list. setWrappedRecordSet swaps the inner set under a lock and moves a private listener
 * that re-fires the inner set's events as the wrapper's own. It then fires events for the
 * differences between the old and new sets. When an updater is supplied, update and updateQuietly
 * ask it for a fresh record set, carry over the sort field and fetch direction, and swap the fresh
 * set in.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAbstractRecordSet;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCMutableRecordSetInterface;
import com.dalnefen.merlin.core.MOMCQueryHitDetailsInterface;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordListInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordStatusInterface;
import com.dalnefen.merlin.core.event.MOMCRecordSetEvent;
import com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface;

import java.util.Collection;
import java.util.Map;

/**
 *  A class that wraps another concrete MOMCRecordSetInterface implementation in order to add update, (resizable) etc. behavior.
 */
class MOMerRecordSetWrapper
		extends MOMCAbstractRecordSet
		implements MOMCMutableRecordSetInterface, MOMerRecordsetFetchQualifierOwnerInterface {
	
	/**
	 * Initializes an MOMerRecordSetWrapper instance that will be a proxy for the provided record set interface.
	 */
	public MOMerRecordSetWrapper(MOMCRecordSetInterface rs) {
		// Without an updater, update() replaces nothing and only fires recordSetDidUpdate.
		this._init(rs, null);
	} 
	
	public MOMerRecordSetWrapper(MOMCRecordSetInterface rs, MOMerRecordSetUpdaterInterface updater) {
		this._init(rs, updater);
	}
	
	public MOMCRecordSetInterface getWrappedRecordSet() {
		// Reads take the same lock as the swap in setWrappedRecordSet, so each read sees the
		// latest swapped-in set across threads.
		synchronized (this._recordSetLock) {
			return this._recordSet;
		} } 
	public void setWrappedRecordSet(MOMCRecordSetInterface rs) {
		MOMCRecordSetInterface oldRs = null;
		boolean didChangeRs = false;
		// Only the field swap and the parent links of MOMerResultSet instances change while the
		// lock is held. Passing the set already wrapped, including null when nothing is wrapped,
		// changes nothing and fires no event.
		synchronized (this._recordSetLock) {
			if (rs != this._recordSet) {
				oldRs = this._recordSet;
				this._recordSet = rs;
				if (oldRs instanceof MOMerResultSet) 
					((MOMerResultSet) oldRs).setParentRecordSet(null);
				if (rs instanceof MOMerResultSet) 
					((MOMerResultSet) rs).setParentRecordSet(this);
				didChangeRs = true;
			} }
		// Listener moves and change events happen after the lock is released, so listener
		// callbacks run without _recordSetLock held. The old set stops forwarding events before
		// the new one starts.
		if (didChangeRs) {
			if (oldRs != null) 
				oldRs.removeRecordSetListener(this._rsListener);
			if (rs != null) 
				rs.addRecordSetListener(this._rsListener);
			this.notifyListenersOfRecordSetChanges(oldRs, rs);
		} } 
	
	/**
	 * Every forwarding method from here on needs a wrapped set: with none set, getWrappedRecordSet
	 * returns null and the call throws NullPointerException.
	 */
	public void beginExecutionContext() {
		this.getWrappedRecordSet().beginExecutionContext();
	} 
	
	public void endExecutionContext() {
		this.getWrappedRecordSet().endExecutionContext();
	} 
	
	public boolean isValid() {
		return this.getWrappedRecordSet().isValid();
	} 
	public void drop() {
		this.getWrappedRecordSet().drop();
	} 
	public String[] getMatchTerms() {
		return this.getWrappedRecordSet().getMatchTerms();
	} 
	public int size() {
		return this.getWrappedRecordSet().size();
	} 
	public String[] getFieldsToFetch() {
		return this.getWrappedRecordSet().getFieldsToFetch();
	} 
	public void setFieldsToFetch(String[] fieldNames) {
		this.getWrappedRecordSet().setFieldsToFetch(fieldNames);
	} 
	public Map getFieldFetchOptions() {
		return this.getWrappedRecordSet().getFieldFetchOptions();
	} 
	public void setFieldFetchOptions(Map optionsByField) {
		this.getWrappedRecordSet().setFieldFetchOptions(optionsByField);
	} 
	public MOMCQueryHitInterface[] getQueryHitsForRecord(MOMCRecordInterface record, String fieldName) throws MOMCException, MOMCCanceledException {
		return this.getWrappedRecordSet().getQueryHitsForRecord(record, fieldName);
	} 
	public boolean shouldFetchDetailedHitData() {
		return this.getWrappedRecordSet().shouldFetchDetailedHitData();
	} 
	public void setShouldFetchDetailedHitData(boolean flag) {
		this.getWrappedRecordSet().setShouldFetchDetailedHitData(flag);
	} 
	
	// Fetch qualifiers are forwarded only when the wrapped record set owns them.
	public MOMerRecordsetFetchQualifier getFetchQualifiers() {
		// Returns null both when the wrapped set is not a fetch qualifier owner and when no set is
		// wrapped, since instanceof is false for null.
		MOMCRecordSetInterface wrappedRs = this.getWrappedRecordSet();
		if (wrappedRs instanceof MOMerRecordsetFetchQualifierOwnerInterface) {
			return ((MOMerRecordsetFetchQualifierOwnerInterface)wrappedRs).getFetchQualifiers();
		} else {
			return null;
		} } 
	public void setFetchQualifiers(MOMerRecordsetFetchQualifier qualifiers) {
		MOMCRecordSetInterface wrappedRs = this.getWrappedRecordSet();
		// Qualifiers are dropped without error when the wrapped set cannot hold them.
		if (wrappedRs instanceof MOMerRecordsetFetchQualifierOwnerInterface) {
			((MOMerRecordsetFetchQualifierOwnerInterface)wrappedRs).setFetchQualifiers(qualifiers);
		} } 
		
	public MOMCQueryHitDetailsInterface getQueryHitDetailsForRecord(MOMCRecordInterface record) throws MOMCException, MOMCCanceledException {
		return this.getWrappedRecordSet().getQueryHitDetailsForRecord(record);
	} 
	public MOMCRecordStatusInterface getStatusForRecord(MOMCRecordInterface record) throws MOMCException, MOMCCanceledException {
		return this.getWrappedRecordSet().getStatusForRecord(record);
	} 
	public String getSortField() {
		return this.getWrappedRecordSet().getSortField();
	} 
	public void setSortField(String fieldName) {
		this.getWrappedRecordSet().setSortField(fieldName);
	} 
	public int getFetchDirection() {
		return this.getWrappedRecordSet().getFetchDirection();
	} 
	public long determineIndexOf(MOMCRecordInterface record) throws MOMCException, MOMCCanceledException {
		return this.getWrappedRecordSet().determineIndexOf(record);
	} 
	public MOMCRecordListInterface getRecordsForIdCollection(Collection idCollection) {
		return this.getWrappedRecordSet().getRecordsForIdCollection(idCollection);
	} 
	public MOMCRecordListInterface getRecordsFromRecordToRecord(MOMCRecordInterface fromRecord, MOMCRecordInterface toRecord, int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().getRecordsFromRecordToRecord(fromRecord, toRecord, fetchDirection);
	} 
	public MOMCRecordListInterface getRecordsFromIdToId(long fromId, long toId, int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().getRecordsFromIdToId(fromId, toId, fetchDirection);
	} 
	public MOMCRecordListInterface fetchNewestRecords(long count) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().fetchNewestRecords(count);
	} 
	public MOMCRecordListInterface fetchFromBeginning(long count) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().fetchFromBeginning(count);
	} 
	public MOMCRecordListInterface fetchRelativeTo(long recordId, long offset, long count) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().fetchRelativeTo(recordId, offset, count);
	} 
	public MOMCRecordListInterface fetchRelativeTo(MOMCRecordInterface record, long offset, long count) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().fetchRelativeTo(record, offset, count);
	} 
	public MOMCRecordListInterface fetchRelativeToRecordInDirection(long recordId, long offset, long count, int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().fetchRelativeToRecordInDirection(recordId, offset, count, fetchDirection);
	} 
	public MOMCRecordListInterface fetchRelativeToRecordInDirection(MOMCRecordInterface record, long offset, long count, int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().fetchRelativeToRecordInDirection(record, offset, count, fetchDirection);
	} 
	public MOMCRecordListInterface fetchFromOffset(int offset, long count) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().fetchFromOffset(offset, count);
	} 
	public MOMCRecordListInterface fetchFromOffsetInDirection(int offset, long count, int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		return this.getWrappedRecordSet().fetchFromOffsetInDirection(offset, count, fetchDirection);
	} 
	
	public void requestUpdatedRecordSetSize() {
		this.getWrappedRecordSet().requestUpdatedRecordSetSize();
	} 
	
	/************************* MOMCMutableRecordSetInterface methods *************************/
	public boolean update() {
		// If updateRecordSet throws, the trace is printed, no recordSetDidUpdate event fires and
		// false is returned. Otherwise the event fires whether or not a new set was swapped in.
		boolean retVal = false;
		try {
			retVal = this.updateRecordSet();
			this.fireRecordSetDidUpdate();
		} catch (MOMCException momce) { momce.printStackTrace(); }
		return retVal;
	} 
	public boolean updateQuietly() {
		// Does the same replacement as update() without the extra recordSetDidUpdate event. The
		// change events from setWrappedRecordSet's comparison still fire.
		boolean retVal = false;
		try {
			retVal = this.updateRecordSet();
		} catch (MOMCException momce) { momce.printStackTrace(); }
		return retVal;
	}
	public void setFetchDirection(int directionCode) {
		MOMCRecordSetInterface rs = getWrappedRecordSet();
		// A wrapped set that is not mutable, or no wrapped set at all, leaves the call without
		// effect.
		if (MOMCMutableRecordSetInterface.class.isInstance(rs)) {
			((MOMCMutableRecordSetInterface)rs).setFetchDirection(directionCode);
		} }
	public void setSize(Number size) {
		MOMCRecordSetInterface rs = getWrappedRecordSet();
		// As with fetch direction, the size is only passed on to a mutable wrapped set.
		if (MOMCMutableRecordSetInterface.class.isInstance(rs)) {
			((MOMCMutableRecordSetInterface)rs).setSize(size);
		} }
	/************************* End of MOMCMutableRecordSetInterface methods *************************/
	public boolean isPerformingOperation() {
		return this.getWrappedRecordSet().isPerformingOperation();
	} 
	public boolean shouldCancel() {
		return this.getWrappedRecordSet().shouldCancel();
	} 
	public void cancelOperation() {
		this.getWrappedRecordSet().cancelOperation();
	} 
	
	protected void notifyListenersOfRecordSetChanges(MOMCRecordSetInterface oldRs, MOMCRecordSetInterface newRs) {
		// Compares only when both sets exist, so installing the first set or clearing the wrapped
		// set fires nothing here. Sort fields are compared null-safely, so two null sort fields
		// count as the same.
		if ((oldRs != null) && (newRs != null)) {
			String oldSortField = oldRs.getSortField();
			String newSortField = newRs.getSortField();
			boolean sameSortField = false;
			if (oldSortField != null) {
				sameSortField = oldSortField.equals(newSortField);
			} else {
				sameSortField = (oldSortField == newSortField);
			}
			if (!sameSortField) {
				this.fireSortFieldDidChange();
			} 	
			// A size difference, such as 10 records before and 12 after, fires
			// recordSetSizeDidChange on the wrapper.
			if (oldRs.size() != newRs.size()) {
				this.fireRecordSetSizeDidChange();
			} 	
			// A differing fetch direction is pushed back onto a mutable new set instead of being
			// fired directly, so the wrapper keeps the old direction. Only a new set that is not
			// mutable keeps its own direction and produces fetchDirectionDidChange here.
			int oldFetchDir = oldRs.getFetchDirection();
			if (oldFetchDir !=  newRs.getFetchDirection()) {
				if (MOMCMutableRecordSetInterface.class.isInstance(newRs)) {
					((MOMCMutableRecordSetInterface)newRs).setFetchDirection(oldFetchDir);
				} else {
					this.fireFetchDirectionDidChange();
				}
			} }
	} 
	
	protected boolean updateRecordSet() throws MOMCException {
		boolean retVal = false;
		// Needs a wrapped set and an updater that returns a non-null set, since both are
		// dereferenced. The new set receives the old sort field and, when mutable, the old fetch
		// direction before it is swapped in. The comparison in notifyListenersOfRecordSetChanges
		// therefore finds no sort change.
		if (this._updater != null) {
			MOMCRecordSetInterface oldRs = getWrappedRecordSet();
			MOMCRecordSetInterface rs = this._updater.getUpdatedRecordSet();
			rs.setSortField(oldRs.getSortField());
			if (MOMCMutableRecordSetInterface.class.isInstance(rs)) {
				((MOMCMutableRecordSetInterface)rs).setFetchDirection(oldRs.getFetchDirection());
			}
			this.setWrappedRecordSet(rs);
		} 
		return retVal;
	} 
	
	/**
	 * Guards only _recordSet; listener registration and event firing happen outside it.
	 */
	private Object _recordSetLock = new Object();
	/**
	 * Re-fires each event of the currently wrapped set as the wrapper's own, so the wrapper's
	 * listeners need not re-register when the inner set is replaced.
	 */
	private class _RecordSetListener implements MOMCRecordSetListenerInterface {
		public void fetchDirectionDidChange(MOMCRecordSetEvent e) {
			MOMerRecordSetWrapper.this.fireFetchDirectionDidChange();
		} 
		public void recordSetDidUpdate(MOMCRecordSetEvent e) {
			MOMerRecordSetWrapper.this.fireRecordSetDidUpdate();
		} 
		public void recordSetSizeDidChange(MOMCRecordSetEvent e) {
			MOMerRecordSetWrapper.this.fireRecordSetSizeDidChange();
		} 
		public void sortFieldDidChange(MOMCRecordSetEvent e) {
			MOMerRecordSetWrapper.this.fireSortFieldDidChange();
		} }
	private void _init(MOMCRecordSetInterface rs, MOMerRecordSetUpdaterInterface updater) {
		// The listener must exist before setWrappedRecordSet runs, because that call registers it
		// on the new set. Field initializers such as _recordSetLock have already run before this
		// method is called.
		this._rsListener = new _RecordSetListener();
		this._updater = updater;
		this.setWrappedRecordSet(rs);
	} 
	/**
	 * Read and written only under _recordSetLock; null until a set is supplied.
	 */
	private MOMCRecordSetInterface _recordSet;
	private MOMCRecordSetListenerInterface _rsListener;
	/**
	 * Null means update() cannot replace the wrapped set.
	 */
	private MOMerRecordSetUpdaterInterface _updater;
}
