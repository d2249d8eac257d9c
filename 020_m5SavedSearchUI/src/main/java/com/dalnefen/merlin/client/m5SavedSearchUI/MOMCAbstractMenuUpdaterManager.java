package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOSharedJMenu;
import com.dalnefen.app.MOSharedJMenuBar;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.views.MOMCDynamicMenuUpdater;

import javax.swing.JMenu;

/**
 * Swaps a cloned copy of a shared menu into the menu bar while its updater fills it, then puts the
 * original back. Once terminated, every public entry point does nothing.
 */
public abstract class MOMCAbstractMenuUpdaterManager extends MOUIRealmOwner {
    private MOMCDynamicMenuUpdater _menuUpdater;
    private boolean _isTerminated;
    private JMenu _originalMenu, _managedUpdaterMenu;
    private String[] _pathToMenu;
    private String _firstResponderMessage;

    public MOMCAbstractMenuUpdaterManager(MOUIRealm uiRealm, 
                                          String[] pathToMenu,
                                          String firstResponderMessage) {
        super(uiRealm);
        _init(pathToMenu, firstResponderMessage);
    }
    public abstract MOMCDynamicMenuUpdater createDynamicMenuUpdater();
    // ordered array of strings that can be passed to _menuBar.getMenuWithName() ,
    // -- see MOMCDynamicMenuUpdater#getPathToMenu
    public String[] getPathToMenu() {
        return _pathToMenu;
    }
    // message to send to first responder to cause search
    public String getFirstResponderMessage() {
        return _firstResponderMessage;
    }
    // lazily creates the menu updater
    public MOMCDynamicMenuUpdater getMenuUpdater() {
        if (_menuUpdater==null) {
            _menuUpdater = createDynamicMenuUpdater();
        }
        return _menuUpdater;
    }
    // this will be set as the menu of the menu updater and
    // in response to menu selections, the menu itself will be
    // swapped out of the menu bar, and set to this menu to prevent
    // a re-draw while menu specific templates are expanded into
    // the menu.
    // This instance is a non-shared menu that's cloned from the original menu
    public JMenu getManagedUpdaterMenu() {
        if (_managedUpdaterMenu==null) {
            JMenu orgMenu = getOriginalUpdaterMenu();            
            _managedUpdaterMenu = cloneMenu((MOSharedJMenu)orgMenu);
            if (_managedUpdaterMenu==null)
                _managedUpdaterMenu = orgMenu; // really only for debugging, otherwise should never happen
        }
        return _managedUpdaterMenu;
    }
    // call this method prior to presenting menu to make sure the menu items belonging to menu mgr
    // are live. This is inherently fragile, but works.
    public void activateUpdaterMenu() {
        if (!_isTerminated) {
            // The updater must point at the managed clone before it is swapped in, so template
            // expansion writes into the menu being shown.
            getMenuUpdater().setMenu(getManagedUpdaterMenu());
            MOSharedJMenu
                managedMenu = (MOSharedJMenu)getManagedUpdaterMenu();
            _replaceMenuWith(managedMenu);
        }
    }
    public void deactivateUpdaterMenu() {
        if (!_isTerminated)
            if (getDisplayedMenu() == getManagedUpdaterMenu()) {
                _replaceMenuWith(getOriginalUpdaterMenu());
            }
    }
    public MOSharedJMenu cloneMenu(MOSharedJMenu menu) {
        try {
            // On CloneNotSupportedException this returns null, and both lazy getters fall back to
            // the uncloned menu.
            return (MOSharedJMenu)menu.clone();
        } catch (CloneNotSupportedException cne) {
            cne.printStackTrace();
            return null;
        }
    }
    public void terminate() {
        if (!_isTerminated) {
            // Deactivation has to run before the fields are cleared, because it needs the original
            // menu to restore the bar.
            deactivateUpdaterMenu();
            if (_menuUpdater!=null) {
                _menuUpdater.setMenu(null);
            }
            // this should be unnecessary because the clone setup should fail
            // but just in case..
            _menuUpdater = null;
            _managedUpdaterMenu = null;
            _originalMenu = null;
            _isTerminated = true;
        }
    }
    protected JMenu getDisplayedMenu() {
        String[] path = getPathToMenu();
        // The full path length addresses the menu itself. Callers pass length minus one to get its
        // parent.
        JMenu retVal = getMenuAtPath(path, path.length);
        return retVal;
    }
    protected JMenu getMenuAtPath(String[] path, int pathLen) {
        // A pathLen of 0 or longer than the path returns null instead of indexing out of range. A
        // single-element path resolves straight from the menu bar.
        if ((path.length>=pathLen) && (pathLen>=1)) {
            MOSharedJMenuBar
                menuBar = uiRealm().menuManager().sharedMenuBar();
            JMenu menu = (MOSharedJMenu)menuBar.getMenuWithName(path[0]);
            int index = 1;
            // A missing name at any level ends the walk with null. Each intermediate item is cast
            // to a menu, so every non-final path element must name a submenu.
            while ((menu!=null) && (index<pathLen)) {
                menu = (JMenu)((MOSharedJMenu)menu).getMenuItemWithName(path[index]);
                index++;
            }
            return menu;
        }
        return null;
    }
    // make a non-shared clone of actual menu item in order to use it as a base for modifying the menu,
    // on the fly. The user data from the menu items in the shared menu are used to connect the menu
    protected JMenu getOriginalUpdaterMenu() {
        // The first call captures whatever is displayed at that moment. If this runs after
        // activation, the "original" would be the managed clone.
        if (_originalMenu==null) {
            JMenu curMenu = getDisplayedMenu();
            _originalMenu = cloneMenu((MOSharedJMenu)curMenu);
            if (_originalMenu==null)
                _originalMenu = curMenu; // really only for debugging, otherwise should never happen
        }
        return _originalMenu;
    }
    private void _init(String[] pathToMenu, String firstResponderMessage) {
        _pathToMenu = pathToMenu;
        _firstResponderMessage = firstResponderMessage;
    }
    /**
     * The parent is found with path.length-1, so a one-element path gives a null parent and
     * nothing is swapped.
     */
    private void _replaceMenuWith(JMenu replaceWith) {
        String[] path = getPathToMenu();
        JMenu
            parentMenu = getMenuAtPath(path, path.length-1);
        if (parentMenu==null) // should never happen
            return;
        JMenu curMenu = getDisplayedMenu();
        // Removing and adding the same instance would be pointless, so an already displayed
        // replacement is left alone.
        if (replaceWith != curMenu) {
            int
                menuIndex = // nasty mix of swing & windows conventions
                ((MOJMenu)parentMenu).getComponentIndex(curMenu);
            parentMenu.remove(curMenu);
            parentMenu.add(replaceWith, menuIndex);
        }
    }

} // end of MOMCAbstractMenuUpdaterManager abstract class
