/*
 * Binds a custom metadata editor view and its tree to a tree model built from a metadata config
 * manager, and edits that model by adding groups, moving field nodes between groups, removing
 * nodes and toggling field visibility. Button listeners, the tree's "delete" action, drag and drop
 * through a transfer handler, and a checkbox listener all lead into the same add, remove and
 * import methods. Those methods change nodes directly and then notify the DefaultTreeModel with
 * nodesWereInserted or nodesWereRemoved so the tree redraws. User configuration mode is shared
 * state: while it is on, field groupings and groups are locked, and visibility edits go to the
 * per-user hidden flag. Fields removed through the remove actions are re-filed under the root's
 * unassigned group rather than discarded.
 */
package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.app.MOActionTracker;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataGroupConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataResponderMessageConstants;
import com.dalnefen.merlin.client.views.MOMCViewResponderMessageConstants;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Extends MOUIRealmOwner to reach the realm's localizer and menu manager, and implements
 * MOMessageValidationInterface so validateMessage can enable or disable the add and remove buttons
 * by message name.
 */
public class MOMCCustomMetadataEditorController extends MOUIRealmOwner implements MOMessageValidationInterface, MOMCViewResponderMessageConstants, MOMCResponderMessageConstants, MOMCMetadataResponderMessageConstants {
  
  /**
   * Key passed to the realm localizer in getDefaultNewGroupName; the localized text, not this
   * literal, becomes the base name of new groups.
   */
  public static final String DEFAULT_NEW_GROUP_NAME = "untitled";
  
  private _AddButtonListener _addButtonListener;
  private MOMCMetadataConfigManager _configMgr;
  private MOMCConnectionInterface _connection;
  private TreeModel _editorModel;
  private MOMCCustomMetadataEditorView _editorView;
  /**
   * Built lazily by getCustomMetadataNodeDataFlavor and then reused, so export and import compare
   * against the same flavor instance.
   */
  private DataFlavor _mdDataFlavor;
  private _TreeSelectionListener _treeSelectionListener;
  private _RemoveButtonListener _removeButtonListener;
  /**
   * When true, the can* checks return false and visibility edits set the user-hidden flag instead
   * of the global hidden flag.
   */
  private boolean _userConfigurationMode;
  private _VisibilityCheckboxListener _visibilityCbListener;
   
  public MOMCCustomMetadataEditorController(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCCustomMetadataEditorView editorView) {
    super(uiRealm);
    _init(connection, editorView);
  }
  
  public MOMCConnectionInterface connection() {
    return _connection;
  }
  
  public boolean isUserConfigurationModeEnabled() {
    return _userConfigurationMode;
  }
  
  /**
   * The new mode goes to the tree first, and then the model is rebuilt so that
   * createEditorTreeModel makes a root node for the new mode.
   */
  public void setUserConfigurationModeEnabled(boolean flag) {
    if (flag != _userConfigurationMode) {
      _userConfigurationMode = flag;
      getEditorTree().setUserConfigurationModeEnabled(flag);
      
      // Hack to force regeneration of editor tree.
      MOMCMetadataConfigManager configMgr = getMetadataConfigManager();
      // Both calls are needed: setMetadataConfigManager ignores a call with the instance it
      // already holds, so only clearing it first forces a new model.
      setMetadataConfigManager(null);
      setMetadataConfigManager(configMgr);
      
      updateMenuItems();
    }
  }
  
  public MOMCMetadataConfigManager getMetadataConfigManager() {
    return _configMgr;
  }
  
  /**
   * A call with the current instance does nothing. The old model is detached before the field
   * changes, a non-null manager gets a freshly built model, and null leaves the tree with no
   * model.
   */
  public void setMetadataConfigManager(MOMCMetadataConfigManager configMgr) {
    if (_configMgr != configMgr) {
      if (_configMgr != null) {
        setEditorTreeModel(null);
      }

      _configMgr = configMgr;
      
      if (configMgr != null) {
        setEditorTreeModel(createEditorTreeModel(configMgr));
      }
    }
  }
  
  public MOMCCustomMetadataEditorView getCustomMetadataEditorView() {
    return _editorView;
  }

  public TreeModel getEditorTreeModel() {
    return _editorModel;
  }
  
  /**
   * Returns the data flavor that this controller can export and import.
   * 
   * @return the JVM-local data flavor for MOMCCustomMetadataNode objects
   */
  public DataFlavor getCustomMetadataNodeDataFlavor() {
    // The JVM-local mime type passes the node object itself between drag source and drop target
    // within this JVM rather than a serialized copy; the appended class parameter makes the node
    // class the flavor's representation class.
    if (_mdDataFlavor == null) {
      String mimeType = DataFlavor.javaJVMLocalObjectMimeType;
      // nodeClass caches the Class resolved by name on first use, and later calls reuse it.
      mimeType += ";class=" + ((nodeClass == null) 
          ? (nodeClass = classForName("com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataNode"))
          : nodeClass).getName();
      _mdDataFlavor = new DataFlavor(mimeType, "Customized Metadata");
    }
    return _mdDataFlavor;
  }
  
  /**
   * Returns the metadata nodes selected in the custom metadata editor tree.
   * Returns an empty array if nothing is selected.
   * 
   * @return selected MOMCCustomMetadataNode objects
   */
  public MOMCCustomMetadataNode[] getSelectedCustomMetadataNodes() {
    // Each path's last component is cast to a node, so every tree node must be a
    // MOMCCustomMetadataNode; two selected rows give a two-element array in selection-path order.
    MOMCCustomMetadataNode[] retVal = null;
    TreePath[] paths = getEditorTree().getSelectionPaths();
    if (paths != null && paths.length > 0) {
      retVal = new MOMCCustomMetadataNode[paths.length];
      for (int i = 0; i < paths.length; i++) {
        retVal[i] = (MOMCCustomMetadataNode) paths[i].getLastPathComponent();
      }
    }
    
    if (retVal != null) {
      return retVal;
    }
    
    return new MOMCCustomMetadataNode[0];
  }
  
  public MOMCCustomMetadataGroupNode getUnassignedGroupNode() {
    DefaultTreeModel model = (DefaultTreeModel) getEditorTree().getModel();
    // Assumes the tree's model is a DefaultTreeModel whose root is a MOMCCustomMetadataRootNode,
    // as createEditorTreeModel builds it.
    MOMCCustomMetadataRootNode root = (MOMCCustomMetadataRootNode) model.getRoot();
    return root.getUnassignedFieldGroupNode();
  }
  
  /**
   * Adds a new MOMCCustomMetadataFieldNode to the end of the specified metadata group node.
   */
  public void addCustomMetadataFieldNode(MOMCCustomMetadataGroupNode group, MOMCCustomMetadataFieldNode node) {
    // -1 is out of range, so it is clamped to the group's child count and the node is appended.
    addCustomMetadataFieldNodeAtIndex(group, node, -1);
  }
  
  /**
   * Adds a new MOMCCustomMetadataFieldNode to the specified metadata group node at the 
   * given index. An out-of-range index appends the node.
   */
  public void addCustomMetadataFieldNodeAtIndex(MOMCCustomMetadataGroupNode group, MOMCCustomMetadataFieldNode node, int index) {
    if (group != null && node != null) {
      int childCount = group.getChildCount();
      // Valid positions run from 0 to childCount inclusive; for a group with 3 children, an index
      // of 5 or -1 becomes 3, the end.
      if (index < 0 || index > childCount) {
        index = childCount;
      }
      
      group.insert(node, index);
      
      DefaultTreeModel model = (DefaultTreeModel) getEditorTree().getModel();
      int[] childIndex = new int[] { index };
      // Inserting into the node alone changes the structure silently; this notification is what
      // makes the JTree show the new row.
      model.nodesWereInserted(group, childIndex);
    }
  }
  
  public void addCustomMetadataGroupNode(MOMCCustomMetadataGroupNode group) {
    // Index 0 puts the new group first under the root.
    addCustomMetadataGroupNodeAtIndex(group, 0);
  }
  
  public void addCustomMetadataGroupNodeAtIndex(MOMCCustomMetadataGroupNode group, int index) {
    if (group != null) {
      DefaultTreeModel model = (DefaultTreeModel) getEditorTree().getModel();
      MOMCCustomMetadataParentNode root = (MOMCCustomMetadataParentNode) model.getRoot();
      
      int childCount = root.getChildCount();
      if (index < 0 || index > childCount) {
        index = childCount;
      }
      
      root.insert(group, index);
      model.nodesWereInserted(root, new int[] { index });
    }
  }
  
  public void removeCustomMetadataNode(MOMCCustomMetadataNode node) {
    if (node != null) {
      DefaultTreeModel model = (DefaultTreeModel) getEditorTree().getModel();
      MOMCCustomMetadataParentNode parent = (MOMCCustomMetadataParentNode) node.getParent();
      // The index has to be read before removeFromParent, because afterwards the node is no longer
      // a child and the removal event needs its old position.
      int childIndex = model.getIndexOfChild(parent, node);
      node.removeFromParent();
      model.nodesWereRemoved(parent, new int[] { childIndex }, new Object[] { node });
    }
  }
  
  /**
   * The field is detached and then appended to the unassigned group, if the root has one, so it
   * stays in the tree.
   */
  public void removeCustomMetadataFieldNode(MOMCCustomMetadataFieldNode field) {
    removeCustomMetadataNode(field);
     
    MOMCCustomMetadataGroupNode unassigned = getUnassignedGroupNode();
    if (unassigned != null) {
      addCustomMetadataFieldNode(unassigned, field);
    }
  }
  
  public void removeCustomMetadataGroupNode(MOMCCustomMetadataGroupNode group) {
    // The unassigned group itself is never removed; a call for it is ignored.
    if (!getUnassignedGroupNode().equals(group)) {
      // Nested fields go to the unassigned group and nested groups are removed recursively before
      // the group itself is detached.
      Enumeration children = group.children();
      while (children.hasMoreElements()) {
        Object next = children.nextElement();
        if (((fieldNodeClass == null) 
            ? (fieldNodeClass = classForName("com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataFieldNode"))
            : fieldNodeClass).isInstance(next)) {
          removeCustomMetadataFieldNode(((MOMCCustomMetadataFieldNode) next));
        }
        else {
          removeCustomMetadataGroupNode(((MOMCCustomMetadataGroupNode) next));
        }
      }
      
      removeCustomMetadataNode(group);
    }
  }
  
  public boolean canChangeFieldGroupings() {
    return !isUserConfigurationModeEnabled();
  }

  public boolean canAddGroups() {
    return !isUserConfigurationModeEnabled();
  }
  
  public boolean canRemoveGroups() {
    // Delegates to canChangeFieldGroupings, so adding, removing and regrouping all switch together
    // with user configuration mode.
    return canChangeFieldGroupings();
  }

  /**
   * For the remove messages, the result is true only when a node is selected, it is not the
   * unassigned group, and groups may be removed. For the add messages only canAddGroups counts.
   * Each branch also sets the matching button's enabled state, and any other message returns true.
   */
  public boolean validateMessage(String message) {
    boolean retVal = true;

    if ("removeItem".equals(message) || "delete".equals(message) || "removeMetadataItem".equals(message)) {
      Object node = getEditorTree().getSelectedTreeNode();
      retVal = node != null && !getUnassignedGroupNode().equals(node) && canRemoveGroups();
      getRemoveButton().setEnabled(retVal);
    }
    else if ("addItem".equals(message) || "addMetadataGroup".equals(message)) {
      retVal = canAddGroups();
      getAddButton().setEnabled(retVal);
    }
        
    return retVal;
  }
  
  public void addItem(Object sender) {
    addMetadataGroup(sender);
  }
  
  public void addMetadataGroup(Object sender) {
    MOMCCustomMetadataGroupNode group = createNewGroup();
    addCustomMetadataGroupNode(group);
    
    JTree tree = getEditorTree();
    tree.expandRow(0);
    // Row 0 is taken to be the group just inserted at index 0; its label goes into edit mode so
    // the user can rename it at once.
    tree.startEditingAtPath(tree.getPathForRow(0));
  }
  
  public void delete(Object sender) {
    removeMetadataItem(sender);
  }
  
  public void removeItem(Object sender) {
    removeMetadataItem(sender);
  }

  public void removeMetadataItem(Object sender) {
    MOMCCustomMetadataNode[] selected = getSelectedCustomMetadataNodes();
    if (selected.length > 0) {
      JTree tree = getEditorTree();
      // The row above the lead selection is remembered so the selection can move to the item
      // before the removed one; removing the item on row 4 later selects row 3.
      int leadRow = tree.getRowForPath(tree.getLeadSelectionPath()) -1;
      
      // Field nodes return to the unassigned group and group nodes are removed with their
      // contents; any other node type is skipped.
      for (int i = 0; i < selected.length; i++) {
        MOMCCustomMetadataNode node = selected[i];
        if (((fieldNodeClass == null) 
            ? (fieldNodeClass = classForName("com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataFieldNode"))
            : fieldNodeClass).isInstance(node)) {
          removeCustomMetadataFieldNode(((MOMCCustomMetadataFieldNode) node));
        }
        else if (((groupNodeClass == null) 
            ? (groupNodeClass = classForName("com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataGroupNode"))
            : groupNodeClass).isInstance(node)) {
          removeCustomMetadataGroupNode(((MOMCCustomMetadataGroupNode) node));
        }
      }
      
      // select another item in the custom metadata editor tree
      int rowCount = tree.getRowCount();
      if (leadRow >= rowCount) {
        leadRow = rowCount -1;
      }
      else if (leadRow < 0) { 
        leadRow = 0;
      }
      if (leadRow >=  0) {
        tree.addSelectionRow(leadRow);
        tree.setLeadSelectionPath(tree.getPathForRow(leadRow));
      }
      else {
        // With no row left to select, nothing is selected, so this call disables the remove
        // button.
        validateMessage("removeMetadataItem");
      }
    }
  }
  
  /**
   * Looks up the shared action for each message that validateMessage handles. It runs on every
   * selection change and on mode switches.
   */
  public void updateMenuItems() {
    MOActionTracker actionTracker = uiRealm().menuManager().sharedActionTracker();
    updateMenuItemForAction(actionTracker.actionForMessage("removeMetadataItem"));
    updateMenuItemForAction(actionTracker.actionForMessage("removeItem"));
    updateMenuItemForAction(actionTracker.actionForMessage("delete"));
    updateMenuItemForAction(actionTracker.actionForMessage("addItem"));
    updateMenuItemForAction(actionTracker.actionForMessage("addMetadataGroup"));
  }
  
  /**
   * Returns true if the first data flavor is compatible with the second. This weak
   * check passes if the representation class of the first flavor is the same as or
   * a subclass of the representation class of the second flavor.
   * 
   * @param testFlavor
   * @param referenceFlavor
   * @return true if the first flavor is compatible with the second, false if not.
   */
  protected boolean confirmFlavorIsCompatibleWithFlavor(DataFlavor testFlavor, DataFlavor referenceFlavor) {
    // Only representation classes are compared here; canImport checks mime type equality before
    // calling this.
    Class testClass = testFlavor.getRepresentationClass();
    Class refClass = referenceFlavor.getRepresentationClass();
    
    // A flavor whose class is a subclass of MOMCCustomMetadataNode passes against the node flavor,
    // but the reverse does not.
    if (refClass.isAssignableFrom(testClass)) {
      return true;
    }
      
    return false;
  }
  
  protected TreeModel createEditorTreeModel(MOMCMetadataConfigManager cfgMgr) {
    // The mode flag is fixed into the root node when it is built, which is why a mode change must
    // rebuild the model.
    return new DefaultTreeModel(new MOMCCustomMetadataRootNode(cfgMgr, isUserConfigurationModeEnabled()));
  }
  
  /**
   * Returns a new MOMCCustomMetadataGroupNode initialized with a metadata group config.
   * If there is a group with the default new group name, will add number to generate 
   * non-conflicting name for returned group.
   * 
   * @return MOMCCustomMetadataGroupNode
   */
  protected MOMCCustomMetadataGroupNode createNewGroup() {
    DefaultTreeModel model = (DefaultTreeModel) getEditorTree().getModel();
    MOMCCustomMetadataParentNode root = (MOMCCustomMetadataParentNode) model.getRoot();
    String defName = getDefaultNewGroupName();
    
    String displayName = defName;
    int count = 0;
    // With "untitled" and "untitled 1" already present, the loop tries "untitled", then "untitled
    // 1", and settles on "untitled 2".
    while (root.getFirstNodeWithDisplayName(displayName) != null) {
      displayName = defName + " " + (++count);
    }
    
    // The node comes from the root's factory for a new, empty group config, and its user object is
    // then set to the unique display name.
    MOMCCustomMetadataGroupNode retVal = (MOMCCustomMetadataGroupNode) root.createTreeNodeForMetadataConfig(new MOMCMetadataGroupConfig());
    retVal.setUserObject(displayName);
    return retVal;
  }
  
  protected TransferHandler createTransferHandler() {
    return new _ConfigTransferHandler();
  }
  
  protected void expandNodeLater(TreeNode node) {
    // invokeLater defers the expansion until the current event has been handled on the event
    // dispatch thread.
    SwingUtilities.invokeLater(new _ExpandNodeRunnable(getEditorTree(), node));
  }
  
  protected AbstractButton getAddButton() {
    return getCustomMetadataEditorView().getAddButton();
  }
  
  protected String getDefaultNewGroupName() {
    return uiRealm().localizer().localize(this, DEFAULT_NEW_GROUP_NAME);
  }
  
  /**
   * Returns null when no view is attached; callers other than setEditorTreeModel use the result
   * without a null check, so they expect a view to be set.
   */
  protected MOMCCustomMetadataEditorTree getEditorTree() {
    MOMCCustomMetadataEditorTree retVal = null;
    MOMCCustomMetadataEditorView view = getCustomMetadataEditorView();
    if (view != null) {
      retVal = view.customMetadataEditor();
    }
    return retVal;
  }
  
  protected AbstractButton getRemoveButton() {
    return getCustomMetadataEditorView().getRemoveButton();
  }
  
  protected boolean importCustomMetadataNode(MOMCCustomMetadataNode node) {
    boolean retVal = false;
    MOMCCustomMetadataEditorTree tree = getEditorTree();
    
    // The tree's current selection, not a drop location, decides where the node goes; the parent
    // of the selected node is the target.
    MOMCCustomMetadataNode parent = (MOMCCustomMetadataNode) tree.getSelectedParentTreeNode();
    if (((groupNodeClass == null) ? (groupNodeClass = classForName("com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataGroupNode")) : groupNodeClass).isInstance(parent) 
        && ((fieldNodeClass == null) ? (fieldNodeClass = classForName("com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataFieldNode")) : fieldNodeClass).isInstance(node)) {
      // A field may move to a different group only while groupings can change; in user
      // configuration mode it can only be reordered within its own group.
      if (canChangeFieldGroupings() || node.getParent().equals(parent)) {
        MOMCCustomMetadataNode selected = (MOMCCustomMetadataNode) tree.getSelectedTreeNode();
              
        // Removing first means the index computed next is measured in the group without the moved
        // node.
        removeCustomMetadataNode(node);
        int index = -1;
        // If the group itself is selected, index stays -1 and the field is appended. Otherwise it
        // goes in front of the selected sibling; with children A, B, C and A selected, dragging C
        // removes it and reinserts it at index 0.
        if (selected != parent) {
          index = parent.getIndex(selected);
        }
        addCustomMetadataFieldNodeAtIndex((MOMCCustomMetadataGroupNode) parent, (MOMCCustomMetadataFieldNode) node, index);
        
        retVal = true;
      }
    }
    else if (((groupNodeClass == null) ? (groupNodeClass = classForName("com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataGroupNode")) : groupNodeClass).isInstance(parent) 
        && ((groupNodeClass == null) ? (groupNodeClass = classForName("com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataGroupNode")) : groupNodeClass).isInstance(node)) {
      // A dropped group belongs among the root's children, so the target group's parent, the root,
      // becomes the parent.
      parent = (MOMCCustomMetadataRootNode) parent.getParent();
      MOMCCustomMetadataNode selected = (MOMCCustomMetadataNode) tree.getSelectedTreeNode();
      
      removeCustomMetadataNode(node);
      int index = -1;
      if (selected != parent) {
        // The selection may be a group or a field inside one; for a field its group's index is
        // used, so the moved group lands in front of the selected item's group.
        index = parent.getIndex(selected.getParent() == parent ? selected : selected.getParent());
      }
      addCustomMetadataGroupNodeAtIndex((MOMCCustomMetadataGroupNode) node, index);
      
      retVal = true;
    }
    
    return retVal;
  }
  
  /**
   * An identical model is ignored. The old model is detached from the tree first; without a view
   * the model is only stored, and setCustomMetadataEditorView installs it later.
   */
  protected void setEditorTreeModel(TreeModel model) {
    if (model != _editorModel) {
      MOMCCustomMetadataEditorTree editorTree = getEditorTree();
      if (_editorModel != null && editorTree != null) {
        editorTree.setModel(null);
      }
      
      _editorModel = model;
      
      if (model != null && editorTree != null) {
        editorTree.setModel(model);
      }
    }
  }
  
  /**
   * Listeners, delegates, the transfer handler and the "delete" action are removed from the old
   * view and tree before the new view gets them, so the old view no longer reaches this
   * controller.
   */
  protected void setCustomMetadataEditorView(MOMCCustomMetadataEditorView view) {
    if (view != _editorView) {
      if (_editorView != null) {
        MOMCCustomMetadataEditorTree tree = getEditorTree();
        tree.getActionMap().remove("delete");
        tree.setDelegate(null);
        tree.setModel(null);
        tree.setDragEnabled(false);
        tree.setTransferHandler(null);
        tree.removeTreeSelectionListener(_treeSelectionListener);
        tree.getVisibilityCheckbox().removeActionListener(_visibilityCbListener);
        _editorView.setDelegate(null);
        _editorView.getAddButton().removeActionListener(_addButtonListener);
        _editorView.getRemoveButton().removeActionListener(_removeButtonListener);
      }
      
      _editorView = view;
      
      if (view != null) {
        view.getAddButton().addActionListener(_addButtonListener);
        view.getRemoveButton().addActionListener(_removeButtonListener);
        // Remove starts disabled until a selection enables it through validateMessage.
        view.getRemoveButton().setEnabled(false);
        view.setDelegate(this);
        
        MOMCCustomMetadataEditorTree tree = getEditorTree();
        tree.setModel(getEditorTreeModel());
        tree.setTransferHandler(createTransferHandler());
        tree.addTreeSelectionListener(_treeSelectionListener);
        tree.getVisibilityCheckbox().addActionListener(_visibilityCbListener);
        tree.setDragEnabled(true);
        tree.setDelegate(this);
        // Putting the remove listener under "delete" in the tree's ActionMap lets any key bound to
        // "delete" in the tree's input map run removeMetadataItem.
        tree.getActionMap().put("delete", _removeButtonListener);
      }
    }
  }
  
  /**
   * The checkbox reports visibility while the config stores hiddenness, so the value is inverted.
   * The mode decides which of the two hidden flags changes, and the other is left as it was.
   */
  protected void setIsFieldVisibleForNode(MOMCCustomMetadataFieldNode fieldNode, boolean isVisible) {
    MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig) fieldNode.getConfiguration();
    if (isUserConfigurationModeEnabled()) {
      fieldConfig.setHiddenByUser(!isVisible);
    }
    else {
      fieldConfig.setHidden(!isVisible);
    }
  }
  
  protected void updateMenuItemForAction(Action action) {
    // Actions are skipped when the tracker has no action for a message.
    if (action != null) {
      action.isEnabled();
    }
  }

  /**
   * The listeners must exist before setCustomMetadataEditorView registers them on the view. No
   * config manager is set yet, so the tree gets no model until setMetadataConfigManager is called.
   */
  private void _init(MOMCConnectionInterface connection, MOMCCustomMetadataEditorView editorView) {
    _addButtonListener = new _AddButtonListener();
    _removeButtonListener = new _RemoveButtonListener();
    _treeSelectionListener = new _TreeSelectionListener();
    _visibilityCbListener = new _VisibilityCheckboxListener();
    _connection = connection;
    setCustomMetadataEditorView(editorView);
  }
  
  //---------------------------------------------------------
  // nested classes
  //---------------------------------------------------------
  
  private class _AddButtonListener extends AbstractAction {
    public void actionPerformed(ActionEvent ae) {
      addMetadataGroup(ae.getSource());
    }
  }
  
  /**
   * Holds the tree and node so the expansion can run later; the path comes from the model's
   * getPathToRoot, so the node must still be in that tree's model when it runs.
   */
  private static class _ExpandNodeRunnable implements Runnable {
    private TreeNode _node;
    private JTree _tree;
    
    public _ExpandNodeRunnable(JTree tree, TreeNode node) {
      _tree = tree;
      _node = node;
    }
    
    public void run() {
      DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
      Object[] path = model.getPathToRoot(_node);
      _tree.expandPath(new TreePath(path));
    }
  }

  /**
   * Handles move-only drag and drop of nodes within the editor tree, carrying the node object
   * itself.
   */
  private class _ConfigTransferHandler extends TransferHandler {
    
    private TreeNode _exportedNode;
    private TreeNode _exportedParent;
    
    public _ConfigTransferHandler() {
      // A null property name means no bean property is transferred; the overridden methods supply
      // all the behaviour.
      super(null);
    }
    
    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
      boolean retVal = false;
      
      DataFlavor mdFlavor = getCustomMetadataNodeDataFlavor();
      // The loop stops at the first flavor that passes: the mime type must match first, and then
      // the class must be compatible.
      for (int i = 0; !retVal && i < flavors.length; i++) {
        if (flavors[i].isMimeTypeEqual(mdFlavor)) {
          retVal = confirmFlavorIsCompatibleWithFlavor(flavors[i], mdFlavor);
        }
      }
      
      return retVal;
    }
    
    /**
     * Overridden to hold a reference to the exported node and its parent.
     */
    public void exportAsDrag(JComponent comp, InputEvent ie, int action) {
      // Records the dragged node and its parent when the drag starts; exportDone clears both.
      _exportedNode = ((MOMCCustomMetadataEditorTree) comp).getSelectedTreeNode();
      if (_exportedNode != null) {
        _exportedParent = _exportedNode.getParent();
      }
      
      super.exportAsDrag(comp, ie, action);
    }
    
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
      super.exportToClipboard(comp, clip, action);
    }
    
    public int getSourceActions(JComponent comp) {
      // Only MOVE is offered, so the handler never makes copies.
      return MOVE;
    }
    
    public boolean importData(JComponent comp, Transferable t) {
      boolean retVal = false;
      
      try {
        DataFlavor mdFlavor = getCustomMetadataNodeDataFlavor();
        if (t.isDataFlavorSupported(mdFlavor)) {
          // Because the flavor is JVM-local, this is the same node instance that is still in the
          // tree, which is why importCustomMetadataNode detaches it before reinserting it.
          MOMCCustomMetadataNode mdNode = (MOMCCustomMetadataNode) t.getTransferData(mdFlavor);
          retVal = MOMCCustomMetadataEditorController.this.importCustomMetadataNode(mdNode);
        }
      }
      catch (UnsupportedFlavorException ufe) {
        ufe.printStackTrace();
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
      
      return retVal;
    }
   
    protected Transferable createTransferable(JComponent comp) {
      Transferable retVal = null;
      
      // The selection, not the drag origin, decides what is exported; with nothing selected this
      // returns null and no transfer takes place.
      MOMCCustomMetadataNode node = (MOMCCustomMetadataNode) ((MOMCCustomMetadataEditorTree) comp).getSelectedTreeNode();
      if (node != null) {
        retVal = new _Transferable(node, MOMCCustomMetadataEditorController.this.getCustomMetadataNodeDataFlavor());
      }
      
      return retVal;
    }

    protected void exportDone(JComponent source, Transferable data, int action) {
      _exportedNode = null;
      _exportedParent = null;
    }
    
  }  

  /**
   * Offers the node in two forms: the JVM-local node flavor, and the string flavors of a
   * StringSelection built from the node's toString.
   */
  private static class _Transferable implements Transferable {
    private DataFlavor _nodeFlavor;
    private DataFlavor[] _dataFlavors;
    private MOMCCustomMetadataNode _node;
    private StringSelection _stringTransferable;

    public _Transferable(MOMCCustomMetadataNode mdNode, DataFlavor mdNodeFlavor) {
      List flavors = new ArrayList();
      _node = mdNode;
      _nodeFlavor = mdNodeFlavor;
      _stringTransferable = new StringSelection(mdNode.toString());
      // The string flavors come first in the advertised list, with the node flavor last.
      flavors.addAll(Arrays.asList(_stringTransferable.getTransferDataFlavors()));
      flavors.add(_nodeFlavor);
      
      _dataFlavors = (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
    }
    
    public Object getTransferData(DataFlavor flavor)  throws IOException, UnsupportedFlavorException {
      Object retVal = null;
      
      // Any flavor other than the node flavor is passed to the StringSelection, which throws
      // UnsupportedFlavorException for flavors it does not support.
      if (flavor.equals(_nodeFlavor)) {
        retVal = _node;
      }
      else {
        retVal = _stringTransferable.getTransferData(flavor);
      }
      
      return retVal;
    }    
    
    public DataFlavor[] getTransferDataFlavors() {
      return _dataFlavors;
    }
    
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return flavor.equals(_nodeFlavor)
          || _stringTransferable.isDataFlavorSupported(flavor);
    }
    
    private void readObject(ObjectOutputStream out) throws IOException {
      throw new NotSerializableException(getClass().getName());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
      throw new NotSerializableException(getClass().getName());
    }
    
  }
    
  private class _RemoveButtonListener extends AbstractAction {
    public void actionPerformed(ActionEvent ae) {
      removeMetadataItem(ae.getSource());
    }
  }
  
  private class _TreeSelectionListener implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent te) {
      updateMenuItems();
    }
  }
  
  private class _VisibilityCheckboxListener implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      JCheckBox cb = (JCheckBox) ae.getSource();
      MOMCCustomMetadataEditorTree tree = getEditorTree();
      // The target comes from getInputTargetNode, not the selection; only field nodes carry
      // visibility, so groups are ignored.
      MOMCCustomMetadataNode node = tree.getInputTargetNode();
      if (((fieldNodeClass == null) ? (fieldNodeClass = classForName("com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataFieldNode")) : fieldNodeClass).isInstance(node)) {
        MOMCCustomMetadataFieldNode fieldNode = (MOMCCustomMetadataFieldNode) node;
        setIsFieldVisibleForNode(fieldNode, cb.isSelected());
      }
    }
  }

  /**
   * Class objects resolved by name on first use and cached for the isInstance checks throughout
   * this class; they are static, so all controllers share them.
   */
  static Class nodeClass;
  static Class fieldNodeClass;
  static Class groupNodeClass;

  /**
   * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
   * cause, so callers need no checked-exception handling.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
