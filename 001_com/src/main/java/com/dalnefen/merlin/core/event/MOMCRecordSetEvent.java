package com.dalnefen.merlin.core.event;

import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.util.EventObject;

/**
 * An event fired by an implementor of RecordSet.
 */
public class MOMCRecordSetEvent extends EventObject {
//Method ID
    /** This event identifies a change in the RecordSet's Fetch Direction. 
     * @see MOMCRecordSetListenerInterface#fetchDirectionDidChange
     */
    public static final int FETCH_DIRECTION_DID_CHANGE = 1; 
    
    /** This event identifies a change in the RecordSet's size.  
     * @see MOMCRecordSetListenerInterface#recordSetSizeDidChange
     */
    public static final int RECORD_SET_SIZE_DID_CHANGE = 2; 
    
    /** This event identifies a change in the RecordSet's sort field. 
     * @see MOMCRecordSetListenerInterface#sortFieldDidChange
     */
    public static final int SORT_FIELD_DID_CHANGE = 3; 
    
    /** This event identifies when the receiving record set did update.
     * @see MOMCRecordSetListenerInterface#recordSetDidUpdate
     */
    public static final int RECORD_SET_DID_UPDATE = 4; 
    
//Instance variables
    private int _eventID;
    /**
     * Can differ from the event source, which is typed as Object.
     */
    private MOMCRecordSetInterface _recordSet;

/**
 * MOMCRecordSetEvent constructor
 * @param source receiver of event
 * @param eventID identifies the method from which this event was created
 * @param recordSet a record set object
 */
public MOMCRecordSetEvent(Object source, int eventID, MOMCRecordSetInterface recordSet) {
    // The source must be non-null, as EventObject requires.
    super(source);
    this._init(eventID,recordSet);
}

/**
 * Returns the event ID.
 * @see #MOMCRecordSetEvent 
 * @see #RECORD_SET_DID_UPDATE
 * @return int the event ID.
 */
public int getID(){
    return _eventID;
};

/**
 * Returns the record set supplied at construction.
 * @return MOMCRecordSetInterface the record set of the event.
 */
public MOMCRecordSetInterface getRecordSet(){
    return _recordSet;
}

//------------------- private methods
private void _init(int eventID, MOMCRecordSetInterface recordSet){
    _eventID = eventID;
    _recordSet = recordSet;
}

}
