/*
 * The plugin entry for the advanced settings feature: it loads its menu items while it is being
 * constructed and creates at most one window controller per document. Any failure while loading
 * menus or parsing the properties file propagates out of the constructor as an exception.
 */
package com.dalnefen.merlin.client.m5AdvancedSettingsUI;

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

public class m5AdvancedSettingsUIPlugin extends MOMCAbstractDocWindowPlugin {


    public m5AdvancedSettingsUIPlugin(MOUIRealm realm) throws Exception {
        super(realm);

        _init();
    }

    public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window, MOMCConnectionDocRealm document) throws Exception {
        // only create a controller for the first window to be added to the document.
        if (getControllersForDocument(document).length == 0) {
            // Later windows of the same document get null, so each document keeps a single
            // settings controller and a single preferences page.
            return new m5AdvancedSettingsUIController(window);
        }
        return null;
    }

    /* loads the plugin's menu items from its properties file. */
    public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException {
        MOMenuManager mMgr = uiRealm().menuManager();
        // Menu properties are loaded between paired begin and end calls on the realm's menu
        // manager; if the load throws, the end call is skipped.
        mMgr.beginLoadMenuProperties();

        /* m5AdvancedSettingsUI MENU Properties */
        mMgr.loadMenuPropertiesForObject(this, "m5AdvancedSettingsUI_menu.properties");
        mMgr.endLoadMenuProperties();
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    private void _init() throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException {
        loadPluginMenu();
    }

}
