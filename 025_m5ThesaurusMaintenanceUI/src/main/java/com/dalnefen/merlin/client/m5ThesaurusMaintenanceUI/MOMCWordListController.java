package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCThesaurusParentWordInterface;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Shows the connection's thesaurus in the word list container: parent words at the top level,
 * their child words below them. The add button adds a parent word when nothing is selected and a
 * child word under the selected parent (or beside the selected child) otherwise; the new word is
 * opened for editing and saved when named. The remove button deletes the selected word. Loading
 * and saving run in the background while the container shows progress; after a failure the list
 * is loaded again (but not after a failed load of the list itself).
 */
public class MOMCWordListController extends MOUIRealmOwner
		implements MOMessageValidationInterface
{
	public static final String LOADING_WORDS_TEXT = "Loading words...";
	public static final String PARENT_WORDS_TEXT = "parent words";
	public static final String SAVING_WORDS_TEXT = "Saving changes...";
	public static final String UNTITLED_TEXT = "untitled";


//////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////
public MOMCWordListController(MOMCConnectionDocRealm docRealm, MOMCWordListContainer container)
{
	super(docRealm);
	_init(container);
}


/////////////////////
// Instance Variables
/////////////////////
private ActionListener _addListener;
private _EditingListener _editingListener;
private int _loadCount;
/** A node just added and being named; removed again if its editing is canceled. */
private MOMCWordListNode _newNode;
private _NodeListener _nodeListener;
private int _operationCount;
/** A parent word whose children are loading, to get a new child word once they are in. */
private MOMCWordListNode _pendingAddParent;
private ActionListener _removeListener;
private MOTaskRunner _taskRunner;
private MOMCWordListContainer _container;
private DefaultTreeModel _treeModel;
private TreeModelListener _treeModelListener;
private TreeSelectionListener _treeSelectionListener;


//////////////////////////////////////
// MOMCWordListController Methods
//////////////////////////////////////
public MOMCConnectionDocRealm connectionDocRealm()
{
	return (MOMCConnectionDocRealm)uiRealm();
}

public MOMCConnectionInterface connection()
{
	return connectionDocRealm().connection();
}

public MOMCWordListContainer getWordListContainer()
{
	return _container;
}

public MOTree getWordListEditor()
{
	return getWordListContainer().getWordListEditor();
}

public DefaultTreeModel getTreeModel()
{
	return _treeModel;
}

public MOMCWordListNode getRootNode()
{
	return (MOMCWordListNode)getTreeModel().getRoot();
}

public MOMCWordListNode getSelectedNode()
{
	return (MOMCWordListNode)getWordListEditor().getSelectedTreeNode();
}

/**
 * Builds the tree again from the thesaurus; words not yet saved are dropped.
 */
public void reloadWordList()
{
	_newNode = null;
	_pendingAddParent = null;
	MOTree editor = getWordListEditor();
	if (editor.isEditing())
		editor.cancelEditing();
	editor.clearSelection();
	getTreeModel().setRoot(new _RootNode());
	updateWordSummary();
	updateButtonState();
}


//////////////////////////////////////////////
// MOMessageValidationInterface Implementation
//////////////////////////////////////////////
public boolean validateMessage(String message)
{
	boolean retVal = true;
	if ("addItem".equals(message))
	{
		retVal = canAddWords();
		getWordListContainer().getAddButton().setEnabled(retVal);
	}
	else if ("delete".equals(message) || "removeItem".equals(message))
	{
		retVal = canRemoveWords();
		getWordListContainer().getRemoveButton().setEnabled(retVal);
	}
	return retVal;
}


//////////////////////////////////////
// Responder Messages
//////////////////////////////////////
public void addItem(Object sender)
{
	if (canAddWords())
	{
		MOMCWordListNode newNode = addNewUntitledNode();
		if (newNode != null)
			startEditingNewNode(newNode);
	}
}

public void delete(Object sender)
{
	removeItem(sender);
}

/**
 * Removes the selected word from the tree and deletes it from the thesaurus; deleting a parent
 * word deletes its child words with it.
 */
public void removeItem(Object sender)
{
	if (canRemoveWords())
	{
		MOMCWordListNode node = getSelectedNode();
		MOTree editor = getWordListEditor();
		if (editor.isEditing())
			editor.cancelEditing();
		// A new word whose naming this cancels is removed here; the removal the cancel queues
		// then finds it gone.
		TreeNode parent = node.getParent();
		if (parent instanceof MOMCWordListNode)
			((MOMCWordListNode)parent).remove(node);
	}
}


////////////////////////////////
// Protected Method(s)
////////////////////////////////
/**
 * Adds a parent word with nothing selected, else a child word of the selected parent word or of
 * the selected child's parent. Returns null when the parent word is not saved yet, so a child
 * could not be added to it, or when its child words are still to be loaded: the parent is then
 * opened and gets the new word once they are in, so the load does not end the naming of it.
 */
protected MOMCWordListNode addNewUntitledNode()
{
	MOMCWordListNode selected = getSelectedNode();
	MOMCWordListNode parent;
	MOMCWordListNode newNode;
	if (selected == null)
	{
		parent = getRootNode();
		newNode = new MOMCWordListParentNode(uiRealm(), connection(), _nodeListener,
				getUntitledText(parent));
	}
	else
	{
		parent = _getParentWordNodeFor(selected);
		if (parent == null)
			return null;
		boolean isLoaded = parent.areChildrenLoaded()
				&& !parent.isOperationInProgress(MOMCWordListNode.LOADING_OP);
		// Opening the parent word starts the load of its children if they were never shown.
		getWordListEditor().expandPath(new TreePath(getTreeModel().getPathToRoot(parent)));
		if (!isLoaded)
		{
			_pendingAddParent = parent;
			return null;
		}
		newNode = new MOMCWordListChildNode(uiRealm(), connection(), _nodeListener,
				getUntitledText(parent));
	}
	parent.addChildNode(newNode);
	return newNode;
}

protected boolean canAddWords()
{
	if (isLoadingWords())
		return false;
	MOMCWordListNode selected = getSelectedNode();
	return selected == null || _getParentWordNodeFor(selected) != null;
}

protected boolean canRemoveWords()
{
	return !isLoadingWords() && getSelectedNode() != null;
}

/**
 * "untitled", or "untitled2", "untitled3" ... when that is taken among the children of parent
 * (compared ignoring case). No space is added, as parent words must not contain one.
 */
protected String getUntitledText(MOMCWordListNode parent)
{
	String untitled = uiRealm().localizer().localize(this, UNTITLED_TEXT);
	String retVal = untitled;
	int count = 1;
	boolean isTaken;
	do
	{
		isTaken = false;
		for (int i = 0; i < parent.getChildCount() && !isTaken; i++)
			isTaken = parent.getChildAt(i).toString().equalsIgnoreCase(retVal);
		if (isTaken)
			retVal = untitled + (++count);
	}
	while (isTaken);
	return retVal;
}

protected boolean isLoadingWords()
{
	return getRootNode().isOperationInProgress(MOMCWordListNode.LOADING_OP);
}

protected void setWordListContainer(MOMCWordListContainer container)
{
	if (container != _container)
	{
		if (_container != null)
		{
			_container.getAddButton().removeActionListener(_addListener);
			_container.getRemoveButton().removeActionListener(_removeListener);
			_container.setDelegate(null);
			MOTree tree = getWordListEditor();
			tree.removeTreeSelectionListener(_treeSelectionListener);
			tree.getCellEditor().removeCellEditorListener(_editingListener);
		}
		_container = container;
		if (container != null)
		{
			MOTree tree = getWordListEditor();
			tree.addTreeSelectionListener(_treeSelectionListener);
			tree.getCellEditor().addCellEditorListener(_editingListener);
			// Installing the model shows the root's children, which starts loading them.
			tree.setModel(getTreeModel());
			container.getAddButton().addActionListener(_addListener);
			container.getRemoveButton().addActionListener(_removeListener);
			// The container passes on the add, remove and delete messages the tree rejects.
			container.setDelegate(this);
			updateWordSummary();
			updateProgress();
			updateButtonState();
		}
	}
}

protected void startEditingNewNode(MOMCWordListNode node)
{
	_newNode = node;
	MOTree tree = getWordListEditor();
	TreePath path = new TreePath(getTreeModel().getPathToRoot(node));
	tree.clearSelection();
	tree.selectPath(path);
	tree.scrollPathToVisible(path);
	tree.autoEditNode(node);
}

protected void updateButtonState()
{
	validateMessage("addItem");
	validateMessage("removeItem");
}

/**
 * Shows the progress indicator while any background operation runs, with loading taking
 * precedence in the text.
 */
protected void updateProgress()
{
	MOMCWordListContainer container = getWordListContainer();
	String text = (_loadCount > 0) ? LOADING_WORDS_TEXT : SAVING_WORDS_TEXT;
	container.progressSummaryLabel().setText(uiRealm().localizer().localize(this, text));
	container.setPerformingOperation(_operationCount > 0);
}

protected void updateWordSummary()
{
	int count = getRootNode().getChildCount();
	String parentWords = uiRealm().localizer().localize(this, PARENT_WORDS_TEXT);
	// For example "12 parent words".
	getWordListContainer().wordSummaryLabel().setText(count + " " + parentWords);
}


////////////////////////////////
// Private Method(s)
////////////////////////////////
/**
 * The saved parent word node that a child word added at node would go under, or null.
 */
private MOMCWordListNode _getParentWordNodeFor(MOMCWordListNode node)
{
	MOMCWordListNode parent = (node instanceof MOMCWordListParentNode)
			? node : (MOMCWordListNode)node.getParent();
	if (parent instanceof MOMCWordListParentNode
			&& ((MOMCWordListParentNode)parent).getThesaurusParentWord() != null)
		return parent;
	return null;
}

/**
 * Events from nodes of a tree that was replaced by a reload are ignored.
 */
private boolean _isInModel(MOMCWordListNode node)
{
	TreeNode top = node;
	while (top.getParent() != null)
		top = top.getParent();
	return top == getTreeModel().getRoot();
}

private void _init(MOMCWordListContainer container)
{
	_taskRunner = new MOTaskRunner(getClass().getName());
	_nodeListener = new _NodeListener();
	_editingListener = new _EditingListener();
	_treeModelListener = new _TreeModelListener();
	_treeSelectionListener = new _TreeSelectionListener();
	_addListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			addItem(this);
		}
	};
	_removeListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			removeItem(this);
		}
	};
	// asksAllowsChildren: a parent word shows as a branch before its children are loaded.
	_treeModel = new DefaultTreeModel(new _RootNode(), true);
	_treeModel.addTreeModelListener(_treeModelListener);
	setWordListContainer(container);
}


//////////////////////////
// Private Class(es)
//////////////////////////
/**
 * Hidden root of the tree; its children are the parent words of the thesaurus. Every tree built
 * by this controller uses the controller's task runner, so work queued before a reload still runs
 * before work queued after it.
 */
private class _RootNode extends MOMCWordListNode
{
	public _RootNode()
	{
		super(MOMCWordListController.this.uiRealm(), MOMCWordListController.this.connection(),
				MOMCWordListController.this._nodeListener);
	}

	public void loadChildren()
	{
		if (!isOperationInProgress(LOADING_OP))
			getTaskRunner().addTask(new _LoadParentWordsTask());
	}

	public MOTaskRunner getTaskRunner()
	{
		return MOMCWordListController.this._taskRunner;
	}

	public boolean getAllowsChildren()
	{
		return true;
	}

	public boolean isLeaf()
	{
		return false;
	}

	private class _LoadParentWordsTask extends BackgroundTask
	{
		public _LoadParentWordsTask()
		{
			super(LOADING_OP);
		}

		public void doWork()
				throws MOMCCanceledException, MOMCConnectionException
		{
			final MOMCThesaurusParentWordInterface[] words =
					connection().thesaurusManager().getParentWords();
			if (isRunning())
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						MOMCWordListNode[] nodes = new MOMCWordListNode[words.length];
						for (int i = 0; i < words.length; i++)
							nodes[i] = new MOMCWordListParentNode(uiRealm(), connection(),
									getNodeListener(), words[i]);
						setChildNodes(nodes);
					}
				});
			}
		}
	}
}

private class _NodeListener implements MOMCWordListNode.NodeListener
{
	public void childrenWereLoaded(final MOMCWordListNode node)
	{
		if (_isInModel(node))
		{
			getTreeModel().nodeStructureChanged(node);
			if (node == _pendingAddParent)
			{
				_pendingAddParent = null;
				// Later, so the tree has laid out the loaded children before editing starts.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (_isInModel(node) && node.getParent() != null)
						{
							MOMCWordListNode newNode = new MOMCWordListChildNode(uiRealm(),
									connection(), _nodeListener, getUntitledText(node));
							node.addChildNode(newNode);
							startEditingNewNode(newNode);
						}
					}
				});
			}
		}
	}

	public void childWasAdded(MOMCWordListNode parent, MOMCWordListNode child, int index)
	{
		if (_isInModel(parent))
			getTreeModel().nodesWereInserted(parent, new int[] {index});
	}

	public void childWasRemoved(MOMCWordListNode parent, MOMCWordListNode child, int index)
	{
		if (child == _newNode)
			_newNode = null;
		if (_isInModel(parent))
			getTreeModel().nodesWereRemoved(parent, new int[] {index}, new Object[] {child});
	}

	/**
	 * A renamed word moves to its sorted place; it stays selected, and a parent word stays
	 * expanded.
	 */
	public void childWasMoved(MOMCWordListNode parent, MOMCWordListNode child,
			int oldIndex, int newIndex)
	{
		if (!_isInModel(parent))
			return;
		DefaultTreeModel model = getTreeModel();
		if (oldIndex == newIndex)
		{
			model.nodesChanged(parent, new int[] {newIndex});
			return;
		}
		MOTree tree = getWordListEditor();
		TreePath path = new TreePath(model.getPathToRoot(child));
		boolean wasSelected = tree.isPathSelected(path);
		boolean wasExpanded = tree.isExpanded(path);
		model.nodesWereRemoved(parent, new int[] {oldIndex}, new Object[] {child});
		model.nodesWereInserted(parent, new int[] {newIndex});
		if (wasExpanded)
			tree.expandPath(path);
		if (wasSelected)
		{
			tree.selectPath(path);
			tree.scrollPathToVisible(path);
		}
	}

	public void operationDidBegin(MOMCWordListNode node, Object opType)
	{
		_operationCount++;
		if (opType == MOMCWordListNode.LOADING_OP)
			_loadCount++;
		updateProgress();
		updateButtonState();
	}

	public void operationDidEnd(MOMCWordListNode node, Object opType, Exception error)
	{
		_operationCount--;
		if (opType == MOMCWordListNode.LOADING_OP)
			_loadCount--;
		updateProgress();
		// The tree may no longer match the thesaurus after a failure (the error itself has been
		// posted by the task); a failed load of the parent words is not repeated, or it would
		// load again without end.
		if (error != null && _isInModel(node) && !(node == getRootNode() && opType == MOMCWordListNode.LOADING_OP))
			reloadWordList();
		else
			updateButtonState();
	}
}

/**
 * Removes a new word again when its naming is canceled, as it was never saved.
 */
private class _EditingListener implements CellEditorListener
{
	public void editingCanceled(ChangeEvent ce)
	{
		final MOMCWordListNode node = _newNode;
		_newNode = null;
		if (node != null && node.getThesaurusWord() == null)
		{
			// Later, once the tree has taken down its editor for the node.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					TreeNode parent = node.getParent();
					if (parent instanceof MOMCWordListNode)
						((MOMCWordListNode)parent).remove(node);
				}
			});
		}
	}

	public void editingStopped(ChangeEvent ce)
	{
		_newNode = null;
	}
}

private class _TreeModelListener implements TreeModelListener
{
	public void treeNodesChanged(TreeModelEvent te)
	{
		updateWordSummary();
	}

	public void treeNodesInserted(TreeModelEvent te)
	{
		updateWordSummary();
	}

	public void treeNodesRemoved(TreeModelEvent te)
	{
		updateWordSummary();
	}

	public void treeStructureChanged(TreeModelEvent te)
	{
		updateWordSummary();
	}
}

private class _TreeSelectionListener implements TreeSelectionListener
{
	public void valueChanged(TreeSelectionEvent te)
	{
		// The buttons have no actions that would keep their state, so it is set here.
		updateButtonState();
	}
}

}
