/*
 * Runs the remove-term form over a key phrase picker. After the base form reports acceptance, it
 * fills the old-term field with the picker's selected value as text, or with an empty string when
 * nothing is selected. Construction attaches autocompletion to that field.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.keyphrase.MOKeyPhrasePickerController;

public class MOMCTaxonomyRemoveTermFormController extends MOMCTaxonomyFormController
{
    public MOMCTaxonomyRemoveTermFormController( MOUIRealm uiRealm, MOKeyPhrasePickerController pickerController, MOMCTaxonomyRemoveTermPanel formPanel )
    {
        super( uiRealm, pickerController, formPanel );
        _init();
    }

    public String getOldTermText()
    {
        return getRemoveTermPanel().getOldTermField().getText();
    }
    
    public MOMCTaxonomyRemoveTermPanel getRemoveTermPanel()
    {
        return (MOMCTaxonomyRemoveTermPanel) getFormPanel();
    }
    
    public boolean showFormPanel( MOMCTaxonomyFormController.FormCallbackInterface callback )
    {
        boolean acceptedForm = super.showFormPanel( callback );
        
        if (acceptedForm)
        {
        	// Initialize the old term text
			Object value = getPickerController().getSelectedListValue();
			// A null selection becomes an empty string, so setText never receives null.
			String filterText = ( value != null ) ? value.toString() : "";

			getRemoveTermPanel().getOldTermField().setText( filterText );
	        return true;
        }
        
        return false;
    }
    
    private void _init()
    {
    	// Initialize the autocomplete panel
        getAutoCompleteControllerForField( getRemoveTermPanel().getOldTermField() );
    }
}
