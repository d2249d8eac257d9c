/*
 * Swing panel that stacks the color coding settings in a single GridBagLayout column. An optional
 * config selector sits on row 0, the field-value assignment panel sits under its title on rows 1
 * and 2, and the rights alert panel sits under its title on rows 3 and 4. Each setter removes the
 * previous component before adding the new one with fixed constraints; for the two panels it also
 * removes and re-adds the title label. The two title labels are built once at construction from
 * localized strings and reused on every re-add, and the container registers itself with the shared
 * "panel" style.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCConfigSelectorControl;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MOMCColorCodeSettingsContainer extends JPanel {
	/**
	 * Keys passed to the realm's localizer together with this container to get the visible title
	 * text.
	 */
	public static final String ASSIGNMENT_PANEL_TITLE = "Color Coding by Field Value";
	public static final String RIGHTS_ALERT_PANEL_TITLE = "Rights Alert Color";

	private MOMCConfigSelectorControl _configSelector;
	private JLabel _assignmentPanelTitle;
	private MOMCColorCodeAssignmentPanel _assignmentPanel;
	private JLabel _rightsAlertPanelTitle;
	private JComponent _rightsAlertPanel;

	private MOUIRealm _realm;

	public MOMCColorCodeSettingsContainer(MOUIRealm uiRealm) {
		_init( uiRealm );
	}

	public MOUIRealm uiRealm() {
		return _realm;
	}

	public MOMCConfigSelectorControl getConfigSelector() {
		return _configSelector;
	}

	public void setConfigSelector(MOMCConfigSelectorControl aConfigSelector) {
		// The identity check makes setting the same selector a no-op; passing null just removes
		// the current one.
		if ( aConfigSelector != _configSelector ) {
			if ( _configSelector != null )
				remove( _configSelector );

			_configSelector = aConfigSelector;

			if ( aConfigSelector != null )
				add( aConfigSelector, getConfigSelectorConstraints() );
		}
	}

	public MOMCColorCodeAssignmentPanel getColorCodeAssignmentPanel() {
		return _assignmentPanel;
	}

	public void setColorCodeAssignmentPanel(MOMCColorCodeAssignmentPanel anAssignmentPanel) {
		if ( _assignmentPanel != anAssignmentPanel ) {
			// The title label is attached and detached together with the panel, so it appears only
			// while a panel is present.
			if ( _assignmentPanel != null ) {
				remove( _assignmentPanelTitle );
				remove( _assignmentPanel );
			}

			_assignmentPanel = anAssignmentPanel;

			if ( anAssignmentPanel != null ) {
				add( _assignmentPanelTitle, getColorCodeAssignmentTitleConstraints() );
				add( anAssignmentPanel, getColorCodeAssignmentConstraints() );
			}
		}
	}

	public JComponent getRightsAlertPanel() {
		return _rightsAlertPanel;
	}

	public void setRightsAlertPanel(JComponent anRightsAlertPanel) {
		if ( _rightsAlertPanel != anRightsAlertPanel ) {
			if ( _rightsAlertPanel != null ) {
				remove( _rightsAlertPanelTitle );
				remove( _rightsAlertPanel );
			}

			_rightsAlertPanel = anRightsAlertPanel;

			if ( anRightsAlertPanel != null ) {
				add( _rightsAlertPanelTitle, getRightsAlertPanelTitleConstraints() );
				add( anRightsAlertPanel, getRightsAlertPanelConstraints() );
			}
		}
	}

	/**
	 * The container itself is not focusable, so focus requests go to the assignment panel; without
	 * one the call does nothing.
	 */
	public void requestFocus() {
		Component c = getColorCodeAssignmentPanel();

		if ( c != null ) {
			c.requestFocus();
		}
	}

	/**
	 * Style failures are printed and otherwise ignored. Because the constructor calls this method,
	 * an override runs before a subclass's own fields are initialized.
	 */
	protected void configureStyle() {
		try {
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface panelStyle = sMgr.getStyleForPath( "panel" );

			panelStyle.addComponent( this );
		}
		catch ( final MOStyleException se ) {
			se.printStackTrace();
		}
	}

	protected JLabel createAssignmentPanelTitle() {
		JLabel retVal = new JLabel( uiRealm().localizer().localize( this, ASSIGNMENT_PANEL_TITLE ) );
		retVal.setFocusable( false );

		return retVal;
	}

	protected JLabel createRightsAlertPanelTitle() {
		JLabel retVal = new JLabel( uiRealm().localizer().localize( this, RIGHTS_ALERT_PANEL_TITLE ) );
		retVal.setFocusable( false );

		return retVal;
	}

	/**
	 * Only this component has a non-zero weighty, so row 2 takes all extra height when the
	 * container grows, and fill BOTH lets the assignment panel stretch both ways. The top inset of
	 * 16 separates it from its title above.
	 */
	protected Object getColorCodeAssignmentConstraints() {
		GridBagConstraints retVal = new GridBagConstraints();
		retVal.gridx = 0;
		retVal.gridy = 2;
		retVal.gridwidth = 1;
		retVal.gridheight = 1;
		retVal.fill = GridBagConstraints.BOTH;
		retVal.insets.top = 16;
		retVal.insets.left = 0;
		retVal.insets.bottom = 0;
		retVal.insets.right = 0;
		retVal.ipadx = 0;
		retVal.ipady = 0;
		retVal.anchor = GridBagConstraints.LINE_START;
		retVal.weightx = 2.0;
		retVal.weighty = 10.0;

		return retVal;
	}

	/**
	 * Title row: the left inset of 10 indents the label relative to the panels, and zero weights
	 * keep the row at its preferred height.
	 */
	protected Object getColorCodeAssignmentTitleConstraints() {
		GridBagConstraints retVal = new GridBagConstraints();
		retVal.gridx = 0;
		retVal.gridy = 1;
		retVal.gridwidth = 1;
		retVal.gridheight = 1;
		retVal.fill = GridBagConstraints.BOTH;
		retVal.insets.top = 12;
		retVal.insets.left = 10;
		retVal.insets.bottom = 0;
		retVal.insets.right = 0;
		retVal.ipadx = 0;
		retVal.ipady = 0;
		retVal.anchor = GridBagConstraints.LINE_START;
		retVal.weightx = 0.0;
		retVal.weighty = 0.0;

		return retVal;
	}

	/**
	 * On row 0, the 35-pixel left inset sets the selector further in than the titles (10) and the
	 * panels (0).
	 */
	protected Object getConfigSelectorConstraints() {
		GridBagConstraints retVal = new GridBagConstraints();
		retVal.gridx = 0;
		retVal.gridy = 0;
		retVal.gridwidth = 1;
		retVal.gridheight = 1;
		retVal.fill = GridBagConstraints.HORIZONTAL;
		retVal.insets.top = 0;
		retVal.insets.left = 35;
		retVal.insets.bottom = 0;
		retVal.insets.right = 0;
		retVal.ipadx = 0;
		retVal.ipady = 0;
		retVal.anchor = GridBagConstraints.LINE_START;
		retVal.weightx = 1.0;
		retVal.weighty = 0.0;

		return retVal;
	}

	/**
	 * Bottom row; it fills horizontally but gets no extra height because weighty is 0.
	 */
	protected Object getRightsAlertPanelConstraints() {
		GridBagConstraints retVal = new GridBagConstraints();
		retVal.gridx = 0;
		retVal.gridy = 4;
		retVal.gridwidth = 1;
		retVal.gridheight = 1;
		retVal.fill = GridBagConstraints.HORIZONTAL;
		retVal.insets.top = 0;
		retVal.insets.left = 0;
		retVal.insets.bottom = 0;
		retVal.insets.right = 0;
		retVal.ipadx = 0;
		retVal.ipady = 0;
		retVal.anchor = GridBagConstraints.LINE_START;
		retVal.weightx = 1.0;
		retVal.weighty = 0.0;
		return retVal;
	}

	/**
	 * Uses the same 12/10 top and left insets as the assignment title, so both section headings
	 * line up.
	 */
	protected Object getRightsAlertPanelTitleConstraints() {
		GridBagConstraints retVal = new GridBagConstraints();
		retVal.gridx = 0;
		retVal.gridy = 3;
		retVal.gridwidth = 1;
		retVal.gridheight = 1;
		retVal.fill = GridBagConstraints.HORIZONTAL;
		retVal.insets.top = 12;
		retVal.insets.left = 10;
		retVal.insets.bottom = 0;
		retVal.insets.right = 0;
		retVal.ipadx = 0;
		retVal.ipady = 0;
		retVal.anchor = GridBagConstraints.LINE_START;
		retVal.weightx = 1.0;
		retVal.weighty = 0.0;

		return retVal;
	}

	/**
	 * The realm must be stored before the titles are created, since their text comes from its
	 * localizer.
	 */
	private void _init(MOUIRealm uiRealm) {
		_realm = uiRealm;

		setFocusable( false );
		setLayout( new GridBagLayout() );

		// Leaves 12 pixels of space above row 0.
		setBorder( new EmptyBorder( 12, 0, 0, 0 ) );

		_assignmentPanelTitle = createAssignmentPanelTitle();
		_rightsAlertPanelTitle = createRightsAlertPanelTitle();

		configureStyle();
	}
}
