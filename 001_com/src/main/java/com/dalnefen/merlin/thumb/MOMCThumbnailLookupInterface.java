package com.dalnefen.merlin.thumb;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.net.URL;

/**
 * Maps records to their thumbnail URLs.
 */
public interface MOMCThumbnailLookupInterface
{
   /**
    * Queries whether or not the thumbnail for the record is ready.
    * 
    * @param record The record whose thumbnail is being checked.
    * @param bitflags The image properties.
    * @param requestedRevNumber
    * @param rawPath The rawpath for the image.
    * @return true iff the image is on disk rather than on the server.
    */
   public boolean isThumbnailReady( MOMCRecordInterface record, int bitflags, int requestedRevNumber, String rawPath );
   
   /**
    * Downloads the thumbnail for a record.
    *
    * @param record The record whose thumbnail is being loaded.
    * @param bitflags The image properties.
    * @param revNumber The image revision number for the thumbnail.
    * @param rawPath The rawpath for the image.
    * @return The URL for the downloaded thumbnail.
    * @throws MOMCConnectionException if there is a problem in establishing a
    *   connection to the action.
    * @throws MOMCCanceledException if the download is canceled by the application.
    */
   public URL getThumbnailUrl( MOMCRecordInterface record, int bitflags, int revNumber, String rawPath )
      throws MOMCConnectionException,MOMCCanceledException;
}
