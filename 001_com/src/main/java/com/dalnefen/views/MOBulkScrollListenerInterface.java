package com.dalnefen.views;

/**
 * Interface declaration for objects which watch for changes to the
 * MOBulkScrollModelInterface.
 */
public interface MOBulkScrollListenerInterface
{
    /**
     * Indicates to the receiver that the data source of the source instance changed.
     */
    public void bulkScrollModelDataSourceDidChange(MOBulkScrollModelEvent evt);

    /**
     * Indiciates to watchers that the source instance has updated its internal collection
     * of data and it should be visibly updated.
     */
    public void bulkScrollModelDidUpdate(MOBulkScrollModelEvent evt);
}
