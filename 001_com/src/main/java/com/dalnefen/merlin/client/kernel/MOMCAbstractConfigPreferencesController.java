package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCConfigSelectorControl;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Base class for preference pane controllers that edit one of several configurations (the
 * current user's, the server's, one per user group). The configuration to edit is chosen in the
 * configuration selector panel; its value is kept in the preferences state under its key.
 * <p>
 * Subclasses create the state, the selector panel and the pane, and override
 * setIdentifierOfConfigurationToEdit and editConfiguration to show the chosen configuration.
 * The default configuration is presented when the controller is built.
 */
public abstract class MOMCAbstractConfigPreferencesController extends MOMCApplyCancelOkPreferencesController
{
	public MOMCAbstractConfigPreferencesController(MOUIRealm uiRealm, MOMCConnectionInterface connection, Object defaultConfigKey)
	{
		super(uiRealm, connection);
		_init(defaultConfigKey);
	}

	/**
	 * Creates the state that holds the initial and current value of each configuration.
	 */
	public abstract MOMCAbstractConfigPreferencesState createPreferencesState();

	/**
	 * Creates the panel in which the configuration to edit is chosen.
	 */
	public abstract MOMCConfigSelectorControl createConfigurationSelectorPanel();

	public MOMCAbstractConfigPreferencesState getPreferencesState()
	{
		// Created lazily because the constructor already calls presentDefaultConfiguration, which
		// reaches this method through setIdentifierOfConfigurationToEdit.
		if (_state == null)
			_state = createPreferencesState();
		return _state;
	}

	/**
	 * Returns the selector panel, created on first use; choosing an entry in it makes that entry
	 * the configuration to edit.
	 */
	public MOMCConfigSelectorControl getConfigurationSelectorPanel()
	{
		if (_configSelectorPanel == null)
		{
			_configSelectorPanel = createConfigurationSelectorPanel();
			if (_configSelectorPanel != null)
			{
				JComboBox selector = _configSelectorPanel.groupSelector();
				// Selected before the listener is added, so this initial sync does not call
				// setIdentifierOfConfigurationToEdit.
				selector.setSelectedItem(getIdentifierOfConfigurationToEdit());
				selector.addActionListener(new _ConfigSelectorListener());
			}
		}
		return _configSelectorPanel;
	}

	/**
	 * Returns the key of the configuration presented when none was chosen yet.
	 */
	public Object getDefaultConfigurationIdentifier()
	{
		return _defaultConfigKey;
	}

	public Object getIdentifierOfConfigurationToEdit()
	{
		return _configToEditKey;
	}

	/**
	 * Makes the configuration with the given key (null for none) the one being edited: the
	 * selector panel is brought in line and, when the state already has a current value for the
	 * key, that value is passed to editConfiguration. A key seen for the first time has no value
	 * yet; the subclass reads it from its storage into the state.
	 */
	public void setIdentifierOfConfigurationToEdit(Object key)
	{
		// Set before the selector is updated. The action event that setSelectedItem fires then
		// finds this key already current, and the listener does not call back in.
		_configToEditKey = key;

		if (_configSelectorPanel != null)
		{
			JComboBox selector = _configSelectorPanel.groupSelector();
			// Compared by identity, as in the listener, so a key that is equal but a distinct
			// object is still pushed to the selector.
			if (selector.getSelectedItem() != key)
				selector.setSelectedItem(key);
		}

		if (key != null)
		{
			// Null for a key not yet read into the state. editConfiguration is then skipped, and
			// the subclass reads the configuration itself.
			Object config = getPreferencesState().getCurrentValueForKey(key);
			if (config != null)
				editConfiguration(config);
		}
	}

	/**
	 * Presents the given configuration for editing; subclasses hand it to their editor and call
	 * this to move the focus to the pane's initial focus component.
	 */
	public void editConfiguration(Object config)
	{
		Component focusComponent = getPreferencesPane().getInitialFocusComponent();
		// Panes without an initial focus component keep the focus where it is.
		if (focusComponent != null)
			focusComponent.requestFocus();
	}

	/**
	 * Presents the default configuration.
	 */
	public void presentDefaultConfiguration()
	{
		setIdentifierOfConfigurationToEdit(getDefaultConfigurationIdentifier());
	}

	private void _init(Object defaultConfigKey)
	{
		// Must be set before presentDefaultConfiguration reads it through
		// getDefaultConfigurationIdentifier.
		_defaultConfigKey = defaultConfigKey;
		// Runs from the constructor, before subclass fields are set; subclasses that need them
		// override presentDefaultConfiguration to wait until they are initialized.
		presentDefaultConfiguration();
	}

	private Object _configToEditKey;
	private MOMCConfigSelectorControl _configSelectorPanel;
	private Object _defaultConfigKey;
	private MOMCAbstractConfigPreferencesState _state;

	/**
	 * Follows the user's choice in the selector. Separators are never selected, and choosing the
	 * configuration already being edited does nothing, which also keeps the selector update in
	 * setIdentifierOfConfigurationToEdit from coming back here.
	 */
	private class _ConfigSelectorListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			Object selected = ((JComboBox)ae.getSource()).getSelectedItem();
			if (selected != getIdentifierOfConfigurationToEdit())
				setIdentifierOfConfigurationToEdit(selected);
		}
	}
}
