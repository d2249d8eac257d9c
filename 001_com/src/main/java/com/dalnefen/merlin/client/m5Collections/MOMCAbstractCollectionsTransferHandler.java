/*
 * Moves selected subtrees of a JTree of collections nodes by drag and drop, between trees on the
 * same server. When a drag starts, exportAsDrag records the source tree and its selected tree
 * nodes in a shared ExportingFromComponentInfo, first dropping any node whose ancestor is also
 * selected. createTransferable wraps those nodes, and the subclass builds the node collection
 * lazily, only when the drop side asks for the data. On the drop side, canImport matches the data
 * flavor, and importData checks every node against the tree's lead selection before it inserts any
 * of them. After a MOVE, exportDone detaches the source tree nodes and clears the recorded export
 * state.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Subclasses supply the collections root and the factory that turns root collections nodes into a
 * transferable node collection; the data flavor is fixed at construction from the given class.
 */
public abstract class MOMCAbstractCollectionsTransferHandler extends TransferHandler {

	public MOMCAbstractCollectionsTransferHandler(MOUIRealm realm, Class collectionsNodeCollectionClass, MOMCCollectionsPermissionInterface permissions) throws ClassNotFoundException {
		// Defaults to allowing hierarchy changes, so canImport can accept drops.
		this(realm, collectionsNodeCollectionClass, permissions,  true);
	}

	public MOMCAbstractCollectionsTransferHandler(MOUIRealm realm, Class collectionsNodeCollectionClass, MOMCCollectionsPermissionInterface permissions,  boolean canChangeCollectionsHeirarchy) throws ClassNotFoundException {
		super(null);
		_permissions = permissions;
		_realm = realm;
		_canChangeCollectionsHeirarchy = canChangeCollectionsHeirarchy;
		
		// A ClassNotFoundException raised while building the flavor propagates out of the
		// constructor.
		_collectionsNodeCollectionDataFlavor = createDataFlavorForClass(collectionsNodeCollectionClass);
	}

	public boolean canChangeCollectionsHeirarchy() {return _canChangeCollectionsHeirarchy;}
	private boolean _canChangeCollectionsHeirarchy;

	public MOUIRealm uiRealm() {return _realm;}
	private MOUIRealm _realm;
	
	/**
	 * Walks up the parent chain from the UI realm to the first MOMCConnectionDocRealm, and returns
	 * null if no ancestor is one.
	 */
	public MOMCConnectionDocRealm connectionDocRealm() {
	    MOUIRealm localRealm = uiRealm();
	    MOMCConnectionDocRealm retVal = null;
	    while (localRealm != null && ! MOMCConnectionDocRealm.class.isInstance(localRealm)) {
	        localRealm = localRealm.parent();
	    }
	    retVal = (MOMCConnectionDocRealm) localRealm;
	    return retVal;
	}
	
	/**
	 * Returns null when no connection realm is found above the UI realm.
	 */
	public MOMCConnectionInterface connection() {
	    MOMCConnectionDocRealm connectionRealm = connectionDocRealm();
	    if (connectionRealm != null) {return connectionRealm.connection();}
	    return null;
	}
	
	public MOMCCollectionsPermissionInterface getPermissions() {return _permissions;}
	public void setPermissions(MOMCCollectionsPermissionInterface perms) {_permissions = perms;}
	/**
	 * When null, canImportCollectionsNodeToComponent skips the privilege check and allows every
	 * move.
	 */
	private MOMCCollectionsPermissionInterface _permissions;

	public abstract MOMCCollectionsNodeInterface getCollectionsRoot();
	public abstract MOMCCollectionsNodeCollectionInterface createCollectionsNodeCollection(MOMCCollectionsNodeInterface[] rootNodes);

	/**
	 * Returns one tree node per distinct non-null collections node in the selection, keeping only
	 * the topmost selected nodes; if two selected tree nodes share a collections node, the later
	 * one overwrites the earlier in the map.
	 */
	public MOMCAbstractCollectionsNode[] getCollectionsTreeNodesToExportFromTree(JTree tree) {
		TreeSelectionModel tsm = tree.getSelectionModel();
		TreePath[] selectedPaths = tsm.getSelectionPaths();
		HashSet collectionsSet = new HashSet(selectedPaths.length);
		HashMap treeNodesByCollectionsNode = new HashMap(selectedPaths.length);
		for (int i = 0; i < selectedPaths.length; ++i) {
			MOMCAbstractCollectionsNode treeNode = (MOMCAbstractCollectionsNode) selectedPaths[i].getLastPathComponent();
			MOMCCollectionsNodeInterface collectionsNode = treeNode.getCollectionsNode();
			if (collectionsNode != null) {
				collectionsSet.add(collectionsNode);
				treeNodesByCollectionsNode.put(collectionsNode, treeNode);
			}
		}
		//As a clean up step, remove any collections node whose ancestor is in the set already, as that is redundant
		selectedPaths = null;
		// Iterates over a snapshot array because the loop removes entries from the set it is
		// checking.
		MOMCCollectionsNodeInterface[] allNodes = (MOMCCollectionsNodeInterface[])collectionsSet.toArray(new MOMCCollectionsNodeInterface[collectionsSet.size()]);
		for (int i = 0; i < allNodes.length; ++i) {
			MOMCCollectionsNodeInterface curCollectionsNode = allNodes[i];
			MOMCCollectionsNodeInterface parent = curCollectionsNode.getParent();
			while (parent != null) {
				// Example: with group G and its child C both selected, C's parent G is in the set,
				// so C is removed and only G's tree node is exported, carrying C along with it.
				if (collectionsSet.contains(parent)) {
					treeNodesByCollectionsNode.remove(curCollectionsNode);
					collectionsSet.remove(curCollectionsNode);
					break;
				}
				parent = parent.getParent();
			}
		}
		// The result follows HashMap iteration order, not the order of the selection.
		return (MOMCAbstractCollectionsNode[])treeNodesByCollectionsNode.values().toArray(new MOMCAbstractCollectionsNode[treeNodesByCollectionsNode.size()]);
	}

	/**
	 * Inserts an imported collections node as the first child of the given parent tree node,
	 * refreshing the parent's children when the target group's owner requires it.
	 */
	public boolean importChildCollectionsNode(MOMCAbstractCollectionsGroupNode parentTreeNode, MOMCCollectionsNodeInterface childCollectionsNode) {
		boolean retVal = true;
		MOMCCollectionsGroupInterface targetParentGroup = parentTreeNode.getCollectionsGroup();
		String targetParentGroupOwner;
		MOMCCollectionsGroupInterface curParentGroup = (MOMCCollectionsGroupInterface) childCollectionsNode.getParent();
		boolean shouldUpdateChildren = false;
		targetParentGroupOwner = targetParentGroup.getOwner();
		// Examples: owner null refreshes; owner empty never refreshes; owner "ops" against child
		// owner "OPS" matches ignoring case and does not refresh; "ops" against "dev" refreshes.
		if (targetParentGroupOwner == null || ((targetParentGroupOwner.length() > 0) && (!targetParentGroupOwner.equalsIgnoreCase(childCollectionsNode.getOwner())))) {
			//the target group's owner differs from the child's, so the children need refreshing
			shouldUpdateChildren = true;
		}
	
		MOMCAbstractCollectionsNode rootNode = getRootNodeForNode(parentTreeNode);
		MOMCAbstractCollectionsNode childTreeNode = parentTreeNode.createChild(childCollectionsNode);
		// Index 0 places each imported child ahead of the parent's existing children.
		parentTreeNode.insert(childTreeNode, 0);
	
		// The refresh runs only after the new child is already inserted.
		if (shouldUpdateChildren) {parentTreeNode.updateChildren();}
	
		return retVal;
	}

	public boolean canImportCollectionsNodeToComponent(JComponent comp, MOMCCollectionsNodeInterface cNode) {
		boolean retVal = false;
		// A node equal to the collections root counts as its descendant, so the root itself passes
		// this test.
		if (cNode == null || !isNodeDescendantOfNode(cNode, getCollectionsRoot())) {
			return retVal;
		}

		// This can be null when the lead selection is a leaf whose parent is not a group node. The
		// drop is then refused.
		MOMCAbstractCollectionsNode parent = getCurrentParentCollectionsNodeForTree((JTree) comp);
		if (parent == null) {
			return retVal;
		}
		MOMCCollectionsGroupInterface parentNode = (MOMCCollectionsGroupInterface) parent.getCollectionsNode();
		MOMCCollectionsPermissionInterface permissions = getPermissions();
		// The move privilege is checked only for the dragged node, passed as a one-element array.
		if ((permissions == null) || permissions.isPrivilegedUserForNodes(new Object[] {cNode}, MOMCCollectionsPermissionInterface.MOVE_OP)) {
			// The target group decides whether it accepts this particular node.
			if (parentNode.isAddable(cNode)) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Refuses a collection that is null or that comes from a connection to a different server.
	 */
	public boolean importCollectionsNodeCollectionToComponent(JComponent comp, MOMCCollectionsNodeCollectionInterface nodeCollection) {
		if (nodeCollection == null || !connection().isConnectedToSameServer(nodeCollection.connection())) {
		//node collection was null or from the wrong server, return false
			return false;
		}

		((JTree) comp).stopEditing();
		MOMCAbstractCollectionsGroupNode parentNode = getCurrentParentCollectionsNodeForTree((JTree) comp);
		Iterator iter = nodeCollection.iterator();
		MOMCCollectionsNodeInterface collectionsNode;
		// First pass checks every node so that a refused node stops the import before anything is
		// inserted.
		while (iter.hasNext()) {
			collectionsNode = (MOMCCollectionsNodeInterface)iter.next();
			if (!canImportCollectionsNodeToComponent(comp, collectionsNode)) {
				return false;
			}
		}
		iter = nodeCollection.iterator();
		// Each node goes in at index 0, so nodes iterated as A then B end up ordered B, A under
		// the parent.
		while (iter.hasNext()) {
			collectionsNode = (MOMCCollectionsNodeInterface)iter.next();
			importChildCollectionsNode(parentNode, collectionsNode);
		}
		return true;
	}

	/**
	 * Compatible when the test flavor's representation class equals the reference class or is a
	 * subtype of it; the MIME types are not compared here.
	 */
	public boolean confirmFlavorIsCompatibleWithFlavor(DataFlavor testFlavor, DataFlavor referenceFlavor) {
		Class testClass = testFlavor.getRepresentationClass();
		Class refClass = referenceFlavor.getRepresentationClass();
		return(refClass.isAssignableFrom(testClass));
	}
	public DataFlavor getCollectionsNodeCollectionDataFlavor() {return _collectionsNodeCollectionDataFlavor;}

	public boolean canImport(JComponent comp, DataFlavor[] flavors) {
		boolean retVal = false;
		DataFlavor cNodeFlavor = getCollectionsNodeCollectionDataFlavor();
		// Stops at the first flavor accepted; if hierarchy changes are disabled, every flavor is
		// rejected.
		for (int i = 0; (!retVal && (i < flavors.length)); i++) {
			if (flavors[i].isMimeTypeEqual(cNodeFlavor)) {
				retVal = (confirmFlavorIsCompatibleWithFlavor(flavors[i], cNodeFlavor)) && (canChangeCollectionsHeirarchy());
			}
		}
		return retVal;
	}

	//Clipboard export is disabled; this transfer handler only exports by drag
	public void exportToClipboard(JComponent comp, Clipboard clip, int action)
	    throws IllegalStateException {
		return;
	}

	/**
	 * Records the source tree and nodes before starting the drag, because createTransferable reads
	 * that record rather than the live selection.
	 */
	public void exportAsDrag(JComponent comp, InputEvent ie, int action) {
		if (!JTree.class.isInstance(comp)) {
			throw new IllegalArgumentException("This transfer handler can only export data from a JTree instance.");
		}
		setExportingFromComponentInfo(new ExportingFromComponentInfo(comp, getCollectionsTreeNodesToExportFromTree((JTree) comp)));
		super.exportAsDrag(comp, ie, action);
	}

	public int getSourceActions(JComponent comp) {
		// Only MOVE is offered, so exportDone's MOVE branch is what detaches the dragged source
		// nodes.
		return TransferHandler.MOVE;
	}

	/**
	 * Returns false when the flavor is unsupported or the import is refused; flavor and I/O errors
	 * are printed and also give false.
	 */
	public boolean importData(JComponent comp, Transferable t) {
		boolean retVal = false;
		try {
			DataFlavor cNodeFlavor = getCollectionsNodeCollectionDataFlavor();
			if (t.isDataFlavorSupported(cNodeFlavor)) {
				MOMCCollectionsNodeCollectionInterface nodeCollection = (MOMCCollectionsNodeCollectionInterface)t.getTransferData(cNodeFlavor);
				if (importCollectionsNodeCollectionToComponent(comp, nodeCollection)) {
					retVal = true;
				}
			}
		} catch (UnsupportedFlavorException ufe) {
			ufe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return retVal;
	}

	protected void collectionWasTransferred(MOMCAbstractCollectionsNode[] treeNodes) {
		for (int i = 0; i < treeNodes.length; i++) {
			MOMCAbstractCollectionsNode treeNode = treeNodes[i];
			// The collections node is cleared before the tree node leaves its parent.
			treeNode.setCollectionsNode(null);
			treeNode.removeFromParent();
		}
	}

	/**
	 * Example: class com.x.Foo gives "application/x-java-jvm-local-objectref;class=com.x.Foo", so
	 * references pass only within this JVM; the class's own loader lets the flavor resolve the
	 * class.
	 */
	protected DataFlavor createDataFlavorForClass(Class classObj) throws ClassNotFoundException {
		String mimeType = DataFlavor.javaJVMLocalObjectMimeType;
		mimeType = mimeType + ";class=" + classObj.getName();
		return new DataFlavor(mimeType, "Merlin Collections Object", classObj.getClassLoader());
	}
	protected ExportingFromComponentInfo getExportingFromComponentInfo() {return _exportingFrom;}
	/**
	 * Uses the lead selection, returns null if that path ends in a non-collections node, and falls
	 * back to the model root when nothing is selected.
	 */
	protected MOMCAbstractCollectionsNode getCurrentCollectionsNodeForTree(JTree collectionsTree) {
		MOMCAbstractCollectionsNode retVal = null;
		TreePath path = collectionsTree.getLeadSelectionPath();
		if (path != null) {
			Object node = path.getLastPathComponent();
			if (MOMCAbstractCollectionsNode.class.isInstance(node)) {
				retVal = (MOMCAbstractCollectionsNode) node;
			}
		} else {//use the root
			TreeModel model = collectionsTree.getModel();
			retVal = (MOMCAbstractCollectionsNode) model.getRoot();
		}
		//privileges on the selected node are not checked here; each imported child
		//is checked in canImportCollectionsNodeToComponent
		return retVal;
	}
	protected MOMCAbstractCollectionsGroupNode getCurrentParentCollectionsNodeForTree(JTree collectionsTree) {
		MOMCAbstractCollectionsNode retVal = getCurrentCollectionsNodeForTree(collectionsTree);
		// A non-leaf is returned unchanged and cast as the group to insert into.
		if (retVal != null && retVal.isLeaf()) { //"pasting" into a leaf means pasting into the current leaf's parent
			retVal = (MOMCAbstractCollectionsNode) retVal.getParent();
			if (!MOMCAbstractCollectionsGroupNode.class.isInstance(retVal)) {
				//An invalid insertion point in the tree, refuse to paste
				retVal = null;
			}
		}
		return (MOMCAbstractCollectionsGroupNode) retVal;
	}
	/**
	 * Climbs parents to the topmost node, and returns the given node itself when it has no parent.
	 */
	protected MOMCAbstractCollectionsNode getRootNodeForNode(MOMCAbstractCollectionsNode node) {
		if (node == null) {
			return null;
		}
		MOMCAbstractCollectionsNode parent = null;
		do {
			parent = (MOMCAbstractCollectionsNode) node.getParent();
			if (parent != null) {node = parent;}
		} while (parent != null);
		return node;
	}
	/**
	 * Returns null when the model root is not a collections tree node.
	 */
	protected MOMCCollectionsNodeInterface getRootCollectionsNodeForTree(JTree collectionsTree) {
		MOMCCollectionsNodeInterface retVal = null;
		TreeModel model = collectionsTree.getModel();
		Object rootNode = model.getRoot();
		if (MOMCAbstractCollectionsNode.class.isInstance(rootNode)) {
			retVal = ((MOMCAbstractCollectionsNode) rootNode).getCollectionsNode();
		}
		return retVal;
	}
	protected boolean isNodeDescendantOfNode(MOMCCollectionsNodeInterface node, MOMCCollectionsNodeInterface ancestor) {
		// Equality uses equals, so a node equal to the ancestor counts; with a null ancestor the
		// walk runs to the top and returns false.
		while (node != null && !node.equals(ancestor)) {
			node = node.getParent();
		}
		return node != null;
	}
	protected void setExportingFromComponentInfo(ExportingFromComponentInfo source) {
		// Setting the same record again does nothing; otherwise editing is stopped in both the old
		// and the new source trees.
		if (source != _exportingFrom) {
			if (_exportingFrom != null && (_exportingFrom.exportedFrom instanceof JTree)) {
				((JTree)_exportingFrom.exportedFrom).stopEditing();
			}
			_exportingFrom = source;
			if (source != null && (source.exportedFrom instanceof JTree)) {
				((JTree)source.exportedFrom).stopEditing();
			}
		}
	}
	/**
	 * Wraps the nodes captured when the drag began, not the tree's current selection.
	 */
	protected Transferable createTransferable(JComponent c) {
		Transferable retVal = null;
		ExportingFromComponentInfo info = getExportingFromComponentInfo();
		JTree exportingFrom = (JTree) info.exportedFrom;
		if (exportingFrom != null) {
			MOMCAbstractCollectionsNode[] exportingNodes = info.exportedNodes;
			retVal = new _Transferable(exportingNodes);
		}
		return retVal;
	}
	protected void exportDone(JComponent source, Transferable data, int action) {
		// The base handling runs first; the export record is then cleared after every action, but
		// nodes are detached only on MOVE.
		super.exportDone(source, data, action);
		ExportingFromComponentInfo info = getExportingFromComponentInfo();
		if (info != null) {
			if (action == TransferHandler.MOVE) {
				collectionWasTransferred(info.exportedNodes);
			}
			setExportingFromComponentInfo(null);
		}
	}

	private DataFlavor _collectionsNodeCollectionDataFlavor;
	private ExportingFromComponentInfo _exportingFrom;

	/**
	 * Holds the exported tree nodes and turns them into a node collection on demand.
	 */
	private class _Transferable implements Transferable {
		private MOMCAbstractCollectionsNode[] _treeNodes;
		private MOMCCollectionsNodeCollectionInterface _collectionsNodesCollection;

		public _Transferable(MOMCAbstractCollectionsNode[] collectionsTreeNodes) {
			_treeNodes = collectionsTreeNodes;
		}

		public MOMCCollectionsNodeCollectionInterface getCollection() {
			// Built at most once per transferable and reused on later requests.
			if (_collectionsNodesCollection == null) {
				_collectionsNodesCollection = createCollectionsNodeCollection(_getCollectionsNodes());
			}
			return _collectionsNodesCollection;
		}

		// Implementation of the Transferable interface
		public DataFlavor[] getTransferDataFlavors() {
			// With no tree nodes the transferable offers no flavors at all.
			if (!_isValid()) {
				return new DataFlavor[0];
			}
			return new DataFlavor[] {
			    _collectionsNodeCollectionDataFlavor
			};
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (!_isValid()) {
				return false;
			}
			return confirmFlavorIsCompatibleWithFlavor(flavor, _collectionsNodeCollectionDataFlavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			// The flavor check comes first, so an unsupported flavor raises
			// UnsupportedFlavorException rather than IOException.
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			if (!_isValid()) {
				throw new IOException("Data of the requested flavor is no longer available: " + flavor.toString());
			}
			return getCollection();
		}

		private boolean _isValid() {
			return _treeNodes != null;
		}


		/**
		 * Keeps the tree nodes' order, one collections node for each tree node.
		 */
		private MOMCCollectionsNodeInterface[] _getCollectionsNodes() {
			MOMCAbstractCollectionsNode[] treeNodes = _treeNodes;
			MOMCCollectionsNodeInterface[] retVal = new MOMCCollectionsNodeInterface[treeNodes.length];
			for (int i = 0; i < treeNodes.length; ++i) {
				retVal[i] = treeNodes[i].getCollectionsNode();
			}
			return retVal;
		}
	}

	/**
	 * Records the export source between exportAsDrag and exportDone; the handler holds one such
	 * record at a time.
	 */
	protected static class ExportingFromComponentInfo {
		public ExportingFromComponentInfo(JComponent comp, MOMCAbstractCollectionsNode[] nodes) {
			exportedFrom = comp;
			exportedNodes = nodes;
		}
		public JComponent exportedFrom;
		public MOMCAbstractCollectionsNode[] exportedNodes;
	}
}
