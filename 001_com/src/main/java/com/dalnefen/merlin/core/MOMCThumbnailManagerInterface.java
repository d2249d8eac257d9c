package com.dalnefen.merlin.core;

import java.util.Set;

/**
 * An interface for managing requests for record thumbnails.  Results are
 * delivered to the registered thumbnail listeners.
 *
 */

public interface MOMCThumbnailManagerInterface
  extends MOMCCancelOperationInterface {

  /**
   * Adds a listener.
   */
  public void addThumbnailListener( MOMCThumbnailListenerInterface listener );

  /**
   * Removes a listener.
   */
  public void removeThumbnailListener( MOMCThumbnailListenerInterface listener );

  /**
   * Requests the thumbnail image for the specified record.
   *
   * @param requester the object requesting the thumbnail.  The MOMCThumbnailEvent
   *   emitted for this request has requester as a property.
   * @param record the record whose thumbnail should be retrieved
   * @param rawPath the path to the thumbnail on the server or null
   */
  public void requestThumbnailForRecord(Object requester, MOMCRecordInterface record, String rawPath);

  /**
   * Rotates the thumbnails for a set of records.
   *
   * @param  recordSet a set of records whose thumbnails should all be rotated
   * @param  angle the angle by which to rotate
   */
  public void rotateThumbnailsForRecords(Set recordSet, int angle ) throws MOMCConnectionException, MOMCCanceledException;

} // end of public interface MOMCThumbnailManagerInterface
