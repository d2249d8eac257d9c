/*
 * Projects version of the collections admin panel, where both the primary and the secondary editor
 * are project containers sharing one transfer handler. Inherited initialization is held back until
 * that handler has been stored.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsAdminPanel;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;

public class MOMCProjectsAdminPanel extends MOMCAbstractCollectionsAdminPanel
{
    private boolean _isInitialized;

    private MOMCProjectsTransferHandler _xferHandler;

    public MOMCProjectsAdminPanel
        (MOUIRealm uiRealm, MOMCProjectsTransferHandler xferHandler)
    {
        super(uiRealm);
        _init(xferHandler);
    }

    public MOMCAbstractCollectionsContainer createPrimaryEditor()
    {
        return new MOMCProjectsContainer(uiRealm(), _xferHandler);
    }

    public MOMCAbstractCollectionsContainer createSecondaryEditor()
    {
        return new MOMCProjectsContainer(uiRealm(), _xferHandler);
    }

    /**
     * Runs the inherited setup only once _isInitialized is true. Any earlier call, including one
     * from the superclass constructor, is ignored, so the editors are created with _xferHandler
     * already set.
     */
    protected void initialize()
    {
        if (_isInitialized) {
            super.initialize();
        }
    }

    private void _init(MOMCProjectsTransferHandler xferHandler)
    {
        _xferHandler = xferHandler;
        _isInitialized = true;
        initialize();
    }
}
