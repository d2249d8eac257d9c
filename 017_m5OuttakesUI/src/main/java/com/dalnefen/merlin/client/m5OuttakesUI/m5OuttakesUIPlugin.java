package com.dalnefen.merlin.client.m5OuttakesUI;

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
 * <p>User interface part of the <i>m5OuttakesUI</i> plugin for Merlin 5.</p>
 * 
 * <p>Creates a new m5OuttakesUIController for each newly opened
 * MOMCConnectionDocWindow.</p>
 * 
 * <p>The main purpose of this class is to create m5OuttakesUIController
 * instances for MOMCConnectionDocWindows, but it also allows the plugin a
 * chance to load menu properties for itself.</p>
 */
public class m5OuttakesUIPlugin extends MOMCAbstractDocWindowPlugin {
    /**
     * Standard constructor.
     */
    public m5OuttakesUIPlugin(MOUIRealm realm) throws Exception {
        super(realm);

        _init();
    }

    /**
     * Creates a new m5OuttakesUIController instance for the given connection
     * doc window.
     */
    public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window, MOMCConnectionDocRealm document) throws Exception {
        // Called once per newly opened window; an exception from the controller constructor, such
        // as an unsupported server, propagates to the caller.
        return new m5OuttakesUIController(window);
    }

    /**
     * Loads menu items for this plugin.
     */
    public void loadPluginMenu() throws MOMenuManagerException, 
        MOPropertyParseException, IOException {
        MOMenuManager mMgr = uiRealm().menuManager();
        // Loading is bracketed by begin and end calls; the end call is skipped if loading throws,
        // because nothing here catches the exception.
        mMgr.beginLoadMenuProperties();
        // Passing this plugin as the owner ties the menu items from that properties file to it.
        mMgr.loadMenuPropertiesForObject(this, "m5OuttakesUI_menu.properties");
        mMgr.endLoadMenuProperties();
    }

    protected void finalize() throws Throwable {
        // Adds nothing beyond the superclass finalizer.
        super.finalize();
    }

    private void _init() throws MOMCInvalidPluginException, 
        MOMenuManagerException, MOPropertyParseException, IOException {
        /* Load menu items for this plugin. */
        loadPluginMenu();
    }
}
