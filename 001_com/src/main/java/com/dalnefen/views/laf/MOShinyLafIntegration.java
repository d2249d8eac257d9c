package com.dalnefen.views.laf;

import java.awt.Color;
import java.awt.Font;
import java.awt.color.ColorSpace;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * MOShinyLafIntegration handles the automatic association of custom
 * javax.swing.plaf.ComponentUI-based classes to their various 
 * javax.swing.JComponent counterparts.
 * <p>
 * 
 */
public class MOShinyLafIntegration {
    
    public static boolean isLafEnabled() {
        return _isLafEnabled;
    }
    
    public static void setLafEnabled(boolean flag) {
        // The flag is set before the switch so that registerComponentUI calls made during the
        // switch follow the new state.
        _isLafEnabled = flag;
        // if this method is being used to activate the MOShiny PLAF...
        if(_isLafEnabled) {
            _activateShiny();
        } else {
            _activateDefault();
        }
    }
    
    /**
     * Returns the ColorSpace to be used to compute colors.
     *
     */
    public static ColorSpace getScreenColorSpace() {
        return _screenColorSpace;
    }
    /**
     * Sets the ColorSpace to be used in computations.
     *
     */
    public static void setScreenColorSpace(ColorSpace cs) {
        _screenColorSpace = cs;
    }
    
    public static String getDefaultFontName() {
        return _defaultFontName;
    }
    
    public static void setDefaultFontName(String name) {
        //  allow the user to reset to the original font by passing null.
        if(name == null) name = _originalDefaultFontName;
        // Fonts are rewritten only when the name actually changes, so repeating the same name does
        // nothing.
        if(!_defaultFontName.equals(name)) {
            _defaultFontName = name;
            _activateDefaultFontWithName(name);
        }
    }
    
    /**
     *  The MOShinyLafIntegration maintains its registry of component -> UI
     * mappings internally.
     */
    public static void registerComponentUI(String key, String shinyName) {
        UIDefaults defs = UIManager.getDefaults();
        // The class name currently in UIDefaults is recorded as the default; calling this twice
        // for one key would record the shiny name as the default.
        _storeUIClassesForKey(key, (String)defs.get(key), shinyName);
        if(isLafEnabled()) {
            defs.put(key, shinyName);
        }
    }
    
    private static void _activateDefault() {
        Iterator iter = _uiClassMap.keySet().iterator();
        String key;
        _UIClasses classes;
        UIDefaults defs = UIManager.getDefaults();
        while(iter.hasNext()) {
            key = (String)iter.next();
            classes = _getUiClassesForKey(key);
            defs.put(key, classes.defaultClassName);
        }
        iter = _uiDefaultValuesByKey.values().iterator();
        _UIDefaultValues defVal;
        while(iter.hasNext()) {
            defVal = (_UIDefaultValues)iter.next();
            defVal.activateDefault();
        }
        defs.put("com.dalnefen.views.MOMenuButton.arrowIcon",
            "MenuButtonArrow.png");
    }
    
    private static void _activateDefaultFontWithName(String name) {
        UIDefaults defs = UIManager.getDefaults();
        Enumeration keys = defs.keys();
        Object key;
        Object value;
        while(keys.hasMoreElements()) {
            key = keys.nextElement();
            value = defs.get(key);
            // Only FontUIResource values are replaced, so fonts an application set explicitly stay
            // as they are; style and size carry over, for example Bold 12 stays Bold 12 in the new
            // family.
            if(fontUIResourceClass.isInstance(value)) {
                Font curFont = (Font)defs.get(key);
                Font newFont =
                  new FontUIResource(name, curFont.getStyle(), curFont.getSize());
                if(newFont != null) {
                    defs.put(key, newFont);
                }
            }
        }
    }
    
    private static void _activateShiny() {
        UIDefaults defs = UIManager.getDefaults();
        Iterator iter = _uiClassMap.keySet().iterator();
        String key;
        _UIClasses classes;
        while(iter.hasNext()) {
            key = (String)iter.next();
            classes = _getUiClassesForKey(key);
            defs.put(key, classes.shinyClassName);
        }
        iter = _uiDefaultValuesByKey.values().iterator();
        _UIDefaultValues defVal;
        while(iter.hasNext()) {
            defVal = (_UIDefaultValues)iter.next();
            defVal.activateShiny();
        }
        
        defs.put("com.dalnefen.views.MOMenuButton.arrowIcon",
            "MenuButtonArrow-bright.png");
    }
    
    private static Object _getShinyValueForKey(String key) {
        Object retVal = null;
        // Keys ending in "inactiveSelectionForeground" get black in the shiny theme; every other
        // remembered key gets null.
        if(key.endsWith(INACTIVE_FOREGROUND)) {
            retVal = Color.black;
        }
        return retVal;
    }
    
    private static _UIClasses _getUiClassesForKey(String key) {
        return (_UIClasses)_uiClassMap.get(key);
    }
    
    private static void _storeDefaultProperties(UIDefaults defs,
                                                String[] propsToRemember) {
        /*
         *  To help make the L&F as dynamic as possible, it's necessary
         * to override the default property values with our own.  This method
         * stores the Java defaults and creates our own _UIDefaultValues
         * instances for each applicable property.
         */
        for(int i = 0; i < propsToRemember.length; i++) {
            // The leading dot makes the match cover only whole property names, so "X.font" matches
            // "font" but "X.subfont" does not.
            String propEndsWith = 
                new StringBuffer().append(".").append(propsToRemember[i]).toString();
            Enumeration keys = defs.keys();
            while(keys.hasMoreElements()) {
                Object keyObj = keys.nextElement();
                if(keyObj instanceof String) {
                    String key = (String)keyObj;
                    if(key.endsWith(propEndsWith)) {
                        //***** NOTE THIS *****
                        //  Unlike with registering component UI classes, we do NOT
                        //  set the new value for the property here.  It's 
                        //  inappropriate to assume that the values for 
                        //  background color, fonts, and other properties will be
                        //  available at the class's load time.  Instead, the
                        //  values must be set based on some external
                        //  (manager-provided) reason.
                        _uiDefaultValuesByKey.put(key, 
                            new _UIDefaultValues(
                                key, defs.get(key), _getShinyValueForKey(key)));
                    }
                }
            }
        }
    }
    private static void _storeUIClassesForKey(String key, String def, String shiny) {
        _uiClassMap.put(key, new _UIClasses(def, shiny));
    }
    
    /**
     * _UIDefaultValues provides a means of toggling between different Object
     * values of assorted components that are stored in UIManager.getDefaults()
     * in a String -> Object mapping.  An instance of this class is instantiated
     * to represent a particular value-pair, and the two
     * activate[Default/Shiny]() methods will 'flip' the property to use the
     * value for which they are named.
     */
    private static class _UIDefaultValues {
        private String _propName;
        private Object _defaultValue;
        private Object _shinyValue;
        
        public _UIDefaultValues(String uiDefPropertyName,
                                Object defaultValue,
                                Object shinyValue) {
            _propName = uiDefPropertyName;
            _defaultValue = defaultValue;
            _shinyValue = shinyValue;
        }
        
        public void activateDefault() {
            UIManager.getDefaults().put(_propName, _defaultValue);
        }
        
        public void activateShiny() {
            UIManager.getDefaults().put(_propName, _shinyValue);
        }
    }
    
    /**
     * _UIClasses is a simple class for encapsulating two Strings that represent
     * class names.  One of these two names is for the DEFAULT UI class to use
     * for a particular type of component.  The second is the fully-qualified
     * name of the custom UI class to use when the user wishes to
     * use the "Shiny" theme.
     */
    private static class _UIClasses {
        public String defaultClassName;
        public String shinyClassName;
        
        public _UIClasses(String defName, String shinyName) {
            defaultClassName = defName;
            shinyClassName = shinyName;
        }
    }
    
    private static final String INACTIVE_FOREGROUND =
      "inactiveSelectionForeground";
    private static final Class fontUIResourceClass = FontUIResource.class;
    /*
     *  This array contains a List of properties (by name) that need to have
     * their default values saved, in order that the MOShinyLafIntegration
     * class may be as dynamic as possible.  To remember a UIDefault property,
     * simply add its name to this array.
     */
    private static java.lang.String[] _rememberDefaultProperties = 
      new String[0];
    // stores whether or not the Shiny L&F is active in this environment.
    private static boolean _isLafEnabled = false;
    
    private static String _defaultFontName;
    
    private static String _originalDefaultFontName;
    
    //  ColorSpace of the screen, used for computing colors
    private static ColorSpace _screenColorSpace;

    /**
     * Maps each UI key to a _UIClasses pair holding its default and shiny class names.
     */
    private static HashMap _uiClassMap = new HashMap(10);
    private static HashMap _uiDefaultValuesByKey = new HashMap();
    
    static {
        //*****  remember the original (Java defaults) property values
        UIDefaults defs = UIManager.getDefaults();
        _storeDefaultProperties(defs, _rememberDefaultProperties);
        // Assumes the current defaults define "Label.font"; if it were missing, class loading
        // would fail with a NullPointerException.
        Font defFont = (Font)defs.get("Label.font");
        _originalDefaultFontName = defFont.getName();
        _defaultFontName = _originalDefaultFontName;
        
        //*****  register the Shiny UI class for each of the 
        //  supported component types
        MOShinyButtonUI.useAsDefault();
        MOShinyCheckBoxUI.useAsDefault();
        MOShinyComboBoxUI.useAsDefault();
        MOShinyFileChooserUI.useAsDefault();
        MOShinyLabelUI.useAsDefault();
        MOShinyProgressBarUI.useAsDefault();
        MOShinyRadioButtonUI.useAsDefault();
        MOShinyScrollBarUI.useAsDefault();
        MOShinySpinnerUI.useAsDefault();
        MOShinyToggleButtonUI.useAsDefault();
        MOShinyTreeUI.useAsDefault();
    }

}
