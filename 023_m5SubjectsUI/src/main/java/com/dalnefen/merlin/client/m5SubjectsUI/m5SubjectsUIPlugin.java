/*
 * Creates a subjects controller for each document window whose connection has a subject
 * collections root, and returns null for any other document. The subject menu items are loaded
 * from a properties file the first time such a controller is created. A flag keeps later windows
 * from loading them again, and the plugin's own menu load during construction does nothing.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCInvalidPluginException;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;

public class m5SubjectsUIPlugin extends MOMCAbstractDocWindowPlugin {
   
   /**
    * Belongs to this plugin instance and is set before the load, so a load that throws is not
    * tried again.
    */
   private boolean _didLoadMenus;
   
   public m5SubjectsUIPlugin (MOUIRealm uiRealm) throws Exception {
      
      super(uiRealm);
      _init();
   }
   
   public MOMCWindowBasedController createControllerForWindowInDocument( MOMCConnectionDocWindow window, MOMCConnectionDocRealm document) throws Exception {
      
      // don't create if this is not an M5 document
      MOMCConnectionInterface connection = document.connection();
      // Having a connection with a subject collections root is what marks an M5 document here.
      if (connection != null &&
          connection.getSubjectCollectionsRoot() != null) {
         
         if (! _didLoadMenus) {
            _didLoadMenus = true;
            loadSubjectMenuItems();
         }
         return new m5SubjectsUIController(window);
         
      }
      // create the m5Subjects controller only if this is m5 doc
      return null;
   }
   
   
   /**
    * Empty on purpose, since menus are loaded later by loadSubjectMenuItems.
    */
   public void loadPluginMenu()
   throws MOMenuManagerException, MOPropertyParseException, IOException {
      
      // DO NOTHING
   }
   
   
   protected void finalize() throws Throwable {
      super.finalize();
   }
   
   
   protected void loadSubjectMenuItems()
   throws MOMenuManagerException, MOPropertyParseException, IOException {
      
      MOMenuManager mMgr = uiRealm().menuManager();
      
      // The begin and end calls bracket loading the menu properties for this plugin.
      mMgr.beginLoadMenuProperties();
      mMgr.loadMenuPropertiesForObject(
         this, "m5SubjectsUI_menu.properties");
      mMgr.endLoadMenuProperties();
   }
   
   
   private void _init() throws MOMCInvalidPluginException, MOMenuManagerException, MOPropertyParseException, IOException {
      loadPluginMenu();
   }
}
