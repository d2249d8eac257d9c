/*
 * Shows a popup window listing the projects that store a given record, and lets the user open one
 * of them. `showProjectMembershipForRecordWithComponent` caches the record. When the record
 * differs from the cached one, it resets the panel to a loading message and queues a
 * `_LoadMembershipDataTask` on a lazily created task runner. That task asks the connection's
 * project collections root for the projects, then fills the list on the Swing thread. Its
 * `finally` block also clears the cached record on that thread, so a finished load is never
 * reused. The popup is reused while requests come from the same root pane; otherwise it is
 * disposed and rebuilt. The Open button posts "displayContentsOfProject" for the selected project.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public class MOMCProjectMembershipController extends MOUIRealmOwner
        implements MOMCProjectsNotificationConstants
{
    /**
     * The text the membership panel will show while the project membership
     * is loading.
     */
    public static final String LOADING_TEXT = "Loading...";

    /**
     * The text that will initially show at the top of the list of projects in
     * the membership panel.
     */
    public static final String RELATED_PROJECTS_TEXT = "Projects storing item ";

    public MOMCProjectMembershipController( MOUIRealm uiRealm, MOMCConnectionInterface connection )
    {
        super( uiRealm );
        _init( connection );
    }

    public MOMCConnectionInterface connection()
    {
        return _connection;
    }

    /**
     * The panel is created lazily. Its Open button listener is attached only here, once, when the
     * panel is first built.
     */
    public MOMCProjectMembershipPanel getProjectMembershipPanel()
    {
        if ( _membershipPanel == null ) {
            setProjectMembershipPanel( new MOMCProjectMembershipPanel( uiRealm() ) );

            // OK, we have the panel, now set up the actions for it
            _membershipPanel.getOpenButton().addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent ae )
                    {
                        openSelectedProject();
                    }
                } );
        }

        return _membershipPanel;
    }

    public MOMCRecordInterface getRecord()
    {
        return _record;
    }

    /**
     * A null record is ignored. A record equal to the cached one skips the reload but still shows
     * the window. Because each load task clears the cache when it ends, this skip applies only
     * while a load for that record is still pending, for example on two quick requests for the
     * same record.
     */
    public void showProjectMembershipForRecordWithComponent( MOMCRecordInterface record,
            JComponent inComponent, Rectangle relativeToBounds )
    {
        if ( record == null ) {
            return;
        }

        if ( !record.equals( getRecord() ) ) { // Record has changed or none
                                               // selected before
            setRecord( record );

            loadMembershipDataForRecord( record );
        }

        MOMCProjectMembershipWindow window = getMembershipWindow( inComponent );
        showProjectMembershipWindow( window, inComponent, relativeToBounds );
    }

    /**
     * Sets the loading message, the prompt (the localized text followed by record.identifier())
     * and an empty list before queueing the task. This keeps the previous record's projects from
     * showing while the new ones load.
     */
    protected void loadMembershipDataForRecord( MOMCRecordInterface record )
    {
        // TODO: Make showing the label and the list be proper panel functions
        getProjectMembershipPanel().getMessageLabel().setText(
                uiRealm().localizer().localize( this, LOADING_TEXT ) );
        getProjectMembershipPanel().setShowingMessage( true );
        String prompt = uiRealm().localizer().localize( this, RELATED_PROJECTS_TEXT );
        getProjectMembershipPanel().getPromptLabel().setText(
                new StringBuffer().append( prompt ).append( record.identifier() ).toString() );
        getProjectMembershipPanel().getProjectList().setModel( new DefaultListModel() );

        // Get the project membership now
        getTaskRunner().addTask( new _LoadMembershipDataTask( connection(), record ) );
    }

    /**
     * Keeps one popup per root pane. A request from another window disposes the old popup, builds
     * a new one around the shared panel, and rebinds the Cancel button to the new window's close
     * button.
     */
    protected MOMCProjectMembershipWindow getMembershipWindow( JComponent inWindow )
    {
        // If we have a popup window and it is on a different window than the
        // one we are requesting
        // a membership for, close the old popup window
        if ( _membershipWindow != null ) {
            if ( _membershipWindow.getRootPane() == inWindow.getRootPane() ) {
                return _membershipWindow;
            }

            _membershipWindow.dispose();
            _membershipWindow = null;
        }

        // Set up the window
        _membershipWindow = new MOMCProjectMembershipWindow( uiRealm(), inWindow.getRootPane(),
                getProjectMembershipPanel() );
        // The final local ties the Cancel action to this window. The _membershipWindow field can
        // later be set to null by openProject or replaced by a newer popup.
        final MOMCProjectMembershipWindow window = _membershipWindow;

        AbstractButton cancelButton = getProjectMembershipPanel().getCancelButton();
        cancelButton.setAction( new AbstractAction( cancelButton.getText() )
            {
                public void actionPerformed( ActionEvent ae )
                {
                    window.getCloseButton().doClick();
                }
            } );

        return _membershipWindow;
    }

    /**
     * Created on first use and named with toString(), so each controller gets its own runner. All
     * membership loads for this controller queue on it.
     */
    protected MOTaskRunner getTaskRunner()
    {
        if ( _taskRunner == null ) {
            _taskRunner = new MOTaskRunner( new StringBuffer().append(
                    "Project Membership Loader" ).append( toString() ).toString() );
        }

        return _taskRunner;
    }
    
    /**
     * Hides the popup without disposing it and drops the reference, so the next request builds a
     * new window. Then it posts the notification.
     */
    protected void openProject( MOMCProjectNodeInterface projNode )
    { 
        if ( _membershipWindow != null ) {
            _membershipWindow.setVisible( false );
            _membershipWindow = null;
        }
        postProjectNotification( projNode, "displayContentsOfProject" );
    }

    protected void openSelectedProject()
    {
        JList projList = getProjectMembershipPanel().getProjectList();
        // The list entries are cast to project nodes. With no selection this gives null and
        // nothing is opened.
        MOMCProjectNodeInterface projNode = (MOMCProjectNodeInterface) projList.getSelectedValue();

        if ( projNode != null ) {
            openProject( projNode );
        }
    }

    protected void postProjectNotification( MOMCCollectionsNodeInterface project,
            String notification )
    {
        MONotificationManager notMgr = uiRealm().notificationManager();
        Map info = new HashMap();
        info.put( "target", uiRealm() );
        info.put( "object", project );

        notMgr.postNotification( new MONotification( this, notification, info ) );
    }

    protected void setRecord( MOMCRecordInterface record )
    {
        _record = record;
    }

    protected void setProjectMembershipPanel( MOMCProjectMembershipPanel panel )
    {
        if ( panel != _membershipPanel ) {
            if ( _membershipPanel != null ) {
                // Anything we need to clean up in old project panel?
            }

            _membershipPanel = panel;
        }
    }

    /**
     * Runs on the Swing thread from the load task. It replaces the loading message with the
     * project list and moves focus to the panel.
     */
    protected void showRelatedProjects( MOMCProjectNodeInterface[] projects )
    {
        MOMCProjectMembershipPanel projPanel = getProjectMembershipPanel();
        projPanel.showProjects( projects );
        projPanel.setShowingMessage( false );
        projPanel.requestFocus();
    }

    /**
     * Positions the window before clamping its size, so the placement is based on the unclamped
     * size. Example: a packed size of 250x500 becomes 300x400.
     */
    protected void showProjectMembershipWindow( MOMCProjectMembershipWindow window,
            JComponent inComponent, Rectangle relativeTo )
    {
        window.invalidate();
        window.revalidate();

        Map hints = new HashMap();
        hints.put( "vposition", "center" );
        window.positionRelativeTo( inComponent, relativeTo, hints );

        /* Make sure it is not larger than our max allowed size, otherwise we get
         * too large a window, also, try to make sure it is a reasonable size, if
         * we cannot tell, make it our min size
         */
        Dimension winSize = window.getSize();

        if ( winSize.width > MAX_WINDOW_SIZE.width ) {
            winSize.width = MAX_WINDOW_SIZE.width;
        }
        else if ( winSize.width < MIN_WINDOW_SIZE.width ) {
            winSize.width = MIN_WINDOW_SIZE.width;
        }

        if ( winSize.height > MAX_WINDOW_SIZE.height ) {
            winSize.height = MAX_WINDOW_SIZE.height;
        }
        else if ( winSize.height < MIN_WINDOW_SIZE.height ) {
            winSize.height = MIN_WINDOW_SIZE.height;
        }

        window.setSize( winSize );
        window.setVisible( true );
    }
    
    /**
     * Bounds used by showProjectMembershipWindow, in pixels.
     */
    protected static final Dimension MIN_WINDOW_SIZE = new Dimension( 300, 300 );
    protected static final Dimension MAX_WINDOW_SIZE = new Dimension( 400, 400 );

    /**
     * This is the connection to ask for project membership information
     */
    private MOMCConnectionInterface _connection;

    private MOMCProjectMembershipPanel _membershipPanel;
    private MOMCProjectMembershipWindow _membershipWindow;
    private MOMCRecordInterface _record;
    private MOTaskRunner _taskRunner;

    /**
     * A non-static inner class, so run can call showRelatedProjects, uiRealm and setRecord on the
     * controller. Its own _connection and _record fields hide the controller's fields of the same
     * names.
     */
    private class _LoadMembershipDataTask extends MORunnable
    {
        public _LoadMembershipDataTask( MOMCConnectionInterface connection,
                MOMCRecordInterface record )
        {
            _connection = connection;
            _record = record;
        }

        public void run()
        {
            try {
                // If the runner is no longer running, the task returns early, but the finally
                // block still clears the cached record.
                if ( !isRunning() ) {
                    return;
                }
                
                MOMCConnectionInterface connection = _connection;
                MOMCRecordInterface rec = _record;
                // Queried on the runner thread. A null result becomes an empty array, so the panel
                // shows an empty list instead of failing.
                MOMCProjectNodeInterface[] projMembership = connection.getProjectCollectionsRoot().getProjectsStoringRecord( rec );

                if ( projMembership == null ) {
                    projMembership = new MOMCProjectNodeInterface[0];
                }

                final MOMCProjectNodeInterface[] members = projMembership;

                SwingUtilities.invokeLater( new Runnable()
                    {
                        public void run()
                        {
                            showRelatedProjects( members );
                        }
                    } );
            }
            catch ( Throwable t ) {
                // On an error, showRelatedProjects is never reached, so the panel keeps its
                // loading message while a general error notification carrying the exception
                // message is posted.
                t.printStackTrace();

                MOUIRealm uiRealm = uiRealm();
                MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, t.getMessage() );
            }
            finally {
                // Runs whether the load succeeded, failed or returned early. It goes through
                // invokeLater so that _record is only written on the Swing thread, as it is in
                // showProjectMembershipForRecordWithComponent.
                SwingUtilities.invokeLater( new Runnable()
                    {
                        public void run()
                        {
                            // Clear the record so the next request loads the membership again
                            setRecord( null );
                        }
                    } );
            }
        }

        private MOMCConnectionInterface _connection;
        private MOMCRecordInterface _record;
    }

    /**
     * Stores the connection that every later membership query uses.
     */
    private void _init( MOMCConnectionInterface connection )
    {
        _connection = connection;
    }
}
