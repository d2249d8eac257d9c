/*
 * Plugin that gives each document at most one appearance controller: the first window of a
 * document gets a new m5AppearanceUIController, and later windows get null. Construction calls
 * loadPluginMenu, which here only asks the realm for its menu manager.
 */
package com.dalnefen.merlin.client.m5AppearanceUI;

import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCInvalidPluginException;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;

public class m5AppearanceUIPlugin
	extends MOMCAbstractDocWindowPlugin
{
	public m5AppearanceUIPlugin(MOUIRealm uiRealm)
		throws Exception
	{
		super(uiRealm);
		_init();
	}

	public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window, MOMCConnectionDocRealm realm)
		throws Exception
	{
		// A controller is created only when the document has none. Otherwise null is returned, so
		// the existing controller serves every window of that document.
		if (getControllersForDocument(realm).length == 0)
		{
			return new m5AppearanceUIController(window);
		}
		return null;
	}
	
	public void loadPluginMenu()
		throws MOMenuManagerException, MOPropertyParseException, IOException
	{
		uiRealm().menuManager();
	}
	
	protected void finalize()
		throws Throwable
	{
		
		super.finalize();
	}
	
	private void _init()
		throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException
	{
		loadPluginMenu();
	}
	
}
