/*
 * Gives the collections admin panel two saved-search containers built alike and sharing one
 * transfer handler, and holds back the superclass setup until that handler is stored.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanel;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;

public class MOMCQueriesAdminPanel
    extends MOMCAbstractCollectionsAdminPanel {
    private boolean _isInitialized;
    private MOMCQueriesTransferHandler _xferHandler;

    public MOMCQueriesAdminPanel(MOUIRealm uiRealm,
                                 MOMCQueriesTransferHandler xferHandler) {
        super(uiRealm);
        _init(xferHandler);
    }
    public MOMCAbstractCollectionsContainer createPrimaryEditor() {
        return new MOMCQueriesContainer(uiRealm(), _xferHandler);
    }
    /**
     * Built the same way as the primary editor, so both editors hold the same _xferHandler
     * instance.
     */
    public MOMCAbstractCollectionsContainer createSecondaryEditor() {
        return new MOMCQueriesContainer(uiRealm(), _xferHandler);
    }
    protected void initialize() {
        // Any call made before _init sets the flag does nothing, so the superclass setup never
        // runs while _xferHandler is still null.
        if (_isInitialized)
            super.initialize();
    }
    private void _init(MOMCQueriesTransferHandler xferHandler) {
        _xferHandler = xferHandler;
        _isInitialized = true;
        initialize();
    }
} // end of MOMCQueriesAdminPanel class
