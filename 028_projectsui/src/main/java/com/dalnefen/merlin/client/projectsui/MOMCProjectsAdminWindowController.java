/*
 * Projects version of the collections admin window controller. It supplies the projects admin
 * panel, a panel controller wired to the database view window controller, the tree model resources
 * and the root preferences, and a window named "ProjectAdminWin" with a localized title. Inherited
 * initialization waits until all three fields are assigned.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanel;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanelController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminWindowController;

import java.util.prefs.Preferences;

public class MOMCProjectsAdminWindowController
    extends MOMCAbstractCollectionsAdminWindowController
{
    /**
     * The title of the project admin window
     */
    public static final String PROJECT_ADMIN_TITLE = "Project Administration";

    private MOMCProjectsTreeModelResources _treeModelResources;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOMCProjectsTransferHandler _xferHandler;
    private boolean _isInitialized;

    public MOMCProjectsAdminWindowController
        (MOMCDatabaseViewWindowControllerInterface winController,
         MOMCProjectsTreeModelResources treeModelResources, 
         Preferences projectPrefsRoot,
         MOMCProjectsTransferHandler xferHandler)
    {
        // The superclass gets the connection document realm derived from the window controller's
        // UI realm.
        super(MOMCConnectionDocRealm.connectionDocRealmForRealm
              (winController.uiRealm()), projectPrefsRoot);
        _init(winController, treeModelResources, xferHandler);
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return _winController;
    }

    public MOMCAbstractCollectionsAdminPanel
        createCollectionsAdminPanel()
    {
        return new MOMCProjectsAdminPanel(uiRealm(), _xferHandler);
    }

    public MOMCAbstractCollectionsAdminPanelController
        createCollectionsAdminPanelController(MOMCAbstractCollectionsAdminPanel panel)
    {
        // The panel is cast to MOMCProjectsAdminPanel, so it must be one built by
        // createCollectionsAdminPanel.
        return new MOMCProjectsAdminPanelController
            (uiRealm(), getWindowController(), _treeModelResources,
             (MOMCProjectsAdminPanel)panel, getRootPreferences());
    }

    public MOWindow createCollectionsAdminWindow()
    {
        MOWindow retVal = super.createCollectionsAdminWindow
            ("ProjectAdminWin");
        retVal.setTitle
            (uiRealm().localizer().localize(this, PROJECT_ADMIN_TITLE));
        return retVal;
    }

    /**
     * Calls made before _init sets the flag do nothing, so the inherited setup never runs with the
     * handler, resources or window controller still unset.
     */
    protected void initialize()
    {
        if (_isInitialized) {
            super.initialize();
        }
    }

    private void _init
        (MOMCDatabaseViewWindowControllerInterface winController,
         MOMCProjectsTreeModelResources treeModelResources,
         MOMCProjectsTransferHandler xferHandler)
    {
        _winController = winController;
        _treeModelResources = treeModelResources;
        _xferHandler = xferHandler;
        _isInitialized = true;
        initialize();
    }
}
