/*
 * Menu bar that routes adds and removals through overridable hooks and carries an activation flag
 * that it pushes down to its menus. It validates its menus either at once or through a shared
 * background validator. Validation starts at validateMenuItems, which skips all work while the bar
 * is disabled and hands each integrating menu to its own validateMenuItem. An inner task
 * debounces: each defer call moves a target time 750 ms ahead, and the task schedules validation
 * on the event thread only once that time passes without another deferral.
 */
package com.dalnefen.app;

import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MORunnable;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class MOJMenuBar extends JMenuBar implements MOMenuIntegrationInterface, MOMenuActivationInterface {
public MOJMenuBar() {super(); _init();}

public JMenu getMenuWithName(String name) {
    JMenu retVal = null;
    Component[] comps = getComponents();
    for (int i = 0; i < comps.length && retVal == null; ++i) {
        if (JMenu.class.isInstance(comps[i])) {
            JMenu menuItem = (JMenu)comps[i];
            if (name.equals(menuItem.getName()))
                retVal = menuItem;
        }
    }
    return retVal;
}
/**
 * The whole pass, log line included, is skipped while the bar is disabled.
 */
public void validateMenuItems() {
    if (isEnabled()) {
        MOLogger.sharedLogger().finest("Validate menu items");
        int menuCount = getMenuCount();
        for (int i=0; i < menuCount; ++i)
            validateMenuItemsForMenu(getMenu(i));
    }
}
/**
 * Hands the bar to the shared validator instead of validating on the calling thread.
 */
public void validateMenuItemsLater() {
    MOBackgroundMenuItemValidator.sharedValidator().validateMenuBar(this);
}
public void validateMenuItemsForMenu(JMenu menu) {
    if (MOMenuIntegrationInterface.class.isInstance(menu))
        ((MOMenuIntegrationInterface)menu).validateMenuItem();
}
/**
 * Removal goes through the hook so that subclasses see each one. removeAll relies on this by
 * removing index 0 until the bar is empty.
 */
public void remove(int index) {
    Component menuObj = getComponent(index);
    menuObjectWasRemovedAtIndex(menuObj, index);
}
public void removeAll() {
    while (getComponentCount() > 0) {
        remove(0);
    }
}
public void dispose() {
    Component[] comps = getComponents();
    for (int i = 0; i < comps.length; ++i)
        if (MOMenuIntegrationInterface.class.isInstance(comps[i])) {
            ((MOMenuIntegrationInterface)comps[i]).dispose();
        }
    removeAll();
}

public void validateMenuItem() {validateMenuItems();}
public boolean isMenuItemActive() {return _isActive;}
/**
 * Only a real change fires "menuItemActivation" and is passed to each menu that implements the
 * activation interface.
 */
public void setMenuItemActive(boolean flag) {
    if (flag != _isActive)    {
        boolean oldValue = _isActive;
        _isActive = flag;
        firePropertyChange("menuItemActivation", oldValue, flag);
        int menuCount = getMenuCount();
        for (int i=0;i<menuCount;i++) {
            Component comp = getMenu(i);
            if(MOMenuActivationInterface.class.isInstance(comp))
                ((MOMenuActivationInterface)comp).setMenuItemActive(flag);        
        }
    }
}
protected void menuObjectWasAddedAtIndex (Component menuObj, int  index) {
    // Must call super.addImpl rather than an add method, because Container's add methods call
    // addImpl, and calling add here would loop back into this override.
    super.addImpl(menuObj, null, index);
}
protected void menuObjectWasRemovedAtIndex (Component menuObj, int  index) {
    super.remove(index);
}

protected void addImpl(Component menu, Object constraints, int index) {
    menuObjectWasAddedAtIndex(menu, index);
}
private void _init() {
    ++_allocCount;
}


private boolean _isActive = true;
private static int _allocCount = 0;
private static int _freeCount = 0;
private _DeferValidateMenuItemsTask _validateTask;

// Waits until the target time has passed without further deferral, then validates the menu items on the event thread.
private class _DeferValidateMenuItemsTask extends MORunnable {
    /**
     * Debounce window in milliseconds.
     */
    private static final int _QUANTUM = 750;

    public _DeferValidateMenuItemsTask() {
        defer();
    }

    /**
     * Example: a defer at 0 ms sets the target to 750; another defer at 500 ms moves it to 1250,
     * so validation waits for a quiet 750 ms.
     */
    public void defer() {
        synchronized (_targetTimeLock) {
            _targetTime = System.currentTimeMillis() + _QUANTUM;
        }
    }

    public long getTargetTime() {
        long l;
        synchronized (_targetTimeLock) {
            l = _targetTime;
        }
        return l;
    }

    /**
     * Notifies under the same lock that run waits on, so a waiting run wakes and rechecks instead
     * of sleeping out its full wait.
     */
    public void stop() {
        synchronized (_waitObj) {
            super.stop();
            _waitObj.notify();
        }
    }

    public void run() {
        try {
            while (isRunning()) {
                boolean shouldValidate = true;
                synchronized (_waitObj) {
                    // Waits only for the time still remaining; an early wake is handled by the
                    // recheck below.
                    long waitTime = getTargetTime() - System.currentTimeMillis();
                    if (waitTime > 0L) {
                        _waitObj.wait(waitTime);
                    }
                    // If a defer moved the target forward during the wait, the loop waits again;
                    // otherwise the task stops and validates once.
                    if (System.currentTimeMillis() >= getTargetTime()) {
                        stop();
                    } else {
                        shouldValidate = false;
                    }
                }
                if (shouldValidate) {
                    // validateMenuItems touches Swing components, so it is posted to the event
                    // dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            MOJMenuBar.this.validateMenuItems();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object _waitObj = new Object();
    private long _targetTime;
    private Object _targetTimeLock = new Object();
}
}
