/*
 * One edit attached to a record, with an integer identifier, an edit category and a user. Changing
 * the category or the user can fail on the connection or be cancelled.
 */
package com.dalnefen.merlin.core;

public interface MOMCEditInterface 
        extends MOMCCancelOperationInterface {
        
    public MOMCRecordInterface record();
    
    public int getIdentifier();
    
    public MOMCEditCategoryInterface getEditCategory();
    public void setEditCategory(MOMCEditCategoryInterface category)
            throws MOMCConnectionException, MOMCCanceledException;
    
    public MOMCUserInfo getUser();
    public void setUser(MOMCUserInfo user)
            throws MOMCConnectionException, MOMCCanceledException;
}
