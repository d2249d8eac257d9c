/*
 * Shows the thumbnail for a record-history entry, cropped by the entry's crop box when the entry
 * is marked cropped. Switching entries first resets the image to the record's uncropped thumbnail.
 * That thumbnail is rendered in the main window's colour space.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.m5AncillaryRecordData.MOMCAbstractCroppedThumbnail;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

public class MOMCCroppedThumbnail
    extends MOMCAbstractCroppedThumbnail
{

  // ******************************************************* Creation & Initialization **************************************************************

  public MOMCCroppedThumbnail(MOUIRealm uiRealm, MOMCConnectionInterface connection)
  {

    super(uiRealm, connection);

    _init();

  }

  // ********************************************************* Accessor Methods *****************************************************

  public MOMCRecordHistoryInterface getHistoryEntry()
  {
    return _entry;
  }

  public void setHistoryEntry(MOMCRecordHistoryInterface entry)
  {

    // Setting the same entry again does nothing.
    if (entry != _entry)
    {

      if (_entry != null)
      {
        BufferedImage img = null;
        MOMCFetchedRecordInfo recInfo = getRecordInfo();
        // With no record info the image is reset to null.
        if (recInfo != null)
            img = recInfo.getRenderable().thumbnail(getColorSpace());
        getImageComponent().setImage(img);
      }

      // If the new entry is null, the uncropped image set above stays on display.
      _entry = entry;
      if (entry != null)
      {
        getImageComponent().setImage(getCroppedImage(getThumbnailImage()));
      }
    }

  }

  // ********************************************************** Overriding MOMCAbstractCroppedThumbnail Methods ******************************

  public BufferedImage getCroppedImage(BufferedImage uncroppedImage)
  {

    MOMCCropBoxInterface cropBox = null;

    MOMCRecordHistoryInterface entry = getHistoryEntry();

    // Entries not marked cropped pass a null crop box to the two-argument overload, even if they
    // hold a crop box.
    if ((entry != null) && (entry.isCropped()))
    {
      cropBox = entry.getCropBox();
    }

    return getCroppedImage(uncroppedImage, cropBox);

  }

  // ***************************************************** Internal (private) Methods ******

  private void _init()
  {
  }

  private ColorSpace getColorSpace()
  {
    // Finds the main window of this realm's connection document and reads its colour space. It
    // returns null when that window has no recorded properties.
    MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
    MOWindowConfigurationInterface.WindowProperties winProps = MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(docRealm.mainWindow());
    return winProps != null ? winProps.getColorSpace() : null;
  }

  // ***************************************************** Instance Variables *******************************************************

  private MOMCRecordHistoryInterface _entry;

}
