/*
 * Provides an abstract Swing tree of collection nodes that allows adding, moving, removing and
 * renaming nodes according to a permissions object, or the delegate controller when no permissions
 * are set. It keeps the model's expanded state in step with the view by recording collection
 * identifiers as paths expand or collapse, and replays them when a model is set, nodes are
 * inserted or a subtree's structure changes. A custom selection model listens to the same tree
 * model so that a node removed while selected is selected again when it is reinserted. Tooltips
 * show a node's owner, and group nodes refresh their children just before they expand. Each
 * constructor ends in _init, which attaches the model listener and then calls initialize.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOMessageRejectionInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCCollectionsTreeExpandedStateInterface;
import com.dalnefen.merlin.client.views.MOMCViewResponderMessageConstants;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.views.MOTree;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Rejects the addItem, removeItem and delete messages; subclasses supply the transfer handler and
 * the renderer icons.
 */
public abstract class MOMCAbstractCollectionsTree extends MOTree implements MOMessageRejectionInterface, MOMCViewResponderMessageConstants
{
    /**
     * Key passed to the localizer; the localized text is looked up once and cached in
     * _ownedByLocalized.
     */
    public static final String OWNED_BY_TEXT = "Owned by";

    public MOMCAbstractCollectionsTree(MOUIRealm uiRealm)
    {
        super(uiRealm);
        // Runs after the superclass constructor, so the listener is attached to whatever model the
        // tree already holds before initialize installs listeners and the selection model.
        _init();
    }

    public MOMCAbstractCollectionsTree(MOUIRealm uiRealm, TreeModel model)
    {
        super(uiRealm, model);
        _init();
    }

    /**************************************
     * abstract methods
     **************************************/

    public abstract TransferHandler createTransferHandler();
    /**
     * Called once, from initialize, with the tree's current cell renderer.
     */
    public abstract void configureCellRendererIcons(TreeCellRenderer renderer);

    /**************************************
     * get/set methods
     **************************************/

    public MOMCCollectionsPermissionInterface getPermissions()
    {
        // A null result means no permissions are set, so the can* and privilege checks fall back
        // to the delegate.
        return _permissions;
    }

    public void setPermissions(MOMCCollectionsPermissionInterface permissions)
    {
        _permissions = permissions;
    }

    /**************************************
     * other methods
     **************************************/

    public boolean canAddNodes()
    {
        // Permissions take precedence; otherwise a container-controller delegate decides, and with
        // neither the answer is true.
        MOMCCollectionsPermissionInterface permissions = getPermissions();
        if (permissions != null)
            return permissions.canAddNodes();

        boolean retVal = true;
        Object delegate = delegate();
        if (delegate instanceof MOMCAbstractCollectionsContainerController)
            retVal = ((MOMCAbstractCollectionsContainerController)delegate).canAddNodes();

        return retVal;
    }

    public boolean canMoveNodes()
    {
        // With permissions, being allowed to move either one's own nodes or other users' nodes is
        // enough; without permissions, moving follows canRemoveNodes and therefore the same
        // delegate rule and true default.
        MOMCCollectionsPermissionInterface permissions = getPermissions();
        if (permissions != null)
            return permissions.canMoveNodes() || permissions.canMoveOtherUsersNodes();

        return canRemoveNodes();
    }

    public boolean canRemoveNodes()
    {
        MOMCCollectionsPermissionInterface permissions = getPermissions();
        if (permissions != null)
            return permissions.canRemoveNodes();

        boolean retVal = true;
        Object delegate = delegate();
        if (delegate instanceof MOMCAbstractCollectionsContainerController)
            retVal = ((MOMCAbstractCollectionsContainerController)delegate).canRemoveNodes();

        return retVal;
    }

    public boolean isPrivilegedUserForNodes(Object[] nodes, int actionCode)
    {
        // Unlike the add and remove checks, the default here is false when there are no
        // permissions and no container-controller delegate.
        MOMCCollectionsPermissionInterface permissions = getPermissions();
        if ( permissions != null )
            return permissions.isPrivilegedUserForNodes(nodes, actionCode);

        boolean retVal = false;
        Object delegate = delegate();
        if (delegate instanceof MOMCAbstractCollectionsContainerController)
            retVal = ((MOMCAbstractCollectionsContainerController)delegate).isPrivilegedUserForNodes(nodes, actionCode);
        return retVal;
    }

    public boolean canRenameNodes()
    {
        // Same lookup order as the other checks, with false as the default when no
        // container-controller delegate exists.
        MOMCCollectionsPermissionInterface permissions = getPermissions();
        if (permissions != null)
            return permissions.canRenameNodes();

        // @@FIXME@@: determine which rule to return by default
        boolean retVal = false;
        Object delegate = delegate();
        if (delegate instanceof MOMCAbstractCollectionsContainerController)
            retVal = ((MOMCAbstractCollectionsContainerController)delegate).canRenameNodes();
        return retVal;
    }

    public boolean isRejectedMessage(Object sender, String message)
    {
        // Returns true for exactly these three message names and false for any other, including
        // null.
        return "addItem".equals(message) ||
               "removeItem".equals(message) ||
               "delete".equals(message);
    }

    public void delete(Object sender)
    {
        // Hands the delete message to the root responder context, keeping the original sender.
        uiRealm().responderContext().rootContext().passMessageFrom("delete", sender);
    }

    /**
     * Editing requires rename permission and privilege for the last node in the path with action
     * code RENAME_OP. A null path is never editable.
     */
    public boolean isPathEditable(TreePath path)
    {
        // Example: with rename permission, a path [root, A, B] is editable only when the user is
        // privileged for B with RENAME_OP; the superclass then applies its own checks.
        if (!canRenameNodes() || path == null || !isPrivilegedUserForNodes( new Object[] { path.getLastPathComponent() }, MOMCCollectionsPermissionInterface.RENAME_OP))
            return false;

        return super.isPathEditable(path);
    }

    public void setSelectionModel(TreeSelectionModel selModel)
    {
        // The old model is read before the superclass replaces it so that its tree-model listener
        // can be moved to the new one.
        TreeSelectionModel oldSelModel = getSelectionModel();
        super.setSelectionModel(selModel);
        if (oldSelModel != selModel)
        {
            // Detaches the old selection model from the tree model so it stops restoring
            // selections for a tree it no longer serves.
            if (oldSelModel instanceof _TreeSelectionModel)
                ((_TreeSelectionModel)oldSelModel).removeTreeModelListenerFromModel();
            if (selModel instanceof _TreeSelectionModel)
                ((_TreeSelectionModel)selModel).addTreeModelListenerToModel(getModel());
        }
    }

    public void setModel(TreeModel model)
    {
        // The old model is captured first so that the tree's listener can be moved off it after
        // the superclass switches models.
        TreeModel oldModel = getModel();
        super.setModel(model);
        if (oldModel != model)
        {
            if (oldModel != null)
                oldModel.removeTreeModelListener(_modelListener);

            // Disable Transfer Handler while the model is being updated
            setTransferHandler(null);

            if (model != null)
            {
                // get expanded node IDs and expand their paths in the view
                if (model instanceof MOMCAbstractCollectionsTreeModel)
                    loadExpandedStateForNode(((MOMCAbstractCollectionsTreeModel)model).getExpandedState(),
                                             (MOMCAbstractCollectionsNode)model.getRoot());

                // The listener is added only after the saved expansions have been replayed onto
                // the new model.
                model.addTreeModelListener(_modelListener);
            }

            // Keep the selection model listening to the current model so that the
            // selection of removed nodes can be restored when they are reinserted.
            TreeSelectionModel selModel = getSelectionModel();
            // Passing null detaches the selection model, so it keeps no reference to a model the
            // tree no longer shows.
            if (selModel instanceof _TreeSelectionModel) {
            	if (model != null)
            		((_TreeSelectionModel)selModel).addTreeModelListenerToModel(model);
            	else
            		((_TreeSelectionModel)selModel).removeTreeModelListenerFromModel();
            }
        }

        // Re-enable transfer handler
        setTransferHandler(createTransferHandler());
    }

    public void requestFocus()
    {
        super.requestFocus();
        // A negative lead row means there is no lead selection, so focusing selects row 0 if the
        // root has any children.
        if (getLeadSelectionRow() < 0)
            selectFirstItem();
    }

    public void startEditingAtPath(TreePath path)
    {
        // Applies the same rename and privilege checks as isPathEditable; a request that fails
        // them is silently ignored.
        if ( !canRenameNodes() ||
             path == null ||
             !isPrivilegedUserForNodes(new Object[] { path.getLastPathComponent() }, MOMCCollectionsPermissionInterface.RENAME_OP) )
        {
            return;
        }

        super.startEditingAtPath(path);
    }

    /**************************************
     * protected methods
     **************************************/

    protected void initialize()
    {
        // The order matters: the renderer icons need the current renderer, and setSelectionModel
        // goes through the override above, which attaches the new selection model to the current
        // tree model.
        addMouseMotionListener( new _TreeMouseListener() );
        configureCellRendererIcons(getCellRenderer());
        setSelectionModel(new _TreeSelectionModel());

        // the tree expansion listener updates the children of nodes when they are about to be expanded
        addTreeWillExpandListener(new _TreeExpansionListener());
    }

    /**
     * Appends the localized owner label, a space, then the owner, e.g. "Owned by X" for owner X.
     */
    protected void appendOwnerToTooltip(MOMCAbstractCollectionsNode node,
                                        StringBuffer                textBuff)
    {
        if (_ownedByLocalized == null)
            _ownedByLocalized = uiRealm().localizer().localize(this, OWNED_BY_TEXT);
        textBuff.append(_ownedByLocalized);
        textBuff.append(' ');
        textBuff.append(node.getCollectionsNode().getOwner());
    }

    /**
     * Checks every proper prefix of the node's path, from the parent up to the root. Example: for
     * [root, A, B], toIndex 1 tests [root, A] and toIndex 0 tests [root]. For the root itself the
     * loop does not run, so the result is true.
     */
    protected boolean areAncestorsExpanded(MOMCAbstractCollectionsNode node)
    {
        if (node == null)
            return false;

        // Requires the tree's model to be a DefaultTreeModel.
        TreeNode[] pathComponents = ((DefaultTreeModel)getModel()).getPathToRoot(node);
        for (int toIndex = pathComponents.length - 2; toIndex >= 0; toIndex--)
        {
            TreeNode[] abridgedComps = new TreeNode[toIndex + 1];
            System.arraycopy(pathComponents, 0, abridgedComps, 0, toIndex + 1);
            if (!isExpanded(new TreePath(abridgedComps)))
                return false;
        }

        return true;
    }

    /**
     * Example: a node shown as "Reports" with owner X gives "Reports  (Owned by X)". The result is
     * null, which clears the tooltip, when there is no collection node or the owner is null or
     * empty.
     */
    protected String getTooltipTextForNode(MOMCAbstractCollectionsNode node)
    {
        if (node == null)
            return null;

        String tooltipText = null;

        MOMCCollectionsNodeInterface cNode = node.getCollectionsNode();
        if (cNode != null) {
            String owner = cNode.getOwner();
            if (owner != null && owner.length() > 0) {
                StringBuffer textBuff = new StringBuffer(256);
                textBuff.append(node.toString());
                textBuff.append("  (");
                appendOwnerToTooltip(node, textBuff);
                textBuff.append(')');
                tooltipText = textBuff.toString();
            }
        }
        return tooltipText;
    }

    protected boolean isLoadingExpandedState()
    {
        return _isLoadingState;
    }

    /**
     * Re-expands every descendant of node whose identifier is stored in state. A node is expanded
     * only if all its ancestors are already expanded, so a child whose id comes before its
     * parent's id in the array stays collapsed in this pass.
     */
    protected void loadExpandedStateForNode(MOMCCollectionsTreeExpandedStateInterface  state,
                                            MOMCAbstractCollectionsNode                node)
    {
        if (state == null || node == null)
            return;

        boolean wasLoading = isLoadingExpandedState();
        // While the flag is set, setExpandedState does not write back to the stored state, so
        // replaying expansions does not change the saved ids.
        setLoadingExpandingState(true);

        // Paths are built from the state's own tree model, not from the tree's current model.
        DefaultTreeModel model = state.getTreeModel();
        long[] nodeIDs = state.getExpandedNodeIDs();

        for (int i = 0; i < nodeIDs.length; i++) {
            MOMCAbstractCollectionsNode ctNode = node.findDescendantWithIdentifier(nodeIDs[i]);
            if (ctNode != null) {
                TreeNode[] pathItems = model.getPathToRoot(ctNode);
                TreePath path = new TreePath(pathItems);
                if (areAncestorsExpanded(ctNode))
                    expandPath(path);
            }
        }

        // Restores the previous value instead of false, so a nested call does not end an outer
        // load early.
        setLoadingExpandingState(wasLoading);
    }

    /**
     * Drops each stored id that findDescendantWithIdentifier locates under any of the given nodes,
     * stopping at the first node that matches. The id array is read once before any ids are
     * removed.
     */
    protected void removeExpandedIDsForItems(MOMCCollectionsTreeExpandedStateInterface  state,
                                             Object[]                                   nodes)
    {
        long[] ids = state.getExpandedNodeIDs();
        for (int i = 0; i < ids.length; i++) {
            long curID = ids[i];
            for (int j = 0; j < nodes.length; j++) {
                MOMCAbstractCollectionsNode node = (MOMCAbstractCollectionsNode)nodes[j];
                if (node.findDescendantWithIdentifier(curID) != null) {
                    state.removeExpandedNodeID(curID);
                    break;
                }
            }
        }
    }

    protected void selectFirstItem()
    {
        TreeModel model = getModel();
        // Assumes a non-null model; an empty root leaves the selection unchanged.
        if (model.getChildCount(model.getRoot()) > 0)
            setSelectionInterval(0, 0);
    }

    protected void setLoadingExpandingState(boolean isLoading)
    {
        _isLoadingState = isLoading;
    }

    /**
     * Records the node's identifier as expanded or collapsed, then always applies the change in
     * the view through the superclass.
     */
    protected void setExpandedState(TreePath path, boolean state)
    {
        TreeModel model = getModel();
        // The root path (count 1), models that are not collection models, and changes made while
        // loading state are not recorded.
        if (path.getPathCount() > 1  &&
            model instanceof MOMCAbstractCollectionsTreeModel &&
            !isLoadingExpandedState())
        {
            MOMCCollectionsTreeExpandedStateInterface epandedState = ((MOMCAbstractCollectionsTreeModel)model).getExpandedState();
            MOMCAbstractCollectionsNode node = (MOMCAbstractCollectionsNode)path.getLastPathComponent();
            MOMCCollectionsNodeInterface cNode = node.getCollectionsNode();
            // Nodes without a collection node have no identifier, so nothing is recorded for them.
            if (cNode != null) {
                if (state)
                    epandedState.addExpandedNodeID(cNode.getIdentifier());
                else
                    epandedState.removeExpandedNodeID(cNode.getIdentifier());
            }
        }
        super.setExpandedState(path, state);
    }

    /**************************************
     * inner classes
     **************************************/

    private class _TreeMouseListener extends MouseMotionAdapter
    {
        public void mouseMoved(MouseEvent me)
        {
            String tooltipText = null;
            Point loc = me.getPoint();
            // Any point that is not over a row, or a node without an owner, yields null, which
            // clears the tooltip.
            TreePath path = getPathForLocation(loc.x, loc.y);
            if (path != null) {
                Object treeNode = path.getLastPathComponent();
                if (treeNode instanceof MOMCAbstractCollectionsNode)
                    tooltipText = getTooltipTextForNode((MOMCAbstractCollectionsNode)treeNode);
            }

            setToolTipText(tooltipText);
        }
    }

    private class _TreeExpansionListener implements TreeWillExpandListener
    {
        public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
        {
            Object node = event.getPath().getLastPathComponent();
            // Group nodes refresh their children before the tree shows them; expansion is never
            // vetoed here.
            if (node instanceof MOMCAbstractCollectionsGroupNode)
                ((MOMCAbstractCollectionsGroupNode)node).updateChildren();
        }

        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
        { }
    }

    private class _TreeModelListener implements TreeModelListener
    {
        public void treeNodesChanged(TreeModelEvent e)
        { }

        public void treeNodesInserted(TreeModelEvent e)
        {
            // Inserted nodes get their saved expansions replayed, and so do the nodes below them.
            _loadExpandedStateForChildren(e.getChildren());
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
            // Assumes the current model is a collections tree model.
            MOMCAbstractCollectionsTreeModel model = (MOMCAbstractCollectionsTreeModel)getModel();
            MOMCCollectionsTreeExpandedStateInterface state = model.getExpandedState();

            // remove all expanded node IDs belonging to the removed nodes (if any)
            Object[] children = e.getChildren();
            // The removed nodes' stored ids are dropped, so a node that is later reinserted starts
            // collapsed.
            removeExpandedIDsForItems(state, children);
        }

        public void treeStructureChanged(TreeModelEvent e)
        {
            // load expanded state for the children of the changed node
            TreePath path = e.getTreePath();
            MOMCAbstractCollectionsNode node = (MOMCAbstractCollectionsNode)path.getLastPathComponent();
            // Replays the saved state for each child of the changed node, because its previous
            // children may have been replaced.
            _loadExpandedStateForChildren(node.getChildrenList().toArray());
        }

        private void _loadExpandedStateForChildren(final Object[] children)
        {
            // Defer the expanding until the tree has processed the model change
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    MOMCAbstractCollectionsTreeModel model = (MOMCAbstractCollectionsTreeModel)getModel();
                    MOMCCollectionsTreeExpandedStateInterface state = model.getExpandedState();
                    for (int i = 0; i < children.length; i++) {
                        MOMCAbstractCollectionsNode node = (MOMCAbstractCollectionsNode)children[i];
                        loadExpandedStateForNode(state, node);
                    }
                }
            });
        }
    }

    /**
     * Listens to at most one tree model at a time, held in _treeModel.
     */
    private class _TreeSelectionModel extends DefaultTreeSelectionModel
    {
        private TreeModelListener _modelListener;
        private TreeModel _treeModel;

        public _TreeSelectionModel()
        {
            _modelListener = new _SelectionModelTreeModelListener();
        }

        public TreeModelListener getTreeModelListener()
        {
            return _modelListener;
        }

        public void addTreeModelListenerToModel(TreeModel model)
        {
        	// Re-adding the same model does nothing, which keeps the listener from being
        	// registered twice.
        	if (model != _treeModel) {
        		removeTreeModelListenerFromModel();
        		_treeModel = model;
        		if (model != null)
        			model.addTreeModelListener(getTreeModelListener());
        	}
        }

        public void removeTreeModelListenerFromModel()
        {
        	if (_treeModel != null) {
        		_treeModel.removeTreeModelListener(getTreeModelListener());
        		_treeModel = null;
        	}
        }

        /**
         * Maps removed nodes that were selected to TRUE; being weak-keyed, an entry can be dropped
         * once its node is no longer referenced elsewhere.
         */
        private WeakHashMap _removedButPreviouslySelected = new WeakHashMap();

        private class _SelectionModelTreeModelListener implements TreeModelListener {

            public void treeNodesChanged(TreeModelEvent te)
            {}

            public void treeNodesInserted(TreeModelEvent te)
            {
                DefaultTreeModel model = (DefaultTreeModel)getModel();
                Object[] children = te.getChildren();
                if (children == null)
                	return;
                for (int i = 0; i < children.length; i++) {
                    TreeNode node = (TreeNode)children[i];
                    // A reinserted node that was selected when removed is added to the current
                    // selection, and its entry is cleared.
                    if (Boolean.TRUE.equals(_removedButPreviouslySelected.get(node))) {
                        TreePath path = new TreePath(model.getPathToRoot(node));
                        addSelectionPath(path);
                        _removedButPreviouslySelected.remove(node);
                    }
                }
            }

            public void treeNodesRemoved(TreeModelEvent te)
            {
                DefaultTreeModel model = (DefaultTreeModel)getModel();
                Object[] children = te.getChildren();
                if (children == null)
                	return;
                for (int i = 0; i < children.length; i++) {
                    TreeNode node = (TreeNode)children[i];
                    // The removed child's former path is its parent's path from the event plus the
                    // child.
                    TreePath path = te.getTreePath().pathByAddingChild(node);
                    if (isPathSelected(path))
                        _removedButPreviouslySelected.put(node, Boolean.TRUE);
                    else
                        _removedButPreviouslySelected.remove(node);
                }
            }

            public void treeStructureChanged(TreeModelEvent te)
            {}
        }
    }

    /**
     * The tree-level model listener, created in _init and moved between models by setModel.
     */
    private TreeModelListener                      _modelListener;
    /**
     * True while saved expansions are being replayed; read by setExpandedState.
     */
    private boolean                                _isLoadingState;
    private String                                 _ownedByLocalized;
    private MOMCCollectionsPermissionInterface     _permissions;
    private boolean                                _canRenameNodes;

    private void _init()
    {
        // Created before initialize because initialize's setSelectionModel call and later setModel
        // calls assume the listener exists.
        _modelListener = new _TreeModelListener();
        TreeModel model = getModel();
        if (model != null)
            model.addTreeModelListener(_modelListener);
        initialize();
    }
}
