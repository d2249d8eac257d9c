/*
 * Plugin for connection document windows that loads its menu definitions from a properties
 * resource in this package as soon as it is constructed. The kernel can then ask it for a
 * controller for each window. Each request builds a new m5ColorCodeUIController. That controller
 * registers its thumbnail enhancements and sets up the color-code preferences while it is being
 * constructed.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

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

public class m5ColorCodeUIPlugin extends MOMCAbstractDocWindowPlugin {

   public m5ColorCodeUIPlugin(MOUIRealm realm) throws Exception 
   { 
      super(realm);
      _init();
   }

   public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window, MOMCConnectionDocRealm document) throws Exception 
   {
      // A new controller is made on each call, one per window. It does all its setup in its
      // constructor, so any failure there propagates to the caller.
      m5ColorCodeUIController result = new m5ColorCodeUIController(window);
      return result;
   }
   
   public void loadPluginMenu() throws MOMenuManagerException, MOPropertyParseException, IOException 
   {
      MOMenuManager mMgr = uiRealm().menuManager();
      // The begin and end calls bracket the single load of this plugin's menu properties, read
      // from an absolute resource path inside this package.
      mMgr.beginLoadMenuProperties();
      mMgr.loadMenuPropertiesForObject(this, "/com/dalnefen/merlin/client/m5ColorCodeUI/m5ColorCodeUI_menu.properties");
      mMgr.endLoadMenuProperties();
   }   
   
   private void _init() throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException 
   { 
      loadPluginMenu();
   }

} // public class m5ColorCodeUIPlugin
