package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCRecordSetListenerInterface;

import java.util.Collection;
import java.util.Map;

/**
 * A server-backed, ordered set of records that is fetched in pieces and reports changes to its
 * listeners.
 */
public interface MOMCRecordSetInterface extends MOMCCancelOperationInterface
{
  // Convenience constants
  public static final int FROM_BOTTOM = 0;
  /**
   * These are direction values used by the fetch methods.
   */
  public static final int FROM_TOP = 1;

  // Sort order defaults
  public static final String kSortOrderRelevance = "relevance";
  /**
   * Search and browse order by cimageid by default, while project sets order by relevance.
   */
  public static final String kSortOrderSearchDefault = "cimageid";
  public static final String kSortOrderProjectDefault = "relevance";
  public static final String kSortOrderBrowseDefault = "cimageid";

  // Misc options
  public static final String OPTION_ALLOW_BLOCK_LOAD = "allowBlockLoad";

  /**
   *  Begin an execution context for immediate fetch operations.
   *  This prevents the record set from implicitly updating itself
   *  in the middle of a complex execution process.
   *  If this method is called, it must eventually be followed
   *  by an endExecutionContext() call - otherwise,
   *  record syncing will never update!
   */
  public void beginExecutionContext();

  /**
   *  End an execution context opened by beginExecutionContext().
   *  When this method is called, the record set will
   *  suddenly begin updating itself for various reasons.
   */
  public void endExecutionContext();

  public boolean isValid();

  public void drop();

  public int size();

  public String[] getFieldsToFetch();

  /**
   *  Tune the return data for this record set.
   *  Specifying certain fields will return certain
   *  very large blocks of data in each record fetched.
   *  For optimum memory and network performance,
   *  these options should be used appropriately.
   *  Note that not all servers support all options.
   *  In the case that an option is not supported,
   *  the server will simply ignore the part of the
   *  request it doesn't understand.
   *  @param fields Specify a list of options, or
   *    null to specify the normal case (return all
   *    fields that can quickly be looked up or
   *    calculated by the server).  These options
   *    do not include fields that must be read
   *    from disk contents or external files,
   *    unless alterContentHandling has been set to
   *    resolve the data as text.
   */
  public void setFieldsToFetch( String[] fields );

  public Map getFieldFetchOptions();

  public void setFieldFetchOptions( Map opts );

  public MOMCQueryHitInterface[] getQueryHitsForRecord( MOMCRecordInterface record , String fieldName )
    throws MOMCException,
      MOMCCanceledException;

  public boolean shouldFetchDetailedHitData();

  public void setShouldFetchDetailedHitData( boolean flag );

  public MOMCQueryHitDetailsInterface getQueryHitDetailsForRecord( MOMCRecordInterface record )
    throws MOMCException,
      MOMCCanceledException;

  public MOMCRecordStatusInterface getStatusForRecord( MOMCRecordInterface record )
    throws MOMCException,
      MOMCCanceledException;

  public String getSortField();

  public void setSortField( String fieldName );

  public int getFetchDirection();

  public String[] getMatchTerms();

  /**
   * Returns the record's position within this set.
   */
  public long determineIndexOf( MOMCRecordInterface record )
    throws MOMCException,
      MOMCCanceledException;

  public MOMCRecordListInterface getRecordsForIdCollection( Collection ids );

  public MOMCRecordListInterface fetchNewestRecords( long numRecords )
    throws MOMCConnectionException,
      MOMCCanceledException;

  /**
   * Fetches the records between from and to, walking in the given direction.
   */
  public MOMCRecordListInterface getRecordsFromRecordToRecord( MOMCRecordInterface from , MOMCRecordInterface to , int direction )
    throws MOMCConnectionException,
      MOMCCanceledException;

  public MOMCRecordListInterface getRecordsFromIdToId( long from , long to , int direction )
    throws MOMCConnectionException,
      MOMCCanceledException;

  public MOMCRecordListInterface fetchFromBeginning( long numRecords )
    throws MOMCConnectionException,
      MOMCCanceledException;

  /**
   * Fetches up to before records ahead of the reference record and up to after records following
   * it.
   */
  public MOMCRecordListInterface fetchRelativeTo( MOMCRecordInterface record , long before , long after )
    throws MOMCConnectionException,
      MOMCCanceledException;

  public MOMCRecordListInterface fetchRelativeTo( long cimageid , long before , long after )
    throws MOMCConnectionException,
      MOMCCanceledException;

  public MOMCRecordListInterface fetchRelativeToRecordInDirection( MOMCRecordInterface record , long before , long after , int direction )
    throws MOMCConnectionException,
      MOMCCanceledException;

  public MOMCRecordListInterface fetchRelativeToRecordInDirection( long cimageid , long before , long after , int direction )
    throws MOMCConnectionException,
      MOMCCanceledException;

  public MOMCRecordListInterface fetchFromOffset( int offset , long numRecords )
    throws MOMCConnectionException,
      MOMCCanceledException;

  public MOMCRecordListInterface fetchFromOffsetInDirection( int offset , long numRecords , int direction )
    throws MOMCConnectionException,
      MOMCCanceledException;

  /**
   *  Ask the server for the new size of this record set.
   */
  public void requestUpdatedRecordSetSize();

  /**
   *  Update the record set.
   *  @return true if an update really occurred, false if it didn't.
   */
  public boolean update();

  /**
   *  Get a list of all the record set listeners.
   */
  public MOMCRecordSetListenerInterface[] getRecordSetListeners();

  /**
   *  Add a listener to the list that is notified each time a change occurs to the record set.
   */
  public void addRecordSetListener( MOMCRecordSetListenerInterface rsl );

  /**
   *  Remove a listener from the list that is notified each time a change occurs to the record set.
   */
  public void removeRecordSetListener( MOMCRecordSetListenerInterface rsl );

}
