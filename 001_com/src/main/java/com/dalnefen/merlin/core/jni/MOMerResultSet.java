/*
 * Adapts a bridged native record set into a mutable record set for one connection. Fetch settings
 * are held on the bridged object: direction, fields to fetch, per-field fetch options, the
 * detailed-hit flag, sort field and fetch qualifiers. Public calls wrap work in tasks run by the
 * connection's record-set task processor. A per-thread stack of RecordSetState layers lets a
 * caller stage settings that reach the processor through each task's getState();
 * beginExecutionContext and endExecutionContext must be paired on one thread. Fetched raw bytes
 * become record lists whose match hits and hit details are cached by record identifier, and size,
 * sort and direction changes go to listeners through one shared dispatcher runner.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCMutableRecordSetInterface;
import com.dalnefen.merlin.core.MOMCQueryHitDetailsInterface;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordListInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordStatusInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;
import com.dalnefen.merlin.core.event.MOMCFieldValueListenerInterface;
import com.dalnefen.merlin.core.event.MOMCRecordSetEvent;
import com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface;
import com.dalnefen.util.MODisposer;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.util.MOTimeProfiler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Fetch directions used here are 1 and 0. doSetFetchDirection ignores any other value,
 * doFetchFromBeginning reads from the top for 1, and determineIndexOf mirrors its index for 0.
 */
class MOMerResultSet extends MOMerCancelableObject implements MOMCMutableRecordSetInterface,
		MOMerAdministrativeFieldConstants, MOMerRecordsetFetchQualifierOwnerInterface,
		MOMerConstants {
	/**
	 * One layer of staged fetch settings, keyed by the names in FIELD_NAMES. A root layer (no
	 * parent) snapshots every live setting when built. Child layers start empty and read through
	 * to their parents, so a lookup finds the nearest layer that holds the key.
	 */
	public class RecordSetState implements MOMerRecordSetTaskProcessor.TaskStateInterface {
		/**
		 * Order matters: activateState applies settings in this order and restoreState puts them
		 * back in reverse. Fetch direction is therefore applied first and fetch qualifiers last,
		 * after fields to fetch and field fetch options.
		 */
		public final String[] FIELD_NAMES = {FETCH_DIRECTION_NAME, FIELDS_FETCH_OPTIONS_NAME,
				SHOULD_FETCH_DETAILED_HIT_DATA_NAME, SORT_FIELD_NAME, FIELDS_TO_FETCH_NAME,
				FETCH_QUALIFIERS_NAME};

		public static final String FETCH_DIRECTION_NAME = "fetchDirection";

		public static final String FIELDS_TO_FETCH_NAME = "fieldsToFetch";

		public static final String FETCH_QUALIFIERS_NAME = "fetchQualifiers";

		public static final String FIELDS_FETCH_OPTIONS_NAME = "fieldFetchOptions";

		public static final String SHOULD_FETCH_DETAILED_HIT_DATA_NAME =
				"shouldFetchDetailedHitData";

		public static final String SORT_FIELD_NAME = "sortField";

		/**
		 * Live values displaced by activateState, keyed by setting name; only non-null prior
		 * values are recorded. Set back to null by restoreState.
		 */
		private HashMap _changedValuesByKey;

		private MOMerRecordSetTaskProcessor.TaskStateInterface _parentState;

		/**
		 * Values staged in this layer only. put never stores null, so a missing key and a null
		 * value mean the same thing to get.
		 */
		private HashMap _valuesByKey = new HashMap(4);

		public RecordSetState() {
			this(null);
		}

		/**
		 * With no parent, every live value is copied in, so a root layer starts as a snapshot of
		 * the record set. Live fields to fetch that are null are stored as an empty array, so that
		 * key is always present in a root layer.
		 */
		public RecordSetState(MOMerRecordSetTaskProcessor.TaskStateInterface parentState) {
			_parentState = parentState;
			if (_parentState == null) {
				for (int i = 0; i < FIELD_NAMES.length; i++) {
					String name = FIELD_NAMES[i];
					put(name, _getActiveFieldValue(name));
				}
			}
		}

		/**
		 * Parents are activated first so a child's values override them. Only keys whose stored
		 * value differs from the live one are set, and the prior live value is kept for
		 * restoreState. A key missing here falls back to the ancestors; one held by none of them
		 * overwrites the live value with null and records nothing to restore unless the live value
		 * was non-null.
		 */
		public void activateState() {
			// The parent goes first; this layer then compares against what the parent has just
			// made live. It changes only the settings where it differs.
			if (_parentState != null) {
				_parentState.activateState();
			}
			// If this layer holds no values of its own, nothing is compared or set here, and
			// _changedValuesByKey keeps whatever it held.
			int size = _valuesByKey.size();
			if (size > 0) {
				_changedValuesByKey = new HashMap(size);
				for (int i = 0; i < FIELD_NAMES.length; i++) {
					String key = FIELD_NAMES[i];
					Object stateValue = get(key);
					Object activeValue = _getActiveFieldValue(key);
					// Example: the live sort field is "date" and the stored one is "title". "date"
					// is saved for restore and "title" is set. A stored null still reaches
					// _setActiveFieldValue, where the sort field, direction and detailed-hit
					// setters skip it.
					if (!_areValuesEqual(stateValue, activeValue)) {
						if (activeValue != null) {
							_changedValuesByKey.put(key, activeValue);
						}
						_setActiveFieldValue(key, stateValue);
					}
				}
			}
		}

		/**
		 * Checks this layer first, then the parent only if the parent is a RecordSetState; another
		 * kind of parent state is not consulted. A null result means no layer up the chain holds
		 * the key.
		 */
		public Object get(String field) {
			Object retVal = _valuesByKey.get(field);
			if (retVal == null) {
				Object parent = getParentState();
				if (parent instanceof RecordSetState) {
					retVal = ((RecordSetState) parent).get(field);
				}
			}
			return retVal;
		}

		public MOMerRecordSetTaskProcessor.TaskStateInterface getParentState() {
			return _parentState;
		}

		/**
		 * Storing null removes the key, which exposes the parent's value again through get.
		 */
		public void put(String field, Object value) {
			if (value != null) {
				_valuesByKey.put(field, value);
			} else {
				_valuesByKey.remove(field);
			}
		}

		/**
		 * Mirrors activateState. This layer's saved values go back in reverse FIELD_NAMES order,
		 * then the parent restores its own, undoing the parent-first activation. A setting whose
		 * prior live value was null was never recorded, so it keeps the activated value.
		 */
		public void restoreState() {
			if (_changedValuesByKey == null) {
				return;
			}
			for (int i = FIELD_NAMES.length - 1; i >= 0; i--) {
				String key = FIELD_NAMES[i];
				Object val = _changedValuesByKey.get(key);
				if (val != null) {
					_setActiveFieldValue(key, val);
				}
			}
			_changedValuesByKey = null;
			if (_parentState != null) {
				_parentState.restoreState();
			}
		}

		/**
		 * Null-safe equality in which two nulls are equal. Arrays use Object.equals, which is
		 * identity, so a fields-to-fetch array with the same names in a different instance counts
		 * as a difference and is set again.
		 */
		private boolean _areValuesEqual(Object first, Object second) {
			boolean retVal = (first == second);
			if (!retVal && (first != null)) {
				retVal = first.equals(second);
			}
			return retVal;
		}

		/**
		 * Reads the live value for a setting name directly, not through the task processor.
		 * Primitives are boxed so they fit the map, and an unknown name yields null.
		 */
		private Object _getActiveFieldValue(String field) {
			Object retVal = null;
			if (FETCH_QUALIFIERS_NAME.equals(field)) {
				retVal = doGetFetchQualifiers();
			} else if (SHOULD_FETCH_DETAILED_HIT_DATA_NAME.equals(field)) {
				retVal = doShouldFetchDetailedHitData() ? Boolean.TRUE : Boolean.FALSE;
			} else if (FIELDS_TO_FETCH_NAME.equals(field)) {
				retVal = doGetFieldsToFetch();
				if (retVal == null) {
					retVal = new String[0];
				}
			} else if (FIELDS_FETCH_OPTIONS_NAME.equals(field)) {
				retVal = doGetFetchOptionsByField(false);
			} else if (SORT_FIELD_NAME.equals(field)) {
				retVal = doGetSortField();
			} else if (FETCH_DIRECTION_NAME.equals(field)) {
				retVal = new Integer(doGetFetchDirection());
			}
			return retVal;
		}

		/**
		 * Qualifiers, fields to fetch and field options are written even when the value is null.
		 * The detailed-hit flag, sort field and direction skip null and keep their current
		 * setting. The casts expect the value types produced by _getActiveFieldValue and the
		 * public setters.
		 */
		private void _setActiveFieldValue(String field, Object value) {
			if (FETCH_QUALIFIERS_NAME.equals(field)) {
				doSetFetchQualifiers((MOMerRecordsetFetchQualifier) value);
			} else if (SHOULD_FETCH_DETAILED_HIT_DATA_NAME.equals(field)) {
				if (value != null) {
					doSetFetchDetailedHitData(((Boolean) value).booleanValue());
				}
			} else if (FIELDS_TO_FETCH_NAME.equals(field)) {
				doSetFieldsToFetch((String[]) value);
			} else if (FIELDS_FETCH_OPTIONS_NAME.equals(field)) {
				doSetFetchOptionsByFieldName((Map) value);
			} else if (SORT_FIELD_NAME.equals(field)) {
				if (value != null) {
					doSetSortField(value.toString());
				}
			} else if (FETCH_DIRECTION_NAME.equals(field)) {
				if (value != null) {
					doSetFetchDirection(((Number) value).intValue());
				}
			}
		}
	}

	/**
	 * Keeps a reference only to the bridged record set, not to the owning result set; run drops
	 * that bridged record set.
	 */
	private static class _DisposalTask implements Runnable {
		private MOMerRecordset _bridgedRecordSet;

		public _DisposalTask(MOMerRecordset bridgedRs) {
			_bridgedRecordSet = bridgedRs;
		}

		public void run() {
			_bridgedRecordSet.drop();
		}
	}

	/**
	 * Clears cached match hits when a record's field changes. The owner is held weakly, so the
	 * listener attached to records does not keep the result set alive. Once the owner has been
	 * collected, the listener removes itself from the next record that notifies it.
	 */
	private static class _ValueChangeListener implements MOMCFieldValueListenerInterface {
		private WeakReference _ownerRef;

		public _ValueChangeListener(MOMerResultSet owner) {
			_ownerRef = new WeakReference(owner);
		}

		public void allFieldsDidUpdate(MOMCFieldValueEvent e) {
		}

		public void fieldValueChanged(MOMCFieldValueEvent e) {
			MOMerResultSet owner;
			if ((owner = getOwner(e)) == null) {
				return;
			}
			// A non-null field drops only that field's hits; a null field drops every hit stored
			// for the record.
			owner.clearMatchhitsForRecord(e.getRecord(), e.getField());
		}

		private MOMerResultSet getOwner(MOMCFieldValueEvent e) {
			MOMerResultSet owner = (_ownerRef != null) ? (MOMerResultSet) _ownerRef.get() : null;
			if (owner == null) {
				MOMCRecordInterface rec = e.getRecord();
				rec.removeFieldValueListener(this);
			}
			return owner;
		}
	}

	/**
	 * Record set kinds stored in _recordsetType. In this class only TRASH_RECORDSET changes
	 * behaviour, in determineIndexOf.
	 */
	public static final int QUERY_RECORDSET = 0;

	public static final int PROJECT_RECORDSET = 1;

	public static final int TRASH_RECORDSET = 2;

	public static final int BROWSE_RECORDSET = 3;

	/**
	 * One runner shared by every instance, created on first use by _getEventDispatchTaskRunner.
	 */
	private static MOTaskRunner _eventDispatchTaskRunner;

	private static final String PREFS_CATEGORY = "UI";

	private static final String HIGHLIGHT_PREFS_NODE = "/hitHighlight";

	private static final String USE_TERMS_PROP = "useTerms";

	private MOMCTableSchemaInterface _arch1Schema;

	private MOMerConnection _connection;

	/**
	 * Maps each thread to the top RecordSetState of its context stack. Weak keys let entries for
	 * threads that have ended be collected. Every access is guarded by this object's monitor.
	 */
	private WeakHashMap _contextsByThread = new WeakHashMap(4);

	/**
	 * Query hit details keyed by Long record identifier. Created on first use by
	 * detailsByIdentifier, and callers lock on the map itself.
	 */
	private Map _detailsById;

	private boolean _isValid = true;

	/**
	 * MOMerMatchHits keyed by Long record identifier. Created lazily by matchhitsByIdentifier,
	 * locked on itself, and emptied by update.
	 */
	private Map _matchhitsById;

	private MOMCFieldValueListenerInterface _fieldValueListener;

	/**
	 * Options per field name, each value a Map. In this class only the "allowBlockLoad" Boolean is
	 * read from it, by doIsBlockLoadableField.
	 */
	private Map _fetchOptionsByField;

	private MOMCRecordSetInterface _parentRs;

	private MOMerRecordset _recordset;

	private List _recordSetListeners = new LinkedList();

	/**
	 * Last set size reported by a processed record list. processRecordList updates it even when
	 * shouldUpdateSize is false, and determineIndexOf uses it to mirror indexes.
	 */
	private int _recordSetSize;

	private int _recordsetType;

	/**
	 * When non-null, overrides the bridged hit count returned by doGetSize. Guarded by _sizeLock
	 * in doGetSize and doSetSize.
	 */
	private Number _size;

	private boolean _shouldFetchDetailedHitData;

	/**
	 * Cache for the highlight preference read by shouldUseMatchHits. It is null until the first
	 * read, and later changes to the preference are not picked up.
	 */
	private Boolean _shouldUseHighlightTerms = null;

	/**
	 * Separate locks let direction, size and sort-field access each serialize on their own without
	 * blocking the others or this object's monitor.
	 */
	private Object _fetchDirectionLock = new Object();

	private Object _sizeLock = new Object();

	private Object _sortFieldLock = new Object();

	/**
	 * Defaults to fetch direction 1 and QUERY_RECORDSET.
	 */
	public MOMerResultSet(MOMerConnection connection, MOMerRecordset recordset) {
		super(connection);
		_init(connection, recordset, 1, QUERY_RECORDSET);
	}

	public MOMerResultSet(MOMerConnection connection, MOMerRecordset recordset, int fetchDirection) {
		super(connection);
		_init(connection, recordset, fetchDirection, QUERY_RECORDSET);
	}

	public MOMerResultSet(MOMerConnection connection, MOMerRecordset recordset, int fetchDirection,
			int recordsetType) {
		super(connection);
		_init(connection, recordset, fetchDirection, recordsetType);
	}

	public void addRecordSetListener(MOMCRecordSetListenerInterface listener) {
		synchronized (_recordSetListeners) {
			if (listener != null) {
				_recordSetListeners.add(listener);
			}
		}
	}

	/**
	 * Returns this thread's current layer, or null when none is open. Most accessors below branch
	 * on this: with a layer they only read or stage values in it, and without one they act on the
	 * live record set.
	 */
	protected RecordSetState getExecutionContext() {
		RecordSetState retVal = null;
		Thread t = Thread.currentThread();
		synchronized (this) {
			retVal = (RecordSetState) _contextsByThread.get(t);
		}
		return retVal;
	}

	/**
	 * Pushes a new layer whose parent is the thread's current one. The first push on a thread has
	 * no parent, so it snapshots the live settings. Each call must be matched by
	 * endExecutionContext on the same thread.
	 */
	public void beginExecutionContext() {
		Thread t = Thread.currentThread();
		synchronized (this) {
			RecordSetState parentContext = (RecordSetState) _contextsByThread.get(t);
			_contextsByThread.put(t, createExecutionContext(parentContext));
		}
	}

	public MOMCRecordListInterface getRecordsFromRecordToRecord(MOMCRecordInterface fromRecord,
			MOMCRecordInterface toRecord, int fetchDirection) throws MOMCConnectionException,
			MOMCCanceledException {
		return getRecordsFromIdToId(fromRecord.identifier(), toRecord.identifier(), fetchDirection);
	}

	public MOMCRecordListInterface getRecordsFromIdToId(long fromId, long toId,
			int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		// Opens a layer so the qualifiers below are staged for this fetch only; the finally block
		// pops the layer again.
		beginExecutionContext();

		// determine appropriate fetch qualifiers
		MOMerRecordsetFetchQualifier qualifiers = new MOMerRecordsetFetchQualifier();
		// Stages qualifiers that set INCLUDE to FALSE for "_fieldmeta".
		// createDefaultFetchQualifiers sets TRUE only when it adds a block-loaded field.
		HashMap settings = new HashMap(1);
		settings.put("INCLUDE", "FALSE");
		qualifiers.putOption("_fieldmeta", settings);
		setFetchQualifiers(qualifiers);

		// fetch the records and clean up
		final MOMCRecordListInterface[] retVal = new MOMCRecordListInterface[1];
		// The captured layer holds the staged qualifiers and reaches the processor through the
		// task's getState.
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				MOMCRecordListInterface result =
						doGetRecordsFromIdToId(fromId, toId, fetchDirection);
				return result;
			}
		};
		try {
			retVal[0] = (MOMCRecordListInterface) executeConnectionExceptionTask(task);
		} finally {
			// Runs even if the task throws a connection or cancel exception, so that context is
			// popped from this thread.
			endExecutionContext();
		}

		return retVal[0];
	}

	/**
	 * Called by the field value listener so that getQueryHitsForRecord does not return hits for
	 * values that have since been edited. A null record, or a record with no stored hits, changes
	 * nothing.
	 */
	protected void clearMatchhitsForRecord(MOMCRecordInterface rec,
			MOMCFieldSchemaInterface optFieldSchema) {
		if (rec == null) {
			return;
		}
		Map matchhitsMap = matchhitsByIdentifier();
		synchronized (matchhitsMap) {
			if (optFieldSchema != null) {
				MOMerMatchHits hits = (MOMerMatchHits) matchhitsMap.get(new Long(rec.identifier()));
				if (hits == null) {
					return;
				}
				hits.removeHitsForField(optFieldSchema.getName());
			} else {
				matchhitsMap.remove(new Long(rec.identifier()));
			}
		}
	}

	public MOMerServerCapabilities serverCapabilities() {
		return (MOMerServerCapabilities) connection().serverCapabilities();
	}

	/**
	 * Wraps the given identifiers in a record list directly, with no task and no bridged call
	 * here.
	 */
	public MOMCRecordListInterface getRecordsForIdCollection(Collection idCollection) {
		return new MOMerRecordList(this, idCollection, connection());
	}

	/**
	 * Prefers a staged value and falls back to the live fields. An empty array, which a root layer
	 * stores in place of null, is returned as null, so callers see null both for "unset" and for
	 * "empty".
	 */
	public String[] getFieldsToFetch() {
		String[] retVal = null;
		RecordSetState context = getExecutionContext();
		if (context != null) {
			retVal = (String[]) context.get(RecordSetState.FIELDS_TO_FETCH_NAME);
		}
		if (retVal == null) {
			retVal = doGetFieldsToFetch();
		}
		if ((retVal != null) && (retVal.length == 0)) {
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Null means the defaults, which are an empty array here. Non-null names are validated, which
	 * can also yield an empty array. With a layer open the names are only staged. Without one the
	 * live fields are set and the qualifiers rebuilt, because createDefaultFetchQualifiers picks
	 * block-loaded fields from the live fields to fetch.
	 */
	public void setFieldsToFetch(String[] fieldNames) {
		if (fieldNames == null) {
			fieldNames = getDefaultFieldsToFetch();
		} else {
			fieldNames = validateFieldsToFetch(fieldNames);
		}
		final String[] namesArray = fieldNames;
		RecordSetState context = getExecutionContext();
		if (context != null) {
			context.put(RecordSetState.FIELDS_TO_FETCH_NAME, namesArray);
		} else {
			// context is null on this branch, so the task carries no state.
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
					return context;
				}

				public Object performTask() throws Exception {
					doSetFieldsToFetch(namesArray);
					doSetFetchQualifiers(createDefaultFetchQualifiers());
					return null;
				}
			};
			executeTask(task);
		}
	}

	/**
	 * With a layer open, returns the staged map, which may be null because null is never stored.
	 * Without one, reads the live map through a task without creating it.
	 */
	public Map getFieldFetchOptions() {
		RecordSetState context = getExecutionContext();
		if (context != null) {
			return (Map) context.get(RecordSetState.FIELDS_FETCH_OPTIONS_NAME);
		} else {
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
					return context;
				}

				public Object performTask() throws Exception {
					return doGetFetchOptionsByField(false);
				}
			};
			return (Map) executeTask(task);
		}
	}

	/**
	 * Without a layer, stores the options and then writes the record set's current qualifiers back
	 * to it; the qualifiers are not rebuilt from the new options in this method.
	 */
	public void setFieldFetchOptions(final Map optionsByField) {
		RecordSetState context = getExecutionContext();
		if (context != null) {
			context.put(RecordSetState.FIELDS_FETCH_OPTIONS_NAME, optionsByField);
		} else {
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
					return context;
				}

				public Object performTask() throws Exception {
					doSetFetchOptionsByFieldName(optionsByField);
					doSetFetchQualifiers(doGetFetchQualifiers());
					return null;
				}
			};
			executeTask(task);
		}
	}

	public MOMCQueryHitInterface[] getQueryHitsForRecord(MOMCRecordInterface record,
			String fieldName) throws MOMCException, MOMCCanceledException {
		// The feature is off when the server lacks match-hit support or the highlight-terms
		// preference is on. Then an empty array is returned even if hits are cached.
		if (!shouldUseMatchHits()) {
			return new MOMCQueryHitInterface[0];
		}
		MOMCQueryHitInterface[] retVal = null;
		Map matchhitsMap = matchhitsByIdentifier();
		MOMerMatchHits matchhitsObj;
		synchronized (matchhitsMap) {
			matchhitsObj = (MOMerMatchHits) matchhitsMap.get(new Long(record.identifier()));
		}
		// Re-registering the value listener (remove, then add) lets later edits to this record
		// clear its cached hits through clearMatchhitsForRecord.
		if (matchhitsObj != null) {
			retVal = matchhitsObj.getHits();
			record.removeFieldValueListener(_fieldValueListener);
			record.addFieldValueListener(_fieldValueListener);

			// filter results by field name if specified
			if ((fieldName != null) && (retVal != null) && (fieldName.length() > 0)
					&& (retVal.length > 0)) {
				ArrayList list = new ArrayList(retVal.length);
				for (int i = 0; i < retVal.length; i++) {
					MOMCQueryHitInterface hit = retVal[i];
					if (hit.getFieldName().equalsIgnoreCase(fieldName)) {
						list.add(hit);
					}
				}
				retVal = (MOMCQueryHitInterface[]) list
						.toArray(new MOMCQueryHitInterface[list.size()]);
			}
		}
		// Never returns null: a record with no cached hits yields an empty array.
		return (retVal != null) ? retVal : new MOMCQueryHitInterface[0];
	}

	/**
	 * Describes whether the result set should optionally fetch hit details or not.
	 */
	public boolean shouldFetchDetailedHitData() {
		// A value staged in any layer wins. When no layer holds it, the live flag is read through
		// the task processor.
		Boolean retVal = null;
		RecordSetState context = getExecutionContext();
		if (context != null) {
			retVal = (Boolean) context.get(RecordSetState.SHOULD_FETCH_DETAILED_HIT_DATA_NAME);
		}
		if (retVal == null) {
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
					return context;
				}

				public Object performTask() throws Exception {
					return doShouldFetchDetailedHitData() ? Boolean.TRUE : Boolean.FALSE;
				}
			};
			retVal = (Boolean) executeTask(task);
		}
		return retVal;
	}

	/**
	 * With a layer open, the flag is staged as a Boolean; otherwise the live flag is set by a
	 * task.
	 */
	public void setShouldFetchDetailedHitData(final boolean flag) {
		RecordSetState context = getExecutionContext();
		if (context != null) {
			context.put(RecordSetState.SHOULD_FETCH_DETAILED_HIT_DATA_NAME,
					(flag ? Boolean.TRUE : Boolean.FALSE));
		} else {
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
					return context;
				}

				public Object performTask() throws Exception {
					doSetFetchDetailedHitData(flag);
					return null;
				}
			};
			executeTask(task);
		}
	}

	/**
	 * Cached details are returned directly. Otherwise the task turns on detailed hit data, fetches
	 * just this record, and sets the flag back. fetchRelativeTo then fetches the record again with
	 * the current flag, and the cache is read once more. Any exception is printed and the method
	 * returns whatever was found, possibly null.
	 */
	public MOMCQueryHitDetailsInterface getQueryHitDetailsForRecord(
			final MOMCRecordInterface recordObj) throws MOMCException, MOMCCanceledException {
		MOMerQueryHitDetails retVal = null;
		Map details = detailsByIdentifier();
		try {
			synchronized (details) {
				retVal = (MOMerQueryHitDetails) details.get(new Long(recordObj.identifier()));
			}
			if (retVal == null) {
				MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
				// reload the record with detailed hit data so its details get stored
				MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
					public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
						return context;
					}

					public Object performTask() throws Exception {
						boolean wasExtended = doShouldFetchDetailedHitData();
						doSetFetchDetailedHitData(true);
						// Offset 0 and count 1 fetch only this record. createRecordList stores its
						// details because the flag is true at that moment.
						doFetchRelativeTo(recordObj.identifier(), 0, 1);
						doSetFetchDetailedHitData(wasExtended);
						return null;
					}
				};
				executeConnectionExceptionTask(task);

				shouldFetchDetailedHitData();
				fetchRelativeTo(recordObj, 0, 1);
				synchronized (details) {
					retVal = (MOMerQueryHitDetails) details.get(new Long(recordObj.identifier()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * The status is read inside a task. Throwables other than MOMCException and cancellation are
	 * printed and become a null status.
	 */
	public MOMCRecordStatusInterface getStatusForRecord(MOMCRecordInterface record)
			throws MOMCException, MOMCCanceledException {
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				return doGetStatusForRecord(record);
			}
		};
		return (MOMCRecordStatusInterface) executeExceptionTask(task);
	}

	protected void dispatchRecordSetEvent(MOMCRecordSetEvent event) {
		dispatchRecordSetEventToListeners(event, getRecordSetListeners());
	}

	/**
	 * Listeners are called one by one on a shared single dispatcher runner, not on the caller's
	 * thread. The listener array is a snapshot, so changes during dispatch do not affect this
	 * event. Any ID other than the four record set event IDs calls no listener.
	 */
	protected static void dispatchRecordSetEventToListeners(final MOMCRecordSetEvent event,
			final MOMCRecordSetListenerInterface[] listeners) {
		Runnable task = new Runnable() {
			public void run() {
				int eventID = event.getID();
				for (int i = 0; i < listeners.length; i++) {
					if (eventID == MOMCRecordSetEvent.RECORD_SET_SIZE_DID_CHANGE) {
						listeners[i].recordSetSizeDidChange(event);
					} else if (eventID == MOMCRecordSetEvent.FETCH_DIRECTION_DID_CHANGE) {
						listeners[i].fetchDirectionDidChange(event);
					} else if (eventID == MOMCRecordSetEvent.SORT_FIELD_DID_CHANGE) {
						listeners[i].sortFieldDidChange(event);
					} else if (eventID == MOMCRecordSetEvent.RECORD_SET_DID_UPDATE) {
						listeners[i].recordSetDidUpdate(event);
					}
				}
			}
		};
		// Delivery is queued, so this method returns before any listener has run.
		_getEventDispatchTaskRunner().addTask(task);
	}

	/**
	 * Copies the list under its lock so callers can iterate the array without holding that lock.
	 */
	public MOMCRecordSetListenerInterface[] getRecordSetListeners() {
		MOMCRecordSetListenerInterface[] momcrslis;
		synchronized (_recordSetListeners) {
			momcrslis =
					(MOMCRecordSetListenerInterface[]) _recordSetListeners
							.toArray(new MOMCRecordSetListenerInterface[0]);
		}
		return momcrslis;
	}

	public void removeRecordSetListener(MOMCRecordSetListenerInterface listener) {
		synchronized (_recordSetListeners) {
			if (listener != null) {
				_recordSetListeners.remove(listener);
			}
		}
	}

	public MOMerConnection connection() {
		return _connection;
	}

	/**
	 * Cached after the first lookup. A null lookup result is not cached, so it is tried again on
	 * the next call.
	 */
	public MOMCTableSchemaInterface getArch1Schema() {
		if (_arch1Schema == null) {
			_arch1Schema = connection().schemaManager().getSchemaForTableWithName("arch1");
		}
		return _arch1Schema;
	}

	public boolean isValid() {
		return doIsValid();
	}

	/**
	 * Runs doDrop through the processor with no state, so staged settings are not applied for it.
	 * doDrop drops the bridged record set at most once, guarded by _isValid.
	 */
	public void drop() {
		getExecutionContext();
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return null;
			}

			public Object performTask() throws Exception {
				doDrop();
				return null;
			}
		};
		executeTask(task);
	}

	/**
	 * Pops this thread's top layer, making its parent current, or removes the thread's entry when
	 * it was the root. It does not call restoreState, and with no layer open it does nothing.
	 */
	public void endExecutionContext() {
		Thread t = Thread.currentThread();
		synchronized (this) {
			// restore the execution context state
			RecordSetState curContext = (RecordSetState) _contextsByThread.get(t);
			if (curContext != null) {
				MOMerRecordSetTaskProcessor.TaskStateInterface parentState =
						curContext.getParentState();
				if (parentState != null) {
					_contextsByThread.put(t, parentState);
				} else {
					_contextsByThread.remove(t);
				}
			}
		}
	}

	/**
	 * Empties both hit caches so they are refilled by later fetches. It fetches nothing and always
	 * returns false.
	 */
	public boolean update() {
		Map details = detailsByIdentifier();
		synchronized (details) {
			details.clear();
		}
		Map matchhits = matchhitsByIdentifier();
		synchronized (matchhits) {
			matchhits.clear();
		}
		return false;
	}

	public String[] getMatchTerms() {
		if (shouldUseMatchHits()) {
			return new String[0];
		} else {
			return getBridgedRecordset().getMatchTerms();
		}
	}

	/**
	 * Returns the _size override when set, otherwise the bridged hit count.
	 */
	public int size() {
		return doGetSize();
	}

	/**
	 * Runs through the processor even when a layer is open, because size is not one of the staged
	 * settings. A change fires a size event.
	 */
	public void setSize(Number size) {
		final MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		final Number newSize = size;
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				doSetSize(newSize);
				return null;
			}
		};
		executeTask(task);
	}

	/**
	 * Staged qualifiers win when a layer is open; otherwise the live ones are read through a task.
	 */
	public MOMerRecordsetFetchQualifier getFetchQualifiers() {
		MOMerRecordsetFetchQualifier retVal = null;
		RecordSetState context = getExecutionContext();
		if (context != null) {
			retVal = (MOMerRecordsetFetchQualifier) context
					.get(RecordSetState.FETCH_QUALIFIERS_NAME);
		} else {
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
					return context;
				}

				public Object performTask() throws Exception {
					return doGetFetchQualifiers();
				}
			};
			retVal = (MOMerRecordsetFetchQualifier) executeTask(task);
		}
		return retVal;
	}

	/**
	 * A null argument is replaced by default qualifiers, which are built from the live fields to
	 * fetch even when a layer is open.
	 */
	public void setFetchQualifiers(MOMerRecordsetFetchQualifier qualifiers) {
		if (qualifiers == null) {
			qualifiers = createDefaultFetchQualifiers();
		}
		RecordSetState context = getExecutionContext();
		if (context != null) {
			context.put(RecordSetState.FETCH_QUALIFIERS_NAME, qualifiers);
		} else {
			final MOMerRecordsetFetchQualifier newQualifiers = qualifiers;
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
					return context;
				}

				public Object performTask() throws Exception {
					doSetFetchQualifiers(newQualifiers);
					return null;
				}
			};
			executeTask(task);
		}
	}

	/**
	 * Unlike the other getters, an open layer is final here. If no layer holds a sort field, null
	 * is returned rather than the live value.
	 */
	public String getSortField() {
		String retVal = null;
		RecordSetState context = getExecutionContext();
		if (context != null) {
			retVal = (String) context.get(RecordSetState.SORT_FIELD_NAME);
		}
		if (context != null) {
			return retVal;
		} else {
			return doGetSortField();
		}
	}

	/**
	 * Staging null in a layer removes the key. Applied live, a null name is passed on to the
	 * bridged record set by doSetSortField.
	 */
	public void setSortField(String fieldName) {
		RecordSetState context = getExecutionContext();
		if (context != null) {
			context.put(RecordSetState.SORT_FIELD_NAME, fieldName);
		} else {
			final String fieldNameFinal = fieldName;
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
					return context;
				}

				public Object performTask() throws Exception {
					doSetSortField(fieldNameFinal);
					return null;
				}
			};
			executeTask(task);
		}
	}

	/**
	 * Returns -1 when the set is invalid, when the record is not available, or when the task
	 * fails. Records in a TRASH_RECORDSET skip the status check.
	 */
	public long determineIndexOf(MOMCRecordInterface record) throws MOMCException,
			MOMCCanceledException {
		final MOMCRecordInterface rec = record;
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				if (!doIsValid()) {
					return new Long(-1);
				}
				long retVal = -1;
				if ((getRecordSetType() == TRASH_RECORDSET)
						|| (doGetStatusForRecord(rec).isAvailable())) {
					MOMerRecordset recordset = getBridgedRecordset();
					int fetchDir = doGetFetchDirection();
					doGetSize();
					try {
						findBottomOfRecordsSetIfNeeded();
						prepareIdler();
						// The index is requested in order 1 whatever the current direction is, and
						// it is mirrored below for direction 0.
						retVal =
								recordset.indexOf(rec.identifier(), 1,
										cancelIdler(), null);

						// flip for the reverse offset if the result set is being fetched from the
						// bottom
						if ((fetchDir == 0) && (retVal >= 0)) {
							// Example: the last fetch reported 100 records and index 0 was found
							// in order 1; with direction 0 it becomes 99. This uses _recordSetSize
							// from the last processed fetch, not size().
							retVal = (getRecordSetSize() - 1) - retVal;
						}
					} finally {
						// Cleared in finally so the idler is not left marked busy after a cancel
						// or an error.
						cancelIdler().setIsPerformingOperation(false); // inform the canceler that
						// the op is complete
					}
				}
				return new Long(retVal);
			}
		};
		Number retVal = ((Number) executeConnectionExceptionTask(task));
		if (retVal != null) {
			return retVal.longValue();
		} else {
			return -1;
		}
	}

	/**
	 * doRequestUpdatedRecordSetSize is empty in this class, so the task only has an effect where
	 * it is overridden.
	 */
	public void requestUpdatedRecordSetSize() {
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				doRequestUpdatedRecordSetSize();
				return null;
			}
		};
		executeTask(task);
	}

	protected MOMerRecordSetTaskProcessor getTaskProcessor() {
		return connection().getRecordSetTaskProcessor();
	}

	public MOMerArchiver getBridgedArchiver() throws MOMCException {
		return connection().getBridgedServer().getArchiverRef();
	}

	public MOMerRecordset getBridgedRecordset() {
		return _recordset;
	}

	/**
	 * Walks parent links while they are MOMerResultSet instances and returns the last one reached.
	 * A parent of another type ends the walk at the child that points to it. Example: C to B to A,
	 * where A has no parent, returns A.
	 */
	public synchronized MOMCRecordSetInterface getRootRecordSet() {
		MOMCRecordSetInterface retVal = null, curRs = this;
		while (curRs instanceof MOMerResultSet) {
			retVal = curRs;
			curRs = ((MOMerResultSet) curRs).getParentRecordSet();
			if (curRs == null) {
				break;
			}
		}
		return retVal;
	}

	public synchronized MOMCRecordSetInterface getParentRecordSet() {
		return _parentRs;
	}

	public synchronized void setParentRecordSet(MOMCRecordSetInterface parentRs) {
		_parentRs = parentRs;
	}

	public int getRecordSetType() {
		return _recordsetType;
	}

	/**
	 * Runs the same fetch as fetchFromBeginning: count records from the start in the current
	 * direction.
	 */
	public MOMCRecordListInterface fetchNewestRecords(long count) throws MOMCConnectionException,
			MOMCCanceledException {
		final long countFinal = count;
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				return doFetchFromBeginning(countFinal);
			}
		};
		MOMCRecordListInterface recList = (MOMCRecordListInterface) executeConnectionExceptionTask(task);
		return recList;
	}

	public MOMCRecordListInterface fetchFromBeginning(long count) throws MOMCConnectionException,
			MOMCCanceledException {
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		final long countFinal = count;
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				return doFetchFromBeginning(countFinal);
			}
		};
		MOMCRecordListInterface recList = (MOMCRecordListInterface) executeConnectionExceptionTask(task);
		return recList;
	}

	public MOMCRecordListInterface fetchRelativeTo(MOMCRecordInterface record, long offset,
			long count) throws MOMCConnectionException, MOMCCanceledException {
		return fetchRelativeTo(record.identifier(), offset, count);
	}

	public MOMCRecordListInterface fetchRelativeTo(long recordId, long offset, long count)
			throws MOMCConnectionException, MOMCCanceledException {
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		final long recordIdFinal = recordId, offsetFinal = offset, countFinal = count;
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				return doFetchRelativeTo(recordIdFinal, offsetFinal, countFinal);
			}
		};
		MOMCRecordListInterface recList = (MOMCRecordListInterface) executeConnectionExceptionTask(task);
		return recList;
	}

	public MOMCRecordListInterface fetchRelativeToRecordInDirection(MOMCRecordInterface record,
			long offset, long count, int fetchDirection) throws MOMCConnectionException,
			MOMCCanceledException {
		return fetchRelativeToRecordInDirection(record.identifier(), offset, count, fetchDirection);
	}

	public MOMCRecordListInterface fetchRelativeToRecordInDirection(long recordId, long offset,
			long count, int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		long recordIdFinal = recordId, countFinal = count;
		final long offsetFinal = offset;
		final int fetchDirectionFinal = fetchDirection;
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		final long recordIdFinalFinal = recordIdFinal;
		final long countFinalFinal = countFinal;
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				return doFetchRelativeToRecordInDirection(recordIdFinalFinal, offsetFinal,
						countFinalFinal, fetchDirectionFinal);
			}
		};
		MOMCRecordListInterface recList = (MOMCRecordListInterface) executeConnectionExceptionTask(task);
		return recList;
	}

	public MOMCRecordListInterface fetchFromOffset(int offset, long count)
			throws MOMCConnectionException, MOMCCanceledException {
		// Uses the effective direction, which is the staged value when a layer holds one.
		return fetchFromOffsetInDirection(offset, count, getFetchDirection());
	}

	public MOMCRecordListInterface fetchFromOffsetInDirection(int offset, long count,
			int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		int offsetFinal = offset, fetchDirectionFinal = fetchDirection;
		long countFinal = count;
		MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
			public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
				return context;
			}

			public Object performTask() throws Exception {
				return doFetchFromOffsetInDirection(offsetFinal, countFinal, fetchDirectionFinal);
			}
		};
		MOMCRecordListInterface recList = (MOMCRecordListInterface) executeConnectionExceptionTask(task);
		return recList;
	}

	/**
	 * Falls back to the live direction when no layer holds one.
	 */
	public int getFetchDirection() {
		Number retVal = null;
		RecordSetState context = getExecutionContext();
		if (context != null) {
			retVal = (Number) context.get(RecordSetState.FETCH_DIRECTION_NAME);
		}
		if (retVal != null) {
			return retVal.intValue();
		}
		return doGetFetchDirection();
	}

	/**
	 * Any value is staged in a layer, but values other than 0 and 1 are ignored by
	 * doSetFetchDirection once applied.
	 */
	public void setFetchDirection(int fetchDir) {
		RecordSetState context = getExecutionContext();
		if (context != null) {
			context.put(RecordSetState.FETCH_DIRECTION_NAME, new Integer(fetchDir));
		} else {
			final int fetchDirFinal = fetchDir;
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task() {
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState() {
					return context;
				}

				public Object performTask() throws Exception {
					doSetFetchDirection(fetchDirFinal);
					return null;
				}
			};
			executeTask(task);
		}
	}

	protected synchronized Map detailsByIdentifier() {
		if (_detailsById == null) {
			_detailsById = new HashMap();
		}
		return _detailsById;
	}

	/**
	 * Without block loading, returns empty qualifiers. Otherwise every large field that is among
	 * the live fields to fetch and whose options allow block loading gets a block from 0 to 32767.
	 * Field metadata is requested only if at least one block was added.
	 */
	protected MOMerRecordsetFetchQualifier createDefaultFetchQualifiers() {
		if (serverCapabilities().supportsBlockLoading()) {
			MOMerRecordsetFetchQualifier retVal = new MOMerRecordsetFetchQualifier();

			// determine the set of fields that must be fetched
			Set fetchFieldSet = null;
			String[] fetchFields = doGetFieldsToFetch();
			if ((fetchFields != null) && (fetchFields.length > 0)) {
				fetchFieldSet = new HashSet(fetchFields.length);
				fetchFieldSet.addAll(Arrays.asList(fetchFields));
			}

			String[] largeFields = ((MOMerDbProxy) connection().getDatabase()).getLargeFieldNames();
			boolean didAddLargeField = false;
			for (int i = 0; i < largeFields.length; i++) {
				String curField = largeFields[i];
				// A null or empty fields list counts as all fields, so every large field
				// qualifies.
				boolean isMemberOfFieldsToFetch =
						((fetchFieldSet == null) || (fetchFieldSet.contains(curField)));
				boolean canBlockLoadField = doIsBlockLoadableField(curField);

				// the field can be block loaded; set the fetch options for the block load
				if (isMemberOfFieldsToFetch && canBlockLoadField) {
					retVal.putBlock(curField, 0, 32767);
					didAddLargeField = true;
				}
			}

			// fetch the record metadata only if a field is being block loaded
			if (didAddLargeField) {
				HashMap settingsMap = new HashMap(1);
				settingsMap.put("INCLUDE", "TRUE");
				retVal.putOption("_fieldmeta", settingsMap);
			}

			return retVal;
		} else {
			return new MOMerRecordsetFetchQualifier();
		}
	}

	protected RecordSetState createExecutionContext(MOMerRecordSetTaskProcessor.TaskStateInterface parent) {
		return new RecordSetState(parent);
	}

	/**
	 * Builds a list from the raw bytes. Each record's "_matchhits" text then goes to the match-hit
	 * cache and, if detailed hits are on, its "hits" text to the details cache. recordCount
	 * appears only in the log message.
	 */
	protected MOMerRecordList createRecordList(byte[] resultSet, long recordCount) {
		MOMerRecordList retVal = null;
		logger().info(
				"MOMerResultSet.createRecordList(): creating record list for " + recordCount
						+ " records from a byte array of size " + resultSet.length
						+ " for MOMerResultSet instance " + toString());
		if (resultSet != null) {
			retVal = new MOMerRecordList(this, resultSet, connection());
			storeMatchHitsForRecords(retVal);
			if (doShouldFetchDetailedHitData()) {
				storeQueryHitDetailsForRecords(retVal);
			}
		}
		logger().info("MOMerResultSet.createRecordList(): finished creating record list");
		return retVal;
	}

	/**
	 * Marks the set invalid before dropping, under this object's monitor, so a second call sees
	 * false and skips the drop. Later fetches then return null through doIsValid.
	 */
	protected void doDrop() {
		synchronized (this) {
			boolean wasValid = _isValid;
			_isValid = false;
			if (wasValid) {
				getBridgedRecordset().drop();
			}
		}
	}

	/**
	 * Fetches the given number of records from the start of the record set in the current fetch
	 * direction and stores their hit data.
	 */
	protected MOMCRecordListInterface doFetchFromBeginning(final long count)
			throws MOMCConnectionException, MOMCCanceledException {
		if (!doIsValid()) {
			return null;
		}
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer("MOMerRecordSet: Processing record data");
		try {
			int fetchDir = doGetFetchDirection();
			MOMCRecordListInterface recList;
			// Direction 1 reads from the top. Any other value reads from the bottom and passes
			// true as locateLastRecordFlag.
			if (fetchDir == 1) {
				findBottomOfRecordsSetIfNeeded();
				recList =
						processRecordList(createRecordList(performFetchFromTop(count), count), false, -1,
								fetchDir);
			} else {
				recList =
						processRecordList(createRecordList(performFetchFromBottom(count), count), true, -1,
								fetchDir);
			}
			return recList;
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
		}
	}

	/**
	 * Fetches a specific number of records either forwards or backwards from the specified location.
	 */
	protected MOMCRecordListInterface doFetchFromOffsetInDirection(int offset, long count,
			int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		if (!doIsValid()) {
			return null;
		}
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer("MOMerRecordSet: Processing record data");
		try {
			// Only offset 0 with direction 0 counts as a bottom fetch, and only that case skips
			// findBottomOfRecordsSetIfNeeded.
			boolean isFetchingFromBottom = ((offset == 0) && (fetchDirection == 0));
			if (!isFetchingFromBottom) {
				findBottomOfRecordsSetIfNeeded();
			}
			MOMCRecordListInterface recList =
					processRecordList(createRecordList(performFetchByIndex(offset, count, fetchDirection),
							count), isFetchingFromBottom, -1, fetchDirection);
			return recList;
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
		}
	}

	protected MOMCRecordListInterface doFetchRelativeTo(long recordId, long offset, long count)
			throws MOMCConnectionException, MOMCCanceledException {
		if (!doIsValid()) {
			return null;
		}
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer("MOMerRecordSet: Processing record data");
		try {
			int fetchDir = doGetFetchDirection();
			findBottomOfRecordsSetIfNeeded();
			MOMCRecordListInterface recList =
					processRecordList(createRecordList(performFetchById(recordId, offset, count, fetchDir),
							count), false, recordId, fetchDir);
			return recList;
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
		}
	}

	protected MOMCRecordListInterface doFetchRelativeToRecordInDirection(long recordId, long offset,
			long count, int fetchDirection) throws MOMCConnectionException, MOMCCanceledException {
		if (!doIsValid()) {
			return null;
		}
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer("MOMerRecordSet: Processing record data");
		try {
			findBottomOfRecordsSetIfNeeded();
			MOMCRecordListInterface recList =
					processRecordList(createRecordList(performFetchById(recordId, offset, count,
							fetchDirection), count), false, recordId, fetchDirection);
			return recList;
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
		}
	}

	/**
	 * Fetch direction is stored as the bridged record set's sort direction.
	 */
	protected int doGetFetchDirection() {
		synchronized (_fetchDirectionLock) {
			return getBridgedRecordset().getSortDirection();
		}
	}

	/**
	 * With shouldCreate false, returns null until options are set; with true, creates an empty map
	 * on first use.
	 */
	protected Map doGetFetchOptionsByField(boolean shouldCreate) {
		if ((_fetchOptionsByField == null) && shouldCreate) {
			_fetchOptionsByField = new HashMap(16);
		}
		return _fetchOptionsByField;
	}

	protected MOMerRecordsetFetchQualifier doGetFetchQualifiers() {
		return getBridgedRecordset().getFetchQualifiers();
	}

	protected String[] doGetFieldsToFetch() {
		return getBridgedRecordset().getFetchFields();
	}

	/**
	 * Asks the bridged set for the identifiers between the two records in the given direction and
	 * wraps that collection in a record list.
	 */
	protected MOMCRecordListInterface doGetRecordsFromIdToId(long fromId, long toId,
			int fetchDirection) throws MOMCConnectionException {
		if (!doIsValid()) {
			return null;
		}
		MOMCRecordListInterface retVal = null;
		MOMerRecordset recordset = getBridgedRecordset();
		String msg =
				"MOMerResultSet: Fetching from id " + fromId + " to id " + toId + " in direction: "
						+ fetchDirection;
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer(msg);
		try {
			logger().info(msg);
			prepareIdler();
			Collection idCollection =
					recordset.getImageIdSetBetween(fromId, toId, fetchDirection, cancelIdler(), null);
			retVal = new MOMerRecordList(this, idCollection, connection());
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			cancelIdler().setIsPerformingOperation(false);
		} // inform the canceler that the op is complete
		return retVal;
	}

	/**
	 * The bridged hit count is read only while _size is null. _size is seeded in _init and changed
	 * by processRecordList and doSetSize.
	 */
	protected int doGetSize() {
		synchronized (_sizeLock) {
			int retVal;
			if (_size == null) {
				retVal = getBridgedRecordset().hitCount();
			} else {
				retVal = _size.intValue();
			}
			return retVal;
		}
	}

	protected String doGetSortField() {
		synchronized (_sortFieldLock) {
			return getBridgedRecordset().getSortField();
		}
	}

	/**
	 * Returns null for an invalid set or a null record. The idler is reset in finally, as in every
	 * bridged call here.
	 */
	protected MOMCRecordStatusInterface doGetStatusForRecord(MOMCRecordInterface record)
			throws MOMCException, MOMCCanceledException {
		if (!doIsValid() || (record == null)) {
			return null;
		}
		MOMCRecordStatusInterface retVal = null;
		MOMerArchiver archiver = getBridgedArchiver();
		try {
			prepareIdler();
			final long recordId = record.identifier();
			int status =
					archiver.getRecordStatus(recordId, cancelIdler(), null);
			retVal = new MOMerRecordStatus(record, status);
		} finally {
			cancelIdler().setIsPerformingOperation(false);
		} // inform the canceler that the op is complete
		return retVal;
	}

	/**
	 * Block loading is allowed unless the field's options map holds allowBlockLoad set to FALSE.
	 * Missing options, or a missing key, mean it is allowed.
	 */
	protected boolean doIsBlockLoadableField(String fieldName) {
		Map optionsByField = doGetFetchOptionsByField(false);
		if (optionsByField != null) {
			Map optionsMap = (Map) optionsByField.get(fieldName);
			if (optionsMap != null) {
				Boolean value = (Boolean) optionsMap.get("allowBlockLoad");
				return ((value == null) || value.booleanValue());
			} else { // the field has no options
				return true;
			}
		} else { // there aren't any field options currently set
			return true;
		}
	}

	protected boolean doIsValid() {
		synchronized (this) {
			return _isValid;
		}
	}

	protected void doRequestUpdatedRecordSetSize() {
	}

	/**
	 * Only 0 and 1 are accepted. The event fires outside the lock, and only when both the old and
	 * the new direction are 0 or 1.
	 */
	protected void doSetFetchDirection(final int fetchDir) {
		if ((fetchDir != 1) && (fetchDir != 0)) {
			return;
		}
		boolean didChange = false;
		int curFetchDir;
		synchronized (_fetchDirectionLock) {
			curFetchDir = getBridgedRecordset().getSortDirection();
			if (fetchDir != curFetchDir) {
				getBridgedRecordset().setSortDirection(fetchDir);
				didChange = true;
			}
		}
		if (didChange) {
			if ((curFetchDir == 1)
					|| (curFetchDir == 0)) {
				fireFetchDirectionDidChange();
			}
		}
	}

	protected void doSetFieldsToFetch(String[] fieldNames) {
		getBridgedRecordset().setFetchFields(fieldNames);
	}

	protected void doSetFetchDetailedHitData(boolean flag) {
		_shouldFetchDetailedHitData = flag;
	}

	protected void doSetFetchOptionsByFieldName(Map optionsByField) {
		_fetchOptionsByField = optionsByField;
	}

	protected void doSetFetchQualifiers(MOMerRecordsetFetchQualifier q) {
		getBridgedRecordset().setFetchQualifiers(q);
	}

	/**
	 * Passing null clears the override so doGetSize reads the bridged hit count again. Any change
	 * fires a size event outside the lock.
	 */
	protected void doSetSize(final Number size) {
		boolean didChange = false;
		synchronized (_sizeLock) {
			if ((_size == null) || (!_size.equals(size))) {
				_size = size;
				didChange = true;
			}
		}
		if (didChange) {
			fireRecordSetSizeDidChange();
		}
	}

	/**
	 * A null current field always counts as a change. The size request and the event run outside
	 * the lock.
	 */
	protected void doSetSortField(String fieldName) {
		boolean didChange = false;
		synchronized (_sortFieldLock) {
			MOMerRecordset bridgedRs = getBridgedRecordset();
			String curField = bridgedRs.getSortField();
			if ((curField == null) || (!curField.equals(fieldName))) {
				bridgedRs.setSortField(fieldName);
				didChange = true;
			}
		}
		if (didChange) {
			// A record the subclass fetches relative to (the bottom) belongs to the old order.
			doRequestUpdatedRecordSetSize();
			fireSortFieldDidChange();
		}
	}

	protected boolean doShouldFetchDetailedHitData() {
		return _shouldFetchDetailedHitData;
	}

	/**
	 * Cancellation and connection errors propagate to the caller. Any other throwable is printed
	 * and null is returned, which callers here turn into a null list or a -1 index.
	 */
	protected Object executeConnectionExceptionTask(
			MOMerRecordSetTaskProcessor.Task task) throws MOMCConnectionException, MOMCCanceledException {
		try {
			return getTaskProcessor().performTask(task);
		} catch (MOMCCanceledException cne) {
			throw cne;
		} catch (MOMCConnectionException ce) {
			ce.printStackTrace();
			throw ce;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * Same pattern as executeConnectionExceptionTask but lets any MOMCException propagate.
	 */
	protected Object executeExceptionTask(MOMerRecordSetTaskProcessor.Task task)
			throws MOMCException, MOMCCanceledException {
		try {
			return getTaskProcessor().performTask(task);
		} catch (MOMCCanceledException cne) {
			throw cne;
		} catch (MOMCException ce) {
			ce.printStackTrace();
			throw ce;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * Catches every throwable, prints it and returns null; used where the caller declares no
	 * checked exceptions.
	 */
	protected Object executeTask(MOMerRecordSetTaskProcessor.Task task) {
		try {
			return getTaskProcessor().performTask(task);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * Hook for subclasses that need to locate the end of the record set before fetching.
	 */
	protected void findBottomOfRecordsSetIfNeeded() throws MOMCConnectionException,
			MOMCCanceledException {
	}

	/**
	 * Each fire method builds an event with this set as its source and queues it for delivery on
	 * the shared runner.
	 */
	public void fireFetchDirectionDidChange() {
		MOMCRecordSetEvent event =
				new MOMCRecordSetEvent(this, MOMCRecordSetEvent.FETCH_DIRECTION_DID_CHANGE, this);
		dispatchRecordSetEvent(event);
	}

	public void fireRecordSetDidUpdate() {
		MOMCRecordSetEvent event =
				new MOMCRecordSetEvent(this, MOMCRecordSetEvent.RECORD_SET_DID_UPDATE, this);
		dispatchRecordSetEvent(event);
	}

	public void fireRecordSetSizeDidChange() {
		MOMCRecordSetEvent event =
				new MOMCRecordSetEvent(this, MOMCRecordSetEvent.RECORD_SET_SIZE_DID_CHANGE, this);
		dispatchRecordSetEvent(event);
	}

	public void fireSortFieldDidChange() {
		MOMCRecordSetEvent event =
				new MOMCRecordSetEvent(this, MOMCRecordSetEvent.SORT_FIELD_DID_CHANGE, this);
		dispatchRecordSetEvent(event);
	}

	/**
	 * Describes which fields should be fetched by default.
	 */
	protected String[] getDefaultFieldsToFetch() {
		// Empty, so without an override the live fields to fetch are set to an empty array, which
		// getFieldsToFetch reports as null.
		return new String[0];
	}

	/**
	 * Returns the raw record set size previously fetched.
	 */
	protected int getRecordSetSize() {
		return _recordSetSize;
	}

	protected Logger logger() {
		return MOLogger.sharedLogger();
	}

	/**
	 * Asks the bridged set for the record's index in the given order. Any MOMCException from
	 * indexOf is rethrown as a MOMCConnectionException that keeps only the message.
	 */
	protected long performDetermineIndexOf(MOMCRecordInterface record, int fetchDir)
			throws MOMCConnectionException, MOMCCanceledException {
		long retVal = -1;
		MOMerRecordset recordset = getBridgedRecordset();
		long identifier = record.identifier();
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer(
						"MOMerResultSet: Fetching index of " + identifier);
		try {
			prepareIdler();
			retVal = recordset.indexOf(identifier, fetchDir, cancelIdler(), null);
		} catch (MOMCException e) {
			throw new MOMCConnectionException(e.getMessage());
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			cancelIdler().setIsPerformingOperation(false);
		} // inform the canceler that the op is complete
		return retVal;
	}

	/**
	 * Fetches the raw data of count records starting at the given offset in the given order.
	 */
	protected byte[] performFetchByIndex(final long offset, final long count, final int orderCode)
			throws MOMCConnectionException, MOMCCanceledException {
		byte[] retVal = null;
		MOMerRecordset recordset = getBridgedRecordset();
		String msg =
				"MOMerResultSet: Fetching " + count + " from offset " + offset + ", dir: " + orderCode;
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer(msg);
		try {
			logger().info(msg);
			prepareIdler();
			// The current detailed-hit flag is pushed to the bridged set just before each fetch,
			// so staged or temporary flag changes apply to this fetch.
			recordset.setUseExtendedHitInfo(doShouldFetchDetailedHitData());
			retVal = recordset.fetchByIndex(offset, count, orderCode, cancelIdler(), null);
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			cancelIdler().setIsPerformingOperation(false);
		} // inform the canceler that the op is complete
		return retVal;
	}

	protected byte[] performFetchById(final long recordId, final long offset, final long count,
			int orderCode) throws MOMCConnectionException, MOMCCanceledException {
		byte[] retVal = null;
		MOMerRecordset recordset = getBridgedRecordset();
		String msg =
				"MOMerResultSet: Fetching " + count + ", " + offset + " away from id: " + recordId
						+ ", dir: " + orderCode;
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer(msg);
		try {
			logger().info(msg);
			prepareIdler();
			recordset.setUseExtendedHitInfo(doShouldFetchDetailedHitData());
			retVal = recordset.fetchById(recordId, offset, count, orderCode, cancelIdler(), null);
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			cancelIdler().setIsPerformingOperation(false);
		} // inform the canceler that the op is complete
		return retVal;
	}

	/**
	 * Fetches the raw data of the last count records of the record set.
	 */
	protected byte[] performFetchFromBottom(final long count) throws MOMCConnectionException,
			MOMCCanceledException {
		byte[] retVal = null;
		MOMerRecordset recordset = getBridgedRecordset();
		String msg = "MOMerResultSet: Fetching " + count + " from bottom";
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer(msg);
		try {
			logger().info(msg);
			prepareIdler();
			recordset.setUseExtendedHitInfo(doShouldFetchDetailedHitData());
			retVal = recordset.fetchFromBottom(count, cancelIdler(), null);
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			cancelIdler().setIsPerformingOperation(false);
		} // inform the canceler that the op is complete
		return retVal;
	}

	/**
	 * Fetches the raw data of the first count records of the record set.
	 */
	protected byte[] performFetchFromTop(long count) throws MOMCConnectionException,
			MOMCCanceledException {
		byte[] retVal = null;
		MOMerRecordset recordset = getBridgedRecordset();
		String msg = "MOMerResultSet: Fetching " + count + " from top";
		MOTimeProfiler.ProfileToken profToken =
				MOTimeProfiler.sharedTimeProfiler().startTimer(msg);
		try {
			logger().info(msg);
			prepareIdler();
			recordset.setUseExtendedHitInfo(doShouldFetchDetailedHitData());
			retVal = recordset.fetchFromTop(count, cancelIdler(), null);
		} finally {
			MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
			cancelIdler().setIsPerformingOperation(false);
		} // inform the canceler that the op is complete
		return retVal;
	}

	/**
	 * Called before each bridged call: clears any earlier cancel request and marks an operation as
	 * running. Every caller in this class clears the running mark in a finally block.
	 */
	protected void prepareIdler() {
		MOMerCancelIdler idler = cancelIdler(); // initialize canceler state
		idler.setShouldCancel(false);
		idler.setIsPerformingOperation(true);
	}

	/**
	 * didChange compares against _size before it is replaced. Example: _size is 40 and the list
	 * reports 42, so _size becomes 42 and a size event fires; a list reporting 40 fires nothing.
	 * locateLastRecordFlag, relativeToId and fetchDirection are not read in this class's version.
	 */
	protected MOMCRecordListInterface processRecordList(MOMerRecordList list,
			boolean locateLastRecordFlag, long relativeToId, int fetchDirection)
			throws MOMCConnectionException, MOMCCanceledException {
		MOMCRecordListInterface retVal = list;

		int setSize = list.getRecordSetSize();
		boolean didChange = false;
		boolean shouldUpdateSize = shouldUpdateSize();
		// store the references to the record and record set size
		_recordSetSize = setSize;
		if (_size == null) {
			didChange = true;
		} else {
			didChange = (_size.intValue() != setSize);
		}
		if (shouldUpdateSize) {
			_size = new Integer(setSize); // store the record set size for reference
			logger().info("--> Set record set size to: " + setSize);
			if (didChange) {
				fireRecordSetSizeDidChange();
			}
		}
		return retVal;
	}

	/**
	 * Returning false keeps _size, and so the value size() reports, while _recordSetSize is still
	 * updated by each fetch.
	 */
	protected boolean shouldUpdateSize() {
		return true;
	}

	/**
	 * Match hits are used only when the server supports them and the useTerms preference in the UI
	 * category's /hitHighlight node is false, which is its default. The preference is read once
	 * and cached in _shouldUseHighlightTerms.
	 */
	protected boolean shouldUseMatchHits() {
		if (!serverCapabilities().supportsMatchhits()) {
			return false;
		} else if (_shouldUseHighlightTerms == null) {
			MOMerConnection connection = connection();
			Preferences prefs =
					connection.preferencesManager().categoryWithName(PREFS_CATEGORY).preferences();
			boolean useTerms = prefs.node(HIGHLIGHT_PREFS_NODE).getBoolean(USE_TERMS_PROP, false);
			_shouldUseHighlightTerms = useTerms ? Boolean.TRUE : Boolean.FALSE;
		}
		return !_shouldUseHighlightTerms.booleanValue();
	}

	/**
	 * Null text stores nothing, so an earlier entry for that record is kept. Otherwise the
	 * record's entry is replaced.
	 */
	protected void storeQueryHitDetailsForRecord(String hitsXml, MOMerRecord record) {
		if (hitsXml == null) {
			return;
		}
		Map details = detailsByIdentifier();
		MOMerQueryHitCollection collection = new MOMerQueryHitCollection(record, hitsXml);
		synchronized (details) {
			details.put(new Long(record.identifier()), new MOMerQueryHitDetails(record, collection));
		}
	}

	/**
	 * Holds the details lock for the whole loop; storeQueryHitDetailsForRecord takes the same lock
	 * again, which Java monitors allow. Each record's "hits" value is cleared once it has been
	 * stored. A record whose field lookup fails is reported on stderr and skipped.
	 */
	protected void storeQueryHitDetailsForRecords(MOMCRecordListInterface records) {
		synchronized (detailsByIdentifier()) {
			for (Iterator iter = records.iterator(); iter.hasNext();) {
				MOMerRecord record = (MOMerRecord) iter.next();
				try {
					String hitsXml =
							record.databaseProxyRecord().stringValueForFieldWithAutoFetch(record,
									"hits", false);
					storeQueryHitDetailsForRecord(hitsXml, record);
					record.clearValueForField("hits");
				} catch (MOMCInvalidFieldException e) {
					System.err.println("MOMerResultSet.storeQueryHitDetailsForRecords():"
							+ e.getMessage());
				}
			}
		}
	}

	protected void storeMatchHitsForRecord(String hitsXml, MOMerRecord record) {
		if (hitsXml == null) {
			return;
		}
		Map matchhitsMap = matchhitsByIdentifier();
		MOMerMatchHits matchHitsObj = new MOMerMatchHits(record.databaseProxyRecord(), hitsXml);
		synchronized (matchhitsMap) {
			matchhitsMap.put(new Long(record.identifier()), matchHitsObj);
		}
	}

	/**
	 * Same pattern as storeQueryHitDetailsForRecords for the "_matchhits" field, under the
	 * match-hit map's lock.
	 */
	protected void storeMatchHitsForRecords(MOMCRecordListInterface records) {
		synchronized (matchhitsByIdentifier()) {
			for (Iterator iter = records.iterator(); iter.hasNext();) {
				MOMerRecord record = (MOMerRecord) iter.next();
				try {
					String hitsXml =
							record.databaseProxyRecord().stringValueForFieldWithAutoFetch(record,
									"_matchhits", false);
					storeMatchHitsForRecord(hitsXml, record);
					record.clearValueForField("_matchhits");
				} catch (MOMCInvalidFieldException e) {
					System.err.println("MOMerResultSet.storeQueryHitDetailsForRecords():"
							+ e.getMessage());
				}
			}
		}
	}

	protected synchronized Map matchhitsByIdentifier() {
		if (_matchhitsById == null) {
			_matchhitsById = new HashMap();
		}
		return _matchhitsById;
	}

	/**
	 * More names than the server limit yields an empty array; for example, a limit of 10 with 12
	 * names returns an empty array. Otherwise names missing from the arch1 schema are dropped,
	 * every administrative field is added, duplicates collapse, and "person" and "taxonomy" are
	 * removed when there is no taxonomy manager. The HashSet does not keep the input order.
	 */
	protected String[] validateFieldsToFetch(String[] fields) {
		if (serverCapabilities().getMaxNumberOfSpecificFields() < fields.length) {
			return new String[0];
		}

		HashSet fieldCollection = new HashSet(fields.length + ALL_ADMINISTRATIVE_FIELDS.length);
		MOMCTableSchemaInterface arch1 = getArch1Schema();
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];
			if (arch1.getSchemaForFieldWithName(field) != null) {
				fieldCollection.add(field);
			}
		}
		fieldCollection.addAll(Arrays.asList(ALL_ADMINISTRATIVE_FIELDS));

		// remove the taxonomy fields if there's no taxonomy manager
		if (connection().taxonomyManager() == null) {
			fieldCollection.remove("person");
			fieldCollection.remove("taxonomy");
		}

		return (String[]) fieldCollection.toArray(new String[fieldCollection.size()]);
	}

	/**
	 * Synchronized on the class, so concurrent first calls create only one runner.
	 */
	private static synchronized MOTaskRunner _getEventDispatchTaskRunner() {
		if (_eventDispatchTaskRunner == null) {
			_eventDispatchTaskRunner = new MOTaskRunner("MOMerResultSet Event Dispatcher");
		}
		return _eventDispatchTaskRunner;
	}

	/**
	 * The connection and recordset must be set before setFetchDirection and size() read them. A
	 * new instance has no layer, so the direction is applied through the task processor. size()
	 * reads the bridged hit count once, and that value seeds both _recordSetSize and _size.
	 */
	private void _init(MOMerConnection connection, MOMerRecordset recordset, int direction,
			int recordsetType) {
		_connection = connection;
		_recordset = recordset;
		_recordsetType = recordsetType;
		_fieldValueListener = new _ValueChangeListener(this);
		setFetchDirection(direction);
		_recordSetSize = size();
		_size = new Integer(_recordSetSize);
		// Registers the bridged set for disposal with this object as the key; the task references
		// only the bridged set.
		MODisposer.sharedDisposer().registerDisposalTask(this, new _DisposalTask(recordset));
		// Fields are set before the qualifiers because createDefaultFetchQualifiers reads the live
		// fields to fetch.
		doSetFieldsToFetch(getDefaultFieldsToFetch());
		doSetFetchQualifiers(createDefaultFetchQualifiers());
	}
}
