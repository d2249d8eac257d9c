package com.dalnefen.merlin.client.m5SavedSearchUI;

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

/**
 * This is the entry point into the document window plugin
 * and becomes the client representation for the entire plugin.
 */
public class m5SavedSearchUIPlugin extends MOMCAbstractDocWindowPlugin
{

	/**
	 * Designated Initializer
	 */
	public m5SavedSearchUIPlugin( MOUIRealm uiRealm )
			throws Exception
	{
		super( uiRealm );
		// Loading the menu during construction means a menu load or parse failure aborts creating
		// the plugin.
		_init();
	}

	/**
	 * Returns a fresh controller object
	 */
	public MOMCWindowBasedController
	createControllerForWindowInDocument( MOMCConnectionDocWindow window,
																				MOMCConnectionDocRealm document )
		    throws Exception
	{
		// Each window gets a new controller; the document argument is not used.
		return new m5SavedSearchUIController( window );
	}

	/**
	 * Loads this plugins menu into the UIRealm's MOMenuManager.
	 *
	 * @throws MOMenuManagerException if the menu manager cannot load the menu
	 * @throws MOPropertyParseException if the properties file cannot be parsed
	 * @throws IOException if there is an IO error
	 */
	public void
	loadPluginMenu()
		throws MOMenuManagerException, MOPropertyParseException, IOException
	{
		MOMenuManager	mMgr = uiRealm().menuManager();

		// The load call is placed between the begin and end calls. If it throws, the end call is
		// skipped.
		mMgr.beginLoadMenuProperties();
		mMgr.loadMenuPropertiesForObject( this, "m5SavedSearchUI_menu.properties" );
		mMgr.endLoadMenuProperties();
	}

	//
	// Private Section
	//

	private void
	_init()
		throws MOMCInvalidPluginException, MOMenuManagerException,
		       MOPropertyParseException, IOException
	{
		loadPluginMenu();
	}

}
