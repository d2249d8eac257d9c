package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceKeyConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServicePrefsConstants;
import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;
import com.dalnefen.merlin.client.outputui.production.nyt.MOMCNytProductionOutputContext;
import com.dalnefen.merlin.client.outputui.production.nyt.MOMCNytProductionTaskFieldResources;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

/**
 * A factory for production task field resources.
 * 
 * <p>Returns an extended version of MOMCProductionTaskFieldResources
 * depending on the production output context.
 * 
 * @see MOMCProductionTaskFieldResourcesFactory#createProductionTaskFieldResources
 *
 */
public class MOMCProductionTaskFieldResourcesFactory extends MOUIRealmOwner
										implements 	MOMCServicePrefsConstants,
													MOMCServiceKeyConstants {

	
	/**
	 * The realm passed here is the one handed to every resources object this factory creates.
	 */
	public MOMCProductionTaskFieldResourcesFactory(MOUIRealm uiRealm) {
		
		super(uiRealm);
		
	}
	

	/**
	 * Creates a MOMCProductionTaskFieldResources instance.  
	 * 
	 * <p>Which type of MOMCProductionTaskFieldResources instance you get
	 * depends on the output context.
	 * 
	 * @param winController
	 * @param connection
	 * @param prodDataCfgMgr
	 * @param outputContext
	 * @param outputTask
	 */
	public MOMCProductionTaskFieldResourcesInterface
			createProductionTaskFieldResources(
					MOMCDatabaseViewWindowControllerInterface winController, 
					MOMCConnectionInterface connection, 
					MOMCProductionDataConfigManager prodDataCfgMgr,
					MOMCProductionOutputContextInterface outputContext,
					MOMCServerTargetOutputTask outputTask) {
		
		// Creates a MOMCProductionTaskFieldResources object; 
		// which one depends on the context:
		
		if (outputContext instanceof MOMCNytProductionOutputContext) {

			// Only an exact MOMCNytProductionOutputContext (or a subclass) takes this branch; the
			// cast is safe because of the instanceof test above.
			return new MOMCNytProductionTaskFieldResources(uiRealm(), winController, connection, prodDataCfgMgr, (MOMCNytProductionOutputContext) outputContext, outputTask);

		} else {		
		
			// Every other context, including null, falls through to the generic resources, so a
			// new specialized context needs its own branch placed before this one.
			return new MOMCProductionTaskFieldResources(uiRealm(), winController, 
					connection, prodDataCfgMgr, outputContext, outputTask);
		
		}
		
	}

}
