/*
 * Carries a change notification from an edit item model to its listeners. The model is the event
 * source, an integer ID taken from the constants below names the kind of change, and the event
 * holds the affected item, the active item and an optional info map. Both constructors pass their
 * values to _init, so the five-argument form differs only by supplying the map.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class MOMCEditItemModelEvent extends EventObject {
    // Constants

    public static final int EDIT_ITEM_WAS_CREATED=1;
    public static final int EDIT_ITEM_WAS_DELETED=2;
    public static final int EDIT_ITEM_WILL_BE_CREATED=3;
    public static final int EDIT_ITEMS_DID_CHANGE=4;
    public static final int EDIT_ITEM_DID_UPDATE=5;

    public static final String BEGIN_EDITING_KEY = "beginEditing";

    // Instance vars

    private MOMCEditItemElement _activeItem;
    private MOMCEditItemElement _edit;
    private int    _eventID;
    private Map    _infoMap;

    // Constructors

    public MOMCEditItemModelEvent(MOMCEditItemModelInterface model,int eventID,MOMCEditItemElement edit,MOMCEditItemElement activeEditItem) {
        super(model);
        _init(eventID,edit,activeEditItem,null);
    };

    public MOMCEditItemModelEvent(MOMCEditItemModelInterface model,int eventID,MOMCEditItemElement edit,MOMCEditItemElement activeEditItem,Map infoMap) {
        super(model);
        _init(eventID,edit,activeEditItem,infoMap);
    };

    // Accessors

    public MOMCEditItemModelInterface getModel() {
        // The constructors accept only a model as the source, so this cast matches what they
        // stored.
        return (MOMCEditItemModelInterface)getSource();
    }

    public int getID() {
        return _eventID;
    }

    public MOMCEditItemElement getActiveEditItem() {
        return _activeItem;
    }

    public MOMCEditItemElement getEditItem() {
        return _edit;
    }

    public MOMCEditItemElement[] getEditItems() {
        // Reads the model's items at call time, not as they were when the event was built.
        return getModel().getEditItems();
    }

    public Map getInfo() {
        // When no map was given, this returns a new empty map, so callers never get null, but
        // anything written to that map is lost.
        if (_infoMap != null) {
            return _infoMap;
        }
        else {
            return new HashMap(0);
        }
    }

    // Private

    private void _init(int eventID,MOMCEditItemElement edit,MOMCEditItemElement activeItem,Map infoMap) {
        _activeItem = activeItem;
        _eventID = eventID;
        _edit = edit;
        _infoMap = infoMap;
    }
}
