/*
 * Floating panel whose content is loaded from the NewTemplatePanel.gui_xml dialog resource: a name
 * text field and OK and Cancel palette buttons are looked up by component name and kept in fields
 * for callers. The name field gets the HUD text-field style, and focus requests on the panel go to
 * that field. The panel supplies no cancel action of its own.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCFloatingPanel;
import com.dalnefen.views.MOTranslucentPaletteButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 *  Floating panel that lets the user name a new crop template.
 */
public class MOMCNewCropTemplatePanel extends MOMCFloatingPanel
 {
    ////////
    //
    //  Constructor
    //
    ////////
    public MOMCNewCropTemplatePanel(
                    MOUIRealm                 uiRealm,
                    JRootPane                 rootPane,
                    Component                 relativeTo) { 
        super(uiRealm, rootPane, relativeTo);
        _init();
    }
    
    
    ////////
    //
    //  Accessing
    //
    ////////
    /**
     *  Returns the cancel button for the panel.
     */
    public AbstractButton getCancelButton() {
        return _cancelButton;
    }
    
    /**
     *  Returns the cancel action for the panel; this panel has none.
     */
    public Action getCancelAction() {
        return null;
    }
    
    public void requestFocus() {
        // Focus goes to the name field instead of the panel, so typing starts in the template
        // name.
        getTemplateNameField().requestFocus();
    }
    
    public JTextComponent getTemplateNameField() {
        return _nameField;
    }
    
    public AbstractButton getOkButton() {
        return _okButton;
    }
    
    
    ////////
    //
    //  Subclass overrides
    //
    ////////
    protected JPanel loadContentPanel() {
        // getClass() makes a subclass load the resource relative to its own package, not this one.
        Class resClass = this.getClass();
        JPanel panel = DialogResource.load(resClass.getResourceAsStream("NewTemplatePanel.gui_xml"));
        // Components are found by name in the loaded resource and cast; a renamed component or one
        // of another type fails here.
        _nameField = (JTextField)DialogResource.getComponentByName(panel, "_nameField");
        _okButton = (MOTranslucentPaletteButton)DialogResource.getComponentByName(panel, "_okButton");
        _cancelButton = (MOTranslucentPaletteButton)DialogResource.getComponentByName(panel, "_cancelButton");
        // Non-focusable and non-opaque, so focus goes to the children and the floating panel's
        // background shows through.
        panel.setFocusable(false);
        panel.setOpaque(false);
        
        try {
            // A style lookup failure is printed and the field stays unstyled; the panel is still
            // returned.
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.control.hud");
            style.addComponent(_nameField);
        }
        catch (MOStyleException se) {
            se.printStackTrace();
        }
        
        return panel;
    }
    
    
    ////////
    //
    //  Instance variables
    //
    ////////
    private JTextField                   _nameField;
    private MOTranslucentPaletteButton          _okButton;
    private MOTranslucentPaletteButton          _cancelButton;
    
    
    
    ////////
    //
    //  Implementation
    //
    ////////
    private void _init() {
        // The content is built and installed during construction, so the accessors return the
        // loaded components once the constructor returns.
        setContentComponent(loadContentPanel());
    }
}
