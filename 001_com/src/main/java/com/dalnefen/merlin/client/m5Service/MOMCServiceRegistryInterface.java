package com.dalnefen.merlin.client.m5Service;

/**
* Registers/locates services, as well as handles each one.
*
* Currently, there is no way for you to find out about asynchronous
* changes to the service registry (e.g. when something is registered).
* Perhaps this would be a good addition.
*
**/

public interface MOMCServiceRegistryInterface {

/**
* @result The keys registered.
**/
	public String[] getServiceKeys ();

/**
* @result The factories registered to handle this service.
**/
	public MOMCServiceControllerFactoryInterface[] getFactoriesForServiceKey
			(String serviceKey);

	/**
	 * Keys are stored lowercased. The same factory can be registered under several keys.
	 */
	public void registerServiceFactory (String serviceKey,
			MOMCServiceControllerFactoryInterface serviceFactory);

	/**
	 * Removes one registration of the factory, whatever key it was registered under.
	 */
	public void unregisterServiceFactory (MOMCServiceControllerFactoryInterface serviceFactory);

}
