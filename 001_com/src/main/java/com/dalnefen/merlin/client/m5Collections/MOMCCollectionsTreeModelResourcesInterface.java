package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;

/**
 * MOMCCollectionsTreeModelResourcesInterface
 * 
 * This interface provides a mechanism for centralizing all the treeModels that any collections group
 * traversing mechanisms will need to use.  
 *
 */
public interface MOMCCollectionsTreeModelResourcesInterface {

	/**
	 * Returns a treeModel for traversing the private tree
	 */
	public MOMCAbstractCollectionsTreeModel getTreeModelForPrivateCollectionsGroup();
	
	/**
	 * Returns a treeModel for traversing the shared tree
	 */
	public MOMCAbstractCollectionsTreeModel getTreeModelForSharedCollectionsGroup();
	
	/**
	 * Returns a treeModel for traversing the given collections group
	 */
	public MOMCAbstractCollectionsTreeModel getTreeModelForCollectionsGroup(MOMCCollectionsGroupInterface group);
	
	/**
	 * Returns a treeModel based on the default private and shared collections group nodes
	 * source
	 */
	public MOMCAbstractCollectionsTreeModel getDefaultCollectionsNodesTreeModel();
	
	/**
	 * @param group
	 * @return true if 'Show by Default' is checked for the given group
	 */
	public boolean isCollectionsGroupVisibleByDefault(MOMCCollectionsGroupInterface group);
	
	/**
	 * Set the visibility state of the given collections group in preferences
	 * @param group
	 * @param toVisible
	 */
	public void setCollectionsGroupVisibleByDefault(MOMCCollectionsGroupInterface group, boolean toVisible);
	
	/**
	 * @return the sort order number of a collections group
	 */
	public int getCollectionsGroupSortOrder(MOMCCollectionsGroupInterface group);
	
	/**
	 * Set the sort order number for a collections group
	 * @param group
	 * @param to
	 */
	public void setCollectionsGroupSortOrder(MOMCCollectionsGroupInterface group, int to);
}
