package com.dalnefen.merlin.core;

/**
 * Status flags of a single record; available, trashed and purged are independent conditions.
 */
public interface MOMCRecordStatusInterface
{
    /**
     * Record whose status is reported.
     */
    public MOMCRecordInterface record();

    /**
     * Available is NOT the same thing as not-purged.
     */
    public boolean isAvailable();
    
    
    /**
     * Tells you if the record is marked as "trashed" for deletion.
     */
    public boolean isTrashed();

    /**
     * Tells you if the record is purged. NOTE: this is different
     * from "trashed" or "not available".
     */
    public boolean isPurged();

}
