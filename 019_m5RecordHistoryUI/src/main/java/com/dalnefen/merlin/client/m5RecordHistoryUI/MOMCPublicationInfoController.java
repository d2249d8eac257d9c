/*
 * Drives the publication section of a history entry's detail view through a lazily built
 * MOMCPublicationInfoPanel, whose title checkbox shows and sets the entry's published flag.
 * updateState copies the flag from an entry into the checkbox, then enables or disables the field
 * editors to match. Toggling the checkbox writes the flag back into the current history entry,
 * fills in a publish date if none is set, and then switches the editors to match. The fields shown
 * come from the history config manager's configurations for published fields.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldResources;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MOMCPublicationInfoController extends MOMCAbstractDetailInfoController {

    /**
     * Column keys read and written on history entries; "printed" and "printwhen" are the same keys
     * MOMCRecordHistoryEntryComponent reads for the list rows.
     */
    public static final String IS_PUBLISHED_COL = "printed";
    public static final String IS_SCHEDULED_COL = "scheduled";
    public static final String PUBLISHED_DATE_COL = "printwhen";
    
    private MOMCPublicationInfoPanel _pubInfoPanel;
    
    
    public MOMCPublicationInfoController(MOUIRealm uiRealm,
                                        MOMCDatabaseViewWindowControllerInterface winController,
                                        MOMCHistoryPrefsManager prefsMgr) {
        super(uiRealm, winController, prefsMgr);
        _init();
    }

    
    /**
     * Return the UI associated with the publication info view.
     */
    public MOMCPublicationInfoPanel getPublicationInfoPanel() {
       // Built on the first call only, so the scroll pane is wired and the listener is added
       // exactly once per controller.
       if (_pubInfoPanel == null) {
           _pubInfoPanel = new MOMCPublicationInfoPanel(uiRealm());
           _pubInfoPanel.setScrollPaneForFields(getFieldPanelController().getScrollPaneForFields());
           JCheckBox titleCheckBox = _pubInfoPanel.getTitleCheckBox();
           titleCheckBox.addActionListener(new _PublishedActionListener());
       }
       return _pubInfoPanel;
    }
    
    
    public MOMCMetadataFieldConfig[] getFieldConfigs() {
        return getHistoryConfigManager().configurationsForPublishedFields();
    }

    
    public void updateState(MOMCRecordHistoryInterface entry) {
        boolean isPublished = false;
        if (entry != null) {
            // The published column is cast to Boolean, and a missing value counts as not
            // published.
            Boolean value = (Boolean)entry.getValueForColumn(IS_PUBLISHED_COL);
            isPublished = ((value != null) && value.booleanValue());
        }
        
        JCheckBox cb = getPublicationInfoPanel().getTitleCheckBox();
        cb.setSelected(isPublished);
        // The checkbox can be toggled only when there is an entry and history editing is allowed;
        // with a null entry it shows unchecked and disabled.
        cb.setEnabled((entry != null) && canEditHistory());
        
        // The editors follow the published flag alone, not the edit permission checked above.
        setEditorsEnabled(isPublished);
    }
    
    
    /**
     * Set the enabled state of all of the field editors.
     * <p>
     * @param isEnabled  true if the editors should be enabled, else false.
     */
    protected void setEditorsEnabled(boolean isEnabled) {
        MOMCAbstractFieldResources[] fieldRsrc = getFieldsToPresent();
        // With no fields to present there is nothing to enable, and any field whose editor is null
        // is skipped.
        if (fieldRsrc == null) return;
        
        for (int i = 0; i < fieldRsrc.length; i++) {
            JComponent editor = fieldRsrc[i].fieldEditorController().getFieldEditor();
            if (editor != null) {
                editor.setEnabled(isEnabled);
            }
        }
    }
    

    protected void setEntryPublished(MOMCRecordHistoryInterface entry, boolean flag) {
        if (entry == null) return;
        entry.setValueForColumn(IS_PUBLISHED_COL, new Boolean(flag));
        // In case the publish date has not been set, set it now
        Object value = entry.getValueForColumn(PUBLISHED_DATE_COL);
        // The date is only filled in when publishing onto an empty date, and unpublishing leaves
        // it as it is; for example, checking an entry with no printwhen stores the current time,
        // and unchecking then rechecking keeps that first time.
        if (flag && (value == null)) {
            MOMCDateTime now = new MOMCDateTime();
            entry.setValueForColumn(PUBLISHED_DATE_COL, now);
        }
    }

    
    /*--------------------------------------------------------------------*
    
                p r i v a t e    C l a s s e s
            
     *--------------------------------------------------------------------*/
    private class _PublishedActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            JCheckBox cb = (JCheckBox)ae.getSource();
            boolean isPublished = cb.isSelected();
            // Writes to the current history entry first, which does nothing when there is none,
            // and then matches the editors to the new checkbox state.
            MOMCPublicationInfoController.this.setEntryPublished(getHistoryEntry(), isPublished);
    
            MOMCPublicationInfoController.this.setEditorsEnabled(isPublished);
        }
    }
    
    
    /*--------------------------------------------------------------------*
    
                p r i v a t e    M e t h o d s
            
     *--------------------------------------------------------------------*/
    private void _init() {
    }

}
