package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * MOMCSearchScheduleTemplateEditorTree is a subclass of MOMCParameterTemplateEditorTree that is used to represent the
 * search schedule templates tree.
 */

public class MOMCSearchScheduleTemplateEditorTree extends MOMCParameterTemplateEditorTree implements
    MOMCSearchScheduleResponderMessageConstants {

    /**
     * Constructor
     *
     * @param uiRealm
     *            an MOUIRealm, usually the owner of the window in which this tree is being presented
     * @param defaultTreeModel
     *            the tree editor's model
     */
    public MOMCSearchScheduleTemplateEditorTree(MOUIRealm uiRealm, DefaultTreeModel defaultTreeModel) {
        super(uiRealm, defaultTreeModel);
        _init();
    }



    /**
     * Activating a node sends the activate-template message through the responder chain. The
     * editor controller handles it as activateSearchScheduledTemplate.
     */
    public void activateSelection(Object sender) {
        uiRealm().responderContext().passMessageFrom(ACTIVATE_SEARCH_SCHEDULED_TEMPLATE_MESSAGE, this);
    }



    public void configureTreeCellRenderer(TreeCellRenderer renderer) {
        super.configureTreeCellRenderer(renderer);
        configureCellRendererIcons(renderer);
    }



    protected void configureCellRendererIcons(TreeCellRenderer renderer) {
        // Only a DefaultTreeCellRenderer can take a leaf icon; any other renderer is left
        // unchanged.
        if (DefaultTreeCellRenderer.class.isInstance(renderer)) {
            DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer) renderer;
            dr.setLeafIcon(new ImageIcon(uiRealm().resourceManager().getImageResourceWithName(this,
                "/com/merlinone/merlin/client/m5RecordHistoryUI/SearchTemplateIcon16")));
        }
    }



    ////////////////////////////////////////////////////////////
    // Private implementation
    ////////////////////////////////////////////////////////////

    private void _init() {
    }
}
