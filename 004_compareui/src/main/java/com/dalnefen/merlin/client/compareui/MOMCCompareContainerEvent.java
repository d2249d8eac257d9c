/*
 * Describes a change to a compare container's image wells. The container is the event source, the
 * ID tells whether a well was added or removed, the value object carries extra data and the row
 * and column locate the well in the grid.
 */
package com.dalnefen.merlin.client.compareui;

import java.util.EventObject;

public class MOMCCompareContainerEvent extends EventObject {
    /**
     * Values for the event ID: 1 means a well was added, 2 means one was removed. The constructor
     * accepts any int without checking it.
     */
    public static final int IMAGE_WELL_ADDED = 1;
    public static final int IMAGE_WELL_REMOVED = 2;

    public MOMCCompareContainerEvent(MOMCCompareContainer compContainer, int eventID, Object valueObject, int rowIndex, int columnIndex) {
        super(compContainer);
        _init(eventID, valueObject, rowIndex, columnIndex);
    }

    public MOMCCompareContainer getCompareContainer() {
        return (MOMCCompareContainer) getSource();
    }

    public int getID() {
        return _eventID;
    }

    public Object getValueObject() {
        return _valueObject;
    }

    public int getRowIndex() {
        return _rowIndex;
    }

    public int getColumnIndex() {
        return _columnIndex;
    }

    private void _init(int eventID, Object valueObject, int rowIndex, int columnIndex) {
        _eventID = eventID;
        _valueObject = valueObject;
        _rowIndex = rowIndex;
        _columnIndex = columnIndex;
    }
    
    private int _eventID;
    private Object _valueObject;
    private int _rowIndex;
    private int _columnIndex;
}
