package com.dalnefen.views.keyphrase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The key phrase list model, that adapts the key phrase data source and
 * filters its key phrases for display in a list.
 */

public class MOKeyPhraseListModelAdapter extends AbstractListModel {
	public static final String FILTER_STRING_PROP = "filterString";
	/**
	 * Filter mode in which key phrases are displayed if they contain the
	 * filter string anywhere. This is the default mode.
	 */
	public static final int FILTER_ALL = 0;

	/**
	 * Filter mode in which key phrases are displayed only if they start with
	 * the filter string.
	 */
	public static final int FILTER_ROOT = 1;

	/**
	 * The data item filter interface specifies whether or not the model
	 * includes data items.
	 */

	public static interface DataItemFilterInterface {
		/**
		 * Returns true if the given data item is to be included in the model.
		 */
		public boolean isDisplayedDataItem(MOKeyPhraseDataInterface dataItem);
	}

	/**
	 * The change listener listens for specific changes in the data source.
	 */

	private class _ChangeListener implements ChangeListener {
		/**
		 * Receive a change in the data source, and update the model.
		 */
		public void stateChanged(ChangeEvent ce) {
			// Reconstitute the list of valid items
			refreshDataItems();

			// Reapply the current filter string, which forces the list
			// filtering to be updated for the changes in the data source.
			updateModel();
		}

	}

	/** Property change event listeners */

	private EventListenerList _eventListeners = new EventListenerList();

	/** The optional data item filters */
	private List _filters;

	/**
	 * The filter mode specifies how the filter string is matched against the
	 * key phrases.
	 */
	private int _filterMode;

	/** The filter string */
	private String _filterStr;

	/** The cached data items */
	private MOKeyPhraseDataInterface _dataItems[];

	/** The data source */
	private MOKeyPhraseDataSourceInterface _dataSource;

	/** The change listener */
	private _ChangeListener _changeListener = new _ChangeListener();

	/**
	 * Initializes the list model using the data source.
	 */
	public MOKeyPhraseListModelAdapter(MOKeyPhraseDataSourceInterface dataSource) {
		super();
		_init(dataSource);
	}

	/**
	 * Get the data source for the adapter.
	 */
	public MOKeyPhraseDataSourceInterface getDataSource() {
		return _dataSource;
	}

	/**
	 * Return the filter string.
	 */
	public String getFilterString() {
		return _filterStr;
	}

	/**
	 * Change the text filter.
	 */
	public void setFilterString(String filterStr) {
		// An empty string is treated the same as null, so "" and null both mean no filter and show
		// every item.
		if (filterStr != null && filterStr.length() == 0) {
			filterStr = null;
		}
		// When the current filter is null this branch always runs, even if the new value is also
		// null. updateModel relies on this to force a refresh. equalsIgnoreCase returns false for
		// a null argument, so clearing a non-null filter also runs.
		if (_filterStr == null || !_filterStr.equalsIgnoreCase(filterStr)) {
			String oldFilter = _filterStr;

			if (filterStr != null) {
				// The filter is stored in lower case because isDisplayedDataItem lower-cases each
				// phrase and compares it directly against this value.
				filterStr = filterStr.toLowerCase();
			}

			_filterStr = filterStr;

			// The list is rebuilt before the property event fires, so property listeners already
			// see the filtered contents.
			refreshDataItems();

			firePropertyChange(FILTER_STRING_PROP, oldFilter, filterStr);
		}
	}

	/**
	 * Returns true if the data item is displayed.
	 */
	public boolean isDisplayedDataItem(MOKeyPhraseDataInterface item) {
		// Test whether the filter list will let through this item.
		if (!isDisplayedDataItemByFilters(item)) {
			return false;
		}

		// If the filter string is not defined, or empty, then display ALL
		// items
		String filterStr = getFilterString();
		// The length check guards against an empty string, which setFilterString never stores.
		if (filterStr == null || filterStr.length() == 0) {
			return true;
		}

		// Based on the filter mode, determine whether the given key phrase
		// has a prefix of the filter, or contains it somewhere in the key
		// phrase string.

		int mode = getFilterMode();

		// Any mode other than FILTER_ROOT, including an unknown value, behaves as FILTER_ALL
		// (substring match).
		if (mode == FILTER_ROOT) {
			// Get the strings of the key phrases
			String keyPhraseStr = item.getKeyPhraseString().toLowerCase();
			if (keyPhraseStr.startsWith(filterStr)) {
				return true;
			}
		} else {
			// Get the string of the key phrases
			String keyPhraseStr = item.getKeyPhraseString().toLowerCase();
			if (keyPhraseStr.indexOf(filterStr) >= 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Get the filter mode
	 */
	public int getFilterMode() {
		return _filterMode;
	}

	/**
	 * Set the filtering mode. FILTER_ROOT forces key phrases be displayed
	 * which start with the filter string, and FILTER_ALL lets key phrases
	 * appear who simply contain the key phrase filter string (somewhere inside
	 * the key phrase, not just at the start).
	 */
	public void setFilterMode(int mode) {
		// Setting the same mode again does nothing and fires no list events.
		if (mode != _filterMode) {
			_filterMode = mode;

			updateModel();
		}
	}

	/**
	 * Add a data item filter. All the filters are applied in the added
	 * order.
	 */
	public void addDataItemFilter(DataItemFilterInterface filter) {
		if (filter == null) {
			return;
		}

		// The filter list is created on first use; while it is null, every item passes the
		// filters.
		if (_filters == null) {
			_filters = new LinkedList();
		}
		// Adding the same filter twice keeps both entries, and one remove call drops only one of
		// them.
		_filters.add(filter);

		updateModel();
	}

	/**
	 * Remove the given data item filter.
	 */
	public void removeDataItemFilter(DataItemFilterInterface filter) {
		if (_filters == null) {
			return;
		}
		// Removing a filter that was never added changes nothing, but the model still refreshes.
		_filters.remove(filter);

		updateModel();
	}

	/**
	 * Get the element at index.
	 */
	public Object getElementAt(int index) {
		MOKeyPhraseDataInterface items[] = getKeyPhraseDataItems();
		// An out-of-range index returns null rather than throwing.
		if (index < 0 || index >= items.length) {
			return null;
		}
		return items[index];
	}

	/**
	 * Get the size of the list model.
	 */
	public int getSize() {
		MOKeyPhraseDataInterface items[] = getKeyPhraseDataItems();
		return items.length;
	}

	/**
	 * Add a property change listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		synchronized (_eventListeners) {
			_eventListeners.add(PropertyChangeListener.class, l);
		}
	}

	/**
	 * Remove the property change listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		synchronized (_eventListeners) {
			_eventListeners.remove(PropertyChangeListener.class, l);
		}
	}

	/**
	 * Clear the cached data items
	 */
	protected void clearCachedKeyPhraseDataItems() {
		_dataItems = null;
	}

	/**
	 * Fire the property change
	 */
	protected void firePropertyChange(String prop, Object oldValue,
			Object newValue) {
		Object listeners[];
		synchronized (_eventListeners) {
			listeners = _eventListeners.getListenerList();
		}
		PropertyChangeEvent event = null;
		// Listener entries come in (class, listener) pairs, so the loop steps by two and visits
		// the most recently added listener first. The event is only created if at least one
		// property listener exists.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == PropertyChangeListener.class) {
				if (event == null) {
					event = new PropertyChangeEvent(this, prop, oldValue,
							newValue);
				}
				((PropertyChangeListener) listeners[i + 1])
						.propertyChange(event);
			}
		}
	}

	/**
	 * Fire the list data changes for the difference between the original
	 * list and the new list. This gets called when the list model refreshes
	 * its data items that are displayed.
	 */
	protected void fireListModelEventsForChanges(
			MOKeyPhraseDataInterface origList[],
			MOKeyPhraseDataInterface[] newList) {
		// Deal with the contents changed
		int amtChanged = 0;
		// The shared prefix is reported as changed, and only the length difference is added or
		// removed. For example, going from 5 items to 3 fires changed 0..2 and removed 3..4. Going
		// from 2 items to 6 fires changed 0..1 and added 2..5.
		if (origList.length < newList.length) {
			amtChanged = origList.length;
		} else {
			amtChanged = newList.length;
		}
		if (amtChanged > 0) {
			fireContentsChanged(this, 0, amtChanged - 1);
		}

		// Deal with the added intervals
		if (newList.length > origList.length) {
			int amtAdded = newList.length - origList.length;
			fireIntervalAdded(this, origList.length, origList.length + amtAdded
					- 1);
		}
		// Deal with the removed intervals
		else if (newList.length < origList.length) {
			int amtRemoved = origList.length - newList.length;
			fireIntervalRemoved(this, newList.length, newList.length
					+ amtRemoved - 1);
		}
	}

	/**
	 * Get the key phrase items which are displayed
	 */
	protected MOKeyPhraseDataInterface[] getKeyPhraseDataItems() {
		// The filtered array is built lazily and kept until clearCachedKeyPhraseDataItems resets
		// it. Every filter, mode or source change must clear it, or stale items are shown.
		if (_dataItems == null) {
			MOKeyPhraseDataSourceInterface ds = getDataSource();
			int max = ds.getKeyPhraseCount();
			List items = new ArrayList(max);
			for (int i = 0; i < max; i++) {
				MOKeyPhraseDataInterface item = ds.getKeyPhraseAtIndex(i);
				if (isDisplayedDataItem(item)) {
					items.add(item);
				}
			}
			MOKeyPhraseDataInterface array[] = new MOKeyPhraseDataInterface[items
					.size()];
			array = (MOKeyPhraseDataInterface[]) items.toArray(array);
			_dataItems = array;
		}
		return _dataItems;
	}

	/**
	 * Test whether or not the data item will be included in the model, using
	 * all the added filters. If there are no filters, then this implicitly
	 * returns true.
	 */
	protected boolean isDisplayedDataItemByFilters(
			MOKeyPhraseDataInterface dataItem) {
		if (_filters == null) {
			return true;
		}
		// Filters run in the order they were added, and the first one that rejects the item stops
		// the check.
		Iterator iter = _filters.iterator();
		while (iter.hasNext()) {
			DataItemFilterInterface filter = (DataItemFilterInterface) iter
					.next();
			if (!filter.isDisplayedDataItem(dataItem)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Refresh the list for the model. The list model updates that are fired
	 * will depend on the filtered data.
	 */
	protected void refreshDataItems() {
		// The old array must be fetched before the cache is cleared, because it is the baseline
		// the list events are computed from.
		MOKeyPhraseDataInterface orgItems[] = getKeyPhraseDataItems();

		// Clear the cached key phrase data items
		clearCachedKeyPhraseDataItems();

		// Use the changes so the model stays in sync
		MOKeyPhraseDataInterface updatedItems[] = getKeyPhraseDataItems();

		fireListModelEventsForChanges(orgItems, updatedItems);
	}

	/**
	 * Set the data source for the model.
	 */
	protected void setDataSource(MOKeyPhraseDataSourceInterface ds) {
		// The listener moves from the old source to the new one, so a replaced source no longer
		// triggers refreshes.
		if (_dataSource != ds) {
			// Remove the change listener
			if (_dataSource != null
					&& _dataSource instanceof MOKeyPhraseMutableDataSourceInterface) {
				((MOKeyPhraseMutableDataSourceInterface) _dataSource)
						.removeChangeListener(_changeListener);
			}
			_dataSource = ds;
			// Add the change listener
			if (ds != null
					&& ds instanceof MOKeyPhraseMutableDataSourceInterface) {
				((MOKeyPhraseMutableDataSourceInterface) ds)
						.addChangeListener(_changeListener);
			}
		}
	}

	/**
	 * Update the list, by temporarily clearing the filter string, then
	 * resetting it to the original value. This will automatically force an
	 * update of the list, and refire any list contents changed events.
	 */
	protected void updateModel() {
		// Clearing and then restoring the filter always passes the change check in
		// setFilterString, which forces a rebuild and fires list events even when the filter
		// string is unchanged.
		String filterStr = getFilterString();
		setFilterString(null);
		setFilterString(filterStr);
	}

	/**
	 * Initialize the list model with the data source
	 */
	private void _init(MOKeyPhraseDataSourceInterface ds) {
		// Set the data source
		setDataSource(ds);
	}

}
