package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node holding a collections group (the root of a MOMCCollectionsTreeModel).
 */
public class MOMCCollectionsTreeNode extends DefaultMutableTreeNode
{
	public MOMCCollectionsTreeNode(MOUIRealm uiRealm,
									MOMCCollectionsGroupInterface collectionsGroup,
									MOMCCollectionsNodeListenerInterface masterListener)
	{
		// The group is the node's user object. Allowing children lets the node show as a branch
		// even when it is empty.
		super(collectionsGroup, true);
	}
}
