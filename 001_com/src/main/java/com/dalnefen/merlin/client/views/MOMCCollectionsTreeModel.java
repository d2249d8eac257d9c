package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeEvent;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface;

import java.util.prefs.Preferences;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree model over a given MOMCCollectionsTreeNode root. The model becomes the master listener
 * of the root (and so of every node the root creates below it) and turns the nodes' events into
 * tree model events. The expanded nodes of a tree showing the model are kept in the preferences
 * node given to the constructor.
 *
 * @see com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModel, which builds
 * its own root node from a collections group.
 */
public class MOMCCollectionsTreeModel extends DefaultTreeModel
{
	public MOMCCollectionsTreeModel(MOUIRealm uiRealm, MOMCCollectionsTreeNode rootNode, Preferences prefsNode)
	{
		// asksAllowsChildren: a group without children is still shown as a folder.
		super(rootNode, true);
		_init(uiRealm, prefsNode);
		rootNode.setMasterListener(getNodeListener());
	}

	public MOUIRealm uiRealm()
	{
		return _realm;
	}

	public Preferences getPreferences()
	{
		return _prefsNode;
	}

	public MOMCCollectionsTreeExpandedStateInterface getExpandedState()
	{
		if (_expandedState == null)
			_expandedState = new MOMCCollectionsTreeExpandedState(uiRealm(), this, getPreferences());
		return _expandedState;
	}

	protected MOMCCollectionsNodeListenerInterface getNodeListener()
	{
		if (_listener == null)
			_listener = new _NodeListener();
		return _listener;
	}

	private void _init(MOUIRealm uiRealm, Preferences prefsNode)
	{
		_realm = uiRealm;
		_prefsNode = prefsNode;
	}

	private MOUIRealm _realm;
	private Preferences _prefsNode;
	private MOMCCollectionsTreeExpandedStateInterface _expandedState;
	private _NodeListener _listener;

	private class _NodeListener implements MOMCCollectionsNodeListenerInterface
	{
		public void childWasAdded(MOMCCollectionsNodeEvent ne)
		{
			nodesWereInserted(ne.getSourceNode(), new int[] {ne.getIndex()});
		}

		/**
		 * Nodes send this before the child leaves their list, so its index is still valid here;
		 * it is looked up again because the event's index may be stale.
		 */
		public void childWasRemoved(MOMCCollectionsNodeEvent ne)
		{
			TreeNode parent = ne.getSourceNode();
			TreeNode child = ne.getChildNode();
			int index = parent.getIndex(child);
			if (index >= 0)
				fireTreeNodesRemoved(MOMCCollectionsTreeModel.this, getPathToRoot(parent), new int[] {index}, new Object[] {child});
		}

		/**
		 * The children of the node were rebuilt as a whole.
		 */
		public void childrenWereLoaded(MOMCCollectionsNodeEvent ne)
		{
			nodeStructureChanged(ne.getSourceNode());
		}

		public void nodeWasRenamed(MOMCCollectionsNodeEvent ne)
		{
			nodeChanged(ne.getSourceNode());
		}
	}
}
