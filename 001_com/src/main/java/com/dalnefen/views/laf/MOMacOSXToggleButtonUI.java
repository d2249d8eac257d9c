/*
 * Does for "ToggleButtonUI" what the parent class does for "ButtonUI". useAsDefault captures the
 * toggle button UI class and then registers this class as its replacement. createUI builds one
 * shared wrapper around a reflectively created platform toggle UI. Forwarding, installUI and
 * setUIForComponent all come from the parent. This class's own static fields hide the parent's, so
 * its captured class, cached method and shared instance are kept apart from the button's.
 */
package com.dalnefen.views.laf;

import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Wraps a mac os x toggle button UI, obtained through reflection from the current UI defaults.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class MOMacOSXToggleButtonUI extends MOMacOSXButtonUI {
    // Hides the parent's static createUI. UIDefaults calls createUI on the registered class, so
    // toggle buttons get this version. Failures are printed and return null, and the next call
    // tries again.
    public static ComponentUI createUI(JComponent c) {
        // Share Instance since this is a singleton design.
        // The platform UI is only looked up reflectively here.
        if (_sharedInstance == null) {
            MOMacOSXToggleButtonUI retVal = null;
            try {
                if (_createUIMethod == null)
                    _createUIMethod = MOMacOSXToggleButtonUI._getMacClass().
                            getMethod("createUI", new Class[] {
                                    jComponentClass == null
                                            ? (jComponentClass = MOMacOSXToggleButtonUI.loadClass("javax.swing.JComponent")) : jComponentClass } );

                // The platform toggle UI must extend BasicButtonUI; otherwise the cast fails
                // inside the try and null is returned.
                BasicButtonUI macButtonUI = (BasicButtonUI) _createUIMethod.invoke(null, new Object[] { c });
                retVal = new MOMacOSXToggleButtonUI(macButtonUI);
                _sharedInstance = retVal;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return _sharedInstance;
    }

    public static void useAsDefault() {
        String plafObjName = "ToggleButtonUI";

        // store info about default class
        if (_macClass == null) {
            javax.swing.UIDefaults defs = javax.swing.UIManager.getDefaults();
            // Captured only once, so later calls keep the original toggle UI class.
            _macClass = defs.getUIClass(plafObjName);
        }

        MOMacOSXIntegration.registerComponentUI(plafObjName,
                (toggleButtonUIClass == null
                        ? (toggleButtonUIClass = MOMacOSXToggleButtonUI.loadClass("com.dalnefen.views.laf.MOMacOSXToggleButtonUI")) : toggleButtonUIClass).getName());
    }

    public MOMacOSXToggleButtonUI(BasicButtonUI macButtonUI) {
        super(macButtonUI);
        _init();
    }

    private void _init() {}

    // Reads this class's _macClass, not the parent's, which holds the button UI class.
    private static Class _getMacClass() { return _macClass; }

    private static Method _createUIMethod;
    private static MOMacOSXToggleButtonUI _sharedInstance;
    private static Class _macClass;

    // This reference hides the parent's field of the same name; the inherited setUIForComponent
    // still uses the parent's.
    static Class jComponentClass;
    static Class toggleButtonUIClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
