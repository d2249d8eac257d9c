package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCRecordSetEvent;
import com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface;

import java.util.LinkedList;
import java.util.List;

/**
* Abstract base implementation of the <code>MOMCRecordSetInterface</code>
* interface. Performs event firing to the {@link com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface listener}
* objects registered with the receiver.
*/
public abstract class MOMCAbstractRecordSet implements MOMCRecordSetInterface
{
	/** Creates a new record set */
	public MOMCAbstractRecordSet ()
	{
		_init ();
	} // MOMCAbstractRecordSet

	/////// Public Instance Methods	
	
	/**
	 * @see com.dalnefen.merlin.core.MOMCRecordSetInterface#getRecordSetListeners
	 */
	public MOMCRecordSetListenerInterface[] getRecordSetListeners ()
	{
		MOMCRecordSetListenerInterface []momcrslis;
		synchronized (_recordSetListeners) {
			// Listeners are copied under the lock so that dispatch can iterate without holding it,
			// and a listener may add or remove listeners while being notified.
			momcrslis = (MOMCRecordSetListenerInterface [])_recordSetListeners.toArray (new MOMCRecordSetListenerInterface [0]);
		} // synchronized
		return momcrslis;
	} // getRecordSetListeners
	
	/**
	 * @see com.dalnefen.merlin.core.MOMCRecordSetInterface#addRecordSetListener
	 */
	public void addRecordSetListener (MOMCRecordSetListenerInterface listener)
	{
		synchronized (_recordSetListeners) {
			if (listener != null) {
				// Duplicates are not checked, so a listener added twice is notified twice per
				// event; one remove call drops only one copy.
				_recordSetListeners.add (listener);
			} // if
		} // synchronized
	} // addRecordSetListener
	
	/**
	 * @see com.dalnefen.merlin.core.MOMCRecordSetInterface#removeRecordSetListener
	 */
	public void removeRecordSetListener (MOMCRecordSetListenerInterface listener)
	{
		synchronized (_recordSetListeners) {
			if (listener != null) {
				_recordSetListeners.remove (listener);
			} // if
		} // synchronized
	} // removeRecordSetListener
	
	/**
	 * Fired to signal to registered {@link com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface listener}
	 * objects that the fetch direction has changed
	 *
	 * @see com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface#fetchDirectionDidChange 
	 */
	public void fireFetchDirectionDidChange ()
	{
		// FETCH_DIRECTION_DID_CHANGE is routed to fetchDirectionDidChange by
		// dispatchRecordSetEventToListeners; the IDs here and there must stay in step.
		dispatchRecordSetEvent (new MOMCRecordSetEvent (this, MOMCRecordSetEvent.FETCH_DIRECTION_DID_CHANGE, this));
	} // fireFetchDirectionDidChange
	
	/**
	 * Fired to signal to registered {@link com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface listener}
	 * objects that the contents of this record set has been updated
	 *
	 * @see com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface#recordSetDidUpdate
	 */
	public void fireRecordSetDidUpdate ()
	{
		// RECORD_SET_DID_UPDATE is routed to recordSetDidUpdate.
		dispatchRecordSetEvent (new MOMCRecordSetEvent (this, MOMCRecordSetEvent.RECORD_SET_DID_UPDATE, this));
	} // fireRecordSetDidUpdate
	
	/**
	 * Fired to signal to registered {@link com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface listener}
	 * objects that the size of this <code>MOMCRecordSetInterface</code> has been changed
	 *
	 * @see com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface#recordSetSizeDidChange
	 */
	public void fireRecordSetSizeDidChange ()
	{
		// RECORD_SET_SIZE_DID_CHANGE is routed to recordSetSizeDidChange.
		dispatchRecordSetEvent (new MOMCRecordSetEvent (this, MOMCRecordSetEvent.RECORD_SET_SIZE_DID_CHANGE, this));
	} // fireRecordSetSizeDidChange
	
	/**
	 * Fired to signal to registered {@link com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface listener}
	 * objects that the sort field or sort direction has changed
	 *
	 * @see com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface#sortFieldDidChange 
	 */
	public void fireSortFieldDidChange ()
	{
		// SORT_FIELD_DID_CHANGE is routed to sortFieldDidChange.
		dispatchRecordSetEvent (new MOMCRecordSetEvent (this, MOMCRecordSetEvent.SORT_FIELD_DID_CHANGE, this));
	} // fireSortFieldDidChange
	
	
	/////// Protected Instance Methods	
	
	/** 
	 * Dispatches the given <code>event</code> to the given <code>recordSetListeners</code>. This is a
	 * utility method that can be used to trap exceptions or perform additional work before or after
	 * the event is dispatched to the event listeners.
	 */
	 protected static void dispatchRecordSetEventToListeners (MOMCRecordSetEvent event, MOMCRecordSetListenerInterface []recordSetListeners)
	 {
	 	int eventID = event.getID ();
	 	
	 	// Listeners are called in registration order on the calling thread; an exception from one
	 	// listener stops delivery to the rest. IDs other than these four are silently ignored.
	 	for (int i = 0;i < recordSetListeners.length;i++) {
	 		if (eventID == MOMCRecordSetEvent.RECORD_SET_SIZE_DID_CHANGE) {
	 			recordSetListeners [i].recordSetSizeDidChange (event);
	 		} else if (eventID == MOMCRecordSetEvent.FETCH_DIRECTION_DID_CHANGE) {
	 			recordSetListeners [i].fetchDirectionDidChange (event);
	 		} else if (eventID == MOMCRecordSetEvent.SORT_FIELD_DID_CHANGE) {
	 			recordSetListeners [i].sortFieldDidChange (event);
	 		} else if( eventID == MOMCRecordSetEvent.RECORD_SET_DID_UPDATE )
	 			recordSetListeners[i].recordSetDidUpdate( event );
	 	} // for
	 }
	
	/** 
	 * Dispatches the given <code>event</code> to the registered
	 * {@link com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface listener}
	 * objects added via {@link #addRecordSetListener}.
	 */
	 protected void dispatchRecordSetEvent (MOMCRecordSetEvent event)
	 {
	 	// The snapshot taken here means listeners registered during dispatch first receive the
	 	// next event.
	 	dispatchRecordSetEventToListeners (event, getRecordSetListeners ());
	 }
	
	/////// Private Instance Methods	

	private void _init ()
	{
	} // _init
	
	/////// Private Instance Variables	
	
	private List _recordSetListeners = new LinkedList (); 
} // MOMCAbstractRecordSet
