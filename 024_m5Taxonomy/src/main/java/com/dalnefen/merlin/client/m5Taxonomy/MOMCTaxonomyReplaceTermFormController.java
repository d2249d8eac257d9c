/*
 * Runs the replace-term form over a key phrase picker. Once the base form is accepted, the
 * old-term field is set to the picker's selected value as text, or to empty when nothing is
 * selected; the new-term field keeps what was entered. Both fields get autocompletion at
 * construction, and their text is read back through getNewTermText and getOldTermText.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.keyphrase.MOKeyPhrasePickerController;

public class MOMCTaxonomyReplaceTermFormController extends MOMCTaxonomyFormController
{
    public MOMCTaxonomyReplaceTermFormController( MOUIRealm uiRealm, MOKeyPhrasePickerController pickerController, MOMCTaxonomyReplaceTermPanel formPanel )
    {
        super( uiRealm, pickerController, formPanel );
        _init();
    }

    public String getNewTermText()
    {
        return getReplaceTermPanel().getNewTermField().getText();
    }

    public String getOldTermText()
    {
        return getReplaceTermPanel().getOldTermField().getText();
    }

    public MOMCTaxonomyReplaceTermPanel getReplaceTermPanel()
    {
        return (MOMCTaxonomyReplaceTermPanel) getFormPanel();
    }

    public boolean showFormPanel( MOMCTaxonomyFormController.FormCallbackInterface callback )
    {
        boolean acceptedForm = super.showFormPanel( callback );

        // Initialize the old term text
        if ( acceptedForm )
        {
            String filterText;

            Object value = getPickerController().getSelectedListValue();

            // A null selection becomes an empty string, so the field never receives null.
            if ( value != null )
            {
                filterText = value.toString();
            }
            else
            {
                filterText = "";
            }

            getReplaceTermPanel().getOldTermField().setText( filterText );
            return true;
        }

        return false;
    }

    /**
     * Attaches an autocomplete controller to each of the two fields; the returned controllers are
     * not kept here.
     */
    private void _init()
    {
        // Initialize the autocomplete panel
        getAutoCompleteControllerForField( getReplaceTermPanel().getNewTermField() );
        getAutoCompleteControllerForField( getReplaceTermPanel().getOldTermField() );
    }
}
