/*
 * Field editor controller for this package's production output that adds nothing to its
 * superclass; MOMCNytProductionDataFieldResources creates it so that these fields get an editor of
 * their own type.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldConfig;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldEditorController;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;

/**
 * Specialized implementation of the field editor controller for a generic production output.
 * 
 *
 */
public class MOMCNytProductionDataFieldEditorController extends MOMCProductionDataFieldEditorController {
	

	public MOMCNytProductionDataFieldEditorController(
			MOMCDatabaseViewWindowControllerInterface winController,
			MOMCFieldAutoCompleteDatabase autoCompleteDb,
			MOMCProductionDataFieldConfig fieldConfig) {
		
		// All three arguments go unchanged to the superclass constructor.
		super(winController, autoCompleteDb, fieldConfig);
		
	}


}
