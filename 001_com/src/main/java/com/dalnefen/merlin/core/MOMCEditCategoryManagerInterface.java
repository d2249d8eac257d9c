/*
 * Manages the ordered list of edit categories and which of them is the default. Listing, creating,
 * deleting and moving categories can fail on the connection or be cancelled.
 */
package com.dalnefen.merlin.core;

public interface MOMCEditCategoryManagerInterface 
        extends MOMCCancelOperationInterface {

    public MOMCEditCategoryInterface getDefaultCategory();
    public void setDefaultCategory(MOMCEditCategoryInterface newDefaultCategory);

    public MOMCEditCategoryInterface[] getCategories()
            throws MOMCConnectionException, MOMCCanceledException;
    public MOMCEditCategoryInterface createCategory(String categoryName)
            throws MOMCConnectionException, MOMCCanceledException;
    public void deleteCategory(MOMCEditCategoryInterface category)
            throws MOMCConnectionException, MOMCCanceledException;

    /**
     * Reading an index declares no exceptions, while moving a category to a new index can fail on
     * the connection.
     */
    public int getIndexOfCategory(MOMCEditCategoryInterface category);
    public void setIndexOfCategory(int newIndex,
            MOMCEditCategoryInterface category)
        throws MOMCConnectionException, MOMCCanceledException;
}
