/*
 * Variant of the delete confirmation panel for mixed results. It loads a different layout and also
 * looks up and styles a checkbox for deleting protected items. The controller sets that checkbox's
 * state, action and visibility.
 */
package com.dalnefen.merlin.client.kernel;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.io.InputStream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MOMCDeleteRecordsSummaryPanel extends MOMCDeleteRecordsPanel
{
    private JCheckBox _deleteProtectedCheckbox;
    
    public MOMCDeleteRecordsSummaryPanel(MOUIRealm uiRealm)
    {
        super(uiRealm);
        
        this._init();
    }
    
    public JCheckBox deleteProtectedItemsCheckbox() {
        return _deleteProtectedCheckbox;
    }
    
    protected InputStream getPanelResource()
    {
        return this.getClass().getResourceAsStream("DeleteSummary.gui_xml");
    }
    
    /**
     * Runs from the superclass constructor. Because _deleteProtectedCheckbox has no initializer,
     * the value assigned here survives this class's field initialization.
     */
    protected JComponent reanmiatePanelFromStream(InputStream resourceStream)
    {
        JComponent panel = super.reanmiatePanelFromStream(resourceStream);
        
        _deleteProtectedCheckbox = (JCheckBox) DialogResource.getComponentByName(panel, "_deleteProtectedCheckbox");
        
        try {
            MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = styleMgr.getStyleForPath("checkbox");
            
            style.addComponent(_deleteProtectedCheckbox);
        }
        catch(MOStyleException se) {
            se.printStackTrace();
        }
        
        return panel;
    }
    
    private void _init()
    {
        
    }   
}
