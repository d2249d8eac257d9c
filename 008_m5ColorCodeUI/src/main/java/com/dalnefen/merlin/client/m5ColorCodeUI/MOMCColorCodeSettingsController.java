/*
 * Wires a MOMCColorCodeSettingsContainer to two sub-controllers, one for field-value color
 * assignment and one for the rights alert, each created lazily from the realm and connection.
 * Installing a container places each sub-controller's panel in it. A config context set here is
 * handed to both sub-controllers, and the editing flag is applied to both as well. The connection
 * must be set before the container, because installing the container creates the sub-controllers.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

/**
 * Controller class that connects the color code assignment
 * and rights alert controllers to a settings container and
 * passes the current config context on to them.
 */
public class MOMCColorCodeSettingsController extends MOUIRealmOwner {
	private MOMCColorCodeAssignmentController _assignmentController;
	private MOMCRightsAlertController _rightsAlertController;

	private MOMCColorCodeConfigContext _configContext;
	private MOMCColorCodeSettingsContainer _settingsContainer;
	private MOMCConnectionInterface _connection;

	public MOMCColorCodeSettingsController(MOUIRealm uiRealm, MOMCConnectionInterface connection,
			MOMCColorCodeSettingsContainer container) {
		super( uiRealm );

		_init( connection, container );
	}

	public MOMCConnectionInterface connection() {
		return _connection;
	}

	/**
	 * Reports only the assignment controller's flag; setEditingEnabled keeps both flags in step
	 * unless a sub-controller is changed directly.
	 */
	public boolean isEditingEnabled() {
		return getColorCodeAssignmentController().isEditingEnabled();
	}

	public void setEditingEnabled(boolean aFlag) {
		getColorCodeAssignmentController().setEditingEnabled( aFlag );
		getRightsAlertController().setEditingEnabled( aFlag );
	}

	public MOMCColorCodeConfigContext getConfigContext() {
		return _configContext;
	}

	public void setConfigContext(MOMCColorCodeConfigContext aConfiguration) {
		// The sub-controllers are first given null, so they drop the old context before they
		// receive the new one; passing null therefore just clears both.
		if ( _configContext != aConfiguration ) {
			if ( _configContext != null ) {
				getColorCodeAssignmentController().setConfigContext( null );
				getRightsAlertController().setConfigContext( null );
			}

			_configContext = aConfiguration;

			if ( aConfiguration != null ) {
				getColorCodeAssignmentController().setConfigContext( aConfiguration );
				getRightsAlertController().setConfigContext( aConfiguration );
			}
		}
	}

	public MOMCColorCodeAssignmentController getColorCodeAssignmentController() {
		if ( _assignmentController == null )
			_assignmentController = new MOMCColorCodeAssignmentController( uiRealm(), connection() );

		return _assignmentController;
	}

	public MOMCColorCodeSettingsContainer getColorCodeSettingsContainer() {
		return _settingsContainer;
	}

	public MOMCRightsAlertController getRightsAlertController() {
		if ( _rightsAlertController == null )
			_rightsAlertController = new MOMCRightsAlertController( uiRealm(), connection() );

		return _rightsAlertController;
	}

	protected void setColorCodeSettingsContainer(MOMCColorCodeSettingsContainer aSettingsContainer) {
		if ( aSettingsContainer != _settingsContainer ) {
			// The old container's panel slots are emptied before the new container receives the
			// same panels.
			if ( _settingsContainer != null ) {
				_settingsContainer.setColorCodeAssignmentPanel( null );
				_settingsContainer.setRightsAlertPanel( null );
			}

			_settingsContainer = aSettingsContainer;

			if ( aSettingsContainer != null ) {
				_settingsContainer.setColorCodeAssignmentPanel(
						getColorCodeAssignmentController().getColorCodeAssignementPanel() );

				_settingsContainer.setRightsAlertPanel(
						getRightsAlertController().getRightsAlertPanel() );
			}
		}
	}

	private void _init(MOMCConnectionInterface connection, MOMCColorCodeSettingsContainer container) {
		_connection = connection;

		// Runs after the connection is stored, since the sub-controllers created here read
		// connection().
		setColorCodeSettingsContainer( container );
	}
}
