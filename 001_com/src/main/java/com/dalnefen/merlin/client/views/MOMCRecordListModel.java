/*
 * Adapts a fetched record cache to a Swing list model, one element per record-set row, and turns
 * cache, thumbnail and field-value notifications into list events. A static listener holding the
 * model only weakly is registered with both caches and with each record handed out by
 * getElementAt, and it unregisters itself once the model has been collected. Every notification is
 * moved onto the event dispatch thread before events fire. Row content changes are merged into one
 * pending range and flushed by a single-shot timer, while size changes first flush that range and
 * then fire immediately.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCThumbnailCache;
import com.dalnefen.merlin.client.fetchers.MOMCThumbnailCacheEvent;
import com.dalnefen.merlin.client.fetchers.MOMCThumbnailCacheListenerInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheEvent;
import com.dalnefen.merlin.core.event.MOMCDatabaseCacheListenerAdapter;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;
import com.dalnefen.merlin.core.event.MOMCFieldValueListenerInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * List model backed by a fetched record cache. Content change notifications
 * can be deferred and coalesced by a short timer so that bursts of updates
 * result in a single change event.
 */

@SuppressWarnings("serial")
public class MOMCRecordListModel extends AbstractListModel<MOMCFetchedRecordInfo> {
	public MOMCRecordListModel() {
		this(null, null);
	}

	public MOMCRecordListModel(MOUIRealm uiRealm, MOMCFetchedRecordCache recordCache) {
		_init(uiRealm, recordCache);
	}

	public MOUIRealm uiRealm() {
		return _realm;
	}

	public MOMCFetchedRecordCache getRecordCache() {
		return _recordCache;
	}

	/**
	 * A null cache gives 0 without touching the last reported size; otherwise the size seen here
	 * is remembered, and the cache handler compares against it to decide whether rows were added
	 * or removed.
	 */
	public int getSize() {
		MOMCFetchedRecordCache cache = getRecordCache();
		if (cache == null)
			return 0;

		int retVal = 0;
		MOMCRecordSetInterface rs = null;

		if (cache != null) {
			rs = cache.getRecordSet();
		}

		if (rs != null)
			retVal = rs.size();

		setLastReportedSize(retVal);

		return retVal;
	}

	public MOMCFetchedRecordInfo getElementAt(final int index) {
		MOMCFetchedRecordCache cache = getRecordCache();
		if (cache == null)
			return null;

		MOMCFetchedRecordInfo info = cache.infoForIndex(index);
		if (info != null) {
			MOMCRecordInterface rec = info.record();
			// Removing before adding keeps repeated lookups of the same row from stacking
			// registrations on the record.
			rec.removeFieldValueListener(_recordDataChangeListener);
			rec.addFieldValueListener(_recordDataChangeListener);
		}

		return info;
	}

	// METHODS FOR CONSTRUCTION, STATE MANAGEMENT, ACCESSORS/MUTATORS

	protected int getLastReportedSize() {
		return _lastReportedSize;
	}

	/**
	 * Both the database cache and its thumbnail cache feed the same listener, so switching caches
	 * must detach from both of the old ones.
	 */
	protected void setRecordCache(final MOMCFetchedRecordCache cache) {
		if (cache != _recordCache) {
			if (_recordCache != null) {
				// We need to stop listening to notifications emanating
				// from the old cache.
				_recordCache.thumbnailCache().removeListener(_recordDataChangeListener);
				_recordCache.databaseCache().removeListener(_recordDataChangeListener);
			}
			_recordCache = cache;
			if (cache != null) {
				// If we have a new cache, we need to observe its notifications
				cache.databaseCache().addListener(_recordDataChangeListener);
				cache.thumbnailCache().addListener(_recordDataChangeListener);
			}
		}
	}

	protected void setLastReportedSize(int size) {
		_lastReportedSize = size;
	}

	private MOUIRealm						_realm;

	private int								_lastReportedSize;

	private _RecordDataChangeListener		_recordDataChangeListener;
	private MOMCFetchedRecordCache	_recordCache;

	/**
	 * Being static and holding a weak reference, the listener lets the caches and records it is
	 * registered with keep no strong hold on the model.
	 */
	private static class _RecordDataChangeListener
			extends
				MOMCDatabaseCacheListenerAdapter
			implements
				MOMCThumbnailCacheListenerInterface,
				MOMCFieldValueListenerInterface {

		public _RecordDataChangeListener(MOMCRecordListModel model) {
			_model = new WeakReference<MOMCRecordListModel>(model);
		}

		/**
		 * Cache contents, size and record-set changes all go through the same reconciliation.
		 */
		public void cachedRecordsDidChange(final MOMCDatabaseCacheEvent e) {
			MOMCRecordListModel model;

			if ((model = validateModel(e)) == null)
				return;

			fireListModelEventsToReflectOnEDT(e, model);
		}

		public void cacheSizeDidChange(final MOMCDatabaseCacheEvent e) {
			MOMCRecordListModel model;

			if ((model = validateModel(e)) == null)
				return;

			fireListModelEventsToReflectOnEDT(e, model);
		}

		public void recordSetDidChange(final MOMCDatabaseCacheEvent e) {
			MOMCRecordListModel model;

			if ((model = validateModel(e)) == null)
				return;

			fireListModelEventsToReflectOnEDT(e, model);
		}

		public void thumbnailFailedToLoad(MOMCThumbnailCacheEvent e) {
		}

		public void thumbnailIsAvailable(final MOMCThumbnailCacheEvent e) {
			MOMCRecordListModel model;

			if ((model = validateModel(e)) == null)
				return;

			fireListModelEventsForThumbnailEventOnEDT(e, model);
		}

		public void thumbnailWasRemovedFromCache(MOMCThumbnailCacheEvent e) {
		}

		public void allFieldsDidUpdate(final MOMCFieldValueEvent e) {
			MOMCRecordListModel model;

			if ((model = validateModel(e)) == null)
				return;

			fireListModelEventsForFieldValueEventOnEDT(e, model);
		}

		/**
		 * A single-field change is handled the same way as a full update: one deferred refresh of
		 * that record's row.
		 */
		public void fieldValueChanged(final MOMCFieldValueEvent e) {
			allFieldsDidUpdate(e);
		}

		private void fireListModelEventsForFieldValueEventOnEDT(
				final MOMCFieldValueEvent e, final MOMCRecordListModel model) {
			// Runs at once when already on the event thread, otherwise queues; the catch covers
			// only the direct call and the scheduling, not the queued run.
			try {
				if (SwingUtilities.isEventDispatchThread()) {
					fireListModelEventsForFieldValueEvent(e, model);
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fireListModelEventsForFieldValueEvent(e, model);
						}
					});
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		private void fireListModelEventsForFieldValueEvent(
				final MOMCFieldValueEvent e, final MOMCRecordListModel model) {


			// These handlers throw AssertionError when reached off the event dispatch thread, so
			// callers go through the OnEDT wrappers.
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new AssertionError(
						"The field value event was fired on a background thread.");
			}

			MOMCRecordInterface rec = e.getRecord();
			MOMCFetchedRecordCache recCache = model.getRecordCache();
			MOMCFetchedRecordInfo info = recCache.infoForRecord(rec);

			// For image records the cached thumbnail may no longer be valid, so clear it
			if (rec.getTypeOfData() == MOMCRecordInterface.TEXT_DATATYPE) {
				recCache.thumbnailCache().clearThumbnailForRecord(rec);
			}

			int index = info.index();

			// A negative index means the record is not in the current list, so no event is fired.
			if (index < 0) {
				return;
			}

			model.fireContentsChanged(model, index, index);
		}

		private void fireListModelEventsForThumbnailEventOnEDT(
				final MOMCThumbnailCacheEvent e, final MOMCRecordListModel model) {
			try {
				if (SwingUtilities.isEventDispatchThread()) {
					fireListModelEventsForThumbnailEvent(e, model);
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fireListModelEventsForThumbnailEvent(e, model);
						}
					});
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		private void fireListModelEventsForThumbnailEvent(
				final MOMCThumbnailCacheEvent e, final MOMCRecordListModel model) {


			if (!SwingUtilities.isEventDispatchThread()) {
				throw new AssertionError(
						"The thumbnail event was fired on a background thread.");
			}

			MOMCFetchedRecordCache recCache = model.getRecordCache();
			MOMCFetchedRecordInfo info = recCache.infoForRecord(e.getRecord());
			int index = info.index();
			// When the record has no row, every row is refreshed; calling getSize here also
			// updates the last reported size.
			if (index < 0) {
				int size = model.getSize();
				if (size > 0) {
					model.fireContentsChanged(model, 0, size - 1);
				}
			} else {
				model.fireContentsChanged(model, index, index);
			}
		}

		private void fireListModelEventsToReflectOnEDT(
				final MOMCDatabaseCacheEvent e, final MOMCRecordListModel model) {
			try {
				if (SwingUtilities.isEventDispatchThread()) {
					fireListModelEventsToReflect(e, model);
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fireListModelEventsToReflect(e, model);
						}
					});
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		private void fireListModelEventsToReflect(final MOMCDatabaseCacheEvent e,
				final MOMCRecordListModel model) {

			if (!SwingUtilities.isEventDispatchThread()) {
				throw new AssertionError(
						"The cachedRecordDidChange event was fired on a background thread.");
			}

			int curSize = 0;
			// The size is taken from the event's own cache, not from the model's current one.
			MOMCRecordSetInterface rs = e.getDatabaseCache().getRecordSet();
			if (rs != null)
				curSize = rs.size();

			long first = e.getFirstIndex();
			long last = e.getLastIndex();

			// Indexes are clamped to the current set: with 5 rows, a reported size of 3 and an
			// event range of -1 to 10, first becomes 0 and last 4; growth then fires an added
			// interval 3 to 4 and an immediate change 0 to 4. With an empty set last stays -1 and
			// no change event fires.
			if (first < 0) {
				first = 0;
			} else if (first >= curSize) {
				first = curSize - 1;
			}

			if ((last < 0) || (last >= curSize)) {
				last = curSize - 1;
			}

			boolean didAddOrRemove = false;

			int lastSize = model.getLastReportedSize();
			if (curSize < lastSize) {
				didAddOrRemove = true;
				// The pending deferred range is flushed first so its change event precedes the
				// structural one.
				model._dispatchTimerListener.actionPerformed(null);
				model.fireIntervalRemoved(model, curSize, lastSize - 1);
			} else if (curSize > lastSize) {
				didAddOrRemove = true;
				model._dispatchTimerListener.actionPerformed(null);
				model.fireIntervalAdded(model, lastSize, curSize - 1);
				last = curSize - 1;
			}

			if ((first >= 0) && (last >= 0)) {
				// Size changes send the row change immediately; otherwise it joins the deferred
				// range.
				if (didAddOrRemove) {
					model.fireContentsChanged(DispatchMode.Immediate, model,
							(int) first, (int) last);
				} else {
					model.fireContentsChanged(DispatchMode.Deferred, model,
							(int) first, (int) last);
				}
			}
		}

		private void requestThumbsInRange(final MOMCRecordListModel model,
				final long first, final long last) {
			if ((first < 0) || (last < 0))
				return;

			long f = first;
			long l = last;
			if (l < f) {
				f = last;
				l = first;
			}

			MOMCFetchedRecordCache cache = model.getRecordCache();
			MOMCFetchedRecordInfo recInfo = null;
			for (long i = f; i <= l; ++i) {
				recInfo = cache.infoForIndex((int) i);
				if (recInfo != null) {
					cache.thumbnailCache().getThumbnailForRecord(recInfo.record(), null);
				}
			}
		}

		/**
		 * Once the model is collected, the listener detaches itself from the cache that sent the
		 * event and returns null so the handler does nothing.
		 */
		private MOMCRecordListModel validateModel(final MOMCDatabaseCacheEvent e) {
			MOMCRecordListModel model = _model.get();

			if (model == null) {
				((MOMCDatabaseCacheInterface) e.getSource()).removeListener(this);
			}

			return model;
		}

		/**
		 * For field events the listener detaches from the record itself.
		 */
		private MOMCRecordListModel validateModel(final MOMCFieldValueEvent e) {
			MOMCRecordListModel model = _model.get();

			if (model == null) {
				e.getRecord().removeFieldValueListener(this);
			}

			return model;
		}

		private MOMCRecordListModel validateModel(final MOMCThumbnailCacheEvent e) {
			MOMCRecordListModel model = _model.get();

			if (model == null) {
				((MOMCThumbnailCache) e.getSource()).removeListener(this);
			}

			return model;
		}

		private WeakReference<MOMCRecordListModel>	_model;
	}; // private class _RecordDataChangeListener

	static protected class DispatchMode {
		public final static int	Immediate	= 0;
		public final static int	Deferred	= 1;
	};

	/**
	 * 16 milliseconds after integer division, roughly one frame at 60 per second.
	 */
	static protected final int	DISPATCH_TIMER_INTERVAL	= 1000 / 60;

	static protected class DispatchChangedState {
		public int	first;
		public int	last;

		public DispatchChangedState() {
		}

		public DispatchChangedState(int first, int last) {
			this.first = first;
			this.last = last;
		}

		/**
		 * Widens this range to cover the given one, accepting the ends in either order: a state of
		 * 2 to 3 given 7 and 5 becomes 2 to 7.
		 */
		public DispatchChangedState includeRange(int first, int last) {
			if (last < first) {
				int temp = first;
				first = last;
				last = temp;
			}

			if (first < this.first)
				this.first = first;
			if (last > this.last)
				this.last = last;

			return this;
		}
	}; // class DispatchChangedState

	protected void fireContentsChanged(Object sender, int first, int last) {
		fireContentsChanged(DispatchMode.Deferred, sender, first, last);
	}

	/**
	 * Immediate mode merges any pending range, clears it and fires at once; Deferred mode stores
	 * the merged range and starts the single-shot timer, or restarts it if it has stopped, leaving
	 * a running timer alone so the first deadline holds.
	 */
	protected void fireContentsChanged(int dispatchMode, Object sender, int first, int last) {
		DispatchChangedState state = ((_changedState != null) ? _changedState.includeRange(
				first, last) : new DispatchChangedState(first, last));

		if (dispatchMode == DispatchMode.Immediate) {
			_changedState = null;
			super.fireContentsChanged(sender, state.first, state.last);
		} else {
			_changedState = state;
			if (_dispatchTimer == null) {
				_dispatchTimer = new Timer(DISPATCH_TIMER_INTERVAL,
						_dispatchTimerListener);
				_dispatchTimer.setRepeats(false);
				_dispatchTimer.start();
			} else if (!_dispatchTimer.isRunning()) {
				_dispatchTimer.restart();
			}
		}
	}

	private Timer							_dispatchTimer;
	private DispatchChangedState			_changedState;
	private ActionListener					_dispatchTimerListener;	

	private void _init(MOUIRealm uiRealm, MOMCFetchedRecordCache recordCache) {

		_realm = uiRealm;
		_recordDataChangeListener = new _RecordDataChangeListener(this);
		_dispatchTimerListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null state means nothing is pending, as after an immediate dispatch that
				// already merged and sent it.
				if (_changedState == null)
					return;
				if (_dispatchTimer != null) {
					// Stopping the timer lets the next deferred change start a fresh interval.
					_dispatchTimer.stop();
				}

				int first = _changedState.first;
				int last = _changedState.last;
				fireContentsChanged(DispatchMode.Immediate, MOMCRecordListModel.this,
						first, last);
			}
		}; // new ActionListener
		// The cache is attached last, after the listener it registers exists.
		setRecordCache(recordCache);
	}
}
