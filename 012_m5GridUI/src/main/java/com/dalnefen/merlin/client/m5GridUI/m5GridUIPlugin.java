package com.dalnefen.merlin.client.m5GridUI;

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
 *  This is the default Merlin Grid plug-in.
 *  
 */
public class m5GridUIPlugin extends MOMCAbstractDocWindowPlugin {
  /**
   * Creates a new Merlin Grid plug-in with the supplied UI realm. Any UI
   * elements for this plug-in will be associated with the supplied UI realm.
   * 
   * @param uiRealm  The parent UI realm for this plug-in.
   */
  public m5GridUIPlugin (MOUIRealm uiRealm) throws Exception {
    // The menu is loaded as part of construction, so a menu or properties failure makes the
    // plug-in constructor throw.
    super(uiRealm);
    
    _init();
  }//end m5GridUIPlugin

  /**
   * Returns a controller for the window in the supplied double window/document
   * combination.
   * 
   * @return  A controller for the window in the supplied double window/document
   *          combination.
   */
  public MOMCWindowBasedController createControllerForWindowInDocument (
      MOMCConnectionDocWindow window, MOMCConnectionDocRealm document)
      throws Exception {
    // Each call builds a new controller for the given window. The document argument is not used.
    return new m5GridUIController(window);
  }//end createControllerForWindowInDocument
  
  /**
   * Loads the plug-in's menu into the menu bar.
   */
  public void loadPluginMenu () throws MOMenuManagerException,
      MOPropertyParseException, IOException {
    final MOMenuManager mMgr = uiRealm().menuManager();
    
    // The begin and end calls bracket the load. If loading throws, endLoadMenuProperties is not
    // called.
    mMgr.beginLoadMenuProperties();
    mMgr.loadMenuPropertiesForObject(this, "m5GridUI_menu.properties");
    mMgr.endLoadMenuProperties();
  }//end loadPluginMenu
  
  //
  // Termination and Cleanup Methods
  //
  
  protected void finalize () throws Throwable {
    super.finalize();
  }//end finalize

  //
  // Private Methods
  //
  
  private void _init () throws MOMCInvalidPluginException,
      MOMenuManagerException, MOPropertyParseException, IOException{
    loadPluginMenu();
  }//end init
}//end m5GridUIPlugin
