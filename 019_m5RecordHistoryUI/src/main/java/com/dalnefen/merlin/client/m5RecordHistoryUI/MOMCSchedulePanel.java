/*
 * The schedule-for-production panel. It supplies a MOMCScheduleEditorPanel as its ancillary editor
 * view, installs its own focus policy and shows a localized title.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import javax.swing.JComponent;

public class MOMCSchedulePanel extends MOMCAbstractPicusePanel {
    public static final String SCHEDULE_TITLE = "Schedule for Production";

    // ***** Computed Properties: For MOMCSchedulePanel *****
    public JComponent createAncillaryRecordDataEditorView() {
        return new MOMCScheduleEditorPanel(uiRealm());
    }

    // ***** Constructors: For MOMCSchedulePanel *****
    public MOMCSchedulePanel(MOUIRealm uiRealm,
            MOMCConnectionInterface connection) {
        super(uiRealm, connection);
        _init();
    }

    private void _init() {
        // The policy keeps a reference to this panel and asks it for the editor view on each
        // lookup.
        this.setFocusTraversalPolicy(new MOMCScheduleFocusTraversalPolicy(this));
        getTitleLabel().setText(uiRealm().localizer().localize(this,
                SCHEDULE_TITLE));
    }
}
