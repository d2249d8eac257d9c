package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordListInterface;
import com.dalnefen.merlin.core.MOMCRecordStatusInterface;

import java.util.ArrayList;

/**
 * A query record set that keeps track of the last record (the bottom) of the
 * bridged recordset and its index, so that forward fetches and index lookups
 * can be made relative to it.
 */
class MOMerAccurateMsoDatabaseBrowseRecordSet
  extends MOMerQueryRecordSet
{
  // ==========================================================================
  // Public Interface
  // ==========================================================================
	/**
   * constants for recordSetType
   */
	public static final int QUERY_RECORDSET = 0;
  /**
   * Only TRASH_RECORDSET is tested directly in this class; it lets determineIndexOf search even
   * when no record status is available.
   */
  public static final int PROJECT_RECORDSET = 1;
	public static final int TRASH_RECORDSET = 2;
	
  /* MOMerAccurateMsoDatabaseBrowseRecordSet Constructors *********************************************/
  public MOMerAccurateMsoDatabaseBrowseRecordSet(
    MOMerConnection connection,
    MOMerRecordset bridgedRecordset)
  {
  	super(connection, bridgedRecordset);
  	_init();
  }
  public MOMerAccurateMsoDatabaseBrowseRecordSet(
    MOMerConnection connection,
    MOMerRecordset bridgedRecordset,
    int orderByDirection)
  {
    super(connection, bridgedRecordset, orderByDirection);
    _init();
  }
  public MOMerAccurateMsoDatabaseBrowseRecordSet(
    MOMerConnection connection,
    MOMerRecordset bridgedRecordset,
    int orderByDirection,
    int recordSetType)
  {
    super(connection, bridgedRecordset, orderByDirection, recordSetType);
    _init();
  }
  
  /* real size calculation *****************/
  /**
   * Overrides the core determineIndexOf to correct for the order direction.
   */
  public long determineIndexOf(final MOMCRecordInterface recKey)
    throws MOMCException, MOMCCanceledException
  {
    final MOMerRecordSetTaskProcessor.TaskStateInterface context= getExecutionContext();
    MOMerRecordSetTaskProcessor.Task task= new MOMerRecordSetTaskProcessor.Task() {
	    public MOMerRecordSetTaskProcessor.TaskStateInterface getState() { return context; }
      @SuppressWarnings("deprecation")
	    public Object performTask() throws Exception {
        // if we don't actually have data, then we can't find an index...
        if (!doIsValid()) return new Long(-1);
        else {
          long retVal= -1;
          
          // For the 'index of' query to find the record in an MSO Browse or
          // InTray recordset, the rec needs to be available...
          MOMCRecordStatusInterface status= doGetStatusForRecord(recKey);
          // Trash record sets are always searched. Others are searched only when the record's
          // status reports it as available; otherwise the result stays -1.
          boolean doFind=  ((getRecordSetType() == TRASH_RECORDSET) ||
                             ((status != null) && status.isAvailable()));
          if (doFind) {
	          MOMerRecordset recordset= getBridgedRecordset();
	          
	          int fetchDir= doGetFetchDirection();
	          // Called for its side effect of refreshing the accurate size; the returned value is
	          // not used.
	          doGetSize(); // updates the accurate record set size...
	          
	          try {
	            // In the forward direction the bottom's index is needed to reverse the result, so
	            // the bottom must be located before the search.
	            findBottomOfRecordsSetIfNeeded();// we'll need the offset of
	            prepareIdler();                 // the bottom for the reversed record
	            
	            retVal= recordset.indexOf(recKey.identifier(), 1,
	                            cancelIdler(), null);
                              

	            // In the forward direction the bridged index counts from the bottom, so it is
	            // flipped. For example, with _lastRecordIndex 99, bridged index 0 becomes 99 and
	            // 10 becomes 89.
	            if ((fetchDir == 0) && (retVal >= 0)) {
	            	if (_lastRecordIndex >= 0) {
	            		retVal= _lastRecordIndex - retVal;
	            	}
	            	else {
	            		// If the bottom index is unknown, the record set size is used instead.
	            		// With size 100 this gives the same 99 - retVal.
	            		retVal= (getRecordSetSize() - 1) - retVal;
	            	}
	            }
	          }
	          finally { cancelIdler().setIsPerformingOperation(false); }
          }
          return new Long(retVal);
        }
      }
    };
    Number retVal= (Number) executeConnectionExceptionTask(task);
    
    // The long result is narrowed to int, so an index above Integer.MAX_VALUE would not come back
    // correctly.
    return retVal.intValue();
  }

  /**
   * In the forward direction this fetches relative to the last record if it
   * is known, otherwise from the bottom of the record set.
   */
  protected MOMCRecordListInterface doFetchFromBeginning(long maxReturned)
    throws MOMCConnectionException, MOMCCanceledException
  {
    MOMCRecordListInterface retVal= null;
    
    int fetchDir= doGetFetchDirection();
    
    // The descending direction (1) uses the plain fetch from the start. Any other direction goes
    // through the bottom record.
    boolean shouldDoRealStartFetch= (fetchDir == 1);// 1== DESCENDING...
    if (!shouldDoRealStartFetch) {
      long lastRecId= getLastRecordId();
      // Record IDs of 0 or less mean the bottom is not yet known, so the bottom is fetched
      // directly.
      if (lastRecId > 0) {
        retVal= doFetchRelativeToRecordInDirection(lastRecId, 0, maxReturned, 0);
      }
      else {
        retVal= processRecordList(createRecordList(performFetchFromBottom(maxReturned), maxReturned),
                                  /*fetchedFromBeginning*/true, /*relativeToId*/-1, fetchDir);
      }
    }
    else {
      retVal= super.doFetchFromBeginning(maxReturned);
    }
    return retVal;
  }
  
  /**
   * In the forward direction, offsets close enough to the last record are
   * fetched relative to it.
   */
  protected MOMCRecordListInterface doFetchFromOffsetInDirection(int requestedOffset,
                                         long maxReturned,
                                         int fetchDirection)
    throws MOMCConnectionException, MOMCCanceledException
  {
    MOMCRecordListInterface retVal= null;
    long lastRecId= getLastRecordId();
    
    // Only forward fetches use the last record as an anchor.
    if ((lastRecId > 0) && (fetchDirection == 0)) {// FOR_WARD is the only safe one
      boolean isCloseEnoughToLastRecord= true;
      long lastIndex= _lastRecordIndex;
      if (lastIndex >= 0) {
        // Uses the anchor only for offsets up to half the last index. For example, with last index
        // 100, offsets 0 to 50 are fetched relative to the last record. The
        // MAX_RELATIVE_TO_LAST_PRORTION constant is not used here.
        isCloseEnoughToLastRecord= (requestedOffset <= (lastIndex / 2));// arbitrary...
      }
      if (isCloseEnoughToLastRecord) {
        return doFetchRelativeToRecordInDirection(lastRecId, requestedOffset,
                                                   maxReturned, fetchDirection);
      }
    }
    
    // A forward fetch at offset 0 is the fetch of the bottom itself, so the
    // bottom does not need to be located first.
    boolean isFetchingFromBottom= ((requestedOffset == 0) && (fetchDirection == 0));// FOR_WARD...
    // Skipping the search when fetching the bottom itself also stops
    // findBottomOfRecordsSetIfNeeded from calling itself again through this method.
    if (!isFetchingFromBottom) {
      findBottomOfRecordsSetIfNeeded();
    }
    
    retVal= super.doFetchFromOffsetInDirection(requestedOffset, maxReturned, fetchDirection);
    
    return retVal;
  }

  /**
   * This invalidates the stored last record fields.
   */
  protected void doRequestUpdatedRecordSetSize() {
    // Any change in size invalidates the anchor. -1 means unknown for both fields.
    _lastRecordId= -1;
    _lastRecordIndex= -1;
    
    // Stays true until processRecordList runs after the next fetch.
    _shouldUpdateSize= true;// keep this through until the next fetch...
    
	super.doRequestUpdatedRecordSetSize();
  }
  
  /**
   * Fetches the last record of the record set if it hasn't already been
   * fetched.
   */
  protected void findBottomOfRecordsSetIfNeeded()
    throws MOMCConnectionException, MOMCCanceledException
  {
  	long bottomId= getLastRecordId();
  	
  	// Fetches a single record at forward offset 0, asking only for the image id to keep it cheap.
  	// processRecordList then records that record as the bottom.
  	if (bottomId < 0) {
  		MOMerRecordset bridgedRs= getBridgedRecordset();
  		String[] fetchFields= bridgedRs.getFetchFields();
  		
  		bridgedRs.setFetchFields(new String[] { MOMerAdministrativeFieldConstants.CIMAGEID_FIELD });
  		try {
  			doFetchFromOffsetInDirection(0, 1, 0);
  		}
  		finally {
  			// Restores the caller's fetch fields, even if the fetch throws.
  			bridgedRs.setFetchFields(fetchFields);
  		}
  	}
  }
  
  
  /* Indexing Methods ******************************************************/
  protected long getLastRecordId() {
  	return _lastRecordId;
  }
  
  protected MOMCRecordListInterface processRecordList(
    MOMerRecordList records,
    boolean fetchedFromBeginning,
    long relativeToId,
    int fetchDirection)
    throws MOMCConnectionException, MOMCCanceledException
  {
    MOMCRecordListInterface retVal= records;
    
    // The size comes from the record list's accurate tracker, not from the recordset.
    int setSize= records.getRecordSetSize();// call the tracker accurate one
    
    long curLastRecId= _lastRecordId;
    if (fetchedFromBeginning) {
			MOMCRecordInterface lastRec= null;
			if (records.size() > 0) {
				// In a fetch from the beginning, element 0 is taken as the last record. An empty
				// list keeps the previous id.
				lastRec= (MOMCRecordInterface) records.get(0);
				curLastRecId= lastRec.identifier();
			}
			
			long oldLastRecordId= _lastRecordId;
			_lastRecordId= curLastRecId;
			logger().info("--> Set last record id to: " + curLastRecId);
			
      if (oldLastRecordId != curLastRecId) {
				long lastRecIndex= setSize - 1;
				// A set size of 0 gives index -1, so the id is reset to -1 and the next request
				// searches for the bottom again.
				if (lastRecIndex >= 0) {
					setSize= (int) lastRecIndex + 1;
					_lastRecordIndex= lastRecIndex;
					logger().info("--> Set size is now: " + setSize);
				}
				else {
					_lastRecordId= -1;// can't update from the -1 state then...
					logger().info("--> ERROR - no index returned for: " + curLastRecId);
				}
			}
		}
		else {
			int lastRecPosition= -1;
			MOMCRecordInterface[] recs= (MOMCRecordInterface[]) records.toArray(
			    new MOMCRecordInterface[records.size()]);
			
			if (curLastRecId >= 0) {
				for (int i= 0; (i < recs.length) && (lastRecPosition == -1); i++) {
					MOMCRecordInterface rec= recs[i];
					if (rec.identifier() == curLastRecId) lastRecPosition= i;
				}
			}
			
			// When the last record is inside the block, the list is cut so records beyond it are
			// dropped. Forward keeps from that position to the end; descending keeps from the
			// start up to that position. If the last record is absent, the list is returned
			// unchanged.
			if (lastRecPosition >= 0) {
				boolean isDescending= (fetchDirection != 0);
				
				if (!isDescending) {
					if (lastRecPosition > 0) {
						retVal= new _RecordList(recs.length);
						for (int i= lastRecPosition; i < recs.length; i++) { retVal.add(recs[i]); }
					}// else <- either no records, or 0th record is last rec
				}
				else {
					if (lastRecPosition < (recs.length - 1)) {
						retVal= new _RecordList(recs.length);
						// in descending order, lastRecPos recs are at the top of the block
						for (int i= 0; i <= lastRecPosition; i++) { retVal.add(recs[i]); }
					}// else <- last rec is recs[end]
				}
			}// else <- we can't actually find the last record!
		}
  	
	// The superclass always receives the full, uncut list, while the caller may receive the cut
	// one.
	super.processRecordList(records, fetchedFromBeginning,
	                         relativeToId, fetchDirection);
	
	if (shouldUpdateSize()) {
		_shouldUpdateSize= false;
	}
    
    return retVal;
	}
  
  protected boolean shouldUpdateSize() { return _shouldUpdateSize; }

  // ==========================================================================
  // Implementational Methods
  // ==========================================================================
  /**
   * Holds only a subset of a fetched record list, cut at the last record.
   */
  private static class _RecordList
    extends ArrayList
    implements MOMCRecordListInterface
  {
    public _RecordList(int initialSize) { super(initialSize); }
  }
  
  /* class constants **********************************************************/
  protected static final float MAX_RELATIVE_TO_LAST_PRORTION= .5f;

  /* instance attributes ******************************************************/
  private long _lastRecordId;
  private long _lastRecordIndex;
  private boolean _shouldUpdateSize;

	/**
	 * -1 in both fields means the bottom is unknown; the size must be refreshed on the first
	 * fetch.
	 */
	private void _init() {
  	_lastRecordId= -1;
  	_lastRecordIndex= -1;
  	
    _shouldUpdateSize= true;
	}
}// end of MOMerAccurateMsoDatabaseBrowseRecordSet
