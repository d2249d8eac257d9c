/*
 * Drives a history detail panel through two sub-controllers, one for publication info and one for
 * output info. Both are created lazily with the window controller and history preferences manager
 * from the superclass. A new config manager or history entry is passed on to both. An entry change
 * also tells the panel whether to show its contents. Installing a panel detaches the sub-panels
 * from the old one and places them in the new one.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

public class MOMCHistoryDetailController extends MOMCAbstractPicuseDetailController {

  public MOMCHistoryDetailController( MOUIRealm uiRealm,
                                      MOMCDatabaseViewWindowControllerInterface winController,
                                      MOMCHistoryPrefsManager prefsMgr,
                                      MOMCHistoryDetailPanel detailPanel )  {
    super(uiRealm, winController, prefsMgr);
    _init(detailPanel);
  }

  /**
   * The superclass is updated first, then each sub-controller, creating them if needed, so all
   * three share the same config manager.
   */
  public void setHistoryConfigManager(MOMCHistoryConfigManager cfgMgr)  {
    super.setHistoryConfigManager(cfgMgr);
    getPublicationInfoController().setHistoryConfigManager(cfgMgr);
    getOutputInfoController().setHistoryConfigManager(cfgMgr);
  }

  public void setHistoryEntry(MOMCRecordHistoryInterface entry)  {
    // The old entry is read before the superclass replaces it; otherwise the identity check below
    // would always see the new entry.
    MOMCRecordHistoryInterface oldEntry = getHistoryEntry();

    super.setHistoryEntry(entry);

    // Identity comparison: passing the same entry again leaves the panel and sub-controllers
    // untouched, and null hides the panel's contents.
    if( entry != oldEntry )  {
      getDetailPanel().setShouldDisplayContents(entry != null);
      getPublicationInfoController().setHistoryEntry(entry);
      getOutputInfoController().setHistoryEntry(entry);
    }
  }

  public MOMCHistoryDetailPanel getDetailPanel()  {
    return _detailPanel;
  }

  public MOMCPublicationInfoController getPublicationInfoController()  {
    if( _pubInfoController == null )  {
      _pubInfoController = new MOMCPublicationInfoController(
          uiRealm(), getWindowController(), getHistoryPrefsManager());
    }
    return _pubInfoController;
  }

  public MOMCPublicationInfoPanel getPublicationInfoPanel()  {
    return getPublicationInfoController().getPublicationInfoPanel();
  }

  public MOMCOutputInfoController getOutputInfoController()  {
    if( _outputInfoController == null )  {
      _outputInfoController = new MOMCOutputInfoController(
        uiRealm(), getWindowController(), getHistoryPrefsManager());
    }
    return _outputInfoController;
  }

  public MOMCOutputInfoPanel getOutputInfoPanel()  {
    return getOutputInfoController().getOutputInfoPanel();
  }

  /**
   * The old panel is emptied first, which removes the shared sub-panels and divider from it before
   * they are added to the new panel. The new panel's visibility is then synced with the current
   * entry.
   */
  protected void setDetailPanel(MOMCHistoryDetailPanel panel)  {
    if( panel != _detailPanel )  {
      if( _detailPanel != null )  {
        _detailPanel.setPublicationInfoPanel(null);
        _detailPanel.setOutputInfoPanel(null);
      }
      _detailPanel = panel;
      if( panel != null )  {
        panel.setPublicationInfoPanel(getPublicationInfoPanel());
        panel.setOutputInfoPanel(getOutputInfoPanel());
        panel.setShouldDisplayContents(getHistoryEntry() != null);
      }
    }
  }

  /**
   * Runs after the superclass constructor, so the window controller and prefs manager the
   * sub-controllers need are already set.
   */
  private void _init(MOMCHistoryDetailPanel detailPanel)  {
    setDetailPanel(detailPanel);
  }

  private MOMCHistoryDetailPanel _detailPanel;
  private MOMCOutputInfoController _outputInfoController;
  private MOMCPublicationInfoController _pubInfoController;
}
