package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractConfigPreferencesController;
import com.dalnefen.merlin.client.kernel.MOMCAbstractConfigPreferencesState;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesWindowController;
import com.dalnefen.merlin.client.views.MOMCConfigSelectorControl;
import com.dalnefen.merlin.client.views.MOMCConfigSelectorModel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

/**
 * This controller connects the color code preferences pane, its state and the settings controller
 * for the configuration currently selected.
 */
public class MOMCColorCodePreferencesController extends MOMCAbstractConfigPreferencesController {

	/* *********************************************************************
	 * INSTANCE VARIABLES
	 ***********************************************************************/
	private boolean _initialized;
	private MOMCColorCodePrefsManager _prefsMgr;
	private MOMCColorCodeSettingsController _settingsController;




	/* *********************************************************************
	 * CONSTRUCTORS
	 ***********************************************************************/
	/**
	 * Initializes a new MOMCColorCodePreferencesController instance.
	 */
	public MOMCColorCodePreferencesController(
		MOUIRealm uiRealm, 
		MOMCConnectionInterface connection,
		MOMCPreferencesWindowController prefsWinController,
		MOMCColorCodePrefsManager prefsMgr
	) {
		super(uiRealm, connection, "__current_user");
		
		_init(prefsWinController, prefsMgr);
	}	
	




	/* *********************************************************************
	 * ACCESSING
	 ***********************************************************************/
	/**
	 * Returns the preferences manager for this controller.
	 */
	public MOMCColorCodePrefsManager getPreferencesManager() {
		return _prefsMgr;
	}



	/**
	 * Returns this controller's color code settings controller, creating it
	 * on first use.
	 */
	public MOMCColorCodeSettingsController getColorCodeSettingsController() {
		if (_settingsController == null)
			_settingsController = new MOMCColorCodeSettingsController(uiRealm(), connection(), getColorCodeSettingsContainer());
		return _settingsController;
	}



	/**
	 * Returns the settings container presented by this controller, with its
	 * config selector set.
	 */
	public MOMCColorCodeSettingsContainer getColorCodeSettingsContainer() {
		MOMCColorCodeSettingsContainer retVal = (MOMCColorCodeSettingsContainer)getPreferencesPane().getPreferencesPanel(); 
		retVal.setConfigSelector(getConfigurationSelectorPanel());
		return retVal;
	}


	 

	/**
	 * Override; creates the config selector control used by this controller.
	 */
	public MOMCConfigSelectorControl createConfigurationSelectorPanel() {
		MOMCConfigSelectorModel model = new MOMCConfigSelectorModel(connection(), "__current_user", "__server");
		MOMCConfigSelectorControl retVal = new MOMCConfigSelectorControl(uiRealm(), "__current_user", "__server", model);
		return retVal;
	}
	 

	 
	
	/* *********************************************************************
	 * BUILDING
	 ***********************************************************************/
	/**
	 * Override; creates a new MOMCColorCodePreferencesState instance that we'll
	 * use to manage state for this preferences controller.
	 */
	public MOMCAbstractConfigPreferencesState createPreferencesState() {
		MOMCAbstractConfigPreferencesState retVal = new MOMCColorCodePreferencesState(uiRealm(), getPreferencesManager());
		return retVal;
	}

	
	/**
	 * Override; creates a new MOMCColorCodePreferencesPane instance that
	 * we'll present to users when they select color code settings.
	 */
	public MOMCApplyCancelOkPreferencesPane createPreferencesPane() {
		return new MOMCColorCodePreferencesPane(uiRealm(), connection(), (MOMCColorCodePreferencesState)getPreferencesState(), this);
	}
	
	
	
	/* 
	 * Returns the prefs pane cast as a MOMCColorCodePreferencesPane.
	 */
	public MOMCColorCodePreferencesPane getColorCodePreferencesPane() {
	    return (MOMCColorCodePreferencesPane)getPreferencesPane();
	}



	/**
	 * Override; re-presents the configuration currently being edited.
	 */
	public void refreshDisplay() {
		Object curID = getIdentifierOfConfigurationToEdit();
		// Resetting to null first makes the base setter see a change, so the same identifier gets
		// presented again.
		setIdentifierOfConfigurationToEdit(null);
		setIdentifierOfConfigurationToEdit(curID);
	}




	/*
	 * Override, so the settings controller edits the same context
	 */
	public void editConfiguration(Object config) {
		super.editConfiguration(config);
		getColorCodeSettingsController().setConfigContext((MOMCColorCodeConfigContext)config);
	}




	/**
	 * Overridden to do nothing until initialization has finished.
	 */
	public void presentDefaultConfiguration() {
		if (_initialized)
			super.presentDefaultConfiguration();
	}



	
	
	/* 
	 * Override, so we can sync pref pane and capture initial config state if
	 * the config is being edited for the first time.
	 */
	public void setIdentifierOfConfigurationToEdit(Object key) {
		Object oldKey = getIdentifierOfConfigurationToEdit();

		super.setIdentifierOfConfigurationToEdit(key);
		getColorCodePreferencesPane().setIdentifierOfConfigurationToEdit(key);


		// The body runs only when the key really changes. Setting the same key again skips it,
		// although the pane above is still updated.
		if (!((oldKey != null) && oldKey.equals(key))) {
			if (key != null) {
				MOMCColorCodePreferencesState state = (MOMCColorCodePreferencesState)getPreferencesState();
	
				// The initial value is captured only the first time a key is edited, so later
				// visits keep the original snapshot that cancel and revert compare against.
				if (state.getInitialValueForKey(key) == null) {
					MOMCColorCodeConfigContext ctxt = getPreferencesManager().getContextForKey(key);
					state.setInitialValueForKey(key, ctxt);
					state.setCurrentValueForKey(key, ctxt);
				}
				// This is a reference comparison with the literal, so only the identical interned
				// "__current_user" string disables editing.
				getColorCodeSettingsController().setEditingEnabled(key != "__current_user");
				getColorCodeSettingsController().setConfigContext((MOMCColorCodeConfigContext)state.getCurrentValueForKey(key));
			} else {
				getColorCodeSettingsController().setEditingEnabled(false);
				getColorCodeSettingsController().setConfigContext(null);
			}
		}
	}
	




	
	/* *********************************************************************
	 * INITIALIZATION
	 ***********************************************************************/
	/**
	 * (Private)
	 * Initializes a new MOMCColorCodePreferencesController instance.
	 */
	private void _init(
		MOMCPreferencesWindowController prefsWinController,
		MOMCColorCodePrefsManager prefsMgr
	) { 
		_prefsMgr = prefsMgr;
		// The settings controller is created eagerly so that editConfiguration and
		// setIdentifierOfConfigurationToEdit can rely on it.
		getColorCodeSettingsController();
		// The window controller is set before _initialized, so any default presentation it
		// triggers is suppressed until the call below.
		setPreferencesWindowController(prefsWinController);
		_initialized = true;
		presentDefaultConfiguration();
	}






}
