/*
 * Connects the projects admin panel to two project editor controllers. The primary one shows the
 * tree model of the user's projects and the secondary one shows the shared projects, both taken
 * from the connection's project collections root and the tree model resources. Each editor gets a
 * filtered tree controller with its own filter combo box controller. Both editor controllers are
 * requested as soon as the fields are set.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanelController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainerController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractFilteredTreeController;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsTreeModelResourcesInterface;

import java.util.prefs.Preferences;

public class MOMCProjectsAdminPanelController
    extends MOMCAbstractCollectionsAdminPanelController
{
    private MOMCCollectionsTreeModelResourcesInterface _treeModelResources;
    private MOMCDatabaseViewWindowControllerInterface _winController;

    public MOMCProjectsAdminPanelController
        (MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface
         winController, MOMCProjectsTreeModelResources treeModelResources,
         MOMCProjectsAdminPanel panel, Preferences projectRootPrefs)
    {
        // The connection given to the superclass is taken from the window controller; resources
        // are accepted only as the projects type but stored through the general interface.
        super(uiRealm, winController.connection(), panel, projectRootPrefs);
        _init(winController, treeModelResources);
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return _winController;
    }

    public MOMCAbstractCollectionsContainerController
        createPrimaryEditorController()
    {
        MOMCProjectsEditorController retVal = new MOMCProjectsEditorController
            (uiRealm(), getWindowController(), getTreeModelResources(), 
             getAdminPanel().getPrimaryEditor());
        retVal.setCurrentTreeModel(getTreeModelResources()
                                   .getTreeModelForCollectionsGroup
                                   (connection().getProjectCollectionsRoot()
                                    .getUserProjects()));
        return retVal;
    }

    public MOMCAbstractCollectionsContainerController
        createSecondaryEditorController()
    {
        MOMCProjectsEditorController retVal = new MOMCProjectsEditorController
            (uiRealm(), getWindowController(), getTreeModelResources(), 
             getAdminPanel().getSecondaryEditor());
        retVal.setCurrentTreeModel(getTreeModelResources()
                                   .getTreeModelForCollectionsGroup
                                   (connection().getProjectCollectionsRoot()
                                    .getSharedProjects()));
        return retVal;
    }

    public MOMCAbstractFilteredTreeController 
        createFilteredTreeControllerForEditorController
        (MOMCAbstractCollectionsContainerController editorController)
    {
        // The cast means editorController must be a MOMCProjectsEditorController, such as one made
        // by the two create methods here; every call builds a new filter combo box controller.
        return new MOMCProjectsFilteredTreeController
            ((MOMCProjectsEditorController)editorController, 
             new MOMCProjectsFilterComboBoxController
             (uiRealm(), connection()));
    }

    public MOMCCollectionsTreeModelResourcesInterface getTreeModelResources()
    {
        return _treeModelResources;
    }

    /**
     * The editor controllers read the window controller and the tree model resources, so both
     * fields are assigned before the two getters run.
     */
    private void _init(MOMCDatabaseViewWindowControllerInterface winController,
                       MOMCProjectsTreeModelResources treeModelResources) {
        _winController = winController;
        _treeModelResources = treeModelResources;

        // Create the two editor controllers up front
        getPrimaryEditorController();
        getSecondaryEditorController();
    }
}
