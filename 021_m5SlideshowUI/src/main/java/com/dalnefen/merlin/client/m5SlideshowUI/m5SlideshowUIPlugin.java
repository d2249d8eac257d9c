/*
 * Plugs the slideshow feature into connection document windows. Constructing the plugin loads its
 * menu definitions, and each document window it serves gets its own m5SlideshowUIController.
 */
package com.dalnefen.merlin.client.m5SlideshowUI;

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

public class m5SlideshowUIPlugin extends MOMCAbstractDocWindowPlugin
{
    public m5SlideshowUIPlugin(MOUIRealm realm) throws Exception
    {
		super (realm);
        _init();
    }
    
    public MOMCWindowBasedController createControllerForWindowInDocument
		(MOMCConnectionDocWindow window, MOMCConnectionDocRealm document ) throws Exception
    { return new m5SlideshowUIController (window); }
    
    public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException
    {
        MOMenuManager mMgr = uiRealm().menuManager();
        
        // The begin and end calls bracket loading the menu properties from this classpath
        // resource, with this plugin as the target object.
        mMgr.beginLoadMenuProperties();
        mMgr.loadMenuPropertiesForObject(
            this,
            "/com/dalnefen/merlin/client/m5SlideshowUI/m5SlideshowUI_menu.properties"
        );
        mMgr.endLoadMenuProperties();
    }
    
    //=============================================================
    // INITIALIZATION
    //=============================================================
	
	private void _init() throws MOMCInvalidPluginException,
		MOMenuManagerException, MOPropertyParseException, IOException
	{
		// Menu-loading exceptions propagate out of the constructor, so the plugin is not created
		// when its menu fails to load.
		loadPluginMenu();
	}
	

}
