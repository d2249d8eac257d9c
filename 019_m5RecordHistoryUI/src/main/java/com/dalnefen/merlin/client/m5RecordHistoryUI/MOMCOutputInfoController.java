package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

/**
 * A class that drives the components that convey
 *  to the user information about the output of a record history item.
 */
public class MOMCOutputInfoController
   extends MOMCAbstractDetailInfoController
{
   // +++++
   // +++++ CONSTRUCTORS
   // +++++

   public MOMCOutputInfoController(MOUIRealm                        uiRealm,
                                   MOMCDatabaseViewWindowControllerInterface winController,
                                   MOMCHistoryPrefsManager            prefsMgr)
   {
      super(uiRealm, winController, prefsMgr);
      _init();
   }

   // +++++
   // +++++ ACCESSING
   // +++++

   public MOMCOutputInfoPanel getOutputInfoPanel() {
      if (_outputInfoPanel == null) {
         _outputInfoPanel = new MOMCOutputInfoPanel(this.uiRealm());
         // The panel shares the scroll pane owned by the field panel controller, so it is created
         // only after that controller exists.
         _outputInfoPanel.setScrollPaneForFields(this.getFieldPanelController().getScrollPaneForFields());
      }
      return _outputInfoPanel;
   }

   // +++++
   // +++++ OVERRIDDEN (MOMCAbstractDetailInfoController)
   // +++++

   public MOMCMetadataFieldConfig[] getFieldConfigs() {
      // The output panel shows only the output-field configurations from the history config
      // manager.
      return this.getHistoryConfigManager().configurationsForOutputFields();
   }

   /**
    * No per-entry state to update for output info.
    */
   public void updateState(MOMCRecordHistoryInterface entry) {
   }

   // +++++
   // +++++ PRIVATE METHODS
   // +++++

   private void _init() {
      // any further initialization goes here...
   }

   // +++++
   // +++++ FIELDS
   // +++++

   // lazily retrieved, initialized;
   // accessed using accessors
   private MOMCOutputInfoPanel   _outputInfoPanel;
}
