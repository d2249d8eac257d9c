/*
 * Controls the schedule section of the detail editor. It lazily builds the schedule info panel and
 * supplies the history config manager's schedule field configs to describe its fields. Nothing
 * reacts to a selected entry, because updateState leaves the panel as it is.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

public class MOMCScheduleInfoController
        extends MOMCAbstractDetailInfoController {
    //**** Instance Variables *************************************************
    private MOMCScheduleInfoPanel _scheduleInfoPanel;

    //**** Accessors ***********************************************************
    public MOMCScheduleInfoPanel getScheduleInfoPanel() {
        // Built once on first request, with the field panel controller's scroll pane, so the
        // panel's fields scroll within that pane.
        if (_scheduleInfoPanel == null) {
            _scheduleInfoPanel = new MOMCScheduleInfoPanel(uiRealm());
            _scheduleInfoPanel.setScrollPaneForFields(getFieldPanelController()
                    .getScrollPaneForFields());
        }
        return _scheduleInfoPanel;
    }

    public MOMCMetadataFieldConfig[] getFieldConfigs() {
        return getHistoryConfigManager().configurationsForScheduleFields();
    }

    //**** Configuration ******************************************************
    public void updateState(MOMCRecordHistoryInterface entry) {
    }

    //**** Constructors ********************************************************
    public MOMCScheduleInfoController(MOUIRealm uiRealm,
            MOMCDatabaseViewWindowControllerInterface winController,
            MOMCHistoryPrefsManager prefsMgr) {
        // The superclass receives the realm, window controller and prefs manager before _init
        // runs.
        super(uiRealm, winController, prefsMgr);
        _init();
    }

    private void _init() {
    }
}
