/*
 * Supplies the collections admin window with its saved-search parts: a query admin panel, a
 * matching panel controller, a localized window title and a recent-query selector dialog
 * controller. The selector is built on first request and then reused, and the panel controller
 * receives that same instance. The constructor stores the tree model resources, transfer handler,
 * parameter set controller and query activator, then runs initialize. initialize is guarded, so
 * the superclass setup runs only once those fields are in place.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanel;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanelController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminWindowController;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParameterSetController;

import java.util.prefs.Preferences;

public class MOMCQueriesAdminWindowController
    extends MOMCAbstractCollectionsAdminWindowController
{
    // key for localizing window title
    public static final String QUERY_ADMIN_TITLE = "Saved Search Management";

    private MOMCQueriesTransferHandler _xferHandler;
    private boolean _isInitialized;
    private MOMCRecentQuerySelectorDialogController _recentQuerySelector;
    private MOMCQueryParameterSetController _queryParamSetController;
    private MOMCQueriesTreeModelResources _treeModelResources;
    private MOMCQueriesEditorController.QueryActivator _queryActivator;

    public MOMCQueriesAdminWindowController(MOMCConnectionDocRealm docRealm,
                                            MOMCQueriesTreeModelResources treeModelResources,
                                            Preferences queryPrefsRoot,
                                            MOMCQueriesTransferHandler xferHandler,
                                            MOMCQueryParameterSetController pSetController,
                                            MOMCQueriesEditorController.QueryActivator queryActivator) {
        super(docRealm, queryPrefsRoot);
        _init(treeModelResources, xferHandler, pSetController, queryActivator);
    }
    /**
     * Built on first use from the doc realm, the stored parameter set controller and the admin
     * window, then reused for every later call.
     */
    public MOMCRecentQuerySelectorDialogController getRecentQuerySelector() {
        if (_recentQuerySelector==null)
            _recentQuerySelector = createRecentQuerySelector(connectionDocRealm(), _queryParamSetController);
        return _recentQuerySelector;
    }
    public MOMCAbstractCollectionsAdminPanel createCollectionsAdminPanel() {
        return new MOMCQueriesAdminPanel(uiRealm(), _xferHandler);
    }
    /**
     * The cast relies on panel having come from createCollectionsAdminPanel; this call may be the
     * one that first builds the recent-query selector.
     */
    public MOMCAbstractCollectionsAdminPanelController createCollectionsAdminPanelController(MOMCAbstractCollectionsAdminPanel panel){
        return new MOMCQueriesAdminPanelController(uiRealm(), connection(),
                                                   _treeModelResources, (MOMCQueriesAdminPanel) panel, getRootPreferences(), getRecentQuerySelector(),
                                                   _queryActivator);
    }
    /**
     * The superclass creates the window under the name "QueryAdminWin", and the title is then set
     * to the localized form of QUERY_ADMIN_TITLE.
     */
    public MOWindow createCollectionsAdminWindow() {
        MOWindow retVal = super.createCollectionsAdminWindow("QueryAdminWin");
        retVal.setTitle(uiRealm().localizer().localize(this, QUERY_ADMIN_TITLE));
        return retVal;
    }
    protected void initialize() {
        // Skips the superclass setup until _init has stored every collaborator, so that setup
        // never sees null fields.
        if (_isInitialized)
            super.initialize();
    }
    /**
     * Reached only through getRecentQuerySelector; a subclass may override it to return a
     * different selector.
     */
    protected MOMCRecentQuerySelectorDialogController createRecentQuerySelector(MOMCConnectionDocRealm docRealm, 
                                                                                MOMCQueryParameterSetController pSetController){
        return new MOMCRecentQuerySelectorDialogController(docRealm, pSetController, getAdminWindow());
    }
    private void _init(MOMCQueriesTreeModelResources treeModelResources, 
                       MOMCQueriesTransferHandler xferHandler,
                       MOMCQueryParameterSetController pSetController,
                       MOMCQueriesEditorController.QueryActivator queryActivator) {
        _treeModelResources = treeModelResources;
        _xferHandler = xferHandler;
        _queryParamSetController = pSetController;
        _queryActivator = queryActivator;
        // The flag is set after all four fields are assigned, so the initialize call below is the
        // first one that reaches super.initialize.
        _isInitialized = true;
        initialize();
    }
} // end of MOMCQueriesAdminWindowController class
