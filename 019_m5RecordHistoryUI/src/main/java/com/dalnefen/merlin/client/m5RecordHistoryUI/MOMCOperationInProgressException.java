package com.dalnefen.merlin.client.m5RecordHistoryUI;

/**
 * Indicates that a requested operation cannot be carried out
 * because the Merlin 5 Client UI is occupied by another 
 * operation that the user has not completed or cancelled.
 */
public class MOMCOperationInProgressException
   extends Exception
{
   /**
    * Thrown when the client UI is busy with another unfinished operation.
    */
   public MOMCOperationInProgressException() {
      super();
   }

   public MOMCOperationInProgressException(String s) {
      super(s);
   }

}
