/*
 * Carries one notification from the reorderable item model: an event ID from the constants below,
 * the model as source, and optionally an item container, an active item and an info map. The model
 * builds one per fire call, and its dispatch picks a listener callback by the ID.
 */
package com.dalnefen.merlin.client.views.reorderableitem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class MOMCReorderableItemModelEvent extends EventObject{

    /**
     * Leaves the info map null, so getInfo returns an empty map.
     */
    public MOMCReorderableItemModelEvent(MOMCReorderableItemModel model, int eventID, MOMCReorderableItemContainer ic, Object activeReorderableItem){
        super(model);
        _init(eventID, ic, activeReorderableItem, null);
    }

//  Designated Constructor
    public MOMCReorderableItemModelEvent(MOMCReorderableItemModel model, int eventID, MOMCReorderableItemContainer ic, Object activeReorderableItem, Map infoMap){
        super(model);
        _init(eventID, ic, activeReorderableItem, infoMap);
    }


//Public methods
    public MOMCReorderableItemModel getModel(){
        return (MOMCReorderableItemModel)getSource();
    }
    
    public int getID(){
        return _eventID;
    }

    public Object getActiveReorderableItem(){
        return _activeItem;
    }

    /**
     * Only valid when the event carries a container; the model fires WILL_BE_CREATED and
     * ITEMS_DID_CHANGE with none.
     */
    public Object getReorderableItem(){
        return getReorderableItemContainer().getReorderableItem();
    }
    
    public MOMCReorderableItemContainer getReorderableItemContainer() {
        return _ic;
    }

    /**
     * Reads the model's items at call time, not as they were when the event was fired.
     */
    public Object[] getReorderableItems(){
        return getModel().getReorderableItems();
    }
    
    public Map getInfo(){
        // A fresh empty map is returned when none was given, so entries put into it are not kept.
        if (_infoMap != null)
            return _infoMap;
        else
            return new HashMap(0);
    }

//Private method
    private void _init(int eventID, MOMCReorderableItemContainer ic, Object activeItem, Map infoMap){
        _activeItem = activeItem;
        _eventID = eventID;
        _ic = ic;
        _infoMap = infoMap;
    }

//  Instance variables
    private Object _activeItem;
    private MOMCReorderableItemContainer _ic;
    private int _eventID;
    private Map _infoMap;
    
//  Constants
    public static final int REORDERABLE_ITEM_WAS_CREATED = 1;
    public static final int REORDERABLE_ITEM_WAS_DELETED = 2;
    public static final int REORDERABLE_ITEM_WILL_BE_CREATED = 3;
    public static final int REORDERABLE_ITEMS_DID_CHANGE = 4;
    public static final int REORDERABLE_ITEM_DID_UPDATE = 5;
    
//  Constants for "infoMap"
    public static final String BEGIN_EDITING_KEY = "beginEditing";
}
