package com.dalnefen.merlin.client.m5JoinStoriesUI;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Controller for the join stories window. It creates the window, its panel controller and a modal
 * loading dialog lazily, and registers itself as a field displayer on each record's text field
 * while the records are shown.
 */
public class MOMCJoinStoriesWindowController extends MOUIRealmOwner
{

    /**
     * Keys passed to the localizer for the loading message. TEXT_FIELD is the record field whose
     * value must be loaded before joining.
     */
    public static final String LOADING_TEXT = "Loading",
                               OF_TEXT = "of",
                               TEXT_FIELD = "text";


    public MOMCJoinStoriesWindowController( MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface sourceWindowController )
    {
        super( uiRealm );
        _init( uiRealm, sourceWindowController );
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController( ) { return _winController; }
    public MOMCConnectionInterface connection( ) { return getWindowController().connection(); }
    public boolean canDeleteRecords( ) { return connection().privileges().canDeleteObjects(); }

    public MOMCJoinStoriesWindow getJoinStoriesWindow( )
    {
        if ( _joinStoriesWindow == null )
        {
            // The window is created lazily. The listener below clears this reference when the
            // window closes, so the next call builds a fresh window.
            _joinStoriesWindow = ( MOMCJoinStoriesWindow )
                    MOMCConnectionDocRealm.connectionDocRealmForRealm( uiRealm() ).
                    createDocWindowOfClass( MOMCJoinStoriesWindow.class);
            _joinStoriesWindow.addWindowListener
            (                
                new WindowAdapter()
                {
                    public void windowClosed( WindowEvent we )
                    {
                        _joinStoriesWindow = null;
                    }
                 }
             );
            _joinStoriesWindow.setJoinStoriesPanel( getJoinStoriesPanel() );
            _joinStoriesWindow.setDelegate( this );

            // Check the bounds of the window. If it hasn't
            // been sized, set its location and preferred size.

            if ( ( _joinStoriesWindow.getWidth() == 0 ) &&
                 ( _joinStoriesWindow.getHeight() == 0 ) )
            {
                // A zero width and height means the window has never been sized. In that case it
                // gets a fixed origin and its preferred size, and any existing bounds are left
                // alone.
                _joinStoriesWindow.setLocation( 256, 128 );
                _joinStoriesWindow.setSize( _joinStoriesWindow.getPreferredSize() );
            }
        }
        return _joinStoriesWindow;
    }

    public void presentJoinStoresWindowForRecords( List recInfoList, MOMCFetchedRecordInfo target )
    {
        // This blocks with a modal loading dialog until every record's text field is loaded, and
        // only then hands the records to the panel.
        awaitDataAvailabilityForRecords( recInfoList );
        MOMCJoinStoriesPanelController panelController = getJoinStoriesPanelController();
        // The panel must be in its window first: setting the target watches the panel's window.
        getJoinStoriesWindow();
        panelController.setCanDeleteRecords( canDeleteRecords() );
        panelController.setRecordsToJoin( recInfoList );
        panelController.setTargetRecordInfo( target );
        JComponent panel = getJoinStoriesPanel();

        // Show ourselves.

        getJoinStoriesWindow().setVisible( true );
        panel.requestFocus();
    }

    public MOMCJoinStoriesPanelController getJoinStoriesPanelController( )
    {
        if ( _panelController == null )
        {
            // Construct the panel controller.

            _panelController = new MOMCJoinStoriesPanelController( uiRealm(), getWindowController() );

            // Set up our cancel action.

            getJoinStoriesPanel().getCancelButton().addActionListener( _cancelAction );

            // Set up our join action.

            getJoinStoriesPanel().getJoinButton().addActionListener( _joinAction );
        }
        return _panelController;
    }

    public MOMCJoinStoriesPanel getJoinStoriesPanel( ) { return getJoinStoriesPanelController().getJoinStoriesPanel(); }

    /**
     * Cancel only closes the window and does not touch the records. Any cleanup depends on the
     * close path that the window triggers.
     */
    public void cancel( Object sender ) { getJoinStoriesWindow().closeWindow(); }

    /**
     * The records are cleared first, because clearJoinStoriesInfo reads them from the panel
     * controller to unregister this displayer. Nulling them first would lose that list.
     */
    public void close( Object sender )
    {
        // Delegate closing of the panel window to
        // our parent document window controller.

        clearJoinStoriesInfo();
        MOMCConnectionDocRealm.connectionDocRealmForRealm( uiRealm() ).close( sender );

        // Release resources attached to window.

        releaseJoinStoriesWindowResources();
    }

    /**
     * recNum is 1-based and is used only to build the "Loading n of m" text. A record whose text
     * field has no authority is skipped without waiting.
     */
    protected void awaitDataAvailabilityForRecordInSequence( MOMCFetchedRecordInfo recInfo, int recNum, int numRecs )
    {
        // Get the value authority for the text field.

        MOMCRecordFieldValueAuthorityInterface fva = recInfo.record().fieldValueAuthorityForField( TEXT_FIELD );
        if ( fva != null )
        {
            // Register as a displayer for the field.

            fva.addFieldDisplayer( this );

            // Check to see if the field value is loaded. If not,
            // wait for the value data.

            if ( isLoadingField( fva ) )
            {
                // Wait for the field data to be loaded,
                // showing modal updates as this happens.

                loadRemainingData( fva, recNum, numRecs );
            }
        }
    }

    /**
     * Records are awaited one at a time and in list order, so the dialog counts up, for example 1
     * of 3, 2 of 3, 3 of 3. The one dialog is reused throughout and is disposed only after the
     * whole list.
     */
    protected void awaitDataAvailabilityForRecords( List recInfoList )
    {
        // Get the number of records to process. If 0, don't bother.

        int numRecs = recInfoList.size();
        if ( numRecs == 0 ) return;

        // Otherwise, wait for each record's data in order.

        int recIndex = 0;
        Iterator iter = recInfoList.iterator();
        while ( iter.hasNext() )
        {
            // Get the record.

            MOMCFetchedRecordInfo recInfo = ( MOMCFetchedRecordInfo )iter.next();

            // Make sure we've got data.

            awaitDataAvailabilityForRecordInSequence( recInfo, recIndex + 1, numRecs );

            // Off to the next record.

            recIndex++;
        }
        destroyLoadingDialog();
    }

    protected void clearJoinStoriesInfo( )
    {
        // Get the controller associated with join panel.

        MOMCJoinStoriesPanelController panelController = getJoinStoriesPanelController();

        // Remove ourselves from all entities we're displaying for.

        removeDisplayerForRecords( panelController.getRecordsToJoin() );

        // Ensure we forget our records.

        panelController.setRecordsToJoin( null );
        panelController.setTargetRecordInfo( null );
        panelController.setWantsToDeleteRecords( false );
    }

    /**
     * This builds a message such as "Loading 2 of 5" from the localized words. It is called with 0
     * and 0 when the dialog is first created.
     */
    protected String createLoadingMessage( int recNum, int numRecs )
    {
        MOLocalizer l = uiRealm().localizer();
        return l.localize( this, LOADING_TEXT ) + " " +
               recNum + " " + l.localize( this, OF_TEXT ) + " " +
               numRecs;
    }

    protected void releaseJoinStoriesWindowResources( )
    {
        // Release the records from the panel controller.

        getJoinStoriesPanelController().setRecordsToJoin( null );
        getJoinStoriesPanelController().setTargetRecordInfo( null );
    }

    protected void destroyLoadingDialog( )
    {
        if ( _loadingDialog != null )
        {
            _loadingDialog.dispose();
            _loadingDialog = null;
        }

    }

    protected JDialog getLoadingDialog( )
    {
        if ( _loadingDialog == null )
        {
            // Get the join stories window, used for centering.

            MOWindow joinStoriesWin = getJoinStoriesWindow();

            // Create a modal dialog owned by the connection document window.

            _loadingDialog = new JDialog
            (
                getWindowController().getConnectionDocWindow(),
                true
            );

            // Create the message label.

            JLabel label = new JLabel( createLoadingMessage( 0, 0 ) );
            label.setBorder( new EmptyBorder( 32, 32, 32, 32 ) );
            _loadingDialog.getContentPane().add( label );

            // Style the panel and the label.

            try
            {
                MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
                MOStyleInterface style = sMgr.getStyleForPath( "panel" );
                style.addComponent( _loadingDialog );
                style = sMgr.getStyleForPath( "label" );
                style.addComponent( label );
            }
            catch (MOStyleException se) { se.printStackTrace(); }

            // Pack the component.

            _loadingDialog.pack();

            // Center relative to the join panel.

            Rectangle bounds = joinStoriesWin.getBounds();
            // This centres the dialog on the join window. For example, a window at x=100 with
            // width 600 and a dialog 200 wide gives 100 + 300 - 100 = 300.
            bounds.x = ( bounds.x + bounds.width / 2 ) -
                       ( _loadingDialog.getWidth() / 2 );
            bounds.y = ( bounds.y + bounds.height / 2 ) -
                       ( _loadingDialog.getHeight() / 2 );
            _loadingDialog.setLocation( bounds.x, bounds.y );
        }
        return _loadingDialog;
    }

    protected boolean isLoadingField
            (
                MOMCRecordFieldValueAuthorityInterface fva
            )
    {
        // A null fva is never considered loading.

        if ( fva == null ) return false;

        // Check if the field value is loaded.

        return !fva.isValueLoaded();
    }

    /**
     * This polls every 100 ms instead of waiting on a callback. The timer is started through
     * invokeLater, so its first tick follows the modal setVisible(true) that blocks below and the
     * dialog is already up. Once the value is loaded the tick hides the dialog, setVisible
     * returns, and the timer is stopped.
     */
    protected void loadRemainingData( final MOMCRecordFieldValueAuthorityInterface fva,
                                      final int recNum, final int numRecs )
    {
        // Create an action, run every 100ms by a timer, which hides
        // the loading dialog once the field value is loaded.

        ActionListener checkLoadedAction = new ActionListener()
        {
            public void actionPerformed( ActionEvent ae )
            {
                // Check to see if the field value is loaded. If not,
                // keep looping.

                if ( isLoadingField( fva ) ) return;

                // If the value is loaded, hide the dialog.

                getLoadingDialog().setVisible( false );
            }
        };

        // Create a timer to run our action.

        final Timer timer = new Timer( 100, checkLoadedAction );
        timer.setRepeats( true );

        // Start the timer.

        Runnable startTimerTask =
        new Runnable( )
        {
            public void run( ) { timer.start(); }
        };

        // Update the display with the provided
        // record number and number of records.

        JDialog dialog = getLoadingDialog();
        // Index 0 is the label added in getLoadingDialog.
        JLabel label = ( JLabel )dialog.getContentPane().getComponent( 0 );
        label.setText( createLoadingMessage( recNum, numRecs ) );

        // Start the timer later on the Swing thread.

        SwingUtilities.invokeLater( startTimerTask );

        // Display the dialog synchronously.

        dialog.pack();
        dialog.setVisible( true );

        // Stop the timer.

        timer.stop();
    }

    /**
     * The list elements are cast to MOMCRecordInterface, so the list must hold records and not
     * fetched record infos. A null list throws an exception.
     */
    protected void removeDisplayerForRecords( List recList )
    {
        // Strip all displayers from associated fields.

        Iterator iter = recList.iterator();
        while ( iter.hasNext() )
        {
            // Get the current record.

            MOMCRecordInterface rec = ( MOMCRecordInterface )iter.next();

            // Get the field value authority for text.

            MOMCRecordFieldValueAuthorityInterface fva = rec.fieldValueAuthorityForField( TEXT_FIELD );

            // Remove the window controller as the displayer.

            if ( fva != null ) fva.removeFieldDisplayer( this );
        }
    }

    private class _CancelAction extends AbstractAction
    {
        public void actionPerformed( ActionEvent ae ) { cancel( this ); }
    }

    private class _JoinAction extends AbstractAction
    {
        public void actionPerformed( ActionEvent ae )
        {
            // The close is deferred to a later event cycle rather than done inside the button's
            // listener.
            SwingUtilities.invokeLater
            (
                new Runnable( )
                {
                    public void run( ) { getJoinStoriesWindow().closeWindow(); }
                }
            );
        }
    }

    private MOUIRealm _uiRealm;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOMCJoinStoriesWindow _joinStoriesWindow;
    private MOMCJoinStoriesPanelController _panelController;
    private _CancelAction _cancelAction;
    private _JoinAction _joinAction;
    private JDialog _loadingDialog;

    private void _init( MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController )
    {
        // Assign our inputs.

        _uiRealm = uiRealm;
        _winController = winController;

        // Register the actions.

        _cancelAction = new _CancelAction();
        _joinAction = new _JoinAction();
    }
}
