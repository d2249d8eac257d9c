/*
 * Replaces a menu in the shared menu bar with a private copy whose items are refilled from a
 * parameter template model. ControllerResources finds a menu by a path of names and clones it
 * once, leaving out items bound to one responder message. It also keeps a second copy of that
 * clone. activate puts the clone where the same-titled menu sat under a parent, and deactivate
 * puts the copy there instead. The outer updater listens to its model and repopulates its menu
 * with the ordered templates on each create, delete or transform event, and takes its populated
 * items out when the model is swapped.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOMenuActivationInterface;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOSharedJMenu;
import com.dalnefen.app.MOSharedJMenuBar;
import com.dalnefen.app.MOSharedJMenuItem;
import com.dalnefen.app.MOSharedJSeparator;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class MOMCParameterTemplateMenuUpdater extends MOMCDynamicMenuUpdater {

    /**
     * Owns the cloned target menu, its spare copy, the parent it was last placed in, and one
     * lazily built updater tied to the template model.
     */
    public static class ControllerResources extends MOUIRealmOwner {

        /**
         * getTemplateMenuUpdater runs here, so the menu path is resolved and cloned while the
         * shared menu bar is read at construction time.
         */
        public ControllerResources(MOUIRealm uiRealm, MOMCParameterTemplateModel templateModel, String[] menuPathNames, String responderMessage) {
            super(uiRealm);
            _menuPath = menuPathNames;
            _templateModel = templateModel;
            _responderMessage = responderMessage;
            getTemplateMenuUpdater();
        }

        /**
         * Puts the spare copy back into the last parent before the updater drops its model and
         * menu; if never activated, _lastParentMenu is null and deactivate returns at once.
         */
        public void dispose() {
            deactivate(_lastParentMenu);
            getTemplateMenuUpdater().dispose();
        }

        /**
         * Swaps the clone in for the child of parentMenu whose trimmed title matches; a clone that
         * already has a parent is left alone, so repeated calls are harmless.
         */
        public void activate(JComponent parentMenu) {
            if (parentMenu == null) { return; }
            JMenu targetMenu = _getTargetMenu();
            if (targetMenu.getParent() != null) {
                // already activated
                return;
            }
            // The index is found before removal so the clone lands in the exact slot the old menu
            // held, e.g. slot 2 of [File, Edit, Templates, Help].
            int idx = _findIndexOfItem(parentMenu,targetMenu);
            if (idx < 0) { return; }
            boolean isMenu = (parentMenu instanceof JMenu);
            parentMenu.remove(isMenu ? (JMenuItem)((JMenu)parentMenu).getMenuComponent(idx) : parentMenu.getComponent(idx));
            // Out of the parent, the target missed the parent's activation changes (a sheet
            // turning the menu bar off and on); it takes the parent's state back.
            ((MOMenuActivationInterface)targetMenu).setMenuItemActive(((MOMenuActivationInterface)parentMenu).isMenuItemActive());
            parentMenu.add(targetMenu, idx);
            _lastParentMenu = parentMenu;
        }

        /**
         * Reverses activate: the clone is found by title, removed, and the spare copy fills its
         * slot; a clone with no parent means nothing to undo.
         */
        public void deactivate(JComponent parentMenu) {
            if (parentMenu == null) { return; }
            JMenu targetMenu = _getTargetMenu();
            if (targetMenu.getParent() == null) {
                // already deactivated
                return;
            }
            int idx = _findIndexOfItem(parentMenu,targetMenu);
            if (idx < 0) { return; }
            boolean isMenu = (parentMenu instanceof JMenu);
            parentMenu.remove(isMenu ? (JMenuItem)((JMenu)parentMenu).getMenuComponent(idx) : parentMenu.getComponent(idx));
            if (_emptyMenu != null) {
                // Like the target on activate, the copy takes the parent's activation state.
                ((MOMenuActivationInterface)_emptyMenu).setMenuItemActive(((MOMenuActivationInterface)parentMenu).isMenuItemActive());
                parentMenu.add(_emptyMenu, idx);
            }
            _lastParentMenu = null;
        }

		public MOMCParameterTemplateModel getTemplateModel() {
			return _templateModel;
		}

        /**
         * Builds the updater once and caches it, giving it the target clone as its menu so
         * populated items go into the clone, not the shared menu.
         */
        public MOMCParameterTemplateMenuUpdater getTemplateMenuUpdater() {
            MOMCParameterTemplateMenuUpdater menuUpdater = _menuUpdater;
            if (menuUpdater == null) {
                menuUpdater = new MOMCParameterTemplateMenuUpdater(uiRealm(),_responderMessage,getTemplateModel());
                menuUpdater.setMenu(_getTargetMenu());
                _menuUpdater = menuUpdater;
            }
            return menuUpdater;
        }

        private JMenu _cloneMenu(JMenu menu) { return _cloneMenu(menu,null); }
        /**
         * Copies titles, names, separators, submenus and plain items into new shared menu objects;
         * any other component kind is dropped.
         */
        private JMenu _cloneMenu(JMenu menu, String stripResponderMessage) {
            if (menu == null) { return menu; }
            JMenu retVal = new MOSharedJMenu();
            retVal.setText(menu.getText());
            retVal.setName(menu.getName());
            int count = menu.getMenuComponentCount();
            for (int i=0;i<count;i++) {
                Component item = menu.getMenuComponent(i);
                Component cloned;
                if (item instanceof JSeparator) {
                    cloned = new MOSharedJSeparator();
                } else if (item instanceof JMenu) {
                    // Nested menus are cloned with no strip message, so removal by message applies
                    // only to the top level.
                    cloned = _cloneMenu((JMenu)item);
                } else if (item instanceof JMenuItem) {
                    Action action = ((JMenuItem)item).getAction();
                    // For example, with items [A (message "x"), separator, B] and strip message
                    // "x", the clone holds [separator, B]; with a null strip message a non-null
                    // message never matches and all items are kept.
                    if ((action instanceof MOResponderAction) && ((MOResponderAction)action).message().equals(stripResponderMessage)) {
                        continue;
                    }
                    cloned = _cloneMenuItem((JMenuItem)item);
                } else {
                    cloned = null;
                }
                if (cloned != null) { retVal.add(cloned); }
            }
            return retVal;
        }

        private JMenuItem _cloneMenuItem(JMenuItem menuItem) {
            if (menuItem == null) { return null; }
            JMenuItem retVal = new MOSharedJMenuItem();
            // The clone reuses the source's Action object, so enabled state and firing follow the
            // same action as the shared item.
            retVal.setAction(menuItem.getAction());
            retVal.setName(menuItem.getName());
            retVal.setText(menuItem.getText());
            retVal.setAccelerator(menuItem.getAccelerator());
            return retVal;
        }

        /**
         * Returns the index of the first child that is a JMenu with the same trimmed title, or -1;
         * " Templates " matches "Templates", while a plain item with that title is skipped.
         */
        private int _findIndexOfItem(JComponent parentMenu, JMenuItem findItem) {
            String targetName = findItem.getText().trim();
            boolean isJMenu = (parentMenu instanceof JMenu);
            // A JMenu keeps its items in its popup, so its menu components are read rather than
            // its own children.
            int count = (isJMenu ? ((JMenu)parentMenu).getMenuComponentCount() : parentMenu.getComponentCount());
            for (int i=0;i<count;i++) {
                Component item = (isJMenu ? ((JMenu)parentMenu).getMenuComponent(i) : parentMenu.getComponent(i));
                if (item instanceof JMenu && ((JMenuItem)item).getText().trim().equals(targetName)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Walks the path: the first name is looked up on the menu bar, later names inside the menu
         * found so far; a step that reaches anything else ends with null.
         */
        private JMenu _getTargetMenu() {
            if (_targetMenu == null && _menuPath != null) {
                MOSharedJMenuBar mBar = uiRealm().root().menuManager().sharedMenuBar();
                String[] menuPath = _menuPath;
                Object menuElement = mBar;
                for (int i=0;i<menuPath.length;i++) {
                    String mName = menuPath[i];
                    if (menuElement instanceof MOSharedJMenuBar) {
                        menuElement = ((MOSharedJMenuBar)menuElement).getMenuWithName(mName);
                    } else if (menuElement instanceof MOSharedJMenu) {
                        menuElement = ((MOSharedJMenu)menuElement).getMenuItemWithName(mName);
                    } else {
                        menuElement = null;
                        break;
                    }
                }
                if (menuElement instanceof JMenu) {
                    // Only a menu result is cloned; the spare copy is made from the stripped clone
                    // before the updater receives it.
                    _targetMenu = _cloneMenu((JMenu)menuElement,_responderMessage);
                    _emptyMenu = _cloneMenu(_targetMenu);
                }
                // The path is cleared even when lookup fails, so the walk runs at most once and a
                // failed lookup leaves _targetMenu null for good.
                _menuPath = null;
            }
            return _targetMenu;
        }

        /**
         * Prints the menu tree to standard error, indenting four spaces per level, so level 2 gets
         * eight spaces and separators show as dashes.
         */
        private void _debugShowMenu(JComponent menu, int level) {
            if (level == 0) {
                System.err.println("MOMCParameterTemplateMenuUpdater.ControllerResources._debugShowMenu(): " + System.identityHashCode(menu));
            }
            String tabLevel = "";
            for (int i=0;i<level;i++) {
                tabLevel += "    ";
            }
            if (menu instanceof JMenu) {
                System.err.println(tabLevel + ((JMenuItem)menu).getText());
                int count = ((JMenu)menu).getMenuComponentCount();
                for (int i=0;i<count;i++) {
                    _debugShowMenu((JComponent)((JMenu)menu).getMenuComponent(i),level+1);
                }
            } else if (menu instanceof JMenuItem) {
                System.err.println(tabLevel + ((JMenuItem)menu).getText());
            } else if (menu instanceof JSeparator) {
                System.err.println(tabLevel + "----------");
            }
        }

        private int _instance;
        /**
         * Shared across all instances; the initializer gives each new object the next number.
         */
        private static int __nextInstanceNum = 0;

        private JMenu _targetMenu;
        private JMenuItem _emptyMenu;
        private JComponent _lastParentMenu;
        private String[] _menuPath;
        private MOMCParameterTemplateModel _templateModel;
        private MOMCParameterTemplateMenuUpdater _menuUpdater;
		private String _responderMessage;

        {
            _instance = __nextInstanceNum++;
        }
        
    }

    /**
     * Both constructors route through _init, which creates the listener before any model is
     * attached.
     */
    public MOMCParameterTemplateMenuUpdater(MOUIRealm uiRealm, String firstResponderMessage) { 
        super(uiRealm,firstResponderMessage);
        _init(null);
    }

    public MOMCParameterTemplateMenuUpdater(MOUIRealm uiRealm, String firstResponderMessage, MOMCParameterTemplateModel model) { 
        super(uiRealm,firstResponderMessage);
        _init(model);
    }

    /**
     * Detaching the model first removes populated items while the menu is still set, then clears
     * the menu.
     */
    public void dispose() {
        setParameterTemplateModel(null);
        setMenu(null);
    }

    public MOMCParameterTemplateModel parameterTemplateModel() { 
        return _parameterTemplateModel; 
    }

    /**
     * Same-model calls do nothing; on a change, the old model's items leave the current menu and
     * its listener is removed before the new model is listened to and loaded.
     */
    public void setParameterTemplateModel(MOMCParameterTemplateModel model) {
        if (model != _parameterTemplateModel) {
            if (_parameterTemplateModel != null) {
                JMenu menu = getMenu();
                if (menu != null) {
                    removePopulatedMenuItemsForMenu(menu);
                }
                _parameterTemplateModel.removeModelListener(_parameterTemplateModelListener);
            }
            _parameterTemplateModel = model;
            if (model != null) {
                model.addModelListener(_parameterTemplateModelListener);
                populateMenu();
            }
        }
    }

    /**
     * Does nothing without a model; otherwise fills the menu with the model's templates in their
     * given order.
     */
    public void populateMenu() {
        MOMCParameterTemplateModel model = parameterTemplateModel();
        if (model != null) {
            populateWithItems(model.orderedParameterTemplates());
        }
    }

   /**
    * Every model event triggers a full repopulate rather than an edit of single items.
    */
   private class _TemplateModelListener implements MOMCParameterTemplateModelListenerInterface {
        public void parameterTemplateWasCreated(MOMCParameterTemplateModelEvent evt) { _updateMenu(); }
        public void parameterTemplateWasDeleted(MOMCParameterTemplateModelEvent evt) { _updateMenu(); }
        public void parameterTemplateWasTransformed(MOMCParameterTemplateModelEvent evt) { _updateMenu(); }
        private void _updateMenu() { populateWithItems(parameterTemplateModel().orderedParameterTemplates()); }
   }

    /**
     * The listener must exist before setParameterTemplateModel, which registers it with the model.
     */
    private void _init(MOMCParameterTemplateModel model) {
        _parameterTemplateModelListener = new _TemplateModelListener();
        setParameterTemplateModel(model);
    }

    private MOMCParameterTemplateModel _parameterTemplateModel;
    private _TemplateModelListener _parameterTemplateModelListener;
}
