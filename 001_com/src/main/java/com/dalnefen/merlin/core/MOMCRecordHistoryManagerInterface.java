package com.dalnefen.merlin.core;

/**
 * The MOMCRecordHistoryManagerInterface defines the API for 
 * getting the schedule or history entries for a particular
 * record.
 */
public interface MOMCRecordHistoryManagerInterface 
   extends MOMCCancelOperationInterface
{
   /**
    * Returns the record to which this record editing 
    * history manager is helping with editing 
    * history/schedule entries.
    */
   public com.dalnefen.merlin.core.MOMCRecordInterface
   record();



   /**
    * Returns an array of all of the history entries
    * that presently hang off of the record that this
    * history manager manages. This method should not return
    * null.
    */
   public MOMCRecordHistoryInterface[]
   getHistoryEntries()
   throws com.dalnefen.merlin.core.MOMCConnectionException,
          com.dalnefen.merlin.core.MOMCCanceledException;



   /**
    * Returns an array of all of the schedule entries
    * that presently hang off of the record that this
    * history manager manages. This method should not return
    * null.
    */
   public MOMCRecordHistoryInterface[]
   getScheduleEntries()
   throws com.dalnefen.merlin.core.MOMCConnectionException,
          com.dalnefen.merlin.core.MOMCCanceledException;



   /**
    * Creates a skeleton history entry object. This
    * object is not added to the schedule/history entries
    * of this record until it has been garbed via a submit
    * operation. This history entry shall be mainly
    * used as a sponge of data that is to be written
    * into the database.
    */
   MOMCRecordHistoryInterface
   createHistoryEntry();
}
