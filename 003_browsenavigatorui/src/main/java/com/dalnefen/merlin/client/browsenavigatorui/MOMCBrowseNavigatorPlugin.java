/*
 * Plugin that loads the browse navigator's menu definitions into the realm's menu manager as soon
 * as it is constructed, and creates a navigator controller for each connection window it is given.
 */
package com.dalnefen.merlin.client.browsenavigatorui;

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

public class MOMCBrowseNavigatorPlugin extends MOMCAbstractDocWindowPlugin {

    public MOMCBrowseNavigatorPlugin(MOUIRealm realm) throws Exception {
        super(realm);
        _init();
    }

    /**
     * Each call builds a new controller, which registers itself as a responder and adds its
     * toolbar buttons in its own constructor.
     */
    public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window,MOMCConnectionDocRealm document) throws Exception {
        return  new MOMCBrowseNavigatorController(window);
    }

    /**
     * Loading is bracketed by the begin and end calls. Any exception propagates, so a failed load
     * also fails the plugin's constructor.
     */
    public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException {
        MOMenuManager mMgr = uiRealm().menuManager();
        mMgr.beginLoadMenuProperties();
        mMgr.loadMenuPropertiesForObject(this,"m5BrowseNavigator_menu.properties");           
        mMgr.endLoadMenuProperties();
    }
    
    
    private void _init() throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException {
        loadPluginMenu();
    }
}
