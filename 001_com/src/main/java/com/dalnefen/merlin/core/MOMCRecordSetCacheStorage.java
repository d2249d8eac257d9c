package com.dalnefen.merlin.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 *  Caching system for record sets.
 */
class MOMCRecordSetCacheStorage
{
  // Convenience constants
  public static final int NO_LIMIT = -1;


  /**
   * Holds records in three synchronized views of the same set of CacheEntry objects: by cimageid,
   * by position index, and by access sequence number. Every add and remove must touch all three
   * maps, or lookups in one view would find entries already gone from another.
   */
  public MOMCRecordSetCacheStorage( MOMCRecordSetCacheEventDispatcherInterface eventDispatcher )
  {
    _eventDispatcher = eventDispatcher;

    // Initialize data structures
    _entriesByCimageid = new TreeMap();
    // Keyed by Long, so iteration visits positions in ascending order; the range and nearest-entry
    // searches depend on that order.
    _entriesByIndex = new TreeMap();
    // Sequence numbers only grow, so ascending order here is least-recently-used first, which is
    // what trimming relies on.
    _entriesBySequenceNum = new TreeMap();
  }

  public synchronized void dispose()
  {
    // clear() fires its event on the dispatcher before it is dropped, so listeners still hear that
    // the cached range went away.
    this.clear();

    _eventDispatcher = null;
  }



  // Basic cache operations

  /**
   *  Clear the cache of all contents.
   */
  public void clear()
  {
    // Both stay -1 when the cache is empty, and no event is fired in that case.
    long firstIndex = -1;
    long lastIndex = -1;
    MOMCRecordSetCacheEventDispatcherInterface eventDispatcher = null;

    // Remove all entries, but remember what range was cached first
    synchronized ( this )
    {
      firstIndex = this.getFirstCachedIndex();
      lastIndex = this.getLastCachedIndex();

      // The dispatcher is copied inside the lock and the event is fired outside it, so listeners
      // that call back into the cache cannot deadlock and cannot see a half-cleared state.
      eventDispatcher = _eventDispatcher;

      _entriesByCimageid.clear();
      _entriesByIndex.clear();
      _entriesBySequenceNum.clear();
    }

    // If we had anything cached, notify that the cache contents changed
    if ( eventDispatcher != null )
    {
      // Only the longest contiguous run is reported, not every index that was removed.
      if ( firstIndex >= 0 && lastIndex >= 0 )
      {
        eventDispatcher.fireCachedRecordsDidChange( firstIndex, lastIndex );
      }
    }
  }

  /**
   *  Get the size of the cache.
   *  @return the number of entries in the cache.
   */
  public synchronized int getSize()
  {
    return _entriesByCimageid.size();
  }

  /**
   *  Get the maximum size of the cache.
   *  @return the current maximum cache size.
   */
  public synchronized int getLimit()
  {
    return _limit;
  }

  /**
   *  Set the maximum size of the cache.
   *  The cache will reflect the new limit immediately.
   *
   *  @param limit The maximum number of objects to store in the cache.
   *  Specify -1 for no limit.
   */
  public void setLimit( int limit )
  {
    // Follows the same pattern as clear(): the state changes under the lock and the event is fired
    // after the lock is released.
    MOMCRecordSetCacheEventDispatcherInterface eventDispatcher = null;

    synchronized ( this )
    {
      eventDispatcher = _eventDispatcher;

      // Save new limit
      _limit = limit;

      // Bring the size of our storage within bounds
      this._trimExcessEntries( limit );
    }

    if ( eventDispatcher != null )
    {
      // Cache may have changed, even if the actual entries didn't
      eventDispatcher.fireCacheSizeDidChange();
    }
  }

  /**
   *  Return the index of the first contiguous element in the cache.
   *  A "contiguous range" is any group of cached entries in which no gaps exist.
   *  If there are any non-contiguous ranges, only the first range returned by
   *  getOrderedContiguousIndexRanges() (the longest one) will be considered.
   *  Callers should not assume that the result of this method returns
   *  the FIRST or LAST index of the entire cache.
   *
   *  @return the index of the first current member in the longest contiguous range in the cache.
   */
  public synchronized long getFirstCachedIndex()
  {
    // This rebuilds every range on each call, so the cost grows with the cache size.
    Range[] ranges = this.getOrderedContiguousIndexRanges();

    // An empty cache yields an empty array, so callers get -1 to mean nothing is cached.
    if ( ranges != null && ranges.length > 0 )
    {
      return ranges[ 0 ].firstIndex;
    }
    else
    {
      return -1;
    }
  }

  /**
   *  Return the index of the last contiguous element in the cache.
   *  A "contiguous range" is any group of cached entries in which no gaps exist.
   *  If there are any non-contiguous ranges, only the first range returned by
   *  getOrderedContiguousIndexRanges() (the longest one) will be considered.
   *  Callers should not assume that the result of this method returns
   *  the FIRST or LAST index of the entire cache.
   *
   *  @return the index of the last current member in the longest contiguous range in the cache.
   */
  public synchronized long getLastCachedIndex()
  {
    Range[] ranges = this.getOrderedContiguousIndexRanges();

    if ( ranges != null && ranges.length > 0 )
    {
      return ranges[ 0 ].lastIndex;
    }
    else
    {
      return -1;
    }
  }

  /**
   *  Retrieve an entry by index.
   *  @param index Specify the index of the desired item.
   *  @return the cache entry for the specified index, or null if it does not exist.
   */
  public synchronized CacheEntry getByIndex( long index )
  {
    // A hit counts as an access and refreshes the entry's age, which makes it the last candidate
    // for trimming.
    CacheEntry entry = ( CacheEntry ) _entriesByIndex.get( new Long( index ) );

    if ( entry != null )
    {
      this._didAccessCacheEntry( entry );
    }

    return entry;
  }

  /**
   *  Retrieve the entry closest to the desired index.
   *  If there are two entries equidistant to the desired index,
   *  the entry with the higher index will be returned.
   *  If the cache is empty, will return null.
   *  @param index Specify the index of the desired item.
   *  @return the cache entry closest to the specified index, or null if the cache is empty.
   */
  public synchronized CacheEntry getClosestToIndex( long index )
  {
    // An exact hit here does not refresh the entry's age, unlike getByIndex.
    CacheEntry retVal = ( CacheEntry ) _entriesByIndex.get( new Long( index ) );

    if ( retVal != null )
    {
      // Found exact match
      return retVal;
    }

    // No exact match. Get first entry higher and lower
    // and compare their indices with the number we were given
    Iterator entryIter = _entriesByIndex.values().iterator();
    CacheEntry lastEntry = null;
    CacheEntry curEntry = null;
    while ( entryIter.hasNext() )
    {
      curEntry = ( CacheEntry ) entryIter.next();

      // Entries are visited in ascending index order, so the first entry at or above the target is
      // the nearest one from above, and lastEntry is the nearest one from below.
      if ( curEntry.getIndex() < index )
      {
        // Haven't gotten past target value yet
        lastEntry = curEntry;
      }
      else
      {
        // Compare distance of this entry from target
        // with distance of last entry from target
        long curDistance = curEntry.getIndex() - index;
        long lastDistance;
        if ( lastEntry != null )
        {
          lastDistance = index - lastEntry.getIndex();
        }
        else
        {
          // With no lower entry, the distances compare as equal so the higher entry wins.
          lastDistance = curDistance;
        }

        // The <= gives ties to the higher index. For example, target 5 with entries at 3 and 7
        // returns 7.
        if ( curDistance <= lastDistance )
        {
          retVal = curEntry;
        }
        else
        {
          retVal = lastEntry;
        }

        // Found the element we're looking for either way-
        // no need to continue
        break;
      }
    }

    if ( retVal == null )
    {
      // The loop ended without passing the target, so curEntry holds the highest index in the
      // cache.
      if ( curEntry != null )
      {
        // All entries are *lower* than the requested index.
        // Use the last one
        retVal = curEntry;
      }
      else
      {
        // No entries exist in cache
      }
    }

    return retVal;
  }

  /**
   *  Retrieve an entry by unique record identifier.
   *  @param cimageid Specify the cimageid of the desired item.
   *  @return the cache entry for the specified cimageid, or null if it does not exist.
   */
  public synchronized CacheEntry getByCimageid( long cimageid )
  {
    CacheEntry entry = ( CacheEntry ) _entriesByCimageid.get( new Long( cimageid ) );

    if ( entry != null )
    {
      this._didAccessCacheEntry( entry );
    }

    return entry;
  }

  /**
   * Returns the runs of consecutive cached indices, longest first. For indices {0,1,2,5,6} it
   * returns [0..2] then [5..6].
   */
  public synchronized Range[] getOrderedContiguousIndexRanges()
  {
    // Collect every range, then sort them by size
    ArrayList rangesBySize = new ArrayList();

    // Iterate through all indices
    Iterator iter = _entriesByIndex.keySet().iterator();
    Range curRange = null;
    while ( iter.hasNext() )
    {
      Number indexKey = ( Number ) iter.next();
      long curIndex = indexKey.longValue();

      if ( curRange != null )
      {
        // A range is in progress - does the current index fit into it?
        if ( ( curIndex == curRange.lastIndex ) || ( curIndex == curRange.lastIndex + 1 ) )
        {
          // Current index overlaps or immediately follows current range- extend the range
          curRange.lastIndex = curIndex;
        }
        else
        {
          // Current index does not fit into range- it must be a new contiguous entity
          // AND the old range is complete- record old range
          rangesBySize.add( curRange );

          // Start fresh
          curRange = null;
        }
      }

      if ( curRange == null )
      {
        // Start new range
        curRange = new Range( curIndex , curIndex );
      }
    }

    if ( curRange != null )
    {
      // The last range (or possibly the first, if that's all there is)
      // is complete- record it
      rangesBySize.add( curRange );
    }

    // Sort the ranges in descending order of size, so the longest range is at position 0
    Collections.sort( rangesBySize, new Comparator()
    {
      public int compare( Object o1 , Object o2 )
      {
        long len1 = ( ( Range ) o1 ).lastIndex - ( ( Range ) o1 ).firstIndex;
        long len2 = ( ( Range ) o2 ).lastIndex - ( ( Range ) o2 ).firstIndex;
        return len1 < len2 ? 1 : ( len1 > len2 ? -1 : 0 );
      }
    } );
    Range[] retVal = ( Range[] ) rangesBySize.toArray( new Range[ rangesBySize.size() ] );

    return retVal;
  }

  /**
   * Returns at most count entries, least recently used first. A count larger than the cache size
   * returns every entry.
   */
  public synchronized CacheEntry[] getOldestRecords( int count )
  {
    // Allocate list
    ArrayList recs = new ArrayList( count );

    // Iterate and add count number of oldest records, ordered by sequence number
    Iterator seqIter = _entriesBySequenceNum.keySet().iterator();
    // Oldest entries come first because the sequence-number map is ordered ascending.
    while ( seqIter.hasNext() && recs.size() < count )
    {
      Long seqNum = ( Long ) seqIter.next();
      CacheEntry entry = ( CacheEntry ) _entriesBySequenceNum.get( seqNum );

      recs.add( entry );
    }

    // The array is sized to the actual number found, which can be smaller than count.
    return ( CacheEntry[] ) recs.toArray( new CacheEntry[ recs.size() ] );
  }

  public void addEntries( CacheEntry[] entries )
  {
    long first = -1;
    long last = -1;
    MOMCRecordSetCacheEventDispatcherInterface eventDispatcher = null;

    synchronized ( this )
    {
      eventDispatcher = _eventDispatcher;

      for ( int i = 0; i < entries.length; i++ )
      {
        // Add the entry
        CacheEntry entry = entries[ i ];

        // Maintain immediate first and last numbers, so we
        // can detect both changed numbers in the middle of the cache
        // as well as at the edges
        long entryIdx = entry.getIndex();
        // A negative first or last means nothing has been seen yet. Entries with a negative index
        // therefore never become the first or last value.
        if ( first < 0 || entryIdx < first )
        {
          first = entryIdx;
        }
        if ( last < 0 || entryIdx > last )
        {
          last = entryIdx;
        }

        // Do the add
        this._addEntry( entry );
      }

      // Adding entries might make our cache too big
      // Now that all entries have been added, remove excess entries
      // by age
      this._trimExcessEntries( this.getLimit() );

      // Adding entries may have joined a range after the last added entry-
      // extend "last" to the end of its contiguous sequence
      last = this._findLastContiguousIndexFrom( last );
    }

    // Notify interested parties of change, if the cache contents actually changed
    if ( eventDispatcher != null )
    {
      if ( first >= 0 )
      {
        eventDispatcher.fireCachedRecordsDidChange( first, last );
      }
    }
  }

  /**
   * Inserts recs next to relativeTo, after it when direction is 0 or more and before it when
   * direction is negative, then renumbers the neighbours. A null relativeTo means the records go
   * at index 0. Returns how many of recs were not already cached.
   */
  public int insertRecordsRelativeTo( MOMCRecordInterface[] recs , MOMCRecordInterface relativeTo, int direction )
          throws MOMCInvalidRecordException
  {
    // No need to do anything if the record set has no records
    if ( ( recs == null ) || ( recs.length == 0 ) )
    {
      return 0;
    }

    int numNewRecords = 0;
    long first = -1;
    long last = -1;
    MOMCRecordSetCacheEventDispatcherInterface eventDispatcher = null;

    // Perform entire series of changes atomically- no other operations should happen while this is going on
    synchronized ( this )
    {
      eventDispatcher = _eventDispatcher;

      CacheEntry relativeToEntry = null;

      if ( relativeTo != null )
      {
        // Check to see that the reference record exists in the cache
        relativeToEntry = this.getByCimageid( relativeTo.identifier() );
        // Throws before anything is changed, so the cache stays as it was when the reference
        // record is missing.
        if ( relativeToEntry == null )
        {
          String relToId = relativeTo != null ? ( "" + relativeTo.identifier() ) : "null";
          throw new MOMCInvalidRecordException( "Cannot insert records because the specified reference record does not exist in the cache: " + relToId );
        }
      }

      // When inserting records in the cache, some of the records may
      // already exist in the cache with other positions.
      // Therefore, try to reuse existing cache entries where possible.

      // Figure out where new records will be inserted
      int offs = ( direction < 0 ? 0 : 1 );
      // This is -1 when there is no reference. The contiguous-range searches below then start from
      // -1.
      long insertAtIndex = ( relativeToEntry != null ? relativeToEntry.getIndex() + offs : -1 );

      // Find out where the new range starts and ends before the changes
      long oldFirst = this._findFirstContiguousIndexFrom( insertAtIndex );
      long oldLast = this._findLastContiguousIndexFrom( insertAtIndex );

      // Delete anything that exists before or after these in the same index range before we start messing with it
      _purgeBeforeIndex( oldFirst );
      _purgeAfterIndex( oldLast );

      // Remove any of the records that are already cached and close the gaps they leave.
      // It's no problem to "remove" nonexistant records from the cache-
      // if they don't exist, they won't be removed
      int numRemoved = this._removeRecordsAndShiftRemainingWithinRange( recs, oldFirst, oldLast, false );

      // The number of newly added records is the number provided minus the number that already existed
      numNewRecords = recs.length - numRemoved;

      if ( insertAtIndex >= 0 )
      {
        // Determine the current appropriate insertion position, after existing items are removed (or not)
        insertAtIndex = ( ( CacheEntry ) _entriesByCimageid.get( new Long( relativeToEntry.getCimageid() ) ) ).getIndex() + offs;
      }
      else
      {
        // Inserting into empty result set
        insertAtIndex = 0;
      }

      for ( int i = 0; i < recs.length; i++ )
      {
        long index;
        long lastIdx;

        // When inserting before, each record goes at the same index and pushes the earlier ones to
        // higher indices, so recs end up in reverse order. For example, inserting [A,B] before X
        // at index 3 gives B=3, A=4, X=5.
        if ( direction < 0 )
        {
          // Repeatedly adding in front of a specific record
          // pushes each record in front of it
          index = insertAtIndex;
        }
        else
        {
          index = insertAtIndex + i;
        }

        // Shift all items after this index, to the end of either the old range or the new "last" range (whichever is greater)
        // Note that we *already know* there is nothing after these ranges,
        // so the normal restriction disallowing holes in the range being shifted
        // is invalid. Specify false for mustBeContiguous.
        lastIdx = getLastCachedIndex();
        if ( lastIdx < oldLast ) lastIdx = oldLast;
        _shiftIndicesByOffsetInRange( 1, index, lastIdx, false );

        // Finally, add the record in the resulting hole
        _addEntry( new CacheEntry( recs[ i ], index ) );
      }

      // Find both new ends of the updated range
      first = this._findFirstContiguousIndexFrom( insertAtIndex );
      last = this._findLastContiguousIndexFrom( insertAtIndex );
    }

    // Notify interested parties of change, if the cache contents actually changed
    if ( eventDispatcher != null )
    {
      if ( first >= 0 )
      {
        // Sanity check to be safe
        if ( last < first )
        {
          last = first;
        }

        eventDispatcher.fireCachedRecordsDidChange( first, last );
      }
    }

    return numNewRecords;
  }

  public int removeRecords( MOMCRecordInterface[] recs )
  {
    int numRemoved = 0;
    long first = -1;
    long last = -1;
    MOMCRecordSetCacheEventDispatcherInterface eventDispatcher = null;

    synchronized ( this )
    {
      eventDispatcher = _eventDispatcher;

      // Remove all records, shifting the rest within the full cached range
      Range maxRange = this._getCachedRange();
      first = maxRange.firstIndex;
      last = maxRange.lastIndex;
      // This shifts across the whole cached span with gaps allowed, so entries past a gap are
      // still renumbered.
      numRemoved = this._removeRecordsAndShiftRemainingWithinRange( recs, first, last, false );

      // Number of records in set changed- recalculate maxRange
      maxRange = this._getCachedRange();
      first = maxRange.firstIndex;
      last = maxRange.lastIndex;
    }

    // Notify interested parties of change, if the cache contents actually changed
    if ( eventDispatcher != null )
    {
      if ( first >= 0 )
      {
        // Make sure the range is valid, and if it isn't, make first=last
        if ( last < first )
        {
          // An emptied cache gives first equal to -1, and no event is fired in that case.
          last = first;
        }

        eventDispatcher.fireCachedRecordsDidChange( first, last );
      }
    }

    return numRemoved;
  }


  /**
   *  Add a single entry to the cache.
   *  NOTE: this is an internal method only.
   */
  private void _addEntry( CacheEntry entry )
  {
    // Remove any old versions of this record already in the cache
    this._removeByCimageid( entry.getCimageid() );

    // Add to cache and maintain indices
    this._entriesByIndex.put( new Long( entry.getIndex() ) , entry );
    this._entriesByCimageid.put( new Long( entry.getCimageid() ) , entry );
    this._entriesBySequenceNum.put( new Long( entry.getSequenceNum() ) , entry );
  }

  /**
   *  Notify the cache that an access was made to a record.
   *  This updates the sequence number artificially
   *  so frequently accessed records don't get culled from the cache
   *  before any other records.
   */
  private void _didAccessCacheEntry( CacheEntry entry )
  {
    // Remember old sequence number
    long oldSeqNum = entry.getSequenceNum();

    // "Access" the entry and update its sequence number
    entry.updateSequenceNum();

    // Unmap old sequence number, map new sequence number
    this._entriesBySequenceNum.remove( new Long( oldSeqNum ) );
    this._entriesBySequenceNum.put( new Long( entry.getSequenceNum() ) , entry );
  }

  /**
   *  Find the first index of all contiguous elements ending at fromIndex.
   */
  private long _findFirstContiguousIndexFrom( long fromIndex )
  {
    long retVal = fromIndex;
    while ( ( retVal > 0 ) && ( _entriesByIndex.get( new Long( retVal - 1 ) ) != null ) ) retVal--;

    return retVal;
  }

  /**
   *  Find the last index of all contiguous elements beginning at fromIndex.
   */
  private long _findLastContiguousIndexFrom( long fromIndex )
  {
    long retVal = fromIndex;
    while ( _entriesByIndex.get( new Long( retVal + 1 ) ) != null ) retVal++;

    return retVal;
  }

  /**
   *  Get the full range of all indices for the cached entries.
   */
  private Range _getCachedRange()
  {
    // Initialize at nonexistant values
    Range range = new Range( -1 , -1 );

    if ( _entriesByIndex.size() > 0 )
    {
      // Get record with lowest index- that index is the range's start
      CacheEntry entry = ( CacheEntry ) _entriesByIndex.get( _entriesByIndex.firstKey() );
      if ( entry != null )
      {
        range.firstIndex = entry.getIndex();
      }

      // Get record with highest index- that index is the range's end
      entry = ( CacheEntry ) _entriesByIndex.get( _entriesByIndex.lastKey() );
      if ( entry != null )
      {
        range.lastIndex = entry.getIndex();
      }
    }

    return range;
  }

  /**
   *  Find the next index with matching value within the specified range.
   */
  private long _findNextValidIndexInRange( long fromIndex , long toIndex )
  {
    long curIndex = fromIndex;

    while ( curIndex <= toIndex )
    {
      CacheEntry entry = ( CacheEntry ) _entriesByIndex.get( new Long( curIndex ) );
      if ( entry != null )
      {
        return curIndex;
      }

      // No record at this index- increment and test the next
      curIndex++;
    }

    // Got to the end without finding any valid record
    return -1;
  }

  /**
   *  Remove all elements in index range starting after the specified index and ending at the last current items.
   */
  private void _purgeAfterIndex( long index )
  {
    // Get record with highest index
    CacheEntry lastCached = _entriesByIndex.isEmpty() ? null : ( CacheEntry ) _entriesByIndex.get( _entriesByIndex.lastKey() );

    if ( lastCached == null )
    {
      // Nothing in the cache- nothing to remove
      return;
    }

    long lastCachedIndex = lastCached.getIndex();

    for ( ++index ; index <= lastCachedIndex ; index++ )
    {
      CacheEntry curEntry = ( CacheEntry ) _entriesByIndex.get( new Long( index ) );
      if ( curEntry != null )
      {
        this._removeByCimageid( curEntry.getCimageid() );
      }
    }
  }

  /**
   *  Remove all elements in index range starting before the specified index and ending at the first current items.
   */
  private void _purgeBeforeIndex( long index )
  {
    // Get record with lowest index
    CacheEntry firstCached = _entriesByIndex.isEmpty() ? null : ( CacheEntry ) _entriesByIndex.get( _entriesByIndex.firstKey() );

    if ( firstCached == null )
    {
      // Nothing in the cache- nothing to remove
      return;
    }

    long firstCachedIndex = firstCached.getIndex();

    // Remove everything from the specified index all the way to the first cached index
    for ( --index ; index >= firstCachedIndex && index >= 0 ; index-- )
    {
      CacheEntry curEntry = ( CacheEntry ) _entriesByIndex.get( new Long( index ) );
      if ( curEntry != null )
      {
        this._removeByCimageid( curEntry.getCimageid() );
      }
    }
  }


  /**
   *  Remove an entry with the specified cimageid.
   */
  private void _removeByCimageid( long cimageid )
  {
    Long cimageidKey = new Long( cimageid );

    CacheEntry curEntry = ( CacheEntry ) _entriesByCimageid.get( cimageidKey );
    if ( curEntry != null )
    {
      this._entriesByIndex.remove( new Long( curEntry.getIndex() ) );
      this._entriesBySequenceNum.remove( new Long( curEntry.getSequenceNum() ) );
      this._entriesByCimageid.remove( cimageidKey );
    }
  }

  /**
   *  Remove many records.
   */
  private void _removeEntries( CacheEntry[] entries )
  {
    for ( int i = 0; i < entries.length; i++ )
    {
      CacheEntry entry = entries[ i ];
      this._removeByCimageid( entry.getCimageid() );
    }
  }

  /**
   *  Remove and renumber a set of records.
   */
  private int _removeRecordsAndShiftRemainingWithinRange( MOMCRecordInterface[] recs , long rangeStartIndex , long rangeEndIndex )
  {
    return this._removeRecordsAndShiftRemainingWithinRange( recs , rangeStartIndex , rangeEndIndex , true );
  }

  /**
   *  Remove and renumber a set of records.
   */
  private int _removeRecordsAndShiftRemainingWithinRange( MOMCRecordInterface[] recs , long rangeStartIndex , long rangeEndIndex , boolean mustBeContiguous )
  {
    int numRemoved = 0;

    // Iterate records to remove
    for ( int i = 0; i < recs.length; i++ )
    {
      // Need entry because it has the numeric index we need
      CacheEntry entry = ( CacheEntry ) _entriesByCimageid.get( new Long( recs[ i ].identifier() ) );
      if ( entry != null )
      {
        // Delete this record from our cache
        this._removeByCimageid( entry.getCimageid() );
        numRemoved++;

        long index = entry.getIndex();
        // A record outside the range still counts as removed, but none of its neighbours are
        // renumbered.
        if ( index < rangeStartIndex || index > rangeEndIndex )
        {
          // If record being removed is outside of specified range, no need to remap contents of range
          continue;
        }

        // Shift all remaining records after this index in the specified range
        this._shiftIndicesByOffsetInRange( -1 , index + 1 , rangeEndIndex , mustBeContiguous );
      }
    }

    return numRemoved;
  }

  /**
   *  Shift a range of indices by the specified offset.
   *  @param offset negative or positive number of records to shift the specified range
   *  @param rangeStartIndex the first contiguous record index to shift
   *  @param rangeEndIndex the last contiguous record index to shift
   */
  private void _shiftIndicesByOffsetInRange( int offset , long rangeStartIndex , long rangeEndIndex )
  {
    this._shiftIndicesByOffsetInRange( offset , rangeStartIndex , rangeEndIndex , true );
  }

  /**
   *  Shift a range of indices by the specified offset.
   *  @param offset negative or positive number of records to shift the specified range
   *  @param rangeStartIndex the first contiguous record index to shift
   *  @param rangeEndIndex the last contiguous record index to shift
   */
  private void _shiftIndicesByOffsetInRange( int offset , long rangeStartIndex , long rangeEndIndex , boolean mustBeContiguous )
  {
    // Sanity checks
    if ( rangeStartIndex < 0 || rangeEndIndex < 0 ) return;
    if ( offset == 0 ) return;
    if ( rangeEndIndex < rangeStartIndex ) return;

    // First, remove and collect all shifted entries, then add them back
    List toAddList = new ArrayList( ( int ) ( rangeEndIndex - rangeStartIndex + 1 ) );

    // Check every member of the range for single items to remove
    for ( long index = rangeStartIndex; index <= rangeEndIndex; index++ )
    {
      CacheEntry entry = ( CacheEntry ) _entriesByIndex.get( new Long( index ) );
      if ( entry == null )
      {
        // Orphaned bit, can't do much with it
        if ( mustBeContiguous )
        {
          // In contiguous mode the first gap ends the shift, and entries past the gap keep their
          // indices.
          break;
        }
        else
        {
          continue;
        }
      }

      // Since index has changed, remove this entry so Map will not get upset
      this._removeByCimageid( entry.getCimageid() );

      // Save new items at new offset
      toAddList.add( new CacheEntry( entry.getRecord() , index + offset ) );
    }

    // Now, add all shifted entries back to the cache
    Iterator iter = toAddList.iterator();
    while ( iter.hasNext() )
    {
      // Add entries
      this._addEntry( ( CacheEntry ) iter.next() );
    }
  }

  /**
   *  Remove excess items to bring our store under the set limit.
   */
  private void _trimExcessEntries( int limit )
  {
    // If no limit is set, don't trim
    if ( limit < 0 || limit == NO_LIMIT )
    {
      return;
    }

    int curSize = this.getSize();
    if ( curSize <= limit )
    {
      // We're under the limit- nothing to do
      return;
    }

    // Get the first N records from our LRU
    int excess = curSize - limit;
    CacheEntry[] oldest = this.getOldestRecords( excess );

    // Remove them
    this._removeEntries( oldest );
  }


  // Auxiliary objects

  private abstract static class _CacheStorageComparator implements Comparator
  {
    /**
     *  Get the value to be compared between entries.
     */
    public abstract long getCompareValue( Object entry );

    /**
     *  Compare two cache entries.
     */
    public int compare( Object o1 , Object o2 )
    {
      // Ignore object classes not of our sort
      if ( !( o1 instanceof CacheEntry ) ) o1 = null;
      if ( !( o2 instanceof CacheEntry ) ) o2 = null;

      if ( o1 == null || o2 == null )
      {
        // If object 1 is null but object 2 is valid,
        // -1 says 1 is smaller and should be first
        if ( o1 == null && o2 != null ) return -1;

        // If object 2 is null but object 1 is valid,
        // 1 says 1 is bigger and should go last
        else if ( o2 == null && o1 != null ) return 1;

        // Two nulls are equal
        else return 0;
      }

      // o1 and o2 are both CacheEntry objects

      long comp1 = this.getCompareValue( o1 );
      long comp2 = this.getCompareValue( o2 );
      // A long difference can overflow when the values are far apart.
      long comp = comp1 - comp2;

      if ( comp < 0 ) return -1;
      else if ( comp > 0 ) return 1;
      else return 0;
    }
  }


  public static class Range
  {
    public long firstIndex;
    public long lastIndex;

    public Range() {}
    public Range( long first , long last )
    {
      this.firstIndex = first;
      this.lastIndex = last;
    }

    /**
     * Equal ranges have equal hashes, as equals requires.
     */
    public int hashCode()
    {
      return ( int ) ( firstIndex ^ lastIndex );
    }

    public boolean equals( Object other )
    {
      if ( other == this ) return true;
      if ( other instanceof Range ) return ( ( ( Range ) other ).firstIndex == this.firstIndex && ( ( Range ) other ).lastIndex == this.lastIndex );
      return false;
    }
  }

  /**
   * The cimageid and index are fixed at creation, so renumbering an entry means building a new
   * one. Only the sequence number changes afterwards.
   */
  public static class CacheEntry
  {
    private MOMCRecordInterface _record;
    private long _cimageid;
    private long _index;
    private long _sequenceNum;

    public CacheEntry( MOMCRecordInterface record , long index )
    {
      _record = record;
      _cimageid = record.identifier();
      _index = index;
      this.updateSequenceNum();
    }
    public MOMCRecordInterface getRecord()
    {
      return _record;
    }
    public long getCimageid()
    {
      return _cimageid;
    }
    public long getIndex()
    {
      return _index;
    }
    public synchronized long getSequenceNum()
    {
      return _sequenceNum;
    }

    /**
     *  Reset the entry's sequence number to right now.
     */
    public synchronized void updateSequenceNum()
    {
      // The counter is shared by all entries
      synchronized ( CacheEntry.class )
      {
        // Locking on the class gives every entry a unique, increasing number, which the sequence
        // map needs as a key.
        _sequenceNum = ++__sequenceCounter;
      }
    }

    public int hashCode()
    {
      long code =
              this.getCimageid() ^
              this.getIndex();

      return ( int ) code;
    }

    public synchronized boolean equals( Object other )
    {
      if ( other == this ) return true;

      if ( other instanceof CacheEntry )
      {
        CacheEntry o = ( CacheEntry ) other;

        return ( o.getCimageid() == this.getCimageid() ) &&
                ( o.getIndex() == this.getIndex() ) &&
                ( o.getSequenceNum() == this.getSequenceNum() );
      }

      return false;
    }

    private static long __sequenceCounter = 0;

  }


  // Attributes
  private TreeMap _entriesByCimageid;
  private TreeMap _entriesByIndex;
  private TreeMap _entriesBySequenceNum;
  private int _limit = NO_LIMIT;

  private MOMCRecordSetCacheEventDispatcherInterface _eventDispatcher;
}
