package com.dalnefen.merlin.core;

/**
 * The MOMCRecordFieldValueDocumentInterface specifies the API 
 * that should be observed by the folks who are managing the 
 * lifecycle of a text based field value of a given MOM record.
 * It is more an internal object.
 */
public interface MOMCRecordFieldValueDocumentInterface 
   extends javax.swing.text.StyledDocument
{
   /**
    * The isLockedForWriting() method returns true if
    * the targeted field is write locked. A field is
    * write locked when certain operations are reading 
    * from it and it wishes to ensure that nothing else 
    * is writing to it so that error conditions are avoided.
    */
   public boolean isLockedForWriting();



   /**
    * The isWritePermittedForObject() method returns true if
    * an attempt made on the document to change the value
    * by the specified object has been allowed since it is
    * known by the document that the changes are to originate 
    * from the object itself or there is no lock that is acting 
    * on the document or the data in the document is not yet loaded.
    * It is granted that whatever object is provided in the
    * parameter should not be null.
    */
   public boolean isWritePermittedForObject(Object p_which);



   /**
    * isLoading is a property that is broadcast during the loading operation
    * with a boolean value. When a value of false is broadcast, it signals the
    * end of the loading operation.
    */
   public static final String IS_LOADING_PROP = "isLoading";
}
