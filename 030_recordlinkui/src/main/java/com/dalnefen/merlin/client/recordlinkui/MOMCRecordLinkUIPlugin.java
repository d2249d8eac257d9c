package com.dalnefen.merlin.client.recordlinkui;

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
 * This is the plugin used to integrate record linking UI into an
 * MOMCConnectionDocWindow. This screen provides a way to browse
 * links between records and create additional links between
 * records.
 *
 */
public class MOMCRecordLinkUIPlugin extends MOMCAbstractDocWindowPlugin
{

  public MOMCRecordLinkUIPlugin(MOUIRealm uiRealm)
    throws Exception
  { 
    super(uiRealm);
    _init();
  }

  
  /**
   * A new controller is made for each window, so each window has its own task runner and undo
   * edits.
   */
  public MOMCWindowBasedController createControllerForWindowInDocument (
    MOMCConnectionDocWindow window, MOMCConnectionDocRealm document)
    throws Exception
  {
    return new MOMCRecordLinkUIController(window);
  }
  

  
  public void loadPluginMenu()
    throws MOMenuManagerException, MOPropertyParseException, IOException
  {
    // Menu properties are loaded between begin and end calls; the end call must follow even a
    // single load.
    MOMenuManager mMgr = uiRealm().menuManager();
    
    //
    // Load the menu properties for this plugin.
    //
    mMgr.beginLoadMenuProperties();
    mMgr.loadMenuPropertiesForObject(
      this,
      "RecordLinkUI_menu.properties"
    );
    mMgr.endLoadMenuProperties();
  }
  
  
  private void _init()
    throws MOMCInvalidPluginException,MOMenuManagerException,
    MOPropertyParseException, IOException
  { 
    // Menus load when the plugin is built, so any load failure stops the plugin from being
    // created.
    loadPluginMenu();
  }
}
