package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.keyphrase.MOKeyPhrasePickerController;

public class MOMCTaxonomyAddTermFormController extends MOMCTaxonomyFormController {

    public MOMCTaxonomyAddTermFormController(MOUIRealm uiRealm, MOKeyPhrasePickerController pickerController, MOMCTaxonomyAddTermPanel addTermPanel) {
        super(uiRealm, pickerController, addTermPanel);
        _init();
    }

    public String getNewTermText() {
        return getAddTermPanel().getNewTermField().getText();
    }

public MOMCTaxonomyAddTermPanel getAddTermPanel() {
        return (MOMCTaxonomyAddTermPanel) getFormPanel();
    }

    /**
     * Copies the filter text into the new term field only when the base panel was actually shown.
     */
    public boolean showFormPanel(MOMCTaxonomyFormController.FormCallbackInterface callback) {
        if (super.showFormPanel(callback)) {
            // Grab text from any existing filter string (if available) to serve as basis for new term name:
            String filterStr = getPickerPanel().getFilterField().getText();
            getAddTermPanel().getNewTermField().setText(filterStr);
            return true;
        }
        return false;
    }

    /**
     * Called from the constructor, so the new term field has its autocomplete controller before
     * the form is shown.
     */
    private void _init() {
        // Ensure that an autocomplete controller is associated with formPanel's addTermField:
        getAutoCompleteControllerForField(getAddTermPanel().getNewTermField());
    }
}
