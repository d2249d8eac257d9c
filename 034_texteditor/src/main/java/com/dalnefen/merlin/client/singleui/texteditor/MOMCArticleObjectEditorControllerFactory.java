/*
 * Builds article editor controllers and accepts any record whose type descriptor reports text
 * data. For such records it also claims to be the preferred editor. It holds no state, so its
 * constructor setup and terminate do nothing.
 */
package com.dalnefen.merlin.client.singleui.texteditor;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorControllerFactoryInterface;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;

public class MOMCArticleObjectEditorControllerFactory implements MOMCObjectEditorControllerFactoryInterface
{
  public MOMCArticleObjectEditorControllerFactory()
  {
    _init();
  }
  
  public MOMCObjectDetailControllerInterface createObjectDetailController(MOUIRealm uiRealm, Object winController, MODocWindow docWindow,MOMCFieldUseDescriptorInterface fieldUseDescriptor)
  {
    // uiRealm and docWindow are ignored. winController must implement
    // MOMCDatabaseViewWindowControllerInterface, or the cast throws ClassCastException.
    return new MOMCArticleObjectEditorController((MOMCDatabaseViewWindowControllerInterface)winController,fieldUseDescriptor);
  }
  
  public boolean canDisplayRecordInfo(MOMCFetchedRecordInfo recInfo)
  {
    return recInfo.record().getTypeDescriptor().isTextData();
  }
  
  public boolean isPreferredEditorForRecordInfo(MOMCFetchedRecordInfo recInfo)
  {
    // This uses the same test as canDisplayRecordInfo, so every record it can show is one it
    // prefers.
    return recInfo.record().getTypeDescriptor().isTextData();
  }
  
  public void terminate()
  {
  }
  
  private void _init()
  {
  }
  
}
