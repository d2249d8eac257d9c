package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

public abstract class MOMCAbstractCollectionsAdminWindowController
        extends MOUIRealmOwner {

    //==========================================================================
    // INITIALIZERS
    //==========================================================================

    public MOMCAbstractCollectionsAdminWindowController(
                 MOMCConnectionDocRealm docRealm,
                 Preferences rootCollectionsPrefs) {
        // initialize() runs from the constructor, so createCollectionsAdminPanel and
        // createCollectionsAdminPanelController run before subclass fields are initialized.
        super(docRealm);
        _init(rootCollectionsPrefs);
    }

    //==========================================================================
    // ABSTRACT METHODS
    //==========================================================================

    public abstract MOMCAbstractCollectionsAdminPanel
            createCollectionsAdminPanel();
    public abstract MOMCAbstractCollectionsAdminPanelController
            createCollectionsAdminPanelController(
                        MOMCAbstractCollectionsAdminPanel panel);

    //==========================================================================
    // BUSINESS METHODS
    //==========================================================================

    //      createCollectionsAdminWindow
    //-------------------------------------------------------------------------
    // Create an instance of a MOWindow that is suited to host the view
    // that we will manage.  This method will create the MOWindow.  It
    // will not create the view and place it into the MOWindow.  That is
    // the job of the method: getAdminWindow, below.
    //
    // This method may be overriden in subclasses to provide a custom
    // window, if necessary.
    //
    // @return a MOWindow that is able to host a collections admin view.

    public MOWindow createCollectionsAdminWindow() {
        return createCollectionsAdminWindow(null);
    }

    public MOWindow createCollectionsAdminWindow(String prefsName) {
        MOWindow retVal =
            connectionDocRealm().createDocWindowOfClass(MOWindow.class);

        // Centres a 400x400 window on the main window. For example, main bounds (100, 50, 800,
        // 600) give x = 100 + 400 - 200 = 300 and y = 50 + 300 - 200 = 150.
        final int w = 400, h = 400;
        MOWindow mainWin = connectionDocRealm().mainWindow();
        Rectangle b = mainWin.getBounds();
        retVal.setBounds(b.x + b.width/2 - w/2, b.y + b.height/2 - h/2, w, h);

        if (prefsName == null) {
            // Set the preferences name for this window equal to the class
            // name of this AdminWindowController without any package info.
            prefsName = getClass().getName();
            // This strips the package. If there is no '.', lastIndexOf returns -1 and the whole
            // name is kept.
            prefsName = prefsName.substring(prefsName.lastIndexOf('.')+1);
        }
        retVal.setName(prefsName);

        retVal.setDelegate(this);

        return retVal;
    }

    //      connectionDocRealm
    //-------------------------------------------------------------------------
    // Return the MOMCConnectionDocRealm.  This is a strongly-typed convenience
    // method for "(MOMCConnectionDocRealm) uiRealm();"

    public MOMCConnectionDocRealm connectionDocRealm() {
        // The cast holds because the constructor only accepts an MOMCConnectionDocRealm.
        return ((MOMCConnectionDocRealm) uiRealm());
    }

    //      connection
    //-------------------------------------------------------------------------
    // Return the connection of our MOMCConnectionDocRealm.

    public MOMCConnectionInterface connection() {
        return connectionDocRealm().connection();
    }

    //      getRootPreferences
    //-------------------------------------------------------------------------

    public Preferences getRootPreferences() { return _rootCollectionsPrefs; }

    //      getAdminPanelController
    //-------------------------------------------------------------------------

    public MOMCAbstractCollectionsAdminPanelController
            getAdminPanelController() {
        return _adminPanelController;
    }

    //      getAdminPanel
    //-------------------------------------------------------------------------
    // Getter for the collections admin panel that this
    // AdminWindowController owns.  If the AdminPanel does not yet exist,
    // it will be created.

    public MOMCAbstractCollectionsAdminPanel getAdminPanel() {
        if (_adminPanel == null) {
            _adminPanel = createCollectionsAdminPanel();
        }
        return _adminPanel;
    }

    //      getAdminWindow
    //-------------------------------------------------------------------------
    // Return the MOWindow that this Collections Admin window controller
    // manages.  A new window is created if we have not created it
    // previously.

    public MOWindow getAdminWindow() {
        if (_adminWindow == null) {
            _adminWindow = createCollectionsAdminWindow();
            // The same panel instance is reused as the content pane of each new window after a
            // close.
            _adminWindow.setContentPane(getAdminPanel());
            _adminWindow.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent we) {
                    // Forget the closed window so that a new one is
                    // created the next time it is requested.
                    _adminWindow = null;
                }
            });
        }
        return _adminWindow;
    }

    //==========================================================================
    // HELPERS
    //==========================================================================

    //      initialize
    //-------------------------------------------------------------------------
    // Perform any necessary initialization.

    protected void initialize() {
        // The panel is created here, at construction time, before any window exists.
        setAdminPanelController(
                    createCollectionsAdminPanelController(
                                getAdminPanel()));
    }

    //      setAdminPanelController
    //-------------------------------------------------------------------------

    protected void setAdminPanelController(
                    MOMCAbstractCollectionsAdminPanelController c) {
        _adminPanelController = c;
    }

    //      _init
    //-------------------------------------------------------------------------

    private void _init(Preferences rootCollectionsPrefs) {
        _rootCollectionsPrefs = rootCollectionsPrefs;
        initialize();
    }

    //==========================================================================
    // MEMBER VARIABLES
    //==========================================================================

    private MOMCAbstractCollectionsAdminPanel           _adminPanel;
    private MOMCAbstractCollectionsAdminPanelController _adminPanelController;
    private MOWindow                                    _adminWindow;
    private Preferences                                 _rootCollectionsPrefs;

}
