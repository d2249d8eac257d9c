package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCTree;

import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Tree of parent words and their child words: a MOMCTree (kept selection; add, remove and delete
 * messages go on to the word list controller) whose words show no leaf icon.
 */
public class MOMCWordListEditor extends MOMCTree
{

//////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////
public MOMCWordListEditor(MOUIRealm uiRealm)
{
	super(uiRealm);
	// Only the renderer set at construction is configured; a renderer set later keeps its leaf
	// icon.
	configureCellRendererIcons(getCellRenderer());
}


////////////////////////////////
// Protected Method(s)
////////////////////////////////
protected void configureCellRendererIcons(TreeCellRenderer renderer)
{
	// Other renderer types are left as they are.
	if (renderer instanceof DefaultTreeCellRenderer)
		((DefaultTreeCellRenderer)renderer).setLeafIcon(null);
}

}
