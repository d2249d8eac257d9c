/*
 * Tells listeners that an MOObjectStateManager pushed a state onto its previous-state stack or
 * popped one off it, carrying the event ID, the affected state and the thread that fired it.
 */
package com.dalnefen.util.state;

import java.util.EventObject;

public class MOObjectStateManagerEvent extends EventObject
{

// Class Constants

// Constant values identifying the general event type
public static final int OBJECT_STATE_WAS_POPPED = 3;
public static final int OBJECT_STATE_WAS_PUSHED = 4;

private int _eventID;
private MOObjectState _objectState;
private Thread _thread;

public MOObjectStateManagerEvent(Object source, int eventID, Thread thread, MOObjectState state) {
    super(source);
    _init(eventID, thread, state);
}

public MOObjectStateManager getObjectStateManager() {
    MOObjectStateManager retVal = null;
    Object source = getSource();
    

    // Returns null instead of throwing when the source is any other object.
    if(source instanceof MOObjectStateManager) {
        retVal = (MOObjectStateManager)source;
    }
    return retVal;
}

public int getID() {
    return _eventID;
}

public Thread getThread() {
    return _thread;
}

public MOObjectState getObjectState() {
    return _objectState;
}

private void _init(int eventID, Thread thread, MOObjectState state) {
    _eventID = eventID;
    _objectState = state;
    _thread = thread;
}
}
