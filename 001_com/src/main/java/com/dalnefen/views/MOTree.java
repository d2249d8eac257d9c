package com.dalnefen.views;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOHostColorProfileInterface;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import sun.awt.dnd.SunDragSourceContextPeer;

/**
 * An MOTree behaves just like javax.swing.JTree, but with some
 * enhancements:
 * <p>
 * A custom drag gesture recognizer replaces the default one, and mouse downs
 * outside of the row bounds clear the selection instead of starting a drag.
 * <p>
 * Editor fields, when activated, are widened to the interior width of the
 * tree.
 * 
 * @see com.dalnefen.app.MOMessageValidationInterface
 * @see com.dalnefen.app.MOMutableDelegateInterface
 * @see com.dalnefen.views.MOViewMessageConstants
 * @see javax.swing.JTree
 */
public class MOTree extends JTree implements MOMessageValidationInterface,
		MOMutableDelegateInterface, com.dalnefen.views.MOViewMessageConstants {

	/** The delegate for this MOTree. */
	private Object _delegate;

	/** The field to reference during the reflection process. */
	private Field _defaultDragRecognizerField;

	/** The field to reference during the reflection process. */
	private Field _editingComponentField;

	private Set _expandedNodeSet = new HashSet();

	/** Restored expanded nodes. */
	private Iterator _expandedNodes;

	/** Handles double-clicks and contextual menu presses. */
	private _MouseListener _mouseListener;

	/** This MOTree's UI realm. */
	private MOUIRealm _realm;

	/** Should we restore expanded nodes during next paint? */
	private boolean _restoreExpanded;

	/** The DropTargetListener for this MOTree. */
	private DropTargetListener _dtListener;

	/** The current drag gesture listener. */
	private MouseMotionListener _currentDragGestureListener;

	/** The Constructor MOTree creates an instance of MOTree. */
	public MOTree(MOUIRealm uiRealm) {
		_init(uiRealm);
	}

	/** The Constructor MOTree creates an instance of MOTree. */
	public MOTree(MOUIRealm uiRealm, TreeModel defaultTreeModel) {
		super(defaultTreeModel);
		_init(uiRealm);
	}

	/**
	 * Answers this MOTree's UI realm.
	 * 
	 * @return the UI realm
	 */
	public MOUIRealm uiRealm() {
		return _realm;
	}

	/**
	 * Expands all nodes.
	 */
	public void expandAll() {
		// getRowCount() is read on each pass, so rows revealed by expanding are visited too, and
		// nested nodes all end up expanded.
		for (int row = 0; row < getRowCount(); row++)
			expandRow(row);
	}

	/**
	 * Gets the node of the first selection path.
	 * 
	 * @return selected tree node or <code>null</code> if nothing is
	 *         selected
	 */
	public TreeNode getSelectedTreeNode() {
		TreeNode retVal = null;
		TreePath path = getSelectionModel().getSelectionPath();

		if (path != null)
			retVal = (TreeNode) path.getLastPathComponent();

		return retVal;
	}

	/**
	 * Gets the first selected node that allows children. This is the same as
	 * <code>getSelectedTreeNode</code> except that it will search upwards in
	 * the tree until it finds a node that allows children.
	 * 
	 * @return selected parent tree node or <code>null</code> if nothing is
	 *         selected or no such node is found
	 */
	public TreeNode getSelectedParentTreeNode() {
		TreeNode retVal = getSelectedTreeNode();

		// The search walks up the ancestors and stops at null when no ancestor allows children.
		while (retVal != null && !retVal.getAllowsChildren()) {
			retVal = retVal.getParent();
		}

		return retVal;
	}

	/**
	 * Tells this tree control to select the path specified. By default the
	 * path's tree node becomes the lead selection node. The default
	 * selectionMode for an MOTree scopes this mutation to only select this
	 * node.
	 * <p>
	 * This is just a convenience method to shortcut calling
	 * addSelectionPath(path) and setLeadSelectionPath(path)
	 */
	public void selectPath(TreePath path) {
		if (path != null) {
			addSelectionPath(path);
			setLeadSelectionPath(path);
		}
	}

	/**
	 * This method is called any time a renderer is configured.
	 */
	public void configureTreeCellRenderer(TreeCellRenderer renderer) {
		configureCellRendererColors(renderer);
	}

	/** Only return <code>true</code> if there is a selected node. */
	public boolean canDelete() {
		return isSelected();
	}

	/** Answers the DropTargetListener for this component */
	public DropTargetListener getDropTargetListener() {
		if (_dtListener == null)
			_dtListener = new ClearSelectionDropTargetListener();

		return _dtListener;
	}

	/** Answers <code>true</code> if we have focus. */
	public boolean canRespondToEditMessages() {
		return hasFocus();
	}

	/** Answers the validity of the specified message. */
	public boolean validateMessage(String message) {
		boolean retVal = true;

		// The "delete" check is null-safe, but the "removeItem" check throws on a null message.
		if ("delete".equals(message) || message.equals("removeItem")) {
			retVal = canDelete();
		} else if ("beginEdit".equals(message) || "copy".equals(message)
				|| "cut".equals(message) || "paste".equals(message)) {
			// Edit messages need both keyboard focus and a selection; unlisted messages are always
			// valid.
			retVal = canRespondToEditMessages() && isSelected();
		}

		return retVal;
	}

	/**
	 * Override this method in subclasses to have your implementation respond to
	 * double clicks.
	 */
	public void activateSelection(Object sender) {
		// Do nothing.
	}

	/**
	 * Starts editing the current tree path node.
	 */
	public void beginEdit(Object sender) {
		TreePath path = getSelectionModel().getSelectionPath();

		if (path != null)
			startEditingAtPath(path);
	}

	/**
	 * Deletes the currently selected item.
	 */
	public void delete(Object sender) {
		TreePath[] paths = getSelectionModel().getSelectionPaths();

		if (paths != null) {
			DefaultTreeModel model = getModelAsDefaultTreeModel();
			// Each selected node is removed from its parent in turn; the model must be a
			// DefaultTreeModel and the nodes MutableTreeNodes, or a ClassCastException follows.
			for (int i = 0; i < paths.length; i++)
				model.removeNodeFromParent((MutableTreeNode) paths[i]
						.getLastPathComponent());
		}
	}

	/**
	 * Deletes the current item in this MOTree.
	 */
	public void removeItem(Object sender) {
		delete(sender);
	}

	public Object delegate() {
		return _delegate;
	}

	public void setDelegate(Object delegate) {
		_delegate = delegate;
	}

	public void autoEditNode(TreeNode node) {
		// Editing is deferred to the event queue, so a node that was just inserted has a row by
		// the time editing starts.
		SwingUtilities.invokeLater(new _StartEditingRunner(
				getModelAsDefaultTreeModel(), node));
	}

	public MouseListener[] getMouseListeners() {
		MouseListener[] retVal = super.getMouseListeners();

		return retVal;
	}

	public Rectangle getPathBounds(TreePath path) {
		Rectangle retVal = super.getPathBounds(path);
		return retVal;
	}

	public void startEditingAtPath(TreePath path) {
		super.startEditingAtPath(path);

		Component editor = getTreeCellEditorComponent();
		if (editor != null) {
			Rectangle bounds = editor.getBounds();
			Rectangle interior = getInteriorBounds(this);
			int width = getMaxWidthOfTreeCellEditor();
			width -= 4; // Leaves a small margin at the right edge.

			// The editor is only ever widened, never narrowed, so it reaches the tree's interior
			// width minus a 4-pixel margin. For example, with interior x = 2, width 200 and an
			// editor from x = 40 to 120, the new width is 2 + 196 - 40 = 158.
			if (interior.x + width > bounds.getMaxX()) {
				bounds.width = interior.x + width - bounds.x;
				editor.setBounds(bounds);
			}
		}
	}

	/**
	 * Adjusts the currently visible region so the specified node is visible.
	 */
	public void scrollToReveal(TreeNode node) {
		if (node == null)
			return;

		// The path is built from the node and each of its ancestors, up to the root.
		LinkedList pathNodes = new LinkedList();
		for (TreeNode n = node; n != null; n = n.getParent())
			pathNodes.addFirst(n);
		TreePath path = new TreePath(pathNodes.toArray());
		Container parent = getParent();

		if (parent instanceof JViewport) {
			JViewport vp = (JViewport) parent;
			Container vpParent = vp.getParent();

			if (vpParent instanceof JScrollPane) {
				JScrollPane sp = (JScrollPane) vp.getParent();

				// Validating first makes getPathBounds reflect the current model before the scroll
				// position is computed.
				invalidate(); // Invalidate the tree itself so the scroll pane
								// lays it out afresh.
				sp.validate();

				Rectangle pathBounds = getPathBounds(path);
				if (pathBounds != null) {
					pathBounds.x = 0;
					pathBounds.width = 1;

					Rectangle bounds = new Rectangle(0, getY(), 1,
							vp.getHeight());
					// getY() of a tree in a viewport is zero or negative when scrolled, so its
					// absolute value is the scroll offset. For example, y = -120 becomes 120.
					bounds.y = Math.abs(bounds.y);

					if (!bounds.contains(pathBounds)) {
						// The scroll bar is set to the row's top edge, which places the row
						// at the top of the viewport.
						bounds.y = pathBounds.y;
						sp.getVerticalScrollBar().setValue(bounds.y);
					}
				}
			}
		}
	}

	/**
	 * Sets the background color of this tree component.
	 */
	public void setBackground(Color color) {
		super.setBackground(color);
		configureCellRendererColors(getCellRenderer());
	}

	/**
	 * Enables or disables drag. When enabling, this tree's own mouse listener
	 * is removed and added again.
	 */
	public void setDragEnabled(boolean flag) {
		super.setDragEnabled(flag);

		// This moves the tree's own mouse listener behind any listeners added by the superclass
		// call, so it runs after them.
		if (flag) {
			removeMouseListener(_mouseListener);
			removeMouseMotionListener(_mouseListener);
			addMouseListener(_mouseListener);
			addMouseMotionListener(_mouseListener);
		}
	}

	/**
	 * Sets the foreground color of this tree component.
	 */
	public void setForeground(Color color) {
		super.setForeground(color);
		configureCellRendererColors(getCellRenderer());
	}

	/**
	 * Invokes later a task that simply clears the tree selection.
	 */
	protected void clearSelectionOnOutOfBoundsMouseEvent(MouseEvent me) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				getSelectionModel().clearSelection();
			}
		});
	}

	/** Sets up the sidebar tree style. */
	protected void configureStyle() {
		setBackground(new Color(210, 216, 226));

		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager()
					.getStyleForPath("panel.sidebar.tree");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	/**
	 * This method is called any time a renderer is configured.
	 */
	protected void configureCellRendererColors(TreeCellRenderer renderer) {
		// The renderer colors come from the tree's own colors and the host color profile; any
		// other kind of renderer is left as it is.
		if (defaultTreeCellRendererClass == null)
			defaultTreeCellRendererClass = loadClass("javax.swing.tree.DefaultTreeCellRenderer");

		if (defaultTreeCellRendererClass.isInstance(renderer)) {
			DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer) renderer;
			MOHostColorProfileInterface cp = uiRealm().hostContext()
					.colorProfile();
			dr.setBackgroundNonSelectionColor(getBackground());
			dr.setTextNonSelectionColor(getForeground());

			Color bg = getSelectedBackground();
			dr.setBorderSelectionColor(bg);
			dr.setTextSelectionColor(cp.activeSelectionForegroundColor());
			dr.setBackgroundSelectionColor(bg);

			try {
				MOStyleInterface style = MOStyleManager.sharedStyleManager()
						.getStyleForPath("treecell");
				style.addComponent(dr);
			} catch (MOStyleException se) {
				se.printStackTrace();
			}
		}
	}

	/**
	 * Configures "delete", "backspace" and "enter"/"return" key strokes/actions
	 * for this MOTree.
	 * <p>
	 * The <i>delete</i> and <i>backspace</i> keys perform the
	 * <code>delete()</code> method on this MOTree.
	 * <p>
	 * The <i>enter</i>/<i>return</i> key triggers the <code>beginEdit()</code>
	 * method on this MOTree.
	 */
	protected void configureKeyboardShortcuts() {
		Action action = new MOResponderAction("delete", this);

		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete");
		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		getActionMap().put("delete", action);

		action = new MOResponderAction("beginEdit", this);
		getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "beginEdit");
		getActionMap().put("beginEdit", action);
	}

	/**
	 * Expands all of the provided nodes against this tree.
	 */
	protected void expandNodes(Iterator nodes) {
		if (nodes != null) {
			while (nodes.hasNext()) {
				TreePath pathToNode = (TreePath) nodes.next();
				expandPath(pathToNode);
			}
		}
	}

	/**
	 * Gets all descendants that are expanded starting with the provided paths.
	 * 
	 * @return storeInList, filled with all expanded descendant paths
	 */
	protected Set getAllDescendantToggledPaths(
			Enumeration startWithNodes, Set storeInList) {
		// The enumeration is copied first, because the recursive calls below query the tree while
		// walking it.
		LinkedList newNodes = new LinkedList();
		while (startWithNodes.hasMoreElements()) {
			TreePath path = (TreePath) startWithNodes.nextElement();
			newNodes.add(path);
		}

		Iterator iter = newNodes.iterator();
		TreePath path;
		while (iter.hasNext()) {
			path = (TreePath) iter.next();
			storeInList.add(path);
			// Each expanded path is recorded, and then its own expanded descendants are visited in
			// turn.
			getAllDescendantToggledPaths(getExpandedDescendants(path),
					storeInList);
		}

		return storeInList;
	}

	/**
	 * Answers the stored set of expanded nodes.
	 */
	protected Iterator getExpandedNodes() {
		return _expandedNodes;
	}

	protected static Rectangle getInteriorBounds(JComponent comp) {
		Insets insets = comp.getInsets();
		Dimension size = comp.getSize();

		return new Rectangle(insets.left, insets.top, size.width
				- (insets.left + insets.right), size.height
				- (insets.top + insets.bottom));
	}

	protected DefaultTreeModel getModelAsDefaultTreeModel() {
		return (DefaultTreeModel) getModel();
	}

	/**
	 * Gets the selected background color.
	 */
	protected Color getSelectedBackground() {
		return uiRealm().hostContext().colorProfile()
				.activeSelectionBackgroundColor();
	}

	protected int getMaxWidthOfTreeCellEditor() {
		Rectangle interior = getInteriorBounds(this);

		return interior.width;
	}

	protected Component getTreeCellEditorComponent() {
		Component retVal = null;

		try {
			BasicTreeUI uiImpl = (BasicTreeUI) getUI();

			if (_editingComponentField == null) {
				if (basicTreeUIClass == null) {
					basicTreeUIClass = loadClass("javax.swing.plaf.basic.BasicTreeUI");
				}

				_editingComponentField = basicTreeUIClass
						.getDeclaredField("editingComponent");
			}

			boolean wasAccessible = _editingComponentField.isAccessible();

			// The original accessibility flag is restored after reading the private field. Any
			// failure, such as a UI that is not a BasicTreeUI, is printed, and null is returned.
			_editingComponentField.setAccessible(true);
			retVal = (Component) _editingComponentField.get(uiImpl);
			_editingComponentField.setAccessible(wasAccessible);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Installs the provided MouseMotionListener as the tree's drag gesture
	 * recognizer.
	 */
	protected void installDragGestureListener(MouseMotionListener l) {
		// On the first install the UI's default recognizer is looked up, so that it is removed and
		// cannot start a second drag.
		if (_currentDragGestureListener == null)
			_currentDragGestureListener = (MouseMotionListener) _getDefaultDragRecognizer();

		if (_currentDragGestureListener != null) {
			removeMouseMotionListener(_currentDragGestureListener);
			// This cast fails when the listener being removed does not also implement
			// MouseListener.
			removeMouseListener((MouseListener) _currentDragGestureListener);
		}

		_currentDragGestureListener = l;

		if (l != null) {
			addMouseMotionListener(l);

			if (l instanceof MouseListener)
				addMouseListener((MouseListener) l);
		}
	}

	/** Answers <code>true</code> if any item in this tree is currently selected. */
	protected boolean isSelected() {
		TreePath[] paths = getSelectionModel().getSelectionPaths();
		return paths != null && paths.length > 0;
	}

	/**
	 * Reloads this tree using the current TreeModel.
	 */
	protected void reload() {
		DefaultTreeModel model = getModelAsDefaultTreeModel();
		// The expanded paths are captured before reload() collapses the tree. They are only
		// applied in paintComponent if shouldRestoreExpandedNodes has been set to true.
		setExpandedNodes(getDescendantToggledPaths(new TreePath(model
				.getPathToRoot((TreeNode) model.getRoot()))));
		model.reload();
	}

	/**
	 * Sets the stored set of expanded nodes.
	 */
	protected void setExpandedNodes(Enumeration nodes) {
		_expandedNodes = new _EnumerationAsIterator(nodes);
	}

	/**
	 * Sets the stored set of expanded nodes.
	 */
	protected void setExpandedNodes(Iterator nodes) {
		_expandedNodes = nodes;
	}

	/**
	 * Sets the stored set of expanded nodes.
	 */
	protected void setExpandedNodes(Collection nodes) {
		setExpandedNodes(nodes.iterator());
	}

	protected void setShouldRestoreExpandedNodes(boolean flag) {
		_restoreExpanded = flag;
	}

	protected boolean shouldRestoreExpandedNodes() {
		return _restoreExpanded;
	}

	/**
	 * Answers <code>true</code> if a mouse down is going to result in an
	 * attempt to drag outside the cell bounds.
	 */
	protected boolean willMouseDownResultInOutOfBoundsDrag(MouseEvent me) {
		boolean retVal;

		// Events consumed by an earlier listener, or pressed while an editor is open, never clear
		// the selection.
		if (me.isConsumed() || isEditing())
			retVal = false;
		else {
			BasicTreeUI uiImpl = (BasicTreeUI) getUI();
			TreePath pressedPath = uiImpl.getClosestPathForLocation(this,
					me.getX(), me.getY());

			if (pressedPath != null) {
				int row = getRowForPath(pressedPath);
				Rectangle rowBounds = getRowBounds(row);

				// The row rectangle is stretched to begin at x = 0, so presses in the indent left
				// of a row count as inside it. For example, a row at x = 30 with width 100 becomes
				// x = 0 with width 130.
				rowBounds.width += rowBounds.x;
				rowBounds.x = 0;

				retVal = !(rowBounds.contains(me.getX(), me.getY(), 1, 1));
			} else
				retVal = true;
		}

		return retVal;
	}

	/**
	 * Paints this tree component, or restores the stored expanded nodes if
	 * that was requested.
	 */
	protected void paintComponent(Graphics g) {
		// A requested restore replaces one whole paint; this pass expands the stored paths and
		// skips painting, leaving the next paint to draw the expanded rows.
		if (shouldRestoreExpandedNodes()) {
			setShouldRestoreExpandedNodes(false);

			expandNodes(getExpandedNodes());
			// The stored iterator is spent once it has been used, so it is dropped and later
			// paints do not expand it again.
			setExpandedNodes((Iterator) null); // Kill them now
		} else {
			super.paintComponent(g);
		}
	}

	protected void processMouseEvent(MouseEvent me) {
		// Only presses are checked. An out-of-bounds press is consumed before the listeners run,
		// and the selection is cleared later on the event queue.
		if (me.getID() == MouseEvent.MOUSE_PRESSED) {
			MouseListener[] listeners = getMouseListeners();

			if (willMouseDownResultInOutOfBoundsDrag(me)) {
				me.consume();
				clearSelectionOnOutOfBoundsMouseEvent(me);
			}
		}

		super.processMouseEvent(me);
	}

	private void _init(MOUIRealm uiRealm) {
		_realm = uiRealm;
		installDragGestureListener(new _TreeDragGestureRecognizer());

		_mouseListener = new _MouseListener();
		addMouseListener(_mouseListener);
		addMouseMotionListener(_mouseListener);

		setCellEditor(new _TreeCellEditor(this,
				(DefaultTreeCellRenderer) getCellRenderer()));

		configureTreeCellRenderer(getCellRenderer());
		configureKeyboardShortcuts();

		setAutoscrolls(true);
		setShowsRootHandles(true);
		// The root row is hidden, and the root handles stay visible for its children.
		setRootVisible(false);
		setEditable(true);
		setInvokesStopCellEditing(true);

		// Single selection is the default mode; delete() still loops over every path in case the
		// mode is changed.
		getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		configureStyle();
	}

	private void _dispatchMouseDownToListeners(MouseEvent me,
			MouseListener[] listeners) {
		// Listeners are called in reverse registration order.
		for (int i = listeners.length - 1; i >= 0; i--) {
			MouseListener l = listeners[i];

			if (l != null)
				l.mousePressed(me);
		}
	}

	/**
	 * Gets the default drag recognizer that this MOTree would have used by
	 * default.
	 */
	private Object _getDefaultDragRecognizer() {
		Object retVal = null;

		try {
			BasicTreeUI uiImpl = (BasicTreeUI) getUI();

			if (_defaultDragRecognizerField == null) {
				if (basicTreeUIClass == null) {
					basicTreeUIClass = loadClass("javax.swing.plaf.basic.BasicTreeUI");
				}

				_defaultDragRecognizerField = basicTreeUIClass
						.getDeclaredField("defaultDragRecognizer");
			}

			// Any failure here is ignored, and null is returned. installDragGestureListener then
			// has no default recognizer to remove.
			boolean wasAccessible = _defaultDragRecognizerField.isAccessible();

			_defaultDragRecognizerField.setAccessible(true);
			retVal = _defaultDragRecognizerField.get(uiImpl);
			_defaultDragRecognizerField.setAccessible(wasAccessible);
		} catch (Throwable e) {
		}

		return retVal;
	}

	// Lazily loaded classes used for the isInstance checks.
	static Class defaultTreeCellRendererClass;
	static Class basicTreeUIClass;
	static Class jTextComponentClass;
	static Class containerClass;
	static Class jTextFieldClass;

	// Loads the named class, failing with NoClassDefFoundError.
	static Class loadClass(String className) {
		try {
			try {
				// A missing class is rethrown unchecked as NoClassDefFoundError, with the lookup
				// failure as its cause.
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw (NoClassDefFoundError) new NoClassDefFoundError()
						.initCause(e);
			}
		} catch (Throwable failure) {
			throw rethrow(failure);
		}
	}

	// Throws checked exceptions without declaring them.
	static private <T extends Throwable> RuntimeException rethrow(
			Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable escape without a throws clause; the method
		// never actually returns.
		throw (T) thrown;
	}

	// ===================================================================
	private static class _EnumerationAsIterator implements Iterator {

		private Enumeration _enumeration;

		public _EnumerationAsIterator(Enumeration e) {
			_enumeration = e;
		}

		public boolean hasNext() {
			return _enumeration.hasMoreElements();
		}

		public Object next() {
			return _enumeration.nextElement();
		}

		/**
		 * Removal is silently ignored, because an Enumeration has no remove operation.
		 */
		public void remove() {
			// Not implemented on Enumerations.
		}
	}

	// ===================================================================
	/**
	 * A TreeCellEditor that takes the style information from your renderer
	 * and commits its text field's value when the field loses focus.
	 */
	private static class _TreeCellEditor extends DefaultTreeCellEditor {

		private JTextField _textField;

		private EditorFocusListener _focusListener;

		/** The Constructor _TreeCellEditor creates an instance of _TreeCellEditor. */
		public _TreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
			super(tree, renderer);

			_focusListener = new EditorFocusListener();
		}

		/**
		 * Makes the editor component non-focusable, hooks the focus listener
		 * to its text field and requests focus for that field later.
		 */
		public Component getTreeCellEditorComponent(JTree tree, Object value,
				boolean isSelected, boolean expanded, boolean leaf, int row) {
			Component retVal = super.getTreeCellEditorComponent(tree, value,
					isSelected, expanded, leaf, row);

			// The editor container is made non-focusable, so focus goes to its text field, and
			// leaving that field commits the edit.
			retVal.setFocusable(false);
			_setEditorField(_getTextFieldForEditorComponent(retVal));
			SwingUtilities.invokeLater(new RequestCellEditorFocus(retVal));

			return retVal;
		}

		private JTextField _getTextFieldForEditorComponent(Component comp) {
			JTextField retVal = null;

			if (containerClass == null) {
				containerClass = loadClass("java.awt.Container");
			}

			if (containerClass.isInstance(comp)) {
				Container container = (Container) comp;

				// Only the first child of a container is examined; null is returned when it is not
				// a JTextField.
				if (container.getComponentCount() > 0) {
					comp = container.getComponent(0);
				}
			}

			if (jTextFieldClass == null) {
				jTextFieldClass = loadClass("javax.swing.JTextField");
			}

			if (jTextFieldClass.isInstance(comp)) {
				retVal = (JTextField) comp;
			}

			return retVal;
		}

		private JTextField _getEditorField() {
			return _textField;
		}

		private void _setEditorField(JTextField field) {
			// The focus listener is moved to the new field, so at most one field carries it.
			if (field != _textField) {
				if (_textField != null) {
					_textField.removeFocusListener(_focusListener);
				}

				_textField = field;

				if (field != null) {
					field.addFocusListener(_focusListener);
				}
			}
		}

		// ===============================================================
		/**
		 * A FocusListener that triggers the text field's <i>enter</i> action
		 * when the text field loses focus.
		 * <p>
		 * This way, when the text field loses focus, you are treated as if you
		 * pressed enter.
		 */
		private class EditorFocusListener implements FocusListener {

			/** Trigger the enter action when we lose focus. */
			public void focusLost(FocusEvent fe) {
				JTextField tf = (JTextField) fe.getSource();
				// When focus is lost, the field's own Enter binding is run, so leaving the field
				// commits the same way that pressing Enter does.
				Object key = tf.getInputMap(JComponent.WHEN_FOCUSED).get(
						KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false));

				if (key != null) {
					Action a = tf.getActionMap().get(key);

					if (a != null)
						a
								.actionPerformed(new ActionEvent(tf,
										ActionEvent.ACTION_PERFORMED, "command"));
				}
				// As after Enter, the tree keeps the focus: a menu took it only for a while, and
				// the field it would give it back to is gone, so its items would reach the window.
				if (fe.isTemporary())
					tree.requestFocusInWindow();
			}

			public void focusGained(FocusEvent fe) {
				// Do nothing.
			}
		}

		// ===============================================================
		/**
		 * This Runnable focuses the cell editor's text field after the editor
		 * has been installed.
		 */
		private class RequestCellEditorFocus implements Runnable {

			private Component _editor;

			/**
			 * The Constructor RequestCellEditorFocus creates an instance of
			 * RequestCellEditorFocus.
			 */
			public RequestCellEditorFocus(Component editor) {
				_editor = editor;
			}

			/** Request focus on the editor and select its text. */
			public void run() {
				Component comp = _getTextFieldForEditorComponent(_editor);
				if (jTextComponentClass == null) {
					jTextComponentClass = loadClass("javax.swing.text.JTextComponent");
				}

				if (jTextComponentClass.isInstance(comp)) {
					((JTextComponent) comp).selectAll();
				}

				// This throws a NullPointerException when the editor has no text field.
				comp.requestFocus();
			}
		}
	}

	// ===================================================================
	private class _StartEditingRunner implements Runnable {

		private DefaultTreeModel _model;

		private TreeNode _treeNode;

		/** The Constructor _StartEditingRunner creates an instance of _StartEditingRunner. */
		public _StartEditingRunner(DefaultTreeModel model, TreeNode tNode) {
			_model = model;
			_treeNode = tNode;
		}

		public void run() {
			startEditingAtPath(new TreePath(_model.getPathToRoot(_treeNode)));
		}
	}

	// =====================================================================
	private class _MouseListener extends MouseAdapter implements
			MouseMotionListener {

		/** Double-clicks activate. */
		public void mouseClicked(MouseEvent me) {
			if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2) {
				activateSelection(me);
			}
		}

		public void mouseDragged(MouseEvent me) {
			// Intentionally left blank
		}

		public void mouseMoved(MouseEvent me) {
			// Intentionally left blank
		}

		/**
		 * On a contextual menu trigger, focuses this tree and selects the path
		 * under the mouse, clearing the selection first if that path was not
		 * already selected.
		 */
		public void mousePressed(MouseEvent me) {
			if (MOContextualMenuKit.isContextualMenuTrigger(me)) {
				requestFocus();
				Point p = me.getPoint();
				TreePath leadSelectionPath = getLeadSelectionPath();
				TreePath path = getPathForLocation(p.x, p.y);

				if (path != null) {
					TreeSelectionModel model = getSelectionModel();

					// A right-click on a row that is already selected keeps the current selection,
					// while any other row replaces it.
					if (!model.isPathSelected(path)) {
						model.clearSelection();
					}

					// Paths are compared by identity, so an equal path that is a different object
					// is still added.
					if (path != leadSelectionPath) {
						addSelectionPath(path);
					}
				}
			}
		}
	}

	// ===============================================================
	private static class _TreeDragGestureRecognizer implements MouseListener,
			MouseMotionListener {

		private MouseEvent dndArmedEvent = null;

		private static int getMotionThreshold() {
			return DragSource.getDragThreshold();
		}

		protected int mapDragOperationFromModifiers(MouseEvent e) {
			int mods = e.getModifiersEx();
			// Only a left-button drag can start a transfer; any other button maps to ACTION_NONE.
			if ((mods & InputEvent.BUTTON1_DOWN_MASK) != InputEvent.BUTTON1_DOWN_MASK) {
				return DnDConstants.ACTION_NONE;
			}

			JComponent c = getComponent(e);
			TransferHandler th = c.getTransferHandler();

			return SunDragSourceContextPeer.convertModifiersToDropAction(mods,
					th.getSourceActions(c));
		}

		public void mouseClicked(MouseEvent e) {
		}

		/*
		 * Records the <code>MouseEvent</code> that is used to determine when
		 * to start a drag.
		 * 
		 * @param e the mouse event
		 */
		public void mousePressed(MouseEvent e) {
			dndArmedEvent = null;

			// Consuming the armed press makes willMouseDownResultInOutOfBoundsDrag return false
			// for it, so that press does not also clear the selection.
			if (isDragPossible(e) && mapDragOperationFromModifiers(e) != DnDConstants.ACTION_NONE) {
				dndArmedEvent = e;
				e.consume();
			}
		}

		public void mouseReleased(MouseEvent e) {
			dndArmedEvent = null;
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * If a drag has not already begun, we see if we should and then start
		 * the drag.
		 * 
		 * @param e the mouse event
		 */
		public void mouseDragged(MouseEvent e) {
			// Drag events that another listener has already consumed are ignored, so the press
			// stays armed.
			if (e.isConsumed()) {
				return;
			}

			if (dndArmedEvent != null) {
				e.consume();

				int action = mapDragOperationFromModifiers(e);
				if (action == DnDConstants.ACTION_NONE) {
					return;
				}

				JTree tree = (JTree) e.getComponent();
				TreePath clickPath = tree.getPathForLocation(e.getX(), e.getY());
				TreePath armedPath = tree.getPathForLocation(
						dndArmedEvent.getX(), dndArmedEvent.getY());

				// The drag must stay on the row where the press was armed; moving onto another row
				// or empty space disarms the gesture until the next press.
				if (clickPath == null || !clickPath.equals(armedPath)) {
					dndArmedEvent = null;
					return;
				}

				if (tree.getSelectionModel().getSelectionCount() == 0) {
					tree.addSelectionPath(clickPath);
				}

				// clickPath is already known non-null here, so only the selection test can return;
				// a drag starts only from a selected row, and when nothing was selected the
				// pressed row was just added above.
				if (clickPath == null
						|| !tree.getSelectionModel().isPathSelected(clickPath)) {
					return;
				}

				int dx = Math.abs(e.getX() - dndArmedEvent.getX());
				int dy = Math.abs(e.getY() - dndArmedEvent.getY());
				// The drag begins only after the pointer moves past the platform drag threshold on
				// either axis. For example, with a threshold of 5, a move of 6 pixels in x starts
				// the drag, while 5 in both x and y does not.
				if (dx > getMotionThreshold() || dy > getMotionThreshold()) {
					JComponent c = getComponent(e);

					TransferHandler th = c.getTransferHandler();
					// The armed press event, not the current drag event, is exported, so the drag
					// origin is where the button went down.
					th.exportAsDrag(c, dndArmedEvent, action);
					dndArmedEvent = null;
				}
			}
		}

		public void mouseMoved(MouseEvent e) {
		}

		private TransferHandler getTransferHandler(MouseEvent e) {
			JComponent c = getComponent(e);
			return (c == null) ? null : c.getTransferHandler();
		}

		protected boolean isDragPossible(MouseEvent e) {
			// A consumed event cannot start a drag.
			if (e.isConsumed()) {
				return false;
			}

			JComponent c = getComponent(e);
			// With no JComponent source the check passes, but the cast to JTree below then fails
			// on null; this recognizer is only installed on a tree.
			boolean retVal = (c == null) ? true : (c.getTransferHandler() != null);

			if (retVal) {
				JTree tree = (JTree) getComponent(e);
				if (tree.getDragEnabled()) {
					TreeUI ui = tree.getUI();
					TreePath path = ui.getClosestPathForLocation(tree, e.getX(),
							e.getY());
					// A press on an unselected row still returns true whenever a transfer handler
					// exists, so a drag may be armed there; mouseDragged adds the row only when
					// nothing at all is selected.
					if (path != null && tree.isPathSelected(path)) {
						return true;
					}
				}
			}

			return retVal;
		}

		/**
		 * Fetches the component that is the source of the mouse event.
		 * 
		 * @return a <code>JComponent</code> or subclass, or <code>null</code>
		 */
		protected JComponent getComponent(MouseEvent e) {
			Object src = e.getSource();
			if (src instanceof JComponent) {
				return (JComponent) src;
			}
			return null;
		}
	}

	// =========================================================================
	/**
	 * A DropTargetListener that clears selection when the user drags outside
	 * our MOTree.
	 */
	protected class ClearSelectionDropTargetListener extends DropTargetAdapter {

		private Runnable _clearSelectionRunnable;

		/**
		 * The Constructor ClearSelectionDropTargetListener creates an instance
		 * of ClearSelectionDropTargetListener.
		 */
		public ClearSelectionDropTargetListener() {
			_clearSelectionRunnable = new Runnable() {

				public void run() {
					getSelectionModel().clearSelection();
				}
			};
		}

		public void dragOver(DropTargetDragEvent e) {
			MOTree tree = MOTree.this;
			Point cursorLoc = e.getLocation();
			Rectangle treeBounds = new Rectangle(new Point(0, 0), tree.getSize());

			// The selection is cleared on the event queue as soon as a drag moves outside the
			// tree's own bounds.
			if (!treeBounds.contains(cursorLoc))
				SwingUtilities.invokeLater(_clearSelectionRunnable);
		}

		public void drop(DropTargetDropEvent e) {
			// No magic here.
		}
	}

}
