/*
 * Drives a Swing tree editor of collection nodes. It binds itself to a container, installs the
 * tree model, and wires the add, add-group, remove and private/shared buttons to actions.
 * Subclasses supply the permission hooks and the delete-warning texts, and
 * isPrivilegedUserForNodes combines those hooks with node ownership before any delete or move.
 * Model switches go through setCurrentTreeModel, which refreshes the selector buttons, the sharing
 * button and the header, and starts the model updater on first use. Each tree selection change
 * revalidates the menu items and buttons through validateMessage.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOSharedJMenu;
import com.dalnefen.app.MOSharedJMenuBar;
import com.dalnefen.app.MOSharedJMenuItem;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCErrorSheetController;
import com.dalnefen.merlin.client.views.MOMCOptionalWarningMessagePanelController;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MOHeaderTrimPanel;
import com.dalnefen.views.MOPropertyOwner;
import com.dalnefen.views.MOTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as the container's delegate and the tree's permission source. It is abstract because the
 * add, remove, rename and share rights and the delete-warning texts come from subclasses.
 */
public abstract class MOMCAbstractCollectionsContainerController extends MOPropertyOwner
        implements MOMCCollectionsResponderMessageConstants, MOMessageValidationInterface, MOMCCollectionsPermissionInterface {

    public static final String CURRENT_TREE_MODEL_PROP = "currentTreeModel";
    /**
     * With a period of zero, _ModelUpdater creates no Timer, so periodic updates stay off unless a
     * subclass overrides getModelUpdatePeriod with a positive value.
     */
    public static final int MODEL_UPDATE_PERIOD_MS = 0;
    public static final String UNPRIVILEGED_TO_MOVE_MESSAGE = "You are not authorized to move: ";
    public static final String UNPRIVILEGED_TO_DELETE_MESSAGE = "You are not authorized to delete: ";
    private MOSharedJMenuItem _addItemMenuItem;
    /**
     * Removed from the change-sharing button in unconfigurePrivateOrSharedContainer.
     */
    private _ChangeSharingForSelectionsAction _changeSharingAction;
    private MOMCConnectionInterface _connection;
    private MOMCAbstractCollectionsContainer _editorContainer;
    private MOMCErrorSheetController _errorSheetController;
    private MOMCOptionalWarningMessagePanelController _messageController;
    /**
     * Created at most once, on the first call to setCurrentTreeModel, and never replaced after
     * that.
     */
    private _ModelUpdater _modelUpdater;
    private MOSharedJMenuItem _removeItemMenuItem;
    private _ShowCollectionsNodesOfTypeAction _showNodesAction;
    private MOMCCollectionsTreeModelResourcesInterface _treeModelResources;
    private _TreeSelectionListener _treeSelectionListener;
    /**
     * Cache for the class looked up by class$ in getCurrentParentNode. It is filled on first use
     * and reused after that.
     */
    static Class groupNodeClass;

    public MOMCAbstractCollectionsContainerController(MOUIRealm realm, MOMCConnectionInterface connection,
            MOMCCollectionsTreeModelResourcesInterface treeModelResources,
            MOMCAbstractCollectionsContainer editorContainer) {
        super(realm);
        // _init must create the selection listener before initialize runs, because
        // setEditorContainer registers that listener on the new tree.
        _init(connection, treeModelResources, editorContainer);
    }

    /**
     * Clears the tree's model so the tree no longer shows or listens to the current collections
     * model. The model updater is left as it is.
     */
    public void terminate() {
        MOMCAbstractCollectionsContainer editor = getEditorContainer();
        if (editor != null) {
            MOMCAbstractCollectionsTree tree = editor.getCollectionsEditor();
            if (tree != null) {
                tree.setModel(null);
            }
        }
    }

    public abstract Preferences getDeleteWarningPreferences();

    public abstract String getDeleteWarningTitle();

    public abstract String getDeleteWarningMessage();

    public abstract String getDeleteButtonText();

    public abstract boolean canAddNodes();

    public abstract boolean canEditOtherUsersNodes();

    public abstract boolean canRemoveNodes();

    public abstract boolean canRenameNodes();

    public abstract boolean canShareNodes();

    public abstract boolean canUnshareNodes();

    public abstract String getTitleOfEditor();

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    /**
     * Returns true when every node passes. Administrators pass everything. A node passes if it has
     * no owner, an empty owner, or an owner equal to the current username (case ignored);
     * otherwise the permission for actionCode decides. For example, an owner "Bob" seen by user
     * "bob" passes, while owner "ann" on DELETE_OP depends on canDeleteOtherUsersNodes().
     */
    @Override
	public boolean isPrivilegedUserForNodes(Object[] nodes, int actionCode) {

		if (connection().privileges().isAdministrator())
			return true;

		// The result starts as true, so an empty array is allowed.
		boolean retVal = true;
		String owner;
		String myUsername = connection().serverInfo().username();
		MOMCCollectionsNodeInterface cNode = null;
		// Each element must be either a MOMCCollectionsNodeInterface or a
		// MOMCAbstractCollectionsNode; any other type fails the cast. The loop returns at the
		// first refused node.
		for (int i = 0; i < (nodes.length); i++) {
			Object node = nodes[i];

			if (node instanceof MOMCCollectionsNodeInterface) {
				cNode = (MOMCCollectionsNodeInterface) node;
			} else {
				cNode = ((MOMCAbstractCollectionsNode) node).getCollectionsNode();
			}

			if (cNode != null) {
				owner = cNode.getOwner();
				if (owner != null && owner.length() > 0) {
					// check for owner before going forward
					if (!myUsername.equalsIgnoreCase(owner)) {
						// not the owner
						if (actionCode == MOVE_OP) {
							retVal = canMoveOtherUsersNodes();
						} else if (actionCode == RENAME_OP) {
							retVal = canMoveOtherUsersNodes(); // uses the same permission as moving
						} else if (actionCode == DELETE_OP) {
							retVal = canDeleteOtherUsersNodes();
						} else if (actionCode == EDIT_OP) {
							retVal = canEditOtherUsersNodes();
						} else {
							// any other action on another user's node is refused
							retVal = false;
						}
					}
					if (retVal == false) {
						return retVal;
					}
				}
			}
		}

		return retVal;
	}

    /**
     * Returns null when no container is set or the container has no tree, so callers must handle a
     * missing tree.
     */
    public MOMCAbstractCollectionsTree getEditorTree() {
        MOMCAbstractCollectionsTree tree = null;
        MOMCAbstractCollectionsContainer editor = getEditorContainer();
        if (editor != null) {
            tree = editor.getCollectionsEditor();
        }
        return tree;
    }

    /**
     * Returns the node at the end of the lead selection path, or null when nothing is led. It
     * assumes the container and its tree exist.
     */
    public MOMCAbstractCollectionsNode getLeadSelection() {
        MOMCAbstractCollectionsNode retVal = null;
        TreePath path = getEditorContainer().getCollectionsEditor().getLeadSelectionPath();
        if (path != null) {
            retVal = (MOMCAbstractCollectionsNode) path.getLastPathComponent();
        }
        return retVal;
    }

    /**
     * The show-private and show-shared buttons share one lazily created action, which tells them
     * apart by event source. Each make-shared and make-private button gets its own action that
     * keeps the button's existing icon.
     */
    public void configurePrivateOrSharedContainer(MOMCAbstractCollectionsPrivateOrSharedContainer container) {
        if (_showNodesAction == null) {
            _showNodesAction = new _ShowCollectionsNodesOfTypeAction();
        }

        AbstractButton b = container.getPrivateButton();
        b.addActionListener(_showNodesAction);
        b.setEnabled(true);
        b = container.getSharedButton();
        b.addActionListener(_showNodesAction);
        b.setEnabled(true);
        b = container.getMakeSharedButton();
        // Both sharing buttons use the same action class, which picks the direction from the
        // current model and not from the button that was pressed.
        b.setAction(new _ChangeSharingForSelectionsAction(b.getIcon()));
        b = container.getMakePrivateButton();
        b.setAction(new _ChangeSharingForSelectionsAction(b.getIcon()));
    }

    public void unconfigurePrivateOrSharedContainer(MOMCAbstractCollectionsPrivateOrSharedContainer container) {
        container.getChangeSharingButton().removeActionListener(_changeSharingAction);
        container.getPrivateButton().removeActionListener(_showNodesAction);
        container.getSharedButton().removeActionListener(_showNodesAction);
    }

    public abstract MOMCAbstractCollectionsNode addNewUntitledCollectionsNode(MOMCAbstractCollectionsGroupNode group);

    public abstract MOMCAbstractCollectionsGroupNode addNewUntitledCollectionsGroup(
            MOMCAbstractCollectionsGroupNode group);

    public MOMCCollectionsTreeModelResourcesInterface getTreeModelResources() {
        return _treeModelResources;
    }

    /**
     * Returns null when there is no tree or the tree's model is not a collections model. An
     * example of the second case is the empty DefaultTreeModel that setEditorContainer installs on
     * a detached tree.
     */
    public MOMCAbstractCollectionsTreeModel getCurrentTreeModel() {
        MOMCAbstractCollectionsTreeModel retVal = null;
        MOMCAbstractCollectionsTree tree = getEditorTree();
        if (tree != null) {
            TreeModel model = tree.getModel();
            if (model instanceof MOMCAbstractCollectionsTreeModel) {
                retVal = (MOMCAbstractCollectionsTreeModel) model;
            }
        }
        return retVal;
    }

    /**
     * Nothing happens when the new model equals the current one. Otherwise the tree takes the
     * model, editability and permissions, and listeners get a CURRENT_TREE_MODEL_PROP change
     * event. The selector buttons, the sharing button, the header and the updater are refreshed
     * even when there is no tree.
     */
    public void setCurrentTreeModel(MOMCAbstractCollectionsTreeModel model) {
        TreeModel oldModel = getCurrentTreeModel();
        if (oldModel == null || !oldModel.equals(model)) {
            MOMCAbstractCollectionsContainer editor = getEditorContainer();
            if (editor != null) {
                MOMCAbstractCollectionsTree tree = editor.getCollectionsEditor();
                if (tree != null) {
                    tree.setModel(model);
                    // The tree is editable when renaming or removing is allowed, so in-place
                    // editing follows the subclass permissions.
                    tree.setEditable(canRenameNodes() || canRemoveNodes());
                    tree.setPermissions(this);
                    firePropertyChange(CURRENT_TREE_MODEL_PROP, oldModel, model);
                }
            }

            updatePrivateOrSharedSelector();
            updateChangeSharingButton();
            updateEditorHeaderPanel();
            startModelUpdaterIfNeeded();
        }
    }

    public java.util.Comparator getSortComparator() {
        Comparator retVal = null;
        MOMCAbstractCollectionsTreeModel model = getCurrentTreeModel();
        if (model != null) {
            retVal = model.getSortComparator();
        }
        return retVal;
    }

    /**
     * Does nothing without a current model. After the model re-sorts and reloads, the sort mode is
     * stored for the model's root group, but only for MOMCCollectionsComparator instances, since
     * only those carry a sort mode.
     */
    public void setSortComparator(Comparator comparator) {
        MOMCAbstractCollectionsTreeModel model = getCurrentTreeModel();
        if (model != null) {
            model.setSortComparator(comparator);
            model.reload();

            if (comparator instanceof MOMCCollectionsComparator) {
                MOMCCollectionsTreeModelResourcesInterface tmr = getTreeModelResources();
                tmr.setCollectionsGroupSortOrder(model.getRootCollectionsGroup(),
                        ((MOMCCollectionsComparator) comparator).getSortMode());
            }
        }
    }

    public MOMCAbstractCollectionsContainer getEditorContainer() {
        return _editorContainer;
    }

    /**
     * Returns null when the tree's transfer handler is not a collections transfer handler.
     * Otherwise it returns the handler's export set, the same node set a drag would export.
     */
    public MOMCAbstractCollectionsNode[] getCoalescedSelectedTreeNodes() {
        TransferHandler th = getEditorTree().getTransferHandler();
        if (!(th instanceof MOMCAbstractCollectionsTransferHandler)) {
            return null;
        }
        MOMCAbstractCollectionsTransferHandler xferHandler = (MOMCAbstractCollectionsTransferHandler) th;
        MOMCAbstractCollectionsNode[] selectedNodes = xferHandler
                .getCollectionsTreeNodesToExportFromTree(getEditorTree());
        return selectedNodes;
    }

    /**
     * Detaches each node from its parent without any permission check. removeItem performs the
     * check before calling this.
     */
    public void deleteCollectionsNodes(MOMCAbstractCollectionsNode[] nodes) {
        for (int i = 0; i < (nodes.length); i++) {
            MOMCAbstractCollectionsNode node = nodes[i];
            node.removeFromParent();
        }
    }

    /**
     * Moves the coalesced selection to the root of the shared model without changing the displayed
     * model. moveNodesToModel ignores a null or empty selection.
     */
    public void shareSelectedNodes() {
        if (canShareNodes()) {
            moveNodesToModel(getCoalescedSelectedTreeNodes(),
                    getTreeModelResources().getTreeModelForSharedCollectionsGroup());
        }
    }

    /**
     * The selection and lead are captured first because the move and the model switch change the
     * tree's selection. After the shared model is shown, the same nodes are selected again by
     * their paths in that model.
     */
    public void shareSelectedNodesAndHighlight() {
        if (canShareNodes()) {
            MOMCAbstractCollectionsNode[] selectedNodes = getCoalescedSelectedTreeNodes();
            MOMCAbstractCollectionsNode leadSelection = null;
            TreePath path = getEditorTree().getLeadSelectionPath();
            if (path != null) {
                leadSelection = (MOMCAbstractCollectionsNode) path.getLastPathComponent();
            }
            moveNodesToModel(selectedNodes, getTreeModelResources().getTreeModelForSharedCollectionsGroup());
            setCurrentTreeModel(getTreeModelResources().getTreeModelForSharedCollectionsGroup());
            selectNodesWithLead(selectedNodes, leadSelection);
        }
    }

    public void unshareSelectedNodes() {
        if (canUnshareNodes()) {
            moveNodesToModel(getCoalescedSelectedTreeNodes(),
                    getTreeModelResources().getTreeModelForPrivateCollectionsGroup());
        }
    }

    /**
     * Mirrors shareSelectedNodesAndHighlight, but moves the nodes to the private model's root and
     * then shows the private model.
     */
    public void unshareSelectedNodesAndHighlight() {
        if (canUnshareNodes()) {
            MOMCAbstractCollectionsNode[] selectedNodes = getCoalescedSelectedTreeNodes();
            MOMCAbstractCollectionsNode leadSelection = null;
            TreePath path = getEditorTree().getLeadSelectionPath();
            if (path != null) {
                leadSelection = (MOMCAbstractCollectionsNode) path.getLastPathComponent();
            }
            moveNodesToModel(getCoalescedSelectedTreeNodes(),
                    getTreeModelResources().getTreeModelForPrivateCollectionsGroup());
            setCurrentTreeModel(getTreeModelResources().getTreeModelForPrivateCollectionsGroup());
            selectNodesWithLead(selectedNodes, leadSelection);
        }
    }

    /**
     * Called by the model updater's timer on each tick, and does nothing when no collections model
     * is shown.
     */
    public void updateModel() {
        MOMCAbstractCollectionsTreeModel model = getCurrentTreeModel();
        if (model != null) {
            model.update();
        }
    }

    /**
     * Enables the matching button as a side effect and returns whether the command is allowed.
     * Delete and remove require a lead selection the user may delete. selectAll and find are
     * always refused, and unknown messages are allowed.
     */
    public boolean validateMessage(String message) {
        boolean retVal = true;
        if ("addItem".equals(message)) {
            retVal = canAddNodes();
            setEnabledState(getEditorContainer().getAddButton(), retVal);

        } else if ("addGroup".equals(message)) {
            retVal = canAddNodes();
            setEnabledState(getEditorContainer().getAddGroupButton(), retVal);

        } else if ("delete".equals(message) || "removeItem".equals(message)) {
            MOMCAbstractCollectionsNode lead = getLeadSelection();
            // Only the lead node is checked here. removeItem checks the whole coalesced selection
            // again before deleting.
            retVal = lead != null && isPrivilegedUserForNodes(new Object[] { lead }, DELETE_OP);
            setEnabledState(getEditorContainer().getRemoveButton(), retVal);

        } else if ("selectAll".equals(message) || "find".equals(message)) {
            retVal = false;
        }

        return retVal;
    }

    /**
     * The new node goes into the group returned by getCurrentParentNode. It is then scrolled into
     * view and opened for in-place naming.
     */
    public void addItem(Object sender) {
        if (canAddNodes()) {
            TreeNode newNode = addNewUntitledCollectionsNode(getCurrentParentNode());
            if (newNode != null) {
                getEditorContainer().getCollectionsEditor().scrollToReveal(newNode);
                startEditingNode(newNode);
            }
        }
    }

    public void addGroup(Object sender) {
        if (canAddNodes()) {
            TreeNode newNode = addNewUntitledCollectionsGroup(getCurrentParentNode());
            if (newNode != null) {
                getEditorContainer().getCollectionsEditor().scrollToReveal(newNode);
                startEditingNode(newNode);
            }
        }
    }

    public void delete(Object sender) {
        removeItem(sender);
    }

    public void find(Object sender) {
    }

    public void selectAll(Object sender) {
    }

    /**
     * The privilege check runs before the warning is shown and again inside the task, so
     * permission is evaluated at the moment the task runs as well. If the task finds a refused
     * node, it lists the refused nodes instead of deleting.
     */
    public void removeItem(Object sender) {
        MOMCAbstractCollectionsNode[] nodes = getNodesToDelete();
        if (nodes != null && nodes.length > 0 && isPrivilegedUserForNodes(nodes, DELETE_OP)) {
            Runnable deleteTask = new Runnable() {
                @Override
                public void run() {
                    if (isPrivilegedUserForNodes(nodes, DELETE_OP)) {
                        deleteCollectionsNodes(nodes);
                    } else {
                        showUnprivilegedUserMessageForNodes(UNPRIVILEGED_TO_DELETE_MESSAGE, nodes, DELETE_OP);
                    }
                }
            };
            // The warning panel controller receives the delete as a Runnable and controls when it
            // runs.
            getWarningMessagePanelController().showWarningForTask(getEditorContainer().getRootPane(), deleteTask);
        }
    }

    /**
     * Looked up in the shared menu bar under menu "edit", item "add", on first use. The result may
     * be null if that menu or item is absent.
     */
    protected MOSharedJMenuItem getAddItemMenuItem() {
        if (null == _addItemMenuItem) {
            _addItemMenuItem = _findMenuItem("edit", "add");
        }
        return _addItemMenuItem;
    }

    /**
     * An expanded group that is the lead becomes the parent. Any other lead, such as a leaf or a
     * collapsed group, gives way to its own parent. With no lead, the model's root is used. For
     * example, a leaf leading under group G yields G.
     */
    protected MOMCAbstractCollectionsGroupNode getCurrentParentNode() {
        MOMCAbstractCollectionsNode retVal = getLeadSelection();
        if (retVal != null) {
            // The instance check uses a Class resolved by name through class$ and cached in
            // groupNodeClass. The cast to a group node only runs after that check succeeds,
            // because || stops at the first true term.
            if (!(groupNodeClass == null
                    ? (groupNodeClass = class$("com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode"))
                    : groupNodeClass).isInstance(retVal)
                    || !isExpanded((MOMCAbstractCollectionsGroupNode) retVal)) {
                retVal = (MOMCAbstractCollectionsNode) retVal.getParent();
            }
        }

        if (retVal == null) {
            TreeModel model = getCurrentTreeModel();
            if (model != null) {
                retVal = (MOMCAbstractCollectionsGroupNode) model.getRoot();
            }
        }

        return (MOMCAbstractCollectionsGroupNode) retVal;
    }

    protected int getModelUpdatePeriod() {
        return MODEL_UPDATE_PERIOD_MS;
    }

    /**
     * Turns the selection into a set and drops every node whose ancestor is also selected, since
     * removing the ancestor already removes it. For example, selecting group G and its child C
     * leaves only G. A HashSet also drops paths that end in the same node.
     */
    protected MOMCAbstractCollectionsNode[] getNodesToDelete() {
        JTree tree = getEditorContainer().getCollectionsEditor();
        TreePath[] selectionPaths = tree.getSelectionPaths();
        HashSet nodeSet = new HashSet(selectionPaths.length);
        for (int i = 0; i < (selectionPaths.length); i++) {
            TreePath path = selectionPaths[i];
            MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
            nodeSet.add(node);
        }

        Iterator iter = nodeSet.iterator();
        while (iter.hasNext()) {
            MOMCAbstractCollectionsNode node = (MOMCAbstractCollectionsNode) iter.next();
            for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
                if (nodeSet.contains(parent)) {
                    // Iterator.remove is used so that elements can be dropped while iterating over
                    // the set without a ConcurrentModificationException.
                    iter.remove();
                    break;
                }
            }
        }

        return (MOMCAbstractCollectionsNode[]) nodeSet.<MOMCAbstractCollectionsNode>toArray(
                new MOMCAbstractCollectionsNode[nodeSet.size()]);
    }

    protected MOSharedJMenuItem getRemoveItemMenuItem() {
        if (null == _removeItemMenuItem) {
            _removeItemMenuItem = _findMenuItem("edit", "remove");
        }
        return _removeItemMenuItem;
    }

    protected AbstractButton getShowPrivateButton() {
        AbstractButton retVal = null;
        MOMCAbstractCollectionsContainer container = getEditorContainer();
        if (container instanceof MOMCAbstractCollectionsPrivateOrSharedContainer) {
            retVal = ((MOMCAbstractCollectionsPrivateOrSharedContainer) container).getPrivateButton();
        }
        return retVal;
    }

    protected AbstractButton getShowSharedButton() {
        AbstractButton retVal = null;
        MOMCAbstractCollectionsContainer container = getEditorContainer();
        if (container instanceof MOMCAbstractCollectionsPrivateOrSharedContainer) {
            retVal = ((MOMCAbstractCollectionsPrivateOrSharedContainer) container).getSharedButton();
        }
        return retVal;
    }

    /**
     * Built once from the subclass's delete-warning preferences, title, message and button text.
     * Later changes to those hooks do not reach the existing controller.
     */
    protected MOMCOptionalWarningMessagePanelController getWarningMessagePanelController() {
        if (_messageController == null) {
            _messageController = new MOMCOptionalWarningMessagePanelController(uiRealm(), getDeleteWarningPreferences(),
                    getDeleteWarningTitle(), getDeleteWarningMessage(), getDeleteButtonText());
        }
        return _messageController;
    }

    protected void initialize(MOMCAbstractCollectionsContainer editorContainer) {
        setEditorContainer(editorContainer);
    }

    /**
     * Rebuilds the group's path from the root, so the tree's model must be a DefaultTreeModel that
     * contains the group.
     */
    protected boolean isExpanded(MOMCAbstractCollectionsGroupNode group) {
        MOMCAbstractCollectionsTree tree = getEditorTree();
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        TreePath path = new TreePath(model.getPathToRoot(group));
        return tree.isExpanded(path);
    }

    /**
     * A null target, a null selection or an empty selection returns at once. Otherwise the whole
     * selection is checked together: one refused node cancels every move and shows the refusal
     * message instead.
     */
    protected void moveNodesToModel(MOMCAbstractCollectionsNode[] selectedNodes,
            MOMCAbstractCollectionsTreeModel targetModel) {
        if (targetModel == null || selectedNodes == null || selectedNodes.length == 0) {
            return;
        }

        if (isPrivilegedUserForNodes(selectedNodes, MOVE_OP)) {
            MOMCAbstractCollectionsGroupNode targetRoot = (MOMCAbstractCollectionsGroupNode) targetModel.getRoot();
            for (int i = 0; i < (selectedNodes.length); i++) {
                MOMCAbstractCollectionsNode node = selectedNodes[i];
                // Each node is re-parented under the target model's root group, so nested groups
                // keep their contents.
                node.moveChildToParent(targetRoot);
            }
        }

        else {
            showUnprivilegedUserMessageForNodes(UNPRIVILEGED_TO_MOVE_MESSAGE, selectedNodes, MOVE_OP);
        }
    }

    /**
     * Adds the nodes to the existing selection, so the caller sees the old selection plus these
     * nodes. Paths are computed in the tree's current model, so the nodes must already belong to
     * it.
     */
    protected void selectNodesWithLead(MOMCAbstractCollectionsNode[] nodes, MOMCAbstractCollectionsNode lead) {
        MOMCAbstractCollectionsTree tree = getEditorTree();
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        for (int i = 0; i < (nodes.length); i++) {
            tree.addSelectionPath(new TreePath(model.getPathToRoot(nodes[i])));
        }
        if (lead != null) {
            tree.setLeadSelectionPath(new TreePath(model.getPathToRoot(lead)));
        }
    }

    /**
     * The old container is fully unbound before the new one is bound: sharing listeners, delegate,
     * selection listener, and finally its model is replaced by an empty one. Setting the same
     * container again does nothing.
     */
    protected void setEditorContainer(MOMCAbstractCollectionsContainer editorContainer) {
        if (editorContainer != _editorContainer) {
            if (_editorContainer != null) {
                if (_editorContainer instanceof MOMCAbstractCollectionsPrivateOrSharedContainer) {
                    unconfigurePrivateOrSharedContainer(
                            (MOMCAbstractCollectionsPrivateOrSharedContainer) _editorContainer);
                }
                _editorContainer.setDelegate(null);
                JTree tree = _editorContainer.getCollectionsEditor();
                tree.removeTreeSelectionListener(_treeSelectionListener);
                // detach the old tree by giving it an empty model
                tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
            }

            _editorContainer = editorContainer;
            if (editorContainer != null) {
                JTree tree = editorContainer.getCollectionsEditor();
                tree.addTreeSelectionListener(_treeSelectionListener);
                // TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION allows several unrelated nodes to
                // be selected.
                tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
                ((MOMCAbstractCollectionsTree) tree).setPermissions(this);
                // The default model is installed before the buttons are wired. Because the model
                // changes, the selector buttons, header and updater are refreshed here.
                setCurrentTreeModel(getTreeModelResources().getDefaultCollectionsNodesTreeModel());

                AbstractButton b = editorContainer.getAddButton();
                if (b != null) {
                    b.setAction(new AbstractAction(null, b.getIcon()) {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            addItem(this);
                        }
                    });
                    b.setEnabled(canAddNodes());
                }

                b = editorContainer.getAddGroupButton();
                if (b != null) {
                    b.setAction(new AbstractAction(null, b.getIcon()) {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            addGroup(this);
                        }
                    });
                    b.setEnabled(canAddNodes());
                }

                b = editorContainer.getRemoveButton();
                if (b != null) {
                    b.setAction(new AbstractAction(null, b.getIcon()) {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            removeItem(this);
                        }
                    });
                    // Remove starts disabled. The selection listener later enables it through
                    // validateMessage when a deletable node leads.
                    b.setEnabled(false);
                }

                // The delegate is set only after the buttons are wired.
                editorContainer.setDelegate(this);

                if (editorContainer instanceof MOMCAbstractCollectionsPrivateOrSharedContainer) {
                    configurePrivateOrSharedContainer((MOMCAbstractCollectionsPrivateOrSharedContainer) editorContainer);
                }
            }
        }
    }

    /**
     * The error sheet is created once, with a default button that hides it. Each node is checked
     * on its own, so the message names only the refused ones. For example, with prefix P and
     * refused nodes A and B the text reads P"A", "B". Any exception while building or showing the
     * message is printed and then dropped.
     */
    protected void showUnprivilegedUserMessageForNodes(String messagePrefix, MOMCAbstractCollectionsNode[] nodes,
            int actionCode) {
        MOMCErrorSheetController sheetController = _errorSheetController;
        if (sheetController == null) {
            _errorSheetController = new MOMCErrorSheetController(uiRealm());
            _errorSheetController.defaultButton().addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    _errorSheetController.hideSheet();
                }
            });
            sheetController = _errorSheetController;
        }

        try {
            StringBuffer msg = new StringBuffer(512);
            // The prefix constant is passed through the realm's localizer before the node names
            // are appended.
            msg.append(uiRealm().localizer().localize(this, messagePrefix));
            MOMCAbstractCollectionsNode node;
            int nameCount = 0;

            for (int i = 0; i < (nodes.length); i++) {
                node = nodes[i];
                if (!isPrivilegedUserForNodes(new MOMCAbstractCollectionsNode[] { node }, actionCode)) {
                    if (nameCount > 0) {
                        msg.append(", \"");
                    } else {
                        msg.append('"');
                    }

                    msg.append(node.toString());
                    msg.append('"');
                    nameCount++;
                }
            }

            sheetController.setMessageText(msg.toString());
            sheetController.presentSheet(getEditorTree().getRootPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null component is ignored, so containers without a given button are accepted.
     */
    protected void setEnabledState(JComponent comp, boolean isEnabled) {
        if (comp == null) {
            return;
        }
        comp.setEnabled(isEnabled);
    }

    /**
     * Begins in-place editing at the node's path, which requires the tree's model to be a
     * DefaultTreeModel containing the node.
     */
    protected void startEditingNode(TreeNode node) {
        MOTree tree = getEditorContainer().getCollectionsEditor();
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        tree.startEditingAtPath(new TreePath(model.getPathToRoot(node)));
    }

    /**
     * Only the first call creates and starts an updater. Later model switches reuse it, and no
     * Timer runs when the period is zero or less.
     */
    private void startModelUpdaterIfNeeded() {
        if (_modelUpdater == null) {
            _modelUpdater = new _ModelUpdater(this, getModelUpdatePeriod());
            _modelUpdater.start();
        }
    }

    /**
     * Revalidates the add and remove menu items, then the add, add-group and remove buttons.
     */
    protected void updateButtonState() {
        getAddItemMenuItem().validateMenuItem();
        getRemoveItemMenuItem().validateMenuItem();

        validateMessage("addItem");
        validateMessage("addGroup");
        validateMessage("removeItem");
    }

    /**
     * Marks the shown root group, private or shared, as visible by default and the other as not.
     * If neither is shown, both are marked false. Then it asks the container to refresh its
     * sharing button.
     */
    protected void updateChangeSharingButton() {
        MOMCAbstractCollectionsContainer container = getEditorContainer();
        if (container instanceof MOMCAbstractCollectionsPrivateOrSharedContainer) {
            MOMCCollectionsTreeModelResourcesInterface tmr = getTreeModelResources();
            MOMCCollectionsGroupInterface privateGroup = tmr.getTreeModelForPrivateCollectionsGroup()
                    .getRootCollectionsGroup();
            MOMCCollectionsGroupInterface sharedGroup = tmr.getTreeModelForSharedCollectionsGroup()
                    .getRootCollectionsGroup();
            MOMCCollectionsGroupInterface currentGroup = null;
            MOMCAbstractCollectionsTreeModel curModel = getCurrentTreeModel();
            if (curModel != null) {
                currentGroup = curModel.getRootCollectionsGroup();
            }

            tmr.setCollectionsGroupVisibleByDefault(privateGroup, privateGroup.equals(currentGroup));
            tmr.setCollectionsGroupVisibleByDefault(sharedGroup, sharedGroup.equals(currentGroup));

            ((MOMCAbstractCollectionsPrivateOrSharedContainer) container).updateChangeSharingButton();
        }
    }

    /**
     * Copies the subclass title into the header when the header is an MOHeaderTrimPanel, and uses
     * an empty string for a null title.
     */
    protected void updateEditorHeaderPanel() {
        MOMCAbstractCollectionsContainer editor = getEditorContainer();
        JComponent comp = editor.headerPanel();
        if (comp instanceof MOHeaderTrimPanel) {
            MOHeaderTrimPanel header = (MOHeaderTrimPanel) comp;
            String title = getTitleOfEditor();
            if (title == null) {
                title = "";
            }
            header.setText(title);
        }
    }

    /**
     * Uses identity comparison, so a button is selected only when the shown model is the exact
     * instance held by the resources.
     */
    protected void updatePrivateOrSharedSelector() {
        TreeModel curModel = getCurrentTreeModel();

        AbstractButton b = getShowPrivateButton();
        if (b != null) {
            b.setSelected(curModel == getTreeModelResources().getTreeModelForPrivateCollectionsGroup());
        }

        b = getShowSharedButton();
        if (b != null) {
            b.setSelected(curModel == getTreeModelResources().getTreeModelForSharedCollectionsGroup());
        }
    }

    private void _init(MOMCConnectionInterface connection,
            MOMCCollectionsTreeModelResourcesInterface treeModelResources,
            MOMCAbstractCollectionsContainer editorContainer) {
        _connection = connection;
        _treeModelResources = treeModelResources;
        _treeSelectionListener = new _TreeSelectionListener();
        initialize(editorContainer);
    }

    /**
     * Returns null when the shared menu bar has no menu with that name.
     */
    private MOSharedJMenuItem _findMenuItem(String menuID, String itemID) {
        MOSharedJMenuItem retVal = null;
        MOSharedJMenuBar mBar = uiRealm().menuManager().sharedMenuBar();
        MOSharedJMenu menu = (MOSharedJMenu) mBar.getMenuWithName(menuID);
        if (menu != null) {
            retVal = (MOSharedJMenuItem) menu.getMenuItemWithName(itemID);
        }
        return retVal;
    }

    /**
     * Resolves a class by name, and turns a missing class into a NoClassDefFoundError that keeps
     * the original exception as its cause.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Its direction comes from the shown model: private content is shared, shared content is made
     * private, and any other model ignores the press.
     */
    private class _ChangeSharingForSelectionsAction extends AbstractAction {
        public _ChangeSharingForSelectionsAction(Icon icon) {
            super(null, icon);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            TreeModel curModel = getCurrentTreeModel();
            if (curModel == getTreeModelResources().getTreeModelForPrivateCollectionsGroup()) {
                shareSelectedNodesAndHighlight();
            } else if (curModel == getTreeModelResources().getTreeModelForSharedCollectionsGroup()) {
                unshareSelectedNodesAndHighlight();
            }
        }
    }

    /**
     * A single instance serves both selector buttons, and the event source decides which model to
     * show.
     */
    private class _ShowCollectionsNodesOfTypeAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            if (source == getShowPrivateButton()) {
                setCurrentTreeModel(getTreeModelResources().getTreeModelForPrivateCollectionsGroup());
            } else if (source == getShowSharedButton()) {
                setCurrentTreeModel(getTreeModelResources().getTreeModelForSharedCollectionsGroup());
            }
        }
    }

    /**
     * Holds the controller only weakly, and as a static nested class it has no hidden reference to
     * the outer instance, so a running timer does not keep the controller alive.
     */
    private static class _ModelUpdater implements ActionListener {
        private WeakReference _controllerRef;
        private Timer _timer;

        public _ModelUpdater(MOMCAbstractCollectionsContainerController controller, int updatePeriod) {
            _controllerRef = new WeakReference(controller);
            if (updatePeriod > 0) {
                // Adds up to plus or minus ten percent jitter. For an updatePeriod of 1000, (2r-1)
                // lies in [-1, 1), and times 100 truncated to int gives -100 to 99, so the period
                // is between 900 and 1099 ms.
                int period = updatePeriod
                        + (int) (((2.0 * Math.random()) - 1.0) * ((double) updatePeriod * 0.1));
                _timer = new Timer(period, this);
                _timer.setRepeats(true);
            }
        }

        public void start() {
            if (_timer != null) {
                _timer.start();
            }
        }

        public void stop() {
            if (_timer != null) {
                _timer.stop();
            }
        }

        /**
         * Each tick updates the shown model. The timer stops for good once the controller has been
         * collected or its connection reports not connected.
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            MOMCAbstractCollectionsContainerController controller = (MOMCAbstractCollectionsContainerController) _controllerRef
                    .get();
            if (controller == null || !controller.connection().isConnected()) {
                stop();
            } else {
                controller.updateModel();
            }
        }
    }

    /**
     * Every selection change refreshes the add, group and remove controls and the sharing state,
     * so the enabled states follow the lead node's ownership.
     */
    private class _TreeSelectionListener implements TreeSelectionListener {
        @Override
        public void valueChanged(TreeSelectionEvent te) {
            updateButtonState();
            updateChangeSharingButton();
        }
    }

}
