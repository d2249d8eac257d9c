/*
 * Plugs the text editor into the object editor framework by giving out a new article controller
 * factory whenever one is requested.
 */
package com.dalnefen.merlin.client.singleui.texteditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorControllerFactoryInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorPlugin;

public class MOMCTextEditorSinglePlugin extends MOMCObjectEditorPlugin
{
  public MOMCTextEditorSinglePlugin(MOUIRealm appRealm) throws Exception
  {
    super(appRealm);
    _init();
  }
  
  /**
   * The window controller is not used, and each call returns a new factory.
   */
  public MOMCObjectEditorControllerFactoryInterface createObjectEditorControllerFactory(MOMCDatabaseViewWindowControllerInterface windowController)
  {
    return new MOMCArticleObjectEditorControllerFactory();
  }
  
  private void _init()
  {
  }
  
}
