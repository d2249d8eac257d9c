package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsItemNode;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

import javax.swing.tree.TreeNode;

/**
 * A plain group node for showing any collections group (projects, saved searches, ...) in a
 * tree: child groups become MOMCCollectionsTreeNodes and every other collections node an
 * MOMCCollectionsTreeNode.ItemNode. Children are loaded in the background when first asked for.
 */
public class MOMCCollectionsTreeNode extends MOMCAbstractCollectionsGroupNode
{
	public MOMCCollectionsTreeNode(MOUIRealm uiRealm,
									MOMCCollectionsGroupInterface collectionsGroup,
									MOMCCollectionsNodeListenerInterface masterListener)
	{
		this(uiRealm, collectionsGroup, masterListener, true);
	}

	/**
	 * The constructor MOMCAbstractCollectionsTreeModel.createRootNode looks up, so this class can
	 * also serve as the root node class of such a model.
	 */
	public MOMCCollectionsTreeNode(MOUIRealm uiRealm,
									MOMCCollectionsGroupInterface collectionsGroup,
									MOMCCollectionsNodeListenerInterface masterListener,
									boolean shouldLoadChildren)
	{
		super(uiRealm, collectionsGroup, masterListener, shouldLoadChildren);
	}

	public MOMCAbstractCollectionsItemNode createChildItem(MOMCCollectionsNodeInterface cNode)
	{
		return new ItemNode(uiRealm(), cNode, getMasterListener());
	}

	public MOMCAbstractCollectionsGroupNode createChildGroup(MOMCCollectionsGroupInterface cGroup)
	{
		return new MOMCCollectionsTreeNode(uiRealm(), cGroup, getMasterListener(), true);
	}

	/**
	 * The failure itself has already been reported to the user by the background task. After a
	 * failed add, delete or rename the children shown may no longer match the server, so they are
	 * fetched again from a fresh cache. A failed load is not retried, which would repeat forever
	 * while the server keeps failing.
	 */
	public void errorOccurredDuringProcessing(Exception ex)
	{
		if (isOperationInProgress(LOADING_OP))
			return;

		MOMCCollectionsGroupInterface cGroup = getCollectionsGroup();
		if (cGroup != null)
			cGroup.invalidateCache();
		updateChildren();
	}

	/**
	 * Leaf node for a collections node that is not a group.
	 */
	public static class ItemNode extends MOMCAbstractCollectionsItemNode
	{
		public ItemNode(MOUIRealm uiRealm,
						MOMCCollectionsNodeInterface cNode,
						MOMCCollectionsNodeListenerInterface masterListener)
		{
			super(uiRealm, cNode, masterListener);
		}

		/**
		 * An item only fails on a rename; its parent reloads its children so the tree shows the
		 * name the server kept.
		 */
		public void errorOccurredDuringProcessing(Exception ex)
		{
			TreeNode parent = getParent();
			if (parent instanceof MOMCAbstractCollectionsGroupNode)
				((MOMCAbstractCollectionsGroupNode)parent).errorOccurredDuringProcessing(ex);
		}
	}
}
