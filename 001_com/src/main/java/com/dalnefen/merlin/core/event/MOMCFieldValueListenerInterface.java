package com.dalnefen.merlin.core.event;

/**
 * Describes the interface that gets notified of MOMCFieldValueEvent events.
 * @see MOMCFieldValueEvent
 * @see MOMCRecordInterface
 */
public interface MOMCFieldValueListenerInterface {
/**
 * Fired when the value for a field changes.
 * @param e the event associated with the change.
 * @see MOMCFieldValueEvent
 */
void fieldValueChanged(MOMCFieldValueEvent e);
/**
 * Fired when all fields for a record have changed.
 * @param e the event associated with the change.
 * @see MOMCFieldValueEvent
 */
void allFieldsDidUpdate(MOMCFieldValueEvent e);
}
