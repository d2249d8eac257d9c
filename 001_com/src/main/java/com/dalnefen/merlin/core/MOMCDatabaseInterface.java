package com.dalnefen.merlin.core;

public interface MOMCDatabaseInterface extends MOMCCancelOperationInterface {

  boolean isTrashSupported();

  /**
   * Names of fields whose values are large; see isLargeField.
   */
  String[] getLargeFieldNames();

  String[] getSmallFieldNames();
  
  /**
   * Is this field one which contains a large amount of data.
   * @param fieldName The field name to check.
   * @return true if this field is large.
   */
  boolean isLargeField(String fieldName);
  
  /**
   * Are there any changes to fields on this database.
   * @see #commitFieldChanges()
   * @return true if there are changes pending commit.
   */
  boolean hasFieldChanges();
  
  /**
   * Commit the changed fields to this database.
   * @see #hasFieldChanges()
   * @exception MOMCFailureToSaveException when commit of field changes has failed.
   */
  void commitFieldChanges() throws MOMCFailureToSaveException;

  /**
   * Get the interface for opening batches of records.
   * @return The interface for opening batches of records.
   */
  MOMCBatchRecordHistoryManagerInterface getBatchRecordHistoryManager();

}
