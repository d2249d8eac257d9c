/*
 * Drives the new-connection window: it builds the window, fills its server list from saved
 * preferences, and wires the list and buttons to add, edit, remove and connect actions. Connecting
 * hands the chosen server and password to an EstablishConnectionThread on the shared thread pool.
 * That worker reports back through ConnectionCallbacks on the Swing event thread, which updates or
 * hides the connecting sheet. After a successful connect, the _awaitingDocumentWindow flag lets
 * newDocumentWindowWasPresented close the window once a document window appears. terminate() must
 * run last: it writes the list and the last selection back to preferences before the window is
 * deleted.
 */
package com.dalnefen.merlin.client.connectionui;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.connectionui.window.MOMCNewConnectionPanel;
import com.dalnefen.merlin.client.connectionui.window.MOMCNewConnectionWindow;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;
import com.dalnefen.merlin.client.views.MOMCOptionalWarningMessagePanelController;
import com.dalnefen.merlin.core.MOMCAuthenticationException;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCConnectionManagerInterface;
import com.dalnefen.merlin.core.MOMCServerInfo;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.views.MOErrorMessagePanel;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOMessagePanelController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/////////////////////////////////////////////////
//
// new connection window controller methods
//
/////////////////////////////////////////////////
class MOMCNewConnectionController extends MOUIRealmOwner
    implements MOMCConnectionControllerInterface, MOMCResponderMessageConstants, MOMessageValidationInterface
{
    /**
     * Creates the window through the realm's window manager and installs its listeners before
     * storing it in _newConnectionWindow. This works because every listener looks the window up
     * through getNewConnectionWindow only when an event fires. If creation or configuration
     * throws, the exception is printed and the field stays unset. The controller is registered
     * with the notification manager either way.
     */
    public MOMCNewConnectionController(MOUIRealm newRealm, MOMCConnectionManagerInterface connMgr) {
        super(newRealm);

        _connectionManager = connMgr;

        MOMCNewConnectionWindow win;
        try {
            win = (MOMCNewConnectionWindow)uiRealm().windowManager().newWindowOfClass(MOMCNewConnectionWindow.class);
            win.setUIRealm(newRealm);
            win.setDelegate(this);

            this.configureNewConnectionPanel(win.getNewConnectionPanel());
            _newConnectionWindow = win;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        uiRealm().notificationManager().addListener(this);
    }

    /////////////////////////////////////////////
    //
    // public methods
    //
    /////////////////////////////////////////////
    public MOMCNewConnectionWindow getNewConnectionWindow() {
        return _newConnectionWindow;
    }

    /**
     * Restores the last selected server when the model finds a match for it, then shows and
     * focuses the window. getIndex ignores username and unique name, so a saved entry still
     * matches after its username was edited. With an empty server list, the add-server sheet opens
     * on a later event, after the window is visible. addItem ignores its sender.
     */
    public void presentConnectionWindow() {
        // select the previously selected server, if known
        MOMCServerInfoInterface lastSelected = this.getConnectionPrefsController().getLastSelectedServer();
        if (lastSelected != null) {
            JList list = this.getServerInfoList();
            MOMCServerInfoListModel modLst = (MOMCServerInfoListModel)list.getModel();
            int index = modLst.getIndex(lastSelected);
            if (index >= 0) {
                list.setSelectedIndex(index);
            }
        }
        _newConnectionWindow.setVisible(true);
        _newConnectionWindow.toFront();
        _newConnectionWindow.requestFocus();

        if (this.getServerInfoList().getModel().getSize() == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addItem(this);
                }
            });
        }
    }

    /**
     * Saving must come first, because saveAllConnectionPrefs reads the server list from the window
     * that is deleted afterwards. The null check makes a second call skip the window deletion.
     */
    public void terminate() {
        this.saveAllConnectionPrefs();

        uiRealm().notificationManager().removeListener(this);

        if (_newConnectionWindow != null) {
            uiRealm().windowManager().deleteWindow(_newConnectionWindow);
            _newConnectionWindow = null;
        }
    }

    /////////////////////////////////////////////
    //
    // methods for the server info list
    //
    /////////////////////////////////////////////
    public int addInfo(MOMCServerInfoInterface itm, int index) {
        MOMCServerInfoListModel model = (MOMCServerInfoListModel)this.getServerInfoList().getModel();
        index = model.addElementAt(itm, index);

        // select the newly added item
        if (index >= 0) {
            this.getServerInfoList().setSelectedIndex(index);
        }
        return index;

    }

    /**
     * Called by the info sheet's save button when an existing row was being edited. The model
     * ignores an index outside the list.
     */
    public void editInfo(MOMCServerInfoInterface itm, int index) {
        // replace the server info at the current index
        MOMCServerInfoListModel model = (MOMCServerInfoListModel)this.getServerInfoList().getModel();
        model.replaceElementAt(itm, index);
    }

    /**
     * Returns the removed row's former index, or -1 if the item was not in the list. The row that
     * moved into that slot is selected, or the new last row if the removed one was last. For
     * example, removing index 2 from three rows leaves two rows, so index 1 is selected. An
     * emptied list gets no selection.
     */
    public int removeInfo(MOMCServerInfoInterface itm) {
        // remove the server info
        MOMCServerInfoListModel model = (MOMCServerInfoListModel)this.getServerInfoList().getModel();
        int index = model.removeElement(itm);

        // select the item after (or replacing) the removed item
        if (index >= 0) {
            JList list = this.getServerInfoList();
            int sz = list.getModel().getSize();

            if (sz > 0) {
                if (index >= sz) {
                    index = sz - 1;
                }

                list.setSelectedIndex(index);
            }
        }
        return index;
    }

    /////////////////////////////////////////////
    //
    // methods of MOMCConnectionControllerInterface
    //
    /////////////////////////////////////////////
    public void connectToServer(MOMCServerInfoInterface server, String password) {
        // invalid server info or empty username
        if ((server == null) || ((server.username() == null) || (server.username().length() == 0))) {
            return;
        }

        final MOMCNewConnectionController controller = this;
        final MOMCConnectingSheetController sheetManager = getConnectingSheetController();

        try {
            sheetManager.progressBar().setIndeterminate(true);
            sheetManager.setElapsedTimeVisible(true);
            sheetManager.operationLabel().setText(uiRealm().localizer().localize(this, CONNECTING_TEXT));

            // create a thread which will try to establish a connection with the server
            MOThreadPool.sharedThreadPool().start(this.createEstablishConnectionThread(server, password, new ConnectionCallbacks() {
                public void connectionWasEstablished(MOMCConnectionInterface connection) {
                    // successfully connected with the server: save the most-recently visited server pref
                    controller.saveLastConnectedServerPref();

                    // change the state of the connecting sheet into a "preparing to display" message, and
                    // set up the window to exit once the next document window appears.
                    controller._awaitingDocumentWindow = true;

                    sheetManager.progressBar().setIndeterminate(false);
                    sheetManager.progressBar().setMaximum(100);
                    sheetManager.progressBar().setValue(100);
                    sheetManager.setElapsedTimeVisible(false);
                    sheetManager.operationLabel().setText(uiRealm().localizer().localize(this, DISPLAYING_TEXT));

                    notifyConnectionEstablished(connection);
                }

                public void connectionFailedWithBadAuthentication(final MOMCAuthenticationException ae) {
                   sheetManager.hideSheetAndInvoke(new Runnable() {
                       public void run() {
                           displayBadAuthenticationDialog();
                       }
                   });
                }

                public void connectionWasCanceled(final MOMCCanceledException ce) {
                    sheetManager.hideSheet();
                }

                public void couldNotConnectError(final MOMCConnectionException ce) {
                    sheetManager.hideSheetAndInvoke(new Runnable() {
                        public void run() {
                            displayConnectionErrorDialog(ce);
                        }
                    });
                }
            }));

            // Presented after the worker starts; clicking the sheet's cancel button calls
            // cancelOperation on the connection manager.
            sheetManager.presentSheetWithServerInfo(MOMCNewConnectionController.this.getNewConnectionWindow().getRootPane(), server);
        }
        catch (MOInvalidStateException ise) {
            ise.printStackTrace();
        }
    }

    /////////////////////////////////////////////
    //
    // methods of MOMessageValidationInterface
    //
    /////////////////////////////////////////////
    public boolean validateMessage(String message) {
        if (("delete".equals(message)) || ("removeItem".equals(message)) || (SHOW_INFO_MESSAGE.equals(message))) {
            return (this.getServerInfoList().getSelectedIndex() >= 0);
        }
        else {
            return true;
        }
    }

    /////////////////////////////////////////////
    //
    // command methods for the new connection window
    //
    /////////////////////////////////////////////
    public void addItem(Object sender) {
        // An index of -1 tells the sheet's save button to insert a new row rather than replace
        // one.
        this.showInfoForItem(new MOMCServerInfo(), -1);
    }

    public void delete(Object sender) {
        this.removeItem(sender);
    }

    /**
     * The delete runs only when the warning controller runs the task. At that point it acts on
     * whatever row is selected then, not on the row selected when the command was issued.
     */
    public void removeItem(Object sender) {
         Runnable deleteTask = new Runnable() {
             public void run() {
                 Object selection = getServerInfoList().getSelectedValue();
                 if (selection instanceof MOMCServerInfoInterface) {
                     removeInfo((MOMCServerInfoInterface)selection);
                 }
             }
         };

         this.getWarningMessageController().showWarningForTask(this.getNewConnectionWindow().getRootPane(), deleteTask);
    }

    public void showInfo(Object sender) {
        // get info for the currently-selected index
        JList list = this.getServerInfoList();
        int index = list.getSelectedIndex();
        if (index >= 0) {
            MOMCServerInfoInterface info = (MOMCServerInfoInterface)list.getModel().getElementAt(index);
            showInfoForItem(info, index);
        }
    }

    /////////////////////////////////////////////
    //
    // new document window notification method
    //
    /////////////////////////////////////////////
    public void newDocumentWindowWasPresented(MONotification notification) {
        // only do this if the 'awaitingDocumentWindow' flag is set! other code may post this notification!
        if (_awaitingDocumentWindow) {
            _awaitingDocumentWindow = false;

            // save the current permanent focus owner to shift focus back to it after
            // the connection window closes
            final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

            // hide this connecting sheet
            final MOMCConnectingSheetController sheetManager = this.getConnectingSheetController();

            // clear the password field in the window
            this.getNewConnectionWindow().getNewConnectionPanel().getPasswordField().setText("");

            sheetManager.hideSheetImmediately();

            // redisplay the window
            this.getNewConnectionWindow().repaint();

            // close the window later on the event thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // close this connection window
                    getNewConnectionWindow().closeWindow();

                    // return the keyboard focus owner to the previous window
                    focusOwner.requestFocus();
                }
            });
        }
    }

    /////////////////////////////////////////////
    //
    // internal utility methods
    //
    /////////////////////////////////////////////
    protected void configureNewConnectionPanel(MOMCNewConnectionPanel panel) throws BackingStoreException {
        if (panel == null) {
            return;
        }

        panel.getServerList().setModel(new MOMCServerInfoListModel(this.getConnectionPrefsController().checkOutServerList()));

        // add action listeners for the connect, cancel and server info buttons
        // --> add a selection listener which will update the user field's content
        panel.getServerList().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            // Keeps the username field in step with the selected server; an emptied selection
            // leaves the field as it was.
            public void valueChanged(ListSelectionEvent e) {
                MOMCServerInfoInterface serverInfo = (MOMCServerInfoInterface)getServerInfoList().getSelectedValue();
                selectedServerInfoChanged(serverInfo);
            }
        });

        // --> add the click behavior for the "cancel connection" button
        panel.getCancelButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getNewConnectionWindow().closeWindow();
            }
        });

        // --> add the click behavior for the "connect" button
        panel.getConnectButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JList list = getServerInfoList();
                // With no row selected, nothing is updated and no connection is started. The typed
                // username is written into the list entry itself, so it is persisted with the
                // list.
                MOMCServerInfoInterface serverInfo = (MOMCServerInfoInterface)list.getSelectedValue();
                MOMCNewConnectionPanel panel = getNewConnectionWindow().getNewConnectionPanel();

                // update the username for the selected server info
                String username = panel.getUserField().getText();
                String password = panel.getPasswordField().getText();
                if (serverInfo != null) serverInfo.setUsername(username);

                connectToServer(serverInfo, password);
            }
        });

        // --> add the click behavior for the "add" button
        panel.getAddButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addItem(e.getSource());
            }
        });

        // --> add the click behavior for the "edit" button
        panel.getEditButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showInfo(e.getSource());
            }
        });

        // --> add the click behavior for the "remove" button
        panel.getRemoveButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeItem(e.getSource());
            }
        });
    }

    /**
     * Wraps the arguments in a Runnable for the thread pool; the connection manager it uses is the
     * one given to the constructor.
     */
    protected Runnable createEstablishConnectionThread(MOMCServerInfoInterface serverInfo, String password, ConnectionCallbacks callbacks) {
        return new EstablishConnectionThread(_connectionManager, serverInfo, password, callbacks);
    }

    protected void displayBadAuthenticationDialog() {
        MOLocalizer l = uiRealm().localizer();

        String message = l.localize(this, "The connection failed because the specified user name or password is invalid.");
        presentError(l.localize(this, "Authentication Error"), message);
    }

    /**
     * Uses the exception's own message when it has one. Otherwise it names the currently selected
     * list value, converted with string concatenation.
     */
    protected void displayConnectionErrorDialog(Exception ex) {
        MOLocalizer l = uiRealm().localizer();

        String message = ex.getMessage();
        if (message == null || message.length() == 0) {
            message = l.localize(this, "Could not establish a connection to the server: "+this.getServerInfoList().getSelectedValue());
        }
        presentError(l.localize(this, "Connection Error"), message);
    }

    /**
     * Created once, on first use. The cancel button keeps its label but its action is replaced, so
     * a click asks the connection manager to cancel the running operation.
     */
    protected MOMCConnectingSheetController getConnectingSheetController() {
        if (_connectingSheetController == null) {
            final MOMCConnectingSheetController controller = new MOMCConnectingSheetController(uiRealm());
            AbstractButton b = controller.cancelButton();
            b.setAction(new AbstractAction(b.getText()) {
                public void actionPerformed(ActionEvent e) {
                    _connectionManager.cancelOperation();
                }
            });

            _connectingSheetController = controller;
        }
        return _connectingSheetController;
    }

    protected MOMCConnectionPreferences getConnectionPrefsController() {
        if (_connectionPrefs == null) {
            _connectionPrefs = new MOMCConnectionPreferences(uiRealm());
        }
        return _connectionPrefs;
    }

    /**
     * Holds -1 for a new item, or the row whose copy is being edited.
     */
    protected int getEditingAtIndex() {
        return _editingAtIndex;
    }

    protected MOMessagePanelController getErrorMessageController() {
        if (_errorPanelController == null) {
            MOUIRealm realm = uiRealm();
            _errorPanelController = new MOMessagePanelController(realm, new MOErrorMessagePanel(realm));
        }
        return _errorPanelController;
    }

    protected JList getServerInfoList() {
        JList serverList = this.getNewConnectionWindow().getNewConnectionPanel().getServerList();

        return serverList;
    }

    /**
     * Created once, on first use. Save reads the sheet's edited copy and either replaces the row
     * being edited or inserts it after the selection. For example, with row 2 selected the new
     * item goes to index 3. With no selection, -1 + 1 gives index 0, so it goes first. After the
     * last row, the index equals the size and the model appends.
     */
    protected MOMCServerInfoSheetController getServerInfoSheetController() {
        if (_serverInfoController == null) {
            final MOMCServerInfoSheetController controller = new MOMCServerInfoSheetController(uiRealm());

            controller.getCancelButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    controller.hideSheet();
                }
            });

            // add behavior for the save button
            controller.getSaveButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MOMCServerInfoInterface newInfo = controller.getServerInfo();
                    controller.hideSheet();

                    int index = getEditingAtIndex();
                    if (index >= 0) {
                        editInfo(newInfo, index);
                    }
                    else {
                        addInfo(newInfo, getServerInfoList().getSelectedIndex()+1);
                    }
                }
            });

            _serverInfoController = controller;
        }
        return _serverInfoController;
    }

    /**
     * Created once, on first use, with a "DeleteWarning" preferences node under the connection
     * preferences handed to the warning controller, plus the localized title, text and button
     * label.
     */
    protected MOMCOptionalWarningMessagePanelController getWarningMessageController() {
        if (_warningController == null) {
            MOLocalizer l = uiRealm().localizer();

             _warningController = new MOMCOptionalWarningMessagePanelController(
                 uiRealm(),
                 getConnectionPrefsController().getConnectionPreferences().node("DeleteWarning"),
                 l.localize(this, "Delete Server?"),
                 l.localize(this, "Are you sure you want to permanently remove this server from the list?"),
                 l.localize(this, "Delete"));
        }
        return _warningController;
    }

    /**
     * Posts "connectionWasEstablished" with the connection under the "target" key in the info map,
     * sent from this controller.
     */
    protected void notifyConnectionEstablished(MOMCConnectionInterface connection) {
        Map info = new HashMap();
        info.put("target", connection);

        uiRealm().notificationManager().postNotification(new MONotification(this, "connectionWasEstablished", info));
    }

    /**
     * Clearing the preferred size first makes the panel recompute it from the new title and
     * message rather than reuse the last error's size. The extra 24 pixels make room for the
     * title. For example, a computed 300x80 becomes 300x104, and both the preferred and actual
     * sizes are set to it.
     */
    protected void presentError(String title, String message) {
        MOMessagePanelController errorController = this.getErrorMessageController();
        MOErrorMessagePanel errorMsgPanel = (MOErrorMessagePanel)errorController.getMessagePanel();

        // add the title and the new message text
        errorMsgPanel.setTitleText(title);
        errorMsgPanel.setMessageText(message);

        // we want the message panel to reflect the title text too, so we need to make its preferred size a little larger
        // -> and we want its size to reflect the Look&Feel defaults, so reset the panel's size
        errorMsgPanel.setPreferredSize(null);
        Dimension prefSize = errorMsgPanel.getPreferredSize();
        prefSize.height += 24;
        errorMsgPanel.setPreferredSize(prefSize);
        errorMsgPanel.setSize(prefSize);

        errorController.showMessageRelativeTo(this.getNewConnectionWindow().getRootPane());
    }

    /**
     * Writes the selected server and then the model's entries back to preferences. A
     * BackingStoreException is printed, and the server list is not saved.
     */
    protected void saveAllConnectionPrefs() {
        this.saveLastConnectedServerPref();

        // save the server list
        JList list = this.getServerInfoList();
        MOMCServerInfoListModel model = (MOMCServerInfoListModel)list.getModel();

        try {
            MOMCConnectionPreferences connectionPrefs = this.getConnectionPrefsController();
            connectionPrefs.checkInServerList(model.getServerInfos());
        }
        catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current selection, which may be null, as the last selected server. It runs on a
     * successful connect and again at terminate.
     */
    protected void saveLastConnectedServerPref() {
        // save which, if any, server was last visited
        MOMCServerInfoInterface lastSelected = (MOMCServerInfoInterface)this.getServerInfoList().getSelectedValue();
        this.getConnectionPrefsController().setLastSelectedServer(lastSelected);
    }

    protected void selectedServerInfoChanged(MOMCServerInfoInterface serverInfo) {
        if (serverInfo == null) {
            return; // nothing was selected
        }

        // show the username stored for this server
        MOMCNewConnectionPanel panel = this.getNewConnectionWindow().getNewConnectionPanel();

        panel.getUserField().setText(serverInfo.username());
    }

    /**
     * Opens the info sheet on a copy of the item, so cancelling leaves the list entry unchanged,
     * and records the edit index that the save button reads. A null item does nothing.
     */
    protected void showInfoForItem(MOMCServerInfoInterface itm, int editingAtIndex) {
        if (itm == null) {
            return;
        }

        try {
            _editingAtIndex = editingAtIndex;

            MOMCServerInfo newInfo = new MOMCServerInfo(itm);
            this.getServerInfoSheetController().presentSheetWithServerInfo(this.getNewConnectionWindow().getRootPane(), newInfo);
        }
        catch (MOInvalidStateException ise) {
            ise.printStackTrace();
        }
    }

    /////////////////////////////////////////////
    //
    // some key strings for convenience
    //
    /////////////////////////////////////////////
    public static final String CONNECTING_TEXT = "Connecting...";
    public static final String DISPLAYING_TEXT = "Preparing to display...";
    public static final String SHOW_INFO_MESSAGE = "showInfo";

    /////////////////////////////////////////////
    //
    // some private instance variables
    //
    /////////////////////////////////////////////
    private MOMCNewConnectionWindow _newConnectionWindow;
    private MOMCConnectionPreferences _connectionPrefs;
    private MOMCServerInfoSheetController _serverInfoController;
    /**
     * -1 (set by addItem) means the info sheet is adding a new item; any other value is the row
     * the sheet replaces on save.
     */
    private int _editingAtIndex;
    private MOMCConnectingSheetController _connectingSheetController;
    private MOMCConnectionManagerInterface _connectionManager;
    /**
     * Set on the event thread by the success callback and cleared by
     * newDocumentWindowWasPresented.
     */
    private boolean _awaitingDocumentWindow;
    private MOMessagePanelController _errorPanelController;
    private MOMCOptionalWarningMessagePanelController _warningController;

    /////////////////////////////////////////////
    //
    // The thread object which will attempt to create a connection
    // as the window appears.
    //
    /////////////////////////////////////////////
    protected class EstablishConnectionThread implements Runnable {
        public EstablishConnectionThread(MOMCConnectionManagerInterface connMgr, MOMCServerInfoInterface info, String password, ConnectionCallbacks callbacks) {
            _connectionManager = connMgr;
            _serverInfo = info;
            _password = password;
            // A null callbacks object is replaced by the no-op base class, so run never has to
            // check for null.
            _callbacks = (callbacks != null) ? callbacks : new ConnectionCallbacks();
        }

        public void run() {
            try {
                final MOMCConnectionInterface connection = _connectionManager.createConnection(_serverInfo, _password);

                // The worker's password reference is cleared only after a successful connect.
                _password = null;

                // we connected! Report this on the event thread with invokeLater.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _callbacks.connectionWasEstablished(connection);
                    }
                });
            }
            catch (MOMCAuthenticationException ae) {
                // connection failed w/ a bad password
                ae.printStackTrace();

                // report the failure on the event thread with invokeLater.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _callbacks.connectionFailedWithBadAuthentication(ae);
                    }
                });
            }
            catch (MOMCCanceledException ce) {
                // user cancelled this connection attempt!
                ce.printStackTrace();

                // report the cancellation on the event thread with invokeLater.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _callbacks.connectionWasCanceled(ce);
                    }
                });
            }
            catch (MOMCConnectionException cne) {
                // connection failed for some reason
                cne.printStackTrace();

                // we could not connect! Report this on the event thread with invokeLater.
                final MOMCConnectionException finalCne = cne;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _callbacks.couldNotConnectError(finalCne);
                    }
                });
            }
        }

        private MOMCServerInfoInterface _serverInfo;
        private String _password;
        private MOMCConnectionManagerInterface _connectionManager;
        private ConnectionCallbacks _callbacks;
    }

    /**
     * No-op default for every outcome; connectToServer overrides all four.
     */
    protected static class ConnectionCallbacks {
        public void connectionWasEstablished(MOMCConnectionInterface connection) {
        }

        public void connectionFailedWithBadAuthentication(MOMCAuthenticationException ae) {
        }

        public void connectionWasCanceled(MOMCCanceledException ce) {
        }

        public void couldNotConnectError(MOMCConnectionException ce) {
        }
    }
}
