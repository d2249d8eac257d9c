/*
 * Built either from an existing server collections node or from a bare name whose server object is
 * attached later. When a server operation fails, it asks its parent group to reload.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsItemNode;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

/**
 * MOMCProjectsItemNode instances represent items (leaf nodes) in the
 * MOMCProjectsEditorTree.
 *
 */
public class MOMCProjectsItemNode extends MOMCAbstractCollectionsItemNode {


    public MOMCProjectsItemNode(
                    MOUIRealm uiRealm,
                    MOMCCollectionsNodeInterface node,
                    MOMCCollectionsNodeListenerInterface masterListener) {
        super(uiRealm, node, masterListener);
        _init();
    }

    public MOMCProjectsItemNode(
                    MOUIRealm uiRealm,
                    String name,
                    MOMCCollectionsNodeListenerInterface masterListener) {
        super(uiRealm, name, masterListener);
        _init();
    }

    /**
     * Error handler for exceptions thrown from the underlying Merlin server
     *
     * @param ex the exception that occurred
     */
    public void errorOccurredDuringProcessing(Exception ex) {
        // Reloading the parent's children brings this item and its siblings back in line with the
        // server after the failure. A null parent, or one that is not a group node, fails the
        // instanceof test, and then nothing happens.
        Object parent = getParent();
        if (parent instanceof MOMCAbstractCollectionsGroupNode)
            ((MOMCAbstractCollectionsGroupNode)parent).updateChildren();
    }

    private void _init() {
    }
}
