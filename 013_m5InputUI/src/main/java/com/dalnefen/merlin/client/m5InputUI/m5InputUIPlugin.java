/*
 * Connects the input UI to connection document windows. Building the plugin loads its menu from a
 * properties file. For each window, the plugin then makes an m5InputUIController, which answers
 * that window's menu commands and file drops.
 */
package com.dalnefen.merlin.client.m5InputUI;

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
 *  M5InputUI Plugin object.
 *  This class contains the methods necessary to load the plugin
 */
public class m5InputUIPlugin
  extends MOMCAbstractDocWindowPlugin
{
  /**
   *  Constructs a new m5InputUIPlugin object.
   *
   *  @param realm (MOUIRealm) : the hosting uiRealm
   */
  public m5InputUIPlugin(MOUIRealm realm)
    throws Exception
  {
    super(realm);
    // The menu is loaded during construction, so any menu, property-parse or IO failure makes the
    // constructor throw.
    _init();
  }

  public MOMCWindowBasedController createControllerForWindowInDocument(
    MOMCConnectionDocWindow window,
    MOMCConnectionDocRealm document)
    throws Exception
  {
    // Each call makes a new controller, and its constructor registers it as a responder on the
    // given window.
    return new m5InputUIController(window);
  }

  public void loadPluginMenu()
   throws MOMenuManagerException, MOPropertyParseException, IOException
  {
    MOMenuManager mMgr = uiRealm().menuManager();
    // Loading is bracketed by begin and end calls, so any extra menu files must be loaded between
    // these two calls.
    mMgr.beginLoadMenuProperties();
    mMgr.loadMenuPropertiesForObject(this, "m5InputUI_menu.properties");
    mMgr.endLoadMenuProperties();
  }

  private void _init() throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException
  {
    loadPluginMenu();
  }
}
