package com.dalnefen.merlin.core.event;

import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.EventObject;

/**
 * Describes an event that occurred in a MOMCRecordInterface object.
 * @see MOMCRecordInterface
 */
public class MOMCFieldValueEvent extends EventObject {
//Method identifiers    
    /** This event identifies a changed value of a field.
     * @see MOMCFieldValueListenerInterface#fieldValueChanged
     */
    public static final int FIELD_VALUE_CHANGED = 1;
    /** This event indicates all fields have been updated. The returned field will be null.
     * @see MOMCFieldValueListenerInterface#allFieldsDidUpdate
     */
    public static final int ALL_FIELDS_DID_UPDATE = 2;
    /** This event indicates that a field value authority was added.
     */
    public static final int FIELD_VALUE_AUTHORITY_WAS_ADDED = 3;
    /** This event indicates that a field value authority will be removed.
     */
    public static final int FIELD_VALUE_AUTHORITY_WILL_BE_REMOVED = 4;
//Instance variables
    private int _eventID;
    /**
     * Null for ALL_FIELDS_DID_UPDATE events.
     */
    private MOMCFieldSchemaInterface _fieldSchema;
    /**
     * The authority constructor stores the source here, so for those events sender and source are
     * the same object.
     */
    private Object _sender;
    private MOMCRecordInterface _record;
    /**
     * Always null for events built with the authority constructor.
     */
    private Object _value;
    /**
     * Set only by the authority constructor; null for value-change and all-fields events.
     */
    private MOMCRecordFieldValueAuthorityInterface _fva;
/**
 * MOMCFieldValueEvent constructor
 * @param source receiver of event
 * @param eventID identifies the method from which this event was created
 * @param sender the record which sent this event.
 * @see #getSender
 * @param record the original record
 * @see #getRecord
 * @param field a field object
 * @see #getField
 * @param newValue The new value
 * @see #getValue
 */
public MOMCFieldValueEvent(Object source, int eventID, Object sender, MOMCRecordInterface record, MOMCFieldSchemaInterface field, Object newValue) {
    // The source must be non-null, as EventObject requires.
    super(source);
    this._init(eventID,sender,record,field,newValue,null);
}
/**
 * MOMCFieldValueEvent constructor
 * @param source receiver of event
 * @param eventID identifies the method from which this event was created
 * @param record the original record
 * @see #getRecord
 * @param field a field object
 * @see #getField
 * @param fva the field value authority that was added/removed
 * @see #getFieldValueAuthority
 */
public MOMCFieldValueEvent(Object source, int eventID, MOMCRecordInterface record, MOMCFieldSchemaInterface field, MOMCRecordFieldValueAuthorityInterface fva) {
    super(source);
    // The source doubles as sender and the value is null, since authority events carry no field
    // value.
    this._init(eventID,source,record,field,null,fva);
}
/**
 * Returns the event ID.
 * @see #MOMCFieldValueEvent 
 * @see #FIELD_VALUE_CHANGED
 * @see #ALL_FIELDS_DID_UPDATE
 * @see #FIELD_VALUE_AUTHORITY_WAS_ADDED
 * @see #FIELD_VALUE_AUTHORITY_WILL_BE_REMOVED
 * @return int the event ID.
 */
public int getID(){
    return _eventID;
};
/**
 * Returns the Object that made the change to a field.
 * @return Object the sender
 */
public Object getSender(){
    return _sender;
}
/**
 * Returns the Object whose field was changed.
 * @return MOMCRecordInterface the Object whose field was changed.
 */
public MOMCRecordInterface getRecord(){
    return _record;
}
/**
 * Returns the Object that represents the DatabaseObject's field
 * @return MOMCFieldSchemaInterface which represents the DatabaseObject's field.
 * Will be null if the update was to all fields on the object
 * @see MOMCFieldValueEvent#ALL_FIELDS_DID_UPDATE 
 */
public MOMCFieldSchemaInterface getField(){
    return _fieldSchema;
}
/**
 * Returns the new value of the field.
 * @return Object which represents the DatabaseObject's field
 */
public Object getValue(){
    return _value;
}
/**
 * Returns the field Value Authority that was added/removed  to either the record or field
 * @return MOMCRecordFieldValueAuthorityInterface field value authority
 * @see MOMCFieldValueEvent#FIELD_VALUE_AUTHORITY_WAS_ADDED
 * @see MOMCFieldValueEvent#FIELD_VALUE_AUTHORITY_WILL_BE_REMOVED
 */
public MOMCRecordFieldValueAuthorityInterface getFieldValueAuthority(){
    return _fva;
}

//------------------- private methods
private void _init(int eventID, Object sender, MOMCRecordInterface record, MOMCFieldSchemaInterface field, Object newValue, MOMCRecordFieldValueAuthorityInterface fva){
    _eventID = eventID;
    _sender = sender;
    _record = record;
    _fieldSchema = field;
    _value = newValue;
    _fva = fva;
}

}
