package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;

import javax.swing.JComponent;

/**
 * Implements the editor panel for record history entries.
 */
public class MOMCRecordHistoryEditorPanel extends MOMCAbstractPicuseEditorPanel {

    public MOMCRecordHistoryEditorPanel(MOUIRealm uiRealm) {
        super(uiRealm);
        _init();
    }

    /**
     * @see MOMCAbstractPicuseEditorPanel#createAncillaryDataAddRemovePanel()
     */
    public JComponent createAncillaryDataAddRemovePanel() {
        return super.createAncillaryDataAddRemovePanel();
    }



    /**
     * @see MOMCAbstractPicuseEditorPanel#createDetailPanel()
     */
    public JComponent createDetailPanel() {
        return new MOMCHistoryDetailPanel();
    }


    /*--------------------------------------------------------------------*
    
                p r i v a t e    M e t h o d s
            
     *--------------------------------------------------------------------*/
    private void _init() {
    }

}
