package com.dalnefen.merlin.client.m5QuerySupport;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCDynamicMenuUpdater;

import javax.swing.JMenuItem;

/**
 * MOMCQueryMenuUpdater
 * 
 * Adds and removes menu items for stored queries as they are issued and removed
 * from the query manager.
 */	

public abstract class MOMCQueryMenuUpdater extends MOMCDynamicMenuUpdater
{
	
	/**
	 * Designated Constructor
	 */
	public MOMCQueryMenuUpdater(MOUIRealm uiRealm, String firstResponderMessage)
	{
		super(uiRealm, firstResponderMessage);
		_init();
	}

	public JMenuItem menuItemForQueryObject(Object queryObj)
	{
		// Thin wrappers that give the generic menu updater mapping query-specific names.
		return menuItemForObject(queryObj);
	}
	
	public Object queryObjectForMenuItem(JMenuItem menuItem)
	{
		return objectForMenuItem(menuItem);
	}
	
	private void _init()
	{	
	}

}
