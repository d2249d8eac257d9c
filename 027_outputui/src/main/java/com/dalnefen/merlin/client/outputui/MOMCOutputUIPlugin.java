package com.dalnefen.merlin.client.outputui;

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
 * This plugin is the generic (default) object used for requesting the output of a collection of
 * records.
 * 
 * @see MOMCOutputUIController
 */
public class MOMCOutputUIPlugin extends MOMCAbstractDocWindowPlugin  {

    /**
     * Constructor to set up the plugin.
     */
    public MOMCOutputUIPlugin(MOUIRealm uiRealm) throws Exception {
		super(uiRealm);
        this._init();
    }

    /**
     * Creates a controller for the window.
     */
    public MOMCWindowBasedController createControllerForWindowInDocument(
            MOMCConnectionDocWindow docWindow, MOMCConnectionDocRealm doc) throws Exception {
        // A new controller is made for each document window. The doc argument is not used.
        return new MOMCOutputUIController(docWindow);
    }

    /**
     * Called to load the menu interface for the plugin.
     */
	public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException {
		MOMenuManager mMgr = uiRealm().menuManager();
		// The begin and end calls bracket the load. An exception thrown in
		// loadMenuPropertiesForObject skips endLoadMenuProperties.
		mMgr.beginLoadMenuProperties();
		mMgr.loadMenuPropertiesForObject(this, "OutputUI_menu.properties");
		mMgr.endLoadMenuProperties();
	}

    /**
     * Private initializer method.
     */
    private void _init() throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException {
		// The menu is loaded during construction, so a menu or properties failure makes the plugin
		// constructor throw.
		this.loadPluginMenu();
    }
}
