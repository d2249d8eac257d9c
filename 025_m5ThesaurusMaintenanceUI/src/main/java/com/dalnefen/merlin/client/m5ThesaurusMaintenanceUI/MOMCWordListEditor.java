package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOMessageRejectionInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOTree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of parent words and their child words. Add, remove and delete messages go on to the word
 * list controller (the container's delegate); after words are removed the selection moves to the
 * row nearest the last one selected.
 */
public class MOMCWordListEditor extends MOTree
		implements MOMessageRejectionInterface
{

/////////////////////
// Instance Variables
/////////////////////
private int _lastValidSelectionRow = -1;
private TreeModelListener _treeModelListener;
private TreeSelectionListener _treeSelectionListener;


//////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////
public MOMCWordListEditor(MOUIRealm uiRealm)
{
	super(uiRealm);
	_init();
}


//////////////////////////////////////////////
// MOMessageRejectionInterface Implementation
//////////////////////////////////////////////
public boolean isRejectedMessage(Object sender, String message)
{
	// Rejected here so that they reach the controller further up the responder chain.
	return ("addItem".equals(message) ||
			"removeItem".equals(message) ||
			"delete".equals(message));
}


//////////////////////////////////////
// MOTree Overrides
//////////////////////////////////////
/**
 * The delete and backspace keys come here; the message is passed on rather than removing the
 * nodes from the model directly, so the server word is deleted too.
 */
public void delete(Object sender)
{
	uiRealm().responderContext().rootContext().passMessageFrom("delete", sender);
}

public void setModel(TreeModel model)
{
	TreeModel oldModel = getModel();
	super.setModel(model);
	if (model != oldModel)
	{
		if (oldModel != null)
			oldModel.removeTreeModelListener(getTreeModelListener());
		if (model != null)
			model.addTreeModelListener(getTreeModelListener());
	}
}

public void setSelectionModel(TreeSelectionModel selModel)
{
	TreeSelectionModel oldSelModel = getSelectionModel();
	super.setSelectionModel(selModel);
	if (oldSelModel != selModel)
	{
		if (oldSelModel != null)
			oldSelModel.removeTreeSelectionListener(getTreeSelectionListener());
		if (selModel != null)
			selModel.addTreeSelectionListener(getTreeSelectionListener());
	}
}


////////////////////////////////
// Protected Method(s)
////////////////////////////////
protected void configureCellRendererIcons(TreeCellRenderer renderer)
{
	if (renderer instanceof DefaultTreeCellRenderer)
		((DefaultTreeCellRenderer)renderer).setLeafIcon(null);
}

protected int getLastValidSelectionRow()
{
	return _lastValidSelectionRow;
}

protected void setLastValidSelectionRow(int row)
{
	_lastValidSelectionRow = row;
}

protected TreeModelListener getTreeModelListener()
{
	if (_treeModelListener == null)
		_treeModelListener = new _TreeModelListener();
	return _treeModelListener;
}

protected TreeSelectionListener getTreeSelectionListener()
{
	if (_treeSelectionListener == null)
		_treeSelectionListener = new _TreeSelectionListener();
	return _treeSelectionListener;
}

/**
 * Selects the last selected row again, or the last row if the list got shorter; nothing when the
 * tree is empty or something is selected already.
 */
protected void selectLastValidRow()
{
	if (!isSelectionEmpty())
		return;
	int row = getLastValidSelectionRow();
	int maxRow = getRowCount() - 1;
	if (row > maxRow)
		row = maxRow;
	if (row >= 0)
	{
		TreePath path = getPathForRow(row);
		if (path != null)
			selectPath(path);
	}
}


////////////////////////////////
// Private Method(s) on _init
////////////////////////////////
private void _init()
{
	TreeSelectionModel selModel = getSelectionModel();
	// Passes through a new model first so that setting the original one again counts as a change
	// and attaches the selection listener.
	setSelectionModel(new DefaultTreeSelectionModel());
	setSelectionModel(selModel);
	// A double click edits the word (see _MouseListener); parents open with their handles.
	setToggleClickCount(0);
	addMouseListener(new _MouseListener());
	configureCellRendererIcons(getCellRenderer());
}


//////////////////////////
// Private Class(es)
//////////////////////////
private class _MouseListener extends MouseAdapter
{
	public void mouseClicked(MouseEvent me)
	{
		if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2 && !isEditing())
		{
			Point p = me.getPoint();
			TreePath path = getPathForLocation(p.x, p.y);
			if (path != null)
				startEditingAtPath(path);
		}
	}
}

private class _TreeModelListener implements TreeModelListener
{
	public void treeNodesChanged(TreeModelEvent te)
	{
	}

	public void treeNodesInserted(TreeModelEvent te)
	{
	}

	public void treeNodesRemoved(TreeModelEvent te)
	{
		// Deferred so the rows are laid out again before one is selected.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				selectLastValidRow();
			}
		});
	}

	public void treeStructureChanged(TreeModelEvent te)
	{
	}
}

private class _TreeSelectionListener implements TreeSelectionListener
{
	public void valueChanged(TreeSelectionEvent te)
	{
		JTree tree = MOMCWordListEditor.this;
		TreePath path = te.getNewLeadSelectionPath();
		if (path != null)
		{
			int leadIndex = tree.getRowForPath(path);
			// Rows that are not shown (-1) keep the previous value.
			if (leadIndex >= 0)
				setLastValidSelectionRow(leadIndex);
		}
	}
}

}
