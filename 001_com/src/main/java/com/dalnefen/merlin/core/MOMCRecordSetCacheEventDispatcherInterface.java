package com.dalnefen.merlin.core;

/**
 * The interface that a class entrusted with firing events originating from a cache must implement.
 * 
 * 
 */
interface MOMCRecordSetCacheEventDispatcherInterface {

    /**
     * Fires an event indicating that the receiver's contiguous cached records have changed.
     * 
     * @param firstIndex The # of the first record that was affected, or -1 to indicate n/a.
     * @param lastIndex The # of the last record that was affected, or -1 to indicate n/a.
     */
    public void fireCachedRecordsDidChange(long firstIndex, long lastIndex);


    /**
     * Fires an event indicating that the size of the cache has changed.
     * 
     */
    public void fireCacheSizeDidChange();


    /**
     * Fires an event indicating that an internal failure occurred.
     * @param cause The cause of the failure.
     */
    public void fireErrorDidOccur(Throwable cause);


    /**
     * Fires an event indicating that the receiver's reference record has moved.
     * 
     */
    public void fireIndexOfReferenceRecordDidChange();
    

    /**
     * Fires an event indicating that the receiver's reference record has updated.
     * 
     */
    public void fireIndexOfReferenceRecordDidUpdate();
    

    /**
     * Fires an event indicating that the receiver's internal record set has changed, i.e. sort or direction.
     * 
     */
    public void fireRecordSetDidChange();
    

    /**
     * Fires an event indicating that the receiver's reference record has changed.
     * 
     */
    public void fireReferenceRecordDidChange();
}
