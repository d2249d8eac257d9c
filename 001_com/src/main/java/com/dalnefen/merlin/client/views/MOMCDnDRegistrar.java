/*
 * Keeps two ordered lists, one of drag-capable objects and one of drop-capable objects.
 * Registering adds an object to the end of its list, and unregistering removes it. The getters
 * return the current contents as new arrays.
 */
package com.dalnefen.merlin.client.views;

import java.util.LinkedList;

public class MOMCDnDRegistrar
{
    public MOMCDnDRegistrar()
    {
        super();
        _init();
    }

    /**
     * `toArray` is given an array of exactly the list's size, so it fills and returns that fresh
     * array, and changing the array does not change the list.
     */
    public MOMCDragRecordsCapableInterface[] getDragRecordsCapableObjects()
    {
        return (MOMCDragRecordsCapableInterface[])_dragCapableList.toArray(new MOMCDragRecordsCapableInterface[_dragCapableList.size()]);
    }

    /**
     * Null is ignored. Removing before adding keeps each object, matched by `equals`, in the list
     * only once, and re-registering moves it to the end.
     */
    public void registerDragRecordsCapableObject(MOMCDragRecordsCapableInterface dragObj)
    {
        if (dragObj != null)
        {
            _dragCapableList.remove(dragObj);
            _dragCapableList.add(dragObj);
        }
    }

    public void unregisterDragRecordsCapableObject(MOMCDragRecordsCapableInterface dragObj)
    {
        if (dragObj != null)
        {
            _dragCapableList.remove(dragObj);
        }
    }

    public MOMCDropRecordsCapableInterface[] getDropRecordsCapableObjects()
    {
        return (MOMCDropRecordsCapableInterface[])_dropCapableList.toArray(new MOMCDropRecordsCapableInterface[_dropCapableList.size()]);
    }

    public void registerDropRecordsCapableObject(MOMCDropRecordsCapableInterface dropObj)
    {
        if (dropObj != null)
        {
            _dropCapableList.remove(dropObj);
            _dropCapableList.add(dropObj);
        }
    }

    public void unregisterDropRecordsCapableObject(MOMCDropRecordsCapableInterface dropObj)
    {
        if (dropObj != null)
        {
            _dropCapableList.remove(dropObj);
        }
    }

    private void _init()
    {
    }

    /**
     * These field initializers run before the constructor body, so the lists exist by the time
     * `_init` runs.
     */
    private LinkedList _dragCapableList =   new LinkedList();
    private LinkedList _dropCapableList =   new LinkedList();
}
