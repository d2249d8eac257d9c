package com.dalnefen.app;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
* The class MOWindowMenuManager maintains the application's window
* menu, keeping one menu item for each tracked window.
* 
*/
public class MOWindowMenuManager implements MOResponderMessageConstants {
    //
    // Fields
    //

    private JMenu _lastWindowMenu;
    private MOMenuManager _menuManager;
    private _MOWMMPropertyChangeListener _propertyChangeListener;
    private MOResponderContext _responderContext;
    /**
     * Insertion-ordered, so a rebuilt menu lists windows in the order they were first added.
     */
    private Map _windowInfos = new LinkedHashMap();
    static Class awtFrameClass;

    //
    // Constructors
    //

    /**
    * Designated initializer.
    */
    public MOWindowMenuManager(MOResponderContext responderContext,
            MOMenuManager menuManager) {
        super();

        _init(responderContext, menuManager);
    }

    //
    // Accessors
    //

    public MOResponderContext responderContext() {
        return _responderContext;
    }

    public MOMenuManager menuManager() {
        return _menuManager;
    }

    //
    // Managing The Window Menu
    //

    public JMenu getWindowMenu() {
        // When the menu manager supplies a different menu object, that menu is refilled from
        // _windowInfos; the old menu is not emptied.
        JMenu retVal = menuManager().getWindowMenu();

        // See if the window menu has changed
        if (retVal != _lastWindowMenu) {
            // A new window menu was set; fill it with the known windows.
            
            _lastWindowMenu = retVal;
            
            if (retVal != null)
                configureMenuForWindows(retVal);
        }

        return retVal;
    }

    /**
    * Returns all windows that have an item in the window menu.
    * 
    * See also: MOWindowManager.windows()
    */
    public Window[] getWindows() {
        return (Window[]) _windowInfos.keySet()
                                            .toArray(new Window[0]);
    }

    /**
    * Adds the given window to the window menu.
    */
    public void addWindow(Window window) {
        JMenu winMenu = getWindowMenu();

        // A window is added only once, and nothing is recorded while there is no window menu, so
        // windows that come to the front before a menu exists never get an item.
        if ((winMenu != null) && (window != null) &&
                (_windowInfos.get(window) == null)) {
            _MOWMMWindowMenuItemInfo info = new _MOWMMWindowMenuItemInfo(responderContext(),
                                                window);
        
            // Add the menu item for this window
            winMenu.add(info.getMenuItem());
            
            // Listen for changes to the window name
            window.addPropertyChangeListener(_propertyChangeListener);
            
            _windowInfos.put(window, info);
        }
    }

    /**
    * Removes the given window from the window menu.
    */
    public void removeWindow(Window window) {
        JMenu winMenu = getWindowMenu();

        // With no window menu, nothing is removed and the window keeps its entry and title
        // listener.
        if (winMenu != null) {
            _MOWMMWindowMenuItemInfo item = (_MOWMMWindowMenuItemInfo) _windowInfos.get(window);
        
            if (item != null) {
                _windowInfos.remove(window);
        
                window.removePropertyChangeListener(_propertyChangeListener);
                winMenu.remove(item.getMenuItem());
            }
        }
    }

    /**
    * Updates the menu item that brings the given window to
    * the front. This method should be called whenever window's
    * name changes.
    */
    public void updateMenuItemForWindow(Window window) {
        if (window != null) {
            _MOWMMWindowMenuItemInfo item = (_MOWMMWindowMenuItemInfo) _windowInfos.get(window);
            
            if (item != null) {
                JMenuItem mItem = item.getMenuItem();
            
                // The menu items are named by the hash code of the
                // Window object they bring to the front.
            
                // Update the title
                mItem.setText(item.getWindowTitle());
            
                JMenu menu = getWindowMenu();
                // Could probably use getComponent() and getComponentCount()
                Component[] allItems = menu.getMenuComponents();
                // Removing the item and inserting it again at the same index makes the menu pick
                // up the new title text.
                int index = Arrays.asList(allItems).indexOf(mItem);
            
                // Reposition this item on the menu
                if (index >= 0) {
                    menu.remove(mItem);
                    menu.insert(mItem, index);
                }
            }
        }
    }

    //
    // Private Method
    //

    protected void configureMenuForWindows(JMenu windowMenu) {
        // Add all windows that have already been configured
        
        // Put a separator between any other menu items,
        // and the window menu
        windowMenu.add(new MOSharedJSeparator());

        // getWindows follows map order, so every key has an item here and the cast never sees a
        // missing entry.
        Window[] windows = getWindows();

        for (int i = 0; i < windows.length; i++) {
            _MOWMMWindowMenuItemInfo item = (_MOWMMWindowMenuItemInfo) _windowInfos.get(windows[i]);
        
            // Add the menu item for this window.
            windowMenu.add(item.getMenuItem());
        }
    }

    private void _init(MOResponderContext context, MOMenuManager mMgr) {
        _propertyChangeListener = new _MOWMMPropertyChangeListener();
        _responderContext = context;
        _menuManager = mMgr;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    //
    // Inner Classes
    //

    /**
    * MOWMMWindowMenuItemInfo keeps track fo:
    * 
    * - A menu item that brings a window the front
    * - A "hash code" name for that menu item
    */
    private static class _MOWMMWindowMenuItemInfo {
        // Fields
        private JMenuItem _menuItem;
        private MOResponderContext _responderContext;
        private Window _window;

        // Constructor

        /**
        * Designated initializer.
        */
        public _MOWMMWindowMenuItemInfo(MOResponderContext context,
                Window window) {
            super();

            _responderContext = context;
            _window = window;
        }

        // Accessors

        public MOResponderContext responderContext() {
            return _responderContext;
        }

        public Window window() {
            return _window;
        }

        public String getWindowName() {
            // Matches the hash-code naming of items; two windows with the same hash code would get
            // the same item name.
            return Integer.toString(window().hashCode());
        }

        public String getWindowTitle() {
            // Only Frames have a title; any other window shows "?".
            String retVal = "?";
            Window win = window();

            if ((awtFrameClass == null ? (awtFrameClass = loadClass("java.awt.Frame")) : awtFrameClass).isInstance(win))
                retVal = ((Frame) win).getTitle();

            return retVal;
        }

        public JMenuItem getMenuItem() {
            if (_menuItem == null) {
                // Create the menu item.
                MOResponderAction action = new MOResponderAction("bringSenderToFront",
                                        this);
            
                MOSharedJMenuItem mItem = new MOSharedJMenuItem();
            
                mItem.setAction(action);
                mItem.setName(getWindowName());
                mItem.setText(getWindowTitle());
            
                _menuItem = mItem;
            }
        
            return _menuItem;
        }

        /**
        * This message is sent to a response context when a window
        * is aclled through the shortcut window menu.
        * 
        * The message is accompanied by a Window argument.
        */
        public void bringSenderToFront(Object sender) {
            responderContext().passMessageFrom("bringSenderToFront",
                window());
        }
    } // End class _MOWMMWindowMenuItemInfo

    private class _MOWMMPropertyChangeListener
            implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent pe) {
            String property = pe.getPropertyName();

            // Only title changes matter; other window properties are ignored.
            if (property.equals("title"))
                updateMenuItemForWindow((Window) pe.getSource());
        }
    } // End class _MOWMMPropertyChangeListener
} // End class MOWindowMenuManager
