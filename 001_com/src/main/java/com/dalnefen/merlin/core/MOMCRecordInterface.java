package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCFieldValueListenerInterface;

/**
 * The MOMCRecordInterface defines the skeletal API for
 * all of the MOM record instantiations.
 */
public interface MOMCRecordInterface
{
   /**
    * Type of data values returned by getTypeOfData().
    */
   public static final int IMAGE_DATATYPE = 1;
   /**
    * OTHER_DATATYPE is 0, so a zero type code means a known type that is neither image nor text,
    * not an unset or unknown one. Code that treats 0 as "no type yet" would misfile these records;
    * use UNKNOWN_DATATYPE for that case.
    */
   public static final int OTHER_DATATYPE = 0;
   /**
    * The codes are not contiguous: 0, 1 and 3 are defined and 2 is not among them. Compare
    * getTypeOfData() against these constants one by one rather than with range checks or as array
    * indexes, since a range such as 1 to 3 would also accept 2.
    */
   public static final int TEXT_DATATYPE = 3;
   /**
    * UNKNOWN_DATATYPE is the only negative code, so a check such as getTypeOfData() < 0 separates
    * it from every other constant defined here. Each value must stay distinct, because callers
    * tell the types apart by equality alone.
    */
   public static final int UNKNOWN_DATATYPE = -1;



   /**
    * Obtains the identifier for the attribute record.
    * Returns 0 if the record has not been created in the database.
    * Note: A value of 0 for the identifier must indicate that the record does not exist in the server.
    */
   public long identifier();



   /**
    * Obtains an integer denoting the type of data.
    * These are defined by constants in the class
    * that should provide specifics on the data pertaining 
    * to this role.
    */
   public int getTypeOfData();



   /**
    * The getTypeDescriptor() method returns a descriptor
    * of the type of the data referred to by the role.
    */
   public com.dalnefen.merlin.core.MOMCRecordTypeDescriptor getTypeDescriptor();



   /**
    * The isFieldEditable method returns whether the targeted
    * field for this record is writable by the logged in user.
    * If the field is not editable then it is granted that
    * changes to the field will be rejected by the MOMC and 
    * that the events surrounding the field should have a
    * read-only nature.
    */
   public boolean isFieldEditable(String p_key);



   /**
    * The schemaForField() method returns the the schema components
    * describing a field.
    * This object is used internally, and it shall never 
    * be available to the programmers.
    */   
   public MOMCFieldSchemaInterface schemaForField(String p_key);



   /**
    * The getCropManager() returns the crop manager 
    * for the record.
    */
   public com.dalnefen.merlin.core.MOMCRecordCropManagerInterface
   getCropManager();



   /**
    * The getEditManager() returns the edit manager 
    * for the record.
    */
   public com.dalnefen.merlin.core.MOMCEditManagerInterface
   getEditManager();



   /**
    * The getHistoryManager() returns the edit history manager 
    * for the record.
    */
   public com.dalnefen.merlin.core.MOMCRecordHistoryManagerInterface
   getHistoryManager();



   /**
    * The getLinkDescriptor() returns the link descriptor
    * for this particular record. This may be null if this 
    * is a normal record since only linked records have 
    * link descriptors.
    */
   public MOMCLinkDescriptorInterface
   getLinkDescriptor();



   /**
    * This method returns either this if it has a video proxy
    * description and this record is a video record, otherwise
    * it tries to load a role that contains the video description
    * and from there it pulls the video proxy description and 
    * returns it. If it cannot identify a video proxy description
    * then it returns null.
    */
   public MOMCVideoProxyDescriptionInterface
   getVideoProxyDescription();



   /**
    * The hasValuesForFields method is a guard method that returns
    * true if for all of the fields specified in the keys array,
    * the field loads. This is a safe method to call.
    */
   public boolean hasValuesForFields(String[] p_keys);



   /**
    * The stringValueForField(String) method reads the value
    * of the field specified by the key from the MOMCRecordInterface in this context 
    * and returns it as a string. Stringified numerics
    * and other types are returned.
    * If however, there is a request for a field value with
    * a field that does not exist in the present context, an
    * MOMCInvalidFieldException is thrown.
    */
   public String stringValueForField(String p_key)
   throws com.dalnefen.merlin.core.MOMCInvalidFieldException;



   /**
    * The plainTextValueForField(String) method reads the value
    * of the field specified by the key from the MOMCRecordInterface in this context 
    * and returns it as a string. The difference between this method and the stringValueForField()
    * is that this method will always return plain text even if the value for the 
    * field differs - for example an HTML field. 
    * If however, there is a request for a field value with
    * a field that does not exist in the present context, an
    * MOMCInvalidFieldException is thrown. No value null for the field will return null.
    */
   public String plainTextValueForField(String p_key)
   throws com.dalnefen.merlin.core.MOMCInvalidFieldException;



   /**
    * The valueForField(String) method reads the value
    * of the field specified by the key from the MOMCRecordInterface in this context
    * and returns it in as the actual type that represents that value 
    * within the application. Normally, if the field is not
    * one of those that are represented by a special value type
    * defined in the MOMC, these values are not going to be stringified.
    *
    * Long story short, a value for a field is represented by a consistent object
    * across the entire MOMC code base make it easy to then apply
    * field values to values that are very close in form to what
    * the value of a field would be. 
    *
    * If however, there is a request for a field value with
    * a field that does not exist in the present context, an
    * MOMCInvalidFieldException is thrown.
    */
   public Object valueForField(String p_key)
   throws com.dalnefen.merlin.core.MOMCInvalidFieldException;



   /**
    * The clearValueForField(String) method clears the value
    * of the field specified by the key from the MOMCRecordInterface in this context.
    * This is essentially setting it to null. There is not a 
    * response if the clearing operation does not succeed.
    * This is also different from setting a field to hold 
    * a null value. In the case of fields such as images, 
    * framemaps, text and so on, setting their value to "null"
    * will not wipe out the old value.
    */
   public void clearValueForField(String p_key);



   /**
    * The setValueForField method applies a value 
    * of a field specified by the key from the MOMCRecordInterface in this context.
    * The object applied must be of a type defined as official by the MOMC 
    * - or be a string or stream.
    *
    * If there is an exception trying to set the value to the 
    * field such as attempting to apply a value with the wrong 
    * type or the field in question cannot be modified 
    * because it is not editable, then
    * an exception is thrown by the procedure of attempting
    * to set the value to it be an MOMCException of some sort. Custom messages 
    * are conveyed to the MOMC via the p_whichClass 
    * parameter.
    *
    * If however, a proposed value does not fit the definitions
    * of any of the types used as defined by the MOMC, this method
    * will fail with an MOMCException. The supplied p_whichClass
    * method may be ignored in the context of committing a value
    * to a field.
    *
    * If the logged in user does 
    * have privileges and the value is set successfully
    * for the field and for the record, then new some processing 
    * must be done to ensure that the record is updated for all of 
    * the contexts as that it is supposed to be updated in.
    */
   public void setValueForField
                (Object p_value,
                 Object p_whichClass,
                 String p_key)
   throws com.dalnefen.merlin.core.MOMCInvalidFieldException,
          com.dalnefen.merlin.core.MOMCInsufficientPrivilegesException,
          com.dalnefen.merlin.core.MOMCImmutableException;



   /**
    * The fieldValueListeners() method returns an array of 
    * all of the field value listeners for this record.
    * This method should never return null.
    */
   public MOMCFieldValueListenerInterface[]
   fieldValueListeners();



   /** 
    * The addFieldValueListener() method 
    * adds a field value listener for this record.
    * If the field value listener is already added, the
    * addFieldValueListener should do nothing and not 
    * call it again.
    */
   public void addFieldValueListener
                (MOMCFieldValueListenerInterface p_listener);



   /** 
    * The removeFieldValueListener() method 
    * removes a field value listener for this record.
    * If the field value listener is not composed of the 
    * existent list of field value listeners, the
    * removeFieldValueListener should do nothing.
    */
   public void removeFieldValueListener
                (MOMCFieldValueListenerInterface p_listener);
   


   /**
    * The fieldValueAuthorityForField method returns
    * the provisional field value authority associated with
    * this record and a particular field. This method may return
    * null if a field value authority does not exist for that 
    * record.
    */
   public com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface
   fieldValueAuthorityForField(String p_field);



   /**
    * The acquireFieldValueAuthorityForField method returns
    * a new field value authority associated with
    * this record and a particular field. This method 
    * should not return null under normal conditions.
    */
   public com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface
   acquireFieldValueAuthorityForField(String p_field);

}
