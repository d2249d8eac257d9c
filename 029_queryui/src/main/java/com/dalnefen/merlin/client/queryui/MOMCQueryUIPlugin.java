/*
 * Plugin that adds query support to connection document windows. Building it installs the enhanced
 * query database view factory and then loads the query menus, so either failure is thrown from the
 * constructor. Each window in a document gets its own query controller from
 * createControllerForWindowInDocument.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCEnhancedQueryDatabaseView;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;

//####################################################################
public class MOMCQueryUIPlugin extends MOMCAbstractDocWindowPlugin
//####################################################################
{
    
    //===========================================================
    // constructors
    //===========================================================
    public MOMCQueryUIPlugin(MOUIRealm uiRealm) throws Exception
    { super(uiRealm); _init(); }

    //================================================================
    // Implementation of superclass instance methods
    //================================================================
    public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window, MOMCConnectionDocRealm document)
        throws Exception
    {
        // A new controller is made on every call, one for the window passed in.
        return new MOMCQueryController(window);
    }

    //================================================================
    // Menu support
    //================================================================
    public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException
    { 
        MOMenuManager  mMgr = uiRealm().menuManager();
        // Menu properties are loaded between the begin and end calls; "queryMenus.properties" is
        // looked up for this plugin object.
        mMgr.beginLoadMenuProperties();
        mMgr.loadMenuPropertiesForObject(this, "queryMenus.properties");
        mMgr.endLoadMenuProperties();
    }
    
    //===========================================================
    // private instance methods
    //===========================================================
    private void _init() throws Exception
    {
        // The factory is set through a static setter, so it applies to query database views made
        // after this point, and it is installed before the menus are loaded.
        MOMCQueryDatabaseView.setQueryDatabaseViewFactory(new MOMCEnhancedQueryDatabaseView.Factory());
        loadPluginMenu();
    }
}
