/*
 * Adds Trax support to connection document windows. Constructing the plugin loads its menu
 * definitions, and each window gets its own MOMCTraxController, which adds itself to that window
 * as a responder along with its toolbar button.
 */
package com.dalnefen.merlin.client.traxui;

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
The UI plugin implementation for trax connection UI.
*/
public class MOMCTraxUIPlugin extends MOMCAbstractDocWindowPlugin
{
  /* Constructor */
  public MOMCTraxUIPlugin(MOUIRealm realm) throws Exception
  {
    super(realm);
    _init();
  }

  public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window, MOMCConnectionDocRealm document) throws Exception
  {
    // Each call builds a separate controller whose constructor attaches to the given window; the
    // document argument is not used.
    return new MOMCTraxController(window);
  }

  /*
  DELEGATE OVERRIDES
  */

  public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException
  {
    MOMenuManager mMgr = uiRealm().menuManager();
    mMgr.beginLoadMenuProperties();
    // If loading throws, endLoadMenuProperties is not reached and the exception propagates through
    // the constructor.
    mMgr.loadMenuPropertiesForObject(this, "trax_menu.properties");
    mMgr.endLoadMenuProperties();
  }

  /*
  PRIVATE METHODS
  */

  private void _init() throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException
  {
    loadPluginMenu();
  }


}
