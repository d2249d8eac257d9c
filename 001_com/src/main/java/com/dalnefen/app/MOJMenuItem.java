/*
 * Menu item that revalidates its action on demand and logs a warning when that takes 25 ms or
 * longer. It combines an activation flag with Swing's enabled state. Equality compares action and
 * text, and setText also fills in the component name when none is set.
 */
package com.dalnefen.app;

import com.dalnefen.util.MOLogger;

import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class MOJMenuItem extends JMenuItem implements MOMenuIntegrationInterface, MOMenuActivationInterface {

public MOJMenuItem() {super(); _init();}
public MOJMenuItem(Action a) {super(a); _init();}
public MOJMenuItem(String s) {super(s); _init();}


public void dispose() {
    setAction(null);
}

public void validateMenuItem() {
    //
    // Normal approach is to always cancel the validation whenever an attempt is made.
    //
    MOBackgroundMenuItemValidator.sharedValidator().cancelValidationItem(this);
    Action action = getAction();
    if (action != null) {
        long startTime = System.currentTimeMillis();
        if (MOResponderAction.class.isInstance(action)) 
            ((MOResponderAction)action).isEnabled(this);
        else
            action.isEnabled();
        int elapsed = (int)(System.currentTimeMillis() - startTime);
        // Only the enabled check is timed. Example: a 30 ms check reaches the 25 ms limit and logs
        // the name, text and action.
        if (elapsed >= MAX_VALIDATE_MENU_ITEM_DELAY) {
            logger().warning("Long " + elapsed + "ms menu item validation (" + getName() + ", " + getText() + ") for: " + action.toString());
        }
    }
}

public boolean isMenuItemActive() {return _isActive;}
/**
 * Fires "menuItemActivation" only on a real change; an item has no children to pass it to.
 */
public void setMenuItemActive(boolean flag) {
    if (flag != _isActive) {
        boolean oldValue = _isActive;
        _isActive = flag;
        firePropertyChange("menuItemActivation", oldValue, flag);
    }
}

/**
 * Returns the hash of the name, or 0 when the item is unnamed.
 */
public int hashCode() {
    String name = getName();
    if (name != null)
        return name.hashCode();
    return 0;
}
/**
 * Equal when the actions are equal or both null, and the texts are equal or both null; any
 * JMenuItem may be compared.
 */
public boolean equals(Object other) {
    boolean retVal = other == this;
    if (!retVal && JMenuItem.class.isInstance(other)) {
        Action actionObj = getAction();
        
        JMenuItem oMenuItem = (JMenuItem)other;
        Action oActionObj = oMenuItem.getAction();
        if (actionObj != null) {
            retVal = actionObj.equals(oActionObj);
        } else {
            retVal = actionObj == oActionObj;
        }
        if (retVal) {
            String text = getText();
            String oText = oMenuItem.getText();
            if (text != null) {
                retVal = text.equals(oText);
            } else {
                retVal = text == oText;
            }
            
        }
    }
    return retVal;
}
public boolean isEnabled() {
    return super.isEnabled() && isMenuItemActive();
}
/**
 * After super.setAction, fires an extra "action" change when the old action was null or not equal
 * to the new one.
 */
public void setAction(Action action) {
    Action oldAction = getAction();
    super.setAction(action);
    if ((oldAction == null) || (! oldAction.equals(action))) {
        firePropertyChange("action", oldAction, action);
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

// ==============================================================
// Utility Code
// ==============================================================
protected Logger logger() {return MOLogger.sharedLogger();}
private void _init() {++_allocCount;}
private boolean _isActive = true;
private static int _allocCount = 0;
private static int _freeCount = 0;
//
// Constants
//
private static final int MAX_VALIDATE_MENU_ITEM_DELAY = 25;
}
