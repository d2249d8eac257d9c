/*
 * Buffers field edits per record in a Java-side map keyed by image id, guards it with one lock
 * object, and writes the edits through JNI on flush. flush detaches the current map so that later
 * edits land in a fresh one. It then sends each record's fields with nativeAddEdit and calls
 * nativeFlush. If any step fails, the detached edits are merged back into the active map without
 * replacing fields edited since, and the record ids go into the thrown exception.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCFailureToSaveException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MOMerEditCache implements MOMerConstants {
	/**
	 * Maps Long image ids to _RecordEdits. getActiveEditCache creates it lazily and
	 * switchToNewCache sets it to null, so it is read only through that method while holding the
	 * lock.
	 */
	private Map _activeCache;

	public MOMerEditCache(long nat) {
		super();
		_init(nat);
	}
	
	public long nativeReference() {
		return _nativeRef;
	}
	
	public void addEdit(long imageId, String field, String value) {
		synchronized (getCacheLock()) {
			_RecordEdits edit = createRecordEditForId(imageId);
			edit.setValueForField(value, field);
		}
	}
	
	public boolean hasEdit(long imageId, String field) {
		boolean retVal = false;
		synchronized (getCacheLock()) {
			_RecordEdits edit = getRecordEditForId(imageId);
			retVal = (edit != null && edit._valuesByField.containsKey(field));
		}
		return retVal;
	}
	
	public String getEdit(long imageId, String field) {
		synchronized (getCacheLock()) {
			_RecordEdits edit = getRecordEditForId(imageId);
			if(edit != null) {
				return edit.getValueForField(field);
			}
		}
		return null;
	}
	
	public void removeEdit(long imageId, String field) {
		synchronized (getCacheLock()) {
			_RecordEdits edit = getRecordEditForId(imageId);
			if(edit != null) {
				edit.removeValueForField(field);
			}
		}
	}
	
	/**
	 * Counts every record entry, including records whose fields were all removed, since removeEdit
	 * drops a field but never the record entry.
	 */
	public int numRecordsEdited() {
		synchronized (getCacheLock()) {
			return getActiveEditCache().size();
		}
	}
	
	/**
	 * Sums field counts over all records; for example, record 5 with two fields and record 9 with
	 * one give 3.
	 */
	public int totalEdits() {
		int retVal = 0;
		synchronized (getCacheLock()) {
			Map cache = getActiveEditCache();
			Iterator keyIter = cache.keySet().iterator();
			while(keyIter.hasNext()) {
				Object key = keyIter.next();
				_RecordEdits edits = (_RecordEdits) cache.get(key);
				retVal+= edits.getCountOfEdits();
			}
		}
		return retVal;
	}
	
	public void flush(MOIIdler idler, Object idlerParam) throws MOMCFailureToSaveException {
		Map cache = null;
		StringBuffer errMsg = new StringBuffer();
		int err = 0;
		// The swap happens under the lock, so edits added while the native calls run go into a new
		// map and are not sent in this flush.
		synchronized (getCacheLock()) {
			cache = getActiveEditCache();
			switchToNewCache();
		}
		try {
			Iterator keyIter = cache.keySet().iterator();
			while(keyIter.hasNext()) {
				Object key = keyIter.next();
				_RecordEdits edits = (_RecordEdits) cache.get(key);
				edits.commitEdits();
			}
			err = nativeFlush(nativeReference(), idler, idlerParam, errMsg);	
			// A nonzero result from nativeFlush means the save failed, and errMsg holds the text
			// it wrote.
			if(err != 0) {
				long ids[] = null;
				ids = restoreEditsToActiveCache(cache);
				throw new MOMCFailureToSaveException(errMsg.toString(), ids, ids);
			}
		} catch (MOMCFailureToSaveException ftse) {
			// A failure from a single record or from nativeFlush puts the detached edits back, so
			// they can be flushed again.
			long ids[] = restoreEditsToActiveCache(cache);
			throw new MOMCFailureToSaveException(ftse.getMessage(), ftse.getErrorIdentifiers(), ids);
		}
		
	}
	
	protected Object getCacheLock() {
		return _cacheLock;
	}
	
	protected Map getActiveEditCache() {
		synchronized (getCacheLock()) {
			if(_activeCache == null) {
				_activeCache = new HashMap(32);
			}	
			return _activeCache;
		}
	}
	
	protected void switchToNewCache() {
		synchronized (getCacheLock()) {
			_activeCache = null;
		}
	}
	
	/**
	 * Takes the lock again through hasEdit and addEdit, which works because Java monitors are
	 * reentrant. A field is re-added only when the active map has no edit for it: if the detached
	 * map holds title=A for record 7 and title=B was set after the swap, B stays. Ids come back in
	 * the map's iteration order.
	 */
	protected long[] restoreEditsToActiveCache(Map cache) {
		long ids[] = null;

		synchronized (getCacheLock()) {
			ids = new long[cache.size()];
			int editNum = 0;
			Iterator keyIter = cache.keySet().iterator();
			while(keyIter.hasNext()) {
				Object key = keyIter.next();
				_RecordEdits edits = (_RecordEdits) cache.get(key);
				long cimageid = edits.identifier();
				ids[editNum] = cimageid;
				String[] fieldsForEdit = edits.getEditedFields();
				for(int i=0; i<fieldsForEdit.length; i++) {
					String field = fieldsForEdit[i];
					if(!hasEdit(cimageid, field)) {
						addEdit(cimageid, field, edits.getValueForField(field));
					}
				}
				editNum++;
			}
		}
		return ids;
	}
	
	private class _RecordEdits {
		/**
		 * Stands in for a null value so that a field set to null still counts as edited; it is
		 * matched by reference, not by equals.
		 */
		private static final String __NULL = "__NULL";
		
		public _RecordEdits(long imageId) {
			super();
			_imageId = imageId;
			_valuesByField = new HashMap();
		}
		
		public long identifier() {
			return _imageId;
		}
		
		public int getCountOfEdits() {
			return _valuesByField.size(); 
		}
		
		public String[] getEditedFields() {
			return (String[]) _valuesByField.keySet().toArray(new String[_valuesByField.size()]);
		}

		public String getValueForField(String field) {
			String retVal = (String) _valuesByField.get(field);
			if(retVal == __NULL) {
				retVal = null;
			}
			return retVal;
		}
		
		public void setValueForField(String value, String field) {
			if(value == null) {
				value = __NULL;
			}
			_valuesByField.put(field, value);
		}
		
		public void removeValueForField(String field) {
			_valuesByField.remove(field);
		}
	
		/**
		 * Sends fields one at a time and stops at the first one native code rejects, reporting
		 * only this record's id; fields already sent are not undone here.
		 */
		public void commitEdits() throws MOMCFailureToSaveException {
			Iterator keyIter = _valuesByField.keySet().iterator();
			StringBuffer errMsg = new StringBuffer(256);
			while(keyIter.hasNext()) {
				String key = (String) keyIter.next();
				String value = (String) _valuesByField.get(key);
				// A field set to null reaches native code as an empty string.
				if (value == __NULL) {
					value = "";
				}
				boolean success = nativeAddEdit(nativeReference(), _imageId, key, value, errMsg);
				if(!success) {
					long ids[] = { identifier() };
					throw new MOMCFailureToSaveException(errMsg.toString(), ids, ids);
				}
			}
		}

		private long _imageId;
		private HashMap _valuesByField;
	}
	
	private void _init(long inNativeRef) {
		_nativeRef = inNativeRef;
	}
	
	/**
	 * Callers must already hold the cache lock; it adds an empty record entry when none exists for
	 * the id.
	 */
	private _RecordEdits createRecordEditForId(long imageId) {
		Map cache = getActiveEditCache();
		Long identifier = new Long(imageId);
		_RecordEdits edits = (_RecordEdits) cache.get(identifier);
		if(edits == null) {
			edits = new _RecordEdits(imageId);
			cache.put(identifier, edits);
		}
		return edits;
	}
	
	private _RecordEdits getRecordEditForId(long imageId) {
		Map cache = getActiveEditCache();
		Long identifier = new Long(imageId);
		_RecordEdits edits = (_RecordEdits) cache.get(identifier);
		return edits;
	}
	
	protected native boolean nativeAddEdit(long nativeRef, long imageId, String field, String value, StringBuffer errMsg);
	protected native boolean nativeGetEdit(long nativeRef, long imageId, String field, StringBuffer value);
	protected native void nativeRemoveEdit(long nativeRef, long imageId, String field);
	protected native int nativeNumRecordsEdited(long nativeRef);
	protected native int nativeTotalEdits(long nativeRef);
	protected native int nativeFlush(long nativeRef, MOIIdler idler, Object idlerParam, StringBuffer errMsg);
	
	private Object _cacheLock = new Object();
	
	private long _nativeRef = 0;
	
	static {
		// Loads the JNI library when the class is initialized, before any native method can run.
		System.loadLibrary("MOMerlinCoreJni");
	}
}
