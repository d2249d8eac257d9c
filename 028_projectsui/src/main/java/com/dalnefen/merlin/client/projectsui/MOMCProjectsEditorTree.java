package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

import java.awt.event.InputEvent;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree of projects and project groups with its own transfer handler and contextual menu;
 * double-click behaviour sends open-project messages.
 */
public class MOMCProjectsEditorTree
                extends MOMCAbstractCollectionsTree
                implements MOMCProjectsMessageConstants {

    private MOContextualMenuKit _contextKit;
    private boolean _isInitialized;
    private MOMCProjectsTransferHandler _xferHandler;

    public MOMCProjectsEditorTree(
                            MOUIRealm uiRealm,
                            MOMCProjectsTransferHandler xferHandler) {
        super(uiRealm);
        _init(xferHandler);
    }


    /**
     * Returns the handler given to the constructor; during superclass construction this is still
     * null.
     */
    public TransferHandler createTransferHandler() {
        return _xferHandler;
    }


    /**
     * Set the tree's cell renderer's icons. Only a DefaultTreeCellRenderer
     * is configured this way.
     */
    /** @override **/
    public void configureCellRendererIcons(TreeCellRenderer renderer) {
        if (DefaultTreeCellRenderer.class.isInstance(renderer)) {
            DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer)renderer;
            // set the leaf icon only, since the child icons should be Project Groups
            dr.setLeafIcon(new ImageIcon(uiRealm().resourceManager().getImageResourceWithName(
                                                        this, "ProjectsIcon16")));
        }
    }


    /** @override **/
    public MOContextualMenuKit createContextualMenuKit() {
        // Each call makes a new kit; pass it to setContextualMenuKit so the old one gets disposed.
        return new MOContextualMenuKit(uiRealm(), this, "project");
    }


    /** @override **/
    public MOContextualMenuKit getContextualMenuKit() {
        return _contextKit;
    }


    /** @override **/
    public void setContextualMenuKit(MOContextualMenuKit kit) {
        // Setting the same kit again is a no-op, so the current kit is not disposed while still in
        // use.
        if (kit != _contextKit) {
            if (_contextKit != null)
                _contextKit.dispose();
            _contextKit = kit;
        }
    }


    /**
     * Opens the selected item(s) [projects] in either the current window or
     * in a new window (if the alt/option key is down).
     *
     * @param sender the sender of the message.
     * @override
     */
    public void activateSelection(Object sender) {
        boolean useAlternate = false;

        // Only input events carry modifiers; any other sender always opens in the current window.
        if (InputEvent.class.isInstance(sender)) {
            InputEvent ie = (InputEvent) sender;
            useAlternate =
                ((ie.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0);
        }
        if (useAlternate)
            uiRealm().responderContext().rootContext().passMessageFrom(OPEN_PROJECT_IN_NEW_WINDOW_MESSAGE, this);
        else
            uiRealm().responderContext().rootContext().passMessageFrom(OPEN_PROJECT_MESSAGE, this);
    }


    /**
     * Returns true if the last component in the argument TreePath is
     * editable; false otherwise.
     * <P>
     * The user is prevented from manually editing the names of any projects
     * in a MOMCSubsetOfUserCollectionsNodesGroup group.
     *
     * @param path a TreePath instance.
     * @return true if the last component in the argument TreePath is
     * editable; false otherwise.
     */
    public boolean isPathEditable(TreePath path) {
        Object node = path.getLastPathComponent();

        // Projects whose parent group is a MOMCSubsetOfUserCollectionsNodesGroup are refused here;
        // all other paths defer to the superclass rule.
        if (MOMCAbstractCollectionsNode.class.isInstance(node)) {
            MOMCAbstractCollectionsNode parent
                    = (MOMCAbstractCollectionsNode)
                    ((MOMCAbstractCollectionsNode) node).getParent();

            if (parent != null) {
                MOMCCollectionsNodeInterface cNode
                                = parent.getCollectionsNode();

                if (MOMCSubsetOfUserCollectionsNodesGroup.class
                        .isInstance(cNode))
                    return false;  // it's not editable
            }
        }
        return super.isPathEditable(path);
    }

    /** @override **/
    protected void initialize() {
        // Same guard as in the container: skip the superclass's early call until the handler and
        // menu kit exist.
        if (_isInitialized)
            super.initialize();
    }

    private void _init(MOMCProjectsTransferHandler xferHandler) {
        _xferHandler = xferHandler;
        // The menu kit is created before initialize() so the superclass setup can find it.
        setContextualMenuKit(createContextualMenuKit());
        _isInitialized = true;
        initialize();
    }

}
