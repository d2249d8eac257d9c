/*
 * Supplies the focus-traversal hooks of the abstract picuse policy for a schedule panel by
 * reaching into that panel's editor view. Each getter resolves its component afresh on every call,
 * so the policy follows whatever editor view the panel holds at that moment.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import javax.swing.JComponent;

public class MOMCScheduleFocusTraversalPolicy
        extends MOMCAbstractPicuseFocusTraversalPolicy {

    //**** Instance Variables **************************************************
    private MOMCSchedulePanel _schedulePanel;

    //**** Properties: For MOMCScheduleFocusTraversalPolicy ***************
    public MOMCSchedulePanel getSchedulePanel() {
        return _schedulePanel;
    }

    //**** Computed Properties: For MOMCScheduleFocusTraversalPolicy ******
    public JComponent getPicuseAddRemovePanel() {
        // Assumes the panel's ancillary editor view is a MOMCScheduleEditorPanel; any other view
        // type makes this cast fail.
        return ((MOMCScheduleEditorPanel) getSchedulePanel()
                .getAncillaryDataEditorView()).getAddRemovePanel();
    }

    public JComponent getDetailInfoPanelContainer() {
        return ((MOMCScheduleEditorPanel) getSchedulePanel()
                .getAncillaryDataEditorView()).getDetailPanel();
    }

    // The schedule info panel is both the first and the last detail panel
    public MOMCAbstractDetailInfoPanel getFirstDetailInfoPanel() {
        // Relies on the component from getDetailInfoPanelContainer being a
        // MOMCScheduleDetailPanel.
        return ((MOMCScheduleDetailPanel) this.getDetailInfoPanelContainer())
                .getScheduleInfoPanel();
    }

    public MOMCAbstractDetailInfoPanel getLastDetailInfoPanel() {
        return this.getFirstDetailInfoPanel();
    }

    //**** Constructors ********************************************************
    public MOMCScheduleFocusTraversalPolicy(MOMCSchedulePanel schedulePanel) {
        _init(schedulePanel);
    }

    private void _init(MOMCSchedulePanel schedulePanel) {
        _schedulePanel = schedulePanel;
    }
}
