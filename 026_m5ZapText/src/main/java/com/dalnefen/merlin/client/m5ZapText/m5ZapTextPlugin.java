package com.dalnefen.merlin.client.m5ZapText;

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
 * This class provides the main plug-in bootstrap and necessary
 * proxy methods to the core functionality of this plug-in.
 *
 * @see m5ZapTextController
 */

public class m5ZapTextPlugin extends MOMCAbstractDocWindowPlugin {

    /**
     * Constructs the plug-in within the provided resource realm.
     *
     * @param	realm	The realm to use as the source for resources for
     *				this plug-in.
     * @exception Exception The exception that is thrown is meant to be
     *				a proxy from a lower level exception.
     */
    public m5ZapTextPlugin(MOUIRealm realm) throws Exception {
	super(realm);

	_init();
    }

    /**
     * Called when we need to instantiate a m5ZapText controller
     */
    public MOMCWindowBasedController createControllerForWindowInDocument(
						MOMCConnectionDocWindow window,
						MOMCConnectionDocRealm document)
						throws Exception {

    	// One controller is created per window; the document argument is not used, and the
    	// controller finds its document realm through the window.
    	return new m5ZapTextController(window);
    }

    /**
     * Loads the plug-ins menu properties into the menu
     * manager
     */
    public void loadPluginMenu() throws MOMenuManagerException,
	MOPropertyParseException, IOException {

        MOMenuManager mMgr = uiRealm().menuManager();
        // Begin and end bracket the properties load. If the load throws, the end call is skipped
        // and the exception reaches the caller.
        mMgr.beginLoadMenuProperties();
        mMgr.loadMenuPropertiesForObject(this, "m5ZapText_menu.properties");
        mMgr.endLoadMenuProperties();
    }

    //Private

    private void _init() throws MOMCInvalidPluginException,
    MOMenuManagerException, MOPropertyParseException, IOException {

        // The menu is loaded while the plug-in is being constructed, so any load or parse failure
        // aborts construction.
        loadPluginMenu();
    }
}
