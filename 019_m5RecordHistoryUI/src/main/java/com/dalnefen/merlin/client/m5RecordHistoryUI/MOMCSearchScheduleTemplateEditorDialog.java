package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorDialog;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;

import java.awt.Container;

/**
 * MOMCSearchScheduleTemplateEditorDialog is the MOWindow class used for presenting the schedule template editor
 * view.
 */

public class MOMCSearchScheduleTemplateEditorDialog extends MOMCParameterTemplateEditorDialog {

    /**
     * The default title for this dialog
     */
    public static final String DEFAULT_TITLE = "Edit Templates";

    /**
     * The name to automatically be applied to this dialog
     */
    public static final String SCHEDULE_TEMPLATE_EDITOR_DIALOG_NAME = "searchScheduleTemplateDlg";

    /**
     * Create an instance
     */
    public MOMCSearchScheduleTemplateEditorDialog() {
        // Gives the dialog a fixed component name, so it can be found by name.
        _init();
    }



    public String getDialogTitle() {
        return DEFAULT_TITLE;
    }



    /**
     * Supplies the search schedule view in place of the base dialog's view.
     */
    public Container createViewsForRealmWithModel(MOUIRealm realm, MOMCParameterTemplateModel model) {
        MOMCSearchScheduleTemplateEditorView retVal = new MOMCSearchScheduleTemplateEditorView(realm, model);
        return retVal;
    }



    private void _init() {
        setName(SCHEDULE_TEMPLATE_EDITOR_DIALOG_NAME);
    }
}
