/*
 * Acts as a Metal button UI that forwards sizing, painting, accessibility and install calls to a
 * platform button UI built by reflection, so no platform class is named at compile time.
 * useAsDefault must run first. It captures the class registered under "ButtonUI" and registers
 * this class as its replacement through MOMacOSXIntegration. createUI then calls that captured
 * class's static createUI once, wraps the result and hands the same wrapper to every component.
 * installUI installs the wrapped UI and then points the component at it directly.
 */
package com.dalnefen.views.laf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * Wraps a mac os x button UI, obtained through reflection from the current UI defaults, so the
 * class can be compiled on any platform.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class MOMacOSXButtonUI extends MetalButtonUI {
    // Returns one shared wrapper for every component, and the platform UI inside it is created
    // from the first component passed. On any failure, including an unset captured class or a
    // result that is not a BasicButtonUI, the trace is printed and null is returned, and the next
    // call tries again.
    public static ComponentUI createUI(JComponent c) {
        // Share Instance since this is a singleton design.
        // The platform UI is only looked up reflectively here.
        if (_sharedInstance == null) {
            MOMacOSXButtonUI retVal = null;
            try {
                if (_createUIMethod == null)
                    _createUIMethod = MOMacOSXButtonUI._getMacClass().
                            getMethod("createUI", new Class[] {
                                    jComponentClass == null
                                            ? (jComponentClass = MOMacOSXButtonUI.loadClass("javax.swing.JComponent")) : jComponentClass } );

                BasicButtonUI macButtonUI = (BasicButtonUI) _createUIMethod.invoke(null, new Object[] { c });
                retVal = new MOMacOSXButtonUI(macButtonUI);
                _sharedInstance = retVal;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return _sharedInstance;
    }

    // The captured class is set only on the first call. Later calls, made after the defaults may
    // already name this wrapper, therefore keep the original platform class. The method then
    // registers this class's name as the replacement for "ButtonUI".
    public static void useAsDefault() {
        String plafObjName = "ButtonUI";

        // store info about default class
        if (_macClass == null) {
            javax.swing.UIDefaults defs = javax.swing.UIManager.getDefaults();
            _macClass = defs.getUIClass(plafObjName);
        }

        MOMacOSXIntegration.registerComponentUI(plafObjName,
                (macOSXButtonUIClass == null
                        ? (macOSXButtonUIClass = MOMacOSXButtonUI.loadClass("com.dalnefen.views.laf.MOMacOSXButtonUI")) : macOSXButtonUIClass).getName());
    }

    public MOMacOSXButtonUI(BasicButtonUI macButtonUI) {
        super();
        _init(macButtonUI);
    }

    public BasicButtonUI getMacButtonUI() { return _macButtonUI; }

    public javax.accessibility.Accessible getAccessibleChild(JComponent c, int i) {
        return getMacButtonUI().getAccessibleChild(c, i);
    }

    public int getAccessibleChildrenCount(JComponent c) {
        return getMacButtonUI().getAccessibleChildrenCount(c);
    }

    public int getDefaultTextIconGap(AbstractButton b) {
        return getMacButtonUI().getDefaultTextIconGap(b);
    }

    public Dimension getMaximumSize(JComponent c) {
        return getMacButtonUI().getMaximumSize(c);
    }

    public Dimension getMinimumSize(JComponent c) {
        return getMacButtonUI().getMinimumSize(c);
    }

    public Dimension getPreferredSize(JComponent c) {
        return getMacButtonUI().getPreferredSize(c);
    }

    // Throws ClassCastException if the wrapped UI is not a MetalButtonUI.
    public void installDefaults(AbstractButton b) {
        ((javax.swing.plaf.metal.MetalButtonUI) getMacButtonUI()).installDefaults(b);
    }
    
    // The wrapped UI installs itself first. The component's UI is then set to that platform UI
    // through JComponent.setUI, so after this call the component talks to the platform UI rather
    // than to this wrapper.
    public void installUI(JComponent c) {
        getMacButtonUI().installUI(c);
        setUIForComponent(c, getMacButtonUI());

        // Left non-opaque to avoid the Repaint Manager's
        // solid background check from firing.
        c.setOpaque(false);
    }

    public void paint(Graphics g, JComponent c) { getMacButtonUI().paint(g, c); }

    public void uninstallDefaults(AbstractButton b) {
        ((javax.swing.plaf.metal.MetalButtonUI) getMacButtonUI()).uninstallDefaults(b);
    }

    public void uninstallUI(JComponent c) {
        getMacButtonUI().uninstallUI(c);
    }

    // setUI is protected on JComponent, so it is found with getDeclaredMethod, made accessible and
    // cached on first use. Any failure is printed and ignored, which leaves the component's UI as
    // it was.
    protected void setUIForComponent(JComponent c, BasicButtonUI ui) {
        try {
            if (_setUIMethod == null) {
                _setUIMethod = ((jComponentClass == null
                        ? (jComponentClass = MOMacOSXButtonUI.loadClass("javax.swing.JComponent")) : jComponentClass))
                        .getDeclaredMethod("setUI",
                                new Class[]{ componentUIClass == null
                                        ? (componentUIClass = MOMacOSXButtonUI.loadClass("javax.swing.plaf.ComponentUI")) : componentUIClass });
                _setUIMethod.setAccessible(true);
            }
            _setUIMethod.invoke(c, new Object[] { ui });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _init(BasicButtonUI macButtonUI) {
        _macButtonUI = macButtonUI;
    }

    private static Class _getMacClass() { return _macClass; }

    private BasicButtonUI _macButtonUI;
    private Method _setUIMethod;
    // The class that was registered under "ButtonUI" when useAsDefault first ran; createUI depends
    // on it being set.
    private static Class _macClass;
    private static Method _createUIMethod;
    private static MOMacOSXButtonUI _sharedInstance;

    // These class references are filled lazily through loadClass on first use.
    static Class jComponentClass;
    static Class macOSXButtonUIClass;
    static Class componentUIClass;

    // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError and keeps it
    // as the cause.
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
