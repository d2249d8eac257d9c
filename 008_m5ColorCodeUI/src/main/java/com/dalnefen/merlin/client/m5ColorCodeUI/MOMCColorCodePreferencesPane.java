package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MOMCColorCodePreferencesPane extends MOMCApplyCancelOkPreferencesPane {
	/* *********************************************************************
	 * CLASS VARIABLES
	 ***********************************************************************/
	public static final String PANE_TITLE = "Color Codes";
	
	

	/* *********************************************************************
	 * INSTANCE VARIABLES
	 ***********************************************************************/
	private MOMCConnectionInterface _connection;
	private Object _editId;
	private MOMCColorCodePreferencesController _owner;
	private MOMCColorCodePreferencesState _state;

	
	
	/* *********************************************************************
	 * CONSTRUCTORS
	 ***********************************************************************/
	/**
	 * Creates a new MOMCColorCodePreferencesPane instance with realm
	 * <code>realm</code>, connection <code>connection</code>, preferences
	 * state <code>state</code> and owning controller <code>owner</code>
	 */
	public MOMCColorCodePreferencesPane(
		MOUIRealm realm, 
		MOMCConnectionInterface connection,
		MOMCColorCodePreferencesState state, 
		MOMCColorCodePreferencesController owner
	) {
		super(realm);
		
		_init(connection, state, owner);
	}
	

	


	/* *********************************************************************
	 * ACCESSING
	 ***********************************************************************/
	/** 
	 * The connection that this pane is/should be used with.
	 */
	public MOMCConnectionInterface connection() {
		return _connection;
	}


	
	/**
	 * The preferences controller that owns this pane.
	 */
	public MOMCColorCodePreferencesController getColorCodePreferencesController() {
		return _owner;
	}




	/**
	 * Returns the identifier of the preferences item that we're currently
	 * editing.
	 */
	public Object getIdentifierOfConfigurationToEdit() {
		return _editId;
	}



	/**
	 * Sets the identifier of the preferences set that we're currently
	 * editing.
	 */
	public void setIdentifierOfConfigurationToEdit(Object id) {
		_editId = id;
	}
	

	
	
	/**
	 * Returns the settings container for the pane.
	 */
	public MOMCColorCodeSettingsContainer getColorCodeSettingsContainer() {
	    return (MOMCColorCodeSettingsContainer)getPreferencesPanel();
	}
	

		

	
	
	




	/* *********************************************************************
	 * BUILDING
	 ***********************************************************************/
	
	/**
	 * Returns this prefs pane's icon.
	 */
	public Icon createIcon() {
		// getResource returns null for a missing image. ImageIcon(URL) then throws rather than
		// returning an empty icon.
		ImageIcon retVal = new ImageIcon(getClass().getResource("/com/dalnefen/merlin/client/m5ColorCodeUI/StopLightIcon.png"));
		return retVal;
	}

	
	
	
	/**
	 * Returns a new settings container for the prefs pane.
	 */
	public JPanel createPanel() {

		MOMCColorCodeSettingsContainer retVal = new MOMCColorCodeSettingsContainer(uiRealm());
		return retVal;
	}
	
	
	
	

	/* 
	 * Returns the state object that we use to manage view/model relationships 
	 * for this preferences pane.
	 */
	public MOMCPreferencesStateInterface getState() {
		return _state;
	}
	


	/* 
	 * Called prior to user-specified actions like 'ok' or 'cancel'. Nothing to
	 * synchronize here.
	 */
	public void synchronizeState() {
	}
	
	

	/* 
	 * Returns this pane's name, i.e. its title. Should never be null.
	 */
	public String getName() {
		// PANE_TITLE is used as the localization key, not as the text shown to the user.
		return uiRealm().localizer().localize(this, PANE_TITLE);
	}


	
	/* 
	 * Returns the index that this pane should have in the list of preferences
	 * panes. The lower the index, the closer to the top of the list it appears.
	 */
	public int getPreferredPosition() {
		// 30 places this pane after any pane with a lower position in the preferences list.
		return 30;
	}
	

	
	
	/* 
	 * Returns the component that should receive focus when the pane is
	 * installed in the parent view.
	 */
	public java.awt.Component getInitialFocusComponent() {
		return getColorCodeSettingsContainer();
	}

	
	
	/* 
	 * Override; passes focus on to the settings container.
	 */
	public void requestFocus() {
		Component c = getColorCodeSettingsContainer();
		// requestFocus may run before the panel is created, so a missing container is skipped.
		if (c != null)
			c.requestFocus();
	}
	
	

	/* 
	 * Override so we can come up smaller than full size
	 */
	public boolean isResizable() {
		// Returning false keeps the pane at its preferred size rather than stretching it to the
		// full window.
		return false;
	}
	
	
	


	/* *********************************************************************
	 * INITIALIZATION
	 ***********************************************************************/
	private void _init(
		MOMCConnectionInterface connection,
		MOMCColorCodePreferencesState state, 
		MOMCColorCodePreferencesController owner
	) {
		_connection = connection;
		_state = state;
		_owner = owner;
	}




}
