/*
 * Holds a reserve controller and an output target and creates one production service detail
 * controller from them for each window. Construction errors do not propagate: they are printed,
 * reported through a general error notification in the given realm, and null is returned, so
 * callers must handle a null controller. The field use descriptor argument is not used.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerInterface;
import com.dalnefen.merlin.client.outputui.MOMCReserveObjectController;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

public class MOMCProductionServiceDetailControllerFactory
		implements
			MOMCProductionServiceDetailControllerFactoryInterface
{

	private MOMCReserveObjectController _reserveController;
	private MOMCRemoteOutputTargetInterface _serverTarget;

	public MOMCProductionServiceDetailControllerFactory(MOMCReserveObjectController reserveController,
	                                                    MOMCRemoteOutputTargetInterface serverTarget)
	{
		_init(reserveController, serverTarget);
	}

	public MOMCReserveObjectController getReserveObjectController()
	{
		return _reserveController;
	}

	public MOMCRemoteOutputTargetInterface getOutputTarget()
	{
		return _serverTarget;
	}

	// implement the service controller factory interface
	public MOMCServiceControllerInterface createServiceController(MOUIRealm uiRealm, Object winController,
	                                                              MODocWindow docWindow,
	                                                              MOMCFieldUseDescriptorInterface fieldUseDescriptor)
	{
		try 
		{
			// winController must be a MOMCDatabaseViewWindowControllerInterface; any other type
			// throws a ClassCastException, which the catch below reports the same way as other
			// construction errors.
			return new MOMCProductionServiceDetailController((MOMCDatabaseViewWindowControllerInterface)winController,
			                                                 docWindow, getReserveObjectController(),
			                                                 getOutputTarget());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
		}
		return null;
	}

	private void _init(MOMCReserveObjectController reserveController, MOMCRemoteOutputTargetInterface serverTarget)
	{
		_reserveController = reserveController;
		_serverTarget = serverTarget;
	}

}
