package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MODocRealm;
import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOPreferencesManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUndoManager;
import com.dalnefen.app.MOWindow;
import com.dalnefen.app.MOWindowManager;
import com.dalnefen.merlin.client.views.MOMCErrorSheetController;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.client.views.MOMCOptionalWarningMessagePanelController;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCNullConnection;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryNodeInterface;
import com.dalnefen.merlin.core.MOMCQueryRootInterface;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOErrorMessagePanel;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOMessagePanel;
import com.dalnefen.views.MOMessagePanelController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
* Concrete document realm class for a connected server in the Merlin Client.
*/
public class MOMCConnectionDocRealm
    extends    MODocRealm
    implements MOMCNotificationConstants,
               MOMCResponderMessageConstants,
               MOMessageValidationInterface,
               MOMCPreferencesPathConstants {

    /****************************************
    *
    * Static constants.
    ****************************************/


    /** The text appended to the maximum number of fiels to choose text. */
    public static final String CHOOSE_AS_MANY_AS_TEXT =
        "At this thumbnail size, you can choose as many as";

    /** The title used for the modal error sheet when a save fails. */
    public static final String ERROR_SAVING_RECORDS_TITLE =
        "Save Error";

    /** The message disaplyed in an error sheet when multiple records fail to save. */
    public static final String FAILED_TO_SAVE_THESE_RECORDS_TEXT =
        "An error ocurred while attempting to save the records with these IDs: ";

    /** The message disaplyed in an error sheet when a single record failed to save. */
    public static final String FAILED_TO_SAVE_THIS_RECORD_TEXT =
        "An error ocurred while attempting to save the record with this ID: ";

    /** The title of the button used to confirm a logout in the warning alert. */
    public static final String LOGOUT_WARNING_BUTTON_TEXT =
        "Logout";

    /** The text disaplyed in an warning panel when the last connection
        window is about to close */
    public static final String LOGOUT_WARNING_MESSAGE_TEXT =
        "The last window associated with this server's connection is about to close.  Are you sure you want to logout?";

    /** The name of the prefs node used to store logout warning preferences. */
    public static final String LOGOUT_WARNING_PREFS_NODE =
        "LOGOUTWARNING";

    /** The title of the warning panel shown when the last connection
        window is about to close */
    public static final String LOGOUT_WARNING_TITLE_TEXT =
        "Logout Warning";

    /** The title of an "OK" button in an error message panel or sheet. */
    public static final String OK_TEXT =
        "OK";


    /****************************************
    *
    * Static Methods.
    ****************************************/

    /**
    * Returns conections document realm containing the passed-in
    * realm or null if it is not contained by one.
    */
    public static MOMCConnectionDocRealm connectionDocRealmForRealm
                                                        (MOUIRealm   uiRealm)
    {
        // The realm's ancestors are walked upward until a connection document realm is found. Null
        // results when none exists, or when null is passed in.
        while (uiRealm != null && !(MOMCConnectionDocRealm.class.isInstance(uiRealm))) {
            uiRealm = uiRealm.parent();
        }
        return ((MOMCConnectionDocRealm)uiRealm);
    }


    /****************************************
    *
    * Instance Methods.
    ****************************************/

    /**
    * Initializes with the passed in attributes.
    */
    public MOMCConnectionDocRealm(MOUIRealm  appRealm,
                                  URL        storage,
                                  String     title,
                                  String     type)
    {
        super(appRealm,storage,title,type);
        _init();
    }

    /**
    * Returns the application that this document is contained by.
    */
    public MOMCAppRealm merlinApplication() {
        // The root realm is assumed to be a MOMCAppRealm, and the cast fails otherwise.
        return ((MOMCAppRealm)root());
    }

    /**
    * Returns the database connection associated with this document.
    */
    public MOMCConnectionInterface connection() {
        return _connection;
    }

    /**
    * Sets the database connection associated with this document.
    */
    public void setConnection(MOMCConnectionInterface  connection) {
        if (connection != _connection) {
            boolean    loadDefaultQuery = false;

            // Replacing an existing connection destroys every document window before the old
            // connection is released, so no window still refers to it.
            if (_connection != null) {
                destroyAllDocumentWindows();
                _connection.releaseConnection();
            }
            else {
                // The login query is loaded only for the first non-null connection, not when one
                // connection replaces another.
                loadDefaultQuery = true;
            }
            _connection = connection;
            if (connection != null) {
                // Each connection held by this document is retained once and released once, either
                // on replacement or when terminate() sets the connection to null.
                connection.retainConnection();
                updateApplicationWithConnection(connection);
                if (loadDefaultQuery) {
                    try {
                        _loginQuery = loadLoginQuery();
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    /**
    * Returns the save controller for this document.
    */
    public MOMCSaveController saveController() {
        if (_saveController == null) {
            _saveController =
                new MOMCSaveController(
                    new MOMCSaveController.SavableFactoryInterface[] {
                        new MOMCSaveController.SavableFactoryInterface() {
                            public MOMCSavableInterface createSavable() {
                                return (new MOMCDatabaseFieldSavable
                                        (MOMCConnectionDocRealm.this,
                                         connection()));
                            }
                        }
                    }
                );

        }
        return _saveController;
    }

    /**
    * Returns the autocomplete database for this document.
    */
    public MOMCFieldAutoCompleteDatabase fieldAutoCompleteDatabase() {
        if (_autoCompleteDb == null) {
            MOMCPreferencesManager  prefsMgr = ((MOMCPreferencesManager)preferencesManager());

            _autoCompleteDb = new MOMCFieldAutoCompleteDatabase
                                    (prefsMgr.fieldAutoCompletePreferences());
        }
        return _autoCompleteDb;
    }

    /**
    * Creates a new connection doc window for displaying database views,
    * tags it with the given window type and returns the new
    * connection doc window's controller.
    */
    public MOMCDatabaseViewWindowControllerInterface
            createNewDocumentWindowController(String  windowTypeProp) {
        Window                                  relativeTo = getLastConnectionDocWindow();
        MOWindow                                docWin = createDocWindow();

        // The window type is stored as a root pane client property, where code outside this method
        // can read it.
        docWin.getRootPane().putClientProperty("windowType",windowTypeProp);
        docWin.invalidate();
        docWin.validate();
        // The new window is cascaded from the most recently added connection window, found before
        // this window was created.
        cascadeWindowRelativeToOther(docWin,relativeTo);
        return (((MOMCConnectionDocWindow)docWin).getWindowController());
    }

    /**
    * Closes the window.
    */
    public void closeDocWindow(Window   window) {
        if (!(window instanceof MOWindow) ||
                                                !(isDocWindow((MOWindow)window))) {
            super.close(window);
        }
        else {
            if (MOMCConnectionDocWindow.class.isInstance(window)) {
                if (isLastConnectionWindow((MOWindow)window)) {
                    // Closing the last connection window closes every document window, including
                    // non-connection ones.
                    MOWindow[] windows = docWindows();
                    int        i;

                    // All windows are hidden first so none stays on screen while the rest are
                    // removed one by one.
                    for (i = 0;i < windows.length;i++) {
                        windows[i].setVisible(false);
                    }
                    for (i = 0;i < windows.length;i++) {
                        removeDocWindow(windows[i]);
                    }
                }
                else {
                    removeDocWindow((MOWindow)window);
                }
            }
            // super.close runs even for doc windows that are not connection windows, after they
            // have been deregistered if needed.
            super.close(window);
        }
    }

    /**
    * Returns the primary window associated with this document realm.
    */
    public MOMCConnectionDocWindow  mainWindow() {
        MOWindow    win = getFrontDocumentWindow();

        if (win instanceof MOMCConnectionDocWindow) {
            return ((MOMCConnectionDocWindow)win);
        }
        else {
            MOWindow[]  windows = docWindows();

            // Searched newest first, so the most recently added connection window is returned.
            for (int i = windows.length - 1;i >= 0;i--) {
                win = windows[i];
                if (win instanceof MOMCConnectionDocWindow) {
                    return ((MOMCConnectionDocWindow)win);
                }
            }
        }

        //
        // Last resort, create a window for this document...
        //
        return ((MOMCConnectionDocWindow)createDocWindow());
    }

    /**
    * Returns the front-most window if it belongs to this document,
    * or null if none.
    */
    public MOWindow getFrontDocumentWindow() {
        MOWindowManager windowMgr = windowManager();
        Window          frontWindow = windowMgr.frontWindow();

        if (frontWindow instanceof MOWindow) {
            MOUIRealm   realm = ((MOWindow)frontWindow).uiRealm();

            // A front window belonging to another document, or to none, gives null.
            if (realm != null && realm.isDescendantOf(this)) {
                return ((MOWindow)frontWindow);
            }
        }

        return null;
    }

    /**
    * Returns the preferences window controller for this object.
    */
    public MOMCPreferencesWindowController preferencesWindowController() {
        if (_prefsWindowController == null) {
            _prefsWindowController = createPreferencesWindowController();
            // The unit preferences controller is linked to the window controller only once, when
            // it is first created.
            getUnitPreferencesController().setPreferencesWindowController(_prefsWindowController);
        }
        return _prefsWindowController;
    }

    /**
    * Overriden to validate "saveDocument" against the save controller.
    */
    public boolean validateMessage(String  message) {
        boolean retVal = super.validateMessage(message);


        // saveDocument stays disabled while the save controller has nothing to save, whatever the
        // superclass returns.
        if ("saveDocument".equals(message)) {
            retVal = saveController().canSave();
        }
        return retVal;
    }


    //////////
    //
    // Menu/Key accelerator methods
    //
    //////////

    /**
    * Creates (or show) a new primary window
    * for displaying database views in this document.
    */
    public void newWindow(Object sender) {
        MOMCDatabaseViewWindowControllerInterface   winController;
        MOMCConnectionDocWindow                     win;

        winController = createNewDocumentWindowController("primaryWindowType");
        win = winController.getConnectionDocWindow();
        win.setVisible(true);
        win.requestFocus();
        win.toFront();

        presentDefaultDatabaseViewInWindow(win);
    }

    /**
    * Saves this document.
    */
    public void saveDocument(Object sender) {
        // Only a user-initiated save from a UI component clears the remembered failure IDs, so the
        // same error can be shown again. Saves from code, such as terminate, keep the suppression
        // in place.
        if (sender instanceof Component) {
            _getFailedToSaveSheetController().reset();
        }

        MOMCSaveController  controller = saveController();

        // Nothing is posted when there is nothing to save.
        if (controller.canSave()) {
            MONotificationManager   notMgr = notificationManager();

            notMgr.postNotification(new MONotification(this,"documentWillBeSaved"));
            // documentWasSaved is always posted, even when the save throws, so listeners that
            // received documentWillBeSaved always get the matching notification.
            try {
                controller.save();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                notMgr.postNotification(new MONotification(this,"documentWasSaved"));
            }
        }
    }

    /**
    * Presents the preferences window controller associated with this document.
    */
    public void showPreferences(Object sender) {
        preferencesWindowController().openWindow();
    }


    //////////
    //
    // Notification Handling
    //
    //////////

    /**
    * Notification handler method for processing "an error occurred" messages.
    * This method displays an error alert sheet frm the document's main window.
    */
    public void errorOccurred(MONotification  notification) {
        Map         info = notification.info();
        MOUIRealm   uiRealm = (MOUIRealm)info.get("target");

        // The notification is shared by all documents, so only errors aimed at this realm or its
        // descendants are handled here. The target must be non-null.
        if (uiRealm.isDescendantOf(this)) {
            String                  title = (String)info.get("object");
            String                  message = (String)info.get("object2");
            MOMessagePanelController            errorController = getErrorMessageController();
            MOErrorMessagePanel                 errorMsgPanel = (MOErrorMessagePanel)errorController.getMessagePanel();
            MOWindow                            frontWindow;

            errorMsgPanel.setTitleText(title);
            errorMsgPanel.setMessageText(message);

            frontWindow = getFrontDocumentWindow();
            // Fallback order is: this document's front window, then the most recently activated
            // window of any realm, then this document's main window. The last step may create a
            // window.
            if (frontWindow == null) {
                Window  win = windowManager().recentlyActivatedWindow();

                if (win instanceof MOWindow) {
                    frontWindow = (MOWindow)win;
                }
                else {
                    frontWindow = mainWindow();
                }
            }
            if (frontWindow != null) {
                errorController.showMessageRelativeTo(frontWindow.getRootPane());
            }
        }
    }

    /**
    * Notification handler method for processing "user logged off" notifications.
    * This method displays a message panel and closes the document's
    * main window once it is dismissed.
    */
    public void logoutOccurred(MONotification  notification) {
        Map         info = notification.info();
        MOUIRealm   uiRealm = (MOUIRealm)info.get("target");

        if (uiRealm.isDescendantOf(this)) {
            String                  title = (String)info.get("object");
            String                  message = (String)info.get("object2");
            MOMessagePanelController            msgController = getMessageController();
            MOMessagePanel                      msgPanel = msgController.getMessagePanel();
            MOWindow                            frontWindow;

            msgPanel.setTitleText(title);
            msgPanel.setMessageText(message);

            frontWindow = getFrontDocumentWindow();
            if (frontWindow == null) {
                Window  win = windowManager().recentlyActivatedWindow();

                if (win instanceof MOWindow) {
                    frontWindow = (MOWindow)win;
                }
                else {
                    frontWindow = mainWindow();
                }
            }
            if (frontWindow != null) {
                Runnable  closeDocTask = new Runnable() {
                    public void run() {
                        closeDocWindow(mainWindow());
                    }
                };

                // After the message is dismissed, the document's main window is closed. That may
                // close all windows if it is the last one for this server.
                msgController.showMessageRelativeToWithCleanup
                                                    (frontWindow.getRootPane(),
                                                     closeDocTask);
            }
        }
    }

    /**
    * Notification handler method for processing "a record deletion was requested" notifications.
    */
    public void recordDeletionRequested(MONotification  notification) {
    }

    /**
    * Notification handler method for processing "records failed to save" notifications.
    * This method displays an error alert sheet frm the document's main window.
    */
    public void recordsFailedToSave(MONotification  notification) {
        Map         info = notification.info();
        MOUIRealm   uiRealm = (MOUIRealm)info.get("target");

        if (uiRealm.isDescendantOf(this)) {
            _FailedToSaveSheetController    sheetController = _getFailedToSaveSheetController();

            try {
                // object holds the IDs that failed, and object2 holds the IDs whose set decides
                // whether the error is a repeat.
                long[]  ids = ((long[])info.get("object"));
                long[]  affectedIds = ((long[])info.get("object2"));

                // The first failed ID is selected only when the sheet was actually shown. ids is
                // assumed non-empty in that case.
                if (sheetController.presentErrorForNewIds(ids,affectedIds)) {
                    selectRecordWithID(ids[0]);
                }
            }
            catch (MOInvalidStateException e) {
                //
                // The error sheet was in the process of being displayed
                // when sheetController.presentErrorForNewIds() called.
                //
                logger().fine("The 'record failed to save' sheet was already being displayed when another save error ocurred.");
            }
        }
    }

    /**
    * Notification handler method for processing "records were committed" notifications.
    * This method resets the document's "failed to save" modal error sheet if any.
    */
    public void recordsWereCommitted(MONotification  notification) {
        Map         info = notification.info();
        MOUIRealm   uiRealm = (MOUIRealm)info.get("target");

        if (uiRealm.isDescendantOf(this)) {
            _FailedToSaveSheetController    sheetController = _getFailedToSaveSheetController();

            sheetController.reset();
        }
    }

    /**
    * Notification handler method for processing "a warning occurred" notifications.
    * This method displays a message panel from the document's front window.
    */
    public void warningOccurred(MONotification  notification) {
        Map         info = notification.info();
        MOUIRealm   uiRealm = (MOUIRealm)info.get("target");

        if (uiRealm.isDescendantOf(this)) {
            String                  title = (String)info.get("object");
            String                  message = (String)info.get("object2");
            MOMessagePanelController            msgController = getMessageController();
            MOMessagePanel                      msgPanel = msgController.getMessagePanel();

            msgPanel.setTitleText(title);
            msgPanel.setMessageText(message);

            MOWindow                            frontWindow = getFrontDocumentWindow();

            // Unlike errors and logouts, a warning is dropped when no window of this document is
            // in front.
            if (frontWindow != null) {
                msgController.showMessageRelativeTo(frontWindow.getRootPane());
            }
        }
    }

    /**
    * Closes the window, issuing a confirming logout warning if the window
    * is the last primary window connected to this server.
    */
    public void close(Object sender) {
        Window  window;

        // A menu action with no window sender acts on the front window of the whole application.
        if (Window.class.isInstance(sender)) {
            window = ((Window)sender);
        }
        else {
            window = windowManager().frontWindow();
        }
        if (!(window instanceof MOWindow) ||
                                            !(isDocWindow((MOWindow)window))) {
            super.close(window);
        }
        else {
            final   Window  winToClose = window;
            Runnable        closeWindowTask = new Runnable() {

                                            public void run() {
                                                closeDocWindow(winToClose);
                                            }
                                        };

            // Only the last primary window for a server asks the user for confirmation. The
            // controller's prefs node can suppress the warning.
            if (isLastConnectionWindow((MOWindow)window)) {
                MOMCOptionalWarningMessagePanelController   msgController = getLogoutWarningController();

                msgController.showWarningForTask(((MOWindow)window).getRootPane(),
                                                 closeWindowTask);
            }
            else {
                closeWindowTask.run();
            }
        }
    }


    //////////
    //
    // MODocRealm overrides
    //
    //////////

    /**
    * Provides the concrete connection doc window class associated with this document realm.
    */
    public Class docWindowClass() {
        return MOMCConnectionDocWindow.class;
    }

    /**
    * Returns this document's preferences manager.
    */
    public MOPreferencesManager preferencesManager() {
        if (_prefsManager == null) {
            _prefsManager = new MOMCPreferencesManager(this);
        }
        return _prefsManager;
    }

    /**
    * Informs this document it may display its main window(s) and
    * shows the default database view in the main window.
    */
    public void presentUI() {
        super.presentUI();
        // Each presentation shows the default view in the main window and may create that window.
        presentDefaultDatabaseViewInWindow(mainWindow());
    }

    /**
    * Registers the window as containing this document, installing an
    * appropriate window controller if a connection doc window.
    */
    public void addDocWindow(MOWindow  window) {
        if (window instanceof MOMCConnectionDocWindow) {
            MOMCConnectionDocWindow                     docWin = (MOMCConnectionDocWindow)window;
            MOMCDatabaseViewWindowControllerInterface   winController = docWin.getWindowController();

            // An existing controller is kept, so a window whose controller was set elsewhere is
            // not given a second one.
            if (winController == null) {
                docWin.setWindowController
                        (new MOMCConnectionDocWindowController(this,docWin));
            }
        }
        super.addDocWindow(window);
    }

    /**
    * Removes the document window from window lists associated with this self.
    */
    public void removeDocWindow(MOWindow window) {
        // The window is deregistered first, then its controller is detached before being
        // terminated. winController is assumed non-null here, which addDocWindow ensures for
        // windows added through it.
        super.removeDocWindow(window);
        if (window instanceof MOMCConnectionDocWindow) {
            MOMCConnectionDocWindow                     docWindow = (MOMCConnectionDocWindow)window;
            MOMCDatabaseViewWindowControllerInterface   winController = docWindow.getWindowController();

            docWindow.setWindowController(null);
            winController.terminate();
        }
    }

    /**
    * Releases the resources and service objects associated with this self.
    */
    public void terminate() {
        // Saving on terminate runs synchronously so pending records are written before the
        // connection is released below.
        saveController().setSaveAsynchronously(false);
        saveDocument(this);
        super.terminate();
        if (_textCompContextSupport != null) {
            _textCompContextSupport.terminate();
            _textCompContextSupport = null;
        }
        if (_prefsWindowController != null) {
            _prefsWindowController.terminate();
            _prefsWindowController = null;
        }
        if (_undoManager != null) {
            _undoManager.terminate();
            _undoManager = null;
        }
        if (_prefsManager != null) {
            _prefsManager.terminate();
        }
        notificationManager().removeListener(this);

        // The connection is released after super.terminate, so the document's teardown can still
        // use it. This also destroys any remaining document windows.
        setConnection(null);

        // Every lazily created helper is dropped. Calling a getter after terminate would create a
        // fresh one.
        _errorPanelController = null;
        _failedToSaveController = null;
        _logoutWarningController = null;
        _msgPanelController = null;
        _prefsManager = null;
        _prefsWindowController = null;
        _saveController = null;
        _textCompContextSupport = null;
        _undoManager = null;
        _unitPrefsController = null;
    }


    //////////
    //
    // Protected methods
    //
    //////////

    /**
    * Places the passed-in window's locator geometry relative to the
    * passed-in window's.
    */
    protected void cascadeWindowRelativeToOther(Window  window,
                                                Window  other)
    {
        // Placement uses the new window's own screen, even when the other window is on a different
        // one.
        GraphicsDevice  scrn = window.getGraphicsConfiguration().getDevice();
        Dimension       offset;

        if (other != null) {
            offset = merlinApplication().getCascadeOffsetForWindow(other);
        }
        else {
            // With no earlier window, the offset comes from the new window itself and the cascade
            // is based on the origin (0,0).
            offset = merlinApplication().getCascadeOffsetForWindow(window);
        }

        GraphicsConfiguration   gc = scrn.getDefaultConfiguration();
        Rectangle               scrnBounds = gc.getBounds();
        Insets                  scrnInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

        // Screen insets such as a menu bar or task bar are removed so windows are placed only in
        // the usable area.
        scrnBounds.x += scrnInsets.left;
        scrnBounds.y += scrnInsets.top;
        scrnBounds.width -= scrnInsets.left + scrnInsets.right;
        scrnBounds.height -= scrnInsets.top + scrnInsets.bottom;

        Dimension   minSize = new Dimension(scrnBounds.width / 2,
                                            scrnBounds.height / 2);

        Point       otherLoc = null;

        if (other != null) {
            otherLoc = other.getLocation();
        }
        else {
            otherLoc = new Point(0,0);
        }

        // The next area starts one cascade offset down and right of the other window and extends
        // to the usable screen's right and bottom edges. For example, with usable bounds
        // (0,25,1440,875), other at (100,100) and offset (20,22), the area is x=120, y=122, width
        // 1440-120=1320, height 875-(122-25)=778.
        Rectangle   nextArea = new Rectangle(otherLoc.x + offset.width,
                                             otherLoc.y + offset.height,
                                             scrnBounds.width - (otherLoc.x + offset.width - scrnBounds.x),
                                             scrnBounds.height - (otherLoc.y + offset.height - scrnBounds.y));
        Rectangle   curBounds = window.getBounds();

        curBounds.x = nextArea.x;
        curBounds.y = nextArea.y;

        int w = curBounds.width, h = curBounds.height;

        // The window keeps its own size unless it would run past the next area, in which case it
        // is clipped to that area's right or bottom edge.
        if (curBounds.getMaxX() > nextArea.getMaxX()) {
            w = ((int)nextArea.getMaxX()) - curBounds.x;
        }
        if (curBounds.getMaxY() > nextArea.getMaxY()) {
            h = ((int)nextArea.getMaxY()) - curBounds.y;
        }
        // If clipping leaves the window smaller than half the usable screen in either dimension,
        // the cascade restarts near the top-left corner instead. For a 1440x875 usable area the
        // minimum is 720x437.
        if (w < minSize.width || h < minSize.height) {

            //
            // Reposition window near the screen's top-left corner,
            // offset by half the cascade offset height...
            //
            int offs = offset.height / 2;

            nextArea = new Rectangle(scrnBounds.x + offs,
                                     scrnBounds.y + offs,
                                     scrnBounds.width,
                                     scrnBounds.height);

            curBounds.x = nextArea.x;
            curBounds.y = nextArea.y;
            w = curBounds.width;
            h = curBounds.height;
            if (curBounds.getMaxX() > nextArea.getMaxX()) {
                w = ((int)nextArea.getMaxX()) - curBounds.x;
            }
            if (curBounds.getMaxY() > nextArea.getMaxY()) {
                h = ((int)nextArea.getMaxY()) - curBounds.y;
            }
        }
        curBounds.width = w;
        curBounds.height = h;
        window.setBounds(curBounds);
    }

    /**
    * Creates a new message panel for this document realm.
    */
    protected MOErrorMessagePanel createErrorMessagePanel() {
        return (new MOErrorMessagePanel(this));
    }

    /**
    * Creates a new OK message panel for this document realm.
    */
    protected MOMessagePanel createMessagePanel() {
        MOLocalizer l = localizer();
        JButton     okButton = new JButton(l.localize(this,OK_TEXT));

        return (new MOMessagePanel("OptionPane.warningIcon",
                                   new AbstractButton[] {okButton}));
    }

    /**
    * Creates a new preferences window controller for this document.
    */
    protected MOMCPreferencesWindowController createPreferencesWindowController() {
        return (new MOMCPreferencesWindowController(this));
    }

    /**
    * Removes all document windows from this document.
    */
    protected void destroyAllDocumentWindows() {
        MOWindow[]  docWins = docWindows();

        for (int i = 0;i < docWins.length;i++) {
            MOWindow    docWin = docWins[i];

            removeDocWindow(docWin);
        }
    }

    /**
    * Returns the read/write preferences node containing this document's
    * prefereneces, beneath the preferences manager's user preferences node.
    */
    protected Preferences getDocumentPreferences() {
        Preferences     userPrefs = preferencesManager().userPreferences();

        // Document preferences sit under a fixed child node, so every connection document shares
        // them.
        return userPrefs.node("connectionDocRealm");
    }

    /**
    * Returns an error message panel controller for this document.
    */
    protected MOMessagePanelController getErrorMessageController() {
        if (_errorPanelController == null) {
            _errorPanelController = new MOMessagePanelController(this,
                                                                 createErrorMessagePanel());
        }
        return _errorPanelController;
    }

    /**
    * Returns the last window contained by this document's list of
    * connection window document used to display database views.
    */
    protected MOMCConnectionDocWindow getLastConnectionDocWindow() {
        MOWindow[]  wins = docWindows();

        for (int i = wins.length - 1;i >= 0;i--) {
            if (wins[i] instanceof MOMCConnectionDocWindow) {
                return ((MOMCConnectionDocWindow)wins[i]);
            }
        }
        return null;
    }

    /**
    * Returns a logout warning message panel controller for this
    * document.
    */
    protected MOMCOptionalWarningMessagePanelController getLogoutWarningController() {
        if (_logoutWarningController == null) {
            MOLocalizer l = localizer();

            _logoutWarningController =
                new MOMCOptionalWarningMessagePanelController(
                        this,
                        getLogoutWarningPrefsNode(),
                        l.localize(this,LOGOUT_WARNING_TITLE_TEXT),
                        l.localize(this,LOGOUT_WARNING_MESSAGE_TEXT),
                        l.localize(this,LOGOUT_WARNING_BUTTON_TEXT)
                );
        }
        return _logoutWarningController;
    }

    /**
    * Returns the Java prefs node where the "Do not ask again" attribute is contained
    * for logout warnings.
    */
    protected Preferences getLogoutWarningPrefsNode() {
        Preferences     docPrefs = getDocumentPreferences();

        return docPrefs.node(LOGOUT_WARNING_PREFS_NODE);
    }

    /**
    * Returns a message panel controller for this document.
    */
    protected MOMessagePanelController getMessageController() {
        if (_msgPanelController == null) {
            _msgPanelController = new MOMessagePanelController(this,createMessagePanel());
        }
        return _msgPanelController;
    }

    /**
    * Returns the MOTaskRunner to use for processing tasks
    * for this document.
    */
    protected MOTaskRunner getTaskRunner() {
        // The name includes the connection, so the connection must be set before first use.
        if (_taskRunner == null) {
            _taskRunner = new MOTaskRunner
                                ("Connection Document Task Runner: " +
                                 connection().toString());
        }
        return _taskRunner;
    }

    /**
    * Returns a unit preferences controller for this document.
    */
    protected MOMCUnitPreferencesController getUnitPreferencesController() {
        if (_unitPrefsController == null) {
            _unitPrefsController = new MOMCUnitPreferencesController(this,connection());
        }
        return _unitPrefsController;
    }

    /**
    * Returns true if the passed-in window is the only primary connection
    * document window, across all documents, connected to this document's
    * server.
    */
    protected boolean isLastConnectionWindow(MOWindow window) {
        boolean                     foundWindow = false;
        int                         connectionWinCount = 0;
        MOMCConnectionInterface     thisConnection = connection();
        MOMCConnectionDocRealm[]    docs = merlinApplication().getDocuments();

        for (int j = 0;connectionWinCount < 2 && j < docs.length;j++) {
            MOMCConnectionDocRealm  doc = docs[j];

            // Documents with a null connection are skipped. thisConnection itself is assumed
            // non-null here, so this must not be called after setConnection(null).
            if (doc != null &&
                doc.connection() != null &&
                thisConnection.isConnectedToSameServer(doc.connection())) {

                MOWindow[]  wins = doc.docWindows();

                for (int i = 0;connectionWinCount < 2 && i < wins.length;i++) {
                    if (wins[i] instanceof MOMCConnectionDocWindow) {
                        MOMCConnectionDocWindow docWin = (MOMCConnectionDocWindow)wins[i];

                        if (docWin.isPrimaryWindow()) {
                            connectionWinCount++;
                            // Once a match is found it is kept, so later windows cannot reset
                            // foundWindow to false.
                            if (!foundWindow) {
                                foundWindow = (docWin == window);
                            }
                        }
                    }
                }
            }
        }

        // True only when exactly one primary window exists for this server across all documents
        // and it is the passed-in window. A count of 1 that belongs to some other window returns
        // false.
        return (connectionWinCount == 1 && foundWindow);
    }

    /**
    * Loads the login query stored in this document's preferences,
    * used to display the initial contents of the document.
    * Returns null if none was specified or it cannot be found.
    */
    protected MOMCQueryInterface loadLoginQuery() throws Exception {
        Preferences prefs = getDocumentPreferences();
        // IDs of zero or below mean no login query is stored. 0 is the default when the key is
        // absent.
        long        nodeId = prefs.getLong("loginQueryID",0L);

        if (nodeId > 0L) {
            MOMCQueryRootInterface  root = connection().getQueryCollectionsRoot();

            if (root == null) {
                return null;
            }
            MOMCCollectionsNodeInterface    cNode = root.findNodeWithIdentifier(nodeId);

            // Nodes of other kinds, or no node at all, give null.
            if (cNode instanceof MOMCQueryNodeInterface) {
                return (((MOMCQueryNodeInterface)cNode).getQuery());
            }
        }
        return null;
    }

    /**
    * Returns the Java logger associated with this object.
    */
    protected Logger logger() {
        return (MOLogger.sharedLogger());
    }

    /**
    * Updates the given connection document window for this document.
    */
    protected void presentDefaultDatabaseViewInWindow(MOMCConnectionDocWindow  docWin) {
        // The login query is used once, for the first window presented. Later windows show all
        // records.
        if (_loginQuery != null) {
            MOMCQueryDatabaseView.submitQueryForDocument(docWin.getWindowController(),
                                                       false,
                                                       _loginQuery);
            _loginQuery = null;
        }
        else {
            MOMCAllRecordsDatabaseView.submitAllRecordsQueryForDocument(docWin.getWindowController(),
                                                                  false);
        }
    }

    /**
    * Hook for selecting the record with the given ID; does nothing here.
    */
    protected void selectRecordWithID(long id) {
    }

    protected boolean shouldLimitFieldsToFetch() {
        Preferences     prefsNode = getDocumentPreferences();

        return prefsNode.getBoolean("limitFetchFields",false);
    }

    /**
    * Updates the app with the passed-in connection.
    */
    protected void updateApplicationWithConnection(MOMCConnectionInterface  connection) {
        // No update is fetched for a missing or placeholder connection.
        if (connection == null || (connection instanceof MOMCNullConnection)) {
            return;
        }

        MOMCAppUpdater      updater = merlinApplication().applicationUpdater();

        try {
            // Hostname lookup failure only logs the error and skips the update.
            updater.acquireUpdateFromServer(InetAddress.getByName(connection.serverInfo().networkAddress()));
        }
        catch (UnknownHostException uke) {
            uke.printStackTrace();
        }
    }


    //////////
    //
    // MODocRealm overrides
    //
    //////////

    /**
    * Returns an undo manager instance for use by this document.
    */
    protected MOUndoManager createUndoManager() {
        // The undo manager is kept so terminate() can shut it down.
        _undoManager = new MOMCDocumentUndoManager(this);
        return _undoManager;
    }

    /**
    * Overridden to do nothing.
    */
    protected void deferPresentUI() {
    }

    /**
    * Helper method for setting the title of all connection
    * document windows to the passed-in name. */
    protected void setTitleOfDocumentWindows(String name) {
        MOWindow[] docWins = docWindows();
        for (int i=0; i<docWins.length; i++) {
            if (MOMCConnectionDocWindow.class.isInstance(docWins[i])) {
                docWins[i].setTitle(name);
            }
        }
    }


    //////////
    //
    // _FailedToSaveSheetController
    //
    //////////

    /**
    * Inner class used to represent an alert sheet displayed when a save fails.
    */
    private class _FailedToSaveSheetController
        extends    MOMCErrorSheetController
    {

        ///////////
        //
        // Ivars
        //
        ///////////

        /** The set of ids which caused the last error, if any. */
        private Set _lastErrorIds;


        ///////////
        //
        // Methods
        //
        ///////////

        /**
        * Initializes and makes the default button hide the sheet.
        */
        public _FailedToSaveSheetController() {
            super(MOMCConnectionDocRealm.this);
            // The default button only hides the sheet. It does not clear the remembered IDs, so
            // the same failure stays suppressed.
            defaultButton().addActionListener(new ActionListener() {

                                            public void actionPerformed(ActionEvent     ae) {
                                                hideSheet();
                                            }
                                        });
        }

        /**
        * Resets the receiver to its initial ready-to-use state.
        */
        public void reset() {
            _lastErrorIds = null;
        }

        /**
        * Presents a modal error alert sheet describing the save error which
        * resulted when attempting to save the records with the passed in IDs.
        * The sheet is not displayed and false returned if the passed
        * in set of affected ids caused the previous save error notification.
        */
        public boolean  presentErrorForNewIds(long[]    failedIds,
                                              long[]    affectedIds)
                                                throws MOInvalidStateException
        {
            Set                 affectedIdsSet = _getSetForIds(affectedIds);

            // A repeat of the same set of affected IDs, in any order, is suppressed until reset()
            // clears the memory. For example, {5,7} after {7,5} is not shown again.
            if (_lastErrorIds != null && _lastErrorIds.equals(affectedIdsSet)) {
                return false;
            }

            MOMCConnectionDocWindow     window = mainWindow();

            window.toFront();
            setTitleText(uiRealm().localizer().localize
                                                (this,ERROR_SAVING_RECORDS_TITLE));
            setMessageText(_getMessageForIds(failedIds));
            // The IDs are recorded before the sheet is presented, so a duplicate notification that
            // arrives while the sheet is opening is filtered out.
            _lastErrorIds = affectedIdsSet;
            presentSheet(window.getRootPane());
            return true;
        }


        ///////////
        //
        // Private methods
        //
        ///////////

        /**
        * Returns an appropriate message for the given set of IDs.
        */
        private String  _getMessageForIds(long[]    ids) {
            StringBuffer    buffer = new StringBuffer(256);

            // A single ID, or none at all, uses the singular wording. With no IDs the message ends
            // after the prefix.
            if (ids.length > 1) {
                buffer.append(uiRealm().localizer().localize
                                ( this,
                                  FAILED_TO_SAVE_THESE_RECORDS_TEXT));
                for (int i = 0;i < ids.length;i++) {
                    // Each ID is followed by a space, so the text ends with a trailing space. For
                    // example, 3 and 9 give "…IDs: 3 9 ".
                    buffer.append((ids[i]) + " ");
                }
            }
            else {
                buffer.append(uiRealm().localizer().localize
                                ( this,
                                  FAILED_TO_SAVE_THIS_RECORD_TEXT));
                if (ids.length > 0) {
                    buffer.append(ids[0] + "");
                }
            }
            return buffer.toString();
        }

        /**
        * Returns a set containing the given IDs.
        */
        private Set     _getSetForIds(long[]    ids) {
            Set retVal = new HashSet(ids.length);

            for (int i = 0;i < ids.length;i++) {
                retVal.add(new Long(ids[i]));
            }
            return retVal;
        }

    }   // End _FailedToSaveSheetController inner class definition


    //////////
    //
    // Private methods
    //
    //////////

    /**
    * Sets this object up.
    */
    private void _init() {

        //
        // Register for various notifications interesting to us...
        //
        notificationManager().addListener(this);

        //
        // Make sure context menus work in text components...
        //
        _textCompContextSupport =
            new MOMCTextComponentContextualMenuSupport(this);
    }

    /**
    * Returns the failed to save sheet controller, creating it
    * if necessary.
    */
    private _FailedToSaveSheetController  _getFailedToSaveSheetController() {
        if (_failedToSaveController == null) {
            _failedToSaveController = new _FailedToSaveSheetController();
        }
        return _failedToSaveController;
    }


    //////////
    //
    // Ivars
    //
    //////////

    /** Contextual menu support for text components in this document. */
    private MOMCTextComponentContextualMenuSupport  _textCompContextSupport;

    /** The database connection associated with this document. */
    private MOMCConnectionInterface _connection;

    /** The document's preferences manager. */
    private MOMCPreferencesManager                   _prefsManager = null;

    /** A controller for this document's preferences window. */
    private MOMCPreferencesWindowController          _prefsWindowController;

    /** This document's record save controller. */
    private MOMCSaveController      _saveController;

    /** The task runner for this document. */
    private MOTaskRunner            _taskRunner;

    /** The document's undo/redo manager. */
    private MOMCDocumentUndoManager _undoManager;

    /** Controller for the prefs sheet used to set unit prefs for this document. */
    private MOMCUnitPreferencesController   _unitPrefsController;

    /** The auto-complete database for this document. */
    private MOMCFieldAutoCompleteDatabase   _autoCompleteDb;

    /** Controller for error messages displayed to the user. */
    private MOMessagePanelController            _errorPanelController;

    /** Controller for "failed to save" messages displayed to the user. */
    private _FailedToSaveSheetController        _failedToSaveController;

    /** Controller for logout warning sheets. */
    private MOMCOptionalWarningMessagePanelController   _logoutWarningController;

    /** Controller for messages displayed to the user. */
    private MOMessagePanelController            _msgPanelController;

    /** If not null, login query to put up when the UI is presented. */
    private MOMCQueryInterface                      _loginQuery;

}   // End MOMCConnectionDocRealm class definition
