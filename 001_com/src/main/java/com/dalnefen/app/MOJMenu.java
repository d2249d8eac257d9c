/*
 * Swing menu whose adds and removals all pass through addImpl and remove(int) into two hooks. On
 * each add, item texts are padded with trailing spaces to a shared width of at least 20
 * characters, and on each removal they are cut back. An activation flag is ANDed into isEnabled
 * and pushed down to child components that support it. Selecting the menu triggers
 * validateMenuItem, which asks the menu's action and every integrating child to evaluate their
 * enabled state. Equality and hashing go by component name, with the parent also compared.
 */
package com.dalnefen.app;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class MOJMenu extends JMenu implements MOMenuIntegrationInterface, MOMenuActivationInterface {
/**
 * Searches the given menu's components in order for the first whose name equals name, and returns
 * null when none matches. name must not be null, since equals is called on it.
 */
public static Component getMenuComponentWithName(JMenu menu, String name) {
    Component retVal = null;
    int compCount = menu.getMenuComponentCount();
    for (int i = 0; retVal == null && i < compCount; ++i) {
        Component comp = menu.getMenuComponent(i);
        if (name.equals(comp.getName()))
            retVal = comp;
    }
    return retVal;
}

public MOJMenu() {super(); _init();} 
public MOJMenu(Action a) {super(a); _init();}
public MOJMenu(String s) {super(s); _init();}
public MOJMenu(String s, boolean b) {super(s, b); _init();}

/**
 * Like the static lookup, but only JMenuItem children are considered, and the loop stops at the
 * first match.
 */
public JMenuItem getMenuItemWithName(String name) {
    JMenuItem retVal = null;
    Component[] comps = getMenuComponents();
    for (int i = 0; i < comps.length && retVal == null; ++i) {
        if (JMenuItem.class.isInstance(comps[i])) {
            JMenuItem menuItem = (JMenuItem)comps[i];
            if (name.equals(menuItem.getName()))
                retVal = menuItem;
        }
    }
    return retVal;
}
/**
 * Matches with equals rather than identity, so for items whose equals compares names or actions,
 * the index of the first equal component is returned; -1 when none matches.
 */
public int getComponentIndex(Component comp) {
    int retVal = -1;
    Component[] comps = getMenuComponents();
    for (int i = 0; i < comps.length && retVal < 0; ++i) {
        if (comps[i].equals(comp))
            retVal = i;
    }
    return retVal;
}

/**
 * Integrating children are disposed before they are removed, and the action is cleared last.
 * removeAll goes through remove(0), so each removal also passes through the shrink hook.
 */
public void dispose() {
    Component[] comps = getMenuComponents();
    for (int i = 0; i < comps.length; ++i)
        if (MOMenuIntegrationInterface.class.isInstance(comps[i])) {
            ((MOMenuIntegrationInterface)comps[i]).dispose();
        }
    removeAll();
    setAction(null);
}

/**
 * Any pending background validation for this menu is cancelled first, so it does not run again
 * after this direct pass. The enabled result of the action is not used here. Each integrating
 * child then validates itself, which recurses through submenus.
 */
public void validateMenuItem() {
    MOBackgroundMenuItemValidator.sharedValidator().cancelValidationItem(this);
    Action action = getAction();
    if (action != null) {
        if (MOResponderAction.class.isInstance(action)) 
            ((MOResponderAction)action).isEnabled(this);
        else
            action.isEnabled();
    }
    int count = getMenuComponentCount();
    for (int i=0; i<count; i++) {
        Component comp;
        comp = getMenuComponent(i);
        if (MOMenuIntegrationInterface.class.isInstance(comp))
            ((MOMenuIntegrationInterface)comp).validateMenuItem();
    }
}
public boolean isMenuItemActive() {return _isActive;}
/**
 * Only a real change fires "menuItemActivation" and is passed to children that implement the
 * activation interface, so repeated calls with the same flag do nothing.
 */
public void setMenuItemActive(boolean flag) {

    if (flag != _isActive)    {
        boolean oldValue = _isActive;
        _isActive = flag;
        firePropertyChange("menuItemActivation", oldValue, flag);
        Component [] menuComps = getMenuComponents();
        for (int i=0;i<menuComps.length;i++) 
            if(MOMenuActivationInterface.class.isInstance(menuComps[i]))
                ((MOMenuActivationInterface)menuComps[i]).setMenuItemActive(flag);        
    }

}

/**
 * Every add and insert overload funnels into addImpl with no constraints, and -1 means append at
 * the end.
 */
public Component add(Component c) {addImpl(c, null, -1); return c;}
public Component add(Component c, int index) {addImpl(c, null, index); return c;}
public JMenuItem add(JMenuItem menuItem) {addImpl(menuItem, null, -1); return menuItem;}
public JMenuItem insert(JMenuItem menuItem, int index) {addImpl(menuItem, null, index); return menuItem;}

/**
 * Consistent with equals, because equal menus share a name and so share its hash; unnamed menus
 * hash to 0.
 */
public int hashCode() {
    String name = getName();
    if (name != null)
        return name.hashCode();
    return 0;
}
/**
 * Two menus are equal when their names are equal or both null, and their parents are equal or both
 * null. Any JMenu may be compared, not only this class.
 */
public boolean equals(Object other) {
    boolean retVal = other == this;
    if (!retVal && JMenu.class.isInstance(other)) {
        String name = getName();
        String oName = ((JMenu)other).getName();
        if (name != null) {
            retVal = name.equals(oName);
        } else {
            retVal = name == oName;
        }
        if (retVal) {
            Container parent = getParent();
            Container oParent = ((JMenu)other).getParent();
            if (parent != null) {
                retVal = retVal && parent.equals(oParent);
            } else {
                retVal = retVal && parent == oParent;
            }
        }
    }
    return retVal;
}
/**
 * The menu counts as enabled only when Swing enables it and its activation flag is set.
 */
public boolean isEnabled() {
    return super.isEnabled() && isMenuItemActive();
}
public void remove(JMenuItem c) {
    remove((Component)c);
}
/**
 * Uses identity rather than equals, because equals here compares names and could pick out a
 * different item with the same name. Does nothing when c is not a child.
 */
public void remove(Component c) {
    Component[] comps = getMenuComponents();
    int index = -1;
    for (int i = 0; index < 0 && i < comps.length; ++i) {
        if (comps[i] == c) {
            index = i;
        }
    }
    if (index >= 0) {
        remove(index);
    }
}
/**
 * All removals end here, so the shrink hook runs after every one.
 */
public void remove(int pos) {
    Component comp = getMenuComponent(pos);
    menuObjectWasRemovedAtIndex(comp, pos);
}
/**
 * Removes from the front until the menu is empty, so each child passes through remove(int) and the
 * shrink hook.
 */
public void removeAll() {
    while (getMenuComponentCount() > 0) {
        remove(0);
    }
}
// Uses the text as the component name when no name has been set.
public void setText(String text) {
    String name = getName();
    if (name == null || name.length() == 0) {
        setName(text);
    }
    super.setText(text);
}

/**
 * super.add places the component in JMenu's popup menu and does not come back through this class's
 * addImpl, so there is no recursion.
 */
protected void menuObjectWasAddedAtIndex (Component menuObj, int  index) {
    super.add(menuObj, index);
    stretchMenuItems();
}
protected void menuObjectWasRemovedAtIndex (Component menuObj, int  index) {
    super.remove(index);
    shrinkMenuItems();
}

/**
 * Floor for the padded width: even when every text is shorter, items are padded to 20 characters.
 */
protected int minimumMenuItemLength() {return 20;}

protected void shrinkMenuItems() {
    Component [] items = getMenuComponents();
    int longestItemLen = minimumMenuItemLength();
    int i;
    // find the longest menu item and shrink menu items longer than that value.
    for (i=0;i<items.length;i++) {
        if (JMenuItem.class.isInstance(items[i])) {
            JMenuItem item = (JMenuItem) items[i];
            String text = item.getText();
            if (text != null) {
                StringBuffer itemName = new StringBuffer(text);
                int len = itemName.length();
                int j;
                // Remove the extra whitespace.
                for (j = len-1; j>=0;j--) {
                    if (itemName.charAt(j) == 0x20)
                        continue;
                    break;
                }
                if (++j > longestItemLen) longestItemLen = j;
            }
        }
    }
    // Now remove the characters off the ends of the string
    for (i=0; i<items.length;i++) {
        if (JMenuItem.class.isInstance(items[i])) {
            JMenuItem item = (JMenuItem) items[i];
            String itemName = item.getText();
            if (itemName != null) {
                int len = itemName.length();
                // Example: "Open" was padded to 23 characters next to a 23-character item that has
                // now been removed. Its trimmed length is 4, so the longest length stays at the
                // floor of 20, and "Open" is cut to 20 characters (4 letters and 16 spaces).
                if (len > longestItemLen) {
                    item.setText(itemName.substring(0, longestItemLen));
                }
            }
        }
    }
}
/**
 * Pads each JMenuItem's text with trailing spaces to the greater of the longest text length and
 * the floor. A null text is treated as empty and becomes all spaces. Example: "Open" and a
 * 23-character label both end up 23 characters long.
 */
protected void stretchMenuItems() {
    Component [] items = getMenuComponents();
    int longestItemLen = minimumMenuItemLength();
    for (int i=0; i<items.length;i++) {
        if (JMenuItem.class.isInstance(items[i])) {
            JMenuItem item = (JMenuItem) items[i];
            int len = 0;
            if ((item != null) && (item.getText() != null))
                len = item.getText().length();
            if (len > longestItemLen)
                longestItemLen = len;
        }
    }
    for (int i=0; i<items.length;i++) {
        if (JMenuItem.class.isInstance(items[i])) {
            JMenuItem item = (JMenuItem) items[i];
            String itemName = item.getText();
            itemName = (itemName == null) ? "" : itemName;
            int len = itemName.length();
            StringBuffer  strBuff = new StringBuffer(itemName);
            for (int padding = longestItemLen - len; padding >0; padding--) {
                strBuff.append(' ');
            }
            item.setText(strBuff.toString());
        }		
    }
}

/**
 * Overriding addImpl also catches additions made through Container's add methods and routes them
 * into the add hook.
 */
protected void addImpl(Component menuObj, Object constraints, int index) {
    menuObjectWasAddedAtIndex(menuObj, index);
}

/**
 * Every constructor calls this after super, so each instance registers the listener that validates
 * on selection.
 */
private void _init() {
    ++_allocCount;
    this.addMenuListener(new _MOJMMenuListener());
}

private boolean _isActive = true;
    private static int _allocCount = 0;
    private static int _freeCount = 0;

    private class _MOJMMenuListener implements MenuListener {

public void menuCanceled(MenuEvent me) {
    // Ignore
}

public void menuDeselected(MenuEvent me) {
    // Ignore
}

/**
 * Opening the menu validates its action and the whole tree of integrating children.
 */
public void menuSelected(MenuEvent me) {
    validateMenuItem();
}
        
    }
}
