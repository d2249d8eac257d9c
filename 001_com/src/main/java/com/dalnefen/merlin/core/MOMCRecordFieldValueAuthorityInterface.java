package com.dalnefen.merlin.core;

import javax.swing.text.html.HTMLDocument;

/**
 * The MOMCRecordFieldValueAuthorityInterface defines the API for an
 * object that an interested party can use to get informed of changes
 * to a given record's field.
 * As well the current value of the field may be modified (assuming 
 * they have appropriate permissions) using the methods offered here.
 */
public interface MOMCRecordFieldValueAuthorityInterface 
{
   /**
    * Returns the record. This may be null
    * if the record was lost or if the authority does not represent
    * a specific record.
    */
   public com.dalnefen.merlin.core.MOMCRecordInterface getRecord();

   /**
    * Returns the field name. This may be null
    * if the field is lost or if the authority does not represent
    * a specific field.
    */
   public String getFieldName();

   /**
    * Returns the field value. For string based values
    * this is whatever String was returned from the 
    * getValue or stringValueForField method. For 
    * document based values (styled text), this is
    * the document itself.
    **/
   public Object getFieldValue();



   /**
    * Returns the field value as a html document in the case
    * that it is not already a document based value.
    */   
   public HTMLDocument
   getFieldValueDocument();



   /**
    * Returns whether the value has already been loaded into
    * the document. It is granted that if the data type of
    * the field is String based then this method will always 
    * return true.
    */
   public boolean isValueLoaded();



   /**
    * The isMutableValue method returns whether editing of 
    * the field value should happen on the actual live 
    * value used in the authority (true) versus 
    * having to take a copy of the value, edit the copy 
    * and then have to perform an explicit update to
    * channel the changes back to the use role instance
    * (false).
    */
   public boolean isMutableValue();



   /**
    * Returns whether changes have occured against the
    * value since the last time that the value has been loaded
    * or since the last time that commitChanges() has been sent.
    */
   public boolean hasValueChanged();


   
   /**
    * The commitChanges() method signals that all of the value changes 
    * that have been reported since the last time that this method has 
    * been sent should be sent to the actual use role instantiation and 
    * stored.
    */
   public void commitChanges();



   /**
    * The hasDisplayer method returns whether there is 
    * a displayer in place involved in displaying that can
    * show some value for the field that this authority 
    * represents.
    */
   public boolean hasDisplayer();



   /**
    * Adds a value displayer. Anything can be an displayer
    * object but it is recommended that only small lightweight 
    * objects be used.
    */
   public void addFieldDisplayer(Object p_displayer);



   /**
    * Removes a value displayer. Anything can be a displayer
    * object but it is recommended that only small lightweight 
    * objects be used.
    */
   public void removeFieldDisplayer(Object p_displayer);


}
