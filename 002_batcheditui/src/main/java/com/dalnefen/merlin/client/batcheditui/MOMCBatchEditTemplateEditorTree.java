package com.dalnefen.merlin.client.batcheditui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * This class provides a few overrides of behaviors from the super class that are specific to the batch
 * editing template tree component. The main change here is to load a new icon to represent a batch
 * edit template.
 * 
 */

public class MOMCBatchEditTemplateEditorTree extends MOMCParameterTemplateEditorTree implements MOMCBatchEditResponderMessageConstants {

  /**
   * Creates a new instance. Leaf nodes display the edit template icon.
   */
  public MOMCBatchEditTemplateEditorTree(MOUIRealm uiRealm, DefaultTreeModel treeModel) {
    super(uiRealm, treeModel);
    _init();
  }

  /**
   * Generates a passMessageFrom: to the responderContext to activate the selected batch edit template.
   */
  public void activateSelection(Object sender) {
    // The message goes to the realm's responder context, where the controller's
    // activateBatchEditTemplate handles it and uses the current tree selection.
    uiRealm().responderContext().passMessageFrom("activateBatchEditTemplate", this);
  }

  public void configureTreeCellRenderer(TreeCellRenderer renderer) {
    super.configureTreeCellRenderer(renderer);
    // The leaf icon is applied after the superclass setup so the batch icon replaces whatever the
    // superclass set.
    configureCellRendererIcons(renderer);
  }

  protected void configureCellRendererIcons(TreeCellRenderer renderer) {
    // Only a DefaultTreeCellRenderer can take a leaf icon; any other renderer keeps its own icons.
    if (DefaultTreeCellRenderer.class.isInstance(renderer)) {
      DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer) renderer;

      // use the edit template icon for leaf nodes
      dr.setLeafIcon(new ImageIcon(uiRealm().resourceManager()
          .getImageResourceWithName(this, "/com/dalnefen/merlin/client/batcheditui/EditTemplateIcon")));
    }

  }

  /** No-op */
  private void _init() {
  }
}
