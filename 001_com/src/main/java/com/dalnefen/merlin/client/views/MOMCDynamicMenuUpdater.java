package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOSharedJMenuItem;
import com.dalnefen.app.MOSharedJSeparator;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.Component;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Dynamically populates a menu (JMenu) with items representing objects,
 * each of which sends a first responder message within a user
 * interface realm (MOUIRealm) when selected.
 */
public abstract class MOMCDynamicMenuUpdater extends MOUIRealmOwner {


    /**
     * Initializes the dynamic menu updater with <i>uiRealm</i> and
     * <i>firstResponderMessage</i>, the first responder message sent
     * when a menu item is selected.
     * @see MOUIRealm
     */
    public MOMCDynamicMenuUpdater(MOUIRealm uiRealm, String firstResponderMessage) {
        super(uiRealm);
        _init(firstResponderMessage);
    }


    /** The first responder message associated with a selected menu item. */
    public String firstResponderMessage() {
        return _firstResponderMessage;
    }


    /** Creates the menu item action if necessary. */
    public Action menuItemAction() {
        // Built lazily and then reused, so every item configured by this updater shares one
        // action; the message and responder context are read only on the first call.
        if (_menuItemAction == null) {
            _menuItemAction = new MOFirstResponderAction(firstResponderMessage(), uiRealm().responderContext());
        }
        return _menuItemAction;
    }


    /** The menu whose items will be modified. */
    public JMenu getMenu() {
        return _menu;
    }


    /** Sets the menu whose items will be modified. */
    public void setMenu(JMenu menu) {
        // Setting the same menu again does nothing, so it neither clears nor repopulates it.
        // Switching menus first removes this updater's items from the old menu, then populates the
        // new one.
        if (menu != _menu) {
            if (_menu != null) {
                removePopulatedMenuItemsForMenu(_menu);
            }
            _menu = menu;
            if (menu != null) {
                populateMenu();
            }
        }
    }


    /**
     * The JMenuItem that represents the
     * object <i>objectBeingRepresented</i>.
     */
    public JMenuItem menuItemForObject(Object objectBeingRepresented) {
        // Returns null when no item has been added for the object. A second item added for an
        // equal object replaces the earlier one here.
        return (JMenuItem) _menuItemsByObject.get(objectBeingRepresented);
    }


    /** The object associated to the menu item <i>menuItem</i>. */
    public Object objectForMenuItem(JMenuItem menuItem) {
        // Objects are found through the item's name, not its text, so an item with no name or an
        // unknown name yields null.
        String name = menuItem.getName();
        return _objectsByTitle.get(name);
    }


    /**
     * Populates the menu with <i>items</i>
     * if a menu is set.
     */
    public void populateWithItems(Object[] items) {
        JMenu menu = getMenu();
        if (menu != null) {
            // Earlier items from this updater are removed before a separator is considered, so the
            // separator test sees only items this updater did not add.
            removePopulatedMenuItemsForMenu(menu);
            addMenuSeparatorIfNeeded(menu);
            populateWithItemsForMenu(items, getMenu());
        }
    }


    /**
     * Populates the menu from an application
     * defined source of menu items.
     */
    public abstract void populateMenu();


    /**
     * Adds <i>item</i>, which represents <i>obj</i>,
     * to <i>menu</i>.
     */
    protected void addMenuItem(JMenu menu, JMenuItem item, Object obj) {
        // A null menu makes this a no-op: the item is neither added nor recorded in either map.
        if (menu != null) {
            menu.add(item);
            addPopulatedItemForMenu(item, menu);
            _objectsByTitle.put(item.getName(), obj);
            _menuItemsByObject.put(obj, item);
        }
    }


    /**
     * Adds a separator only when the menu already has components and the last one is not a
     * separator. An empty menu never gets a leading separator, and repeated calls never stack
     * separators.
     */
    protected void addMenuSeparatorIfNeeded(JMenu menu) {
        if (menu != null) {
            int itemCount = menu.getMenuComponentCount();
            if (itemCount > 0) {
                Component lastItem = menu.getMenuComponent(itemCount - 1);
                if (!(JSeparator.class.isInstance(lastItem))) {
                    menu.add(new MOSharedJSeparator());
                }
            }
        }
    }


    /**
     * Sets the action before the text, because setting an action copies its name into the item's
     * text; setting the text afterwards makes the title win.
     */
    protected JMenuItem configureNewItem(JMenuItem item, String title, String name) {
        item.setAction(menuItemAction());
        item.setText(title);
        item.setName(name);
        return item;
    }


    /**
     * Creates a new menu item which is initially not associated
     * with an object, nor with a menu.
     * Subclasses may wish to override this method to provide custom menu items.
     */
    protected JMenuItem createMenuItem() {
        return new MOSharedJMenuItem();
    }


    /** Creates and returns a JMenuItem representing object. */
    protected JMenuItem createMenuItemForObject(Object obj, JMenu menu) {
        JMenuItem retVal = null;
        // A toString() that returns null becomes an empty title rather than failing in hashCode
        // below.
        String title = obj.toString();
        if (title == null) {
            title = "";
        }
        retVal = createMenuItem();
        // the item's name is derived from its title and the menu's text
        String menuText = menu.getText();
        // The name is the title's hash XOR the menu text's hash, followed by a sequence number so
        // that each item created by this updater gets a distinct name. A menu with null text
        // throws here.
        int id = title.hashCode() ^ menuText.hashCode();
        retVal = configureNewItem(retVal, title, (new Integer(id)).toString() + "." + (_itemSequence++));

        return retVal;
    }


    /**
     * Populates <i>menu</i> with the JMenuItems
     * which respresent <i>items</i>.
     */
    protected void populateWithItemsForMenu(Object[] items, JMenu menu) {
        int i;

        if (menu != null) {
            // Items are added in array order. A null element throws in createMenuItemForObject,
            // and a null array throws here.
            for (i = 0; i < items.length; i++) {
                addMenuItem(menu, createMenuItemForObject(items[i], menu), items[i]);
            }
        }
    }


    /**
     * Removes <i>item</i> and the object it represents
     * from <i>menu</i>.
     */
    protected void removeMenuItem(JMenu menu, JMenuItem item) {
        if (menu != null) {
            // A nested menu is emptied of this updater's items first, so its children are not left
            // behind in the tracking maps.
            if (JMenu.class.isInstance(item)) {
                removePopulatedMenuItemsForMenu((JMenu)item);
            }
            item.setAction(null);
            menu.remove(item);

            // The object has to be looked up by name before the name entry is removed below;
            // reversing these two steps would leave a stale object-to-item entry.
            _menuItemsByObject.remove(objectForMenuItem(item));
            removePopulatedItemForMenu(item, menu);
            _objectsByTitle.remove(item.getName());
        }
    }


    /**
     * Removes all of the menu items from <i>menu</i>
     * that this menu updater created.
     */
    protected void removePopulatedMenuItemsForMenu(JMenu menu) {
        // Works on a copied array, because removeMenuItem changes the tracked list while this loop
        // runs.
        Component[] items = getPopulatedMenuItemsForMenu(menu);
        JMenuItem item;
        int i;

        for (i = 0; i < items.length; i++) {
            item = (JMenuItem) items[i];
            removeMenuItem(menu, item);
        }
    }


    // Initializes the instance
    private void _init(String firstResponderMessage) {
        _firstResponderMessage = firstResponderMessage;
    }


    // Adds item to the keyed array of menuItems
    private void addPopulatedItemForMenu(JMenuItem item, JMenu menu) {
        Map itemListByMenu = _itemsByMenu;
        // Menus are keys of a weak map, so a list disappears once its menu is no longer referenced
        // elsewhere.
        List itemList = (List) (itemListByMenu.get(menu));

        if (itemList == null) {
            itemList = new LinkedList();
            itemListByMenu.put(menu, itemList);
        }

        // removing first makes sure the item isn't listed twice
        itemList.remove(item);
        itemList.add(item);
    }


    // Returns the menu items which this menu updater has
    // created for menu
    private Component[] getPopulatedMenuItemsForMenu(JMenu menu) {
        Map itemListByMenu = _itemsByMenu;
        List itemList = (List) (itemListByMenu.get(menu));

        if (itemList != null) {
            // Returns a snapshot copy, so callers may change the tracked list while iterating over
            // it.
            return (Component[]) itemList.toArray(new Component[itemList.size()]);
        }

        return new Component[0];
    }


    // gets rid of item from itemsByMenu's array
    private void removePopulatedItemForMenu(JMenuItem item, JMenu menu) {
        Map itemListByMenu = _itemsByMenu;
        List itemList = (List) (itemListByMenu.get(menu));

        if (itemList != null) {
            itemList.remove(item);
            // An empty list is dropped, so the map holds only menus that still have items from
            // this updater.
            if (itemList.size() == 0) {
                itemListByMenu.remove(menu);
            }
        }
    }


    // Keyed by menu: group of menu items which this menu updater has populated directly.
    private Map _itemsByMenu = new WeakHashMap(10);

    private JMenu _menu;

    // the first responder message associated with an action
    // to perform on the selected viewed object
    private String _firstResponderMessage;

    // action performed on selected object
    private Action _menuItemAction;

    // sequence number appended to each created menu item's name
    private int _itemSequence;

    // maps each represented object to its menu item
    private Map _menuItemsByObject = new HashMap(5);

    // used to translate back from each menu item's name
    // to the respective object
    private Map _objectsByTitle = new HashMap(5);
}
