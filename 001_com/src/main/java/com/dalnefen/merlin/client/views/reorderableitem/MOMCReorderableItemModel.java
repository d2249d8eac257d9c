package com.dalnefen.merlin.client.views.reorderableitem;

import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOAbstractBulkScrollModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * Abstract list model of reorderable items that hands out one cached item container per item,
 * keeps that cache in step with the current item array and dispatches model events to registered
 * listeners.
 */
public abstract class MOMCReorderableItemModel extends MOAbstractBulkScrollModel{
    /**
     * Fires an item-did-update event for each element; every element must be a
     * MOMCReorderableItemContainer or the cast in run fails.
     */
    public class _FireItemUpdatedTask implements Runnable {
        private Object[] _ics;
        public _FireItemUpdatedTask(Object[] itemContainers) {
            super();
            _ics = itemContainers;
        }
        public void run() {
            for (int i = 0; i < _ics.length; i++) {
                fireReorderableItemDidUpdate((MOMCReorderableItemContainer)_ics[i]);
            }
        }
    }

    public MOMCReorderableItemModel(ReorderableItemContainerFactory factory) {
        super();
        _init(factory);
    }

/**
*  Returns the task runner of this model, creating it on first use.
 */     
    public MOTaskRunner getTaskRunner() {
        // Not synchronized, so two threads on first use can each create a runner and one of them
        // is dropped.
        if (_taskRunner == null)
            _taskRunner = new MOTaskRunner();
        return _taskRunner;
    }

//  Interface for creating Reorderable Item Containers for new objects.
    public static interface ReorderableItemContainerFactory {
        MOMCReorderableItemContainer createReorderableItemContainerForObject(Object reorderableItem);
    }

    public ReorderableItemContainerFactory getReorderableItemContainerFactory() {
        synchronized (_itemFactoryLock) {
            return _itemFactory;
        }
    }

    public void setReorderableItemContainerFactory(ReorderableItemContainerFactory factory) {
        synchronized (_itemFactoryLock) {
            _itemFactory = factory;
        }
    }

    /**
     * Returns null when no factory is set, and getReorderableItemContainerForObject then caches
     * that null.
     */
    public MOMCReorderableItemContainer createReorderableItemContainerForObject(Object reorderableItem){
        MOMCReorderableItemContainer retVal = null;
        ReorderableItemContainerFactory factory = getReorderableItemContainerFactory();
        if (factory != null)
            retVal = factory.createReorderableItemContainerForObject(reorderableItem);
        return retVal;
    }
    
    public void cacheItemContainerForObject(MOMCReorderableItemContainer itemContainer, Object reorderableItem) {
        synchronized (_itemContainerCacheLock) {
            _itemContainerCache.put(reorderableItem, itemContainer);
        }
    }
    
    /**
     * Clears items from the {@link #_itemContainerCache} that are no longer in the model. This is called when 
     * {@link #setReorderableItems(Object[])} is called. It will also post a message to the AWT thread to tell the 
     * updated item containers (through {@link MOMCReorderableItemContainer#refresh()}) that they should refresh themselves.
     */
    public void clearUnusedItemContainersFromCache(Object[] items) {
        final MOMCReorderableItemContainer[] updatedItems;
        synchronized (_itemContainerCacheLock) {
            int itemCount = 0;
            if (items != null)
                itemCount = items.length;
//          The Item Container cache should have at most as many items as this model.
//          Store the current reference as prevMap and set _itemContainerCache to a new value trimmed down to size.
            Map prevMap = _itemContainerCache;
            // Swapping in a fresh map, rather than removing from the old one, lets prevMap keep
            // every old entry so the obsolete containers can be found after the scan.
            _itemContainerCache = new WeakHashMap(itemCount);
//          Populate the new map with the entries that are referenced by the received items.
            for (int i = 0; i < itemCount; i++) {
                MOMCReorderableItemContainer eic = (MOMCReorderableItemContainer) prevMap.get(items[i]);
                if (eic != null) {
//                  Make sure the Item Container holds the received copy so that if there are multiple copies of the same
//                  Item, all can contain the most recent copy.
                    eic.setReorderableItem(items[i]);
//                  Store the Item Container in the cache mapped from its Item.
                    _itemContainerCache.put(items[i], eic);
                }
            }
//          Any values remaining in prevMap should be cleared out of the Item Containers.
            Collection validContainers = _itemContainerCache.values();
            // Snapshot taken while the lock is held so the refresh posted to the event thread sees
            // exactly the containers kept here.
            updatedItems = (MOMCReorderableItemContainer[]) validContainers.toArray(new MOMCReorderableItemContainer[validContainers.size()]);
            Collection invalidContainers = prevMap.values();
//          Remove all the Item Containers that are now valid, leading to a collection of all
//          invalid or obsolete Item Containers.
            invalidContainers.removeAll(validContainers);
//          Invalidate all obsolete Item Containers
            for (Iterator iter = invalidContainers.iterator(); iter.hasNext();) {
                ((MOMCReorderableItemContainer) iter.next()).setReorderableItem(null);
            }
            /** Now try to clean up to avoid high memory usage.
             * 
             */
            invalidContainers.clear(); 
            // Clearing prevMap is what lets its values view empty out, because removeAll and clear
            // on a map's values view remove the matching map entries.
            prevMap.clear(); 
        }
        
        // Posted after the lock is released so the refresh and its listener events run on the
        // event thread and never under the cache lock.
        SwingUtilities.invokeLater(new _RefreshItemContainers(updatedItems));    
    }

    /**
     * Refreshes the surviving containers and fires an update event only for those whose refresh
     * reports a change.
     */
    private class _RefreshItemContainers implements Runnable{
        private MOMCReorderableItemContainer[] _updatedItems;
        public _RefreshItemContainers(MOMCReorderableItemContainer[] items) {
            super();
            _updatedItems = items;
        }
        public void run() {
            for (int i = 0; i < _updatedItems.length; i++) {
                MOMCReorderableItemContainer eic = _updatedItems[i];
                if (eic.refresh())
                    fireReorderableItemDidUpdate(eic);
            }
        }
    }

    /**
     * Returns null for objects not in the current item list, so only current items get a container
     * cached.
     */
    public MOMCReorderableItemContainer getReorderableItemContainerForObject(Object reorderableItem){
        MOMCReorderableItemContainer retVal = null;
        if (isReorderableItem(reorderableItem)) {
            synchronized (_itemContainerCacheLock) {
                retVal = (MOMCReorderableItemContainer) _itemContainerCache.get(reorderableItem);
            }
            if (retVal == null) {
                // Created outside the cache lock so the factory never runs while it is held; two
                // threads missing at once can each create a container, and the later put wins.
                retVal = createReorderableItemContainerForObject(reorderableItem);
                synchronized (_itemContainerCacheLock) {
                    _itemContainerCache.put(reorderableItem, retVal);
                }
            }
        }
        return retVal;
    }

    public int getIndexOfReorderableItem(Object reorderableItem) {
        int retVal = -1;
        synchronized (_itemsLock) {
            // Uses the List view so matching goes by equals rather than identity.
            if( _itemList != null )
               retVal = _itemList.indexOf(reorderableItem);
        }
        return retVal;
    }

    public boolean isReorderableItem(Object reorderableItem) {
        return (getIndexOfReorderableItem(reorderableItem) >= 0);
    }

    /**
     * Returns the internal array itself, so callers must not modify it; an empty array stands in
     * for null.
     */
    public Object[] getReorderableItems(){
        synchronized (_itemsLock) {
            if (_items != null)
                return _items;
            else
                return new Object[0];
        }
    }

    /**
     * Sets the elements of this MOMCReorderableItemModel. If the passed-in array has a different reference than the contained array,
     * the old array will be replaced and {@link #fireDataSourceChanged()} will be fired.
     * 
     * @param items The new items for this model
     */
    public void setReorderableItems(Object[] items){
        setReorderableItemsFeaturing( items, null );
    }

    /**
     * Replaces the items and, when featured is non-null and present, asks for a scroll to its
     * index; an item that is not found gives index -1.
     */
    public void setReorderableItemsFeaturing(Object[] items, Object featured) {
        boolean shouldUpdate = false;
//      Set items in a synchronized block so that we can atomically and consistently update the _items and _itemList instance variables.
        synchronized (_itemsLock) {
            // Only a new array reference counts as a change; altering the same array in place
            // fires nothing.
            if (items != _items) {
                shouldUpdate = true;
             // Release it so that GC can catch and don't hold old one 
                if( _items != null )
                   _itemList = null;
                _items = items;
                if( items != null )
                   _itemList = Arrays.asList(items);
            }
        }
        if (shouldUpdate) {
            // Runs after the items lock is released, keeping the items lock and the cache lock
            // from ever being held together.
            clearUnusedItemContainersFromCache(items);
            fireDataSourceChanged();
            if (featured != null) {
                // Safe only because featured is non-null here only when items is non-null in the
                // callers shown; a null items array with a featured item would throw.
                List list = Arrays.asList(items);
                int scrollTo = list.indexOf(featured);
            	this.fireItemsUpdatedAndScroll(scrollTo, scrollTo, scrollTo);
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireReorderableItemsDidChange();
                }                
            });
        }
    }

    public int getIndexOfItemContainer(MOMCReorderableItemContainer ic){
        return getIndexOfItem(ic.getReorderableItem());
    }

    public int getIndexOfItem(Object item) {
        return Arrays.asList(getReorderableItems()).indexOf(item);
    }

    /**
     * Moves the container's item to index and posts a new array. Example: items [A,B,C], moving C
     * to index 0 gives [C,A,B]. Nothing happens for an out-of-range index, an item not in the
     * model or an unchanged position.
     */
    public void setIndexOfItem(int index, MOMCReorderableItemContainer eic){
        Object[] items = getReorderableItems();
        if( index >= 0 && index < items.length ) {
            Object value = eic.getReorderableItem();
            List list = new ArrayList(items.length);
            list.addAll(Arrays.asList(items));
            int curIndex = list.indexOf(value);
            if( curIndex >= 0 && curIndex != index ) {
                list.remove( curIndex );
                list.add( index, value );
                setReorderableItemsFeaturing(list.toArray(), value);
            }
        }
    }

    public abstract void addItem(boolean beginEditing);

    public void addItem(){
        addItem(true);
    }

    public abstract void removeItem(MOMCReorderableItemContainer itemContainer);

    public MOMCReorderableItemModelListenerInterface[] getModelListeners() {
        synchronized (_modelListeners) {
            // Copy taken under the lock so listeners can be added or removed while an event is
            // being dispatched.
            return (MOMCReorderableItemModelListenerInterface[])_modelListeners.toArray(new MOMCReorderableItemModelListenerInterface[_modelListeners.size()]);
        }
    }

    public void addModelListener(MOMCReorderableItemModelListenerInterface l) {
        if (l != null) {
            synchronized (_modelListeners) {
                _modelListeners.add(l);
            }
        }
    }

    public void removeModelListener(MOMCReorderableItemModelListenerInterface l) {
        if (l != null) {
            synchronized (_modelListeners) {
                _modelListeners.remove(l);
            }
        }
    }

    public void fireReorderableItemDidUpdate(MOMCReorderableItemContainer eic){
        dispatchEvent(new MOMCReorderableItemModelEvent(this, MOMCReorderableItemModelEvent.REORDERABLE_ITEM_DID_UPDATE, eic, null));
    }

    public void fireReorderableItemWasCreated(MOMCReorderableItemContainer eic, Object reorderableItem, boolean beginEditing){
        Map info = new HashMap(1);
        info.put(MOMCReorderableItemModelEvent.BEGIN_EDITING_KEY, new Boolean(beginEditing));
        dispatchEvent(new MOMCReorderableItemModelEvent(this, MOMCReorderableItemModelEvent.REORDERABLE_ITEM_WAS_CREATED, eic, reorderableItem, info));
    }

    public void fireReorderableItemWasDeleted(MOMCReorderableItemContainer eic, Object activeItem){
        dispatchEvent(new MOMCReorderableItemModelEvent(this, MOMCReorderableItemModelEvent.REORDERABLE_ITEM_WAS_DELETED, eic, activeItem));
    }


    public void fireReorderableItemWillBeCreated(){
        dispatchEvent(new MOMCReorderableItemModelEvent(this, MOMCReorderableItemModelEvent.REORDERABLE_ITEM_WILL_BE_CREATED, null, null));
    }

    public void fireReorderableItemsDidChange(){
        dispatchEvent(new MOMCReorderableItemModelEvent(this, MOMCReorderableItemModelEvent.REORDERABLE_ITEMS_DID_CHANGE, null, null));
    }

    public int getIndexOf(MOMCReorderableItemContainer eic) {
    	int retVal = -1;

    	int count = getItemCount();
    	// Compares against containers from getItem, which creates and caches one for any item that
    	// has none.
    	for(int i = 0; retVal < 0 && i < count; i++){
    		if(getItem(i).equals(eic))
    			retVal = i;
    	}
    	
    	return retVal;
    }
    
    public void update() {
        // Do nothing
    }
    
    public Object getItem(int index) {
        // Throws if index is outside the current item array.
        MOMCReorderableItemContainer itemContainer = getReorderableItemContainerForObject(getReorderableItems()[index]);
        return itemContainer;
    }

    public int getItemCount() {
        return getReorderableItems().length;
    }

    public void prepareItemsForDisplay(int startIndex, int endIndex, int pageSize, int cacheSize) {
        // Do nothing
    }

    protected void dispatchEvent(final MOMCReorderableItemModelEvent me){
        MOMCReorderableItemModelListenerInterface[] listeners = getModelListeners();
        int eventID = me.getID();
        // Listeners are called newest first, on the calling thread; unknown event IDs are ignored.
        for(int i = listeners.length - 1; i >= 0; i--){
            if (eventID == MOMCReorderableItemModelEvent.REORDERABLE_ITEM_DID_UPDATE)
                listeners[i].reorderableItemDidUpdate(me);
            else if (eventID == MOMCReorderableItemModelEvent.REORDERABLE_ITEM_WILL_BE_CREATED)
                listeners[i].reorderableItemWillBeCreated(me);
            else if (eventID == MOMCReorderableItemModelEvent.REORDERABLE_ITEM_WAS_CREATED)
                listeners[i].reorderableItemWasCreated(me);
            else if (eventID == MOMCReorderableItemModelEvent.REORDERABLE_ITEM_WAS_DELETED)
                listeners[i].reorderableItemWasDeleted(me);
            else if (eventID == MOMCReorderableItemModelEvent.REORDERABLE_ITEMS_DID_CHANGE)
                listeners[i].reorderableItemsDidChange(me);
        }
    }
    
    protected void dispatchEventLater(final MOMCReorderableItemModelEvent me) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                dispatchEvent(me);
            }});
    }

    /**
     * Each element must be a MOMCReorderableItemContainer; the cast happens later on the event
     * thread.
     */
    protected void notifyItemsDidUpdateLater(Object[] ics) {
        SwingUtilities.invokeLater( new _FireItemUpdatedTask(ics));
    }

//  Private methods
    private void _init(ReorderableItemContainerFactory factory){
        setReorderableItemContainerFactory(factory);
    }

//  Instance Variables
    private ReorderableItemContainerFactory _itemFactory;
    /**
     * Separate lock objects per field; a thread must not take one of these locks while holding
     * another, as the note below requires.
     */
    private Object _itemFactoryLock = new Object();
//  *** NOTE *** - Updates to these Reorderable Items should be atomic
//  to ensure that there's no delay or threads collide. Also, they
//  should be updated in a consistent order so that there's no
//  deadlock when a shared resource is updated by two different
//  threads. A resource should never synchronize on another resource
//  while it's holding a synchronized lock on itself.
    private Object[] _items;
    //  These items are only repesented as a List in order to provide an indexOf that relies on the the equals of the objects 
    //  rather than on object identity.
    private List _itemList;
    private Object _itemsLock = new Object();
//  A weak cache of Element containers which are created on-demand and which should be linked with Element that is in the current context only.
    private Map _itemContainerCache = new WeakHashMap();
    private Object _itemContainerCacheLock = new Object();
    private LinkedList _modelListeners = new LinkedList();
    private MOTaskRunner _taskRunner;

}
