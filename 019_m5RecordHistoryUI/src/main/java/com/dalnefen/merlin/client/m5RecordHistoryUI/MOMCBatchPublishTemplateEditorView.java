package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorView;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;

/**
 * Template editor view whose add button goes through the first responder and whose remove button
 * goes to the tree.
 */
public class MOMCBatchPublishTemplateEditorView extends MOMCParameterTemplateEditorView
    implements MOMCRecordHistoryResponderMessageConstants
{
    public static final String HEADER_LABEL = "History Templates";

    public MOMCBatchPublishTemplateEditorView(MOUIRealm uiRealm, MOMCParameterTemplateModel beModel)
    {
        super(uiRealm, beModel);
        _init();
    }

    /**
     * Create the responder action for the add button, which sends the new batch publish template
     * message to the first responder.
     *
     * @return the responder action for the add button.
     */
    public MOResponderAction getAddButtonResponderAction()
    {
        return new MOFirstResponderAction(getAddButton(), "newBatchPublishTemplate",
            uiRealm().responderContext());
    }

    /**
     * Create the responder action for the remove button, which sends the delete message to the
     * template tree.
     *
     * @return the responder action for the remove button.
     */
    public MOResponderAction getRemoveButtonResponderAction()
    {
        return new MOResponderAction(getRemoveButton(), "delete", parameterTemplateTreeView());
    }

    public String getHeaderLabelText()
    {
        return(HEADER_LABEL);
    }

    protected MOMCParameterTemplateEditorTree createParameterEditorTemplateTree()
    {
        // Supplies the batch-publish tree so that activation and leaf icons follow batch-publish
        // behaviour.
        return new MOMCBatchPublishTemplateEditorTree(uiRealm(), parameterTemplateModel().parameterTemplateTreeModel());
    }

    private void _init()
    {}
}
