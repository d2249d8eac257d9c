/*
 * A detail info panel for schedule data whose title area is blanked out.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class MOMCScheduleInfoPanel extends MOMCAbstractDetailInfoPanel {
    //**** Accessors *************************************************
    public JComponent getTitlePanel() {
        // A fresh hidden, non-focusable empty label is returned on every call, so no title is
        // shown and focus traversal skips it.
        JLabel retVal = new JLabel();
        retVal.setFocusable(false);
        retVal.setVisible(false);
        return retVal;
    }

    //**** Constructors ********************************************************
    public MOMCScheduleInfoPanel(MOUIRealm uiRealm) {
        super(uiRealm);
        _init();
    }

    private void _init() {
    }
}
