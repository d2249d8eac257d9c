package com.dalnefen.merlin.client.m5Service;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;

/**
* These are generally meant for creating service controller components
* for given services.  To this end, they should often be directly
* competent to deal with fetchers/fetchedRecordInfos of specific types.
**/

public interface MOMCServiceControllerFactoryInterface {

/**
* Create a new service controller.
*
* Expected behavior: Creates a new service container, sets its ui realm,
* sets the fieldUseDescriptor (if any).  Determine ROM, then UIRealm,
* and get storage area, parse out info, then pass on.  This will thrust
* off to other appropriate containers if unknown content.
**/
	public MOMCServiceControllerInterface createServiceController (MOUIRealm uiRealm,
			Object serviceInfo, MODocWindow docWindow, MOMCFieldUseDescriptorInterface fieldUseDescriptor);
}
