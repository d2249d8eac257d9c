/*
 * Template tree over a shared tree model, allowing several templates to be selected at once.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOTree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class MOMCParameterTemplateEditorTree extends MOTree
{
  public MOMCParameterTemplateEditorTree(MOUIRealm uiRealm, DefaultTreeModel defaultTreeModel)
  {
    super(uiRealm, defaultTreeModel);
    _init();
  }

  private void _init()
  {
    // Unrelated rows can be selected together.
    getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
  }
}
