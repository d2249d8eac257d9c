/*
 * A group (folder) node in the projects tree. When it creates a child it makes project item nodes
 * or further group nodes. A new untitled project or folder is added to the tree at once, and a
 * background task then creates it on the server. When that task finishes, the server node is
 * attached on the Swing event thread. If creation fails, the root's cached collections data is
 * dropped and the branch from the top group down to this node reloads.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsItemNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCProjectGroupInterface;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public class MOMCProjectsGroupNode
                extends MOMCAbstractCollectionsGroupNode {

    /**
     * Localized before use, then made unique among the siblings, for new projects and new folders
     * respectively.
     */
    public static final String UNTITLED_ITEM_TEXT = "untitled project";
    public static final String UNTITLED_GROUP_TEXT = "untitled folder";

    public MOMCProjectsGroupNode(
                                MOUIRealm uiRealm,
                                MOMCCollectionsGroupInterface collectionsGroup,
                                MOMCCollectionsNodeListenerInterface masterListener,
                                boolean shouldLoadChildren) {
        super(uiRealm, collectionsGroup, masterListener, shouldLoadChildren);
        _init();
    }

    public MOMCProjectsGroupNode(
                                MOUIRealm uiRealm,
                                String name,
                                MOMCCollectionsNodeListenerInterface masterListener) {
        super(uiRealm, name, masterListener);
        _init();
    }

    /** @override **/
    public void errorOccurredDuringProcessing(Exception ex) {
        // invalidate any cached items loaded before the exception happened
        MOMCAbstractCollectionsNode node = getRoot();

        // Either the root or its collections node may be missing, for example while a new node is
        // still waiting for its server object. In that case there is no cache to drop and the step
        // is skipped.
        if (node != null) {
            MOMCCollectionsNodeInterface cNode = node.getCollectionsNode();

            if (cNode != null)
                cNode.invalidateCache();
        }

        // update the children of this group node and its ancestors
        haveAncestorsUpdateChildren(this); // will cause this node to reload
    }

    /** @override **/
    public MOMCAbstractCollectionsItemNode createChildItem(MOMCCollectionsNodeInterface collectionsNode) {
        return new MOMCProjectsItemNode(uiRealm(), collectionsNode, getMasterListener());
    }

    /** @override **/
    public MOMCAbstractCollectionsGroupNode createChildGroup(MOMCCollectionsGroupInterface collectionsGroup) {
        // A child group made from an existing server group is built with shouldLoadChildren true,
        // so its own contents are loaded as well.
        return new MOMCProjectsGroupNode(uiRealm(), collectionsGroup, getMasterListener(), true);
    }

    /** @override **/
    public MOMCProjectsGroupNode addNewUnitledGroup() {
        String untitledText = uiRealm().localizer().localize(
                                            this, UNTITLED_GROUP_TEXT);

        // The node is added to the tree before the server call is queued, so the folder appears at
        // once. It has only a name until __SetProjectNode attaches the server group. This group's
        // collections node must be a project group, or the cast below throws ClassCastException.
        untitledText = getUniqueVersionOfString(null, untitledText);
        MOMCProjectsGroupNode treeNode
            = new MOMCProjectsGroupNode(
                    uiRealm(), untitledText, getMasterListener());

        addChild(treeNode);
        //  make the actual groups on the Merlin Server
        getTaskRunner().addTask(new _BackgroundCreateProject(
                                        (MOMCProjectGroupInterface)
                                                getCollectionsNode(), treeNode));
        return treeNode;
    }

    /** @override **/
    public MOMCProjectsItemNode addNewUnitledProject() {
        String untitledText = uiRealm().localizer().localize(
                                        this, UNTITLED_ITEM_TEXT);

        // This path matches the group path above except for the node type. doWork looks at that
        // type to choose createChild over createGroup.
        untitledText = getUniqueVersionOfString(null, untitledText);
        MOMCProjectsItemNode treeNode
            = new MOMCProjectsItemNode(
                uiRealm(), untitledText, getMasterListener());

        addChild(treeNode);
        //  make the actual projects on the Merlin Server
        getTaskRunner().addTask(new _BackgroundCreateProject(
                                        (MOMCProjectGroupInterface)
                                                getCollectionsNode(), treeNode));
        return treeNode;
    }

    /**
     * Updates children for the entire branch starting at the argument
     * group node.
     *
     * @param groupNode MOMCAbstractCollectionsGroupNode instance.
     */
    protected void haveAncestorsUpdateChildren(
                                MOMCAbstractCollectionsGroupNode groupNode) {

        // The method recurses first and updates afterward, so the topmost group ancestor updates
        // first and the argument node updates last. For example, with root R above group A above
        // this node, the order is R, then A, then this node. A parent that is not a group node
        // ends the climb.
        TreeNode parent = groupNode.getParent();

        if (parent != null &&
            parent instanceof MOMCAbstractCollectionsGroupNode)
            haveAncestorsUpdateChildren(
                (MOMCAbstractCollectionsGroupNode) parent);
        groupNode.updateChildren();
    }

    /**
     * Background task that creates the actual Merlin project
     * for new items (whether project or group).
     */
    private class _BackgroundCreateProject extends MOMCAbstractCollectionsNode.BackgroundTask {
        /**
         * The parent group and the tree node are fixed when the task is queued.
         */
        private MOMCProjectGroupInterface _parentGroup;
        private MOMCAbstractCollectionsNode _treeNode;
        private String _name;

        public _BackgroundCreateProject(MOMCProjectGroupInterface parentGroup, MOMCAbstractCollectionsNode treeNode) {
            // The task is built as an adding operation on the enclosing group node, which is why
            // the qualified outer-instance super call is used.
            MOMCProjectsGroupNode.this.super(MOMCAbstractCollectionsNode.ADDING_OP);
            _parentGroup = parentGroup;
            _treeNode = treeNode;
            // The name is taken when the task is queued, so the server object is created under the
            // untitled name given at that point.
            _name = _treeNode.toString();
        }

        /**
         * {@inheritDoc}
         */
        /** @override **/
        public ErrorNotification getErrorNotificationObject() {
            return new MOMCAbstractCollectionsNode.ErrorNotification() {
                /** @override **/
                public void errorOccurredDuringProcessing(Exception ex) {
                    // Failures from either kind of creation are sent to the enclosing group node,
                    // which drops the cache and reloads its branch.
                    MOMCProjectsGroupNode.this.errorOccurredDuringProcessing(ex);
                }
            };
        }

        public MOMCProjectGroupInterface getParentGroup() {
            return _parentGroup;
        }

        public MOMCAbstractCollectionsNode getTreeNode() {
            return _treeNode;
        }

        /** @override **/
        public void doWork() throws MOMCException, MOMCCanceledException {
            String name = _name;
            MOMCCollectionsNodeInterface o;
            // An item node becomes a project through createChild. Any other node becomes a folder
            // through createGroup.
            if (MOMCProjectsItemNode.class.isInstance(_treeNode))
                o =
                    (MOMCCollectionsNodeInterface) getParentGroup().createChild(name);
            else
                o =
                    (MOMCCollectionsNodeInterface) getParentGroup().createGroup(name);

            // When the server returns no object, the tree node is left without one and nothing is
            // scheduled.
            if (o == null)
                return;
            // The node is attached through invokeLater because doWork runs as a background task,
            // and tree nodes must be changed on the Swing event thread.
            SwingUtilities.invokeLater(
                    new __SetProjectNode(_treeNode, o));
        }
        /**
         * Runnable that sets the created node on the tree item
         * representing the user-created node.
         */
        private class __SetProjectNode implements Runnable {
            private MOMCAbstractCollectionsNode _item;
            private MOMCCollectionsNodeInterface _projNode;

            public __SetProjectNode(MOMCAbstractCollectionsNode item,
                                    MOMCCollectionsNodeInterface projNode) {
                _item = item;
                _projNode = projNode;
            }

            public void run() { _item.setCollectionsNode(_projNode); }
        }
    }

    private void _init() {
    }


}
