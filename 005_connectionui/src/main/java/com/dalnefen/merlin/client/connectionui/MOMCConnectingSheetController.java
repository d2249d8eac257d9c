package com.dalnefen.merlin.client.connectionui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCCancelableProgressSheetController;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.views.MOInvalidStateException;

import javax.swing.JRootPane;

/** *Class MOMCConnectingSheetController
 The progress sheet controller class
 specific to connecting to a Merlin server.
 */

public class MOMCConnectingSheetController extends MOMCCancelableProgressSheetController {
    /** Name of the message performed when the user clicks the cancel button.
<i>See Also: configureFirstResponderButtonAction(), MOAppActionManager</i>*/
    public static final String CANCEL_CONNECT_TO_SERVER_MESSAGE = "cancelConnectToServer";

    /** The server which is currently being attempted to connect with.
<i>See Also: setServerInfo()</i>*/
    private MOMCServerInfoInterface _serverInfo;

    /** Constructs an MOMCConnectingSheetController instance with the given
MOUIRealm instance as a realm.<i>See Also: _init(), <b>Constructors</b>, MOMCPlugin, MOMCWindowPlugin, MOWindowController</i>*/
    public MOMCConnectingSheetController(MOUIRealm uiRealm) {
        super(uiRealm, "ConnectingPanel.gui_xml");
        _init();
    }

    /** Returns the server info for the server which is to be connected to. */
    public MOMCServerInfoInterface serverInfo() {
        return _serverInfo;
    }

    /** Sets the server info to <i>info</i>, which is the server to connect
to.<i>See Also: serverInfo()</i>*/
    public void setServerInfo(MOMCServerInfoInterface info) {
        _serverInfo = info;
    }

    /** Sets the server info for this sheet to <i>info</i>, calls prepareFor
Display(), and presents a sheet attached to <i>rootPane</i>.
<i>See Also: presentSheet()</i>
<i>Throws: MOInvalidStateException if the sheet is currently presented.</i>*/
    public void presentSheetWithServerInfo(JRootPane rootPane, MOMCServerInfoInterface info) throws MOInvalidStateException {
        // The server info is set before prepareForDisplay() and presentSheet() so that anything
        // they do during display can read serverInfo().
        setServerInfo(info);
        prepareForDisplay();
        presentSheet(rootPane);
    }

    /** Calls super's implementation of hideSheetAndInvoke() and then nils out
the server info.<i>See Also: setServerInfo(), hideSheetAndInvoke(), <b>Overridden Methods</b></i>*/
    public void hideSheetAndInvoke(Runnable task) {
        super.hideSheetAndInvoke(task);

        // Cleared only after the superclass has hidden the sheet and handled the task, so
        // serverInfo() still returns the server being connected to while that runs.
        setServerInfo(null);
    }

    /** Overridden to set the "Frame.active" client property on our progressBar.<i>See
Also: <b>Overridden Methods</b></i>*/
    protected void prepareForDisplay() {
        // Runs on every presentation through presentSheetWithServerInfo(), so the progress bar
        // gets the property again each time the sheet is shown.
        progressBar().putClientProperty("Frame.active", Boolean.TRUE);
    }

    /** Configures the cancelButton() to
perform the action <i>CANCEL_CONNECT_TO_SERVER_MESSAGE</i> when it is pressed.
<i>See Also: cancelConnectToServer(), configureFirstResponderButtonAction(), MOAppActionManager</i>*/
    private void _init() {
        // Called once from the constructor, after super() has loaded the sheet layout, so
        // cancelButton() is available when it is wired to CANCEL_CONNECT_TO_SERVER_MESSAGE.
        configureFirstResponderButtonAction(cancelButton(), CANCEL_CONNECT_TO_SERVER_MESSAGE);
    }
}
