/*
 * Per-window controller that answers the find, findNext and findPrevious messages by passing them
 * to a find panel window controller it creates on first use. Its constructor registers it as a
 * responder of its window, and terminate removes it. A text component monitor passes the window's
 * active text component on to the find panel once the panel exists. find hands the panel the
 * window's selected records and its single current selection, both read from the selection owner.
 */
package com.dalnefen.merlin.client.m5FindAndReplaceUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchRecordsSet;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCActiveTextComponentMonitoring;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.views.MOFindPanelWindowController;

import java.util.HashSet;
import java.util.Set;

import javax.swing.text.JTextComponent;

public class m5FindAndReplaceUIController extends MOMCWindowBasedController
                        implements MOResponderInterface, MOMessageValidationInterface,
                                MOMCFindAndReplaceResponderMessageConstants
{
    /**
     * Set as the find dialog's name when the dialog is created.
     */
    public static final String FIND_DIALOG_PREFS_NAME = "finddialog";

	public m5FindAndReplaceUIController( MOMCConnectionDocWindow window ) throws Exception {
		super(window);
		_init();
	}

    /**
     * Null when the window has no selection owner.
     */
    public MOMCFetchedRecordInfo getCurrentSelection() {
        MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
        if( selectionOwner != null ) {
            return selectionOwner.getSelectedRecordInfo();
        }
        return null;
    }

    /**
     * Wraps the selected record infos with this window's connection and record cache. With no
     * selection owner, an empty set is returned instead of null.
     */
    public Set getSelectedItems() {
        MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
        if( selectionOwner != null ) {
            return new MOMCFetchRecordsSet( connection(), fetchedRecordCache(),
                        selectionOwner.getAllSelectedRecordInfos() );
        } else {
            return new HashSet(0); // used for empty set
        }
    }

    /**
     * Created on the first call. validateMessage also goes through here, so checking a message
     * builds the panel.
     */
    public MOMCClientFindPanelWindowController getFindWindowController() {
        if( _findPanelWindowController == null ) {
            MOFindPanelWindowController.FindPanelDialog dialog = MOFindPanelWindowController.createFindDialogForRealmAndOwner( uiRealm(), connectionDocWindow() );
            dialog.setName( FIND_DIALOG_PREFS_NAME );
            MOMCClientFindPanel findPanel = new MOMCClientFindPanel( uiRealm(), dialog );
            _findPanelWindowController = new MOMCClientFindPanelWindowController( uiRealm(),
                                                                getWindowController(), dialog, findPanel  );
        }
        return _findPanelWindowController;
    }

    public boolean validateMessage( String message ) {
        return getFindWindowController().validateMessage( message );
    }

    public void find( Object sender ) {
        // Both selection values are read at the moment of the call, so the panel opens on what is
        // selected now.
        getFindWindowController().presentWindowForRecords( getSelectedItems(), getCurrentSelection() );
    }

    public void findNext( Object sender ) {
        getFindWindowController().findNext( sender );
    }

    public void findPrevious( Object sender ) {
        getFindWindowController().findPrevious( sender );
    }

    public Object nextResponder() {
        return _nextResponder;
    }

    public void setNextResponder( Object responder ) {
        _nextResponder = responder;
    }

    /**
     * Tears down in order: stops the text monitor, leaves the responder list, ends the find panel
     * if one was built, then lets the superclass finish.
     */
    public void terminate() {
        _textCompMonitor.terminate();
        connectionDocWindow().removeResponder( this );
        if( _findPanelWindowController != null ) {
            _findPanelWindowController.terminate();
        }
        super.terminate();
    }

    private class _TextComponentMonitor extends MOMCActiveTextComponentMonitoring {
        public _TextComponentMonitor( MOMCConnectionDocRealm docRealm ) {
            super( docRealm );
        }

        /**
        Passes the new active text component on to the find panel, if one exists.
        */
        public void setActiveTextComponent( JTextComponent textComp ) {
            super.setActiveTextComponent( textComp );
            // Before the panel is created, changes reach only the monitor itself.
            if( _findPanelWindowController != null ) {
                _findPanelWindowController.setActiveTextComponent( textComp );
            }
        }
    }



    /**
     * Runs from the constructor, so the controller is in the window's responder list as soon as it
     * exists.
     */
    private void _init() {
        _textCompMonitor = new _TextComponentMonitor( MOMCConnectionDocRealm.connectionDocRealmForRealm( uiRealm() ) );

        connectionDocWindow().addResponder( this );
    }

    private MOMCClientFindPanelWindowController _findPanelWindowController;
    private Object _nextResponder;
    private _TextComponentMonitor _textCompMonitor;
}
