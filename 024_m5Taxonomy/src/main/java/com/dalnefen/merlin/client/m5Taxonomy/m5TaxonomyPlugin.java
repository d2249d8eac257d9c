/*
 * Document-window plugin that loads its menu from "m5Taxonomy_menu.properties" during construction
 * and builds one m5TaxonomyController for each window it is asked about. Any exception from menu
 * loading escapes the constructor.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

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

public class m5TaxonomyPlugin extends MOMCAbstractDocWindowPlugin
{
    public m5TaxonomyPlugin(MOUIRealm realm) throws Exception {
        super(realm);

        _init();
    }

    /**
     * The document argument is unused; the controller constructor throws when the server lacks
     * taxonomy support.
     */
    public MOMCWindowBasedController createControllerForWindowInDocument(
                                        MOMCConnectionDocWindow window,
                                        MOMCConnectionDocRealm document)
                                            throws Exception
    {
        return new m5TaxonomyController(window);
    }

    public void loadPluginMenu()
            throws MOMenuManagerException, MOPropertyParseException, IOException
    {
        MOMenuManager mMgr = uiRealm().menuManager();

        // Loading is bracketed by begin and end calls on the realm's menu manager.
        mMgr.beginLoadMenuProperties();

        mMgr.loadMenuPropertiesForObject(this, "m5Taxonomy_menu.properties");

        mMgr.endLoadMenuProperties();
    }

    //private

    private void _init() throws MOMCInvalidPluginException,
                    MOMenuManagerException, MOPropertyParseException, IOException
    {
        loadPluginMenu();
    }
}
