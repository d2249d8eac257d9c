/*
 * Exposes a MOMCEditItemBaseVideoEditListModel through MOMCEditVideoModelInterface. Each list
 * element is treated as a Map and wrapped in a MOMCEditItemElement, and the active categories are
 * the list model's visible categories. Listeners added with addModelListener are kept in an
 * EventListenerList. Each fire method builds a MOMCEditItemModelEvent, and dispatchEvent routes it
 * by id to the matching listener method. setListModel moves one internal ListDataListener from the
 * old list model to the new one.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCEditCategoryInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class MOMCEditItemModelAdapter implements MOMCEditVideoModelInterface
{
	public MOMCEditItemModelAdapter(MOMCEditItemBaseVideoEditListModel listModel)
	{
		setListModel(listModel);
	}
	
    public MOMCEditItemBaseVideoEditListModel getListModel()
    {
        return _listModel;
    }

	/**
	 * Builds new wrappers on every call, so two calls return distinct arrays of distinct objects.
	 * An empty model gives an empty array, and an element that is not a Map fails the cast with
	 * ClassCastException.
	 */
	public MOMCEditItemElement[] getEditItems()
	{
		MOMCEditItemBaseVideoEditListModel model = getListModel();
		int count = model.getSize();
		List retVal = new ArrayList(count);
		for (int i = 0; i < count; i++)
		{
			Map element = (Map) model.getElementAt(i);
			retVal.add(new MOMCEditItemElement(element));
		}
		return (MOMCEditItemElement[]) retVal.toArray(new MOMCEditItemElement[retVal.size()]);
	}
	
	/**
	 * Compares with Map.equals, so a wrapper whose map holds the same entries as a model element
	 * matches even when the instances differ. A null item returns false.
	 */
	public boolean isEditItem(MOMCEditItemElement editItem)
	{
		if (editItem == null)
			return false;
		
		//search the model for this item's element
		Map element = editItem.getElement();
		
		MOMCEditItemBaseVideoEditListModel model = getListModel();
		int count = model.getSize();
		for (int i = 0; i < count; i++)
		{
			Map curElement = (Map) model.getElementAt(i);
			if (curElement.equals(element))
				return true;
		}
		return false;
	}
	
    public void addModelListener(MOMCEditItemModelListenerInterface l)
    {
        _listenerList.add(MOMCEditItemModelListenerInterface.class, l);
    }
    
    public void removeModelListener(MOMCEditItemModelListenerInterface l)
    {
        _listenerList.remove(MOMCEditItemModelListenerInterface.class, l);
    }
    
    /**
     * The array follows the set's iteration order.
     */
    public MOMCEditCategoryInterface[] getActiveCategories()
    {
        Set activeCats = getListModel().getVisibleCategories();
        return (MOMCEditCategoryInterface[]) activeCats.toArray(new MOMCEditCategoryInterface[activeCats.size()]);
    }

    public void fireEditItemDidUpdate(MOMCEditItemElement edit)
    {
        // The event ids must match the switch in dispatchEvent.
        dispatchEvent(new MOMCEditItemModelEvent(this, MOMCEditItemModelEvent.EDIT_ITEM_DID_UPDATE, edit, null));
    }
    
    /**
     * The beginEditing flag travels in a one-entry info map under the key "beginEditing".
     */
    public void fireEditItemWasCreated(MOMCEditItemElement edit, boolean beginEditing)
    {
        HashMap info = new HashMap(1);
        info.put("beginEditing", new Boolean(beginEditing));
        dispatchEvent(new MOMCEditItemModelEvent(this, MOMCEditItemModelEvent.EDIT_ITEM_WAS_CREATED, edit, null, info));
    }
    
    /**
     * The event carries both the deleted item and activeItem.
     */
    public void fireEditItemWasDeleted(MOMCEditItemElement edit, MOMCEditItemElement activeItem)
    {
        dispatchEvent(new MOMCEditItemModelEvent(this, MOMCEditItemModelEvent.EDIT_ITEM_WAS_DELETED, edit, activeItem));
    }
    
    public void fireEditItemWillBeCreated()
    {
        dispatchEvent(new MOMCEditItemModelEvent(this, MOMCEditItemModelEvent.EDIT_ITEM_WILL_BE_CREATED, null, null));
    }
    
    public void fireEditItemsDidChange()
    {
        dispatchEvent(new MOMCEditItemModelEvent(this, MOMCEditItemModelEvent.EDIT_ITEMS_DID_CHANGE, null, null));
    }
    
    //
    // inner classes
    protected class VideoEditListDataListener implements ListDataListener
    {
        public void intervalAdded(ListDataEvent e)  {}
        public void intervalRemoved(ListDataEvent e) {}
        public void contentsChanged(ListDataEvent e) {}
    }
    
    /**
     * EventListenerList stores class and listener pairs, so the loop steps by 2 and starts at the
     * last pair, notifying listeners in reverse order of registration. Ids not in the switch reach
     * no listener.
     */
    protected void dispatchEvent(MOMCEditItemModelEvent event)
    {
        int eventID = event.getID();
        Object[] listeners = _listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == MOMCEditItemModelListenerInterface.class)
            {
                MOMCEditItemModelListenerInterface l = (MOMCEditItemModelListenerInterface) listeners[i+1];
                switch (eventID)
                {
                    case MOMCEditItemModelEvent.EDIT_ITEM_WAS_CREATED:
                        l.editItemWasCreated(event);
                        break;
                        
                    case MOMCEditItemModelEvent.EDIT_ITEM_WAS_DELETED:
                        l.editItemWasDeleted(event);
                        break;
                        
                    case MOMCEditItemModelEvent.EDIT_ITEM_WILL_BE_CREATED:
                        l.editItemWillBeCreated(event);
                        break;
                        
                    case MOMCEditItemModelEvent.EDIT_ITEMS_DID_CHANGE:
                        l.editItemsDidChange(event);
                        break;
                        
                    case MOMCEditItemModelEvent.EDIT_ITEM_DID_UPDATE:
                        l.editItemDidUpdate(event);
                        break;
                }
            }
        }
    }
    
	/**
	 * Compares with equals, so passing an equal model does nothing. Otherwise the listener is
	 * removed from the old model before being added to the new one, so at most one model is
	 * watched; null detaches without attaching.
	 */
	protected void setListModel(MOMCEditItemBaseVideoEditListModel listModel)
	{
		if (_listModel == null || !_listModel.equals(listModel))
		{
			if (_listModel != null)
			{
				//disengage the current list model
				_listModel.removeListDataListener(_videoEditListDataListener);
			}
            
            _listModel = listModel;
            
            if (listModel != null)
            {
                //engage the new list model
                listModel.addListDataListener(_videoEditListDataListener);
            }
		}
	}
	
    /**
     * Holds the listeners that dispatchEvent notifies.
     */
    private EventListenerList _listenerList = new EventListenerList();
    private MOMCEditItemBaseVideoEditListModel _listModel;
    /**
     * One instance is reused so that removeListDataListener removes the same object that
     * addListDataListener registered.
     */
    private VideoEditListDataListener _videoEditListDataListener = new VideoEditListDataListener();
}
