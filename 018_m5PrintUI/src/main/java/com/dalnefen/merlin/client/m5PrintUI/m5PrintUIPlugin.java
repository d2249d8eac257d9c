/*
 * Document-window plugin that loads its menu definitions from m5PrintUI_menu.properties through
 * the realm's menu manager when it is constructed. It creates a separate m5PrintUIController for
 * each window it is asked to handle.
 */
package com.dalnefen.merlin.client.m5PrintUI;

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

public class m5PrintUIPlugin
extends MOMCAbstractDocWindowPlugin {

    public m5PrintUIPlugin(MOUIRealm realm) throws Exception {

        super(realm);

        _init();
    }


    public MOMCWindowBasedController
    createControllerForWindowInDocument(
        MOMCConnectionDocWindow window,
        MOMCConnectionDocRealm document)
    throws Exception {

        // Each call creates a new controller, which registers itself with that window.
        return new m5PrintUIController(window);
    }

    //----

    public void
    loadPluginMenu() throws
        MOMenuManagerException,
        MOPropertyParseException,
        IOException {

        MOMenuManager mMgr = uiRealm().menuManager();

        // The begin and end calls bracket the load of this plugin's menu properties.
        mMgr.beginLoadMenuProperties();
        mMgr.loadMenuPropertiesForObject(this, "m5PrintUI_menu.properties");
        mMgr.endLoadMenuProperties();
    }

    ////////////////////////////////////////////////////////////////////////
    // private implementation
    ////////////////////////////////////////////////////////////////////////

    private void _init()
    throws MOMCInvalidPluginException, MOMenuManagerException,
        MOPropertyParseException, IOException {

        // Errors from loading the menu propagate, so the plugin's construction fails.
        loadPluginMenu();
    }
}
