/*
 * Keeps the current selection in an insertion-ordered set capped by a limit that starts at 0, so
 * nothing can be selected until the limit is raised. Each real change is reported to listeners
 * through a lazily created event processor. Items that are themselves listeners are registered
 * while selected and unregistered when removed. Selection colors start from the constructor, the
 * shared "selection" style registers the manager at construction, and setting a realm loads the
 * host color profile and then reapplies that style. Every event carries the colors current when it
 * is built.
 */
package com.dalnefen.views.selection;

import com.dalnefen.app.MOHostColorProfileInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/*
 * Selection colors are taken from the host color profile of the realm
 * and then configured by the "selection" style.
 */
public class MOSelectionManager implements MOSelectionManagementInterface {
    public MOSelectionManager() {
        _init(DEFAULT_SELECTION_BG_COLOR,DEFAULT_SELECTION_FG_COLOR);
    }
    public MOSelectionManager(Color selectedBgColor,
                              Color selectedFgColor) {
        _init(selectedBgColor,selectedFgColor);
    }

    public MOUIRealm uiRealm() {
        return _realm;
    }
    public void setUIRealm(MOUIRealm realm) {
        _realm=realm;
        // Passes the current limit back through the setter; here that changes nothing, but an
        // overriding setter runs once the realm is known.
        setMaximumNumberOfSelections(maximumNumberOfSelections());
        // With a null realm only the style is reapplied.
        setSelectionColorsForRealm(realm);
    }

    public void addSelectionListener(MOSelectionListenerInterface listener) {
        selectionEventProcessor().addListener(listener);
    }

    public void removeSelectionListener(MOSelectionListenerInterface listener) {
        selectionEventProcessor().removeListener(listener);
    }

    public Class selectableItemClass() {
        return _selectableItemClass;
    }
    /**
     * Null makes every item selectable; see isSelectableItem.
     */
    public void setSelectableItemClass(Class itemClass) {
        _selectableItemClass=itemClass;
    }
   
    public void fireComponentSelectionDidUpdate(Object item) {
        // Update events are marked as selected (true), like selected events.
        selectionEventProcessor().dispatchEvent(createSelectionEvent(MOSelectionEvent.COMPONENT_SELECTION_DID_UPDATE,item,true));
    }

    public void fireComponentWasDeselected(Object item) {
        selectionEventProcessor().dispatchEvent(createSelectionEvent(MOSelectionEvent.COMPONENT_WAS_DESELECTED,item,false));
    }

    public void fireComponentWasSelected(Object item) {
        selectionEventProcessor().dispatchEvent(createSelectionEvent(MOSelectionEvent.COMPONENT_WAS_SELECTED,item,true));
    }

    /*
     * SELECT_MANY=-1 indicates many selections are allowed (no limit).
     * Otherwise, the return value is the limit.
     */
    public int maximumNumberOfSelections() {
        return _selectionLimit;
    }
    /**
     * No range check here. 0 blocks every add, a positive value caps the set, and SELECT_MANY
     * removes the cap. Other negative values also block adds, because addSelectedItem needs a
     * value above 0 or SELECT_MANY. A lower limit is not applied to the current set until the next
     * growing add.
     */
    public void setMaximumNumberOfSelections(int maxSelections) {
        _selectionLimit=maxSelections;
    }
  
    public Set selectedItems() {
        // A copy, so callers can remove items while iterating it; the copy does not keep insertion
        // order.
        return new HashSet(selectionSet());
    }

    public Object lastSelectedItem() {
        // The last item added may have been removed since, and then null is returned.
        Object retVal=getLastItemAdded();
        if ((retVal!=null) && (!selectionSet().contains(retVal))) {
            retVal=null;
        }
        return retVal;
    }

    public boolean isSelectableItem(Object item) {
        boolean retVal=true;
        Class selectableClass=selectableItemClass();
        if (selectableClass!=null) {
            // isInstance is false for null, so null is unselectable once a class is set.
            retVal=selectableClass.isInstance(item);
        }
        return retVal;
    }

    public void addSelectedItem(Object item) {
        int selectionLimit=maximumNumberOfSelections();
        // A null item or a blocking limit makes this a no-op with no event.
        if ((item!=null) && 
            ((selectionLimit>0) || 
             (selectionLimit==SELECT_MANY))) {
            Set selectionSet=selectionSet();
            int oldSetSize=selectionSet.size();
            selectionSet.add(item);
            // Updated even when the item was already present, so re-adding an item makes it the
            // anchor for extending the selection.
            setLastItemAdded(item);
            int setSize=selectionSet.size();
            // Only an add that grows the set registers the item as a listener and enforces the
            // limit. Re-adding a present item still fires a selected event.
            if (oldSetSize != setSize) {
                if (MOSelectionListenerInterface.class.isInstance(item)) {
                    // Registered before the event fires, so the item receives its own selected
                    // notification.
                    addSelectionListener((MOSelectionListenerInterface)item);
                }
                // Example: limit 2, set [a,b], add c; a is removed and its deselected event fires
                // before c's selected event.
                enforceMaximumNumberOfSelections(selectionLimit);
            }
            fireComponentWasSelected(item);
        }
    }

    public void addSelectedItems(Collection items) {
        // Each item goes through addSelectedItem, so there is one event per item and the limit is
        // checked each time. With limit 1, adding [x,y] leaves only y.
        Iterator iterator=items.iterator();
        while (iterator.hasNext()) {
            addSelectedItem(iterator.next());
        }
    }

    public void removeSelectedItem(Object item) {
        if (item!=null) {
            Set selectionSet=selectionSet();
            int oldSetSize=selectionSet.size();
            // Removing an item that is not selected changes nothing and fires nothing.
            selectionSet.remove(item);
            if (selectionSet.size()!=oldSetSize) {
                // Fires before the listener is removed, so a listener item gets its own deselected
                // event.
                fireComponentWasDeselected(item);
                if (MOSelectionListenerInterface.class.isInstance(item)) { 
                    removeSelectionListener((MOSelectionListenerInterface)item);
                }
            }
        }
    }

    public void removeSelectedItems(Collection items) {
        // Pass a copy such as selectedItems(). Iterating the live set from selectionSet() while
        // removeSelectedItem shrinks it would throw ConcurrentModificationException.
        Iterator iterator=items.iterator();
        while (iterator.hasNext()) {
            removeSelectedItem(iterator.next());
        }
    }

    /*
     * The following methods allow other components to get consistent
     * UI selection colors from the manager.
     */
    public Color getBackground() {
        // Null, so every event built by createSelectionEvent carries null background and
        // foreground unless a subclass overrides these.
        return null;
    }

    public Color getForeground() {
        return null;
    }

    /*
     * For the selection manager, we don't know whether the client
     * is active or deactive, so we assume the active colors
     * are appropriate.
     */
    public Color getAppropriateSelectionBackground() {
        return getSelectionBackground();
    }

    public Color getAppropriateSelectionForeground() {
        return getSelectionForeground();
    }
  
    public Color getSelectionBackground() {
        return _selectedBg;
    }
    public void setSelectionBackground(Color color) {
        _selectedBg = color;
    }

    public Color getSelectionForeground() {
        return _selectedFg;
    }
    public void setSelectionForeground(Color color) {
        _selectedFg = color;
    }

    public Color getInactiveSelectionBackground() {
        // With no inactive color set, the active selection color is used.
        return (_inactiveSelectedBg != null)?_inactiveSelectedBg:getSelectionBackground();
    }
    public void setInactiveSelectionBackground(Color color) {
        _inactiveSelectedBg=color;
    }

    public Color getInactiveSelectionForeground() {
        return (_inactiveSelectedFg!=null)?_inactiveSelectedFg:getSelectionForeground();
    }
    public void setInactiveSelectionForeground(Color color) {
        _inactiveSelectedFg=color;
    }

    /*
     * Factory method for creating a selection event. Subclasses can
     * override if they want specific behavior.
     */
    protected MOSelectionEvent createSelectionEvent(int eventID,
                                                    Object item,
                                                    boolean isSelected) {
        // Colors are read now, so later color changes do not alter events already built.
        return new MOSelectionEvent(this,
                                    eventID,
                                    item,
                                    isSelected,
                                    getBackground(),
                                    getForeground(),
                                    getAppropriateSelectionBackground(),
                                    getAppropriateSelectionForeground());
    }

    /*
     * Removes elements if the maximum number of selections is
     * exceeded.
     */
    protected void enforceMaximumNumberOfSelections(int selectionLimit) {
        // The set can exceed the limit by more than one when the limit was lowered after items
        // were added.
        Set set=selectionSet();
        int setSize=set.size();
        // removed down to the maximum size possible
        if ((selectionLimit!=SELECT_MANY) && (setSize>selectionLimit)) {
            // remove down to size, oldest first
            Object[] items=selectionSet().toArray();
            // toArray follows LinkedHashSet insertion order, so removal starts with the oldest
            // item. The newest item, last in the array, survives whenever the limit is at least 1.
            int index=0;
            do {
                // Example: limit lowered to 1 with [a,b,c], then d is added; a, b and c are
                // removed in turn, each with a deselected event, leaving d.
                removeSelectedItem(items[index++]);
                setSize--;
            } while (setSize>selectionLimit);
        }
    }

    protected Object getLastItemAdded() {
        return _lastItem;
    }
    protected void setLastItemAdded(Object item) {
        _lastItem=item;
    }
  

    protected MOSelectionEventProcessor selectionEventProcessor() {
        if (_selectionEventProcessor==null) {
            // Created on first use, by the first listener registration or the first event.
            _selectionEventProcessor=new MOSelectionEventProcessor();
        }
        return _selectionEventProcessor;
    }
    protected Set selectionSet() {
        if (_selectionSet==null) {
            // Insertion order is what lets enforceMaximumNumberOfSelections drop the oldest items
            // first.
            _selectionSet=new LinkedHashSet();
        }
        return _selectionSet;
    }

    protected void setSelectionColorsForRealm(MOUIRealm realm) 
    {
        if (realm != null) {
            // Profile colors are applied first; the style configured below can then override them.
            MOHostColorProfileInterface colorProfile=realm.hostContext().colorProfile();
            setSelectionBackground(colorProfile.activeSelectionBackgroundColor());
            setSelectionForeground(colorProfile.activeSelectionForegroundColor());
            setInactiveSelectionBackground(colorProfile.inactiveSelectionBackgroundColor());
            setInactiveSelectionForeground(colorProfile.inactiveSelectionForegroundColor());
        }
    
        
        try {
            MOStyleInterface style=MOStyleManager.sharedStyleManager().getStyleForPath("selection");
            style.configureForStyle(this);
        } catch (MOStyleException se) {
            // A style failure is only printed; the colors already set stay in place.
            se.printStackTrace();
        }
    }

    private void _init(Color selectedBgColor,
                       Color selectedFgColor) {
        setSelectionBackground(selectedBgColor);
        setSelectionForeground(selectedFgColor);
        
        try {
            MOStyleInterface style=MOStyleManager.sharedStyleManager().getStyleForPath("selection");
            // Registers the manager with the style. If that fails, the constructor colors remain.
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    private Object _lastItem;
    private MOUIRealm _realm;
    private Color _selectedBg;
    private Color _selectedFg;
    private Color _inactiveSelectedBg;
    private Color _inactiveSelectedFg;
    /**
     * 0 blocks all selection until a caller sets a limit.
     */
    private int _selectionLimit=0;
    private Class _selectableItemClass;
    private MOSelectionEventProcessor _selectionEventProcessor;
    private Set _selectionSet;

    /**
     * Used by the no-argument constructor.
     */
    public static final Color DEFAULT_SELECTION_BG_COLOR=Color.black;
    public static final Color DEFAULT_SELECTION_FG_COLOR=Color.white;
}
