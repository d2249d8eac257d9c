package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;

/**
	MOMCObjectDetailControllerFactoryInterface is an interface to be implemented
	by objects that are capable of creating controllers to back the display
	of details for objects.
	@see MOMCObjectDetailControllerInterface
*/
public interface MOMCObjectDetailControllerFactoryInterface 
{
	/**
		Create a MOMCObjectDetailControllerInterface instance that can properly display
		the passed object.
		@param MOUIRealm The MOUIRealm hosting the object detail controller.
		@param Object The object to be displayed.
		@param MODocWindow The doc window that will be hosting the object detail panel.
		@param fieldUseDescriptor An MOMCFieldUseDescriptor describing the use of fields that the
			hosting view will use during its lifetime.
		@return MOMCObjectDetailControllerInterface The constructed object detail controller.
	*/
	public MOMCObjectDetailControllerInterface createObjectDetailController(MOUIRealm uiRealm,
		Object object, MODocWindow hostDocWindow, MOMCFieldUseDescriptorInterface fieldUseDescriptor);
}
