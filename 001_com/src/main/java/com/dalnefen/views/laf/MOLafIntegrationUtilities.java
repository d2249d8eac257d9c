/*
 * Records, for each Swing UI-defaults key, the UI class name found there when the key was
 * registered and a replacement name, and writes one set or the other into the global UIManager
 * defaults. setLafEnabled only walks keys already in the map, so a key must be registered before
 * it can be switched. The map and flag belong to the instance, but every write goes to the shared
 * defaults table.
 */
package com.dalnefen.views.laf;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The default impl for LAF integration should work in pretty much any respect Mac OS X is not
 * involved.
 */
class MOLafIntegrationUtilities {
    public boolean isLafEnabled() {
        return _isLafEnabled;
    }

    /**
     * The chosen set is written again even when the flag already had this value, so calling it
     * twice in a row does no harm.
     */
    public void setLafEnabled(boolean flag) {
        _isLafEnabled = flag;
        if (flag == true) {
            activateLaf();
        } else {
            activateDefault();
        }
    }

    /**
     * The current value is read before anything is written so it can be restored later. If the key
     * had no entry, the stored default is null, and restoring it puts null, which UIDefaults
     * treats as removing the key.
     */
    public void registerComponentUI(String key, String lafName) {
        javax.swing.UIDefaults defs = javax.swing.UIManager.getDefaults();

        // store info about default class
        storeUIClassesForKey(key, (String) defs.get(key), lafName);

        // setup the class
        if (isLafEnabled()) defs.put(key, lafName);
    }

    /**
     * Holds one key's two class names: the one to restore when disabled and the one to install
     * when enabled.
     */
    private static class UIClasses {
        public String defaultClassName;
        public String lafClassName;

        public UIClasses(String defName, String lafName) {
            defaultClassName = defName;
            lafClassName = lafName;
        }
    }

    protected void activateDefault() {
        Iterator<String> keysForButton = _uiClassMap.keySet().iterator();
        javax.swing.UIDefaults defs = javax.swing.UIManager.getDefaults();

        while (keysForButton.hasNext()) {
            String key = keysForButton.next();
            UIClasses classes = getUiClassesForKey(key);
            defs.put(key, classes.defaultClassName);
        }
    }

    protected void activateLaf() {
        Iterator<String> keysForButton = _uiClassMap.keySet().iterator();
        javax.swing.UIDefaults defs = javax.swing.UIManager.getDefaults();

        while (keysForButton.hasNext()) {
            String key = keysForButton.next();
            UIClasses classes = getUiClassesForKey(key);
            defs.put(key, classes.lafClassName);
        }
    }

    protected UIClasses getUiClassesForKey(String key) {
        return _uiClassMap.get(key);
    }

    protected void storeUIClassesForKey(String key, String def, String laf) {
        _uiClassMap.put(key, new UIClasses(def, laf));
    }

    private boolean _isLafEnabled = false;
    private HashMap<String, UIClasses> _uiClassMap = new HashMap<> (10);
}
