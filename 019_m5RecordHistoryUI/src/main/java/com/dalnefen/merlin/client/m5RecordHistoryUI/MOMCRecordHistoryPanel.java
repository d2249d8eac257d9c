package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;

/**
 * Picuse panel for record history, adding a usage summary view beside the caption.
 */
public class MOMCRecordHistoryPanel extends MOMCAbstractPicusePanel {

    public static final String RECORD_HISTORY_TITLE = "Record History";  

    private MOMCUsageSummaryView _usageView;

    /*--------------------------------------------------------------------*
        
            C o n s t r u c t o r s
            
     *--------------------------------------------------------------------*/
    public MOMCRecordHistoryPanel(MOUIRealm uiRealm, MOMCConnectionInterface connection) {
        super(uiRealm, connection);
        _init();
    }
    
    
    
    /*--------------------------------------------------------------------*
        
            A c c e s s o r s
            
     *--------------------------------------------------------------------*/
    /**
     * @see MOMCAbstractPicusePanel#setPicuseEntriesModel(MOMCAbstractPicuseEntriesModel)
     * 
     * @param model
     */
    public void setPicuseEntriesModel(MOMCAbstractPicuseEntriesModel model) {
        // The usage summary view is given the same model, so it follows the same entries as the
        // list.
        super.setPicuseEntriesModel(model);
        getUsageSummaryView().setPicuseEntriesModel(model);
    }
    
    
    public MOMCUsageSummaryView getUsageSummaryView() {
        if (_usageView == null) {
            _usageView = new MOMCUsageSummaryView(uiRealm());
        }
        
        return _usageView;
    }
    
    
    /*--------------------------------------------------------------------*
    
                o v e r r i d d e n    M e t h o d s
            
     *--------------------------------------------------------------------*/            
    public JComponent createAncillaryRecordDataEditorView() {
        return new MOMCRecordHistoryEditorPanel(uiRealm());
    }

    
    /**
     * @see MOMCAbstractPicusePanel#addDefaultComponents()
     */
    protected void addDefaultComponents() {
        super.addDefaultComponents();

        add(getUsageSummaryView(), getUsageConstraints());
    }


    protected GridBagConstraints getUsageConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        // The summary sits in row 1, column 2, next to the caption, which is narrowed to one
        // column to make room.
        gbc.gridx = 2;      // column 2
        gbc.gridy = 1;      // row 1
        gbc.gridwidth = 1;      // takes a single column
        gbc.gridheight = 1;     // takes a single row
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.bottom = 0;
        gbc.insets.right = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;   // leading edge
        gbc.weightx = 0.0;  // no horizontal weight
        gbc.weighty = 0.0;  // no vertical weight
        
        return gbc;
    }



    /**
     * @see MOMCAbstractPicusePanel#getCaptionConstraints()
     */
    protected GridBagConstraints getCaptionConstraints() {
        GridBagConstraints gbc = super.getCaptionConstraints();
        // Without this the caption could span into column 2 and overlap the usage summary.
        gbc.gridwidth = 1;      // takes a single column, leaving space for usage summary

        return gbc;
    }


    /*--------------------------------------------------------------------*
    
                p r i v a t e    M e t h o d s
            
     *--------------------------------------------------------------------*/            
    private void _init() { 
        // Use a focus traversal policy suited to this panel's fields
        setFocusTraversalPolicy(new MOMCHistoryPanelFocusTraversalPolicy(this));
        
        getTitleLabel().setText(uiRealm().localizer().localize(this, RECORD_HISTORY_TITLE));
    }
}
