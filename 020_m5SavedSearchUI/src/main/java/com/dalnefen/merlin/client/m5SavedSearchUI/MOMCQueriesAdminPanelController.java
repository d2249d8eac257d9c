/*
 * Builds the two saved-search editor controllers for the admin panel: the primary one shows the
 * connection's user queries group and the secondary one its shared queries group. Each editor
 * controller receives the tree model resources, the recent-query selector dialog controller and
 * the query activator passed in at construction. The filtered tree controller pairs an editor
 * controller with a new filter combo box controller. The constructor stores these collaborators
 * before asking for either editor controller, because the create methods read them.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanelController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainerController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractFilteredTreeController;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsTreeModelResourcesInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.prefs.Preferences;

public class MOMCQueriesAdminPanelController
    extends MOMCAbstractCollectionsAdminPanelController
{
    private MOMCCollectionsTreeModelResourcesInterface _treeModelResources;
    /**
     * Handed unchanged to every editor controller this class creates.
     */
    private MOMCQueriesEditorController.QueryActivator _queryActivator;
    private MOMCRecentQuerySelectorDialogController _recentQuerySelector;

    public MOMCQueriesAdminPanelController(MOUIRealm uiRealm,
                                           MOMCConnectionInterface connection,
                                           MOMCQueriesTreeModelResources treeModelResources,
                                           MOMCQueriesAdminPanel panel,
                                           Preferences queryRootPrefs,
                                           MOMCRecentQuerySelectorDialogController recentQuerySelector,
                                           MOMCQueriesEditorController.QueryActivator queryActivator) {
        super(uiRealm, connection, panel, queryRootPrefs);
        _init(treeModelResources, recentQuerySelector, queryActivator);
    }

    public MOMCRecentQuerySelectorDialogController getRecentQuerySelector() {
        return _recentQuerySelector;
    }

    /**
     * Builds the controller for the panel's primary editor and sets its current tree model to the
     * one the tree model resources hold for the user queries group of the connection's query
     * collections root.
     */
    public MOMCAbstractCollectionsContainerController createPrimaryEditorController() {
        MOMCQueriesEditorController
            retVal = new MOMCQueriesEditorController(uiRealm(), connection(),
                                                     getTreeModelResources(),
                                                     getAdminPanel().getPrimaryEditor(), 
                                                     getRecentQuerySelector(),
                                                     _queryActivator);
        // the treeModel doesn't naturally popupate with data, so add in the user queries tree itself
        retVal.setCurrentTreeModel(getTreeModelResources().
                                   getTreeModelForCollectionsGroup(connection().getQueryCollectionsRoot().
                                                                   getUserQueries()));
        
        return retVal;
    }
    /**
     * Same wiring as the primary controller, but the tree model comes from the shared queries
     * group instead of the user queries group.
     */
    public MOMCAbstractCollectionsContainerController createSecondaryEditorController() {
        MOMCQueriesEditorController
            retVal = new MOMCQueriesEditorController(uiRealm(), connection(), 
                                                     getTreeModelResources(),
                                                     getAdminPanel().getSecondaryEditor(), 
                                                     getRecentQuerySelector(),
                                                     _queryActivator);
        retVal.setCurrentTreeModel(getTreeModelResources().
                                   getTreeModelForCollectionsGroup(connection().getQueryCollectionsRoot().
                                                                   getSharedQueries()));
        return retVal;
    }
    /**
     * The cast holds only for editor controllers made by the two create methods above; each call
     * also creates a new filter combo box controller.
     */
    public MOMCAbstractFilteredTreeController createFilteredTreeControllerForEditorController(MOMCAbstractCollectionsContainerController editorContainerController) {
        return new MOMCQueriesFilteredTreeController((MOMCQueriesEditorController) editorContainerController,
                                                     new MOMCQueriesFilterComboBoxController(uiRealm(), connection()));
    }
    public MOMCCollectionsTreeModelResourcesInterface getTreeModelResources() {
        return _treeModelResources;
    }
    private void _init(MOMCQueriesTreeModelResources treeModelResources,
                       MOMCRecentQuerySelectorDialogController recentQuerySelector,
                       MOMCQueriesEditorController.QueryActivator queryActivator) {
        // All three fields must be assigned before the editor controllers are requested, since the
        // create methods read each of them.
        _treeModelResources = treeModelResources;
        _recentQuerySelector = recentQuerySelector;
        _queryActivator = queryActivator;
        // Requesting both editor controllers here means neither is asked for while the fields
        // above are still null.
        getPrimaryEditorController();
        getSecondaryEditorController();
    }
} // end of MOMCQueriesAdminPanelController class
