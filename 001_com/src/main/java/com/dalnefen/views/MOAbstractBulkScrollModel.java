package com.dalnefen.views;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * MOAbstractBulkScrollModel
 * 
 * <p>
 * A base implementation for use with an MOBulkScroll view.
 * </p>
 * 
 */
public abstract class MOAbstractBulkScrollModel implements
        MOBulkScrollModelInterface {
    /**
     * 30ms->33fps 66ms->15fps
     */
    private static final int UPDATE_DELAY = 66;

    /**
     * Default constructor for MOAbstractBulkScrollModel.
     */
    public MOAbstractBulkScrollModel() {
        _init();
    }

    /**
     * Indicates whether or not the model is valid and should be displayed.
     * 
     * @return A <code>boolean</code> indicating whether or not to display the
     *         model
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Fires an MOBulkScrollModelEvent to any attached
     * MOBulkScrollListenerInterface objects indicating that the items in the
     * model have been modified.
     */
    public void fireDataSourceChanged() {
        // A data-source-changed event always covers 0 to getItemCount()-1 and scrolls to 0. With
        // an empty model the last index is -1.
        Runnable dsChangedRunnable = new Runnable() {
            public void run() {
                MOAbstractBulkScrollModel.this
                        .processBulkScrollModelEvent(new MOBulkScrollModelEvent(
                                MOAbstractBulkScrollModel.this,
                                MOBulkScrollModelEvent.BULK_SCROLL_MODEL_DATA_SOURCE_DID_CHANGE, 0,
                                MOAbstractBulkScrollModel.this.getItemCount() - 1,
                                new Integer(0)));
            }
        };
        // Listeners are always notified on the event dispatch thread, either directly or by
        // posting to it.
        if (EventQueue.isDispatchThread()) {
            dsChangedRunnable.run();
        } else {
            SwingUtilities.invokeLater(dsChangedRunnable);
        }
    }

    /**
     * Fires a "data source item updated" event for a particular item index.
     * The JVM event model timing is as follows:
     * - JVM receives system event such as key/mouse/etc
     * - JVM creates a JVM event representing the event, and posts it to the back of the JVM Event Queue.
     * - the JVM Event Queue Dispatch Thread pops the event off the JVM event
     *   queue and passes it off to the registered listener or listeners;
     *   these may process and fire additional events.  The JVM Event
     *   Queue thread will not pull another JVM event off of the queue until
     *   the listener or listeners have completed their handling of the event.
     * - when the listener or listeners are completed, and there are more events in
     *   the queue, the JVM event queue starts over.
     * - when the queue is empty, it will block until either a new event is posted
     *   to the queue, or an Invocation Event is posted using
     *   SwingUtilities.invokeLater or some other mechanism.
     * @param index the index of the item updated
     */
    public void fireItemUpdated(int index) {
        this.fireItemsUpdated(index, index);
    }

    /**
     * Fires a "data source item updated" event for a particular item index,
     * and indicates that the bulk scroll should scroll to show that item
     * (if it is not currently visible) after other changes are made to it.
     * The JVM event model timing is as follows:
     * - JVM receives system event such as key/mouse/etc
     * - JVM creates a JVM event representing the event, and posts it to the back of the JVM Event Queue.
     * - the JVM Event Queue Dispatch Thread pops the event off the JVM event
     *   queue and passes it off to the registered listener or listeners;
     *   these may process and fire additional events.  The JVM Event
     *   Queue thread will not pull another JVM event off of the queue until
     *   the listener or listeners have completed their handling of the event.
     * - when the listener or listeners are completed, and there are more events in
     *   the queue, the JVM event queue starts over.
     * - when the queue is empty, it will block until either a new event is posted
     *   to the queue, or an Invocation Event is posted using
     *   SwingUtilities.invokeLater or some other mechanism.
     * @param index the index of the item updated
     * @param scrollIndex the index to scroll to
     */
    public void fireItemUpdatedAndScroll(int index, int scrollIndex) {
        this.fireItemsUpdatedAndScroll(index, index, scrollIndex);
    }

    /**
     * Fires a "data source items updated" event for a range of items. The JVM
     * event model timing is as follows:
     * - JVM receives system event such as key/mouse/etc
     * - JVM creates a JVM event representing the event, and posts it to the back of the JVM Event Queue.
     * - the JVM Event Queue Dispatch Thread pops the event off the JVM event
     *   queue and passes it off to the registered listener or listeners;
     *   these may process and fire additional events.  The JVM Event
     *   Queue thread will not pull another JVM event off of the queue until
     *   the listener or listeners have completed their handling of the event.
     * - when the listener or listeners are completed, and there are more events in
     *   the queue, the JVM event queue starts over.
     * - when the queue is empty, it will block until either a new event is posted
     *   to the queue, or an Invocation Event is posted using
     *   SwingUtilities.invokeLater or some other mechanism.
     * @param firstIndex the first index of the items updated
     * @param lastIndex the last index of the items updated
     */
    public void fireItemsUpdated(int firstIndex, int lastIndex) {
        this._dispatchEvent(firstIndex, lastIndex, null);
    }

    /**
     * Fires a "data source items updated" event for a range of items, and
     * indicates that the bulk scroll should scroll to show the item at
     * scrollToIndex after other changes are made to it (if the item is
     * not currently visible). The JVM event model timing is as follows:
     * - JVM receives system event such as key/mouse/etc
     * - JVM creates a JVM event representing the event, and posts it to the back of the JVM Event Queue.
     * - the JVM Event Queue Dispatch Thread pops the event off the JVM event
     *   queue and passes it off to the registered listener or listeners.
     *   these may process and fire additional events.  The JVM Event
     *   Queue thread will not pull another JVM event off of the queue until
     *   the listener or listeners have completed their handling of the event.
     * - when the listener or listeners are completed, and there are more events in
     *   the queue, the JVM event queue starts over.
     * - when the queue is empty, it will block until either a new event is posted
     *   to the queue, or an Invocation Event is posted using
     *   SwingUtilities.invokeLater or some other mechanism.
     * @param firstIndex the first index of the items updated
     * @param lastIndex the last index of the items updated
     * @param scrollIndex the index to scroll to
     */
    public void fireItemsUpdatedAndScroll(int firstIndex, int lastIndex, int scrollIndex) {
        // A null scroll index means "keep the pending one". Only this variant passes a non-null
        // value.
        this._dispatchEvent(firstIndex, lastIndex, new Integer(scrollIndex));
    }

    /**
     * Add a new listener for the bulk scroll's events
     */
    public void addBulkScrollListener(MOBulkScrollListenerInterface newBSI) {
        // The listener set ignores null and duplicates. It is also iterated without copying, so
        // listeners must not be added or removed during dispatch.
        if (newBSI != null)
            _listeners.add(newBSI);
    }

    /**
     * Removes a listener from bulk scroll's events
     */
    public void removeBulkScrollListener(MOBulkScrollListenerInterface oldBSI) {
        if (oldBSI != null)
            _listeners.remove(oldBSI);
    }

    /**
     * Can be overridden to return the number of items in the _content. In
     * general, the bulk scroll works best as a map over existing data. However,
     * this may not always be the case. If the number of objects in the scroll
     * can change, and maintaining their own structure in the heap would be
     * expensive, this method can be implemented to "inject" objects as they are
     * requested. This can be used in a "provider/consumer" pattern (along with
     * add/remove as required).
     * 
     * @return The total number of possible items that can be shown in this bulk
     *         scroll.
     */
    public abstract int getItemCount();

    /**
     * Returns an Object representing the data model. This method <b>must</b> be
     * overridden by subclasses to return each item by the relative index.
     * 
     * @param index
     *            The index of the item
     * @return Object representing the data model for the item at index
     */
    public abstract Object getItem(int index) throws MOItemUnavailableException;

    /**
     * Can be overridden to prepare the items to be shown. Objects may be medium
     * or large heap models that may take time to setup and transient data that
     * is built as needed. Any state setup that needs to happen before the
     * objects are used can happen during this call, if it's needed. Based on
     * the supplied values, any data needed by objects can be determined.
     * 
     * @param startIndex
     *            The suggested first item to prepare
     * @param endIndex
     *            The suggested last item to prepare
     * @param visibleStartIndex
     *            The first item that is currently visible
     * @param visibleEndIndex
     *            The last item that is currently visible
     */
    public abstract void prepareItemsForDisplay(int startIndex, int endIndex,
                                                int visibleStartIndex, int visibleEndIndex);

    /**
     * Fires the provided MOBulkScrollModelEvent to all listeners.
     * 
     * @param event An event that describes a modification to the model
     */
    protected void processBulkScrollModelEvent(MOBulkScrollModelEvent event) {
        Iterator iter = this.listenerIterator();
        int eventID = event.getID();
        while (iter.hasNext()) {
            MOBulkScrollListenerInterface listener = (MOBulkScrollListenerInterface) iter
                    .next();
            if (eventID == MOBulkScrollModelEvent.BULK_SCROLL_MODEL_DID_UPDATE) {
                listener.bulkScrollModelDidUpdate(event);

            } else if (eventID == MOBulkScrollModelEvent.BULK_SCROLL_MODEL_DATA_SOURCE_DID_CHANGE) {
                listener.bulkScrollModelDataSourceDidChange(event);
            }
        }
    }

    /**
     * Returns an iterator for the listeners for this model.
     * 
     * @return An iterator for the model's registered listeners
     */
    protected Iterator listenerIterator() {
        return _listeners.iterator();
    }

    /**
     * MOAbstractBulkScrollModel internal class that coalesces updated
     * item ranges into a single pending update event.
     */
    private class _CoalesceIndicesEvent implements Runnable {
        /**
         * Runnable method. Fires an event to update the bulk scroll if it hasn't
         * already been fired.
         */
        public void run() {
            // mark as run and take the range under the lock, so later
            // extensions go to a new event instead of this one.
            int firstIndex, lastIndex;
            Number scrollToIndex;
            // The values are snapshotted under the event's own monitor, the same one that
            // extendToInclude and _dispatchEvent lock. Once _didRun is set, no later range can be
            // merged into this event.
            synchronized (this) {
                _didRun = true;
                firstIndex = _firstIndex;
                lastIndex = _lastIndex;
                scrollToIndex = _scrollToIndex;
            }
            // The -1 sentinels mean the range was never extended, and then no event is fired.
            if ((firstIndex >= 0) && (lastIndex >= 0)) {
                processBulkScrollModelEvent(new MOBulkScrollModelEvent(_source,
                        MOBulkScrollModelEvent.BULK_SCROLL_MODEL_DID_UPDATE,
                        _firstIndex, _lastIndex, _scrollToIndex));
            }
        }

        public _CoalesceIndicesEvent(MOBulkScrollModelInterface source) {
            // Starts with the empty range (-1, -1) and no scroll index.
            this(source, -1, -1, null);
        }

        public _CoalesceIndicesEvent(MOBulkScrollModelInterface source,
                int firstIndex, int lastIndex, Number scrollToIndex) {
            _source = source;
            _firstIndex = firstIndex;
            _lastIndex = lastIndex;
            _scrollToIndex = scrollToIndex;
        }

        public boolean didRun() {
            synchronized (this) {
                return _didRun;
            }
        }

        public Number scrollToIndex() {
            return _scrollToIndex;
        }

        /**
         * Extends the current range to include first and last and sets the
         * scroll index, unless this event has already run.
         * @return whether the range was extended
         */
        public boolean extendToInclude(int first, int last, Number scrollIndex) {
            boolean retVal = false;
            synchronized (this) {
                // An event that has already run refuses extension. The caller must then obtain a
                // fresh active event.
                if (!_didRun) {
                    this._addIndex(first);
                    this._addIndex(last);
                    _scrollToIndex = scrollIndex;
                    retVal = true;
                }
            }
            return retVal;
        }

        private void _addIndex(int index) {
            // A negative bound means it is unset. Merging 5..7 into 2..3 gives 2..7, the smallest
            // span that covers both, including any gap.
            if ((_firstIndex < 0) || (index < _firstIndex))
                _firstIndex = index;
            if ((_lastIndex < 0) || (index > _lastIndex))
                _lastIndex = index;
        }

        private int _firstIndex;
        private int _lastIndex;
        private Number _scrollToIndex;
        private MOBulkScrollModelInterface _source;
        private boolean _didRun = false;
        private Object _runLock = new Object();
    }// end(_CoalesceIndicesEvent)

    /**
     * MOAbstractBulkScrollModel internal class _TimerListener
     */
    private class _TimerListener implements ActionListener {
        /**
         * Runs the oldest pending event on each timer tick, so that updates
         * are spaced out by the timer delay.
         */
        public void actionPerformed(ActionEvent ae) {
            _CoalesceIndicesEvent event = null;
            // The FIFO is locked separately from the events, so _getActiveEvent can queue while a
            // tick is running.
            synchronized (_pendingEventFifo) {
                if (_pendingEventFifo.size() > 0) {
                    // rip the first one
                    event = (_CoalesceIndicesEvent) _pendingEventFifo.get(0);
                    _pendingEventFifo.remove(0);
                }
            }
            if (event != null) {
                // This guards against an event that was already run by some other path.
                if (!event.didRun()) {
                    event.run();
                }
            } else {
                // if we had no events when we woke up, pause the timer.
                _updateTimer.stop();
            }
        }

        public _TimerListener() {
        }
    }// end(_TimerListener)

    private void _init() {
        _updateTimer = new Timer(UPDATE_DELAY, new _TimerListener());
        // The timer repeats so that a backlog drains at one event per tick.
        _updateTimer.setRepeats(true);
        _restartTimerTask = new Runnable() {
            public void run() {
                _updateTimer.start();
            }
        };
    }

    /**
     * Adds the range to the active pending event and makes sure the update
     * timer is running.
     * @param scrollToIndex index to scroll to, or <code>null</code> to keep
     * the pending event's prior scroll index.
     */
    private void _dispatchEvent(int firstIndex, int lastIndex, Number scrollToIndex) {
        // Get the active event; if it has run meanwhile, take a new one,
        // then extend its range to include the new range.
        _CoalesceIndicesEvent event = this._getActiveEvent();
        // Locking the event makes the didRun check and the extension atomic against run() taking
        // its snapshot.
        synchronized (event) {
            // If the event ran between fetch and lock, the replacement is extended while the stale
            // event's monitor is still held.
            if (event.didRun())
                event = this._getActiveEvent();
            // Carrying the old scroll index forward stops a plain update from clearing a pending
            // scroll request.
            if (scrollToIndex == null)
                scrollToIndex = event.scrollToIndex();
            event.extendToInclude(firstIndex, lastIndex, scrollToIndex);
        }// end_sync

        // if we're not in the EDT, we need to queue a runnable on it to restart
        // the timer if it's been stopped.
        if (SwingUtilities.isEventDispatchThread()) {
            _restartTimerTask.run();
        } else {
            SwingUtilities.invokeLater(_restartTimerTask);
        }
    }

    /**
     * Returns the current pending event, creating and queueing a new one if
     * the last one has already run.
     */
    private synchronized _CoalesceIndicesEvent _getActiveEvent() {
        _CoalesceIndicesEvent retVal = null;
        // At most one non-run event exists at a time. It is queued as soon as it is created, even
        // before it has any range.
        if ((_curEvent == null) || (_curEvent.didRun())) {
            _curEvent = new _CoalesceIndicesEvent(this);
            synchronized (_pendingEventFifo) {
                _pendingEventFifo.add(_curEvent);
            }
        }
        retVal = _curEvent;

        return retVal;
    }

    //// PRIVATE VARS

    private Set _listeners = new HashSet();
    private Timer _updateTimer;
    private _CoalesceIndicesEvent _curEvent;
    private List _pendingEventFifo = new LinkedList();
    private Runnable _restartTimerTask;

}// END CLASS MOAbstractBulkScrollModel
