/*
 * Translates edit-video list operations into calls on a list controller and its base video edit
 * list model. Each operation reaches the model through getBaseVideoEditListModel. That method
 * yields null when the controller's model is some other type, and the mutating methods then return
 * without effect. New items start as a map of EDITTIME and OUTPOINT seconds passed to the
 * controller's createNewItem. Field updates go through writeEditValue, which commits a map holding
 * just the changed key against the item's element.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JList;
import javax.swing.ListModel;

/**
* A MOMCEditVideoController adapts the MOMCEditItemListModel APIs to the
* media-type-specific MOMCEditVideoControllerInterface APIs.
*/
public class MOMCEditVideoControllerAdapter implements MOMCEditVideoControllerInterface
{
    public MOMCEditVideoControllerAdapter(MOMCEditItemBaseVideoEditListController listController)
    {
        _listController = listController;
    }
    
    public MOMCEditItemBaseVideoEditListController getListController()
    {
        return _listController;
    }
    
    /**
     * Reads the controller's model on every call instead of caching it, so a model swapped into
     * the controller is picked up; any other ListModel type yields null.
     */
    public MOMCEditItemBaseVideoEditListModel getBaseVideoEditListModel()
    {
        ListModel model = getListController().getModel();
        if (model instanceof MOMCEditItemBaseVideoEditListModel)
        {
            return (MOMCEditItemBaseVideoEditListModel)model;
        }
        
        return null;
    }
    
    public JList getList()
    {
        return getListController().getEditItemPanel().getList();
    }
    
    /**
     * Returns the model's edit item adapter rather than the model itself, or null when the base
     * model is unavailable.
     */
    public MOMCEditItemModelInterface getListModel()
    {
        MOMCEditItemBaseVideoEditListModel model = getBaseVideoEditListModel();
        if (model != null)
        {
            return model.getEditItemModelAdapter();
        }
        
        return null;
    }
    
    public MOMCEditItemElement addItem(boolean beginEditing)
    {
        // Both the start and end default to zero seconds.
        return addItem(beginEditing, new MOMCTimeCode(0.0f), new MOMCTimeCode(0.0f));
    }

    public MOMCEditItemElement addItem(boolean beginEditing, MOMCTimeCodeInterface initialTime, MOMCTimeCodeInterface endTime)
    {
        // A null time counts as 0.0 seconds; e.g. a null initialTime and a 12.5 s endTime give
        // EDITTIME 0.0 and OUTPOINT 12.5.
        Map values = new HashMap(2);
        float initTimeSecs = 0.0f;
        if (initialTime != null)
        {
            initTimeSecs = initialTime.getOffsetSeconds();
        }
        float endTimeSecs = 0.0f;
        if (endTime != null)
        {
            endTimeSecs = endTime.getOffsetSeconds();
        }
        
        values.put("EDITTIME", new Float(initTimeSecs));
        values.put("OUTPOINT", new Float(endTimeSecs));

        // The created item must be a Map or this cast throws ClassCastException.
        Map element = (Map)getListController().createNewItem(values, beginEditing);
        return new MOMCEditItemElement(element);
    }

    public void commitItem(MOMCEditItemElement edit)
    {
        if (edit == null)
        {
            return;
        }
        
        Map element = edit.getElement();
        MOMCEditItemBaseVideoEditListModel model = getBaseVideoEditListModel();
        if (model != null)
        {
            // The element serves as both the target and the map of values to commit.
            model.commitElement(element, element);
        }
    }

    public void removeItem(MOMCEditItemElement edit)
    {
        MOMCEditItemBaseVideoEditListModel model = getBaseVideoEditListModel();
        if (edit == null ||  model == null)
        {
            return;
        }
        
        // removeElements takes an array, so the single element goes in a one-item array.
        Object[] elements = new Object[]{edit.getElement()};
        model.removeElements(elements);
    }
    
    public void setEditTime(MOMCEditItemElement editItem, double editTime)
    {
        // The time arrives as a plain double and is stored as a Double, so writeEditValue's time
        // code conversion does not apply here.
        writeEditValue(editItem, "EDITTIME", new Double(editTime));
    }
    
    public void setEditAnnotation(MOMCEditItemElement editItem, String annotation)
    {
        // A null annotation is stored as the empty string; setEditTitle treats a null title the
        // same way.
        if (annotation == null)
        {
            annotation = "";
        }

        writeEditValue(editItem, "ANNOTATION", annotation);
    }

    public void setEditTitle(MOMCEditItemElement editItem, String title)
    {
        if (title == null)
        {
            title = "";
        }

        writeEditValue(editItem, "TITLE", title);
    }

    protected void writeEditValue(MOMCEditItemElement editItem, String key, Object value)
    {
        MOMCEditItemBaseVideoEditListModel model = getBaseVideoEditListModel();
        // Returns without effect on a null item, null key or unavailable model.
        if (editItem == null || model ==  null || key == null)
        {
            return;
        }
        
        Map values = new HashMap(1);
        // Time codes are stored as their offset in seconds
        if (value instanceof MOMCTimeCodeInterface)
        {
            // E.g. a time code at 3.25 s is stored as the Float 3.25.
            value = new Float(((MOMCTimeCodeInterface)value).getOffsetSeconds());
        }
        
        values.put(key, value);
        // Only the single given key is sent, so other fields of the element are not in this change
        // map.
        model.commitElement(editItem.getElement(), values);
    }
    
    private MOMCEditItemBaseVideoEditListController _listController;
}
