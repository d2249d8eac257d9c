/*
 * Declares what a window controller over a database view must provide: its realm, connection,
 * service registry and document window; the current view and its repopulator; the record set and
 * its ordering; models for the record list and thumbnails; selection managers; a delete
 * controller; and the window title. Action methods each take a mediator object, alongside a
 * message validator and handlers for notifications and shutdown. MOMCDatabaseViewRepopulatorTask
 * relies on uiRealm, getDatabaseView and fetchedRecordCache from this contract.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityInterface;
import com.dalnefen.merlin.client.views.MOMCRecordListModel;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailModel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

public interface MOMCDatabaseViewWindowControllerInterface
                                    extends MOMutableDelegateInterface,
                                            MOMCSelectionOwnerInterface,
                                            MOMCEditabilityAuthorityInterface
{
    /////////////////////////////
    // Static property identifiers
    /////////////////////////////
    
    public final static String QUERYUI_PARAMETER_SET_CONTROLLER_PROP = "searchParamSetController";
    /**
     * Fixed key strings, shared by every implementation through the interface, so stored and
     * looked-up properties agree on the same names.
     */
    public final static String WINDOW_CONTROLLER_PROP = "windowController";
    
    //////////////////////
    // Accessor methods
    //////////////////////

    public MOUIRealm uiRealm();

    public MOMCConnectionInterface connection();
    
    public MOMCServiceRegistryInterface getServiceRegistry();

    public MOMCConnectionDocWindow getConnectionDocWindow();
    
    public MOMCDatabaseViewInterface getDatabaseView();
    /**
     * A newly set view is what the repopulator refreshes next, because it reads getDatabaseView on
     * each update.
     */
    public void setDatabaseView(MOMCDatabaseViewInterface dbView);
    
    /**
     * The repopulator queues refreshes of the current view on its own task runner and merges
     * requests that arrive while one is pending.
     */
    public MOMCDatabaseViewRepopulatorTask getDatabaseViewRepopulator();
    
    public MOMCRecordSetInterface recordSet();
    
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor();
    
    public boolean isRecordSetOrderedAscending();
    public void setRecordSetOrderedAscending(final boolean ascending);    
    
    public MOMCDeleteController deleteController();

    public MOMCThumbnailModel thumbnailModel();

    public MOMCRecordListModel getRecordListModel();
    
    /**
     * The repopulator's getRecordCache reads the database cache through this.
     */
    public MOMCFetchedRecordCache fetchedRecordCache();

    public MOMCArchiveSelectionManager archiveSelectionManager();

    public MOMCArchiveSelectionManager getActiveSelectionManager();
    
    public boolean isBrowsingDatabase();

    public String title();
    public void setTitle(String newTitle);
    public void updateTitle();

    ///////////////////////////////
    // Action methods
    ///////////////////////////////
    
    public String getEditModeDisabledTooltip();
    
    public boolean validateMessage(String messageName);

    /**
     * Each action receives its mediator as a plain Object, so implementations cannot rely on any
     * particular type for it.
     */
    public void browseDatabase(final Object mediator);    
    public void deleteRecords(final Object mediator);
    public void deselectAll(final Object mediator);
    public void undeleteRecords(final Object mediator);
    public void refreshRecordSet(final Object mediator);
    public void revalidateRecordSet(final Object mediator);
    public void showSelectedRecordsOnly(final Object mediator);
    public void toggleEditMode(final Object mediator);
    public void toggleTrashSearch(final Object mediator);
    public void updateResults(final Object mediator);
    
    /**
     * These two handlers take the posted notification itself rather than a mediator.
     */
    public void recordWasDeselected(final MONotification n);
    public void workspaceDidActivate(final MONotification n);
    
    public void terminate();
}
