package com.dalnefen.merlin.core.event;

import java.util.EventListener;

/**
 * An interface for notifying a user of MOMCRecordSetEvents.
 */
public interface MOMCRecordSetListenerInterface extends EventListener {

    /**
     * Fired when the RecordSet's fetch direction changed.
     * @param e MOMCRecordSetEvent 
     */
	void fetchDirectionDidChange(MOMCRecordSetEvent e);
    
    /**
     * Fired when the RecordSet's size changed.
     * @param e MOMCRecordSetEvent 
     */
	void recordSetSizeDidChange(MOMCRecordSetEvent e);
    
    /**
     * Fired when the RecordSet's sort field changed.
     * @param e MOMCRecordSetEvent 
     */
	void sortFieldDidChange(MOMCRecordSetEvent e);
	
/**
 * Fired when the receiving record set did update
 * @param e the event
 */
void recordSetDidUpdate(MOMCRecordSetEvent e);
}
