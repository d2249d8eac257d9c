/*
 * Template editor dialog for batch publishing. It names itself batchPubTemplEdDialog, reports a
 * fixed title and supplies a MOMCBatchPublishTemplateEditorView as its content.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorDialog;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;

import java.awt.Container;

public class MOMCBatchPublishTemplateEditorDialog extends MOMCParameterTemplateEditorDialog
{
    public static final String BATCH_PUBLISH_TEMPLATE_EDITOR_DIALOG_NAME = "batchPubTemplEdDialog";
    public static final String DEFAULT_TITLE = "Editing Templates";

    public MOMCBatchPublishTemplateEditorDialog()
    {
        _init();
    }

    public String getDialogTitle()
    {
        return(DEFAULT_TITLE);
    }
    
    /**
     * Builds a new batch-publish editor view for the given realm and model on each call.
     */
    public Container createViewsForRealmWithModel(MOUIRealm realm, MOMCParameterTemplateModel model)
    {
        MOMCBatchPublishTemplateEditorView retVal = new MOMCBatchPublishTemplateEditorView(realm, model);
        return retVal;
    }

    private void _init()
    {
        setName(BATCH_PUBLISH_TEMPLATE_EDITOR_DIALOG_NAME);
    }
}
