package com.dalnefen.merlin.client.m5RecordHistoryUI;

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
 * Document window plugin for the record history UI.
 */

public class m5RecordHistoryUIPlugin extends MOMCAbstractDocWindowPlugin
{
    /**
     * Menu loading happens during construction, so any failure to read the menu properties makes
     * constructing the plugin throw.
     */
    public m5RecordHistoryUIPlugin( MOUIRealm realm )
        throws Exception
    {
        super( realm );
        _init( );
    }

    
    /**
     * Creates the record history UI controller for the given
     * document window.
     */
    public MOMCWindowBasedController
        createControllerForWindowInDocument( MOMCConnectionDocWindow w,
                                             MOMCConnectionDocRealm doc )
        throws Exception
    {
        // The document realm is not used; each window gets its own new controller built only from
        // the window.
        return new m5RecordHistoryUIController( w );
    }
    

    /**
     * Loads the Plugin menu item(s) from the plugin's property file.
     * Consult the documentation for MOMenuManager and the other menu
     * classes for more information.
     */
    public void loadPluginMenu( )
        throws MOMenuManagerException,
               MOPropertyParseException,
               IOException
    {
        MOMenuManager mMgr = uiRealm().menuManager( );
        // Loading is bracketed by begin and end calls on the realm's menu manager. The end call is
        // skipped if loadMenuPropertiesForObject throws.
        mMgr.beginLoadMenuProperties( );
        mMgr.loadMenuPropertiesForObject( this, MENU_PROPERTY_FILE );
        mMgr.endLoadMenuProperties( );
    }

    
    /**
     * Startup initialization; loads the plugin menu.
     */
    private void _init( )
        throws MOMCInvalidPluginException,
               MOMenuManagerException,
               MOPropertyParseException,
               IOException
    {
        loadPluginMenu( );
    }

    /**
     * Absolute resource path of the menu property file, in the same package as this plugin.
     */
    private static final String MENU_PROPERTY_FILE =
                    "/com/dalnefen/merlin/client/m5RecordHistoryUI/m5RecordHistoryUI_menu.properties";
}



/* end m5RecordHistoryUIPlugin.java */
