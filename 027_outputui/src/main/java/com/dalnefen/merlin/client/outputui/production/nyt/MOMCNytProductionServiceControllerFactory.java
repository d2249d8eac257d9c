/*
 * Builds a MOMCNytProductionServiceController for one output target each time
 * createServiceController is called; the reserve object controller and target given to the
 * constructor go to the superclass and are read back through its getters on every call.
 * Construction errors are reported to the user as a general error notification instead of being
 * thrown.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerInterface;
import com.dalnefen.merlin.client.outputui.MOMCReserveObjectController;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionServiceDetailControllerFactory;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

/**
 * The MOMCNytProductionServiceControllerFactory factory for
 * the MOMCNytProductionServiceController service controller.
 */
public class MOMCNytProductionServiceControllerFactory extends MOMCProductionServiceDetailControllerFactory {
	
	// ============================== Constructors =============================
	
	/**
	 * @param reserveController
	 * @param outputTarget
	 */
	public MOMCNytProductionServiceControllerFactory(
			MOMCReserveObjectController reserveController,
			MOMCRemoteOutputTargetInterface outputTarget) {
		
		super(reserveController, outputTarget);
		_init();
		
	}
	
	
	// ============================== Factory Method =============================
	
	@Override
	public MOMCServiceControllerInterface createServiceController(
			MOUIRealm uiRealm, Object winController, MODocWindow docWin,
			MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
		
		try {
			// winController is cast to the database-view window controller type, so any other
			// object raises a ClassCastException, which the catch below also handles.
			return new MOMCNytProductionServiceController(
					(MOMCDatabaseViewWindowControllerInterface) winController, 
					docWin, 
					this.getReserveObjectController(), 
					this.getOutputTarget());
		} catch (Exception e) {
			e.printStackTrace();
			MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			// Callers get null when construction fails, after the stack trace is printed and the
			// notification posted, so they must check the result.
			return null;
		}
	}

	
	// ============================== Private Implementation Methods=============================
	private void _init() {}

}
