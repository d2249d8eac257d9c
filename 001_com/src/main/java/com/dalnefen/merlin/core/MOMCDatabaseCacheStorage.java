package com.dalnefen.merlin.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Doubly linked list of records between fixed head and tail sentinels, with a map from record
 * identifier to node for direct lookup. A record identifier appears at most once; storing an
 * identifier already present moves its node. Size, cached counts and the seek position are updated
 * on every store and removal.
 */
class MOMCDatabaseCacheStorage {
  /**
   * Normal order for viewing records.  Records are viewed in the order in
   * which they were added to the storage.
   * @see #REVERSE_ORDER
   */
  public static final int NORMAL_ORDER = 1;
  /**
   * Reverse order for viewing records.  The most recently added record will
   * be first in a record list.
   * @see #NORMAL_ORDER
   */
  public static final int REVERSE_ORDER = 0;

  /**
   * Create an empty storage.
   */
  public MOMCDatabaseCacheStorage() {
    // The sentinels are created as field initializers, so clear() can link head to tail here and
    // leave an empty list with no reference record.
    _init();
  }
  
  
  //
  // Public Storage Methods
  //

  /**
   * Return the storage limit.
   * @see #setStorageLimit(int)
   * @return The storage limit.
   */
  public int getStorageLimit() {
    synchronized (_modifyLock) {
      return _limit;
    }
  }
  
  /**
   * Set the storage limit.
   * @see #getStorageLimit()
   * @param maxRecordCount The storage limit.
   */
  public void setStorageLimit(int maxRecordCount) {
    // The balance runs outside _modifyLock because it takes the view order and storage limit
    // through their own getters, then locks again to purge.
    boolean    shouldBalance = false;
    
    synchronized (_modifyLock) {
      if (maxRecordCount != _limit) {
        _limit = maxRecordCount;
        shouldBalance = true;
      }
    }
    
    if (shouldBalance) {
      // If no reference record is set the node is null and the balance does nothing, so a new
      // limit is only enforced on later additions.
      balanceNodeDistributionAbout(getStorageNodeForRecord(getReferenceRecord()));
    }
  }
  
  /**
   * Return the reference record for this storage.  A reference record may be
   * null if one has not been set prior.
   * @see #setReferenceRecord(MOMCRecordInterface)
   * @return The reference record.
   */
  public MOMCRecordInterface getReferenceRecord() {
    synchronized (_modifyLock) {
      MOMCRecordInterface  retVal = null;
      // The reference is held as an identifier, not a node, so removing that record makes this
      // return null rather than a detached node.
      StorageNode    node = getStorageNodeForRecordId(_referenceId);
      
      if (null != node) {
        retVal = node.record();
      }
      
      return retVal;
    }
  }
  
  /**
   * Set the reference record for this storage.
   * @see #getReferenceRecord()
   * @param record The reference record.
   */
  public void setReferenceRecord(MOMCRecordInterface record) {
    synchronized (_modifyLock) {
      MOMCRecordInterface  current = getReferenceRecord();
      
      // Calling this again with the current reference record does nothing: no re-store and no
      // cache reset.
      if (null == current || false == current.equals(record)) {
        StorageNode  newNode = getStorageNodeForRecord(record);
        
        // Add the record as a fallback reference when it is not stored yet.
        if (null == newNode && null != record) {
          // Storing a record that is not already present throws away every record, so the new
          // reference starts out alone in an empty storage.
          clear();
          newNode = storeAfter(record, null);
        }
        
        // Set the new reference record/node
        if (null != record) {
          _referenceId = record.identifier();
        } else {
          // -1 marks no reference; lookups with it find no node unless a record really has
          // identifier -1.
          _referenceId = -1;
        }
        
        // Clear cached values after moving their references
        clearCachedValues();
      }
    }
  }
  
   /**
    * Does this storage contain this record.
    * @param record The record.
    * @return true if the storage contains it.
    */
  public boolean contains(MOMCRecordInterface record) {
    return (null != getStorageNodeForRecord(record));
  }
  
  /**
   * Does this storage contain the record with this identifer.
   * @param recordIdentifier The record identifier.
   * @return true if the storage contains it.
   */
  public boolean contains(long recordIdentifier) {
    return (null != getStorageNodeForRecordId(recordIdentifier));
  }
  
  /**
   * Remove all records from this storage, and remove any reference node.
   */
  public void clear() {
    // Clear linked list
    synchronized (_modifyLock) {
      clearCachedValues();
      _head.setNext(_tail);
      _tail.setPrevious(_head);
      _size = 0;
      _index.clear();
      _referenceId = -1;
    }

    // Does nothing; every mutating public method ends with this call.
    _dumpCachedIdentifiers();
  }
  
  /**
   * Return the number of entries in this storage.
   * @return The size of the storage.
   */
  public int size() {
    synchronized (_sizeLock) {
      return _size;
    }
  }
  
  
  //
  // Public View Methods
  //
  
  /**
   * Return the order in which records are viewed.  This value can be
   * <code>REVERSE_ORDER</code> or <code>NORMAL_ORDER</code>.  By default the
   * order is in <code>NORMAL_ORDER</code>, which is the order in which records
   * are added to the storage (and maintained in regards to the reference
   * record).
   * @see #setViewOrder(int)
   * @see #NORMAL_ORDER
   * @see #REVERSE_ORDER
   * @return The view order.
   */
  public int getViewOrder() {
    synchronized (_viewOrderLock) {
      return _viewOrder;
    }
  }
  
  /**
   * Set the order in which records are viewed.  This value can be
   * <code>REVERSE_ORDER</code> or <code>NORMAL_ORDER</code>.  All storage
   * view methods are affected by this value changing.
   * @see #getViewOrder()
   * @see #NORMAL_ORDER
   * @see #REVERSE_ORDER
   * @param orderCode The view order.
   */
  public void setViewOrder(int orderCode) {
    synchronized (_viewOrderLock) {
      _viewOrder = orderCode;
    }
  }
  
  /**
   * Return the number of records after the reference record in the
   * current view order; <b>not testing for additional records outside of the
   * storage limit</b>.
   * @return The number of records after the reference record.
   */
  public int countRecordsAfterReferenceRecord() {
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        return normalCountRecordsAfterReferenceRecord();
      } else {
        // In reverse order the records after the reference are the ones stored before it, so each
        // view method swaps its normal-order counterpart.
        return normalCountRecordsBeforeReferenceRecord();
      }
    }
  }
  
  /**
   * Return the number of records before the reference record in the
   * current view order; <b>not testing for additional records outside of the
   * storage limit</b>.
   * @return The number of records before the reference record.
   */
  public int countRecordsBeforeReferenceRecord() {
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        return normalCountRecordsBeforeReferenceRecord();
      } else {
        return normalCountRecordsAfterReferenceRecord();
      }
    }
  }
  
  /**
   * Add the given <code>record</code> <code>afterRecord</code> record.
   * The <code>afterRecord</code> must already be within the storage.
   * Additions are based upon the current view order.
   * @param record The record to add to the storage.
   * @param afterRecord The record to use as the reference record in adding.
   */
  public void addRecordAfterRecord(MOMCRecordInterface record,
                                      MOMCRecordInterface afterRecord) {
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        normalAddRecordAfterRecord(record, afterRecord);
      } else {
        normalAddRecordBeforeRecord(record, afterRecord);
      }
    }

    // Adding purges the records on the far side of afterRecord first, so everything past it in
    // view order is replaced by the new record.
    _dumpCachedIdentifiers();
  }
  
  /**
   * Add the given <code>records</code> <code>afterRecord</code> record.
   * The <code>afterRecord</code> must already be within the storage.
   * Additions are based upon the current view order.
   * @param records The records to add to the storage.
   * @param afterRecord The record to use as the reference record in adding.
   */
  public void addRecordsAfterRecord(MOMCRecordInterface[] records,
                                       MOMCRecordInterface afterRecord) {
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        normalAddRecordsAfterRecord(records, afterRecord);
      } else {
        normalAddRecordsBeforeRecord(records, afterRecord);
      }
    }    

    _dumpCachedIdentifiers();
  }
  
  /**
   * Add the given <code>record</code> <code>beforeRecord</code> record.
   * The <code>beforeRecord</code> must already be within the storage.
   * Additions are based upon the current view order.
   * @param record The record to add to the storage.
   * @param beforeRecord The record to use as the reference record in adding.
   */
  public void addRecordBeforeRecord(MOMCRecordInterface record,
                                       MOMCRecordInterface beforeRecord) {
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        normalAddRecordBeforeRecord(record, beforeRecord);
      } else {
        normalAddRecordAfterRecord(record, beforeRecord);
      }
    }

    _dumpCachedIdentifiers();
  }
  
   /**
    * Add the given <code>records</code> <code>beforeRecord</code> record.
    * The <code>beforeRecord</code> must already be within the storage.
    * Additions are based upon the current view order.
    * @param records The record to add to the storage.
    * @param beforeRecord The record to use as the reference record in adding.
    */
  public void addRecordsBeforeRecord(MOMCRecordInterface[] records,
                                        MOMCRecordInterface beforeRecord) {
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        normalAddRecordsBeforeRecord(records, beforeRecord);
      } else {
        normalAddRecordsAfterRecord(records, beforeRecord);
      }
    }

    _dumpCachedIdentifiers();
  }
  
  /**
   * Get up to <code>limit</code> records before the record.
   * Retrieved records are based upon the current view order.  If the
   * <code>beforeRecord</code> is not in the storage, <code>beforeRecord</code>
   * is assumed to be the record after the last record in the storage.
   * @param beforeRecord The reference record in which to search.
   * @param limit The maximum amount of records to return.
   * @return The records before the reference record within the storage.
   */
  public MOMCRecordInterface[] getRecordsBefore(MOMCRecordInterface beforeRecord, int limit) {
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        return normalGetRecordsBefore(beforeRecord, limit);
      } else {
        return normalGetRecordsAfter(beforeRecord, limit);
      }
    }
  }
  
  /**
   * Get up to <code>limit</code> records after the record.
   * Retrieved records are based upon the current view order.  If the
   * <code>afterRecord</code> is not in the storage, <code>afterRecord</code>
   * is assumed to be the record before the record in the first record of the
   * storage.
   * @param afterRecord The reference record in which to search.
   * @param limit The maximum amount of records to return.
   * @return The records after the reference record within the storage.
   */
  public MOMCRecordInterface[] getRecordsAfter(MOMCRecordInterface afterRecord, int limit) {
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        return normalGetRecordsAfter(afterRecord, limit);
      } else {
        return normalGetRecordsBefore(afterRecord, limit);
      }
    }
  }

  /**
   * Get the record with the specified identifier.
   * @param identifier The identifier of the record to get.
   * @return The record with the specified identifier.
   */
  public MOMCRecordInterface getRecordWithIdentifier(long identifier) {
    MOMCRecordInterface retVal = null;
    StorageNode node   = getStorageNodeForRecordId(identifier);
    
    if (null != node) {
      retVal = node.record();
    }
    
    return retVal;
  }

  /**
   * Return the offset of the <code>record</code> relative to the <code>relativeToRecord</code>.
   * The result of this calculation is based upon the current view order.  A positive value
   * means the record is after the relative record, and negative means the record is before
   * the relative record.
   * @param record The record for which to get the offset.
   * @param relativeToRecord The reference record for offsetting.
   * @return The offset of the <code>record</code> relative to the <code>relativeToRecord</code>.
   */
  public int getOffsetOfRecordRelativeToRecord(MOMCRecordInterface record, MOMCRecordInterface relativeToRecord) {
    return getOffsetOfRecordRelativeToRecord(record.identifier(),
                                                relativeToRecord.identifier());
  }

  /**
   * Return the offset of the <code>recordId</code> relative to the <code>relativeToId</code>.
   * The result of this calculation is based upon the current view order.  A positive value
   * means the record is after the relative record, and negative means the record is before
   * the relative record.
   * @param recordId The identifier of the record for which to get the offset.
   * @param relativeToId The identifier of the record reference record for offsetting.
   * @return The offset of the <code>recordId</code> relative to the <code>relativeToId</code>.
   */
  public int getOffsetOfRecordRelativeToRecord(long recordId, long relativeToId) {
    // Stays -1 when either identifier is missing, which cannot be told apart from a true offset of
    // -1.
    int retVal = -1;
    int recIndex = -1;
    int relativeToIndex = -1;
    synchronized (_modifyLock) {
      StorageNode node = getStorageNodeForRecordId(recordId);
      StorageNode relativeNode = getStorageNodeForRecordId(relativeToId);
      
      if (null != node && null != relativeNode) {
        int index = 0;
        StorageNode curNode = _head;
        
        // Walks from the head until both nodes are found, so the cost is linear in the distance to
        // the later of the two. Example: nodes at indexes 2 and 5 in normal order give 2 - 5 = -3.
        do {
          curNode = curNode.getNext();
          if (curNode == node)
            recIndex = index;
          if (curNode == relativeNode)
            relativeToIndex = index;
          index++;
        } while (curNode != _tail && (recIndex == -1 || relativeToIndex == -1));
      }
    }
    
    if (recIndex >= 0 && relativeToIndex >= 0) {
      // The view order is read after the list lock is released, so a concurrent order change can
      // flip the sign.
      if (getViewOrder() == NORMAL_ORDER) {
        retVal = recIndex - relativeToIndex;
      } else {
        retVal = relativeToIndex - recIndex;
      }
    }
    
    return retVal;
  }
  
  /**
   * Return the record at the given storage offset.
   * @param offset The offset from the beginning of the storage (the "head") of the record to retrieve.
   * @return The record at the given storage offset.
   */
  public MOMCRecordInterface getRecordAtStorageOffset(int offset) {
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        return normalGetRecordAtStorageOffset(offset);
      }
      // Maps a view offset to a storage offset. Example: size 10, view offset 0 gives storage
      // offset 9. An out-of-range offset returns null.
      return normalGetRecordAtStorageOffset(size() - 1 - offset);
    }
  }

  /**
   * Insert the given <code>records</code> <code>afterRecord</code> record.
   * Insertion is done by placing the given records immediately after the
   * <code>afterRecord</code> without purging the records that follow it;
   * records over the storage limit are removed from the beginning of the
   * storage.
   * Insertions are based upon the current view order.
   * @param records The records to insert into the storage.
   * @param afterRecord The record to use as the reference for inserting.
   */
  public void insertRecordsAfterRecord(MOMCRecordInterface[] records,
                                          MOMCRecordInterface afterRecord) {
    
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        // Unlike the add methods nothing is purged here; the storage only shrinks to its limit by
        // dropping records from the start.
        normalInsertRecordsAfterRecord(records, afterRecord);
      } else {
        normalInsertRecordsBeforeRecord(records, afterRecord);
      }
    }    
    
    _dumpCachedIdentifiers();
  }

  /**
   * Insert the given <code>records</code> <code>beforeRecord</code> record.
   * Insertion is done by placing the given records immediately before the
   * <code>beforeRecord</code> without purging the records that precede it;
   * records over the storage limit are removed from the end of the storage.
   * Insertions are based upon the current view order.
   * @param records The records to insert into the storage.
   * @param beforeRecord The record to use as the reference for inserting.
   */
  public void insertRecordsBeforeRecord(MOMCRecordInterface[] records,
                                           MOMCRecordInterface beforeRecord) {
    
    synchronized (_viewOrderLock) {
      if (getViewOrder() == NORMAL_ORDER) {
        normalInsertRecordsBeforeRecord(records, beforeRecord);
      } else {
        normalInsertRecordsAfterRecord(records, beforeRecord);
      }
    }    
    
    _dumpCachedIdentifiers();
  }
  
   /**
    * Remove the given record from this storage.
    * @param record The record to remove from the storage.
    * @return true if the record was in the storage.
    */
  public boolean removeRecord(MOMCRecordInterface record) {
    StorageNode  node = getStorageNodeForRecord(record);
    
    // The else-if test is always true when reached.
    if (null == node) {
      return false;
    } else if (null != node) {
      removeNode(node);
    }

    _dumpCachedIdentifiers();
    return true;
  }

  /**
   * Print the identifiers of the stored records to standard output.
   */
  public void dump() {
    int index = 0;
    synchronized (_modifyLock) {
      StorageNode curNode = _head;
      
      do {
        curNode = curNode.getNext();
        if (curNode == _tail)
          break;
        System.out.print("[" + index + "]" + curNode.record().identifier() + " ");
        index++;
      } while (curNode != _tail);
    }
    System.out.println();
  }


  //
  // Protected Types
  //
  /**
   * A single node of the distribution storage.
   */
  protected static class StorageNode {
    /**
     * HEAD_NODE and TAIL_NODE mark the sentinels, so setNext on the tail and getPrevious on the
     * head throw.
     */
    public static final int NORMAL_NODE = 0;
    public static final int HEAD_NODE = 1;
    public static final int TAIL_NODE = 2;
    
    public StorageNode(MOMCRecordInterface record) {
      setRecord(record);
    }
    public StorageNode(int nodeType) {
      _nodeType = nodeType;
    }
    
    public int getNodeType() {
      return _nodeType;
    }
    
    public MOMCRecordInterface record() {
      return _record;
    }
    public void setRecord(MOMCRecordInterface record) {
      _record = record;
    }
    
    public StorageNode getNext() {
      return _next;
    }
    public void setNext(StorageNode next) {
      if (getNodeType() == TAIL_NODE) {
        throw(new IllegalArgumentException("You cannot specify a NEXT node for the TAIL."));
      }
      _next = next;
    }
    
    public StorageNode getPrevious() {
      // The head has no previous, so walks that go backward must stop at _head before stepping
      // again.
      if (getNodeType() == HEAD_NODE) {
        throw(new IllegalArgumentException("You cannot specify a PREVIOUS node for the HEAD."));
      }
      return _previous;
    }
    public void setPrevious(StorageNode prev) {
      _previous = prev;
    }
    
    private StorageNode      _next;
    private StorageNode      _previous;
    private MOMCRecordInterface  _record;
    private int    _nodeType;
    
    private boolean  _isSettingNext;
    private boolean  _isSettingPrevious;
  }


  //
  // Protected Methods
  //
  /**
   * Perform a balance of the nodes in storage about the given reference node.
   * This operation will remove nodes from the storage.
   * @param refNode The node about which to balance the storage.
   */
  protected void balanceNodeDistributionAbout(StorageNode refNode) {
    
    if (null != refNode) {
      int limit = getStorageLimit();
      
      if (limit > 0) {
        int viewOrder = getViewOrder();
        
        synchronized (_modifyLock) {
          // Example: limit 10 gives halfLimit 5. In normal order that keeps up to 4 records before
          // the reference and 5 after, so 10 with the reference itself.
          int        halfLimit = (limit / 2);
          int        count = 0;
          int        aboveLimit, belowLimit;
          StorageNode  node = refNode;
          
          // Split the limit between the records before and after the node
          if (viewOrder == NORMAL_ORDER) {
            belowLimit = halfLimit - 1;
            aboveLimit = halfLimit;
          } else {
            belowLimit = halfLimit;
            aboveLimit = halfLimit - 1;
          }
          
          // Always steps at least once, so with belowLimit 0 (limit 2 or 3) one record before the
          // reference is still kept. If the walk reaches the head, purgeBefore removes nothing.
          do {
            if (count < halfLimit) {
              node = node.getPrevious();
              count++;
            }
          } while (count < belowLimit && node != _head);
          purgeBefore(node);
          
          count = 0;
          node = refNode;
          do {
            if (count < halfLimit) {
              node = node.getNext();
              count++;
            }
          } while (count < aboveLimit && node != _tail);
          purgeAfter(node);
        }
      }
      
    }
  }
  
  /**
   * Clear all cached values for this storage.
   */
   protected void clearCachedValues() {
    synchronized (_cachedValueLock) {
      _cachedRecordsAfter = -1;
      _cachedRecordsBefore = -1;
    }
     
    // The seek node is reset whenever the list changes, so a stale node is never used as a walking
    // start point.
    _seekNode = null;
    _seekPos = -1;
   }
  
  /**
   * Get the reference node for this storage.
   * @see #getReferenceRecord()
   * @return The reference node.
   */
  protected StorageNode getReferenceNode() {
    return getStorageNodeForRecordId(_referenceId);
  }
  
  /**
   * Get the node for the given record.
   * @param record The record for which to get the node.
   * @return The node for the record.
   */
  protected StorageNode getStorageNodeForRecord(MOMCRecordInterface record) {
    StorageNode retVal = null;
    
    if (null != record) {
      retVal = getStorageNodeForRecordId(record.identifier());
    }
    
    return retVal;
  }
  
  /**
   * Get the node for the given record identifier.
   * @param identifier The record identifier for which to get the node.
   * @return The node for the record.
   */
  protected StorageNode getStorageNodeForRecordId(long identifier) {
    StorageNode node = null;
    
    synchronized (_index) {
      // The index lock is separate from _modifyLock, so lookups can run while the list is being
      // changed and may see a state between steps.
      node = (StorageNode)_index.get(new Long(identifier));
    }
    
    return node;
  }
  
  protected void normalAddRecordAfterRecord(MOMCRecordInterface record,
                                              MOMCRecordInterface afterRecord) {
    _addAfterRecord(record, afterRecord, true);
  }
  protected void normalAddRecordsAfterRecord(MOMCRecordInterface[] records,
                                               MOMCRecordInterface afterRecord) {
    _addAfterRecord(records, afterRecord, true);
  }
  protected void normalAddRecordBeforeRecord(MOMCRecordInterface record,
                                               MOMCRecordInterface beforeRecord) {
    _addBeforeRecord(record, beforeRecord, true);
  }
  protected void normalAddRecordsBeforeRecord(MOMCRecordInterface[] records,
                                                MOMCRecordInterface beforeRecord) {
    _addBeforeRecord(records, beforeRecord, true);
  }
  
  protected int normalCountRecordsAfterReferenceRecord() {
    int    count = 0;
    int    cachedValue;
    
    // A cached count of -1 means not computed; any store, removal or reference change resets it to
    // -1.
    synchronized (_cachedValueLock) {
      cachedValue = _cachedRecordsAfter;
    }
    
    if (cachedValue >= 0) {
      count = cachedValue;
    } else {
      StorageNode  node = null;

      synchronized (_modifyLock) {
        node = getReferenceNode();
        if (null != node) {
          do {
            node = node.getNext();
            if (node != _tail) {
              count++;
            }
          } while (node != _tail);
        }
      }
      
      synchronized (_cachedValueLock) {
        _cachedRecordsAfter = count;
      }
    }
    
    return count;
  }
  protected int normalCountRecordsBeforeReferenceRecord() {
    int    count = 0;
    int    cachedValue;
    
    synchronized (_cachedValueLock) {
      cachedValue = _cachedRecordsBefore;
    }
    
    if (cachedValue >= 0) {
      count = cachedValue;
    } else {
      StorageNode  node = null;
      synchronized (_modifyLock) {
        node = getReferenceNode();
        if (null != node) {
          do {
            node = node.getPrevious();
            if (node != _head) {
              count++;
            }
          } while (node != _head);
        }
      }
      synchronized (_cachedValueLock) {
        _cachedRecordsBefore = count;
      }
    }
    
    return count;
  }

  protected MOMCRecordInterface normalGetRecordAtStorageOffset(int offset) {
    MOMCRecordInterface retVal = null;
    
    synchronized (_modifyLock) {
      int size = size();
      if (offset < size && offset >= 0) {
        int offFromHead = offset;
        int offFromTail = size - offset;
        // size + 1 is larger than any real distance, so with no seek node the walk starts from the
        // head or the tail.
        int offFromSeek = size + 1;
        StorageNode searchNode;
        boolean searchIsFwd;
        int searchOffset = 0;
        
        if (null != _seekNode) {
          offFromSeek = Math.abs(offset - _seekPos);
        }
        
        // Starts from whichever of seek node, head or tail is closest to the offset. Example: size
        // 100, offset 90, no seek gives a start at the tail with 9 backward steps.
        if (offFromSeek < offFromHead && offFromSeek < offFromTail) {
          searchNode = _seekNode;
          searchOffset = _seekPos;
          searchIsFwd = (_seekPos < offset);
        } else if (offFromHead < offFromTail) {
          searchNode = _head.getNext();
          searchIsFwd = true;
          searchOffset = 0;
        } else {
          searchNode = _tail.getPrevious();
          searchIsFwd = false;
          searchOffset = size - 1;
        }
        
        if (searchIsFwd) {
          while (searchOffset < offset) {
            searchNode = searchNode.getNext();
            searchOffset++;
          }
        } else {
          while (searchOffset > offset) {
            searchNode = searchNode.getPrevious();
            searchOffset--;
          }
        }
        
        retVal = searchNode.record();
        
        _seekNode = searchNode;
        _seekPos = offset;
      }
    }
    
    return retVal;
  }

  protected MOMCRecordInterface[] normalGetRecordsBefore(MOMCRecordInterface beforeRecord, int limit) {
    StorageNode        node;
    node = getStorageNodeForRecord(beforeRecord);
    // An unknown or null record starts the walk from the tail, so the last records in storage are
    // returned, nearest first.
    if (null == node) {
      node = _tail;
    }
    
    List<MOMCRecordInterface>  list = new ArrayList<MOMCRecordInterface>(limit);
    
    if (limit > 0) {
      synchronized (_modifyLock) {
        do {
          node = node.getPrevious();
          if (node != _head) {
            list.add(node.record());
          }
        } while (node != _head && list.size() < limit);
      }
    }
    
    return list.toArray(new MOMCRecordInterface[list.size()]);
  }
  
  protected MOMCRecordInterface[] normalGetRecordsAfter(MOMCRecordInterface afterRecord, int limit) {
    StorageNode        node;
    node = getStorageNodeForRecord(afterRecord);
    if (null == node) {
      node = _head;
    }
    
    List<MOMCRecordInterface>  list = new ArrayList<MOMCRecordInterface>(limit);
    
    if (limit > 0) {
      synchronized (_modifyLock) {
        do {
          node = node.getNext();
          if (node != _tail) {
            list.add(node.record());
          }
        } while (node != _tail && list.size() < limit);
      }
    }
    
    return list.toArray(new MOMCRecordInterface[list.size()]);
  }
  
  protected void normalInsertRecordsAfterRecord(MOMCRecordInterface[] records,
                                                  MOMCRecordInterface afterRecord) {
    
    _addAfterRecord(records, afterRecord, false);
  }
  protected void normalInsertRecordsBeforeRecord(MOMCRecordInterface[] records,
                                                   MOMCRecordInterface beforeRecord) {
    
    _addBeforeRecord(records, beforeRecord, false);
  }
  
  protected void purgeAfter(StorageNode node) {
    synchronized (_modifyLock) {
      // Purging after the head empties everything through clear(), which also drops the reference
      // record.
      if (node == _head) {
        clear();
      } else if (node != _tail) {
        // The next node is read before removeNode cuts the current node's links.
        StorageNode  next = node.getNext();
        
        do {
          node = next;
          if (node != _tail) {
            next = node.getNext();
            removeNode(node);
          }
        } while (node != _tail);
      }
    }
  }
  protected void purgeBefore(StorageNode node) {
    synchronized (_modifyLock) {
      if (node == _tail) {
        clear();
      } else if (node != _head) {
        StorageNode  prev = node.getPrevious();
        
        do {
          node = prev;
          if (node != _head) {
            prev = node.getPrevious();
            removeNode(node);
          }
        } while (node != _head);
      }
    }
  }
  
  protected void removeNode(StorageNode node) {
    if (null != node && node != _head && node != _tail) {
      synchronized (_modifyLock) {
        StorageNode    previous, next;
        
        previous = node.getPrevious();
        next = node.getNext();
        previous.setNext(next);
        next.setPrevious(previous);
        
        node.setNext(null);
        node.setPrevious(null);
        
        synchronized (_index) {
          _index.remove(new Long(node.record().identifier()));
        }
        
        synchronized (_sizeLock) {
          _size--;
        }
        
        clearCachedValues();
      }
    }
  }
  
  protected StorageNode storeAfter(MOMCRecordInterface record, StorageNode node) {
    return _store(record, 1, node);
  }
  protected StorageNode storeBefore(MOMCRecordInterface record, StorageNode node) {
    return _store(record, -1, node);
  }
  
  
  //
  // Private Methods
  //
  private void _init() {
    clear();
  }
  
  private void _addAfterRecord(Object recordOrRecords,
                                 MOMCRecordInterface afterRecord,
                                 boolean purgeExisting) {
    
    StorageNode    afterNode = getStorageNodeForRecord(afterRecord);
    // A limit of -1 (never set) leaves the storage unbounded; otherwise each store past the limit
    // also removes a record from the end opposite the insertion.
    int      limit = getStorageLimit();
    
    if (null == afterNode) {
      afterNode = _head;
    }
    
    if (purgeExisting) {
      purgeAfter(afterNode);
    }
    
    synchronized (_modifyLock) {
      StorageNode    node = afterNode;
      
      if (recordOrRecords.getClass().isArray()) {
        Object[]  records = (Object[])recordOrRecords;
        for (int i = 0; i < records.length; i++) {
          MOMCRecordInterface  r = (MOMCRecordInterface)records[i];
          // When the record already sits in the current node, _store returns that node and the
          // insertion point does not move; otherwise the point moves to the new node so the array
          // keeps its order.
          if (storeAfter(r, node) != node) {
            node = node.getNext();
            if (limit > 0 && size() > limit) {
              removeNode(_head.getNext());
            }
          }
        }
      } else {
        storeAfter((MOMCRecordInterface)recordOrRecords, node);
        if (limit > 0 && size() > limit) {
          removeNode(_head.getNext());
        }
      }
    }
  }
  
  private void _addBeforeRecord(Object recordOrRecords,
                                  MOMCRecordInterface beforeRecord,
                                  boolean purgeExisting) {
    
    StorageNode    beforeNode = getStorageNodeForRecord(beforeRecord);
    int      limit = getStorageLimit();
    
    if (null == beforeNode) {
      beforeNode = _tail;
    }
    
    if (purgeExisting) {
      purgeBefore(beforeNode);
    }
    
    synchronized (_modifyLock) {
      StorageNode    node = beforeNode;
      
      if (recordOrRecords.getClass().isArray()) {
        Object[]  records = (Object[])recordOrRecords;
        for (int i = 0; i < records.length; i++) {
          MOMCRecordInterface  r = (MOMCRecordInterface)records[i];
          if (storeBefore(r, node) != node) {
            node = node.getPrevious();
            if (limit > 0 && size() > limit) {
              removeNode(_tail.getPrevious());
            }
          }
        }
      } else {
        storeBefore((MOMCRecordInterface)recordOrRecords, node);
        if (limit > 0 && size() > limit) {
          removeNode(_tail.getPrevious());
        }
      }
    }
  }

  private void _dumpCachedIdentifiers() {
  }
  
  private StorageNode _store(MOMCRecordInterface record, int beforeOrAfter, StorageNode node) {
    StorageNode  rNode = null;
    
    if (null != record) {
      synchronized (_modifyLock) {
        rNode = getStorageNodeForRecord(record);
        if (null != rNode) {
          // Storing a record into its own node only replaces the record object; size, index and
          // caches are left unchanged.
          if (rNode == node) {
            node.setRecord(record);
            return node;
          } else {
            // An existing node is unlinked and re-linked at the new place, keeping each identifier
            // unique.
            removeNode(rNode);
          }
        } else {
          rNode = new StorageNode(record);
        }
        
        if (beforeOrAfter < 0) {
          if (null == node) {
            node = _tail;
          }
          StorageNode  prev = node.getPrevious();
          rNode.setNext(node);
          node.setPrevious(rNode);
          prev.setNext(rNode);
          rNode.setPrevious(prev);
        } else if (beforeOrAfter > 0) {
          if (null == node) {
            node = _head;
          }
          StorageNode  next = node.getNext();
          rNode.setNext(next);
          node.setNext(rNode);
          next.setPrevious(rNode);
          rNode.setPrevious(node);
        } else {
          // A direction of 0 stores nothing and returns null.
          rNode = null;
        }
        
        if (null != rNode) {
          synchronized (_sizeLock) {
            _size++;
          }
          synchronized (_index) {
            _index.put(new Long(record.identifier()), rNode);
          }

          clearCachedValues();
        }
      }
    }
    
    return rNode;
  }


  private int        _cachedRecordsBefore = -1;
  private int        _cachedRecordsAfter = -1;
  private Object    _cachedValueLock = new Object();
  
  private Map      _index = new HashMap(20); // map of record identifier -> <reference to distribution storage list node>
  private StorageNode    _head = new MOMCDatabaseCacheStorage.StorageNode(StorageNode.HEAD_NODE);
  
  private int        _limit = -1;
  private Object    _modifyLock = new Object();
  
  private long      _referenceId;

  private StorageNode  _seekNode;
  private int      _seekPos = -1;
  
  private StorageNode    _tail = new MOMCDatabaseCacheStorage.StorageNode(StorageNode.TAIL_NODE);
  
  private int        _size = 0;
  private Object    _sizeLock = new Object();
  
  private int      _viewOrder = NORMAL_ORDER;
  private Object    _viewOrderLock = new Object();
}
