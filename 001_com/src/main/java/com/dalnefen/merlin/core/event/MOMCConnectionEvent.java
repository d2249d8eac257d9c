package com.dalnefen.merlin.core.event;

import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.EventObject;

/**
 * An event fired by an implementor of {@link MOMCConnectionInterface}
 */
public class MOMCConnectionEvent extends EventObject {
//Method ID
    /** This event identifies MOMCConnectionListenerInterface.cancelableOperationWillBegin 
     * @see MOMCConnectionListenerInterface#cancelableOperationWillBegin
     */
    public static final int CANCELABLE_OPERATION_WILL_BEGIN_EVENT = 1; 
    /** This event identifies MOMCConnectionListenerInterface.cancelableOperationDidTerminate 
     * @see MOMCConnectionListenerInterface#cancelableOperationDidTerminate
     */
    public static final int CANCELABLE_OPERATION_DID_TERMINATE_EVENT = 2; 

/**
 * Compared against the CANCELABLE_OPERATION constants; other values are stored without check.
 */
private int _eventID;
/**
 * Opaque token; listeners can match a begin event to its terminate event by comparing this object.
 */
private Object _operation;

/**
 * Constructor
 * @param connection the connection which generated the event
 * @param id the identifier for the event
 * @see #getID
 * @param operation the object that identifies the operation
 * @see #getOperation
 */
public MOMCConnectionEvent(MOMCConnectionInterface connection, int id, Object operation) {
    // The connection becomes the event source and must be non-null, as EventObject requires.
    super(connection);
    _init(id,operation);
}

/**
 * Get the connection interface that was supplied at construction
 * @return MOMCConnectionInterface
 */
public MOMCConnectionInterface connection() {
    return (MOMCConnectionInterface)getSource();
}

/**
 * Get the event ID.
 * @see #MOMCConnectionEvent 
 * @see #CANCELABLE_OPERATION_WILL_BEGIN_EVENT 
 * @see #CANCELABLE_OPERATION_DID_TERMINATE_EVENT 
 * @return int The event ID.
 */
public int getID(){
    return _eventID;
}
/**
 * The operation that was supplied on construction.
 * @return Object the operation.
 */
public Object getOperation(){
    return _operation;
}
//------------------- private methods
private void _init(int id,Object operation){
    _eventID = id;
    _operation = operation;
}

}
