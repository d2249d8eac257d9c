package com.dalnefen.app;

import java.awt.Window;
import java.util.prefs.Preferences;

/**
* MOWindowPreferences translates a window into a preferences tree, and
* vendes Preferences objects that correspond to nodes in that tree.
* 
* All windows with non-empty names will have MOWindowPreferences support.
* 
* @see MOComponentPreferences
*/
public class MOWindowPreferences extends MOComponentPreferences {
    //
    // Fields
    //

    /**
     * The key in the Preferences tree under which window preferences lie.
     */
    public static final String WINDOW_PREFS = "MOMCWindowPreferences";

    //
    // Attributes
    //

    private Preferences _rootPrefs;
    private Window _window;

    //
    // Initialization
    //

    /**
     * Returns an MOWindowPreferences object that manages the preferences of the
     * given window.
     */
    public MOWindowPreferences(Window window, Preferences prefs) {
        super();

        _init(window, prefs);
    }

    //
    // Getting Controlled Window
    //

    /**
    * Returns the window that this authority controls.
    */
    public Window window() {
        return _window;
    }

    /**
    * Returns the root preferences object given at initialization time.
    */
    public Preferences rootPreferences() {
        return _rootPrefs;
    }

    //
    // Creating Preferences
    //

    /**
    * Creates an instance of Preferences to handle the window preferences that
    * this object manages, or null if the window has no name.
    * 
    * @see java.util.prefs.Preferences#node(String)
    */
    protected Preferences createWindowPreferences() {
        java.util.prefs.Preferences retVal = null;

        String name = window().getName();

        // A null or empty name yields null preferences, so an unnamed window stores nothing.
        if ((name != null) && (name.length() > 0)) {
            // Window preferences live under WINDOW_PREFS, one node per window name.
            String path = WINDOW_PREFS + "/" + name;

            // Example: a window named "Main" maps to the node "MOMCWindowPreferences/Main" under
            // the root, and node() creates it if it is missing.
            retVal = rootPreferences().node(path);
        }

        return retVal;
    }

    //
    // Private Method
    //

    private void _init(Window window, Preferences prefs) {
        _rootPrefs = prefs;
        _window = window;

        // XXX: The window has to have a name for this to work properly
        setPreferences(createWindowPreferences());
    }
} // End class MOWindowPreferences
