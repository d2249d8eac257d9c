/*
 * Saved-search version of the collections container: it creates a tree that uses the given
 * transfer handler, and it supplies localized header and button tooltip texts. The superclass
 * setup is held back until the handler is stored.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;

public class MOMCQueriesContainer
    extends MOMCAbstractCollectionsContainer {

    private MOMCQueriesTransferHandler _xferHandler;
    private boolean _isInitialized;

    public MOMCQueriesContainer(MOUIRealm uiRealm, 
                                MOMCQueriesTransferHandler xferHandler) {

        super(uiRealm);
        _init(xferHandler);
    }
    /**
     * Each call makes a new tree bound to _xferHandler, which stays null until _init runs.
     */
    public MOMCAbstractCollectionsTree createCollectionsTree() {
        return new MOMCQueriesEditorTree(uiRealm(), _xferHandler);
    }
    public String getHeaderLabelText() {
        // These strings act as keys that the realm's localizer translates, with this container
        // passed as context.
        return uiRealm().localizer().localize(this, "Saved Searches");
    }
    public String getAddButtonToolTip() {
        return uiRealm().localizer().localize(this, "New saved search");
    }
    public String getRemoveButtonToolTip() {
        return uiRealm().localizer().localize(this, "Delete");
    }
    public String getAddGroupButtonToolTip() {
        return uiRealm().localizer().localize(this, "New saved search group");
    }
    protected void initialize() {
        // Calls made before _init sets the flag are skipped, so the superclass setup runs only
        // after _xferHandler is set.
        if (_isInitialized)
            super.initialize();
    }
    private void _init(MOMCQueriesTransferHandler xferHandler) {
        _xferHandler = xferHandler;
        _isInitialized = true;
        initialize();
    }
} // end of MOMCQueriesContainer class
