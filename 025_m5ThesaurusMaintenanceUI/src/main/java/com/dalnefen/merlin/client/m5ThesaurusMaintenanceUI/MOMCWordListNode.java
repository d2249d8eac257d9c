package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCThesaurusWordInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOSortedList;
import com.dalnefen.util.MOTaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree node of the thesaurus word list. It shows the text of a thesaurus word, or, before the word
 * exists on the server, the text typed for it. The tree changes at once; the matching server work
 * (add, rename, delete, load) runs as a BackgroundTask on one task runner shared by the whole tree,
 * so it runs in the order it was asked for. Changes are reported to the node listener on the Swing
 * event thread.
 */
public abstract class MOMCWordListNode extends MOUIRealmOwner implements MutableTreeNode
{
	/**
	 * Markers for the kinds of background operation, compared by identity.
	 */
	public static final Object ADDING_OP = new Object();
	public static final Object LOADING_OP = new Object();
	public static final Object REMOVING_OP = new Object();
	public static final Object RENAME_OP = new Object();


//////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////
public MOMCWordListNode(MOUIRealm uiRealm, MOMCConnectionInterface connection,
		NodeListener nodeListener)
{
	// The connection and listener are set only after the realm owner is built; nothing here reads
	// them before that.
	super(uiRealm);
	_init(connection, nodeListener);
}


/////////////////////
// Instance Variables
/////////////////////
private List _childrenList;
/**
 * Null until the children are first asked for (getChildrenList). Tree events are only fired for
 * nodes that have a list.
 */
private MOMCConnectionInterface _connection;
private NodeListener _nodeListener;
/**
 * Holds one entry per queued task, so the same kind can be in it several times.
 */
private List _opProgressList;
private MutableTreeNode _parent;
/**
 * Only used on the topmost node, or on a node with no parent.
 */
private MOTaskRunner _taskRunner;
private MOMCThesaurusWordInterface _thesaurusWord;
/**
 * The label can differ from the thesaurus word's text until a queued rename is done.
 */
private String _wordText;


//////////////////////////////////////////////
// Methods to Implement on Subclasses
//////////////////////////////////////////////
public abstract boolean getAllowsChildren();

public abstract boolean isLeaf();

/**
 * Called the first time the children are asked for; fills them, usually in the background
 * through setChildNodes.
 */
public abstract void loadChildren();


//////////////////////////////////////
// MOMCWordListNode Methods
//////////////////////////////////////
public MOMCConnectionInterface connection()
{
	return _connection;
}

public NodeListener getNodeListener()
{
	return _nodeListener;
}

public MOMCThesaurusWordInterface getThesaurusWord()
{
	return _thesaurusWord;
}

/**
 * Attaches the word this node stands for; the label then shows the word's text.
 */
public void setThesaurusWord(MOMCThesaurusWordInterface thesWord)
{
	// The word is set before the label, so a re-sort started by setWordText already sees the
	// node's new word.
	_thesaurusWord = thesWord;
	// A null word keeps the current label.
	if (thesWord != null)
		setWordText(thesWord.getWordText());
}

/**
 * Changes the label only. A node in the tree is put back in its sorted place among its siblings.
 */
public void setWordText(String wordText)
{
	// Null-safe comparison. An equal text leaves the label as is and sends no move event.
	if (wordText == null ? _wordText != null : !wordText.equals(_wordText))
	{
		_wordText = wordText;
		TreeNode parent = getParent();
		// A parent that is not a word list node is not re-sorted.
		if (parent instanceof MOMCWordListNode)
			((MOMCWordListNode)parent).childWasRenamed(this);
	}
}

/**
 * Shows the new name at once. Subclasses send the change to the server and then call this.
 */
public void renameNode(String newName)
{
	setWordText(newName);
}

/**
 * Queues the rename of a word on the server. When it is done the label takes the word's text,
 * which stays as it was if the server ignored the change (e.g. a change of case only).
 */
public void renameWordInBackground(MOMCThesaurusWordInterface thesWord, String newName)
{
	// The task's constructor runs here, on the calling thread, and marks RENAME_OP in progress at
	// once.
	getTaskRunner().addTask(new _RenameWordTask(thesWord, newName));
}

/**
 * One runner for the whole tree: the topmost node's. A node with no parent has its own.
 */
public MOTaskRunner getTaskRunner()
{
	TreeNode top = this;
	// Reads the parent each time. A node taken out of the tree has its own runner from then on,
	// but tasks already queued stay on the old one.
	while (top.getParent() != null)
		top = top.getParent();
	// The top node runs this method again from itself, where top == this, so it returns its own
	// runner.
	if (top != this && top instanceof MOMCWordListNode)
		return ((MOMCWordListNode)top).getTaskRunner();
	if (_taskRunner == null)
		_taskRunner = new MOTaskRunner(getClass().getName());
	return _taskRunner;
}

/**
 * Adds a node to the tree only; a node without a thesaurus word reaches the server when it is
 * named (renameNode). Returns the sorted index of the node.
 */
public int addChildNode(MOMCWordListNode child)
{
	List list = getChildrenList();
	// The former parent, if any, is not told and may still list the child.
	child.setParent(this);
	list.add(child);
	// The sorted list chose the place; indexOf finds it.
	int index = list.indexOf(child);
	fireChildWasAdded(child, index);
	return index;
}

/**
 * Takes the children found by a load. Children not yet saved (no thesaurus word) are kept, so a
 * word being typed is not lost to a load that finishes meanwhile.
 */
public void setChildNodes(MOMCWordListNode[] children)
{
	List list = getChildrenList();
	List unsaved = new ArrayList();
	for (int i = 0; i < list.size(); i++)
	{
		MOMCWordListNode child = (MOMCWordListNode)list.get(i);
		// A loaded word whose text matches an unsaved node is kept as well. Both show.
		if (child.getThesaurusWord() == null)
			unsaved.add(child);
		else
			child.setParent(null);
	}
	list.clear();
	list.addAll(unsaved);
	for (int i = 0; i < children.length; i++)
	{
		children[i].setParent(this);
		list.add(children[i]);
	}
	// One event for the whole replacement; no add or remove events per child.
	fireChildrenWereLoaded();
}

/**
 * Removes the child from the tree at once and deletes its word, if it has one, in the
 * background.
 */
public void removeChildAtIndex(int index)
{
	List list = getChildrenList();
	// An index out of range throws here, before anything changes.
	MOMCWordListNode child = (MOMCWordListNode)list.get(index);
	list.remove(index);
	child.setParent(null);
	// Listeners see the removal before the delete is queued. A child that was never saved is only
	// dropped.
	fireChildWasRemoved(child, index);
	MOMCThesaurusWordInterface thesWord = child.getThesaurusWord();
	if (thesWord != null)
		getTaskRunner().addTask(new _DeleteWordTask(thesWord));
}

public boolean isOperationInProgress(Object opType)
{
	// True while any task of the kind is queued or running. It stays true until the end is posted
	// on the event thread.
	return _opProgressList != null && _opProgressList.indexOf(opType) >= 0;
}

public void markOperationInProgress(Object opType)
{
	if (_opProgressList == null)
		_opProgressList = new ArrayList(4);
	_opProgressList.add(opType);
}

/**
 * Drops one mark of the kind; the kind stays in progress while other tasks of it are queued.
 */
public void clearOperationInProgress(Object opType)
{
	if (_opProgressList != null)
		_opProgressList.remove(opType);
}

public String toString()
{
	// The new parent word is added under this text (MOMCWordListParentNode), so a node with no
	// label adds "".
	return (_wordText != null) ? _wordText : "";
}


//////////////////////////////////////
// TreeNode / MutableTreeNode Methods
//////////////////////////////////////
public Enumeration children()
{
	// Checked first so a node that allows no children never builds the list, and so never starts a
	// load.
	if (getAllowsChildren())
		return Collections.enumeration(getChildrenList());
	return Collections.emptyEnumeration();
}

public TreeNode getChildAt(int index)
{
	return getAllowsChildren() ? (TreeNode)getChildrenList().get(index) : null;
}

public int getChildCount()
{
	return getAllowsChildren() ? getChildrenList().size() : 0;
}

public int getIndex(TreeNode child)
{
	// Asking may start a load on a node whose children were never asked for.
	return getAllowsChildren() ? getChildrenList().indexOf(child) : -1;
}

public TreeNode getParent()
{
	return _parent;
}

public void setParent(MutableTreeNode parent)
{
	_parent = parent;
}

/**
 * The index is ignored: children are kept sorted.
 */
public void insert(MutableTreeNode child, int index)
{
	// A child that is not a MOMCWordListNode throws ClassCastException.
	if (getAllowsChildren())
		addChildNode((MOMCWordListNode)child);
}

public void remove(int index)
{
	if (getAllowsChildren())
		removeChildAtIndex(index);
}

public void remove(MutableTreeNode child)
{
	int index = getIndex(child);
	// A child that is not in the list is ignored.
	if (index >= 0)
		removeChildAtIndex(index);
}

public void removeFromParent()
{
	MutableTreeNode parent = (MutableTreeNode)getParent();
	// Removing a saved node from its parent also queues the deletion of its word on the server.
	if (parent != null)
		parent.remove(this);
}

/**
 * The tree model passes the text typed in the cell editor here. Text equal to the saved word's
 * is no change; a node not yet saved is saved even under its current text.
 */
public void setUserObject(Object obj)
{
	// Anything other than a String is ignored.
	if (obj instanceof String)
	{
		String newName = (String)obj;
		if (getThesaurusWord() == null || !newName.equals(toString()))
			renameNode(newName);
	}
}


////////////////////////////////
// Protected Method(s)
////////////////////////////////
protected boolean areChildrenLoaded()
{
	// True once the list exists, even while its load task is still queued.
	return _childrenList != null;
}

/**
 * Creates the sorted list on first use, then asks for the children; the list is set first so a
 * loadChildren that reads it does not start another load.
 */
protected List getChildrenList()
{
	if (_childrenList == null)
	{
		_childrenList = new MOSortedList(new MOMCWordComparator());
		loadChildren();
	}
	return _childrenList;
}

/**
 * Moves a renamed child to its new sorted place.
 */
protected void childWasRenamed(MOMCWordListNode child)
{
	List list = getChildrenList();
	int oldIndex = list.indexOf(child);
	if (oldIndex >= 0)
	{
		// Removed and added again so the sorted list places it afresh. The move event fires even
		// when the index stays the same.
		list.remove(oldIndex);
		list.add(child);
		fireChildWasMoved(child, oldIndex, list.indexOf(child));
	}
}

protected void fireChildrenWereLoaded()
{
	if (_nodeListener != null)
		_nodeListener.childrenWereLoaded(this);
}

protected void fireChildWasAdded(MOMCWordListNode child, int index)
{
	if (_nodeListener != null)
		_nodeListener.childWasAdded(this, child, index);
}

protected void fireChildWasRemoved(MOMCWordListNode child, int index)
{
	if (_nodeListener != null)
		_nodeListener.childWasRemoved(this, child, index);
}

protected void fireChildWasMoved(MOMCWordListNode child, int oldIndex, int newIndex)
{
	if (_nodeListener != null)
		_nodeListener.childWasMoved(this, child, oldIndex, newIndex);
}


////////////////////////////////
// Private Method(s) on _init
////////////////////////////////
private void _init(MOMCConnectionInterface connection, NodeListener nodeListener)
{
	_connection = connection;
	_nodeListener = nodeListener;
}


//////////////////////////
// Public Class(es)
//////////////////////////
/**
 * Told of every change of the tree and of each background operation, always on the Swing event
 * thread.
 */
public static interface NodeListener
{
	/** The children of the node were replaced by a load. */
	public void childrenWereLoaded(MOMCWordListNode node);

	public void childWasAdded(MOMCWordListNode parent, MOMCWordListNode child, int index);

	public void childWasRemoved(MOMCWordListNode parent, MOMCWordListNode child, int index);

	/** The child was renamed; the indexes are equal when its place did not change. */
	public void childWasMoved(MOMCWordListNode parent, MOMCWordListNode child,
			int oldIndex, int newIndex);

	public void operationDidBegin(MOMCWordListNode node, Object opType);

	/** error is null when the operation succeeded or was canceled. */
	public void operationDidEnd(MOMCWordListNode node, Object opType, Exception error);
}

/**
 * Server work for this node. Built on the event thread, where it marks the operation as in
 * progress; doWork runs on the task runner. A cancel is ignored; a failure is reported as a
 * general error and handed to the node listener, which is told of the end on the event thread.
 */
public abstract class BackgroundTask extends MORunnable
{
	private Object _opType;

	public BackgroundTask(Object opType)
	{
		_opType = opType;
		// Marked before the task is queued, so a second loadChildren sees LOADING_OP at once and
		// queues no other load.
		markOperationInProgress(opType);
		if (_nodeListener != null)
			_nodeListener.operationDidBegin(MOMCWordListNode.this, opType);
	}

	public abstract void doWork()
			throws MOMCCanceledException, MOMCConnectionException;

	public void run()
	{
		Exception error = null;
		try
		{
			// The event that queued the task ends first: a new word's label, which its task reads,
			// is set after the task is queued.
			if (!SwingUtilities.isEventDispatchThread())
				SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
			// A stopped task skips its work but still clears its mark and reports its end below.
			if (isRunning())
				doWork();
		}
		catch (MOMCCanceledException ce)
		{
			// error stays null, so a cancel is reported to the listener as a normal end.
			ce.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			error = e;
			MOUIRealm uiRealm = uiRealm();
			// The message may be null.
			MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
		}
		finally
		{
			final Exception failure = error;
			// Posted after any invokeLater that doWork made, so the listener hears of the end only
			// after the result is on the node.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					clearOperationInProgress(_opType);
					if (_nodeListener != null)
						_nodeListener.operationDidEnd(MOMCWordListNode.this, _opType, failure);
				}
			});
		}
	}
}


//////////////////////////
// Private Class(es)
//////////////////////////
private class _RenameWordTask extends BackgroundTask
{
	private MOMCThesaurusWordInterface _word;
	private String _newName;

	public _RenameWordTask(MOMCThesaurusWordInterface thesWord, String newName)
	{
		super(RENAME_OP);
		_word = thesWord;
		_newName = newName;
	}

	public void doWork()
			throws MOMCCanceledException, MOMCConnectionException
	{
		_word.setWordText(_newName);
		// Read back on the runner thread, so the label shows what the server kept.
		final String savedText = _word.getWordText();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The node may have taken another word, or none, while the task ran. Only the same
				// word updates the label.
				if (getThesaurusWord() == _word)
					setWordText(savedText);
			}
		});
	}
}

private class _DeleteWordTask extends BackgroundTask
{
	private MOMCThesaurusWordInterface _word;

	public _DeleteWordTask(MOMCThesaurusWordInterface thesWord)
	{
		super(REMOVING_OP);
		_word = thesWord;
	}

	public void doWork()
			throws MOMCCanceledException, MOMCConnectionException
	{
		_word.deleteWord();
	}
}

}
