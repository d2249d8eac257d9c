/*
 * Plugs the projects interface into connection document windows: building the plugin loads its
 * menu definitions from a properties file, and each window gets its own projects controller.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;

/** Plugin for the projects user interface. */
public class MOMCProjectsUIPlugin extends MOMCAbstractDocWindowPlugin {
    /**
     * Creates a plugin for the given realm.
     */
    public  MOMCProjectsUIPlugin(MOUIRealm realm) throws Exception {
        super(realm);
        // Menus are loaded during construction, so any menu, parse or I/O failure propagates out
        // of the constructor and no plugin is created.
        _init();
    }

    public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window, MOMCConnectionDocRealm document) throws Exception {
        // The document argument is unused; the controller is built from the window alone.
        return new MOMCProjectsController(window);
    }
    
    public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException {
        MOMenuManager mMgr = uiRealm().menuManager();
        // The properties load must sit between the begin and end calls on the menu manager.
        mMgr.beginLoadMenuProperties();
        mMgr.loadMenuPropertiesForObject(this, "project_menu.properties");
        mMgr.endLoadMenuProperties();
    }

    private void _init() throws MOMenuManagerException, MOPropertyParseException, IOException {
        loadPluginMenu();
    }
}
