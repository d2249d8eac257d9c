package com.dalnefen.merlin.core;

/**
 * The MOMCRecordHistoryInterface defines the API for 
 * a history entry.
 */
public interface MOMCRecordHistoryInterface 
   extends MOMCCancelOperationInterface
{

   /**
    * Returns the record to which this history entry 
    * pertains. It is possible to return null if this
    * history entry has been removed from the bookkeeping
    * of the owning record.
    */
   public com.dalnefen.merlin.core.MOMCRecordInterface
   record();



   /**
    * Returns the value for a particular column specified
    * by a unique column identifier.
    */
   public Object getValueForColumn(String p_columnIdentifier);



   /**
    * Sets the value for a particular column specified
    * by a unique column identifier.
    */
   public void setValueForColumn(String p_columnId,
                                 Object p_value);



   /**
    * Returns whether the availability setting for this entry.
    * This is the criterion used toward when determining whether to 
    * create a history entry versus a schedule entry.
    */
   public boolean isPublished();



   /**
    * Sets whether the availability setting for this entry.
    * This is the criterion used toward when determining whether to 
    * create a history entry versus a schedule entry.
    */
   public void setPublished(boolean p_published);



   /**
    * Returns whether this history entry is set for 
    * scheduled release (the opposite of being immediately 
    * published.)
    */
   public boolean isScheduled();



   /**
    * Sets whether this history entry is set for 
    * scheduled release (the opposite of being immediately 
    * published.)
    */
   public void setScheduled(boolean p_scheduled);



   /**
    * Returns whether this history entry is cropped.
    */
   public boolean isCropped();
   


   /**
    * Returns the crop box associated with this history
    * entry. This may be null if there is no crop box.
    */
   public com.dalnefen.merlin.core.MOMCCropBoxInterface
   getCropBox();



   /**
    * Sets the crop box associated with this history
    * entry. This may be null if we shall remove any 
    * crop box.
    */
   public void setCropBox(com.dalnefen.merlin.core.MOMCCropBoxInterface p_cropBox);



   /**
    * Submits this history entry into the server after
    * having set all of the attributes of this history
    * as a history entry. If this entry was pulled out of 
    * the server, this operation will drop an update on the
    * entry.
    */
   public void submitAsHistoryEntry()
      throws com.dalnefen.merlin.core.MOMCConnectionException,
             com.dalnefen.merlin.core.MOMCCanceledException;
   


   /**
    * Submits this history entry into the server after
    * having set all of the attributes of this history
    * as a schedule entry. If this entry was pulled out 
    * of the server, this operation will drop an update 
    * on the entry.
    */
   public void submitAsScheduleEntry()
      throws com.dalnefen.merlin.core.MOMCConnectionException,
             com.dalnefen.merlin.core.MOMCCanceledException;
   


   /**
    * The delete() attempts to remove from the server this
    * schedule or history entry. If the entry has not been 
    * persisted then nothing will happen. The record to which
    * it is associated should refresh its view of schedule/history
    * after that.
    */
   public void delete()
      throws com.dalnefen.merlin.core.MOMCConnectionException,
             com.dalnefen.merlin.core.MOMCCanceledException;



   /**
    * The addPropertyChangeListener method adds a property 
    * change listener that should be invoked whenever one
    * of the properties of this history entry changes.
    */   
   public void addPropertyChangeListener(java.beans.PropertyChangeListener p_listener);



   /**
    * The removePropertyChangeListener method removes a property 
    * change listener that should be invoked whenever one
    * of the properties of this history entry changes.
    */   
   public void removePropertyChangeListener(java.beans.PropertyChangeListener p_listener);
}
