/*
 * Field resources for one production field of this output that differ from their superclass only
 * in the editor controller they build, a MOMCNytProductionDataFieldEditorController fed from these
 * resources' own window controller, autocomplete database and field config.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldEditorController;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataConfigManager;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldConfig;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldResources;

/**
 * Specialized implementation of the field resources manager for a generic production output.
 * 
 *
 */
public class MOMCNytProductionDataFieldResources extends MOMCProductionDataFieldResources {
	

	public MOMCNytProductionDataFieldResources(MOUIRealm uiRealm,
			MOMCDatabaseViewWindowControllerInterface winController,
			MOMCProductionDataConfigManager cfgMgr,
			MOMCProductionDataFieldConfig fieldConfig) {
		
		super(uiRealm, winController, cfgMgr, fieldConfig);
		
	}
	
	@Override
	public MOMCAbstractFieldEditorController createFieldEditorController() {
		
		// The result of fieldConfig() is cast to MOMCProductionDataFieldConfig, so a config of
		// another type fails here with a ClassCastException rather than later inside the editor.
		return new MOMCNytProductionDataFieldEditorController(
				this.getWindowController(), 
				this.fieldAutoCompleteDatabase(), 
				(MOMCProductionDataFieldConfig) this.fieldConfig());
		
	}


}
