package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerFactoryInterface;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;

/**
 * Create a Controller which can render a fetched record. 
 */
public interface MOMCObjectEditorControllerFactoryInterface extends MOMCObjectDetailControllerFactoryInterface {
	
	/**
	 * Returns a new MOMCObjectDetailControllerInterface instance
	 * 
	 * @param uiRealm uiRealm, like any other component from the ui tree, has a realm
	 * @param windowController the window level controller for the new controller instance
	 * @param docWindow the parent doc window component for this controller instance
	 * @param fieldUseDescriptor MOMCFieldUseDescriptor instance
	 * @return a MOMCObjectDetailControllerInterface instance.	
	 */
	public MOMCObjectDetailControllerInterface createObjectDetailController(MOUIRealm uiRealm, Object windowController, MODocWindow docWindow, MOMCFieldUseDescriptorInterface fieldUseDescriptor);
	
	/**
	 * Can the controllers created by this factory display the fetched record specified.
	 * This implementation may return false for any given MOMCFetchedRecordInfo instance for 
	 * a variety of possible reasons not included here.
	 * @param info the MOMCFetchedRecordInfo instance to be checked for compatibility with this controller's detail view
	 * @return true if it can
	 */
	public boolean canDisplayRecordInfo(MOMCFetchedRecordInfo info);
	/**
	 * Should the controllers created by this factory be selected over those of other factories
	 * for the fetched record specified.
	 * @param info the MOMCFetchedRecordInfo instance to be checked for preferred status
	 * @return true if it should
	 */
	public boolean isPreferredEditorForRecordInfo(MOMCFetchedRecordInfo info);
	/**
	 * Make sure that this factory no longer contains anything to dispose of. 
	 * This method is called on any instance prior to removing it from the MOMCObjectEditorManager list of editor factories. 
	 */
	public void terminate();
}
