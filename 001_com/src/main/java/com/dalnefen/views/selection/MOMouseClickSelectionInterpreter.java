package com.dalnefen.views.selection;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Defines methods to interpret mouse click (normally the left mouse
 * button) user selection gestures (selections, range selections, and
 * multiple/add-on selections). To add mouse-click gesture processing
 * to your list or component, just create an instance of this class
 * or a subclass. Be sure to properly set the "interpretOnMouseDown" flag.
 * The processExtendSelectionGesture() method will only properly
 * extend the selection if a selectable keyboard interface object is
 * provided. Default values are false for interpretOnMouseDown and
 * true for enabled.
 */
public class MOMouseClickSelectionInterpreter extends MOUIRealmOwner implements MouseListener {
    /*
     * Create an event interpreter with the specified selection
     * manager. Use this constructor when you don't care about the
     * ability to extend your selections.
     */
    public MOMouseClickSelectionInterpreter(MOUIRealm uiRealm,
                                            MOSelectionManagementInterface selManager) {
        super(uiRealm);
        _init(selManager,null);
    }

    /*
     * Create an event interpreter with the specified selection
     * manager and selectable keyboard interface. Use this constructor
     * when you want be sure to support selection extension for this
     * component.
     */
    public MOMouseClickSelectionInterpreter(MOUIRealm uiRealm,
                                            MOSelectionManagementInterface selManager,
                                            MOKeyboardSelectableInterface keySelectable) {
        super(uiRealm);
        _init(selManager,keySelectable);
    }
    
    public MOSelectionManagementInterface selectionManager() {
        return _selectionManager;
    }
    
    public boolean isEnabled() {
        return _isEnabled;
    }
    public void setEnabled(boolean flag) {
        _isEnabled=flag;
    }

    public boolean shouldInterpretOnMouseDown() {
        return _shouldInterpretOnMouseDown;
    }
    public void setInterpretOnMouseDown(boolean flag) {
        _shouldInterpretOnMouseDown=flag;
    }

    /**
     * Returns the direct child of the event's component under the pointer, or null when the source
     * is not a Container, the point hits empty space or the container itself, or the selection
     * manager rejects the child. getComponentAt looks at immediate children only and does not
     * descend into nested containers.
     */
    public Object getTargetedObject(MouseEvent me) {
        Object retVal=null;
        Component comp=me.getComponent();
        if (Container.class.isInstance(comp)) {
            Container container=(Container)comp;
            Point loc=me.getPoint();
            Component child=container.getComponentAt(loc);
            if ((child!=null) &&
                (child!=container) &&
                (selectionManager().isSelectableItem(child))) {
                retVal=child;
            }
        }
        return retVal;
    }

    /*
     * Returns true if the specified event is a selection extension event.
     */
    public boolean isExtendSelectionGesture(MouseEvent me) {
        // -1 means no limit; a limit of 0 or 1 cannot hold a range, so a shift-click is not
        // treated as an extension there.
        int maxSelections=selectionManager().maximumNumberOfSelections();
        if ((maxSelections!=-1) &&
            (maxSelections<=1)) {
            return false;
        }
        return ((me.getButton()==MouseEvent.BUTTON1) &&
                ((me.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK)!=0));
    }

    /*
     * Returns true if the specified event is a selection toggle event.
     */
    public boolean isToggleGesture(MouseEvent me) {
        // A toggle is button 1 with either the host's accelerator key mask or button 3 also held
        // down.
        boolean retVal=(me.getButton()==MouseEvent.BUTTON1);
        if (retVal) {
            int mods=me.getModifiersEx();
            int mask=uiRealm().hostContext().defaultAcceleratorKeyMask();
            retVal=(((mods&mask)!=0) ||
                    ((mods&MouseEvent.BUTTON3_DOWN_MASK)!=0));
        }
        return retVal;
    }

    /*
     * The specified event is a extend selection gesture. The
     * implementation here will try to extend the selection from the
     * last selected object (returned by
     * selectionManager().lastSelectedItem()) to the currently
     * selected object using the available keyboard
     * interface. Subclasses can override if this is not reasonable.
     */
    public void processExtendSelectionGesture(MouseEvent me) {
        boolean didExtend=false;
        Object targetItem=getTargetedObject(me);
        if (targetItem!=null) {
            if (_keySelectable!=null) {
                // Walks forward from the last selected item first, then backward. If there is no
                // last selected item, both walks return false and the click falls back to a plain
                // selection.
                MOSelectionManagementInterface sManager=selectionManager();
                Object lastItem=sManager.lastSelectedItem();
                didExtend=extendSelectionFromTo(_keySelectable,1,lastItem,targetItem);
                if (!didExtend) {
                    didExtend=extendSelectionFromTo(_keySelectable,-1,lastItem,targetItem);
                }
            }
            // we couldn't make the extension so just do a selection
            if (!didExtend) {
                processSelectionGesture(me);
            }
        }
    }
    
    /*
     * The specified event is a simple selection gesture. The
     * implementation here will add the currently targeted object to
     * the selection. Subclasses can override if this is not
     * reasonable.
     */
    public void processSelectionGesture(MouseEvent me) {
        Object child=getTargetedObject(me);
        if (child!=null) {
            selectionManager().addSelectedItem(child);
        }
    }

    /*
     * The specified event is a selection toggle event. The
     * implementation here will remove the currently targeted object
     * from the selection set if it is selected, or add it otherwise.
     * Subclasses can override if this is not reasonable.
     */
    public void processToggleGesture(MouseEvent me) {
        MOSelectionManagementInterface selMgr=selectionManager();
        // selectedItems() returns a copy, so it is taken before the item is added or removed.
        Set selected=selMgr.selectedItems();
        Object child=getTargetedObject(me);
        if (child!=null) {
            if (selected.contains(child)) {
                selMgr.removeSelectedItem(child);
            } else {
                selMgr.addSelectedItem(child);
            }
        }
    }

    /*
     * This event is unrecognized and expected to result in the
     * deselection of everything, followed by the selection of the new
     * targeted object. This allows, among other things, dragging into
     * a component so a selection is made.
     */
    public void processUnknownGesture(MouseEvent me) {
        // A consumed event or a button other than 1 leaves the current selection untouched.
        if (me.isConsumed()) {
            return;
        }
        if (me.getButton()!=MouseEvent.BUTTON1) {
            return;
        }
        // remove all selections
        removeSelections();
        // pretend it's a selection
        processSelectionGesture(me);
    }

    /*
     * Some components interpret <alt> (actually, lessor qualifier)
     * differently than selections. For example, in the case of a
     * file viewer, it is very common for <alt> click on a directory
     * object to open that directory into a new window. In that case,
     * it does not make sense to select the directory. A subclass
     * would override isSelectionButtonUsed() to return
     * (!me.isAltDown()).
     */
    public boolean isSelectionButtonUsed(MouseEvent me) {
        return true;
    }

    /*
     * MouseListener conformance methods. Presses and releases are
     * handed on to interpretGesture(). Normally, you should not
     * override these methods but, rather, the more specific method.
     */
    public void mouseClicked(MouseEvent me) {
    }
    public void mouseEntered(MouseEvent me) {
    }
    public void mouseExited(MouseEvent me) {
    }
    /**
     * A press on an inactive window only sets the flag, so the matching release is ignored.
     * Otherwise the press is interpreted only when interpretOnMouseDown is set.
     */
    public void mousePressed(MouseEvent me) {
        if (isEnabled()) {
            if (!isParentWindowActive(me.getComponent())) {
                setParentWasActivatedByClick(true);
            } else {
                if (!me.isConsumed()) {
                    if (shouldInterpretOnMouseDown()) {
                        interpretGesture(me);
                    }
                }
            }
        }
    }
    public void mouseReleased(MouseEvent me) {
        if (isEnabled()) {
            // The release that pairs with an activating press clears the flag and is dropped. The
            // click that brought the window forward therefore does not change the selection.
            if (parentWasActivatedByClick()) {
                setParentWasActivatedByClick(false);
            } else {
                if (!me.isConsumed()) {
                    if (!shouldInterpretOnMouseDown()) {
                        interpretGesture(me);
                    }
                }
            }
        }
    }

    /*
     * Returns true if the selection manager allows any selections.
     */
    protected boolean allowsSelections() {
        // SELECT_MANY allows an unlimited number; 0 allows none.
        int selCount=selectionManager().maximumNumberOfSelections();
        return (selCount==MOSelectionManagementInterface.SELECT_MANY)?true:(selCount>0);
    }
    protected boolean allowsOnlySingleSelections() {
        return (selectionManager().maximumNumberOfSelections()==1);
    }

    /*
     * Try and extend the selection with the keyboard interface,
     * implying the same algorithm for what the keyboard will
     * select. If we found something, the method returns true.
     */
    protected boolean extendSelectionFromTo(MOKeyboardSelectableInterface keySelectable,
                                            int direction,
                                            Object fromItem,
                                            Object toItem) {
        if ((keySelectable==null) ||
            (fromItem==null) ||
            (toItem==null)) {
            return false;
        }
        boolean retVal=false;
        // Collects every item stepped onto, including toItem but not fromItem. For example, going
        // forward from A over B and C to D adds B, C and D.
        List selections=new ArrayList(32);
        Object curItem=fromItem;
        do {
            if (direction>=0) {
                curItem=keySelectable.getSelectableAfter(curItem);
            } else {
                curItem=keySelectable.getSelectableBefore(curItem);
            }
            if (curItem!=null) {
                // The walk ends without adding anything when it reaches the end (null) or returns
                // to an item it already visited.
                if (selections.indexOf(curItem)>=0) {
                    // the traversal has cycled back
                    break;
                }
                selections.add(curItem);
                if (curItem.equals(toItem)) {
                    retVal=true;
                }
            }
        } while ((!retVal) && (curItem!=null));
        if (retVal) {
            // Items are added only once the target is reached. Each one passes through
            // addSelectedItem, so the limit is still enforced.
            selectionManager().addSelectedItems(selections);
        }
        return retVal;
    }

    /*
     * Interpret the passed mouse event. Various methods exist for
     * handling a wide variety of selections. Subclasses can override
     * any method for finer grained control, or, just call super to
     * get the default behaviors.
     */
    protected void interpretGesture(MouseEvent me) {
        // Order matters. Single-selection mode takes a plain selection first and ignores
        // modifiers. A toggle wins over an extend, and an extend needs a keyboard interface.
        if (allowsSelections()) {
            if (isSelectionButtonUsed(me) && allowsOnlySingleSelections()) {
                processSelectionGesture(me);
            } else {
                if (isToggleGesture(me)) {
                    processToggleGesture(me);
                } else {
                    if ((_keySelectable != null) &&
                        isExtendSelectionGesture(me)) {
                        processExtendSelectionGesture(me);
                    } else {
                        processUnknownGesture(me);
                    }
                }
            }
        }
    }

    /*
     * Returns false if the parent top-level window is the window
     * most recently activated in the realm.
     */
    protected boolean isParentWindowActive(Component comp) {
        boolean retVal=true;
        // When the root is not a Window, this returns true, so the press is handled normally.
        Component parent=SwingUtilities.getRoot(comp);
        if (Window.class.isInstance(parent)) {
            retVal=(parent!=uiRealm().windowManager().recentlyActivatedWindow());
        }
        return retVal;
    }

    /*
     * Returns true if the parent window was activated by the last
     * mouse press.
     */
    protected boolean parentWasActivatedByClick() {
        return _parentWasActivated;
    }

    /*
     * Sets whether the parent window was activated by the last
     * mouse press.
     */
    protected void setParentWasActivatedByClick(boolean flag) {
        _parentWasActivated=flag;
    }

    /*
     * Remove all the items from the selection manager.
     */
    protected void removeSelections() {
        MOSelectionManagementInterface sMgr=selectionManager();
        // we have to create a copy so we can remove items without calling concurrent modification
        sMgr.removeSelectedItems(sMgr.selectedItems());
    }
    
    private void _init(MOSelectionManagementInterface selManager,
                       MOKeyboardSelectableInterface keySelectable) {
        _selectionManager=selManager;
        _keySelectable=keySelectable;
    }

    private boolean _isEnabled=true;
    private boolean _parentWasActivated=false;
    private boolean _shouldInterpretOnMouseDown=false;
    private MOSelectionManagementInterface _selectionManager;
    private MOKeyboardSelectableInterface _keySelectable;
}
