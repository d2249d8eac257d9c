package com.dalnefen.merlin.core;

/**
 Provides properties and methods to operate on a record as a crop resource.
 A cropped record represents a virtual clip that is a subset of another clip.
 */

public interface MOMCRecordCropManagerInterface extends MOMCCancelOperationInterface {
  /**
   Returns the record associated with this crop manager.
   */
  public MOMCRecordInterface record();
  /**
   Returns true if this record represents a virtualized segment of a source clip.
   */
  public boolean isCropped();
  /**
   Returns a new MOMCCropBoxInterface instance that describes a crop sub-segment of a media object.
   */
  public MOMCCropBoxInterface newCropBox();
  /**
   Returns an MOMCCropBoxInterface instance that indicates the current crop in / out points for the record for this manager.
   */
  public MOMCCropBoxInterface getCropBox()
  throws MOMCConnectionException, MOMCCanceledException;
  /**
   Set the crop segment associated with this record.
   */
  public void setCropBox(MOMCCropBoxInterface cropBox)
  throws MOMCConnectionException, MOMCCanceledException;
}
