package com.dalnefen.views;

/**
 * Protocol for models to be associated with a MOBulkScrollView.
 * @see MOBulkScrollView
 */

public interface MOBulkScrollModelInterface {

    /**
     * @return true, if the model can be presented for viewing.
     */
    public boolean isValid();

    /**
     * Add a listener to the model.
     *
     * @param listener listener is the object receiving events from the model
     */
    public void addBulkScrollListener(MOBulkScrollListenerInterface listener);

    /**
     * Remove a listener from the model.
     *
     * @param listener listener is the object no longer receiving events from the model
     */
    public void removeBulkScrollListener(MOBulkScrollListenerInterface listener);

    /**
     * Return count of items in the model.
     *
     * @return a count of the number of items in the model.
     */
    public int getItemCount();

    /**
     * Gives the model pertinent information about items the view
     * is being asked to present at present, and for items surrounding
     * the current items requested.
     *
     * @param minIndex is the minimum index of the visible items
     * @param maxIndex is the max index of the visible items
     * @param itemsPerPage is the maximum number of visible items at once
     * @param suggestedNumberOfItemsForCache
     *        is the number of items the view intends to cache
     */
    public void prepareItemsForDisplay(int minIndex, int maxIndex, int itemsPerPage, int suggestedNumberOfItemsForCache);

    /**
     * Retrieves an arbitrary Object that a version of MOComponentFactoryInterface can turn into a component.
     *
     * @param itemIndex is the index in the backing data store of the Object
     *                  the model expects the view to turn into a concrete component using MOComponentFactoryInterface so the item can be visible to the user.
     * @return an Object that can be turned into an item to put into the display, or null if the item is invalid
     * @throws MOItemUnavailableException to indicate that an item couldn't be retrieved
     */
    public Object getItem(int itemIndex) throws MOItemUnavailableException;

}
