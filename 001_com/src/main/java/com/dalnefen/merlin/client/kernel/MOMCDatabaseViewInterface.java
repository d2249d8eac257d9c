/*
 * Declares what a database view offers: activation, repopulation, record deletion, its record set,
 * and flags for editability, trash search and custom sort order.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.util.Set;

public interface MOMCDatabaseViewInterface
{
    public String getTypeIdentifier();
    public void activate();
    public void deactivate();
    /**
     * Called by the repopulator's updater, before any completion task runs.
     */
    public void repopulateDatabaseView();
    public void deleteRecords(Set records);
    public MOMCRecordSetInterface getRecordSet();
    public boolean isEditableByCurrentUser();
    public boolean isSearchingTrash();
    
    public boolean isTrashSearchable();
    public boolean isSortableByCustomOrder();
    
    public String getDescription();
    
    public String toString();
}
