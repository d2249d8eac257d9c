/*
 * Plugin for each UI realm that loads the batch edit menu definitions when it is constructed and
 * supplies one batch edit controller for each connection document window the kernel asks about.
 */
package com.dalnefen.merlin.client.batcheditui;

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

/** Controller plugin for the batch edit user interface 
 *  system in a Merlin database connection document window.
 */
public class MOMCBatchEditUIPlugin extends MOMCAbstractDocWindowPlugin {
    
    public MOMCBatchEditUIPlugin(MOUIRealm realm) throws Exception {
        super(realm);
        _init();
    }

    public MOMCWindowBasedController createControllerForWindowInDocument(
            MOMCConnectionDocWindow window, 
            MOMCConnectionDocRealm document) throws Exception {
        // The document argument is not used, since the controller finds its document realm through
        // the window.
        return new MOMCBatchEditUIController(window);	
    }
    
    public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException {
        MOMenuManager mMgr = uiRealm().menuManager();
        // Loading the properties file is bracketed by begin and end calls on the realm's menu
        // manager.
        mMgr.beginLoadMenuProperties();
        mMgr.loadMenuPropertiesForObject(this, "BatchEditUI_menu.properties");
        mMgr.endLoadMenuProperties();
    }
    
    /************************************************************************
     * Private instance methods
     ************************************************************************/

    /** Loads the batch edit plugin menu
     */
    private void _init() throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException {
    	// load the menu
    	loadPluginMenu();
    }
	
}
