package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * This class helps with drag and drop an object representing data for a tree node.
 * In essence this class gives a tree the ability to cut/copy and paste in the tree.
 * It also encapsulations a few "gotchas" with drag and drop.
 *
 * This class also implements MOMessageValidationInterface as a convenience mechanism
 * for validation menu operations that a user can perform on a tree.
 *
 */

public abstract class MOMCDnDTreeBehaviorKit
		extends MOUIRealmOwner
		implements MOMessageValidationInterface {

	/**
	 * This interfaces defines a callback mechanism for the DnD tree.
	 */
	public static interface DnDTreeCallback {
		/**
		 * Returns the object placed in the transferable for a tree node; the kit's own handler
		 * takes the last selected path component directly instead.
		 */
		public Object getValueForTreeNode(Object treeNode);
		/**
		 * Returns whether the value was accepted into the tree.
		 */
		public boolean importValue(Object value);
	}

	/**
	 * This subclass of TransferHandler allows the "selection" of the tree to source from the
	 * tree.
	 *
	 */
	protected class TreeNodeTransferHandler extends TransferHandler {

		/**
		 * Passing null means no bean property backs the transfer, so createTransferable and
		 * importData decide what moves.
		 */
		public TreeNodeTransferHandler() {
			super(null);
		}

		/**
		 * Accepts only when some offered flavor has the node MIME type and a representation class
		 * assignable to the kit's node class; an empty array yields false.
		 */
		public boolean canImport(JComponent comp, DataFlavor[] flavors) {
			boolean retVal = false;
			DataFlavor cNodeFlavor = getTreeNodeDataFlavor();

			for (int i = 0; !retVal && (i < flavors.length); i++) {
				if (flavors[i].isMimeTypeEqual(cNodeFlavor))
					retVal = confirmFlavorIsCompatibleWithFlavor(flavors[i],
																							 cNodeFlavor);
			}

			return(retVal);
		}

		public void exportToClipboard(JComponent comp, Clipboard clip,
																	int action) {
			super.exportToClipboard(comp, clip, action);
		}

		public int getSourceActions(JComponent comp) {
			return(TransferHandler.COPY | TransferHandler.MOVE);
		}

		/**
		 * Import and flavor failures are printed and reported as false rather than thrown, so a
		 * failed paste or drop leaves the tree unchanged.
		 */
		public boolean importData(JComponent comp, Transferable t) {
			boolean retVal = false;

			try {
				DataFlavor nodeFlavor = getTreeNodeDataFlavor();

				if (t.isDataFlavorSupported(nodeFlavor)) {
					Object node = t.getTransferData(nodeFlavor);
					retVal = importNode(node);
				}
			} catch (UnsupportedFlavorException ufe) {
				ufe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			return(retVal);
		}

		/**
		 * A null return tells Swing there is nothing to transfer, which cancels the copy or drag.
		 */
		protected Transferable createTransferable(JComponent comp) {
			Transferable retVal = null;
			Object value = getCurrentlySelectedValue();

			if (value != null) {
				retVal = new _Transferable(value, getTreeNodeDataFlavor());
			}

			return(retVal);
		}

		/**
		 * Deliberately empty: a MOVE never removes the source node here, so a move behaves like a
		 * copy unless a subclass overrides this.
		 */
		protected void exportDone(JComponent source, Transferable data,
															int action) {
		}

	}

	/**
	 * Class implementing Transferable and storing the object beiing
	 * transfered.
	 *
	 */
	private static class _Transferable implements Transferable {
		private DataFlavor _nodeFlavor;
		private DataFlavor[] _dataFlavors;
		private Object _node;
		private StringSelection _stringTransferable;

		/**
		 * The string flavors come first and the node flavor last, so text-only targets such as
		 * other applications can still receive node.toString().
		 */
		public _Transferable(Object node, DataFlavor nodeFlavor) {
			List flavors = new ArrayList();

			_node = node;
			_nodeFlavor = nodeFlavor;
			// node must be non-null because toString() is called on it here.
			_stringTransferable = new StringSelection(node.toString());
			flavors.addAll(Arrays.asList(_stringTransferable.
					getTransferDataFlavors()));
			flavors.add(_nodeFlavor);
			_dataFlavors = (DataFlavor[])flavors.toArray(new DataFlavor[0]);
		}

		public Object getTransferData(DataFlavor flavor)
				throws IOException, UnsupportedFlavorException {
			Object retVal = null;

			// Any flavor other than the node flavor is delegated to the string selection, which
			// throws UnsupportedFlavorException for flavors it lacks.
			if (flavor.equals(_nodeFlavor))
				retVal = _node;
			else
				retVal = _stringTransferable.getTransferData(flavor);

			return(retVal);
		}
		public DataFlavor[] getTransferDataFlavors() {
			return(_dataFlavors);
		}
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return(flavor.equals(_nodeFlavor) ||
						 _stringTransferable.isDataFlavorSupported(flavor));
		}
			// Serialization attempts are refused.
		private void readObject(ObjectOutputStream out) throws IOException {
			throw(new NotSerializableException(getClass().getName()));
		}
		private void writeObject(ObjectOutputStream out) throws IOException {
			throw(new NotSerializableException(getClass().getName()));
		}
	}

	/**
	 * This is the private drop target listener for the behavior kit.
	 *
	 */
	private class _DropTargetListener extends DropTargetAdapter {
		private Runnable _clearSelectionRunnable;

		public _DropTargetListener() {
			_clearSelectionRunnable = new Runnable() {
				public void run() {
					tree().getSelectionModel().clearSelection();
				}
			};
		}
		/**
		 * When the drag leaves the tree's preferred-size bounds, the selection is cleared later on
		 * the event thread rather than during the drag callback.
		 */
		public void dragOver(DropTargetDragEvent e) {
			JTree tree = tree();
			// Uses the preferred size, not the current size, so a tree larger than its viewport
			// still counts as inside where rows exist.
			Rectangle treeBounds = new Rectangle(tree.getLocation(),
																					 tree.getPreferredSize());

			if (!(treeBounds.contains(e.getLocation()))) {
				SwingUtilities.invokeLater(_clearSelectionRunnable);
			}
		}
		/**
		 * Left empty: actual imports go through the TransferHandler, and this listener only
		 * watches drag-over.
		 */
		public void drop(DropTargetDropEvent e) {
		}
	}

	/** Reference to the tree the kit is managing. */
	private JTree _tree;
	/** Class represented/acquired by tree nodes. */
	private Class _treeNodesRepresentClass;
	/** Drop target listener look for drag-over - drop, etc. */
	private _DropTargetListener _dropTargetListener;
	/** The tree DataFlavor. */
	private  DataFlavor _treeNodeFlavor;

	/**
	 * Constructor for the DnDBehaviorKit.
	 * @param uiRealm Realm to use for this dnd tree.
	 * @param tree Tree associated with the kit.
	 * @param treeNodesRepresent Class that tree-nodes represent.
	 */
	public MOMCDnDTreeBehaviorKit(MOUIRealm uiRealm, JTree tree,
																Class treeNodesRepresent) {
		super(uiRealm);
		_init(tree, treeNodesRepresent);
	}

	public JTree tree() {
		return(_tree);
	}
	public Class treeNodesRepresentClass() {
		return(_treeNodesRepresentClass);
	}

	/**
	 * Return the tree-node-data-flavor
	 */
	public DataFlavor getTreeNodeDataFlavor() {
		// Built once and cached; the class name comes from treeNodesRepresentClass, so that must
		// be set before the first call.
		if (_treeNodeFlavor == null) {
			// A JVM-local object reference flavor passes the node by reference inside this JVM
			// without serializing it.
			String mimeType = "application/x-java-jvm-local-objectref";
			String className = treeNodesRepresentClass().getName();

			mimeType = mimeType + ";class=" + className;
			_treeNodeFlavor = new DataFlavor(mimeType, className);
		}

		return(_treeNodeFlavor);
	}

	// MOMessageValidationInterface methods.
	public boolean validateMessage(String message) {
		boolean retVal = true;

		if (retVal) {
			if ("copy".equals(message))
				retVal = isSelected();
			else if ("paste".equals(message))
				retVal = isClipboardPastable();
		}

		return(retVal);
	}

	/**
	 * Swing's shared copy action is invoked with the tree as the event source, so it copies
	 * from the tree.
	 */
	public void copy(Object sender) {
		TransferHandler th = tree().getTransferHandler();

		if (th != null) {
			Action action = TransferHandler.getCopyAction();
			action.actionPerformed(new ActionEvent(tree(), ActionEvent.ACTION_PERFORMED,
																						 "copy"));
		}
	}
	public void paste(Object sender) {
		TransferHandler th = tree().getTransferHandler();

		if (th != null) {
			Action action = TransferHandler.getPasteAction();
			action.actionPerformed(new ActionEvent(tree(), ActionEvent.ACTION_PERFORMED,
																						 "paste"));
		}
	}

	/**
	 * Return true if the two flavors are truly compatible in the actual tranfer sense.
	 * By default the reference flavor's representation class must be assignable
	 * from the test flavor's representation class.
	 *
	 * @return Boolean flag indicating whether flavors are really compatible in the transfer sense.
	 */
	protected boolean confirmFlavorIsCompatibleWithFlavor(DataFlavor testFlavor,
																												DataFlavor referenceFlavor) {
		// Example: a test flavor of a subclass of the node class passes, while a superclass fails.
		Class testClass = testFlavor.getRepresentationClass();
		Class refClass = referenceFlavor.getRepresentationClass();

		if (refClass.isAssignableFrom(testClass))
			return(true);

		return(false);
	}

	protected TreeNodeTransferHandler createTransferHandler() {
		return(new TreeNodeTransferHandler());
	}

	/**
	 * With no selection the root node is copied, so createTransferable only returns null for an
	 * empty model.
	 */
	protected Object getCurrentlySelectedValue() {
			// Our cut/copy operations are based on the user selection. The transferable
			// needs to know what item to transfer.
		Object retVal = null;
		TreePath path = tree().getSelectionModel().getSelectionPath();

		if (path != null)
			retVal = path.getLastPathComponent();
		else
			retVal = tree().getModel().getRoot();

		return(retVal);
	}

	/**
	 * Default refuses every import; subclasses override it to actually paste or drop.
	 */
	protected boolean importNode(Object node) {
		boolean retVal = false;

		return(retVal);
	}

	protected boolean isClipboardPastable() {
		boolean retVal = false;
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		TransferHandler th = tree().getTransferHandler();

		if (th != null) {
			// Only the offered flavors are checked; the content itself is not fetched.
			Transferable contents = cb.getContents(this);

			if (contents != null) {
				retVal = th.canImport(tree(), contents.getTransferDataFlavors());
			}
		}

		return(retVal);
	}

	protected boolean isSelected() {
		TreePath[] paths = tree().getSelectionModel().getSelectionPaths();
		return((paths != null) && (paths.length > 0));
	}

	/**
	 * Hook to react to the setting/changing of the tree.
	 * It is protected so that it can be altered in a subclass.
	 *
	 */
	protected void setTree(JTree tree) throws TooManyListenersException {
		if (tree != _tree) {
			if (_tree != null) {
				_tree.getDropTarget().removeDropTargetListener(_dropTargetListener);
				_tree.setDragEnabled(false);
				_tree.setTransferHandler(null);
			}

			_tree = tree;

			if (tree != null) {
				tree.setTransferHandler(createTransferHandler());
				tree.setDragEnabled(true);
				DropTarget dt = tree.getDropTarget();
				dt.addDropTargetListener(_dropTargetListener);
			}
		}
	}

		// Common initialization.
	private void _init(JTree tree, Class treeNodesRepresent) {
		_dropTargetListener = new _DropTargetListener();
		_treeNodesRepresentClass = treeNodesRepresent;

		try {
			setTree(tree);
		} catch (TooManyListenersException tmle) {
			tmle.printStackTrace();
		}
	}

}
