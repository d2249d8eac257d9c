package com.dalnefen.merlin.core.event;

/**
 * Empty implementations of all eight callbacks, so subclasses override only those they need.
 */
public class MOMCDatabaseCacheListenerAdapter implements MOMCDatabaseCacheListenerInterface {
	
/** 
 * A {@link MOMCDatabaseCacheListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void cachedRecordsDidChange(MOMCDatabaseCacheEvent e) { }

/** 
 * A {@link MOMCDatabaseCacheListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void cacheSizeDidChange(MOMCDatabaseCacheEvent e) { }

/** 
 * A {@link MOMCDatabaseCacheListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void errorDidOccur(MOMCDatabaseCacheEvent e){ }

/** 
 * A {@link MOMCDatabaseCacheListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void indexOfReferenceRecordDidChange(MOMCDatabaseCacheEvent e){ }

/** 
 * A {@link MOMCDatabaseCacheListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void indexOfReferenceRecordDidUpdate(MOMCDatabaseCacheEvent e){ }

/** 
 * A {@link MOMCDatabaseCacheListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void logoutDidOccur(MOMCDatabaseCacheEvent e) { }

/** 
 * A {@link MOMCDatabaseCacheListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void recordSetDidChange(MOMCDatabaseCacheEvent e){ }

/** 
 * A {@link MOMCDatabaseCacheListenerAdapter} does nothing when this method
 * is sent. Subclasses can override this method to perform some task.
 * @param e
 */
public void referenceRecordDidChange(MOMCDatabaseCacheEvent e){ }
}
