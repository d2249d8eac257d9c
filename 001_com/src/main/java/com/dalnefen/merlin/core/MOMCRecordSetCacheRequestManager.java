package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.MOMCRecordSetCacheStorage.Range;
import com.dalnefen.util.MOThreadPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
* Manages requests for range requests, which are assembled and consolidated
* into ranges.
**/

class MOMCRecordSetCacheRequestManager 
{
    public static final int NO_BATCH_LIMIT = -1;

    public MOMCRecordSetCacheRequestManager( Runnable notifyTask )
    {
        super();
        
        _notifyTask = notifyTask;
    }
    
    /**
     * After dispose, getPendingConsolidate returns null so new requests are ignored, queued ranges
     * are dropped and getNextRequestRange returns null. A task already running still finishes, but
     * queueRangeRequests discards its result.
     */
    public synchronized void dispose()
    {
        _isValid = false;
        _pendingConsolidate = null;
        _rangeRequests = null;
        _notifyTask = null;
    }
    
    /**
     * Returns -1 if there is no batch limit OR the batch limit if it is set.
     */
    public synchronized int getBatchLimit()
    {
        return _batchLimit;
    }
        
    /**
     * Sets the batch limit, the largest size a range may grow to when
     * requests are merged.
     *
     * @param limit The maximum range size, or NO_BATCH_LIMIT (-1) for no limit.
     */
    public synchronized void setBatchLimit( int limit )
    {
        _batchLimit = limit;
    }

    /**
     * Returns at once; the index is collected on a pooled thread and becomes part of a range only
     * after the gather delay.
     */
    public void requestIndex( long index )
    {
        ConsolidateTask pendingConsolidate;
        
        synchronized( this )
        {
            // The task is fetched under the manager lock but used outside it, so the task's own
            // lock on _requests guards the list and the two locks are never held in the opposite
            // order.
            pendingConsolidate = getPendingConsolidate();
        }
        
        if( pendingConsolidate == null )
            return;
        
        pendingConsolidate.requestIndex( index );
        
        // Just queue up the request index for now...
        // We'll assemble ranges later...
    }
    
    public synchronized int getRequestCount()
    {
        if( _rangeRequests != null )
            return _rangeRequests.size();
        
        return 0;
    }
    
    public synchronized void cancelRequests()
    {
        if( _rangeRequests != null )
            _rangeRequests.clear();
    }
    
    // Returns the range for the next request.
    public synchronized Range getNextRequestRange()
    {
        if( !_isValid || _rangeRequests == null || _rangeRequests.size() == 0 )
            return null;
        
        // Ranges are handed out oldest-first from the front; after a merge the front holds
        // whatever mergeRanges placed first, so order follows merge order rather than request
        // order.
        Range retVal = (Range) _rangeRequests.get( 0 );
        _rangeRequests.remove( 0 );
        return retVal;
    }
    
    /**
     * Milliseconds of quiet after the last request before ranges are assembled.
     */
    protected static final int WAIT_FOR_GATHER_TIMEOUT = 100;
    
    /**
    * Consolidates a request for a given array of range requests, then
    * posts range requests for all requests.
    *
    * How it works: Waits for some period of time and then resolves the
    * ranges based on the requests.
    **/
    
    protected static class ConsolidateTask
    	implements Runnable
    {
        public ConsolidateTask( MOMCRecordSetCacheRequestManager mgr )
        {
            super();

            _reqMgrRef = new WeakReference( mgr );
            
            if( _DEBUG )
                _debug_log( "ConsolidateTask(): Created task." );
        }
        
        public MOMCRecordSetCacheRequestManager getRequestManager()
        {
            return (MOMCRecordSetCacheRequestManager) _reqMgrRef.get();
        }
        
        public void requestIndex( long index )
        {
            synchronized( _requests )
            {
                int sizeBefore = _requests.size();
                
                // ensure that the index is not in the request list.
                Long idxObj = new Long( index );
                // Removing before adding moves a repeated index to the end, so the list holds each
                // index once and the newest requests sit last, where _assembleRanges starts.
                _requests.remove( idxObj );	// remove the object.
                
                // Add the index.
                _requests.add( idxObj );
                
                // Every new request pushes the deadline forward, so a steady stream of requests
                // keeps delaying consolidation until they pause for WAIT_FOR_GATHER_TIMEOUT ms.
                _gatherTime = System.currentTimeMillis() + WAIT_FOR_GATHER_TIMEOUT;
                
                // Only the first request of a batch starts the task; later ones just wake the
                // waiting run() so it recomputes the remaining wait against the moved deadline.
                if( sizeBefore == 0 )
                // Post task.
                {
                    // Start me up!
                    MOThreadPool.sharedThreadPool().start( this );
                }
                else
                // Shake me up!
                {
                    // Wake me up!
                    _requests.notify();
                }
            }
        }
        
        // This is the actual consolidation portion of the process.
        public void run()
        {
            synchronized( _requests )
            {
                try
                {
                    long curTime = System.currentTimeMillis();
                    
                    // The loop re-checks the deadline after each wake, since notify() or a
                    // spurious wake-up can end the wait early, and a request may have pushed
                    // _gatherTime further out.
                    do
                    {
                        long waitTime = _gatherTime - curTime;
                        
                        if( waitTime > 0 )
                            _requests.wait( waitTime );
                        
                        curTime = System.currentTimeMillis();
                    }
                    while( curTime < _gatherTime );
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
                
                // Still valid?
                MOMCRecordSetCacheRequestManager mgr = getRequestManager();
                
                // The manager is held only weakly, so if it has been collected the gathered
                // requests are dropped without being assembled.
                if( mgr != null )
                {
                    // Seal fate.
                    mgr.flushPendingConsolidate();
                    
                    // assemble requests...
                    
                    // Briefly release the lock before assembling.
                    try
                    {
                        // A caller that already fetched this task before the flush may still be
                        // blocked on _requests; waiting 1 ms releases the monitor so its index
                        // lands in this batch.
                        _requests.wait( 1 );
                    }
                    catch( Exception x )
                    {
                        x.printStackTrace();
                    }
                    
                    // Assemble ranges, including merging them if possible/necessary.
                    
                    Range[] ranges = _assembleRanges( _requests, mgr.getBatchLimit() );
                    
                    if( ranges.length > 0 )
                        mgr.queueRangeRequests( ranges );
                }
            }
        }

        //
        // Private
        //
        
        private Range[] _assembleRanges( List requests, int batchLimit )
        {
            LinkedList ranges = new LinkedList();
            int size = requests.size();
            int i;
            
            // Walking backwards handles the most recent requests first, so they seed the earliest
            // ranges and end up nearer the front of the queue.
            for( i = size - 1; i >= 0; i-- )
            {
                Number curIdx = (Number) requests.get( i );
                long curIdxLong = curIdx.longValue();
                
                if( ranges.size() > 0 )
                {
                    Range foundRange = null;
                    Iterator iter = ranges.iterator();
                    
                    while( iter.hasNext() )
                    {
                        Range checkRange = (Range) iter.next();
                        
                        // try to merge to
                        //
                        if( batchLimit != MOMCRecordSetCacheRequestManager.NO_BATCH_LIMIT )
                        {
                            // Size is inclusive of both ends: [10,14] has size 5.
                            long rangeSize = checkRange.lastIndex - checkRange.firstIndex + 1;
                            
                            // A range at or above the batch limit accepts no more indexes; the
                            // index falls through to a later range or starts a new one. With limit
                            // 3, [5,7] blocks 8, which becomes [8,8].
                            if( rangeSize >= batchLimit )
                                continue;	// not allowed to merge, continue checking.
                            // END try to merge to
                        }
                        
                        if( curIdxLong >= checkRange.firstIndex && curIdxLong <= checkRange.lastIndex )
                        {
                            foundRange = checkRange;
                            break;
                        }
                        else if( curIdxLong == checkRange.firstIndex - 1 )
                        {
                            checkRange.firstIndex = curIdxLong;
                            foundRange = checkRange;
                            
                            if( _DEBUG_DETAIL )
                                _debug_log_range( "ConsolidateTask._assembleRanges(): expanded first range ", checkRange );
                            
                            break;
                        }
                        else if( curIdxLong == checkRange.lastIndex + 1 )
                        {
                            checkRange.lastIndex = curIdxLong;
                            foundRange = checkRange;
                            
                            if( _DEBUG_DETAIL )
                                _debug_log_range( "ConsolidateTask._assembleRanges(): expanded last range ", checkRange );
                            
                            break;
                        }
                    }
                    
                    if( foundRange == null )
                    {
                        Range newRange = new Range( curIdxLong, curIdxLong );
                        ranges.add( newRange );
                        
                        if( _DEBUG_DETAIL )
                            _debug_log_range( "ConsolidateTask._assembleRanges(): added range ", newRange );
                    }
                }
                else
                {
                    Range newRange = new Range( curIdxLong, curIdxLong );
                    ranges.add( newRange );
                    
                    if( _DEBUG_DETAIL )
                        _debug_log_range( "ConsolidateTask._assembleRanges(): added range ", newRange );
                }
            }
            
            // A single pass only joins an index to one neighbour, so ranges like [4,5] and [6,7]
            // built from different ends can be left adjacent; mergeRanges joins them.
            return mergeRanges( ranges, batchLimit );
        }
            
        private ArrayList _requests = new ArrayList( 32 );
        private WeakReference _reqMgrRef;
        private long _gatherTime;
    }
    
    /**
    * Takes the given range collection and returns an array of the ranges
    * merged where possible.
    **/
    protected static Range[] mergeRanges( Collection ranges, int batchLimit )
    {
        ArrayList merged = new ArrayList( ranges.size() );
        Iterator rangeIter = ranges.iterator();

        while( rangeIter.hasNext() )
        {
            Range range = (Range) rangeIter.next();

            if( merged.size() > 0 )
            // try to merge
            {
                Range foundRange = null;
                Iterator iter = merged.iterator();

                while( iter.hasNext() )
                {
                    Range mergeRange = (Range) iter.next();

                    // try to merge to
                    //
                    if( batchLimit != MOMCRecordSetCacheRequestManager.NO_BATCH_LIMIT )
                    {
                        long rangeSize = mergeRange.lastIndex - mergeRange.firstIndex + 1;

                        // The limit is checked only before joining, so a merge can push a range
                        // past it. With limit 4, [1,3] (size 3) plus [4,8] gives [1,8].
                        if( rangeSize >= batchLimit )
                            continue;	// not allowed to merge, continue checking.
                    }
                    // END try to merge to

                    if( range.firstIndex >= mergeRange.firstIndex &&
                        range.firstIndex <= mergeRange.lastIndex )
                    // range starts in the middle of a merge range.
                    {
                        foundRange = mergeRange;

                        // update last index, if needed
                        if( range.lastIndex > mergeRange.lastIndex )
                        {
                            mergeRange.lastIndex = range.lastIndex;

                            if( _DEBUG_DETAIL )
                                _debug_log_range( "mergeRanges(): expanded end of range ", mergeRange );
                        }
                    }
                    else if( range.lastIndex >= mergeRange.firstIndex &&
                               range.lastIndex <= mergeRange.lastIndex )
                    // range ends in the middle of a merge range
                    {
                        foundRange = mergeRange;

                        if( range.firstIndex < mergeRange.firstIndex )
                        {
                            mergeRange.firstIndex = range.firstIndex;

                            if( _DEBUG_DETAIL )
                                _debug_log_range( "mergeRanges(): expanded beginning of range ", mergeRange );
                        }
                    }
                    else
                    // find free merges.
                    {
                        if( range.lastIndex + 1 == mergeRange.firstIndex )
                        // merge to beginning
                        {
                            foundRange = mergeRange;
                            mergeRange.firstIndex = range.firstIndex;

                            if( _DEBUG_DETAIL )
                                _debug_log_range( "mergeRanges(): merged to start of range ", mergeRange );
                        }
                        else if( range.firstIndex == mergeRange.lastIndex + 1 )
                        // merge to end
                        {
                            foundRange = mergeRange;
                            mergeRange.lastIndex = range.lastIndex;

                            if( _DEBUG_DETAIL )
                                _debug_log_range( "mergeRanges(): merged to end of range ", mergeRange );
                        }
                    }
                }

                if( foundRange == null )
                // if couldn't merge to an existing, add it.
                {
                    merged.add( range );

                    if( _DEBUG_DETAIL )
                        _debug_log_range( "mergeRanges(): added new range ", range );
                }
            }
            else
            // begin merge
            {
                merged.add( range );
            }
        }

        // The recursion ends because each further pass must shrink the count, and it stops once
        // one range is left or a pass merges nothing.
        Range[] retVal = (Range[]) merged.toArray( new Range[ merged.size() ] );

        // Merge again while a pass reduced the number of ranges and
        // more than one range remains.
        if( retVal.length < ranges.size() && retVal.length > 1)
            return mergeRanges( Arrays.asList(retVal), batchLimit );

        return retVal;
    }

    protected synchronized void flushPendingConsolidate()
    {
        _pendingConsolidate = null;
    }

    protected synchronized ConsolidateTask getPendingConsolidate()
    {
		if( _pendingConsolidate == null && _isValid )
            _pendingConsolidate = new ConsolidateTask( this );

        return _pendingConsolidate;
    }

    /**
     * Called from the consolidation thread without holding its lock; the manager lock is taken
     * here and released before the notify task runs, so that task can call back into this manager.
     */
    protected void queueRangeRequests( Range[] ranges )
    {
        synchronized( this )
        {
            if( !_isValid )
                return;

            if( _DEBUG )
                _debug_log( "queueRangeRequests(): QUEUED RANGE REQUESTS... " );

            // -- Merge together with our existing requests.
            if( _rangeRequests != null && _rangeRequests.size() != 0 )
            {
                // Add the requests to the *BEGINNING* of the list.
                _rangeRequests.addAll( 0, Arrays.asList( ranges ) );
                // The old list is replaced rather than edited, since mergeRanges changes the Range
                // objects in place and returns them as a new array.
                Range[] merged = mergeRanges( _rangeRequests, getBatchLimit() );
                _rangeRequests = new ArrayList( merged.length );
                _rangeRequests.addAll( Arrays.asList( merged ) );
            }
            else
            // There are no current requests.
            {
                _rangeRequests = new ArrayList( ranges.length );
                _rangeRequests.addAll( Arrays.asList( ranges ) );
            }
            // END Merge together

            if( _DEBUG )
            {
                Iterator iter = _rangeRequests.iterator();

                while( iter.hasNext() )
                {
                    Range range = (Range)iter.next();

                    _debug_log_range( "queueRangeRequests(): range ", range );
                }
            }

            if( _DEBUG )
                _debug_log( "queueRangeRequests(): END QUEUED RANGE REQUESTS. " );
        }

        // Tell the requester that this Request Manager has requests,
        // outside the synchronized block.
        if( _notifyTask != null )
            _notifyTask.run();
    }
    
    private static void _debug_log( String msg )
    {
        if( !_DEBUG )
            return;
        
        System.err.println( "MOMCRecordSetCacheRequestManager." + msg );
        System.err.flush();
    }
        
    private static void _debug_log_range( String msg, Range range )
    {
        _debug_log( msg + " [" + range.firstIndex + ", " + range.lastIndex + "]" );
    }
        
    private static final boolean _DEBUG 		  = Boolean.valueOf( System.getProperty( "debug", "false" ) ).booleanValue();
    private static final boolean _DEBUG_DETAIL = Boolean.valueOf( System.getProperty( "debug_detail", "false" ) ).booleanValue();
    
    /**
     * NO_BATCH_LIMIT; any other value is the largest range size a merge may start from.
     */
    private int _batchLimit = NO_BATCH_LIMIT;
    private boolean _isValid = true;
    private Runnable _notifyTask;
    private ConsolidateTask _pendingConsolidate = null;
    private List _rangeRequests = null;
}
