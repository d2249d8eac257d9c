package com.dalnefen.merlin.core;

/**
 * The MOMCRecordDeleterInterface defines the API for an
 * object capable of obtaining records that are to be 
 * deleted and then efficiently deleting batches of
 * records at a time.
 */
public interface MOMCRecordDeleterInterface 
   extends MOMCCancelOperationInterface
{

   /**
    * Delete all of the records found in the
    * collection returned by getRecordsToDelete().
    */ 
   public void delete(boolean p_withVariations)
   throws com.dalnefen.merlin.core.MOMCCanceledException,
   com.dalnefen.merlin.core.MOMCException;



   /**
    * Get all of the records that will be deleted when calling delete() using
    * whatever state this deleter was in the last time that getRecordsToDelete()
    * was called. This method may take a considerable length of time to 
    * return as it may obtain the records remotely in order to
    * perform checks and set up a list of records that can be 
    * later deleted using the delete method.
    */
   public java.util.Set getRecordsToDelete();



   /**
    * Get the number of records found that cannot be read by 
    * the logged in user and accordingly cannot be deleted.
    * This method is only ready for use once getRecordsToDelete()
    * has returned.
    */
   public long getCannotDeleteCount();



   /**
    * Get the number of records that can be considered for deletion
    * but for which the deletion requires some confirmation provided 
    * by the user. This method is only ready for use once getRecordsToDelete()
    * has returned.
    */
   public long getCanOptionallyDeleteCount();



   /**
    * Get the number of records that can be deleted without 
    * specific confirmation from the user. This method is 
    * only ready for use once getRecordsToDelete()
    * has returned.
    */
   public long getCanDeleteWithoutRestrictionCount();



}
