package com.dalnefen.merlin.client.m5CustomMenusUI;

import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;

/**
 * Plugin that creates one m5CustomMenusUIController for each document window.
 */
public class m5CustomMenusUIPlugin 
	extends MOMCAbstractDocWindowPlugin
{	
	/*======================================================================
			C o n s t r u c t o r s
	======================================================================*/
	public m5CustomMenusUIPlugin(MOUIRealm realm) throws Exception
	{	super(realm);
	}
	
	/*======================================================================
			P l u g i n   M e t h o d
			I m p l e m e n t a t i o n 
	======================================================================*/
	public MOMCWindowBasedController createControllerForWindowInDocument(
		MOMCConnectionDocWindow window, 
		MOMCConnectionDocRealm document) throws Exception
	{	return new m5CustomMenusUIController(window);
	}
	
	//
	// Method: loadPluginMenu
	// Type:   instance
	// Scope:  public
	// Args:   void
	// Return: void (throws MOMenuManagerException, MOPropertyParseException,
	//         IOException)
	//
	// Class:  plugin
	// Plugin: m5CustomMenusUIPlugin
	//
	// This method creates the menu items specified in the
	// m5CustomMenusUI_menu.properties file.
	//
	public void loadPluginMenu() 
		throws MOMenuManagerException, MOPropertyParseException, IOException
	{
		MOMenuManager mMgr = uiRealm().menuManager();
		
		// Loading is bracketed by begin and end calls on the menu manager, so the end call must
		// follow the load. If the load throws, the end call is skipped.
		mMgr.beginLoadMenuProperties();
		
		mMgr.loadMenuPropertiesForObject(this, "m5CustomMenusUI_menu.properties");
		
		mMgr.endLoadMenuProperties();
	}
}
