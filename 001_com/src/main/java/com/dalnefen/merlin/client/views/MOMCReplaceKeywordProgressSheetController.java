/*
 * Progress sheet for keyword replacement, built from "ReplaceKeywordProgressSheet.gui_xml".
 * reanimatePanel looks up the "_operationField" text component by name. configureStyle then resets
 * that field's foreground whenever the field has been set.
 */
package com.dalnefen.merlin.client.views;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class MOMCReplaceKeywordProgressSheetController extends MOMCCancelableProgressSheetController {
    private JTextComponent _operationField;

    /**
     * Replace keyword progress dialog status.
     *
     */
    public MOMCReplaceKeywordProgressSheetController(MOUIRealm uiRealm) {
        super(uiRealm, "ReplaceKeywordProgressSheet.gui_xml");
        _init();
    }

    public JTextComponent operationField() {
        return _operationField;
    }

    protected void configureStyle() {
        super.configureStyle();

        // The field stays null until reanimatePanel has run, so this check covers styling that
        // happens before the lookup.
        if ( _operationField != null ) {
            _operationField.setForeground( null );   // fall back to the default foreground
        }
    }

    protected JPanel reanimatePanel(Class relativeToClass, String foamResource) {
        JPanel panel = super.reanimatePanel(relativeToClass, foamResource);
        _operationField = (JTextComponent)DialogResource.getComponentByName( panel, "_operationField" );

        return panel;
    }

    private void _init() {
    }
}
