/*
 * The collections container for the projects panel, with localized header and button tooltip texts
 * for projects and project groups, and an editor tree built around the transfer handler it was
 * given. Initialization is held back until that handler has been stored.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;

public class MOMCProjectsContainer extends MOMCAbstractCollectionsContainer {

    private boolean _isInitialized;
    private MOMCProjectsTransferHandler _xferHandler;


    public MOMCProjectsContainer(MOUIRealm uiRealm, MOMCProjectsTransferHandler xferHandler) {
        super(uiRealm);
        _init(xferHandler);
    }

    /** @override **/
    public MOMCAbstractCollectionsTree createCollectionsTree() {
        return new MOMCProjectsEditorTree(uiRealm(), _xferHandler);
    }

    /** @override **/
    public String getHeaderLabelText() {
        return uiRealm().localizer().localize(this, "Projects");
    }

    /** @override **/
    public String getAddButtonToolTip() {
        return uiRealm().localizer().localize(this, "New project");
    }

    /** @override **/
    public String getRemoveButtonToolTip() {
        return uiRealm().localizer().localize(this, "Delete");
    }

    /** @override **/
    public String getAddGroupButtonToolTip() {
        return uiRealm().localizer().localize(this, "New project group");
    }

    /** @override **/
    protected void initialize() {
        // While the superclass constructor runs, _isInitialized is still false, so a call made
        // from there does nothing. The one real pass runs from _init after _xferHandler is set, so
        // anything that initialize() triggers, such as building the tree, sees the handler.
        if (_isInitialized)
            super.initialize();
    }

    private void _init(MOMCProjectsTransferHandler xferHandler) {
        _xferHandler = xferHandler;
        _isInitialized = true;
        initialize();
    }
}
