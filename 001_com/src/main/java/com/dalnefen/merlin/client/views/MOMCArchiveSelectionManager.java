package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheEvent;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerAdapter;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionManager;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

/**
 * Record selection manager of a document window (or of any view over a
 * MOMCFetchedRecordCache).  The selection is kept as MOMCFetchedRecordInfo
 * instances of the manager's cache; records, renderable records and fetched
 * record infos of other caches are turned into such infos when they are added
 * or removed.
 * <P>
 * Views that select by index (lists, tables, keyboard navigation) may add a
 * PendingItem for a record that has not been fetched yet.  A pending item
 * stays in the selection until its record is fetched: from the database cache
 * when the record arrives there, otherwise by a fetch from the record set on a
 * background task.  It is then replaced by the record's info.
 * <code>selectedItems()</code> answers only the record infos,
 * <code>getSelectedItemsIncludingPending()</code> the pending items too.
 * <P>
 * Selection changes are dispatched to the selection listeners as
 * MOMCArchiveSelectionManagerEvents; events for calls made with several items
 * carry the Collection of affected items as their target.  A manager built
 * with <code>postsRecordNotifications</code> (the document window's manager)
 * also posts "recordWasSelected" when a record becomes the selected record
 * (<code>selectedRecordInfo()</code>) and "recordWasDeselected" when that
 * record leaves the selection; the notification's sender is the manager, its
 * info holds the realm under "target" and the MOMCFetchedRecordInfo under
 * "object".
 * <P>
 * The selection is changed on the event dispatch thread.
 */
public class MOMCArchiveSelectionManager extends MOSelectionManager
{

	/**
	 * Stands for the record at an index of a record set, selected before the
	 * record has been fetched.  Two pending items are equal when they name the
	 * same index of the same record set.
	 */
	public static class PendingItem
	{
		public PendingItem(MOMCRecordSetInterface rs, int index)
		{
			_recordSet = rs;
			_index = index;
		}

		public MOMCRecordSetInterface getRecordSet()
		{
			return _recordSet;
		}

		public int getIndex()
		{
			return _index;
		}

		public int hashCode()
		{
			// For example, index 5 in a record set whose hash is 2 gives 5 + 31 * 2 = 67. A null
			// record set gives just the index.
			int retVal = _index;

			if (_recordSet != null)
				retVal += 31 * _recordSet.hashCode();

			return retVal;
		}

		public boolean equals(Object other)
		{
			boolean retVal = (other == this);

			if (!retVal && (other instanceof PendingItem)) {
				PendingItem otherItem = (PendingItem) other;

				// Record sets are compared with equals, so a freshly built PendingItem finds the
				// stored one, as resolvePendingItems relies on.
				retVal = (_index == otherItem._index) &&
						((_recordSet == null) ? (otherItem._recordSet == null) : _recordSet.equals(otherItem._recordSet));
			}

			return retVal;
		}

		public String toString()
		{
			return "PendingItem[" + _index + "]";
		}

		private MOMCRecordSetInterface _recordSet;
		private int _index;
	}

	/**
	 * Returns the flavor under which a drag of records hands over the archive
	 * selection manager itself (a JVM-local reference to this class).
	 */
	public static DataFlavor getSelectedRecordsDataFlavor()
	{
		return MOMCAbstractDragRecordsAdapter.createPrimaryDataFlavor();
	}

	public MOMCArchiveSelectionManager(MOUIRealm uiRealm, MOMCFetchedRecordCache cache)
	{
		this(uiRealm, cache, false);
	}

	/**
	 * @param postsRecordNotifications if true, the manager posts the
	 * 		"recordWasSelected" and "recordWasDeselected" notifications in its realm.
	 */
	public MOMCArchiveSelectionManager(MOUIRealm uiRealm, MOMCFetchedRecordCache cache, boolean postsRecordNotifications)
	{
		super();
		_init(uiRealm, cache, postsRecordNotifications);
	}

	// Accessors

	/**
	 * The manager belongs to the realm it was created for.
	 */
	public MOUIRealm uiRealm()
	{
		return _uiRealm;
	}

	/**
	 * Views that take up the manager pass their realm for the selection colors;
	 * views that let go of it pass null, which leaves the manager as it is.
	 */
	public void setUIRealm(MOUIRealm realm)
	{
		if (realm != null)
			super.setUIRealm(realm);
	}

	public MOMCFetchedRecordCache fetchedRecordCache()
	{
		return _cache;
	}

	public MOMCConnectionInterface connection()
	{
		return fetchedRecordCache().connection();
	}

	public boolean postsRecordNotifications()
	{
		return _postsRecordNotifications;
	}

	/**
	 * The record set the selection refers to: the one last set, otherwise the
	 * record set of the fetched record cache.
	 */
	public MOMCRecordSetInterface recordSet()
	{
		if (_recordSet != null)
			return _recordSet;

		return fetchedRecordCache().getRecordSet();
	}

	/**
	 * Pending items of another record set are dropped from the selection.
	 */
	public void setRecordSet(MOMCRecordSetInterface rs)
	{
		// Identity comparison: setting the same record set again keeps its pending items.
		if (rs != _recordSet) {
			_recordSet = rs;
			_dropStalePendingItems();
		}
	}

	/**
	 * Returns maximumNumberOfSelections(): SELECT_MANY (-1) when there is no limit.
	 */
	public int getMaximumSelectedRecords()
	{
		return maximumNumberOfSelections();
	}

	// Selection state

	/**
	 * Returns the selected record: the last selected item when it is a record,
	 * otherwise the most recently selected record still in the selection, or
	 * null when no record is selected.
	 */
	public MOMCFetchedRecordInfo selectedRecordInfo()
	{
		Object last = lastSelectedItem();

		// A resolved pending item is answered by its info here, because resolution moves the last
		// item added to that info.
		if (last instanceof MOMCFetchedRecordInfo)
			return (MOMCFetchedRecordInfo) last;

		// get returns the stored instance, so _lastRecordInfo counts only while it is that exact
		// object.
		if ((_lastRecordInfo != null) && (_selection.get(_lastRecordInfo) == _lastRecordInfo))
			return _lastRecordInfo;

		MOMCFetchedRecordInfo retVal = null;
		Iterator iter = _selection.values().iterator();

		// Walks the whole selection, so the record info latest in selection order wins.
		while (iter.hasNext()) {
			Object item = iter.next();
			if (item instanceof MOMCFetchedRecordInfo)
				retVal = (MOMCFetchedRecordInfo) item;
		}

		return retVal;
	}

	/**
	 * Returns a copy of the selected record infos (pending items left out).
	 * Its contains() also answers for records, renderable records and pending
	 * items of selected records.  Passing this copy back to
	 * removeSelectedItems() clears the whole selection, pending items included.
	 */
	public Set selectedItems()
	{
		// The snapshot remembers this manager so that removeSelectedItems can recognise it and
		// contains can map objects through getInfoForObject.
		_SelectionSnapshot retVal = new _SelectionSnapshot(this);
		Iterator iter = _selection.values().iterator();

		while (iter.hasNext()) {
			Object item = iter.next();
			if (item instanceof MOMCFetchedRecordInfo)
				retVal.add(item);
		}

		return retVal;
	}

	/**
	 * Returns a copy of the selection: record infos and pending items.
	 */
	public Set getSelectedItemsIncludingPending()
	{
		_SelectionSnapshot retVal = new _SelectionSnapshot(this);

		retVal.addAll(_selection.values());

		return retVal;
	}

	/**
	 * Returns the records of the selected record infos.
	 */
	public Set selectedRecords()
	{
		return new MOMCRecordInterfaceSet(selectedItems());
	}

	/**
	 * Counts the selected items, pending items included.
	 */
	public int getSelectedItemCount()
	{
		return _selection.size();
	}

	public boolean hasSelectedRecords()
	{
		Iterator iter = _selection.values().iterator();

		while (iter.hasNext()) {
			if (iter.next() instanceof MOMCFetchedRecordInfo)
				return true;
		}

		return false;
	}

	public boolean hasSelectedRecordsIncludingPending()
	{
		return !_selection.isEmpty();
	}

	/**
	 * Returns the last item added while it is still selected, otherwise null.
	 * A pending item that was resolved is answered by its record info.
	 */
	public Object lastSelectedItem()
	{
		Object retVal = getLastItemAdded();

		// The superclass may still hold an item that has since been deselected. Null is answered
		// then.
		if ((retVal != null) && !_selection.containsKey(retVal))
			retVal = null;

		return retVal;
	}

	/**
	 * Records, renderable records, fetched record infos and pending items can
	 * be selected.
	 */
	public boolean isSelectableItem(Object item)
	{
		return (item instanceof MOMCFetchedRecordInfo) ||
				(item instanceof MOMCRecordInterface) ||
				(item instanceof MOMCRenderableRecord) ||
				(item instanceof PendingItem);
	}

	/**
	 * Returns the record info of this manager's cache for a fetched record
	 * info, record or renderable record, or for a pending item of the current
	 * record set whose record is in the database cache.  The selected instance
	 * is returned when the record is selected.  Returns null for anything else.
	 */
	public MOMCFetchedRecordInfo getInfoForObject(Object obj)
	{
		MOMCFetchedRecordCache cache = fetchedRecordCache();
		MOMCFetchedRecordInfo retVal = null;

		// Nothing maps while the cache is invalid. Records then cannot be stored, though a pending
		// item of the current record set is still kept as pending.
		if (!cache.isValid())
			return null;

		if (obj instanceof MOMCFetchedRecordInfo) {
			retVal = (MOMCFetchedRecordInfo) obj;
			// An info from another cache is translated through its record, so the selection never
			// holds infos of a foreign cache.
			if (retVal.getCache() != cache)
				retVal = cache.infoForRecord(retVal.record());
		}
		else if (obj instanceof MOMCRenderableRecord) {
			retVal = cache.infoForRecord(((MOMCRenderableRecord) obj).record());
		}
		else if (obj instanceof MOMCRecordInterface) {
			retVal = cache.infoForRecord((MOMCRecordInterface) obj);
		}
		else if (obj instanceof PendingItem) {
			PendingItem pending = (PendingItem) obj;
			// Negative indexes, and pending items of any other record set, never map to an info.
			if ((pending.getIndex() >= 0) && _isCurrentRecordSet(pending.getRecordSet()))
				retVal = cache.infoForIndex(pending.getIndex());
		}

		if (retVal != null) {
			// Returns the instance held in the selection, so that the identity checks in
			// selectedRecordInfo and _updateRecordNotifications match.
			Object selected = _selection.get(retVal);
			if (selected instanceof MOMCFetchedRecordInfo)
				retVal = (MOMCFetchedRecordInfo) selected;
		}

		return retVal;
	}

	// Selection changes

	/**
	 * Adds an item to the selection.  A record is kept as its record info; a
	 * pending item whose record is already cached is kept as that record's
	 * info.  The item becomes the last selected item even when it was selected
	 * already.
	 */
	public void addSelectedItem(Object item)
	{
		// A limit of 0, or any negative limit other than SELECT_MANY, refuses every item.
		if ((item != null) && _acceptsSelections()) {
			Object stored = _storeItem(item);

			if (stored != null) {
				// Set before the limit is enforced, so _enforceSelectionLimit keeps the new item
				// even when it is the oldest.
				setLastItemAdded(stored);

				// For example, with limit 1 and one record selected, adding another record drops
				// the older one. Its deselection is fired before the selection event.
				List dropped = _enforceSelectionLimit(stored);
				if (!dropped.isEmpty())
					fireItemsWereDeselected(dropped);

				fireComponentWasSelected(stored);

				// Fetches any pending item just stored on the task runner.
				_resolvePendingItemsLater();
				_updateRecordNotifications();
			}
		}
	}

	/**
	 * Adds the items as one change: listeners get one event whose target is the
	 * Collection of the added items.  The last item becomes the last selected
	 * item.
	 */
	public void addSelectedItems(Collection items)
	{
		if ((items != null) && _acceptsSelections()) {
			List added = new ArrayList(items.size());
			Object last = null;
			Iterator iter = items.iterator();

			while (iter.hasNext()) {
				Object stored = _storeItem(iter.next());
				if (stored != null) {
					added.add(stored);
					last = stored;
				}
			}

			if (last != null) {
				// The last record info among the added items becomes _lastRecordInfo, even when
				// the final item is a pending one.
				for (int i = added.size() - 1; i >= 0; i--) {
					if (added.get(i) instanceof MOMCFetchedRecordInfo) {
						_lastRecordInfo = (MOMCFetchedRecordInfo) added.get(i);
						break;
					}
				}
				setLastItemAdded(last);

				// For example, with limit 2 and three items added to an empty selection, the first
				// is dropped again. It is taken out of the added list, so listeners see it in only
				// the deselection event.
				List dropped = _enforceSelectionLimit(last);
				if (!dropped.isEmpty()) {
					added.removeAll(dropped);
					fireItemsWereDeselected(dropped);
				}

				fireItemsWereSelected(added);

				_resolvePendingItemsLater();
				_updateRecordNotifications();
			}
		}
	}

	/**
	 * Removes an item from the selection.  Removing a pending item also removes
	 * the record info at its index when that record is cached.
	 */
	public void removeSelectedItem(Object item)
	{
		if (item != null) {
			List removed = _unstoreItem(item);

			if (!removed.isEmpty()) {
				// A pending item can remove two objects, itself and its cached record's info, so
				// it always gets a collection event.
				if ((removed.size() == 1) && !(item instanceof PendingItem))
					fireComponentWasDeselected(removed.get(0));
				else
					fireItemsWereDeselected(removed);

				_updateRecordNotifications();
			}
		}
	}

	/**
	 * Removes the items as one change: listeners get one event whose target is
	 * the Collection of the removed items.  When the items are a copy returned
	 * by this manager's selectedItems() (the usual way of clearing the
	 * selection), the pending items are removed as well.
	 */
	public void removeSelectedItems(Collection items)
	{
		if (items != null) {
			List removed = new ArrayList(items.size());
			Iterator iter = items.iterator();

			while (iter.hasNext())
				removed.addAll(_unstoreItem(iter.next()));

			// Only a snapshot from this manager also clears the pending items. Any other
			// collection removes just what it names.
			if ((items instanceof _SelectionSnapshot) && ((_SelectionSnapshot) items).isSnapshotOf(this))
				removed.addAll(_removePendingItems(null));

			if (!removed.isEmpty()) {
				fireItemsWereDeselected(removed);
				_updateRecordNotifications();
			}
		}
	}

	// Events

	/**
	 * Notifies the listeners that the items were selected; the event's target
	 * is the Collection of items.
	 */
	protected void fireItemsWereSelected(Collection items)
	{
		// Wrapped read-only so that listeners cannot change the list.
		selectionEventProcessor().dispatchEvent(createSelectionEvent(MOSelectionEvent.COMPONENT_WAS_SELECTED, Collections.unmodifiableCollection(items), true));
	}

	/**
	 * Notifies the listeners that the items were deselected; the event's target
	 * is the Collection of items.
	 */
	protected void fireItemsWereDeselected(Collection items)
	{
		selectionEventProcessor().dispatchEvent(createSelectionEvent(MOSelectionEvent.COMPONENT_WAS_DESELECTED, Collections.unmodifiableCollection(items), false));
	}

	/**
	 * Overridden to create MOMCArchiveSelectionManagerEvents.
	 */
	protected MOSelectionEvent createSelectionEvent(int eventID, Object item, boolean isSelected)
	{
		return new MOMCArchiveSelectionManagerEvent(this,
				eventID,
				item,
				isSelected,
				getBackground(),
				getForeground(),
				getAppropriateSelectionBackground(),
				getAppropriateSelectionForeground());
	}

	/**
	 * Posts a record notification ("recordWasSelected", "recordWasDeselected")
	 * for the record info in the manager's realm.
	 */
	protected void postRecordNotification(String message, MOMCFetchedRecordInfo recInfo)
	{
		MOUIRealm realm = uiRealm();

		if (realm != null) {
			Map info = new HashMap(4);
			info.put(MONotification.TARGET_KEY, realm);
			info.put(MOMCViewNotificationConstants.OBJECT_KEY, recInfo);
			realm.notificationManager().postNotification(new MONotification(this, message, info));
		}
	}

	/**
	 * Overridden to remember the last record selected, which stays the
	 * selected record while a pending item selected after it is unresolved.
	 */
	protected void setLastItemAdded(Object item)
	{
		super.setLastItemAdded(item);
		// Pending items do not replace _lastRecordInfo, so the previous record stays the selected
		// record until the pending item resolves.
		if (item instanceof MOMCFetchedRecordInfo)
			_lastRecordInfo = (MOMCFetchedRecordInfo) item;
	}

	/**
	 * The selection, in selection order; keys and values are the same objects.
	 */
	protected Set selectionSet()
	{
		return _selection.keySet();
	}

	// Pending item resolution

	/**
	 * Created lazily; fetches the records of pending items off the event thread.
	 */
	protected MOTaskRunner getTaskRunner()
	{
		// One runner per manager, named after the manager so that runners of different managers
		// can be told apart.
		if (_taskRunner == null)
			_taskRunner = new MOTaskRunner("Pending Selection Resolver " + toString());

		return _taskRunner;
	}

	/**
	 * Replaces the pending items by the record infos found for their indexes.
	 * Items no longer pending, or of another record set, are left alone.
	 * Must be called on the event thread.
	 *
	 * @param rs the record set the records were looked up in
	 * @param recordsByIndex Integer index to MOMCRecordInterface; the records are
	 * 		added to the selection in the map's order
	 */
	protected void resolvePendingItems(MOMCRecordSetInterface rs, Map recordsByIndex)
	{
		// Results for a record set that is no longer current, or that arrive while the cache is
		// invalid, are discarded.
		if (!_isCurrentRecordSet(rs) || !fetchedRecordCache().isValid())
			return;

		List resolved = new ArrayList(recordsByIndex.size());
		Object last = getLastItemAdded();
		Iterator iter = recordsByIndex.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Works as a lookup key because PendingItem equality is by index and record set.
			PendingItem pending = new PendingItem(rs, ((Integer) entry.getKey()).intValue());
			Object stored = _selection.get(pending);

			if (stored != null) {
				MOMCFetchedRecordInfo recInfo = fetchedRecordCache().infoForRecord((MOMCRecordInterface) entry.getValue());

				// The pending item leaves the selection even when its record is already selected.
				// Nothing new is reported for that record then.
				_selection.remove(stored);

				Object selected = _selection.get(recInfo);
				if (selected == null) {
					_selection.put(recInfo, recInfo);
					resolved.add(recInfo);
					selected = recInfo;
				}
				// If the pending item was the last item selected, its record takes that role, and
				// selectedRecordInfo follows.
				if (stored.equals(last))
					setLastItemAdded(selected);
			}
		}

		if (!resolved.isEmpty()) {
			fireItemsWereSelected(resolved);
			_updateRecordNotifications();
		}
	}

	// Private Inner Classes

	/**
	 * Copy of the selection handed out by selectedItems(); see there.
	 */
	private static class _SelectionSnapshot extends LinkedHashSet
	{
		public _SelectionSnapshot(MOMCArchiveSelectionManager owner)
		{
			super();
			_owner = owner;
		}

		public boolean isSnapshotOf(MOMCArchiveSelectionManager mgr)
		{
			return (_owner == mgr);
		}

		public boolean contains(Object o)
		{
			boolean retVal = super.contains(o);

			// Falls back to the record info for records, renderable records and pending items,
			// using the owner's current cache.
			if (!retVal && (o != null)) {
				MOMCFetchedRecordInfo recInfo = _owner.getInfoForObject(o);
				if ((recInfo != null) && (recInfo != o))
					retVal = super.contains(recInfo);
			}

			return retVal;
		}

		private MOMCArchiveSelectionManager _owner;
	}

	/**
	 * Resolves pending items from records that arrive in the database cache,
	 * and drops pending items of a record set the cache no longer shows.
	 */
	private class _DatabaseCacheListener extends MOMCDatabaseCacheListenerAdapter
	{
		public void cachedRecordsDidChange(MOMCDatabaseCacheEvent e)
		{
			_resolvePendingItemsFromCacheLater();
		}

		public void recordSetDidChange(MOMCDatabaseCacheEvent e)
		{
			// Deferred to the event thread, where the selection is changed.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					_dropStalePendingItems();
				}
			});
		}
	}

	/**
	 * Fetches the records of the pending items, in runs of neighbouring indexes,
	 * and hands each run to resolvePendingItems on the event thread.
	 */
	private class _PendingItemResolverTask extends MORunnable
	{
		public _PendingItemResolverTask(MOMCRecordSetInterface rs, int[] indexes)
		{
			super();
			_rs = rs;
			_indexes = indexes;
		}

		public void run()
		{
			// A cancellation ends the task silently, and any other MOMCException is printed.
			// Either way the finally block posts _resolverTaskDidFinish.
			try {
				int count = _indexes.length;
				int i = 0;

				// Checked between runs only: a fetch that has started completes first.
				while (isRunning() && (i < count)) {
					// a run of consecutive indexes, at most FETCH_LIMIT long
					int first = _indexes[i];
					int runLength = 1;
					// For example, indexes 3, 4, 5 and 9 give a run of 3 to 5 (length 3) and a run
					// of 9 (length 1). No run is longer than FETCH_LIMIT.
					while ((i + runLength < count) &&
							(_indexes[i + runLength] == first + runLength) &&
							(runLength < FETCH_LIMIT))
						runLength++;
					i += runLength;

					List records;
					// Ended in finally, so a failed fetch does not leave the context open.
					_rs.beginExecutionContext();
					try {
						records = _rs.fetchFromOffset(first, runLength);
					}
					finally {
						_rs.endExecutionContext();
					}

					if ((records != null) && !records.isEmpty()) {
						// TreeMap keeps the indexes ascending, which is the order in which
						// resolvePendingItems adds the records.
						final Map recordsByIndex = new TreeMap();
						for (int j = 0; j < records.size(); j++) {
							Object rec = records.get(j);
							// Entries that are not records are skipped, and their pending items
							// stay pending.
							if (rec instanceof MOMCRecordInterface)
								recordsByIndex.put(Integer.valueOf(first + j), rec);
						}
						// Each run is handed over as soon as it is fetched, without waiting for
						// later runs.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								resolvePendingItems(_rs, recordsByIndex);
							}
						});
					}
				}
			}
			catch (MOMCCanceledException ce) {
			}
			catch (MOMCException e) {
				e.printStackTrace();
			}
			finally {
				// Always posted, even after a failure, so _isResolverScheduled is cleared and
				// later pending items can be fetched.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						_resolverTaskDidFinish(_indexes);
					}
				});
			}
		}

		private MOMCRecordSetInterface _rs;
		private int[] _indexes;
	}

	// Private Methods

	private boolean _acceptsSelections()
	{
		int limit = maximumNumberOfSelections();

		// For example, limit 0 refuses all selections, while limit 3 or SELECT_MANY accepts them.
		return (limit > 0) || (limit == SELECT_MANY);
	}

	private boolean _isCurrentRecordSet(MOMCRecordSetInterface rs)
	{
		// Identity comparison. recordSet() falls back to the cache's record set when none was set.
		return (rs != null) && (rs == recordSet());
	}

	/**
	 * Puts the item in the selection, as a record info when one can be had.
	 * Returns the selected object, or null if the item cannot be selected.
	 */
	private Object _storeItem(Object item)
	{
		Object retVal = null;
		MOMCFetchedRecordInfo recInfo = getInfoForObject(item);

		if (recInfo != null) {
			// If an equal info is already selected, that instance is kept and returned, so the
			// selection holds one object per record.
			retVal = _selection.get(recInfo);
			if (retVal == null) {
				_selection.put(recInfo, recInfo);
				retVal = recInfo;
			}
			// a pending item whose record is cached is not needed any more
			if (item instanceof PendingItem)
				_selection.remove(item);
		}
		else if (item instanceof PendingItem) {
			PendingItem pending = (PendingItem) item;
			if ((pending.getIndex() >= 0) && _isCurrentRecordSet(pending.getRecordSet())) {
				retVal = _selection.get(pending);
				if (retVal == null) {
					_selection.put(pending, pending);
					retVal = pending;
				}
			}
		}

		return retVal;
	}

	/**
	 * Takes the item out of the selection and returns the selected objects
	 * removed for it.
	 */
	private List _unstoreItem(Object item)
	{
		List retVal = new ArrayList(2);

		// A pending item is removed under its own key here, and its cached record's info, if any,
		// below.
		if (item instanceof PendingItem) {
			Object stored = _selection.remove(item);
			if (stored != null)
				retVal.add(stored);
		}

		MOMCFetchedRecordInfo recInfo = getInfoForObject(item);
		if (recInfo != null) {
			Object stored = _selection.remove(recInfo);
			if (stored != null)
				retVal.add(stored);
		}

		return retVal;
	}

	/**
	 * Removes the oldest items until the selection limit is met, keeping the
	 * given item; returns the removed items.
	 */
	private List _enforceSelectionLimit(Object keepItem)
	{
		List retVal = new ArrayList();
		int limit = maximumNumberOfSelections();

		if (limit != SELECT_MANY) {
			Iterator iter = _selection.values().iterator();
			// Removes the oldest items first, since _selection keeps insertion order, and skips
			// keepItem. With limit 2, a selection of a, b, c and keepItem c, only a is removed.
			while ((_selection.size() > limit) && iter.hasNext()) {
				Object item = iter.next();
				if (item != keepItem) {
					iter.remove();
					retVal.add(item);
				}
			}
		}

		return retVal;
	}

	/**
	 * Removes the pending items that do not belong to the record set (all of
	 * them if null) and returns them.
	 */
	private List _removePendingItems(MOMCRecordSetInterface keepRecordSet)
	{
		List retVal = new ArrayList();
		Iterator iter = _selection.values().iterator();

		while (iter.hasNext()) {
			Object item = iter.next();
			if ((item instanceof PendingItem) &&
					((keepRecordSet == null) || (((PendingItem) item).getRecordSet() != keepRecordSet))) {
				iter.remove();
				retVal.add(item);
			}
		}

		return retVal;
	}

	private void _dropStalePendingItems()
	{
		MOMCRecordSetInterface rs = recordSet();
		List removed;

		// With no record set, every pending item is stale.
		if (rs == null)
			removed = _removePendingItems(null);
		else
			removed = _removePendingItems(rs);

		if (!removed.isEmpty()) {
			fireItemsWereDeselected(removed);
			_updateRecordNotifications();
		}
	}

	/**
	 * Fetches the records of the pending items on the task runner, unless a
	 * fetch is under way (that fetch reschedules for items added meanwhile when
	 * it finishes).
	 */
	private void _resolvePendingItemsLater()
	{
		// Only one resolver task runs at a time. _resolverTaskDidFinish schedules the next one for
		// items added meanwhile.
		if (!_isResolverScheduled) {
			int[] indexes = _getPendingIndexes();
			if (indexes.length > 0) {
				_isResolverScheduled = true;
				// The indexes are captured now, so items added while the task runs are not in this
				// array.
				getTaskRunner().addTask(new _PendingItemResolverTask(recordSet(), indexes));
			}
		}
	}

	private void _resolverTaskDidFinish(int[] indexes)
	{
		_isResolverScheduled = false;

		// Items that could not be fetched stay pending until their records reach the cache; only
		// items added while the task ran are fetched again.
		int[] current = _getPendingIndexes();
		for (int i = 0; i < current.length; i++) {
			// Relies on the sorted array from _getPendingIndexes. For example, if the task had [3,
			// 4] and [4, 7] is pending now, 7 triggers a new task. Index 4, still pending, is
			// fetched again along with it.
			if (Arrays.binarySearch(indexes, current[i]) < 0) {
				_resolvePendingItemsLater();
				break;
			}
		}
	}

	private void _resolvePendingItemsFromCacheLater()
	{
		if (!_isCacheResolutionQueued) {
			_isCacheResolutionQueued = true;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// Cleared before resolving, so a cache change during resolution queues another
					// pass.
					_isCacheResolutionQueued = false;
					_resolvePendingItemsFromCache();
				}
			});
		}
	}

	private void _resolvePendingItemsFromCache()
	{
		MOMCRecordSetInterface rs = recordSet();
		MOMCFetchedRecordCache cache = fetchedRecordCache();

		if ((rs != null) && cache.isValid()) {
			Map recordsByIndex = new TreeMap();
			Iterator iter = _selection.values().iterator();

			while (iter.hasNext()) {
				Object item = iter.next();
				if ((item instanceof PendingItem) && (((PendingItem) item).getRecordSet() == rs)) {
					int index = ((PendingItem) item).getIndex();
					// Uses only records already in the database cache; nothing is fetched here.
					MOMCRecordInterface rec = cache.databaseCache().getRecordAtIndex(index);
					if (rec != null)
						recordsByIndex.put(Integer.valueOf(index), rec);
				}
			}

			if (!recordsByIndex.isEmpty())
				resolvePendingItems(rs, recordsByIndex);
		}
	}

	/**
	 * The sorted indexes of the pending items of the current record set.
	 */
	private int[] _getPendingIndexes()
	{
		MOMCRecordSetInterface rs = recordSet();
		List indexes = new ArrayList();
		Iterator iter = _selection.values().iterator();

		while (iter.hasNext()) {
			Object item = iter.next();
			if ((item instanceof PendingItem) && (rs != null) && (((PendingItem) item).getRecordSet() == rs))
				indexes.add(Integer.valueOf(((PendingItem) item).getIndex()));
		}

		int[] retVal = new int[indexes.size()];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = ((Integer) indexes.get(i)).intValue();
		// Sorted for the run detection in the resolver task and for the binarySearch in
		// _resolverTaskDidFinish.
		Arrays.sort(retVal);

		return retVal;
	}

	/**
	 * Posts "recordWasDeselected" when the presented record left the selection
	 * and "recordWasSelected" when another record became the selected record.
	 */
	private void _updateRecordNotifications()
	{
		if (!postsRecordNotifications())
			return;

		// The presented info must still be the exact selected instance; otherwise it counts as
		// deselected.
		if ((_presentedRecordInfo != null) && (_selection.get(_presentedRecordInfo) != _presentedRecordInfo)) {
			MOMCFetchedRecordInfo oldInfo = _presentedRecordInfo;
			_presentedRecordInfo = null;
			// The deselection is posted before any new selection, so listeners see at most one
			// presented record at a time.
			postRecordNotification(MOMCViewNotificationConstants.nRecordWasDeselected, oldInfo);
		}

		MOMCFetchedRecordInfo recInfo = selectedRecordInfo();
		// A record that stays presented posts nothing, and an empty selection posts only the
		// deselection.
		if ((recInfo != null) && (recInfo != _presentedRecordInfo)) {
			_presentedRecordInfo = recInfo;
			postRecordNotification(MOMCViewNotificationConstants.nRecordWasSelected, recInfo);
		}
	}

	private void _init(MOUIRealm uiRealm, MOMCFetchedRecordCache cache, boolean postsRecordNotifications)
	{
		_uiRealm = uiRealm;
		_cache = cache;
		_postsRecordNotifications = postsRecordNotifications;

		// Records are selected without limit until a view narrows it.
		setMaximumNumberOfSelections(SELECT_MANY);

		// Selection colors come from the realm's host color profile.
		if (uiRealm != null)
			super.setUIRealm(uiRealm);

		_cacheListener = new _DatabaseCacheListener();
		cache.databaseCache().addListener(_cacheListener);
	}

	// Instance Variables
	private MOUIRealm _uiRealm;
	private MOMCFetchedRecordCache _cache;
	private boolean _postsRecordNotifications;
	private MOMCRecordSetInterface _recordSet;
	/**
	 * Keeps selection order for selectionSet, the limit and selectedRecordInfo. Each key maps to
	 * itself, so get returns the stored instance.
	 */
	private LinkedHashMap _selection = new LinkedHashMap();
	private MOMCFetchedRecordInfo _lastRecordInfo;
	private MOMCFetchedRecordInfo _presentedRecordInfo;
	private _DatabaseCacheListener _cacheListener;
	private MOTaskRunner _taskRunner;
	private boolean _isResolverScheduled;
	private volatile boolean _isCacheResolutionQueued;

	/**
	 * Upper bound on the records asked for in one fetchFromOffset call.
	 */
	private static final int FETCH_LIMIT = 100;
}
