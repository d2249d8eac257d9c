/*
 * Registers the join-stories feature as a document-window plugin. Its constructor loads the
 * plugin's menu definitions, and for each connection document window it hands back a new
 * m5JoinStoriesUIController bound to that window.
 */
package com.dalnefen.merlin.client.m5JoinStoriesUI;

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

public class m5JoinStoriesUIPlugin extends MOMCAbstractDocWindowPlugin
{
    public m5JoinStoriesUIPlugin( MOUIRealm realm ) throws Exception
    {
        super( realm );
        _init();
    }

    public MOMCWindowBasedController createControllerForWindowInDocument
            (
                MOMCConnectionDocWindow window, MOMCConnectionDocRealm document
            )
            throws Exception
    {
        // The document argument is not used; each call builds a fresh controller, and any
        // exception its constructor throws passes on to the caller.
        return new m5JoinStoriesUIController( window );
    }

    public void loadPluginMenu( ) throws MOMenuManagerException, MOPropertyParseException, IOException
    {
        MOMenuManager mMgr = uiRealm().menuManager();
        // Loading is bracketed by begin and end calls on the realm's menu manager around reading
        // the plugin's own properties file.
        mMgr.beginLoadMenuProperties();
        mMgr.loadMenuPropertiesForObject( this, "m5JoinStoriesUI_menu.properties" );
        mMgr.endLoadMenuProperties();
    }

    private void _init( ) throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException
    {
        // Runs during construction, so a menu file that fails to load or parse makes the plugin's
        // constructor throw.
        loadPluginMenu();
    }
}
