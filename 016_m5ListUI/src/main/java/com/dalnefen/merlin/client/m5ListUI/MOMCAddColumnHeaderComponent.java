package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.AbstractButton;

public class MOMCAddColumnHeaderComponent extends MOMCColumnHeaderTexturePanel
{
	public MOMCAddColumnHeaderComponent()
	{
		super();
		_init();
	}
	
	/**
	 * Get the button instance that will open a popup menu.
	 */
	public AbstractButton getButton()
	{
		if (_button == null)
		{
			_button = createButton();
		}
		
		return (_button);
	}
	
	/**
	 * Create the button that will open the popup menu, styled with the
	 * "button.iconbutton.columnheader.add" style.
	 * <p>
	 * Local parameter names:<br>
	 * <code>retVal</code> = the button instance that is returned<br>
	 * <code>style</code> = the style instance that is attached to the button
	 */
	public AbstractButton createButton()
	{
		// An anonymous subclass is used in place of a direct MOIconButton instance.
		MOIconButton      retVal = new MOIconButton() { };

		try {
			MOStyleInterface   style = 
			    MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.columnheader.add");

			style.addComponent(retVal);
		}
		catch(MOStyleException se) {
			se.printStackTrace();
		}
		
		return (retVal);
	}
	
	/**
	 * Add the button.
	 */
	protected void addDefaultComponents()
	{
		// The button is added before the superclass's default components, so it comes first in the
		// panel.
		add(getButton());
		super.addDefaultComponents();
	}
	
	private void _init()
	{
	}

	private AbstractButton  _button;
}
