package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.client.outputui.MOMCReserveObjectController;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionServiceManager;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

/**
 * Production service manager that creates MOMCNytProductionServiceControllerFactory
 * instances for its output targets.
 * 
 *
 */
public class MOMCNytProductionServiceManager extends MOMCProductionServiceManager {

	
	// ==================================== Constructors ====================================

	/**
	 * Constructs a new service manager instance for the specified
	 * user realm.
	 * 
	 * @param uiRealm
	 *            the user realm for which we want to create the service
	 *            manager
	 * @param connection
	 * 			  the database connection to the server
	 * @param serviceRegistry
	 *            service registry used to retrieve (remote) output target
	 *            information
	 * @param reserveController
	 * 			  the reserve object controller
	 */
	public MOMCNytProductionServiceManager(
			MOUIRealm uiRealm,
			MOMCConnectionInterface connection,
			MOMCServiceRegistryInterface serviceRegistry,
			MOMCReserveObjectController reserveController)
		throws MOMCConnectionException {

		// The superclass constructor may throw MOMCConnectionException, which is passed on to the
		// caller unchanged.
		super(uiRealm, connection, serviceRegistry, reserveController);
		
		_init();

	}

	
	// ==================================== Superclass Overrides ====================================


	@Override
	public MOMCServiceControllerFactoryInterface createServiceFactoryForTarget(MOMCRemoteOutputTargetInterface target) {
		// Each target gets its own factory, and all of them share this manager's reserve
		// controller.
		return new MOMCNytProductionServiceControllerFactory(this.getReserveObjectController(), target);

	}


	@Override
	public String getServiceKey() {		
		// Identifies this service to the service registry and must stay unique among services.
		return "NYT_CCI_OUTPUT_UI";

	}
	
	
	// ==================================== Private Implementation Methods ====================================

	private void _init() {}

}
