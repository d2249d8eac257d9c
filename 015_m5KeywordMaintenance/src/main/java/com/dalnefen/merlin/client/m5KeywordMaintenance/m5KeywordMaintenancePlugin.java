/*
 * A document-window plug-in that loads its menu definitions from a properties file when it is
 * constructed. It creates at most one keyword maintenance controller for each document.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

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
 * m5KeywordMaintenancePlugin - Document-Window-Based plug-in for keyword maintenance.
 */
public class m5KeywordMaintenancePlugin extends MOMCAbstractDocWindowPlugin {

  public m5KeywordMaintenancePlugin(MOUIRealm realm) throws Exception {
    super(realm) ;
    _init() ;
  }

  /* Controller creation methods */
  public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window,
        MOMCConnectionDocRealm document) throws Exception {
    // Only the first window of a document gets a controller. For example, the first window opened
    // in a document receives a new controller, while a second window in that document gets null.
    if(getControllersForDocument(document).length == 0) {
      return new m5KeywordMaintenanceController(window) ;
    }
    return null ;
  }

  /* Menu methods */
  /**
   * loadPluginMenu - Loads the plug-in menu from its menu properties file.
   */
  public void loadPluginMenu()
      throws MOMenuManagerException, MOPropertyParseException, IOException {
    MOMenuManager mMgr = uiRealm().menuManager() ;
    mMgr.beginLoadMenuProperties() ;
    // The properties file is loaded for this plug-in object, between the manager's begin and end
    // calls.
    mMgr.loadMenuPropertiesForObject(this, "m5KeywordMaintenance_menu.properties") ;
    mMgr.endLoadMenuProperties() ;
  }

  /* Initialization */
  private void _init() throws MOMCInvalidPluginException, MOMenuManagerException,
      MOPropertyParseException, IOException {
    // Any menu manager, parse or I/O failure here propagates out of the constructor, so the
    // plug-in is not created.
    loadPluginMenu() ;
  }
}
