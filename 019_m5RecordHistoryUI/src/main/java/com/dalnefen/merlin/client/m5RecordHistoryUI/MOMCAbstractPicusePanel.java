/*
 * An abstract ancillary record-data panel that holds a settable picuse entries model and shows one
 * fetched record in a cropped thumbnail view and a caption view. When a record is activated, its
 * info goes to both views; the model is simply stored and returned and is not used by this class.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.m5AncillaryRecordData.MOMCAbstractAncillaryRecordDataPanel;
import com.dalnefen.merlin.client.m5AncillaryRecordData.MOMCAbstractCroppedThumbnail;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

public abstract class MOMCAbstractPicusePanel
  extends MOMCAbstractAncillaryRecordDataPanel
{
  public MOMCAbstractPicusePanel
  (MOUIRealm uiRealm, MOMCConnectionInterface connection)
  {
    super(uiRealm, connection);
    _init();
  }
  
  public MOMCAbstractPicuseEntriesModel getPicuseEntriesModel()
  {
    return _model;
  }
  
  public void setPicuseEntriesModel(MOMCAbstractPicuseEntriesModel model)
  {
    _model = model;
  }
  
  /**
   * Each call returns a new MOMCCroppedThumbnail built from this panel's realm and connection;
   * nothing is cached.
   */
  public MOMCAbstractCroppedThumbnail createThumbnailView()
  {
    return new MOMCCroppedThumbnail(uiRealm(), connection());
  }
  
  protected void activateRecordInfo(MOMCFetchedRecordInfo recInfo)
  {
    // The thumbnail and the caption get the same record info so that both views describe one
    // record.
    this.getThumbnailView().setRecordInfo(recInfo);
    this.getCaptionView().setRecordInfo(recInfo);
  }
  
  private void _init()
  {
  }
  
  /**
   * Null until setPicuseEntriesModel is called.
   */
  private MOMCAbstractPicuseEntriesModel _model;
}
