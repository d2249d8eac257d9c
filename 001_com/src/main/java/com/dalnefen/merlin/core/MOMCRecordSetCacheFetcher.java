package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.MOMCRecordSetCacheStorage.CacheEntry;
import com.dalnefen.merlin.core.MOMCRecordSetCacheStorage.Range;
import com.dalnefen.util.MOTaskRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*
 * MOMCRecordSetCacheFetcher fetches ranges of records for the record set
 * cache and adds them to the cache storage.
 */
class MOMCRecordSetCacheFetcher
{
    /**
     * Callback interface for specifying tasks that should execute when fetch
     * requests complete.
     */
    public interface Callback
    {
        /**
         * Called when a range of records has been successfully fetched. Note
         * that this is invoked from the fetcher's task runner.
         */
        public void fetchCompletedForRange(
            MOMCRecordSetCacheFetcher fetcher,
            MOMCRecordSetCacheStorage.Range range
            );

        /**
         * Called when an exception is encountered fetching a range of records.
         */
        public void fetchFailedForRange(
            MOMCRecordSetCacheFetcher fetcher,
            MOMCRecordSetCacheStorage.Range range,
            Throwable exception
            );
    }

    //-----------------------------------------------------------------------

    /**
     * Constructor.
     */
    public MOMCRecordSetCacheFetcher(
        MOMCRecordSetCacheEventDispatcherInterface eventDispatcher,
        MOMCRecordSetInterface rs,
        MOMCRecordSetCacheStorage storage
        )
    {
        _eventDispatcher = eventDispatcher;
        _recordSet = rs;
        // Direction and sort field are read once here, so later changes to the record set do not
        // affect this fetcher.
        _fetchDir = rs.getFetchDirection();
        _sortField = rs.getSortField();
        _storage = storage;
    }

    /**
     * Disposes of the fetcher.
     */
    public synchronized void dispose()
    {
        // Clear the flag first so calls that check it under the lock stop before the fields are
        // cleared.
        _isValid = false;
        // Drop any queued tasks so nothing runs after disposal.
        if (_taskRunner != null)
            _taskRunner.purgeTasks();
        _taskRunner = null;
        _eventDispatcher = null;
        _storage = null;
        _recordSet = null;
        _sortField = null;
        
    }

    //-----------------------------------------------------------------------

    /*
     * Returns the storage.
     */
    public MOMCRecordSetCacheStorage getStorage()
    {
        return _storage;
    }

    /**
     * Fetches a given range of records, invoking the specified task when the
     * fetch completes. Note that the task will be invoked whether or not the
     * fetch is successful. Note that this function is asyncronous and
     * therefore returns immediately after posting the task to the queue.
     */
    public synchronized void fetchRangeAndInvoke(
        MOMCRecordSetCacheStorage.Range range,
        MOMCRecordSetCacheFetcher.Callback completionTask
        )
    {
        // Requests after dispose, or without a range, are dropped silently and the callback is
        // never called.
        if (!_isValid || range == null)
            return;
        if (_DEBUG)
        {
            _debug_log(new StringBuffer()
                .append("fetchRangeAndInvoke(): FETCHING [")
                .append(range.firstIndex).append(" - ")
                .append(range.lastIndex)
                .append("]")
                .toString());
        }
        
        // add a task to the queue
        getTaskRunner().addTask(new FetchRangeTask(range, completionTask));
    }

    /**
     * Waits to fetch the record at a given index and returns it.
     * This is a synchronous call. If a record cannot be fetched, null
     * is returned.
     */
    public MOMCRecordInterface waitForRecordAtIndex(
        long index
        )
    {
        synchronized (this)
        {
            if (!_isValid) return null;
            getStorage();
        }

        // Run a task to fetch the range.
        FetchRangeTask task = new FetchRangeTask(new Range(index, index), null);
        // Runs on the calling thread, not the task runner, so this blocks until the fetch ends;
        // the fetched record is also added to storage.
        task.run();
        CacheEntry[] fetched = task.getFetchedRecords();
        if (fetched != null && fetched.length > 0)
        {
            // Null when the fetch failed or returned no records.
            return fetched[0].getRecord();
        }
        else
        {
            return null;
        }
    }

    /**
     * Waits to fetch the record with a given cimageid and returns it.
     * This is a synchronous call. If a record cannot be fetched, null
     * is returned. Note that a fetch is initiated *every* time this
     * function is called - no attempt is made to search for a local
     * copy of the data.
     */
    public MOMCRecordInterface waitForRecordWithCimageid(
        long cimageid
        )
    {
        synchronized (this)
        {
            if (!_isValid) return null;
        }

        // Run a task to fetch the range.
        FetchByCimageidTask task = new FetchByCimageidTask(cimageid, null);
        // Runs on the calling thread; the record is kept on the task and never added to storage.
        task.run();
        return task.getFetchedRecord();
    }

    /*
     * A runnable that manages a range fetch operation.
     */
    protected class FetchRangeTask
        implements Runnable
    {
        /*
         * Creates a task fetching the given range and notifying the given
         * callback, which may be null.
         */
        public FetchRangeTask(
            Range range,
            MOMCRecordSetCacheFetcher.Callback completionTask
            )
        {
            super();
            _completionTask = completionTask;
            _range = range;
        }

        /**
         * Returns the range.
         */
        public Range getRange()
        {
            return _range;
        }

        /*
         * Returns the fetched record cache entries (or null if the fetch
         * failed).
         */
        public synchronized CacheEntry[] getFetchedRecords()
        {
            return _fetchedRecords;
        }

        /*
         * Override me to implement the actual fetching.
         * Throws an exception if the fetch fails.
         */
        public CacheEntry[] fetchRecordCacheEntries()
            throws MOMCConnectionException,
                   MOMCCanceledException
        {
            // We first check to see if a cached reference record exists...

            CacheEntry fromRecEntry =
                checkForClosestReferenceRecord(getRange());

            // ...and, if one is found, fetch relative to it - otherwise just
            // fetch by offset instead.

            if (fromRecEntry != null)
            {
                return fetchRecordCacheEntriesFromRecord(fromRecEntry);
            }
            else
            {
                return fetchRecordCacheEntriesByIndex();
            }
        }

        /*
         * Execute this task.
         */
        public void run()
        {
            try
            {
                // Completion is reported only after the entries have been stored, so the callback
                // sees them in storage.
                addCacheEntries(fetchRecordCacheEntries());
                if (_completionTask != null)
                    _completionTask.fetchCompletedForRange(
                        MOMCRecordSetCacheFetcher.this,
                        _range
                        );
            }
            catch (MOMCCanceledException ce)
            {
                if (_completionTask != null)
                    _completionTask.fetchFailedForRange(
                        MOMCRecordSetCacheFetcher.this,
                        _range,
                        ce
                        );
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (_completionTask != null)
                    _completionTask.fetchFailedForRange(
                        MOMCRecordSetCacheFetcher.this,
                        _range,
                        e
                        );
                // Report the error through the event dispatcher as well...
                MOMCRecordSetCacheEventDispatcherInterface d;
                // Read the dispatcher under the fetcher's lock, because dispose may clear it on
                // another thread.
                synchronized (MOMCRecordSetCacheFetcher.this)
                {
                    d = MOMCRecordSetCacheFetcher.this._eventDispatcher;
                }
                if (d != null)
                    d.fireErrorDidOccur(e);
            }
        }

        /*
         * Tell storage to add the given cache entries.
         */
        protected void addCacheEntries(
            CacheEntry[] entries
            )
        {
            // Publish the result under the task's lock so getFetchedRecords sees it from another
            // thread.
            synchronized (this)
            {
                _fetchedRecords = entries;
            }
            MOMCRecordSetCacheStorage storage = MOMCRecordSetCacheFetcher.this
                .getStorage();
            // Storage is null after dispose; the result is still kept on the task but nothing is
            // added.
            if (storage == null) return;
            storage.addEntries(entries);
        }

        /*
         * Returns the cached entry closest to the start of the range, or
         * null if there is none or no storage.
         */
        private CacheEntry checkForClosestReferenceRecord(
            Range range)
        {
            MOMCRecordSetCacheStorage storage =
                MOMCRecordSetCacheFetcher.this.getStorage();
            if (storage == null) return null;
            
            return storage.getClosestToIndex(range.firstIndex);
        }

        /*
         * Run a fetch by offset.
         */
        public CacheEntry[] fetchRecordCacheEntriesByIndex()
            throws MOMCConnectionException,
                   MOMCCanceledException
        {
            Range range = getRange();

            // Figure out the number of records to fetch. A simple calulation
            // does the trick...
       
            int count = (int)(range.lastIndex - range.firstIndex + 1);

            // Fetch from the beginning when the range starts at zero,
            // otherwise fetch by offset.

            List recList;

            // An index of zero uses the record set's own fetch from the beginning instead of an
            // offset fetch.
            if (range.firstIndex == 0)
            {
                recList = fetchFromBeginning(
                    _recordSet,
                    count);
            }
            else
            {
                recList = fetchFromIndexInDirection(
                    _recordSet,
                    range.firstIndex,
                    count,
                    _fetchDir,
                    _sortField
                    );
            }

            if (recList == null)
                recList = new ArrayList(0);

            CacheEntry[] entries = new CacheEntry[recList.size()];
            // Indexes are assigned in order from the range start, so a short result fills only the
            // front of the range.
            long curIndex = range.firstIndex;
            int i = 0;

            for (Iterator recIter = recList.iterator(); recIter.hasNext(); )
            {
                MOMCRecordInterface rec = (MOMCRecordInterface)
                    recIter.next();
                entries[i++] = new CacheEntry(rec, curIndex);
                curIndex++;
            }

            return entries;
        }

        /*
         * Run a fetch from the given cache entry.
         */
        public CacheEntry[] fetchRecordCacheEntriesFromRecord(
            CacheEntry fromRecEntry
            )
            throws MOMCConnectionException,
                   MOMCCanceledException
        {
            Range range = getRange();

            // Figure out how many records to skip. A simple calulation does
            // the trick...
       
            long offset = range.firstIndex -
                fromRecEntry.getIndex();

            // ...as does this one...
       
            int count = (int)(range.lastIndex - range.firstIndex + 1);

            List recList = fetchFromRecordInDirection(
                _recordSet,
                fromRecEntry.getRecord(),
                (int)offset,
                count,
                _fetchDir,
                _sortField
                );

            if (recList == null)
                recList = new ArrayList(0);

            CacheEntry[] entries = new CacheEntry[recList.size()];
            long curIndex = range.firstIndex;
            int i = 0;

            for (Iterator recIter = recList.iterator(); recIter.hasNext(); )
            {
                MOMCRecordInterface rec = (MOMCRecordInterface)
                    recIter.next();
                entries[i++] = new CacheEntry(rec, curIndex);
                curIndex++;
            }

            return entries;
        }

        private CacheEntry[] _fetchedRecords;

        private Range _range;

        private Callback _completionTask;
    }

    /*
     * A runnable for dealing with fetch by cimageid.
     */
    protected class FetchByCimageidTask
        extends FetchRangeTask
    {
        /*
         * Internal task used for dealing with fetch by cimageid. A range is
         * specified solely to satisfy super() but it is not used in the
         * fetching operation.
         */
        public FetchByCimageidTask(
            long cimageid,
            MOMCRecordSetCacheFetcher.Callback completionTask
            )
        {
            super(
                new Range(-1, -1),
                completionTask
                );
            _cimageid = cimageid;
        }

        /*
         * Returns the fetched record (or null if the fetch failed).
         */
        public synchronized MOMCRecordInterface getFetchedRecord()
        {
            return _record;
        }

        /*
         * Fetch by cimageid.
         */
        public CacheEntry[] fetchRecordCacheEntries()
            throws MOMCConnectionException,
                   MOMCCanceledException
        {
            // Fetch a single record relative to the record with the
            // given cimageid.

            List recList = _recordSet.fetchRelativeTo(
                _cimageid,
                0,         // relativeIndex
                1          // count
                );

            if (recList != null && recList.size() > 0)
            {
                MOMCRecordInterface rec = (MOMCRecordInterface)
                    recList.get(0);
                // The entry index is -1 because a record found by cimageid has no known position
                // in the set.
                return new CacheEntry[] {
                    new CacheEntry(rec, -1)
                    };
            }
            else
            {
                return new CacheEntry[0];
            }
        }

        /*
         * Keep the first fetched record instead of adding entries to the
         * storage.
         */
        protected void addCacheEntries(
            CacheEntry[] entries
            )
        {
            // Empty results leave the record null, which callers read as a failed fetch.
            if (entries.length <= 0)
                return;
            synchronized (this)
            {
                _record = entries[0].getRecord();
            }
        }

        private long _cimageid;

        private MOMCRecordInterface _record;
    }


    /*
     * Returns the task runner that executes tasks for the fetcher.
     */
    protected synchronized MOTaskRunner getTaskRunner()
    {
        // Created lazily; after dispose a later call would create a new runner, but requests are
        // refused once the fetcher is invalid.
        if (_taskRunner == null)
        {
            _taskRunner = new MOTaskRunner(
                new StringBuffer()
                .append("Record Set Fetcher: ")
                .append(this.toString())
                .toString()
                );
        }
        return _taskRunner;
    }

    /*
     * Fetches from beginning with the given count, or if count is <= 0,
     * return new ArrayList(1).
     */
    private List fetchFromBeginning(MOMCRecordSetInterface rs, int count)
        throws MOMCConnectionException, MOMCCanceledException
    {
        // A count of zero or less yields an empty list, so an inverted range never reaches the
        // record set.
        if (count <= 0) return new ArrayList(1);
        return rs.fetchFromBeginning(count);
    }
    
    /*
     * Fetches n records starting at index in given direction, or if count is
     * <= 0 or rs is null, returns new ArrayList(1).
     */
    private List fetchFromIndexInDirection(
        MOMCRecordSetInterface rs,
        long index,
        int count,
        int fetchDir,
        String sortField
        )
        throws MOMCConnectionException, MOMCCanceledException
    {
        // A count of zero or less, or no record set, yields an empty list without touching the
        // record set.
        if (count <= 0 || rs == null) return new ArrayList(1);

        // The special path applies only to relevance sorting with a nonzero direction; every other
        // case passes the direction straight through.
        if ("relevance".equals(sortField) && fetchDir != 0)
        {
        // mirror the index, fetch in direction 0 and reverse the result
            long rsSize = rs.size();
            // Clamp count to the set size first, so the mirrored start index cannot fall below
            // zero by more than the set holds.
            if (count > rsSize) count = (int)rsSize;
            if (count <= 0) return new ArrayList(1);
            // Mirror the index so a reversed relevance fetch becomes a forward fetch: with rsSize
            // 100, index 10 and count 5, index becomes 89 and then 85, so records 85 through 89
            // are fetched in direction 0.
            index = (rsSize - 1) - index;
            index = index - (count - 1);
            
            // When the mirrored window runs past the front of the set, shrink count by the
            // overshoot and start at 0; index -2 with count 5 gives index 0 and count 3.
            if (index < 0)
            {
                count += index;
                index = 0;
            }
            List fetchedRecords = rs.fetchFromOffsetInDirection(
                (int)index, count, 0);
            
            LinkedList retVal = new LinkedList();
            Iterator iter = fetchedRecords.iterator();
            while (iter.hasNext() )
            {
                MOMCRecordInterface rec = (MOMCRecordInterface) iter.next();
                // Inserting each record at the head reverses the forward result, so the caller
                // still receives records in its own fetch direction, starting at the requested
                // index.
                retVal.add(0, rec);
            }            
            return retVal;
        }
        else
        {
            return rs.fetchFromOffsetInDirection(
                (int)index, count, fetchDir);
        }
    }

    /*
     * Fetches n records relative to given record offset by given value, in
     * given direction, or if record is null, count is <= 0, or rs is null,
     * returns new ArrayList(1).
     */
    private List fetchFromRecordInDirection(
        MOMCRecordSetInterface rs,
        MOMCRecordInterface record,
        int offset,
        int count,
        int fetchDir,
        String sortField
        )
        throws MOMCConnectionException, MOMCCanceledException
    {
        // Returns an empty list rather than fetching when there is nothing to fetch from or
        // nothing to fetch.
        if (record == null || count <= 0 || rs == null) return new ArrayList(1);     
        List retVal = null;
        
        if ("relevance".equals(sortField) && fetchDir != 0)
        {
            // Mirror the relative offset the same way as the index case: offset 3 with count 4
            // becomes -6, so a forward fetch of 4 from there covers the same records, which are
            // then reversed.
            offset = -1 * (offset + (count - 1));
            List fetchedRecords =
                rs.fetchRelativeToRecordInDirection(
                    record, offset, count, 0);
            if (fetchedRecords != null)
            {
                retVal = new LinkedList();
                Iterator iter = fetchedRecords.iterator();
                while (iter.hasNext() )
                {
                    MOMCRecordInterface rec = (MOMCRecordInterface) iter.next();
                    retVal.add(0, rec);
                }
            }
            // Returns null when the record set returns null; the caller turns that into an empty
            // list.
            return retVal;
        }
        else
        {
            retVal = rs.fetchRelativeToRecordInDirection(
                    record,
                    offset,
                    count,
                    fetchDir);
            return retVal;
        }
    }


    private MOMCRecordSetCacheEventDispatcherInterface _eventDispatcher;

    private MOMCRecordSetInterface _recordSet;

    private MOMCRecordSetCacheStorage _storage;

    private int _fetchDir;

    private String _sortField;
    
    static public final int OFFSET_LIMIT = 10000;

    private MOTaskRunner _taskRunner;

    /*
     * Is the fetcher valid? Invalid fetchers cannot be used even if other
     * objects have a reference to them.
     */
    private boolean _isValid = true;


    /**
     * Set from the "debug" system property when the class loads.
     */
    private static final boolean _DEBUG =
        Boolean.valueOf(System.getProperty("debug", "false")).booleanValue();

    private static void _debug_log(
        String msg)
    {
        if (!_DEBUG) return;
        System.err.println(new StringBuffer()
            .append("MOMCRecordSetCacheRequestFetcher.")
            .append(msg)
            .toString());
        System.err.flush();
    }
}
