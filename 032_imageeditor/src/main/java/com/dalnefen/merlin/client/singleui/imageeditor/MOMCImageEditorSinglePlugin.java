/*
 * Object editor plugin for images: the realm goes to the superclass, and each call creates a new
 * MOMCImageObjectEditorControllerFactory around the given window controller.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorControllerFactoryInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorPlugin;

public class MOMCImageEditorSinglePlugin extends MOMCObjectEditorPlugin
{
   public MOMCImageEditorSinglePlugin(MOUIRealm appRealm) throws Exception
   {
      super(appRealm);

      _init();
   }

   public MOMCObjectEditorControllerFactoryInterface createObjectEditorControllerFactory(MOMCDatabaseViewWindowControllerInterface winController)
   {
      return (new MOMCImageObjectEditorControllerFactory(winController));
   }

   private void _init()
   {
   }
}
