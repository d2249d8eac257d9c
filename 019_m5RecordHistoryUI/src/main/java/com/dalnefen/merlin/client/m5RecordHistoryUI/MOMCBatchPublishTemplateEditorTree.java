/*
 * Template tree for batch publishing. Activating the selection sends activateBatchPublishTemplate
 * through the realm's responder context, a name that matches the controller method. Leaves show an
 * edit-template icon loaded from the resource manager.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class MOMCBatchPublishTemplateEditorTree extends MOMCParameterTemplateEditorTree
        implements MOMCRecordHistoryResponderMessageConstants
{
    
    public MOMCBatchPublishTemplateEditorTree(MOUIRealm uiRealm, DefaultTreeModel defaultTreeModel)
    {
        super(uiRealm, defaultTreeModel);
        _init();
    }

    public void activateSelection(Object sender)
    {
        uiRealm().responderContext().passMessageFrom("activateBatchPublishTemplate", this);
    }

    public void configureTreeCellRenderer(TreeCellRenderer renderer)
    {
        super.configureTreeCellRenderer(renderer);
        // The icons are set after the superclass setup, so they override any leaf icon it assigns.
        configureCellRendererIcons(renderer);
    }

    protected void configureCellRendererIcons(TreeCellRenderer renderer)
    {
        // Only a DefaultTreeCellRenderer gets the leaf icon; any other renderer is left unchanged.
        if ( DefaultTreeCellRenderer.class.isInstance(renderer) )
        {
            DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer) renderer;
            dr.setLeafIcon(new ImageIcon(uiRealm().resourceManager().
                getImageResourceWithName(this, "/com/merlinone/merlin/client/m5RecordHistoryUI/EditTemplateIcon")));
        }
    }

    private void _init()
    {}
}
