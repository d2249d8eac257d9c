package com.dalnefen.views.selection;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The keyboard selection interpreter looks for key-stroke gestures and
 * responds appropriately. Currently the following gestures are supported:
 * 
 * shift + arrow-up: extends a selection to the prior line
 * shift + arrow-down: extends a selection to the following line
 * shift + arrow-left: extends a selection to the prior selectable
 * shift + arrow-right: extends a selection to the next selectable
 * 
 *
 * 
 */
public class MOKeyboardSelectionInterpreter extends MOUIRealmOwner implements KeyListener {

    private MOKeyboardSelectableInterface _keySelectable;
    private MOSelectionManagementInterface _selectionManager;

    /**
     * Direction values returned by getKeyDirection; HOME and END map to NONE.
     */
    protected static final int BACKWARDS = -1,  NONE = 0,  FORWARDS = 1;

    public MOKeyboardSelectionInterpreter (MOUIRealm uiRealm, MOSelectionManagementInterface selManager, MOKeyboardSelectableInterface keySelectable) {
        super(uiRealm);
        _init(selManager, keySelectable);
    }

    /**
     * Returns the selection manager associated with this interpreter.
     *
     * @return The selection manager responsible for keeping the selections.
     */
    public MOSelectionManagementInterface selectionManager () {
        return _selectionManager;
    }

    /**
     * Returns the object associated with this manager which handles all
     * determination of type selectable objects.
     * 
     * @return The key selectable object.
     */
    public MOKeyboardSelectableInterface keyboardSelectable () {
        return _keySelectable;
    }

    /**
     * Determines if the keystroke associated with the given key event
     * is an extended-selection gesture. The default implementation
     * looks for the shift key modifier and anything but the NONE direction.
     *
     * @param ke The event causing the selection.
     * @return TRUE if the keypress is considered an extended selection operation.
     */
    public boolean isExtendSelectionGesture (KeyEvent ke) {
        // Shift with HOME or END is not an extension gesture, because those keys have no
        // direction.
        return (ke.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0 && getKeyDirection(ke) != NONE;
    }

    /**
     * Determines if the press is a navigational keypress. By default
     * component will attempt to target a different selectable.
     * Valid navigational key codes:
     * This method returns TRUE if the event given represents one of
     * the following keys:
     * VK_UP, VK_DOWN, VK_LEFT, VK_RIGHT, VK_PAGE_UP, VK_PAGE_DOWN,
     * VK_HOME, VK_END
     * @param ke
     * @return 
     */
    public boolean isNavigationPress (KeyEvent ke) {
        int code = ke.getKeyCode();
        return code == KeyEvent.VK_UP ||
                code == KeyEvent.VK_DOWN ||
                code == KeyEvent.VK_LEFT ||
                code == KeyEvent.VK_RIGHT ||
                code == KeyEvent.VK_PAGE_UP ||
                code == KeyEvent.VK_PAGE_DOWN ||
                code == KeyEvent.VK_HOME ||
                code == KeyEvent.VK_END;
    }

   
    /**
     * Determines the object to use as the target of the selection.
     *
     * @param ke The event causing the selection.
     * @return The object to be selected.
     */
    public Object getTargetedObject (KeyEvent ke) {
        Object targetObj = null;

        if(isNavigationPress(ke)) {
            int code = ke.getKeyCode();
            //HOME and END target nothing
            if (code == KeyEvent.VK_UP) {
                // Every navigation target is computed relative to the most recently selected item.
                targetObj = keyboardSelectable().getSelectableOnPriorLine(selectionManager().lastSelectedItem());
            } else if (code == KeyEvent.VK_DOWN) {
                targetObj = keyboardSelectable().getSelectableOnFollowingLine(selectionManager().lastSelectedItem());
            } else if (code == KeyEvent.VK_LEFT) {
                targetObj = keyboardSelectable().getSelectableBefore(selectionManager().lastSelectedItem());
            } else if (code == KeyEvent.VK_RIGHT) {
                targetObj = keyboardSelectable().getSelectableAfter(selectionManager().lastSelectedItem());
            } else if (code == KeyEvent.VK_PAGE_UP) {
                targetObj = keyboardSelectable().getSelectableOnPriorPage(selectionManager().lastSelectedItem());
            } else if (code == KeyEvent.VK_PAGE_DOWN) {
                targetObj = keyboardSelectable().getSelectableOnFollowingPage(selectionManager().lastSelectedItem());
            }
        }
        return targetObj;
    }

    /**
     * Determines the direction of the selection process. By default, the
     * return value will be one of three values: BACKWARDS, NONE, or FORWARDS.
     *
     * @param ke The event causing the selection.
     * @return The integer representing the direction of the selection.
     */
    public int getKeyDirection (KeyEvent ke) {
        int direction = NONE;
        int code = ke.getKeyCode();
        if (code == KeyEvent.VK_UP || code == KeyEvent.VK_LEFT || code == KeyEvent.VK_PAGE_UP) {
            direction = BACKWARDS;
        } else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_PAGE_DOWN) {
            direction = FORWARDS;
        }
        return direction;
    }

    /**
     * Finds the targeted object and, if there is one, replaces the
     * current selections with it.
     * @param ke The event causing the selection.
     */
    public void processSelectionGesture (KeyEvent ke) {
        Object target = getTargetedObject(ke);
        if (target != null) {
            // Existing selections are cleared only when a target exists, so a key press with no
            // neighbour keeps the current selection.
            removeSelections();
            selectItem(target);
        }
    }
    
    /**
     * Called for any key press that is not an extended-selection gesture.
     * 
     * @param ke The event causing the modification of the selection.
     */
    public void processUnknownGesture (KeyEvent ke) {
        processSelectionGesture(ke);
    }

    /**
     * Selects the object given, possibly by adding it to the existing set
     * of selections within the selection manager.
     * @param item The object to select.
     */
    public void selectItem (Object item) {
        selectionManager().addSelectedItem(item);
    }
    
    /**
     * Invoked when a key has been pressed.
     */
    public void keyPressed (KeyEvent ke) {
        // The maximum selection count is checked for every key press, so a limit of zero ignores
        // the keyboard even while the listener is attached.
        if (allowsSelections()) {
            if (isExtendSelectionGesture(ke)) {
                extendSelectionFromItemToItem(
                        selectionManager().lastSelectedItem(),
                        getTargetedObject(ke), getKeyDirection(ke));
            } else {
                processUnknownGesture(ke);
            }
        }
    }

    /**
     * Invoked when a key has been released.
     */
    public void keyReleased (KeyEvent ke) {
    }

    /**
     * Invoked when a key has been typed.
     * See the class description for {@link KeyEvent} for a definition of
     * a key typed event.
     */
    public void keyTyped (KeyEvent ke) {
    }

    /**
     * Determines if selections are allowed according to the selection
     * manager.
     * @return
     */
    protected boolean allowsSelections () {
        int maxSelections = selectionManager().maximumNumberOfSelections();
        // -1 means no limit; any positive count allows selection.
        return maxSelections == -1 || maxSelections > 0;
    }
    
    protected boolean allowsOnlySingleSelections () {
        return selectionManager().maximumNumberOfSelections() == 1;
    }

    /**
     * Steps one neighbour at a time and selects each item until the target is reached. Any
     * direction other than FORWARDS steps backwards.
     */
    protected void extendSelectionFromItemToItem (Object startObj, Object targetObj, int direction) {
        MOKeyboardSelectableInterface keySelectable = keyboardSelectable();
        Object item = startObj;
        if (targetObj == null) {
            return;
        }

        do {
            if (direction == FORWARDS) {
                item  = keySelectable.getSelectableAfter(item);
            } else {
                item  = keySelectable.getSelectableBefore(item);
            }
            // At the end of the run the neighbour is null and is not passed to selectItem.
            if (item != null) {
                selectItem(item);
            }
        } while (item != null && !item.equals(targetObj));        
    }

    protected int getModifierDownMask (KeyEvent ke) {
        return ke.getModifiersEx() & 0x3C0;
    }

    protected void removeSelections() {
        MOSelectionManagementInterface sMgr = selectionManager();
        // Passes the manager's own selection collection back to it for removal.
        sMgr.removeSelectedItems(sMgr.selectedItems());
    }
    
    private void _init (MOSelectionManagementInterface selManager, MOKeyboardSelectableInterface keySelectable) {
        _keySelectable = keySelectable;
        _selectionManager = selManager;
    }
}
