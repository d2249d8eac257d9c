package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;

import java.util.prefs.Preferences;

import javax.swing.tree.DefaultTreeModel;

/**
 * A tree model over a given MOMCCollectionsTreeNode root (the projects controller's unused
 * createPrivate/PublicCollectionsModel; the projects trees use MOMCAbstractCollectionsTreeModel).
 */
public class MOMCCollectionsTreeModel extends DefaultTreeModel
{
	/**
	 * The last argument makes a node a leaf only when it does not allow children, not merely when
	 * it has none.
	 */
	public MOMCCollectionsTreeModel(MOUIRealm uiRealm, MOMCCollectionsTreeNode rootNode, Preferences prefsNode)
	{
		super(rootNode, true);
	}
}
