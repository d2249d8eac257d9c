/*
 * Manages the edits of one record: it queries them by edit class, optionally narrowed to a
 * category, creates an edit of a class in a category, and deletes edits.
 */
package com.dalnefen.merlin.core;

public interface MOMCEditManagerInterface 
        extends MOMCCancelOperationInterface {

    public MOMCRecordInterface record();
    public MOMCEditCategoryManagerInterface getEditCategoryManager();

    /**
     * The kind of edit is chosen by passing a Class object, and the matching edits come back as an
     * array.
     */
    public MOMCEditInterface[] getEditsOfType(
            Class editClass)
        throws MOMCConnectionException, MOMCCanceledException;
        
    public MOMCEditInterface[] getEditsOfTypeForCategory(
            Class editClass, MOMCEditCategoryInterface category)
        throws MOMCConnectionException, MOMCCanceledException;

    public MOMCEditInterface createEditOfType(
            Class editClass, MOMCEditCategoryInterface category)
        throws MOMCConnectionException, MOMCCanceledException;

    public void deleteEdit(MOMCEditInterface edit)
            throws MOMCConnectionException, MOMCCanceledException;
}
