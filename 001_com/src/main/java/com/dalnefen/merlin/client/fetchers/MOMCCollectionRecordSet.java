package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCAbstractRecordSet;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCMutableRecordSetInterface;
import com.dalnefen.merlin.core.MOMCQueryHitDetailsInterface;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordListInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordStatusInterface;
import com.dalnefen.util.MOSortedList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A record set backed by an in-memory collection of records.
 * <p>
 * Each <code>MOMCCollectionRecordSet</code> wraps a source record set and
 * delegates to it everything that is not about the collection itself, such
 * as the fields to fetch, hit details and record status. Fetching, sorting
 * and ordering are done locally on the collection.
 * <p>
 * Records can be added to or removed from the collection, and a collection
 * of records to leave out of fetch results can be set with
 * {@link #setRecordsToOmit(Collection)}.
 */

public class MOMCCollectionRecordSet extends MOMCAbstractRecordSet
                                        implements MOMCMutableRecordSetInterface {

   // Public Static Constants

    /**
     * Indicates that a record is not known. It is returned by
     * {@link #determineIndexOf} if the record is not found in the collection.
     */
   public static final int UNKNOWN_RECORD_ID = -1;


   // Public Constructors

    /**
     * Creates a record set over <code>initVal</code> that delegates
     * non-collection operations to <code>rs</code>. The sort field and
     * fetch direction are taken from <code>rs</code>.
     *
     * @param rs the source record set.
     * @param initVal the collection of records of this record set.
     */
   public MOMCCollectionRecordSet(MOMCRecordSetInterface rs, Collection initVal) {
      _init(rs, initVal);
   }


   // Public Methods

    /**
     * Retrieves the record set that non-collection operations are delegated to.
     * <p>
     * @return the source record set.
     */
   public MOMCRecordSetInterface getSourceRecordSet() {
      return _srcRecordSet;
   }

    /**
     * Retrieves the collection of records, creating an empty list if there is none.
     * <p>
     * @return the collection of records of this record set.
     */
   public Collection getRecordCollection() {
      if(_records == null) _records = new ArrayList();
      return _records;
   }

    /**
     * Adds a record to the collection if it isn't already in it.
     * <p>
     * @param record the new record to add to the collection.
     */
   public void addRecordToCollection(MOMCRecordInterface record) {
      addRecordToCollectionAfter(record, getRecordCollection().size());
   }

    /**
     * Adds each record that isn't already in the collection.
     * <p>
     * @param records the collection of records to add to the collection.
     */
   public void addRecordsToCollection(Collection records) {
      addRecordsToCollectionAfter(records, getRecordCollection().size());
   }

    /**
     * Adds a record to the collection near <code>preferredIndex</code>
     * if it isn't already in it.
     * <p>
     * @see #addRecordsToCollectionAfter(Collection, int)
     * @param record the new record to add to the collection.
     * @param preferredIndex the index near which the record should be added.
     */
   public void addRecordToCollectionAfter(MOMCRecordInterface record, int preferredIndex) {
      ArrayList recs = new ArrayList(1);
      recs.add(record);
      addRecordsToCollectionAfter(recs, preferredIndex);
   }

    /**
     * Adds the records that aren't already in the collection. With fetch
     * direction 0 they are inserted at <code>preferredIndex</code>, each one
     * ahead of the one added before it; otherwise they are inserted after
     * <code>preferredIndex</code> in their given order. Positions are only
     * honoured if the collection is a {@link java.util.List}; otherwise
     * the records are simply added.
     * <p>
     * @see #getFetchDirection()
     * @see #setFetchDirection(int)
     * @param addRecords the new records to add to the collection.
     * @param preferredIndex the index at or after which the records should be added.
     */
   public synchronized void addRecordsToCollectionAfter(Collection addRecords, int preferredIndex) {
      // Reading the collection through the getter creates it if it is null, so the insertion below
      // always has a target.
      Collection records = getRecordCollection();
      if(addRecords != null && addRecords.size() > 0) {
            // Add all the records that aren't already in the collection
         int increment = 1;
         int fetchDir = getFetchDirection();
         // With fetch direction 0 the index is not advanced, so each new record is inserted ahead
         // of the one added before it. For example, adding x then y at index 2 of a b c d gives a
         // b y x c d. An index out of range means the end.
         if(fetchDir == 0) {
            increment = 0;
            if(preferredIndex < 0 || preferredIndex > records.size()) preferredIndex = records.size();
         }
         else if(preferredIndex < 0) preferredIndex = 0;
         else if(preferredIndex < records.size()) preferredIndex += 1;
         Iterator iter = addRecords.iterator();
         while(iter.hasNext()) {
            MOMCRecordInterface rec = (MOMCRecordInterface) iter.next();
            // A record that is already present is skipped, so the collection holds each record
            // once, as far as equals goes. The check scans the whole collection for each record
            // added.
            if(records.contains(rec)) continue;
            // Positions are honoured only for a List. Other collections, and indexes at or past
            // the end, fall back to add().
            if (preferredIndex < records.size()
                  && (records instanceof List)) { // Only lists can insert at an index
               ((List)records).add(preferredIndex, rec);
            }
            else records.add(rec);
            // The positions are only advanced after a record is inserted, so skipped duplicates
            // leave the insertion point where it was.
            preferredIndex += increment;
         }
            // Undo any existing sorting operations
         _sortedCollection = null;
            // Notify listeners of the new size
         fireRecordSetSizeDidChange();
            // Notify listeners of the update
         fireRecordSetDidUpdate();
      }
   }

    /**
     * Removes a record from the collection if it is in it.
     * <p>
     * @param record the record to remove from the collection.
     */
   public synchronized void removeRecordFromCollection(MOMCRecordInterface record) {
      Collection records = getRecordCollection();
      if(record != null && records.contains(record)) {
            // Remove the record if it is in the collection
         records.remove(record);
            // Undo any existing sorting operations
         _sortedCollection = null;
            // Notify listeners of the new size
         fireRecordSetSizeDidChange();
      }
   }

    /**
     * Retrieves the <code>Collection</code> of records which should not
     * be included in fetch results.
     * <p>
     * @return the records to omit, or an empty list if none were set.
     */
   public synchronized Collection getRecordsToOmit() {
      // When no records to omit have been set, a new empty list is returned on each call. Changes
      // made to that list are not kept.
      return (_omitRecords == null)? new _RecordList(0) : _omitRecords;
   }

    /**
     * Specifies which records should not be included in fetch results.
     * <p>
     * @param records the records to omit.
     */
   public synchronized void setRecordsToOmit(Collection records) {
      _omitRecords = records;
   }

    /**
     * Delegates to the source record set.
     * @see #endExecutionContext()
     */
   @Override
   public void beginExecutionContext() {
      getSourceRecordSet().beginExecutionContext();
   }

    /**
     * Delegates to the source record set.
     * @see #beginExecutionContext()
     */
   @Override
   public void endExecutionContext() {
      getSourceRecordSet().endExecutionContext();
   }

    /**
     * Determines whether the <code>MOMCCollectionRecordSet</code> is still valid.
     * @return always <code>true</code>.
     */
   @Override
   public boolean isValid() {
      return true;
   }

    /**
     * Releases the source record set and all record collections held by
     * this record set.
     */
   @Override
   public void drop() {
      _omitRecords = null;
      _srcRecordSet = null;
      _sortedCollection = null;
      _records = null;
   }

    /**
     * Returns whether the record set changed.
     * @return always <code>false</code>.
     */
   public boolean didRecordSetChange() {
      return false;
   }

    /**
     * Returns the terms matched by the query.
     * <p>
     * @return an empty array, since a collection has no match terms.
     */
   @Override
   public String[] getMatchTerms() {
      return new String[0];
   }

    /**
     * Returns the number of records in the collection.
     * @return the size of the record collection.
     */
   @Override
   public int size() {
      return getRecordCollection().size();
   }

    /**
     * Retrieves the fields to fetch from the source record set.
     * <p>
     * @return an array of names for fields which will be retrieved.
     */
   @Override
   public String[] getFieldsToFetch() {
      return getSourceRecordSet().getFieldsToFetch();
   }

    /**
     * Sets the fields to fetch on the source record set.
     * <p>
     * @param fieldsToFetch an array of fields to be loaded.
     */
   @Override
   public void setFieldsToFetch(String[] fieldsToFetch) {
      getSourceRecordSet().setFieldsToFetch(fieldsToFetch);
   }

    /**
     * Retrieves the field fetch options from the source record set.
     * @return a mapping of field names to fetch options.
   */
   @Override
   public Map getFieldFetchOptions() {
      return getSourceRecordSet().getFieldFetchOptions();
   }

    /**
     * Sets the field fetch options on the source record set.
     * <p>
     * @param map a mapping of field names to fetch options.
     */
   @Override
   public void setFieldFetchOptions(Map map) {
      getSourceRecordSet().setFieldFetchOptions(map);
   }

    /**
     * Provides the query hits for the given record.
     *
     * @param rec the record being queried.
     * @param fieldName the name of the field to find hits in.
     * @return an empty array, since no query hits are available for collected records.
     * @throws MOMCException never thrown by this implementation.
     * @throws MOMCCanceledException never thrown by this implementation.
     */
   @Override
   public MOMCQueryHitInterface[] getQueryHitsForRecord(MOMCRecordInterface rec, String fieldName)
                                                      throws MOMCException, MOMCCanceledException {
      return new MOMCQueryHitInterface[0];
   }

    /**
     * Determines whether detailed hit data is fetched, as set on the source
     * record set.
     * <p>
     * @return the source record set's setting.
     */
   @Override
   public boolean shouldFetchDetailedHitData() {
      return getSourceRecordSet().shouldFetchDetailedHitData();
   }

    /**
     * Specifies on the source record set whether detailed hit data should be fetched.
     * <p>
     * @param partialDisplay <code>true</code> if detailed hit data should be fetched.
     */
   @Override
   public void setShouldFetchDetailedHitData(boolean partialDisplay) {
      getSourceRecordSet().setShouldFetchDetailedHitData(partialDisplay);
   }

    /**
     * Retrieves hit details on a single record from the source record set.
     * <p>
     * @param record the record whose match information is needed.
     * @return the hit details of the record.
     * @throws MOMCException in the event of an error in the source record set.
     * @throws MOMCCanceledException in the event that the operation was cancelled.
     */
   @Override
   public MOMCQueryHitDetailsInterface getQueryHitDetailsForRecord(MOMCRecordInterface record)
                                                      throws MOMCException, MOMCCanceledException {
      return getSourceRecordSet().getQueryHitDetailsForRecord(record);
   }

    /**
     * Retrieves the status of a single record from the source record set.
     * <p>
     * @param record the record whose status is needed.
     * @return the status information for this record.
     * @throws MOMCException in the event of an error in the source record set.
     * @throws MOMCCanceledException in the event that the operation was cancelled.
     */
   @Override
   public MOMCRecordStatusInterface getStatusForRecord(MOMCRecordInterface record)
                                                      throws MOMCException, MOMCCanceledException {
      return getSourceRecordSet().getStatusForRecord(record);
   }

    /**
     * Returns the field used to sort the collection's records.
     * <p>
     * @return the name of the sort field.
    */
   @Override
   public String getSortField() {
      synchronized(_fetchModeLock) { return _sortField; }
   }

    /**
     * Sets the field used to sort the collection's records. The name is
     * lower-cased, and listeners are notified of the sort field change.
     * <p>
     * @param fieldName the name of the field on which to sort the collection records.
    */
   @Override
   public void setSortField(String fieldName) {
      boolean didChange = false;
      // The name is lower-cased before the comparison, so names differing only in case count as
      // the same field. A null name throws a NullPointerException here.
      fieldName = fieldName.toLowerCase();
      // This takes this object's monitor and then _fetchModeLock, the same order as the fetch
      // methods. Any other code that takes both locks must take them in the same order.
      synchronized(this) { synchronized(_fetchModeLock) {
         if(!fieldName.equals(_sortField)) {
            didChange = true;
            setSortRecordCollectionSortField(fieldName);
         }
      } }
      // Listeners are notified on every call, including calls where the field did not change.
      fireSortFieldDidChange();
   }

    /**
     * Returns the order in which records are retrieved.
     * <p>
     * @return the current fetch direction.
     */
   @Override
   public int getFetchDirection() {
      synchronized(_fetchModeLock) { return _fetchDir; }
   }

   /**
     * Sets the order in which records will be fetched, after checking it
     * with {@link #validateFetchDirection(int)}. Listeners are notified of
     * the fetch direction change.
     *
     * @param fetchDir the requested fetch direction.
     */
   @Override
   public void setFetchDirection(int fetchDir) {
      boolean didChange = false;
      // The direction is checked before the lock is taken. When the sort field is relevance, any
      // requested direction becomes 1.
      fetchDir = validateFetchDirection(fetchDir);
      synchronized(_fetchModeLock) {
         if(fetchDir != _fetchDir) {
            didChange = true;
            _fetchDir = fetchDir;
         }
      }
      // Listeners are notified on every call, including calls where the direction did not change.
      fireFetchDirectionDidChange();
   }

    /**
     * Determines the index of the specified record in the sorted
     * collection. With fetch direction 0 the index is counted from the end.
     * <p>
     * @param record the record to locate in the collection.
     * @return the index of the record, or <code>UNKNOWN_RECORD_ID</code>
     * if it is not in the collection.
     * @throws MOMCException never thrown by this implementation.
     */
   @Override
   public synchronized long determineIndexOf(MOMCRecordInterface record)
                             throws MOMCException {
      long    retVal            = UNKNOWN_RECORD_ID;
      // The index is a position in the sorted order, not in the collection as inserted, and
      // omitted records are counted.
      Collection recordCollection = getSortedRecordCollection();
      Iterator   iter           = recordCollection.iterator();
      long    index          = 0;
      while(iter.hasNext() && retVal < 0) {
         MOMCRecordInterface thisRec = (MOMCRecordInterface) iter.next();
         if(thisRec.equals(record)) retVal = index;
         else index++;
      }
      if(retVal >= 0 && getFetchDirection() == 0) {
         // With fetch direction 0 the index is counted from the end. For example, position 1 of 5
         // records becomes index 3.
         retVal = recordCollection.size() - 1 - retVal;
      }
      return retVal;
   }

    /**
     * {@inheritDoc}
     */
   @Override
   public MOMCRecordListInterface getRecordsForIdCollection(Collection idCollection) {
      return getSourceRecordSet().getRecordsForIdCollection(idCollection);
   }

    /**
     * Returns the records from <code>fromRecord</code> to <code>toRecord</code>,
     * both included.
     * <p>
     * @param fromRecord one end of the range.
     * @param toRecord the other end of the range.
     * @param fetchDir 0 to return the records in reverse order.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface getRecordsFromRecordToRecord(MOMCRecordInterface fromRecord,
                                                               MOMCRecordInterface toRecord,
                                                               int fetchDir)
                                                               throws MOMCConnectionException {
      return getRecordsFromIdToId(fromRecord.identifier(), toRecord.identifier(), fetchDir);
   }

    /**
     * Returns the records from the record with ID <code>fromId</code> to the
     * record with ID <code>toId</code>, both included.
     * <p>
     * @param fromId the ID of one end of the range.
     * @param toId the ID of the other end of the range.
     * @param fetchDir 0 to return the records in reverse order.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface getRecordsFromIdToId(long fromId, long toId, int fetchDir)
                                                               throws MOMCConnectionException {
      // A count of -1 selects the range mode, and fetchDir is passed on as the order code, so 0
      // reverses the range.
      return _getPossiblyReversedRecordsImpl(fromId, toId, 0, UNKNOWN_RECORD_ID, fetchDir);
   }

    /**
     * Returns a list of up to <code>limitResults</code> of the newest records.
     * <p>
     * @param limitResults the maximum number of records to fetch.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface fetchNewestRecords(long limitResults)
                                            throws MOMCConnectionException {
      // With fetch direction 0 the newest records are at the front of the sorted order, so the
      // records are read forward. Otherwise they are read backwards from the end.
      if(getFetchDirection() == 0) {
         return getRecordsFromOffset(UNKNOWN_RECORD_ID, 0, (int) limitResults);
      }
      return getReversedRecords(UNKNOWN_RECORD_ID, 0, (int) limitResults);
   }

   /**
     * Returns a list of up to <code>limitResults</code> records from the
     * beginning in the current fetch direction.
     *<p>
     * @param limitResults the maximum number of records to fetch.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface fetchFromBeginning(long limitResults)
                                            throws MOMCConnectionException {
      if(getFetchDirection() == 1) {
         return getRecordsFromOffset(UNKNOWN_RECORD_ID, 0, (int) limitResults);
      }
      return getReversedRecords(UNKNOWN_RECORD_ID, 0, (int) limitResults);
   }

    /**
     * Returns a list of up to <code>limitResults</code> records relative to
     * the record with ID <code>refRecordId</code> in the current fetch direction.
     * <p>
     * @param refRecordId the ID of the record from which fetching should be relative.
     * @param skipRecords the offset from the reference record.
     * @param limitResults the maximum number of records to fetch.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface fetchRelativeTo(long refRecordId, long skipRecords,
                                                       long limitResults)
                                          throws MOMCConnectionException {
      if(getFetchDirection() == 1) {
         return getRecordsFromOffset(refRecordId, (int) skipRecords, (int) limitResults);
      }
      return getReversedRecords(refRecordId, (int) skipRecords, (int) limitResults);
   }

    /**
     * Returns a list of up to <code>limitResults</code> records relative to
     * <code>refRecord</code> in the current fetch direction.
     * <p>
     * @param refRecord the record from which fetching should be relative.
     * @param skipRecords the offset from the reference record.
     * @param limitResults the maximum number of records to fetch.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface fetchRelativeTo(MOMCRecordInterface refRecord, long skipRecords,
                                                       long limitResults)
                                          throws MOMCConnectionException {
      return fetchRelativeTo(refRecord.identifier(), skipRecords, limitResults);
   }

   /**
     * Returns a list of up to <code>limitResults</code> records relative to
     * the record with ID <code>refRecordId</code> in the given <code>fetchDir</code>.
     * <p>
     * @param refRecordId the ID of the record from which fetching should be relative.
     * @param skipRecords the offset from the reference record.
     * @param limitResults the maximum number of records to fetch.
     * @param fetchDir the direction in which records should be fetched.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface fetchRelativeToRecordInDirection(long refRecordId, long skipRecords,
                                                                   long limitResults, int fetchDir)
                                                                   throws MOMCConnectionException {
      if(fetchDir == 1) {
         return getRecordsFromOffset(refRecordId, (int) skipRecords, (int) limitResults);
      }
      return getReversedRecords(refRecordId, (int) skipRecords, (int) limitResults);
   }

    /**
     * Returns a list of up to <code>limitResults</code> records relative to
     * <code>refRecord</code> in the given <code>fetchDir</code>.
     * <p>
     * @param refRecord the record from which fetching should be relative.
     * @param skipRecords the offset from the reference record.
     * @param limitResults the maximum number of records to fetch.
     * @param fetchDir the direction in which records should be fetched.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface fetchRelativeToRecordInDirection(MOMCRecordInterface refRecord,
                                                                   long skipRecords, long limitResults,
                                                                   int fetchDir)
                                             throws MOMCConnectionException {
      if(fetchDir == 1) {
         return getRecordsFromOffset(refRecord.identifier(),
                                     (int) skipRecords, (int) limitResults);
      }
      return getReversedRecords(refRecord.identifier(), (int) skipRecords, (int) limitResults);
   }

    /**
     * Returns a list of up to <code>limitResults</code> records starting at
     * <code>fromOffset</code> in the current fetch direction.
     * @param fromOffset the offset into the results from which fetching should occur.
     * @param limitResults the maximum number of records to fetch.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface fetchFromOffset(int fromOffset, long limitResults)
                                          throws MOMCConnectionException {
      if(getFetchDirection() == 1) {
         return getRecordsFromOffset(UNKNOWN_RECORD_ID, fromOffset, (int) limitResults);
      }
      return getReversedRecords(UNKNOWN_RECORD_ID, fromOffset, (int) limitResults);
   }

    /**
     * Returns a list of up to <code>limitResults</code> records starting at
     * <code>fromOffset</code> in the given <code>fetchDir</code>.
     * @param fromOffset the offset into the results from which fetching should occur.
     * @param limitResults the maximum number of records to fetch.
     * @param fetchDir the direction in which records should be fetched.
     * @return a list of records.
     * @throws MOMCConnectionException never thrown by this implementation.
     */
   @Override
   public MOMCRecordListInterface fetchFromOffsetInDirection(int fromOffset,
                                                             long limitResults, int fetchDir)
                                                     throws MOMCConnectionException {
      if(fetchDir == 1) {
         return getRecordsFromOffset(UNKNOWN_RECORD_ID, fromOffset, (int) limitResults);
      }
      return getReversedRecords(UNKNOWN_RECORD_ID, fromOffset, (int) limitResults);
   }

    /**
     * Does nothing; the size is always that of the collection.
     */
   @Override
   public void requestUpdatedRecordSetSize() {
   }

    /**
     * Notifies listeners that an update occurred.
     * <p>
     * @return always <code>true</code>.
     */
   @Override
   public boolean update() {
      fireRecordSetDidUpdate();
      return true;
   }

    /**
     * Ignores the given size; the size is always that of the collection.
     * @param size the requested size.
     */
   @Override
   public void setSize(Number size) {
   }

    /**
     * Returns <code>false</code>; no operation runs in the background.
     * @return <code>false</code>
     * @see #shouldCancel()
     * @see #cancelOperation
     */
   @Override
   public boolean isPerformingOperation()
   {
      return false;
   }

    /**
     * Returns <code>false</code>; there is no operation to cancel.
     * @return <code>false</code>
     * @see #cancelOperation()
     * @see #isPerformingOperation()
     */
   @Override
   public boolean shouldCancel() {
      return false;
   }

    /**
     * Does nothing, since there is no operation to cancel.
     * @see #isPerformingOperation()
     * @see #shouldCancel()
    */
   @Override
   public void cancelOperation() {
   }

   protected static class FieldOwner {
      public FieldOwner(String fieldName) {
         _fieldName = fieldName;
      }

      public String getFieldName() {
         return _fieldName;
      }

      private String _fieldName;
   }

   protected static class DateFieldComparator extends FieldOwner implements Comparator {
      public DateFieldComparator(String fieldName) {
         super(fieldName);
      }

      @Override
      public int compare(Object first, Object second) {
         try {
            String fieldName = getFieldName();
            Object firstVal  = ((MOMCRecordInterface)first).valueForField(fieldName);
            Object secondVal = ((MOMCRecordInterface)second).valueForField(fieldName);
            // A Calendar value sorts after a value that is not a Calendar, and two values that are
            // not Calendars compare as equal. An exception also makes the records compare as
            // equal.
            if(firstVal instanceof Calendar) {
               if(secondVal instanceof Calendar) {
                  return ((Calendar) firstVal).getTime()
                                              .compareTo(((Calendar) secondVal).getTime());
               }
               return 1;
            }
            else if(secondVal instanceof Calendar) return -1;
         }
         catch(Exception e) { e.printStackTrace(); }
         return 0;
      }
   }

   protected static class IntegerFieldComparator extends FieldOwner implements Comparator {
      public IntegerFieldComparator(String fieldName) {
         super(fieldName);
      }

      @Override
      public int compare(Object first, Object second) {
         try {
            String fieldName = getFieldName();
            Object firstVal  = ((MOMCRecordInterface)first).valueForField(fieldName);
            Object secondVal = ((MOMCRecordInterface)second).valueForField(fieldName);
            // A Number sorts after a value that is not a Number, and an exception makes the
            // records compare as equal.
            if(firstVal instanceof Number) {
               if(secondVal instanceof Number) {
                  // The values are compared rather than subtracted, so large long values cannot
                  // overflow the result.
                  long firstIntVal  = ((Number) firstVal).longValue();
                  long secondIntVal = ((Number) secondVal).longValue();
                  if(firstIntVal < secondIntVal) return -1;
                  if(firstIntVal > secondIntVal) return 1;
                  return Double.compare(((Number) firstVal).doubleValue(), ((Number) secondVal).doubleValue());
               }
               return 1;
            }
            else if(secondVal instanceof Number) return -1;
         }
         catch(Exception e) { e.printStackTrace(); }
         return 0;
      }
   }

   protected static class StringFieldComparator extends FieldOwner implements Comparator {
      public StringFieldComparator(String fieldName) {
         super(fieldName);
      }

      @Override
      public int compare(Object first, Object second) {
         try {
            String fieldName  = getFieldName();
            String firstVal   = ((MOMCRecordInterface)first).stringValueForField(fieldName);
            String secondVal  = ((MOMCRecordInterface)second).stringValueForField(fieldName);

            // A null string value sorts before any other value. The comparison ignores case only
            // as far as toLowerCase goes.
            if(firstVal != null) {
               if(secondVal != null) {
                  return firstVal.toLowerCase().compareTo(secondVal.toLowerCase());
               }
               return 1;
            }
            else if(secondVal != null) return -1;
         }
         catch(Exception e) { e.printStackTrace(); }
         return 0;
      }
   }

    /**
     * Creates a new collection of the records sorted according to
     * <code>sortField</code>. The comparator is chosen from the data type
     * of the field in the schema of the first record: dates, numbers,
     * or otherwise case-insensitive strings.
     * <p>
     * @param sortField the name of the field on which sorting should occur.
     * @return the sorted collection. If the sort field is null or "relevance",
     * or there are no records, <code>getRecordCollection()</code> is returned.
     * @see #getRecordCollection
     * @see #addRecordsToCollection
     */
   protected Collection createSortedRecordCollection(String sortField) {
      // A relevance or null sort keeps the collection's own order, and the collection itself is
      // returned rather than a copy.
      if(sortField == null || sortField.equalsIgnoreCase("relevance")) {
         return getRecordCollection();
      }
      Collection sortedCollection = null;
      Comparator comparatorObj = null;
      MOMCRecordInterface rec = null;
      Iterator iter = getRecordCollection().iterator();
      // Only the first record's schema decides the comparator, so all records are taken to share
      // that field's data type.
      if(iter.hasNext()) rec = (MOMCRecordInterface) iter.next();
      iter = null;
      if(rec != null) {
         MOMCFieldSchemaInterface schema = rec.schemaForField(sortField);
         Class dataType = schema.getDataType();
         // Only Calendar types and number types get their own comparators. Other types are
         // compared as lower-cased strings.
         if(Calendar.class.isAssignableFrom(dataType)) {
            comparatorObj = new DateFieldComparator(sortField);
         }
         else if(Number.class.isAssignableFrom(dataType)) {
            comparatorObj = new IntegerFieldComparator(sortField);
         }
         else {
            comparatorObj = new StringFieldComparator(sortField);
         }
      }
      if(comparatorObj != null) {
         Collection recCollection = getRecordCollection();
         // The sorted list is a separate copy. Later changes to the collection reach it only after
         // _sortedCollection is cleared and rebuilt.
         sortedCollection = new MOSortedList(comparatorObj);
         sortedCollection.addAll(recCollection);
      }
      return (sortedCollection != null)? sortedCollection : getRecordCollection();
   }

   protected MOMCRecordListInterface getRecordsFromOffset(long refRecordId, int offset, int count) {
      return _getRecordsImpl(refRecordId, UNKNOWN_RECORD_ID, offset, count);
   }

   protected MOMCRecordListInterface getReversedRecords(long refRecordId, int reverseOffset, int count) {
      return _getPossiblyReversedRecordsImpl(refRecordId, UNKNOWN_RECORD_ID,
                                             reverseOffset, count, 0);
   }

    /**
     * Retrieves the records sorted by the current sort field, creating the
     * sorted collection if needed.
     * <p>
     * @return a collection of sorted records.
     */
   protected synchronized Collection getSortedRecordCollection() {
      // The sorted copy is built lazily and cached until a change to the collection or the sort
      // field clears it.
      if(_sortedCollection == null) {
         _sortedCollection = createSortedRecordCollection(getSortField());
      }
      return _sortedCollection;
   }

    /**
     * Sets the field to be used when sorting the collection's records and
     * discards the current sorted collection. A <code>null</code> field
     * means the default sort field taken from the source record set.
     * @param sortField the name of the field to use when sorting records.
    */
   protected synchronized void setSortRecordCollectionSortField(String sortField) {
      // A null field falls back to the source record set's sort field, which is stored as given
      // and not lower-cased.
      if(sortField == null) sortField = _defaultSortField;
      _sortField = sortField;
      _sortedCollection = null;
   }

    /**
     * Determines the fetch direction to use for a requested one. When
     * sorting by relevance, the direction is always 1.
     * <p>
     * @param requestedDir the requested fetch direction.
     * @return the fetch direction to use.
     */
   protected int validateFetchDirection(int requestedDir) {
      int retVal = requestedDir;
      // The comparison is case-sensitive. It still matches because setSortField always stores the
      // name lower-cased.
      if(getSortField().equals("relevance")) {
         retVal = 1;
      }
      return retVal;
   }

   private static class _RecordList extends ArrayList implements MOMCRecordListInterface {
      public _RecordList (int initIndex) {
         super(initIndex);
      }
   }

   /**
    * The sort field must be set before the fetch direction, since validateFetchDirection reads the
    * sort field.
    */
   private void _init(MOMCRecordSetInterface rs, Collection records) {
      _srcRecordSet = rs;
      _records = records;
      _defaultSortField = rs.getSortField();
      // This goes through setSortField, so the stored field is lower-cased and listeners are
      // notified during construction.
      setSortField(_defaultSortField);
      _fetchDir = validateFetchDirection(rs.getFetchDirection());
   }

    /**
     * Collects records in sorted order starting at the reference record,
     * leaving out the records to omit.
     * <p>
     * @param refRecordId the ID of the record to start at; a negative value
     * starts at the beginning of the collection.
     * @param toRecordId the ID of the last record to collect when
     * <code>count</code> is negative.
     * @param offset the number of records after the start to skip when
     * <code>count</code> is positive.
     * @param count the number of records to fetch; a negative value collects
     * up to <code>toRecordId</code>.
     * @return a list of <code>MOMCRecordInterface</code>s
     */
   private synchronized MOMCRecordListInterface _getRecordsImpl(long refRecordId,
                                                                long  toRecordId,
                                                                int  offset,
                                                                int  count) {
      MOMCRecordListInterface retVal = null;
      if(count >= 0) {
         // count is used only as the initial capacity, and 32 is used when count is negative.
         retVal = new _RecordList (count);
      }
      else {
         retVal = new _RecordList (32);
      }
      Collection omitRecords = getRecordsToOmit();
      Iterator iter = getSortedRecordCollection().iterator();
      int  index           = 0;
      // A negative reference ID starts at the first sorted record. A reference ID that never
      // matches yields an empty list.
      boolean foundRefRec  = (refRecordId < 0); // A negative reference ID starts at the beginning
      // A zero count fails the size check at once and returns an empty list. A negative count is
      // limited only by the end record or the end of the collection.
      while(iter.hasNext() && (count < 0 || retVal.size() < count)) {
         MOMCRecordInterface  thisRec   = (MOMCRecordInterface) iter.next();
         long thisRecId = thisRec.identifier();
         // The end record is kept even if it is in the records to omit, since a negative count
         // collects until that record is reached.
         if(omitRecords.contains(thisRec) && thisRecId != toRecordId) {
            continue; // Skip omitted records, except the end record
         }
         if(thisRecId == refRecordId) foundRefRec = true;
         if(!foundRefRec)  continue; // Skip records before the reference record
         if(count > 0) {
            // The offset counts records after the reference record, including the reference record
            // itself, and omitted records are not counted. For example, offset 2 with reference C
            // over A to F yields E and F first.
            if(index >= offset) retVal.add(thisRec);
            index++;
            continue;
         }
         // Negative count: collect until the end record is reached
         retVal.add(thisRec);
         if(thisRecId == toRecordId) break;
      }
      return retVal;
   }

   /**
    * Fetches backwards from the reference record, or a range between two IDs when count is
    * negative. For a positive count it walks the sorted records forward, keeping a sliding window
    * of the latest records in reverse order, and trims the window to the requested offset and
    * count at the end.
    */
   private synchronized MOMCRecordListInterface _getPossiblyReversedRecordsImpl(long refRecordId,
                                                        long  toId, int  offset, int  count,
                                                        int orderCode) {
      int  maxSize            = -1;
      MOMCRecordListInterface retVal = null;
      if(count >= 0) {
         // The window must hold the skipped records as well as the requested ones, so a negative
         // offset counts by its size. For example, offset -1 and count 2 give a window of 3.
         maxSize = Math.abs(offset) + count;
         retVal = new _RecordList (maxSize);
      }
      else {
         retVal = new _RecordList (32);
      }
      Collection omitRecords = getRecordsToOmit();
      Iterator iter = getSortedRecordCollection().iterator();
      // A zero count leaves done true, so the loop never runs and an empty list is returned.
      boolean done            = count == 0;
      // A reference ID that never matches, such as UNKNOWN_RECORD_ID, leaves the loop running to
      // the end, so the window ends up holding the last records of the collection, newest first.
      boolean foundRefRec     = false;
      long    foundFirstAddRec = UNKNOWN_RECORD_ID;
      int  startIndex = 0;
      while(iter.hasNext() && ! done) {
         MOMCRecordInterface  thisRec   = (MOMCRecordInterface) iter.next();
         long thisRecId = thisRec.identifier();
         // The end record of a range is kept even if it is in the records to omit, so that the
         // range can still be found to end.
         if(omitRecords.contains(thisRec) && thisRecId != toId) {
            continue; // Skip omitted records, except the end record
         }
         if(count > 0) {
            int size = retVal.size();
            // Dropping the oldest record before prepending the new one keeps the window at
            // maxSize. For example, with records A to J, reference E, offset 0 and count 3, the
            // window reads C B A, then D C B, and finally E D C.
            if(size >= maxSize) retVal.remove(size - 1); // remove the last.
            retVal.add(0, thisRec);
            // Reaching the reference record normally ends the walk. The check for a negative
            // offset below can reset done so the walk continues past it.
            if(thisRecId == refRecordId) {
               foundRefRec = true;
               done = true;
            }
            // With a negative offset the walk continues past the reference record for as many
            // records as the offset's size. startIndex counts down to the offset and so gives the
            // window position of the record at the front. For example, with offset -1, count 2 and
            // reference E, F is added, startIndex ends at -1, and the window is F E D.
            if(foundRefRec && offset < 0) {
               done = startIndex == offset;
               if(!done) startIndex--;
            }
            continue;
         }
         // Negative count: collect everything between the two end records
         if(foundFirstAddRec < 0
            && (thisRecId == toId || thisRecId == refRecordId)) {
            foundFirstAddRec = thisRecId;
         }
         if(foundFirstAddRec >= 0) {
            // orderCode 0 prepends each record, which returns the range in reverse sorted order.
            // Any other code appends.
            if(orderCode == 0) retVal.add(0, thisRec);
            else retVal.add(thisRec);
         }
         // Stops at the second end record. The first end record itself does not stop the walk,
         // since its ID equals foundFirstAddRec, unless both ends are the same record.
         if(foundFirstAddRec >= 0 && (thisRecId != foundFirstAddRec || refRecordId == toId)
            && (thisRecId == refRecordId || thisRecId == toId)) {
            break;
         }
      }
        // If count > 0, then we are dealing with the subset, so remove extra
      if(count > 0) {
            // Now, remove any records not in the offset/limit bounds requested.
         int curIndex = startIndex;
         int lowerIndex = offset;
         int upperIndex = lowerIndex + count - 1;
         iter = retVal.iterator();
         while(iter.hasNext()) {
            iter.next();
            if(curIndex < lowerIndex || curIndex > upperIndex) iter.remove();
            curIndex++;
         }
      }
      return retVal;
   }

   private String               _defaultSortField;
   private int                  _fetchDir;
   /**
    * This lock guards _sortField and _fetchDir. The collections are guarded by this object's
    * monitor instead.
    */
   private Object               _fetchModeLock = new Object();
   private Collection           _omitRecords;
   private Collection           _records;
   private MOMCRecordSetInterface  _srcRecordSet;
   private String               _sortField;
   private Collection           _sortedCollection;
}
