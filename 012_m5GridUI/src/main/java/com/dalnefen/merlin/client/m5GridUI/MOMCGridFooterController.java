package com.dalnefen.merlin.client.m5GridUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCThumbnailModel;
import com.dalnefen.merlin.client.views.MOMCThumbnailSizeFooterController;
import com.dalnefen.merlin.client.views.MOMCThumbnailSizeFooterView;

import java.util.prefs.Preferences;

import javax.swing.JComponent;

/**
 * Footer controller for the grid, whose thumbnail size settings are stored under the grid's own
 * preferences node.
 */
class MOMCGridFooterController extends MOMCThumbnailSizeFooterController {
  private Preferences _prefsNode;
  
    public MOMCGridFooterController(MOUIRealm uiRealm,
      MOMCArchiveSelectionManager selMgr,
      MOMCThumbnailSizeFooterView view,
      MOMCThumbnailModel thumbModel,
      JComponent thumbView) {
    super(uiRealm, selMgr, view, thumbModel, thumbView);
  }

  /**
   * Implemented by subclasses to manage persistent settings for the footer.
   * This method should always return a valid {@link Preferences Preferences}
   * object.
   * 
   * @return  A valid {@link Preferences Preferences} object.
   */
  public Preferences footerPreferences() {
    // The node is looked up once and then cached, so later calls return the same node.
    if (_prefsNode == null) {
      final Preferences galBrowserPrefs =
        uiRealm().preferencesManager().userPreferences().node("GalleryUI");
      
      // If the lookup yields null, the field stays null and the next call tries the lookup again.
      if (galBrowserPrefs != null) {
        _prefsNode = galBrowserPrefs.node("ThumbnailSizeFooterController");
      }
    }
    
    return _prefsNode;
  }//end footerPreferences

  /**
   * Returns the default thumbnail size for this footer controller, if no
   * saved default is available.
   * 
   * @return  The default thumbnail size for this footer controller.
   */
  public int getDefaultThumbnailSize() {
    // Used only when no saved thumbnail size exists, so a value already saved by the user is kept.
    return 128;
  }//end getDefaultThumbnailSize
}
