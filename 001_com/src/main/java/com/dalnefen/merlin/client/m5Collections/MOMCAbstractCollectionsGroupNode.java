package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

/**
 * A branch node whose children are fetched from the collections group off the UI thread and then
 * rebuilt on the Swing event thread.
 */
public abstract class MOMCAbstractCollectionsGroupNode extends MOMCAbstractCollectionsNode {

    //==========================================================================
    // INITIALIZERS
    //==========================================================================

    public MOMCAbstractCollectionsGroupNode(MOUIRealm uiRealm,
                                            MOMCCollectionsGroupInterface collectionsGroup,
                                            MOMCCollectionsNodeListenerInterface masterListener,
                                            boolean shouldLoadChildren) {
        super(uiRealm, collectionsGroup, masterListener);
        _init(shouldLoadChildren);
    }

    //------------------------------------------------------------------------------

    public MOMCAbstractCollectionsGroupNode(MOUIRealm uiRealm, String name,
                                            MOMCCollectionsNodeListenerInterface masterListener) {
        super(uiRealm, null, masterListener);
        // A node built from only a name has no collections group, so loading must stay off.
        // Loading would call getChildren on a null group.
        _init(false); // false --> Do not load existing children
        setUserObject(name);
    }

    //==========================================================================
    // ABSTRACT METHODS
    //==========================================================================

    public abstract MOMCAbstractCollectionsItemNode createChildItem(MOMCCollectionsNodeInterface cNode);
    public abstract MOMCAbstractCollectionsGroupNode createChildGroup(MOMCCollectionsGroupInterface cGroup);
    
    //==========================================================================
    // BUSINESS METHODS
    //==========================================================================

    //      getCollectionsGroup
    //-------------------------------------------------------------------------
    // Return the MOMCCollectionsGroup that is managed by our
    // MOMCCollectionsGroupNode.  If the receiver's MOMCCollectionsGroup
    // has not yet been set, null will be returned.

    public MOMCCollectionsGroupInterface getCollectionsGroup() {
        return (MOMCCollectionsGroupInterface) getCollectionsNode();
    }
	
    //------------------------------------------------------------------------------

    public boolean shouldLoadChildren() { return _shouldLoadChildren; }

    //==========================================================================
    // OVERRIDDEN METHODS
    //==========================================================================

    //      createChild
    //-------------------------------------------------------------------------
    // Create a group node for a collections group, or an item node for
    // anything else, and give it a unique version of the collections
    // node's name.

    public MOMCAbstractCollectionsNode createChild(MOMCCollectionsNodeInterface cNode) {
        MOMCAbstractCollectionsNode retVal = null;
        if (cNode instanceof MOMCCollectionsGroupInterface) {
            retVal = createChildGroup((MOMCCollectionsGroupInterface)cNode);
        } else {
            retVal = createChildItem(cNode);
        }
        // The display name is made unique among siblings, so two collections nodes with the same
        // name still show distinct labels.
        retVal.setUserObject(getUniqueVersionOfString(retVal, cNode.getName()));
        return retVal;
    }

    //      loadChildren()
    //-------------------------------------------------------------------------
    // If the MOMCCollectionNode that the receiver represents has not yet
    // been loaded, do so.  Be sure to do so in a background thread so as not
    // to block the UI indefinitely.

    public void loadChildren() {
        if (shouldLoadChildren()) {
            loadChildrenInBackground();
        }
    }

    //      updateChildren()
    //-------------------------------------------------------------------------
    // Ensure that each child node reflects the most up-to-date state of the
    // underlying data objects.

    public void updateChildren() {
        // Unlike loadChildren, this reloads even after a first load has finished.
        loadChildrenInBackground();
    }

    //      updateChildrenAndRun
    // -------------------------------------------------------------------------
    // Reload the children and run the given task once loading has
    // completed successfully.

    public void updateChildrenAndRun(Runnable task) {
        loadChildrenInBackgroundAndRun(task);
    }

    //      getAllowsChildren
    //-------------------------------------------------------------------------
    // A Group always allows children.

    public boolean getAllowsChildren() {
        return true;
    }

    //      isLeaf
    //-------------------------------------------------------------------------
    // A Group is always a branch.

    public boolean isLeaf() {
        return false;
    }

    //      removeChildAtIndex
    //-------------------------------------------------------------------------

    public void removeChildAtIndex(MOMCAbstractCollectionsNode child, int index) {
        super.removeChildAtIndex(child, index);
    }

    //      setMasterListener
    //-------------------------------------------------------------------------
    // We must pass our master listener to each of our loaded child nodes.

    public void setMasterListener(MOMCCollectionsNodeListenerInterface listener) {
        super.setMasterListener(listener);
        if (areChildrenLoaded()) {
            Iterator iter = getChildrenList().iterator();
            MOMCAbstractCollectionsNode node;
            while (iter.hasNext()) {
                node = (MOMCAbstractCollectionsNode) iter.next();
                node.setMasterListener(listener);
            }
        }
    }

    //==========================================================================
    // HELPERS
    //==========================================================================

    //      loadChildrenInBackground()
    //-------------------------------------------------------------------------
    // Fetch the children of this node in a background task, then rebuild
    // the child tree nodes on the Swing event thread via
    // SwingUtilities.invokeLater().

    protected void loadChildrenInBackground() {
        loadChildrenInBackgroundAndRun(null);
    }

    //------------------------------------------------------------------------------

    protected void loadChildrenInBackgroundAndRun(Runnable completionTask) {

        // We must be sure that only one load operation will be performed
        // for this node at a time.

        if (!isOperationInProgress(LOADING_OP)) {
            BackgroundTask task = new _LoadChildNodesTask();
            task.setSuccessfulCompletionTask(completionTask);
            getTaskRunner().addTask(task);
        }
    }


    //==========================================================================
    // EXPERIMENTAL METHODS
    //==========================================================================

    //      _init
    //-------------------------------------------------------------------------

    private void _init(boolean shouldLoadChildren) {
        _shouldLoadChildren = shouldLoadChildren;
    }

    //==========================================================================
    // MEMBER VARIABLES
    //==========================================================================

    private boolean _shouldLoadChildren;

    //==========================================================================
    // VISIBILITY CLASSES
    //==========================================================================

    private class _LoadChildNodesTask extends BackgroundTask {

        public _LoadChildNodesTask() {
            super(LOADING_OP);

            List list = getChildrenList();

            // A snapshot of the current tree children is taken when the task is created, on the
            // calling thread. It is passed to listeners as the "before" state.
            _originalChildren = (TreeNode[]) list.
                        toArray(new TreeNode[list.size()]);
        }

        public ErrorNotification getErrorNotificationObject() {
            return new ErrorNotification() {
                public void errorOccurredDuringProcessing(Exception ex) {
                    MOMCAbstractCollectionsGroupNode.this.errorOccurredDuringProcessing(ex);
                }
            };
        }

        public void doWork()
                throws MOMCException, MOMCCanceledException {

            MOMCCollectionsGroupInterface groupNode =
                        MOMCAbstractCollectionsGroupNode.this.getCollectionsGroup();

            final MOMCCollectionsNodeInterface children[] =
                groupNode.getChildren();
            // Tree mutation happens on the event thread, where Swing tree models expect it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                    // The children are now loaded; don't load them again
                    // on demand.
                    _shouldLoadChildren = false;

                    List childList = getChildrenList();

                    // Children are rebuilt only on a change, which keeps existing nodes and their
                    // expansion state when the same list comes back.
                    if (_didChildrenChange(/* original */    childList,
                                           /* new */         children)) {
                        clearChildren();
                        getMasterListener();
                        MOMCCollectionsNodeInterface child;
                        MOMCAbstractCollectionsNode treeNode;
                        for (int i = 0; i < children.length; ++i) {
                            child = children[i];
                            treeNode = createChild(child);
                            treeNode.setParent(MOMCAbstractCollectionsGroupNode.this);
                            childList.add(treeNode);
                        }
                        // Listeners are told with the pre-load snapshot, so they can compare it
                        // with the rebuilt children.
                        fireChildrenWereLoaded(_originalChildren);
                    }
                }
            });
        }

        private boolean _didChildrenChange(Collection childTreeNodes,
                                           MOMCCollectionsNodeInterface childCollectionsNodes[]) {
            if (childTreeNodes == null || childCollectionsNodes == null) {
                // Null on either side counts as changed, which forces a rebuild.
                return true;
            }
            if (childTreeNodes.size() != childCollectionsNodes.length) {
                return true;
            }

            Iterator iter = childTreeNodes.iterator();
            MOMCAbstractCollectionsNode treeNode;
            MOMCCollectionsNodeInterface  newChildNode;
            // The check is position by position, so the same children in a new order count as a
            // change. The sizes are already equal, so the index stays in range.
            for (int i = 0; iter.hasNext(); ++i) {
                treeNode = (MOMCAbstractCollectionsNode) iter.next();
                newChildNode = childCollectionsNodes[i];

                // If the objects are not the same...
                if (!newChildNode.equals(treeNode.getCollectionsNode())) {
                    return true;
                }
            }
            return false; // Nothing changed.
        }

        private TreeNode  _originalChildren[];
    }

}
