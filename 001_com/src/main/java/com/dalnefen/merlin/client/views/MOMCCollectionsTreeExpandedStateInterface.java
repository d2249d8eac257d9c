package com.dalnefen.merlin.client.views;

import javax.swing.tree.DefaultTreeModel;

/**
 * The expanded state of a collections tree: the identifiers of the collections nodes whose tree
 * nodes are shown expanded, kept in the order they were expanded, so that a tree rebuilt later
 * (or in a later session) can open the same nodes again.
 */
public interface MOMCCollectionsTreeExpandedStateInterface
{
	/**
	 * Returns the tree model whose expanded nodes this state records.
	 */
	public DefaultTreeModel getTreeModel();

	/**
	 * Returns the identifiers of the expanded nodes, oldest first; an empty array when none is
	 * expanded.
	 */
	public long[] getExpandedNodeIDs();

	/**
	 * Records the node with the given identifier as expanded.
	 */
	public void addExpandedNodeID(long nodeID);

	/**
	 * Records the node with the given identifier as no longer expanded.
	 */
	public void removeExpandedNodeID(long nodeID);
}
