package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.util.MODisposer;
import com.dalnefen.util.MOThreadPool;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * Mid-level Java-side stub for category-based preferences.
 * <p>
 * Provides access to EITHER a {@link Preferences}-derived
 * facade OR to the underlying category data via some necessary hooks.
 */
class MOMerPreferencesCategory implements MOMCPreferencesCategoryInterface {
    /**
    * Constructor.
    ***/
    public MOMerPreferencesCategory(MOMerConnection connection,
                                    MOMerPrefs bridgedPrefs,
                                    String categoryName)
    {
        _init(connection, bridgedPrefs, categoryName);
    }

    /**
    * Returns a reference to the connection.
    ***/
    public MOMerConnection connection()
    {
        return _connection;
    }

    /**
    * Returns the legacy (C-style) bridge preferences facade.
    ***/
    public MOMerPrefs bridgedPrefs()
    {
        return _bridgedPrefs;
    }

    /**
    * Returns true if this category groups preferences in a
    * "legacy" (flat 'key = value' list-like) fashion.
    * @see #LEGACY_PREFS_CATEGORIES
    ***/
    protected boolean isLegacyPreferences()
    {
        // Uppercasing makes the lookup case-insensitive, so "coding" matches "CODING". A null
        // category name would throw here.
        String catName = categoryName().toUpperCase();
        return (Arrays.asList(LEGACY_PREFS_CATEGORIES).indexOf(catName) >= 0);
    }

    /**
    * Returns the name of this category.
    ***/
    @Override
    public String categoryName()
    {
        return _name;
    }

    /**
    * Returns a cached or newly created {@link Preferences} setter/getter
    * analog for using the {@code java.util.prefs} package against
    * the low-level bridge system.
    ****/
    @Override
    public Preferences preferences()
    {
        // The facade is created once and cached. The legacy check runs only on this first call, so
        // the facade kind is fixed for the life of this category.
        if (_prefs == null) {
            if (isLegacyPreferences()) {
                _prefs = new MOMerLegacyPreferencesImpl(_connection, this);
            } else {
                _prefs = new MOMerPreferencesImpl(_connection, this);
            }
        }
        return _prefs;
    }

    /**
    * Forces a reload of the {@link Preferences}-derived category-based preferences,
    * creating them first if they have not been created yet.
    ***/
    @Override
    public void reload()
    {
        Preferences prefs = preferences();
        // The cast follows the concrete facade class. Any Preferences type other than these two
        // would fail the cast in the else branch.
        if (MOMerLegacyPreferencesImpl.class.isInstance(prefs)) {
            ((MOMerLegacyPreferencesImpl)prefs).invalidateCache();
        } else {
            ((MOMerPreferencesImpl)prefs).invalidateCache();
        }
    }

    /**
    * Call to synchronously wait for the deferred writes to complete.
    ***/
    public void waitForFlushing()
    {
        // Complete any writes in action before starting to clear and write
        // (blocking to let writes complete - which may not be instant):
        PreferenceFlusherTask flusher = _getFlusher();
        // The synchronized block is a wait. It blocks while the flusher is running or pending,
        // and while run() holds the flusher's monitor, which covers draining, flushing and
        // releasing the connection. It returns at once if there is no flusher or if the flusher
        // was collected.
        if (flusher != null) {
            synchronized (flusher) {
                while (flusher.isRunning()) {
                    try {
                        flusher.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
    }

    /**
    * Returns the prefs flusher for this category, will
    * return existing flusher if one exists, otherwise creates one.
    ***/
    public PreferenceFlusherTask getPreferenceFlusher()
    {
        PreferenceFlusherTask flusher = _getFlusher();
        // The flusher is held only weakly. A new one is made if the old one was collected or has
        // gone inactive after draining. Callers must keep a strong reference while they queue, or
        // the next call may build a second flusher.
        if (flusher == null || !flusher.isActive()) {
            flusher = new PreferenceFlusherTask(connection(), bridgedPrefs(), categoryName());
            _flusherRef = new WeakReference(flusher);
        }
        return flusher;
    }

    /**
    * Compares two objects for equality.
    * Objects that are not identical and not instances of
    * {@code MOMerPreferencesCategory} are automatically inequal.
    ***/
    @Override
    public boolean equals(Object other)
    {
        boolean retVal = (this == other);
        if (!retVal && MOMerPreferencesCategory.class.isInstance(other)) {
            MOMerPreferencesCategory otherCat = (MOMerPreferencesCategory)other;
            String otherName = otherCat.categoryName();
            // Two null names count as equal. Equal names are also required to have equal bridged
            // prefs.
            if (otherName == categoryName() ||
                (otherName != null && otherName.equals(categoryName())))
            {
                retVal = bridgedPrefs().equals(otherCat.bridgedPrefs());
            }
        }
        return retVal;
    }

    /**
    * Background helper class responsible for batching-and-queueing
    * key deletes and writes and writing the updates
    * to the backend in lazy fashion.
    * <p>
    * It goes on consuming updates until the queue is empty.
    * <b>Callers must assume responsibility for coordinating
    * reads to avoid retrieving stale data.</b>
    ***/
    public static class PreferenceFlusherTask
    implements Runnable
    {
        /**
        * Destructor notifier: ensures that the connection ref
        * is released when this object is disposed of.
        ***/
        private static class _DisposalTask
        implements Runnable
        {
            public _DisposalTask(MOMerConnection connection,
                                 boolean[] didReleaseConnectionRef)
            {
                _didReleaseConnectionRef = didReleaseConnectionRef;
                _connection = connection;
            }

            @Override
            public void run()
            {
                /* Be careful about double-release */
                if (!_didReleaseConnectionRef[0]) {
                    // run() and this task share one flag array. Whichever runs first releases the
                    // connection, and the other then skips, so the retain in the constructor is
                    // balanced exactly once.
                    _connection.releaseConnection();
                    _didReleaseConnectionRef[0] = true;
                }
            }

            private MOMerConnection _connection;
            private boolean[] _didReleaseConnectionRef;
        }

        /**
        * Constructor.
        ***/
        public PreferenceFlusherTask(MOMerConnection connection,
                                     MOMerPrefs merPrefs,
                                     String categoryName)
        {
            _connection = connection;
            _catName = categoryName;
            _merPrefs = merPrefs;
            _didReleaseConnectionRef = new boolean[1];
            _didReleaseConnectionRef[0] = false;
            // This retain is matched by the release in run() or, failing that, by the disposal
            // task. The disposal task holds only the connection and the flag, not this flusher.
            _connection.retainConnection();
            MODisposer.sharedDisposer().registerDisposalTask(this, new _DisposalTask(connection, _didReleaseConnectionRef));
        }

        /**
        * Returns true until the flusher has drained its queue
        * and shut down.
        ***/
        public boolean isActive()
        {
            synchronized(_isRunningLock) {
                return _isActive;
            }
        }

        /**
        * Returns true if the flusher is currently running.
        ***/
        public boolean isRunning()
        {
            synchronized(_isRunningLock) {
                return _isRunning;
            }
        }

        /**
        * Returns a reference to the connection associated with this object.
        ***/
        public MOMerConnection connection()
        {
            return _connection;
        }

        /**
        * Returns the flat bridge mapping facade.
        ***/
        public MOMerPrefs bridgedPrefs()
        {
            return _merPrefs;
        }

        /**
        * Returns the category name.
        ***/
        public String categoryName()
        {
            return _catName;
        }

        /**
        * Queues up a set of deletes and/or writes into the flush queue.
        ***/
        public void queueUpdates(Collection deletes,
                                 Map writes,
                                 FlushCompleteCallback callback)
        {
            if (deletes != null || writes != null) {
                if (deletes != null && deletes.size() > 0 && writes == null) {
                    writes = null;
                }
                synchronized (_changeList) {
                    Reference ref = null;
                    if (callback != null) {
                        ref = new WeakReference(callback);
                    }
                    // The tuple layout must match what run() unpacks: deletes, writes, then a weak
                    // callback reference. A callback nobody else references may be collected and
                    // then silently skipped.
                    Object[] tuple = new Object[] {deletes, writes, ref};
                    _changeList.add(tuple);
                    _flushCount++;

                    // The running check and the add happen under the _changeList lock. run()
                    // clears _isRunning under the same lock only when the list is empty, so every
                    // queued tuple is either picked up by the current loop or starts a new run.
                    if (!isRunning()) {
                        synchronized(_isRunningLock) {
                            _isRunning = true;
                        }
                        MOThreadPool.sharedThreadPool().start(this);
                    }
                }
            }
        }

        /**
        * Decrements the pending flush count and returns false;
        * the actual writing is done by {@link #run()}.
        ***/
        public boolean flush()
        {
            boolean retVal = false;
            --_flushCount;
            return retVal;
        }

        /***
        * Writes all queued updates to the bridged prefs until the
        * queue is empty, then flushes the bridged prefs and
        * releases the connection ref.
        ***/
        @Override
        public void run()
        {
            System.err.println("\nMOMerPreferencesCategory.PreferenceFlusherTask.run(): Starting FLUSH.\n");
            try {
                // Give a potential incoming avalanche a chance to accumulate:
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            // The monitor is held for the whole drain and commit. waitForFlushing() depends on
            // this to block until the work is done.
            synchronized(this) {
                while(true) {
                    Object[] changeTuples;
                    synchronized (_changeList) {
                        // The snapshot and clear happen under the lock, so the bridge writes below
                        // run unlocked and queueUpdates() is never blocked by slow writes.
                        changeTuples = _changeList.toArray();
                        _changeList.clear();
                    }
                    for (int i = 0; i < changeTuples.length; i++) {
                        Object[] nodeChanges = (Object[])changeTuples[i];
                        _writePrefs((Collection)nodeChanges[0],
                                    (Map)nodeChanges[1]);

                        Reference cbRef = (Reference)nodeChanges[2];
                        if (cbRef != null) {
                            FlushCompleteCallback cb = (FlushCompleteCallback)cbRef.get();
                            if (cb != null) {
                                // Each callback fires on the pool thread right after its own batch
                                // is written, before later batches and before the final flush.
                                cb.flushCompleted();
                            }
                        }
                    }
                    synchronized(_changeList) {
                        int listSize = _changeList.size();
                        // Once the queue is found empty, _isActive becomes false and is never set
                        // back. A later queueUpdates() restarts this same object.
                        if (listSize == 0) {
                            synchronized(_isRunningLock) {
                                _isRunning = false;
                                _isActive = false;
                            }
                        }
                    }
                    if (!isRunning()) {
                        break;
                    }
                }
                // Commit updates to backing store:
                bridgedPrefs().flush();
                // The flag is set before the release so that the disposal task cannot release a
                // second time.
                if (!_didReleaseConnectionRef[0]) {
                    _didReleaseConnectionRef[0] = true;
                    connection().releaseConnection();
                }
                notifyAll();
            }
            System.err.println("\nMOMerPreferencesCategory.PreferenceFlusherTask.run(): Completed FLUSH.\n");
        }

        /**
        * Invokes the bridged prefs' delete and set mechanisms
        * for the specified deletes and writes.
        ***/
        private void _writePrefs(Collection deletes, Map writes)
        {
            MOMerPrefs prefs = bridgedPrefs();
            String catName = categoryName();
            if (deletes != null) {
                String[] keys;
                synchronized(deletes) {
                    // The caller's deletes collection is emptied here. Callers should lock it
                    // while changing it.
                    keys = (String[])deletes.toArray(new String[deletes.size()]);
                    deletes.clear();
                }
                for (int i = 0; i < keys.length; i++) {
                    prefs.deletePref(catName, keys[i]);
                }
            }
            if (writes != null) {
                String[] keys;
                synchronized(writes) {
                    // Keys are snapshotted first. Each entry is then read and removed under the
                    // map's lock, so the caller's map ends up drained.
                    keys = (String[])writes.keySet().toArray(new String[0]);
                }
                for (int i = 0; i < keys.length; i++) {
                    String value;
                    synchronized(writes) {
                        value = (String)writes.get(keys[i]);
                        writes.remove(keys[i]);
                    }
                    prefs.setPrefString(catName, keys[i], value);
                }
            }
        }

        /**
        * The list of node changes, a list of 3-object tuples
        * where object 0 is a collection of keys to remove,
        * object 1 is a map of keys and string values to write
        * and object 2 is a weak reference to the completion callback, or null.
        ***/
        private List _changeList = new LinkedList();
        /***
        * The prefs category for which changes are queued.
        ***/
        private String _catName;
        /***
        * A jumpstation back to our parent connection.
        ***/
        private MOMerConnection _connection;
        /***
        * Used to ensure that the connection ref is released only once.
        ***/
        private boolean[] _didReleaseConnectionRef;
        /***
        * The count of queued updates.
        ***/
        private int _flushCount;
        /***
        * Starts out true, and becomes
        * and stays false once the flusher is shutting
        * down or has shut down.
        ***/
        private boolean _isActive = true;
        /***
        * Set or cleared based on whether or not the queue flusher
        * is running (or pending).
        ***/
        private boolean _isRunning;
        private Object _isRunningLock = new Object();
        /***
        * The flat, non-{@link Preferences} bridged prefs.
        ***/
        private MOMerPrefs _merPrefs;
    }

    /**
    * Notified once a queued update has been written.
    ***/
    public static interface FlushCompleteCallback {
        public abstract void flushCompleted();
    }

    /**
    * List of names of preferences categories that are "legacy" in that they
    * are flat 'key = value' lists rather than real trees.
    ***/
    public final static String[] LEGACY_PREFS_CATEGORIES = new String[] {
        "FIELDSHORTCUTS",
        "CODING",
        "CCISHORTCUTS",
        "OUTPUT"
    };
    private void _init(MOMerConnection connection,
                       MOMerPrefs bridgedPrefs,
                       String categoryName)
    {
        _connection = connection;
        _bridgedPrefs = bridgedPrefs;
        _name = categoryName;
    }

    /**
    * Returns the bridged prefs flusher for this category, or null if none.
    ***/
    private PreferenceFlusherTask _getFlusher()
    {
        PreferenceFlusherTask flusher = null;
        if (_flusherRef != null) {
            flusher = (PreferenceFlusherTask)_flusherRef.get();
        }
        return flusher;
    }

    private MOMerPrefs _bridgedPrefs;
    private MOMerConnection _connection;
    /**
    * The prefs flusher (writer).
    ***/
    private Reference _flusherRef;
    /**
    * The name of this category, as in "NAV".
    ***/
    private String _name;
    /**
    * The {@link Preferences} facade cache.
    ***/
    private Preferences _prefs;
}
