/*
 * Plugin that loads its menu entries from "m5CompareUI_menu.properties" when it is constructed. It
 * creates a separate MOMCCompareUIController for each connection document window it is given, and
 * that controller sets up the window's compare button and services.
 */
package com.dalnefen.merlin.client.compareui;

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
 * This plugin provides services for comparing multiple objects side by
 * side.
 */
public class MOMCCompareUIPlugin extends MOMCAbstractDocWindowPlugin {


	public MOMCCompareUIPlugin(MOUIRealm realm) throws Exception {
		super(realm);
		_init();
	}

	public MOMCWindowBasedController createControllerForWindowInDocument(
		MOMCConnectionDocWindow docWindow, MOMCConnectionDocRealm docRealm) throws Exception {
		// Each call builds a new controller, and its constructor adds the toolbar button, the
		// selection listener and the service factory to docWindow.
		return new MOMCCompareUIController(docWindow);
	}

    public void loadPluginMenu( ) throws MOMenuManagerException, MOPropertyParseException, IOException {
        MOMenuManager mMgr = uiRealm().menuManager();
        // Loading goes between begin and end calls on the menu manager, and a failure propagates
        // out of the plugin constructor.
        mMgr.beginLoadMenuProperties();
        mMgr.loadMenuPropertiesForObject(this, "m5CompareUI_menu.properties");
        mMgr.endLoadMenuProperties();
    }


    private void _init() throws
    	MOMCInvalidPluginException, MOMenuManagerException,
    	MOPropertyParseException, IOException {
    	loadPluginMenu();
    }
}
