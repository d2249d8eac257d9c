package com.dalnefen.merlin.client.kernel;

import java.awt.Component;

import javax.swing.Icon;

/**
 * MOMCPreferencesPaneInterface defines the interface that classes must
 * implement to provide preference panels.  The returned panels should
 * not contain action buttons related to the preferences.  These
 * buttons will be provided by the preferences window that contains the
 * preference panels.<p>
 *
 * MOMCPreferencesPaneInterfaces use a state to manage initial state
 * and current state.  The initial state is the
 * state that corresponds to the preferences values provided by
 * the backing store when the state instance is created.
 * Current state is state that corresponds
 * to the current "dirty" preference values.
 *
 */
public interface MOMCPreferencesPaneInterface {

	/**
	 * Returns the state corresponding to this preferences page.
	 * @return the state corresponding to this preferences page.
	 */
	public MOMCPreferencesStateInterface getState();

	/**
	 * This message is sent to panes when the state they have a reference
	 * to has changed.  The initially loaded state is provided to panes
	 * that are not shown initially when they are shown and this message
	 * is used to initialize the controls in the pane.
	 */
	public void synchronizeState();

	/**
	 * Returns the icon used to represent this preferences pane.
	 * @return                      The icon used to represent this
	 * 								preferences pane.
	 */
	public Icon getIcon();

	/**
	 * Returns the name of this preference pane.  This name should be
	 * suitable for display to users.
	 * @return                      The name of this preference pane.
	 */
	public String getName();

	/**
	 * Returns the preferences panel represented by this interface.
	 * @return                      The preferences panel represented by
	 * 								this interface.
	 */
	public Component getPanel();

	/**
	 * Returns an integer number indicating the preferred position of
	 * this pane in the list to be presented to the user.  The panels
	 * will be ordered by this value with lower values ordering first.
	 * Any panes with preferred positions less than zero will be
	 * ordered before/above those panes with zero or greater return
	 * values.
	 * @return                      An integer number indicating
	 * 								the preferred position of this
	 * 								pane in the list to be presented
	 * 								to the user.
	 */
	public int getPreferredPosition();

	/**
	 * Returns the component that should receive focus first when this
	 * pane is made visible.
	 * @return the component requesting initial focus.
	 */
	public Component getInitialFocusComponent();

	/**
	 * Returns a boolean value indicating whether or not this pane is
	 * resizable.
	 * @return                      A boolean value indicating whether or
	 * 								not this pane is resizable.
	 */
	public boolean isResizable();
}
