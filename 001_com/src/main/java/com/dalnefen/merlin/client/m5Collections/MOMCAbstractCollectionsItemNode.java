package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

/**
 * A leaf node. It never has or allows children, and loading is a no-op.
 */
public abstract class MOMCAbstractCollectionsItemNode extends MOMCAbstractCollectionsNode {

    //==========================================================================
    // INITIALIZERS
    //==========================================================================

    public MOMCAbstractCollectionsItemNode(MOUIRealm uiRealm,
                                       MOMCCollectionsNodeInterface node,
                                       MOMCCollectionsNodeListenerInterface masterListener) {
        super(uiRealm, node, masterListener);
        _init();
    }

    //------------------------------------------------------------------------------

    public MOMCAbstractCollectionsItemNode(MOUIRealm uiRealm, String name,
                                           MOMCCollectionsNodeListenerInterface masterListener) {
        // A name-only item has no collections node, so anything reading getCollectionsNode() gets
        // null.
        super(uiRealm, null, masterListener);
        _init();
        // The name is set after _init, so the label is in place once construction returns.
        setUserObject(name);
    }

    //==========================================================================
    // OVERRIDDEN METHODS
    //==========================================================================
    //      loadChildren()
    //------------------------------------------------------------------------------
    // Leaf nodes don't have children, so there's nothing to do.

    public void loadChildren() {}

    //      getAllowsChildren
    //-------------------------------------------------------------------------
    // Test to see if the receiver allows children nodes at the current
    // time.  Since this node is not a MOMCAbstractCollectionsGroupNode,
    // it will never allow children.

    public boolean getAllowsChildren() { return false; }

    //      isLeaf
    //-------------------------------------------------------------------------
    // Items are always leaves.  Note that isLeaf is not equivalent to
    // !allowsChildren.

    public boolean isLeaf() { return true; }

    //==========================================================================
    // EXPERIMENTAL METHODS
    //==========================================================================

    //      _init
    //------------------------------------------------------------------------------

    private void _init() {
    }

}
