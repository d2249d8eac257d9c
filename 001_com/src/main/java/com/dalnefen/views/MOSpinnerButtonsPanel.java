/*
 * A Swing panel that stacks two icon buttons, up above down, in a one-column GridBagLayout and
 * registers itself and both buttons with shared style paths. Construction runs _init, which makes
 * the panel transparent and focusable, installs the layout, adds the buttons through overridable
 * hooks and then applies styles. A subclass overriding those hooks sees them run during this
 * constructor. Enabling or disabling the panel is passed on to both buttons.
 */
package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class MOSpinnerButtonsPanel extends JPanel
{
	public MOSpinnerButtonsPanel()
	{
		super();
		_init();
	}
	
	public AbstractButton getUpButton()
	{
		// Created on first call, so every later call and the layout share one instance per
		// direction.
		if (_upButton == null)
		{
			_upButton = createIconButton("/com/dalnefen/views/DarkSpinnerUpArrow");
		}
		return _upButton;
	}

	public AbstractButton getDownButton()
	{
		if (_downButton == null)
		{
			_downButton = createIconButton("/com/dalnefen/views/DarkSpinnerDownArrow");
		}
		return _downButton;
	}
	
	public void	configureStyle()
	{
		try
		{
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			// Each lookup may throw MOStyleException, and a failure skips the remaining
			// registrations. The trace is printed and construction carries on with partly styled
			// buttons.
			MOStyleInterface style = sMgr.getStyleForPath("spinnerpanel");
			style.addComponent(this);
			style = sMgr.getStyleForPath("button.iconbutton.spinnerup");
			style.addComponent(getUpButton());
			style = sMgr.getStyleForPath("button.iconbutton.spinnerdown");
			style.addComponent(getDownButton());
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
	}
	
	public void setEnabled(boolean enabled) 
	{
		//	Propagate the enabled state to the buttons as well
		super.setEnabled(enabled);
		// The getters create the buttons if needed, so this works even before addDefaultComponents
		// has run.
		getUpButton().setEnabled(enabled);
		getDownButton().setEnabled(enabled);
	}

	protected void addDefaultComponents()
	{
		// With zero weights and no fill, the up button is anchored to the bottom of row 0 and the
		// down button to the top of row 1, keeping the pair packed together.
		add(getUpButton(), getUpButtonConstraints());
		add(getDownButton(), getDownButtonConstraints());
	}

	protected MOIconButton createIconButton(String resourcePrefix)
	{
		MOIconButton button = new MOIconButton();
		// The prefix is an absolute resource path, resolved against this class with a "png" type.
		button.loadIconsForResourcePrefixAndType(resourcePrefix, "png", MOSpinnerButtonsPanel.class);
		return button;
	}

	protected GridBagConstraints getDownButtonConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		return gbc;
	}
	
	protected GridBagConstraints getUpButtonConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		return gbc;
	}
	
	private void _init()
	{
		setOpaque(false);
		setFocusable(true);
		setLayout(new GridBagLayout());
		addDefaultComponents();
		configureStyle();
	}
	
	private MOIconButton _upButton;
	private MOIconButton _downButton;
}
