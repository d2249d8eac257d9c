package com.dalnefen.merlin.core;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
* Abstract base class for a Merlin thumbnail manager.
*
*/
public abstract class MOMCAbstractThumbnailManager implements MOMCThumbnailManagerInterface
{
	/** Creates a new thumbnail manager */
	public MOMCAbstractThumbnailManager ()
	{
		_init ();
	} // MOMCAbstractThumbnailManager

	/**
	 * Returns an array containing all registered {@link MOMCThumbnailListenerInterface} objects.
	 */
	public MOMCThumbnailListenerInterface [] getThumbnailListeners ()
	{
		MOMCThumbnailListenerInterface []momctlis;
		synchronized (_listenersLock) {
			// A snapshot is returned so callers can iterate outside the lock.
			momctlis = (MOMCThumbnailListenerInterface [])_listeners.toArray (new MOMCThumbnailListenerInterface [0]);
		} // synchronized
		return momctlis;
	} // getThumbnailListeners

	/**
	* Adds the given <code>listener</code> to the set of registered thumbnail listeners.
	*
	* @see #removeThumbnailListener
	* @see MOMCThumbnailListenerInterface
	*/
	public void addThumbnailListener (MOMCThumbnailListenerInterface listener)
	{
		synchronized (_listenersLock) {
			if (listener != null) {
				// Bring this listener to the end of the list
				_listeners.remove (listener);
				// Removing first keeps each listener at most once and moves a re-added listener to
				// the end of the notification order.
				_listeners.add (listener);
			} // if
		} // synchronized
	} // addThumbnailListener

	/**
	* Removes the given <code>listener</code> from the set of registered thumbnail listeners.
	*
	* @see #addThumbnailListener
	* @see MOMCThumbnailListenerInterface
	*/
	public void removeThumbnailListener (MOMCThumbnailListenerInterface listener)
	{
		synchronized (_listenersLock) {
			if (listener != null) {
				_listeners.remove (listener);
			} // if
		} // synchronized
	} // removeThumbnailListener

	/**
	* Creates and dispatches an event to registered {@link MOMCThumbnailListenerInterface}
	* object indicating that an requested thumbnail is available for display.
	*
	* @param requester   the object that requested the thumbnail be fetched
	* @param record      the {@link MOMCRecordInterface} the request was for
	* @param imageURL    the location of the thumbnail
	* @param rawPath     the raw path of the thumbnail, may be <code>null</code>
	*/
	public void fireThumbnailIsAvailable (Object requester, MOMCRecordInterface record, URL imageURL, String rawPath)
	{
		MOMCThumbnailEvent event = new MOMCThumbnailEvent (this, requester, MOMCThumbnailEvent.THUMBNAIL_LOADED_ID, record, imageURL, rawPath);
		// Delivery is deferred to the Swing event thread, so listeners may touch Swing components;
		// it also means the event arrives after this method returns.
		SwingUtilities.invokeLater (new _MOMCATMRunDispatchEvent (event));
	} // fireThumbnailIsAvailable

	/**
	 * Creates and dispatches an event to registered {@link MOMCThumbnailListenerInterface}
	 * objects indicating that a requested thumbnail could not be loaded.
	 *
	 *@see #requestThumbnailForRecord
	 */
	public void fireThumbnailFailedToLoad (Object requester, MOMCRecordInterface record, String rawPath)
	{
		// A failure event always carries a null image URL.
		MOMCThumbnailEvent event = new MOMCThumbnailEvent (this, requester, MOMCThumbnailEvent.THUMBNAIL_LOAD_FAILED_ID, record, null, rawPath);
		SwingUtilities.invokeLater (new _MOMCATMRunDispatchEvent (event));
	} // fireThumbnailFailedToLoad

	/**
	 * Subclasses must override this method.
	 *
	 * @param requester   the object that requested the thumbnail be fetched
	 * @param record      the {@link MOMCRecordInterface} the request was for
	 * @param rawPath     the raw path of the thumbnail, may be <code>null</code>
	 */
	public abstract void requestThumbnailForRecord (Object requester, MOMCRecordInterface record, String rawPath);

	/**
	 * Calls the appropriate method on all the registered {@link MOMCThumbnailListenerInterface}
	 * objects. This is a utility method so subclasses can trap exceptions or perform any other
	 * operations before or after calling the various listener methods.
	 */
	protected void dispatchEvent (MOMCThumbnailEvent event)
	{
		int eventCode = event.getID ();
		MOMCThumbnailListenerInterface []listeners = getThumbnailListeners ();

		for (int i = 0;i < listeners.length;i++) {
			// THUMBNAIL_LOADED_ID means available and THUMBNAIL_LOAD_FAILED_ID means failed,
			// matching the two fire methods; other IDs are ignored.
			if (eventCode == MOMCThumbnailEvent.THUMBNAIL_LOADED_ID) {
				listeners [i].thumbnailIsAvailable (event);
			} else if (eventCode == MOMCThumbnailEvent.THUMBNAIL_LOAD_FAILED_ID) {
				listeners [i].thumbnailFailedToLoad (event);
			} // if/else
		} // for
	} // dispatchEvent

	/**
	 * A simple <code>Runnable</code> implementation passed to {@link SwingUtilities#invokeLater}
	 * to dispatch a {@link MOMCThumbnailEvent} to registered {@link MOMCThumbnailListenerInterface}
	 * objects.
	 */
	private class _MOMCATMRunDispatchEvent implements Runnable
	{
		public _MOMCATMRunDispatchEvent (MOMCThumbnailEvent event)
		{
			_event = event;
		} // _MOMCATMRunDispatchEvent

		public void run ()
		{
			// Runs on the Swing event thread and takes its listener snapshot at that time, not
			// when the event was fired.
			dispatchEvent (_event);
		} // run

		private MOMCThumbnailEvent _event;
	} // _MOMCATMRunDispatchEvent


	/////// Private Methods

	private void _init ()
	{
	} // _init

	/////// Private Instance Variables

	private List _listeners = new LinkedList ();
	/**
	 * A separate lock object guards the list rather than the list itself.
	 */
	private Object _listenersLock = new Object ();
} // MOMCAbstractThumbnailManager
