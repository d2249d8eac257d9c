/*
 * Menu separator that takes part in menu integration through dispose and validation methods that
 * do nothing. Its identity comes from its position: equals and hashCode look up the components
 * directly before and after it in its parent. A neighbouring separator counts as equal to any
 * other separator and adds nothing to the hash, which keeps hash and equality in step.
 */
package com.dalnefen.app;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JSeparator;

public class MOJSeparator extends JSeparator implements MOMenuIntegrationInterface {
public MOJSeparator() {super(); _init();}
public MOJSeparator(int orientation) {super(orientation); _init();}

public void dispose() {

}

public void validateMenuItem() {

}
/**
 * XOR of the neighbours' hashes, where missing neighbours and separators add 0. Example:
 * neighbours hashing to 5 and 3 give 6, and swapping them gives the same value.
 */
public int hashCode() {
    int retVal = 0;
    Component [] borderItems = getBeforeAndAfterItems(this);
    if (borderItems[0] != null) {
        retVal ^= _hashCodeForItem(borderItems[0]);
    }
    if (borderItems[1] != null) {
        retVal ^= _hashCodeForItem(borderItems[1]);
    }
    return retVal;
}

/**
 * Equal when the item before and the item after are pairwise equal, or null on both sides; a
 * neighbouring separator matches any neighbouring separator, as in hashCode. Moving
 * a separator changes its equality and hash.
 */
public boolean equals(Object other) {
    boolean retVal = this == other;
    if (!retVal && JSeparator.class.isInstance(other)) {
        Component[] myBorderItems = getBeforeAndAfterItems(this);
        Component[] yourBorderItems = getBeforeAndAfterItems((JSeparator)other);
        
        retVal = true;
        if (myBorderItems[0] != null) {
            retVal = retVal && _itemsEqual(myBorderItems[0], yourBorderItems[0]);
        } else {
            retVal = retVal && myBorderItems[0] == yourBorderItems[0];
        }
        if (retVal) { // Only do comparison if retVal == true.
            if (myBorderItems[1] != null) {
                retVal = retVal && _itemsEqual(myBorderItems[1], yourBorderItems[1]);
            } else {
                retVal = retVal && myBorderItems[1] == yourBorderItems[1];
            }
        }
    }
    return retVal;
}
// ============================================================================
// Utility code
// ============================================================================
protected Component[] getBeforeAndAfterItems(JSeparator separator) {
    Component[] retVal = new Component[2];
    Container parent = separator.getParent();
    if (parent != null) {
        Component [] children;
        int matchIndex = -1;
        if (JMenu.class.isInstance(parent))
            children = ((JMenu)parent).getMenuComponents();
        else
            children = parent.getComponents();
        for (int i = 0; i < children.length; ++i) {
            // Matches by identity because equals on a separator calls this method itself.
            if (children[i] == separator) {
                matchIndex = i;
                break;
            }
        }
        if (matchIndex >= 0) {
            // Try getting the one below
            if (matchIndex + 1 < children.length) {
                retVal[1] = children[matchIndex + 1];
            }
            // try getting the one above
            if (matchIndex - 1 >= 0) {
                retVal[0] = children[matchIndex - 1];
            }
        }
    }
    return retVal;
}
// ============================================================================
// private code
// ============================================================================
private void _init() {}
/**
 * mine must not be null; both callers check before calling.
 */
private boolean _itemsEqual(Component mine, Component yours) {
    if (mine instanceof MOJSeparator)
        return yours instanceof MOJSeparator;
    return mine.equals(yours);
}
/**
 * Returns 0 for separators to match _itemsEqual, where any separator equals any other.
 */
private int _hashCodeForItem(Component item) {
    if (item == null)
        return 0;
    if (item instanceof MOJSeparator)
        return 0;
    return item.hashCode();
}
}
