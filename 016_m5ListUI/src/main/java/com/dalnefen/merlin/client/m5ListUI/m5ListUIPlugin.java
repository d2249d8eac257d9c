/*
 * Supplies the list view as a document window plugin. Constructing it loads the plugin menu from
 * m5ListUI_menu.properties, and each call to createControllerForWindowInDocument gives a window
 * its own m5ListUIController.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCInvalidPluginException;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;

/*****************************************************************************
List plugin.
 *****************************************************************************/

public class m5ListUIPlugin extends MOMCAbstractDocWindowPlugin
	{

	////////////////////////////////////////////////////////////////////////////
	// Constructors and Init
	////////////////////////////////////////////////////////////////////////////

	/**
	Constructor.
	 */
	public m5ListUIPlugin(MOUIRealm uiRealm) throws Exception
		{
		super(uiRealm);
		// Menu loading happens during construction, so a missing or unparsable menu file makes the
		// plugin constructor throw.
		_init();
		}


	////////////////////////////////////////////////////////////////////////////
	// Controller Creation
	////////////////////////////////////////////////////////////////////////////

	public MOMCWindowBasedController createControllerForWindowInDocument
		(MOMCConnectionDocWindow window, MOMCConnectionDocRealm document)
		throws Exception
		{
		// A new controller is created on every call, and an exception from its constructor passes
		// straight to the caller.
		m5ListUIController controller = new m5ListUIController(window);

		return controller;
		}


	public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException
		{
		// The menu manager belongs to the plugin's UI realm.
		MOMenuManager mMgr = uiRealm().menuManager();
		// Loading is bracketed by begin and end calls on the menu manager; an exception from the
		// load skips endLoadMenuProperties.
		mMgr.beginLoadMenuProperties();
		mMgr.loadMenuPropertiesForObject(this,"m5ListUI_menu.properties");
		mMgr.endLoadMenuProperties();
		}


	////////////////////////////////////////////////////////////////////////////
	// Implementation
	////////////////////////////////////////////////////////////////////////////

	private void _init()
		throws MOMCInvalidPluginException,MOMenuManagerException, MOPropertyParseException, IOException
		{
		// load the plugin's menu
		loadPluginMenu();
		}

			
	} /* m5ListUIPlugin */
