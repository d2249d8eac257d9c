/*
 * Gives toggle buttons the MOShinyButtonUI look, with isPressed overridden to report the model's
 * selected state, so a toggle that is on reports pressed for as long as it stays selected.
 * createUI hands every toggle button the same instance, created on the first call, and
 * useAsDefault registers this class under "ToggleButtonUI".
 */
package com.dalnefen.views.laf;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class MOShinyToggleButtonUI extends MOShinyButtonUI {

    /**************************************** StaticConstructors ****************************************/
    private static MOShinyButtonUI _sharedInstance;
    
    public static ComponentUI createUI(JComponent c) {
        if (_sharedInstance == null) {
            _sharedInstance = new MOShinyToggleButtonUI();
        }
        
        return _sharedInstance;
    }
    
    public static void useAsDefault() {
        MOShinyLafIntegration.registerComponentUI("ToggleButtonUI", (toggleButtonUIClass == null ? toggleButtonUIClass = loadClass("com.dalnefen.views.laf.MOShinyToggleButtonUI") : toggleButtonUIClass).getName());
    }

    

    
    
    /**************************************** Constructors ****************************************/
    public MOShinyToggleButtonUI() {
        super();
        _init();
    }
    
 
    
    /**
     * Only the selected flag counts here; the model's own pressed or armed state is ignored.
     */
    public boolean isPressed(AbstractButton b) {
        return b.getModel().isSelected();
    }
    
    
    
    /**************************************** Internals ****************************************/
    private void _init() {
    }
    
    static Class toggleButtonUIClass;
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked error with the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
