/*
 * Builds the detail views of production-output service controllers, places them in a crop settings
 * container, and keeps those controllers pointed at the current record. The service key is read
 * from the "productionUiType" user preference under services/output, and the registry's factories
 * for that key create the controllers, which are cached until removeAuxiliarySettings terminates
 * and drops them. addAuxliarySettings registers one shared listener on each controller; when a
 * controller reports productionOutputPerformed, the doc window is closed unless it is a connection
 * doc window. setRecordInfo may run before or after adding: the record reaches the controllers in
 * either order.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerEvent;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerEventMessageConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerListenerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServicePrefsConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

public class MOMCAuxiliaryCropSettingsController extends MOUIRealmOwner implements MOMCServicePrefsConstants,
																																									MOMCServiceControllerEventMessageConstants {
	private MODocWindow _docWindow;
	private MOMCDatabaseViewWindowControllerInterface _winController;
	private MOMCCropSettingsContainer _cropSettingsContainer;
	private MOMCFetchedRecordInfo _recordInfo;
	private MOMCFieldUseDescriptorInterface	_fieldUseDescriptor;
	/**
	 * Null means not built yet; getServiceDetailControllers fills it on demand, and
	 * removeAuxiliarySettings clears it again.
	 */
	private MOMCServiceControllerInterface[] _serviceControllers;
	private _ServiceControllerListener _serviceControllerListener;
	/**
	 * Set by addAuxliarySettings and cleared by removeAuxiliarySettings, so views and listeners
	 * are not added twice.
	 */
	private boolean _didAdd;
	/**
	 * Reacts only to productionOutputPerformed, taking the record from the "affectedRecord" entry
	 * of the event's info map.
	 */
	private class _ServiceControllerListener implements MOMCServiceControllerListenerInterface {
		public void processServiceControllerEvent(MOMCServiceControllerEvent event) {
			String messageID = event.getMessageID();
			if ("productionOutputPerformed".equals(messageID)) {
				MOMCFetchedRecordInfo recordInfo = null;
				Map info = event.getMessageInfo();
				// The entry is cast directly, so a value of another type raises a
				// ClassCastException.
				if (info != null) recordInfo = (MOMCFetchedRecordInfo) info.get("affectedRecord");
					// Runs for every productionOutputPerformed event, whether or not an info map
					// came with it; recordInfo stays null when the map is absent.
					serviceControllerDidPerformOutputOfRecord(event.getServiceController(), recordInfo);
			}
		}
	}
	
	public MOMCAuxiliaryCropSettingsController(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController, MODocWindow docWindow, MOMCFieldUseDescriptorInterface fieldUseDescriptor, MOMCCropSettingsContainer cropSettingsContainer) {
		super(uiRealm);
		_init(winController, docWindow, fieldUseDescriptor, cropSettingsContainer);
	}
	
	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}
	
	public MOMCConnectionInterface connection() {
		return this.getWindowController().connection();
	}

	public MODocWindow getDocWindow() {
		return _docWindow;
	}

	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		return _fieldUseDescriptor;
	}
	
	public MOMCCropSettingsContainer getCropSettingsContainer() {
		return _cropSettingsContainer;
	}
	
	public MOMCServiceRegistryInterface getServiceRegistry() {
		return this.getWindowController().getServiceRegistry();
	}
	
	public String getProductionOutputServiceKey() {
		Preferences prefsNode = getOutputServicesPreferences();
		if (prefsNode == null) return null;
		// Preferences.get returns the null default when no key has been stored, which leads to an
		// empty controller list.
		return prefsNode.get("productionUiType", null);
	}
	
	//MARK: - Enumeration
	
	public MOMCServiceControllerInterface[] getServiceDetailControllers() {
		// After removeAuxiliarySettings has cleared the cache, the next call builds new
		// controllers from the factories rather than reusing terminated ones.
		if (_serviceControllers == null) _serviceControllers = createServiceDetailControllers();
		return _serviceControllers;
	}
	
	//MARK: - Load/removal
	
	public void addAuxliarySettings() {
		// A second call without a removal in between returns here, so no detail view or listener
		// registration is duplicated.
		if (_didAdd) return;
		MOMCCropSettingsContainer settingsContainer = getCropSettingsContainer();
		MOMCServiceControllerInterface[] srvControllers = this.getServiceDetailControllers();
		MOMCServiceControllerInterface srvController;
		for (int i = 0; i < srvControllers.length; i++) {
			srvController = srvControllers[i];
			srvController.addServiceControllerListener(_serviceControllerListener);
			settingsContainer.addAuxiliaryComponent(srvController.detailView(), 1);
		}
		// A record set before adding is delivered now, since the controllers may have been created
		// only in this call.
		if (_recordInfo != null) setRecordInfoForServiceControllers(srvControllers, _recordInfo);
		_didAdd = true;
	}
	
	public void removeAuxiliarySettings() {
		MOMCCropSettingsContainer settingsContainer = getCropSettingsContainer();
		MOMCServiceControllerInterface[] srvControllers = this.getServiceDetailControllers();
		MOMCServiceControllerInterface srvController;
		for (int i = 0; i < srvControllers.length; i++) {
			srvController = srvControllers[i];
			settingsContainer.removeAuxiliaryComponent(srvController.detailView());
			srvController.removeServiceControllerListener(_serviceControllerListener);
			// Per controller, the order is: remove its view, unregister the listener, then
			// terminate; the array is dropped afterwards so a later add starts fresh.
			srvController.terminate(); // for clean-up
		}
		_serviceControllers = null;
		_didAdd = false;
	}
	
	//MARK: - Service controller delegation

	public MOMCFetchedRecordInfo getRecordInfo() {
		return _recordInfo;
	}
	
	public void setRecordInfo(MOMCFetchedRecordInfo recInfo) {
		// Equality decides: an equal record is a no-op. Switching from A to B first sends null to
		// every controller, then B. With no old record and a null new one, nothing is sent.
		if (_recordInfo == null || !_recordInfo.equals(recInfo)) {
			// getServiceDetailControllers may create the controllers here, even before they have
			// been added to the container.
			if (_recordInfo != null) setRecordInfoForServiceControllers(getServiceDetailControllers(), null);
			_recordInfo = recInfo;
			if (recInfo != null) setRecordInfoForServiceControllers(getServiceDetailControllers(), recInfo);
		}
	}
	
	protected MOMCServiceControllerInterface[] createServiceDetailControllers() {
		String outputServiceKey = getProductionOutputServiceKey();
		// A missing or empty key yields an empty array, so the add and remove loops then do
		// nothing.
		if (outputServiceKey == null || outputServiceKey.length() == 0) return new MOMCServiceControllerInterface[0];
		else {
			List list = new ArrayList();
			MOMCServiceControllerInterface[] controllers;
			MOMCServiceControllerFactoryInterface[] factories;
			MOMCServiceRegistryInterface serviceRegistry = getServiceRegistry();
			// Only the one stored key is looked up, so the loop runs once.
			String[] keys = new String[] { outputServiceKey };
			for (int i = 0; i < keys.length; i++) {
				factories = serviceRegistry.getFactoriesForServiceKey(keys[i]);
				controllers = createServiceDetailControllersWithFactories(factories);
				list.addAll(Arrays.asList(controllers));
			}
			return (MOMCServiceControllerInterface[]) list.toArray(new MOMCServiceControllerInterface[list.size()]);
		}
	}

	protected MOMCServiceControllerInterface[] createServiceDetailControllersWithFactories(MOMCServiceControllerFactoryInterface[] factories) {
		// A registry that returns null or no factories also gives an empty controller array.
		if (factories == null || factories.length == 0) return new MOMCServiceControllerInterface[0];
		else {
			List list = new ArrayList();
			MOMCServiceControllerFactoryInterface factory;
			MOMCServiceControllerInterface controller;
			for (int i = 0; i < factories.length; i++) {
				factory = factories[i];
				controller = factory.createServiceController(uiRealm(),
															getWindowController(), 
															getDocWindow(), 
															getFieldUseDescriptor());
				// A factory may return null; such entries are skipped, so there can be fewer
				// controllers than factories.
				if (controller != null) list.add(controller);
			}
			return (MOMCServiceControllerInterface[]) list.toArray(new MOMCServiceControllerInterface[list.size()]);
		}
	}

	// MARK: - Convenience	
	protected Preferences getOutputServicesPreferences() {
		Preferences prefs = uiRealm().preferencesManager().userPreferences();
		// The relative path resolves under the user preferences node, and Preferences.node creates
		// that node when it is not there yet.
		return prefs.node("services/output");
	}
	
	protected void setRecordInfoForServiceControllers(MOMCServiceControllerInterface[] controllers, MOMCFetchedRecordInfo recInfo) {
		// The array is never null here, because the create methods always return an array,
		// possibly empty.
		for (int i = 0; i < controllers.length; i++)
			controllers[i].setRecordInfo(recInfo);
	}
	
	protected void serviceControllerDidPerformOutputOfRecord(MOMCServiceControllerInterface controller, MOMCFetchedRecordInfo recordInfo) {
		MODocWindow docWindow = getDocWindow();
		// A connection doc window stays open after output; any other doc window is closed.
		if (docWindow != null && !(docWindow instanceof MOMCConnectionDocWindow)) docWindow.closeWindow();
	}
	
	private void _init(MOMCDatabaseViewWindowControllerInterface winController, 
											MODocWindow docWindow, 
											MOMCFieldUseDescriptorInterface fieldUseDescriptor, 
											MOMCCropSettingsContainer cropSettingsContainer) {
		_winController = winController;
		_docWindow = docWindow;
		_fieldUseDescriptor = fieldUseDescriptor;
		_cropSettingsContainer = cropSettingsContainer;
		// The listener is created once, so addAuxliarySettings and removeAuxiliarySettings
		// register and unregister the same instance.
		_serviceControllerListener = this. new _ServiceControllerListener();
	}
}
