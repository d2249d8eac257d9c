/*
 * Shows the records of one project as a database view and creates that view off the UI thread.
 * `submitProjectForDocument` hands a `_LoadProjectRecordSet` to the shared thread pool. The loader
 * fetches the project's record set there, then switches to the Swing event thread to build a
 * `MOMCProjectDatabaseView` and install it, either in a newly opened document window or in the
 * caller's controller. `activate` and `deactivate` point the controller's thumbnail model at the
 * project, or clear it, and post matching notifications. Deleting goes through
 * `recordsWillBeDeleted`, then the record deleter, and reaches `recordsWereDeleted` only from the
 * deleter's completion callback.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOThreadPool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class MOMCProjectDatabaseView extends MOMCAbstractDatabaseView
        implements MOMCNotificationConstants
{
    public static final String PROJECT_TYPE_IDENTIFIER = "project";

    /**
     * Does nothing when the controller or project is null. Otherwise it returns at once, and the
     * view appears later, once the pool thread has loaded the record set.
     */
    public static void submitProjectForDocument( MOMCDatabaseViewWindowControllerInterface winController,
            MOMCProjectNodeInterface project, MOMCProjectRecordDeleterInterface recordDeleter, boolean openInNewWindow)
    {
        if ( winController != null && project != null ) {
            MOThreadPool.sharedThreadPool().start(
                    new _LoadProjectRecordSet( winController, project, recordDeleter, openInNewWindow ) );
        }
    }
    
    public MOMCProjectDatabaseView( MOMCDatabaseViewWindowControllerInterface winController,
            MOMCProjectNodeInterface project, MOMCRecordSetInterface projectRecordSet,
            MOMCProjectRecordDeleterInterface recordDeleter )
    {
        super( winController );
        _init( project, projectRecordSet, recordDeleter );
    }

    public MOMCProjectNodeInterface getProject()
    {
        return _project;
    }
    
    public MOMCProjectRecordDeleterInterface getRecordDeleter()
    {
        return _recordDeleter;
    }
    
    @Override
    public String getTypeIdentifier()
    {
        return PROJECT_TYPE_IDENTIFIER;
    }
    
    /**
     * Sets the thumbnail model to this project, then posts "projectWasActivated" with the UI realm
     * as "target" and the project as "object".
     */
    public void activate()
    {
        MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
        MOUIRealm uiRealm = winController.uiRealm();
        MOMCProjectNodeInterface proj = getProject();

        winController.thumbnailModel().setProject( proj );

        Map info = new HashMap();
        info.put( "target", uiRealm );
        info.put( "object", proj );

        uiRealm.notificationManager()
                .postNotification(
                        new MONotification( this, "projectWasActivated", info ) );
    }

    public void deactivate()
    {
        MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
        MOUIRealm uiRealm = winController.uiRealm();

        Map info = new HashMap();
        
        // The thumbnail model is cleared before the notification is posted. The info keys are the
        // same as in activate, with the project still as "object".
        winController.thumbnailModel().setProject( null );
        
        info.put( "target", uiRealm );
        info.put( "object", getProject() );

        uiRealm.notificationManager()
                .postNotification(
                        new MONotification( this, "projectWasDeactivated", info ) );
    }
    
    /**
     * Announces the deletion before starting it. Whether recordsWereDeleted follows depends on the
     * deleter calling the completion callback built in performRecordDeletion.
     */
    @Override
    public void deleteRecords( Set records )
    {
        recordsWillBeDeleted( records );
        performRecordDeletion( records );
    }

    public MOMCRecordSetInterface getRecordSet()
    {
        return _recordset;
    }

    /**
     * The project must be non-null here. A user without the shared-project privilege can edit a
     * private project (true) but not a shared one (false); a user with it can edit both.
     */
    @Override
    public boolean isEditableByCurrentUser()
    {
        MOMCPrivilegesInterface privs = connection().privileges();
        return privs.canEditSharedProjects() || getProject().isPrivate();
    }

    @Override
    public boolean isSortableByCustomOrder()
    {
        return true;
    }

    @Override
    public String getDescription() {
	// With no project the description is null rather than an empty string.
	MOMCProjectNodeInterface projNode = getProject();
	
	if ( projNode != null ) {
	    return projNode.getName();
	}
	
	return null;
    }
    
    /**
     * Posts "recordDeletionRequested" with the records as "object" and the project as
     * "containerObject", so observers get both the items and their container.
     */
    protected void notifyRecordDeletionRequested( Collection records )
    {
        MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
        MOUIRealm uiRealm = winController.uiRealm();

        Map info = new HashMap();
        info.put( "target", uiRealm );
        info.put( "object", records );
        info.put( "containerObject", getProject() );

        uiRealm.notificationManager()
                .postNotification(
                        new MONotification( this, "recordDeletionRequested", info ) );
    }

    protected void performRecordDeletion( final Set records )
    {
        // The records parameter is final so the callback can pass this same set to
        // recordsWereDeleted. A failed deletion ends with no further call.
        MOMCProjectRecordDeleterInterface.DeleteCallbackInterface callback = new MOMCProjectRecordDeleterInterface.DeleteCallbackInterface()
            {
                public void deleteOperationCompleted(
                        MOMCProjectRecordDeleterInterface.DeleteResult result )
                {
                    recordsWereDeleted( records );
                }

                public void deleteOperationFailed(
                        MOMCProjectRecordDeleterInterface.DeleteResult result )
                {
                }
            };

        getRecordDeleter().deleteRecordsFromProject( getProject(), getRecordSet(), records,
                callback );
    }

    /**
     * Carries the arguments of submitProjectForDocument from the caller's thread to the pool
     * thread and then to the event thread.
     */
    private static class _LoadProjectRecordSet implements Runnable
    {
        private boolean _openInNewWindow;
        private MOMCProjectNodeInterface _project;
        private MOMCRecordSetInterface _projectRecordset;
        private MOMCProjectRecordDeleterInterface _recordDeleter;
        private MOMCDatabaseViewWindowControllerInterface _winController;

        public _LoadProjectRecordSet( MOMCDatabaseViewWindowControllerInterface winController,
                MOMCProjectNodeInterface project, MOMCProjectRecordDeleterInterface recordDeleter,
                boolean openInNewWindow )
        {
            _winController = winController;
            _project = project;
            _recordDeleter = recordDeleter;
            _openInNewWindow = openInNewWindow;
        }

        public void run()
        {
            try {
                // Runs on the pool thread, so a slow fetch does not block the UI. A null record
                // set means no view is created and no window is opened.
                _projectRecordset = _project.getRecordSet();

                if ( _projectRecordset != null ) {
                    // Window creation and setDatabaseView happen on the Swing event thread, as
                    // Swing components require.
                    SwingUtilities.invokeLater( new Runnable()
                            {
                                public void run()
                                {
                                    MOMCDatabaseViewWindowControllerInterface winController = null;

                                    if ( _openInNewWindow ) {
                                        winController = presentNewDocumentWindowInRealm( MOMCConnectionDocRealm.connectionDocRealmForRealm( _winController.uiRealm() ) );
                                    }

                                    // Falls back to the original controller when no new window was
                                    // asked for, or when presentNewDocumentWindowInRealm returned
                                    // null.
                                    if ( winController == null ) {
                                        winController = _winController;
                                    }

                                    winController.setDatabaseView( new MOMCProjectDatabaseView( winController,
                                            _project, _projectRecordset, _recordDeleter ) );
                                }
                            } );
                }
            }
            catch ( Throwable t ) {
                // TODO: better error handling here
                t.printStackTrace();
            }
        }

        /**
         * Returns null if the realm has no connection document realm or the controller cannot be
         * created. Otherwise the window is made visible before the view is set into it.
         */
        private MOMCDatabaseViewWindowControllerInterface presentNewDocumentWindowInRealm(
                MOMCConnectionDocRealm docRealm )
        {
            if ( docRealm == null ) {
                return null;
            }

            MOMCDatabaseViewWindowControllerInterface winController = docRealm.createNewDocumentWindowController( "primaryWindowType" );
            if ( winController == null ) {
                return null;
            }

            winController.getConnectionDocWindow().setVisible( true );

            return winController;
        }
    }

    /**
     * Stores the three references as given, with no null checks; getProject and getRecordSet
     * return them unchanged.
     */
    private void _init( MOMCProjectNodeInterface project, MOMCRecordSetInterface projectRecordSet,
            MOMCProjectRecordDeleterInterface recordDeleter )
    {
        _project = project;
        _recordset = projectRecordSet;
        _recordDeleter = recordDeleter;
    }

    private MOMCProjectNodeInterface _project;
    private MOMCProjectRecordDeleterInterface _recordDeleter;
    private MOMCRecordSetInterface _recordset;
}
