package com.dalnefen.merlin.core.event;

/**
 * No-op implementations of both callbacks, so subclasses override only the one they need.
 */
public class MOMCFieldValueAdapter implements MOMCFieldValueListenerInterface {
    /**
     * The default implementation does nothing when this method is sent. Subclasses can override
     * this method to perform some task.
     * @param e the event associated with the change.
     * @see MOMCFieldValueEvent
     */
    public void allFieldsDidUpdate(MOMCFieldValueEvent e){
    }
    /**
     * The default implementation does nothing when this method is sent. Subclasses can override
     * this method to perform some task.                                  
     * @param e the event associated with the change.
     * @see MOMCFieldValueEvent
     */
    public void fieldValueChanged(MOMCFieldValueEvent e){
    }
}
