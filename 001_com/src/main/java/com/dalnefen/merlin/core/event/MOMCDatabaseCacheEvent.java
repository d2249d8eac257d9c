package com.dalnefen.merlin.core.event;

import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.util.event.MOEventObject;

/**
 * MOMCDatabaseCacheEvent communicates information that the MOMCDatabaseCache
 * has changed in some way.
 */
public class MOMCDatabaseCacheEvent extends MOEventObject {
	
	/** This event identifies when the cached records change */
	public static final String CACHED_RECORDS_DID_CHANGE_EVENT = "cachedRecordsDidChange";
	/** This event identifies when an error occurs */
	public static final String ERROR_DID_OCCUR_EVENT = "errorDidOccur";
	/** This event identifies when a logout occurs */
	public static final String LOGOUT_DID_OCCUR_EVENT = "logoutDidOccur";
	/** This event identifies when the reference record changes */ 
	public static final String REFERENCE_RECORD_DID_CHANGE_EVENT = "referenceRecordDidChange";
	/** This event identifies when the record set changes */ 
	public static final String RECORD_SET_DID_CHANGE_EVENT = "recordSetDidChange";
	/** This event identifies when the index of the reference record changes */
	public static final String INDEX_OF_REFERENCE_RECORD_DID_CHANGE_EVENT = "indexOfReferenceRecordDidChange";
	/** This event identifies when the index of the reference record was updated because records were added or removed from the cache */
	public static final String INDEX_OF_REFERENCE_RECORD_DID_UPDATE_EVENT = "indexOfReferenceRecordDidUpdate";
	/** This event identifies when the cache size changes */
	public static final String CACHE_SIZE_DID_CHANGE_EVENT = "cacheSizeDidChange";
	
	/**
	 * Non-null only for events built with the Throwable constructor.
	 */
	private Throwable _error;
	/**
	 * -1 marks an event that carries no index range; both bounds are then -1.
	 */
	private long _firstIndex;
	private long _lastIndex;
	
	/**
	 * Constructor
	 * @param dbCache the source which generated the event
	 * @param id the identifier for the event
	 * @see #getID
	 */
	public MOMCDatabaseCacheEvent(MOMCDatabaseCacheInterface dbCache, String id) {
		super(dbCache, id);
		// Passing -1 for both bounds means the swap in _init leaves them unchanged.
		_init(null, -1, -1);
	}

	/**
	 * Constructor
	 * @param dbCache the source which generated the event
	 * @param id the identifier for the event
	 * @see #getID
	 * @param firstIndex the first index of the cache range that changed
	 * @param lastIndex the last index of the cache range that changed
	 */
	public MOMCDatabaseCacheEvent(MOMCDatabaseCacheInterface dbCache, String id, long firstIndex, long lastIndex) {
		super(dbCache, id);
		// Bounds may arrive in either order; _init normalizes them.
		_init(null, firstIndex, lastIndex);
	}

	/**
	 * Constructor
	 * @param dbCache the source which generated the event
	 * @param id the identifier for the event
	 * @see #getID
	 * @param error error modeled by a Throwable object 
	 * @see #getError
	 */
	public MOMCDatabaseCacheEvent(MOMCDatabaseCacheInterface dbCache, String id, Throwable error) {
		super(dbCache, id);
		// Error events carry no range, so both indices are -1.
		_init(error, -1, -1);
	}

/**
 * Returns the MOMCDatabaseCacheInterface
 * @return MOMCDatabaseCacheInterface the receiver of the event.
 */
public MOMCDatabaseCacheInterface getDatabaseCache() {
	// The cast assumes the source was given as a MOMCDatabaseCacheInterface, which all
	// constructors require.
	return (MOMCDatabaseCacheInterface) getSource();
}
	
/**
 * Returns the event ID.
 * @see #MOMCDatabaseCacheEvent
 * @return String the event ID.
 */
public String getID() {
	// The ID is a String event name, unlike the int IDs of the other events here, so compare with
	// equals.
	return getEventName();
}

/**
 * Returns the error supplied at construction, if any
 * @return the error, or null
 */
public Throwable getError() {
	return _error;
}

/**
 * When the cached records change, returns the first index of the range of records that changed
 * @return the first index of the range of records that changed
 */
public long getFirstIndex() {
	return _firstIndex;
}

/**
 * When the cached records change, returns the last index of the range of records that changed
 * @return the last index of the range of records that changed
 */
public long getLastIndex() {
	return _lastIndex;
}

//------------------- private methods
private void _init(Throwable error, long firstIndex, long lastIndex) {
	_error = error;
	_firstIndex = firstIndex;
	_lastIndex = lastIndex;
	
	// Ensures firstIndex is never greater than lastIndex. Example: (7, 3) is stored as first 3,
	// last 7.
	if (_lastIndex < _firstIndex) {
		long temp = _firstIndex;
		_firstIndex = _lastIndex;
		_lastIndex = temp;
	}
}
}
