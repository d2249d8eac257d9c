package com.dalnefen.merlin.client.m5JoinStoriesUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Per-window controller that validates and handles the "joinStories" message for the connection
 * document window's responder chain.
 */
public class m5JoinStoriesUIController extends MOMCWindowBasedController
        implements MOResponderInterface, MOMessageValidationInterface, MOMCJoinStoriesResponderConstants
{

    public m5JoinStoriesUIController( MOMCConnectionDocWindow window ) throws Exception
    {
        // The constructor registers the controller as a responder. terminate must run to remove it
        // again.
        super( window );
        _init();
    }

    public boolean canJoinStories( )
    {
        return connection().privileges().canEditTextObjects();
    }

    public MOMCJoinStoriesWindowController getJoinStoriesWindowController( )
    {
        if ( _winController == null )
        {
            // Construct a new controller.

            _winController = new MOMCJoinStoriesWindowController
                          (
                              MOMCConnectionDocRealm.connectionDocRealmForRealm( uiRealm() ),
                              getWindowController()
                          );
        }
        return _winController;
    }

    /**
     * Each call returns a new empty set when no selection owner exists, so callers may change it
     * safely.
     */
    public Set getSelectedItems( )
    {
        // Obtain the selection owner.

        MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();

        // If we have a selection owner, pass along the selected items.

        if ( selectionOwner != null )
            return selectionOwner.getAllSelectedRecordInfos();

        // Otherwise, hand back an empty set.

        return new HashSet( 0 );
    }

    public MOMCFetchedRecordInfo getLeadSelection( )
    {
        // Obtain the selection owner.

        MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();

        // If we have a selection owner, pass along the lead selection.

        if ( selectionOwner != null )
            return selectionOwner.getSelectedRecordInfo();

        // Otherwise, just pass null.

        return null;
    }

    // Interface MOMessageValidationInterface.

    public boolean validateMessage( String message )
    {
        boolean retVal = true;
        // Joining needs text-edit privilege and at least two selected records. Any other message
        // is always allowed.
        if ( "joinStories".equals( message ) )
        {
            retVal = canJoinStories() &&
                     getSelectedItems().size() > 1;
        }
        return retVal;
    }

    public void joinStories( Object sender )
    {
        // Obtain the list of selected fetched records.

        Set items = getSelectedItems();
        // The set is copied into a list so the window controller gets a stable, indexable order.
        // That order is the set's iteration order, not the order of selection.
        ArrayList listOfItems = new ArrayList( items.size() );
        listOfItems.addAll( items );

        // Show it!

        getJoinStoriesWindowController().presentJoinStoresWindowForRecords( listOfItems, getLeadSelection() );
    }

    // Interface MOResponderInterface.

    public Object nextResponder( ) { return _nextResponder; }
    public void setNextResponder( Object responder ) { _nextResponder = responder; }

    public void terminate( )
    {
        connectionDocWindow().removeResponder( this );
        super.terminate();
    }

    private MOMCJoinStoriesWindowController _winController;
    private Object _nextResponder;

    private void _init( )
    {
        // Install ourselves as a responder.

        connectionDocWindow().addResponder( this );

        // Register for the fields the join stories panel displays.

        getFieldUseDescriptor().addDisplayedFieldNames
        (
            getJoinStoriesWindowController().getJoinStoriesPanelController().getFieldUseDescriptor()
        );
    }
}
