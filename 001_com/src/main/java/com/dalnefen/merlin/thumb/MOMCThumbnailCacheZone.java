package com.dalnefen.merlin.thumb;

import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.net.MOMCAbstractHttpReceiveBlockContent;
import com.dalnefen.merlin.core.net.MOMCGetApi;
import com.dalnefen.merlin.core.net.MOMCUrlNormalizerApi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Represents a single directory containing thumbnails.  This class is intended
 * as a way to provide a low-overhead utility for aging directories of thumbnails
 * and provide a single point to query the cached status for a full image.
 */
class MOMCThumbnailCacheZone
{
   /** The downloader/poster object for transferring bytes. 
     * @link aggregationByValue 
     * @associates <{MOMCGetApi}>*/
   private MOMCGetApi _getDataProcessor;
      
   /** The normalizer for finding the correct URLs to actions.
     * @link aggregationByValue 
     * @directed 
     * @associates <{MOMCUrlNormalizerApi}>*/
   private MOMCUrlNormalizerApi _urlNormalizer;
   
   /** The prior zone where we can find either all of the data or portions of it.
     * @link aggregationByValue 
     * @directed 
     * @associates <{MOMCThumbnailCacheZone}>*/
   private MOMCThumbnailCacheZone _priorZone;
   
   /** The directory where files for this zone are stored. */
   private File _zoneDir;
   
   /**
    * Per-entry download locks, keyed by the entry's equals/hashCode; guarded by synchronizing on
    * the map itself.
    */
   private HashMap<MOMCThumbnailCacheEntry, EntryLock> _downloadLocksByEntry = new HashMap<MOMCThumbnailCacheEntry, EntryLock>( 32 );
   
   /**
    * Reference-counted lock object; a new lock starts at 1 because its creator already holds a
    * reference.
    */
   protected static class EntryLock
   {
      public volatile int refCount = 1;
   }
   
   /**
    * Returns a lock for the entry with its refCount raised by one; every call must be paired with
    * returnLockForEntry in a finally block, or the map entry is never pruned.
    */
   protected EntryLock acquireLockForEntry( MOMCThumbnailCacheEntry entry )
   {
      EntryLock lockForEntry = null;
      synchronized( _downloadLocksByEntry )
      {
         lockForEntry = _downloadLocksByEntry.get( entry );
         if ( null == lockForEntry )
         {
            lockForEntry = new EntryLock();
            _downloadLocksByEntry.put( entry, lockForEntry );
            return lockForEntry;
         }
      }
      
      // The refCount is raised under the lock's own monitor so it cannot interleave with
      // returnLockForEntry, which decrements and prunes under the same monitor.
      synchronized( lockForEntry )
      {
         ++lockForEntry.refCount;
         synchronized( _downloadLocksByEntry )
         {
            // Between releasing the map monitor and taking the lock's monitor, another thread may
            // have dropped the count to zero and removed this lock, so the map is checked again.
            EntryLock checkIt = _downloadLocksByEntry.get( entry );
            if ( checkIt != lockForEntry )
            {
               // The lock that we have has been removed somehow.  Start over so that
               // the lock now in the map, or a new one, is used.
               lockForEntry = null;
            }
         }
      }
      if ( null == lockForEntry )
      {
         return acquireLockForEntry( entry );
      }
      return lockForEntry;
   }

   /**
    * Called after an entry has been added to this zone.
    * 
    * @param entry
    */
   protected synchronized void accountForAdditionOfEntry( MOMCThumbnailCacheEntry entry )
   {
   }

   /**
    * Called before an entry is removed from this zone.
    * 
    * @param entry
    */
   protected synchronized void accountForRemovalOfEntry( MOMCThumbnailCacheEntry entry )
   {
   }

   /**
    * Moves source to dest, replacing any existing dest and creating dest's parent directories.
    * Falls back to a byte copy when the rename fails, then deletes the source. Returns whether
    * dest exists afterwards, not whether the copy was complete.
    */
   protected boolean moveFileTo( File source, File dest ) throws IOException
   {
      // Make a separate File object for the source before renaming it.
      File sourceCopy = new File( source.toString() );
      
      // An existing destination is deleted first because renameTo may refuse to overwrite a file
      // on some platforms.
      if ( dest.exists() )
      {
         // attempt to delete the old file
         boolean retVal = dest.delete();
         if ( !retVal )
         {
            // attempting to hammer on a destination that we cannot delete is not
            // good
            throw new IOException( "Could not delete " + dest );
         }
      }
      // Throws a NullPointerException if dest has no parent directory.
      dest.getParentFile().mkdirs();
      
      // attempt a move -- which is hard to verify, so just attempt
      // and if it fails, copy instead
      if ( !sourceCopy.renameTo( dest ) )
      {
         System.err.println(  "MOMCThumbnailCacheZone.moveFileTo(): Move failed.  Copying instead from " + source + " to " + dest );
         // move failed, copy file
         byte[] buffer = new byte[ 16384 ];
         
         FileOutputStream outStream = null;
         FileInputStream inStream = null;
         
         try
         {
            outStream = new FileOutputStream( dest );
            inStream = new FileInputStream( source );
            
            int numRead = 0;
            // read returns -1 at end of stream, which ends the loop; a return of 0 writes nothing
            // and reads again.
            do
            {
               numRead = inStream.read( buffer );
               if ( 0 < numRead )
               {
                  // flush to the output stream
                  outStream.write( buffer, 0, numRead );
               }
            } while ( 0 <= numRead );
            
            // Done with the copy.  Close the input stream.
            inStream.close();
            // The field is nulled after an explicit close so the finally block does not close it a
            // second time; on an exception, finally closes whatever is still open.
            inStream = null;

            // close the output stream
            outStream.close();
            outStream = null;
            
            // attempt to delete the current file
            source.delete();
         }
         finally
         {
            if ( null != inStream )
            {
               inStream.close();
            }
            if ( null != outStream )
            {
               outStream.close();
            }
         }
      }
      
      return dest.exists();      
   }
   
   /**
    * Releases one reference taken by acquireLockForEntry. At zero the lock is removed from the
    * map, and the next acquire creates a fresh one.
    */
   protected void returnLockForEntry( MOMCThumbnailCacheEntry entry, EntryLock lockForEntry )
   {
      synchronized( lockForEntry )
      {
         --lockForEntry.refCount;
         if ( 0 >= lockForEntry.refCount )
         {
            // because the refcount is at zero, none should have a lock on this
            // entry -- therefore prune it.
            synchronized( _downloadLocksByEntry )
            {
               if ( _downloadLocksByEntry.get( entry ) == lockForEntry )
               {
                  _downloadLocksByEntry.remove( entry );
               }
            }
         }
      }
   }

   /**
    * Creates a new instance of MOMCThumbnailCacheZone
    * 
    * @param urlNormalizer The normalizer for converting actions to URLs.
    * @param getDataProcessor The object for handling downloads.
    * @param priorZone The prior zone in which to search for thumbnails.  Can be
    *    null.
    * @param zoneDir The directory in which to operate.
    */
   public MOMCThumbnailCacheZone( MOMCUrlNormalizerApi urlNormalizer, MOMCGetApi getDataProcessor, MOMCThumbnailCacheZone priorZone, File zoneDir )
   {
      _urlNormalizer = urlNormalizer;
      _getDataProcessor = getDataProcessor;
      _priorZone = priorZone;
      _zoneDir = zoneDir;
      // The directory is created eagerly so later file checks and writes in this zone have a root;
      // the result of mkdirs is not checked.
      if ( !_zoneDir.exists() )
      {
         _zoneDir.mkdirs();
      }
   }
   
   /**
    * Retrieves the prior zone from the cache.
    * 
    * @return The prior zone.  Can be null if no prior zone exists.
    */
   public MOMCThumbnailCacheZone getPriorZone()
   {
      return _priorZone;
   }
   
   /**
    * Retrieves the directory in which this zone operates.
    * 
    * @return The directory in which this zone operates.
    */
   public File getZoneDirectory()
   {
      return _zoneDir;
   }
   
   /**
    * Transfers an entry to a sibling zone.
    * 
    * @param entry The entry being moved.
    * @param zone The target zone in which to move the entry.
    * @return true iff the file was moved.
    */
   public synchronized boolean transferEntryToZone( MOMCThumbnailCacheEntry entry, MOMCThumbnailCacheZone zone )
   {
      if ( null == entry )
      {
         return false;
      }

      if ( null == zone )
      {
         throw new AssertionError( "Cannot transfer to a null zone." );
      }
      
      // The target zone's lock is acquired outside the try, so the finally only returns a lock
      // that was actually obtained.
      EntryLock lockForEntry = zone.acquireLockForEntry( entry );
      try
      {
         synchronized( lockForEntry )
         {
            File fromZoneDir = getZoneDirectory();
            File toZoneDir = zone.getZoneDirectory();

            File mdSubpath = entry.getMetadataSubpath();
            File thumbSubpath = entry.getThumbSubpath();
            File mdFile = new File( fromZoneDir, mdSubpath.toString() );
            File thumbFile = new File( fromZoneDir, thumbSubpath.toString() );

            // An entry is only transferable when both files are present; a half entry is left
            // untouched here.
            if ( mdFile.exists() && thumbFile.exists() )
            {
               boolean didMoveMdFile = false;
               boolean didMoveThumbFile = false;

               // forget the things that this zone knows about
               accountForRemovalOfEntry( entry );

               File newMdFilePath = new File( toZoneDir, mdSubpath.toString() );
               try
               {
                  didMoveMdFile = moveFileTo( mdFile, newMdFilePath );
               }
               catch( IOException e )
               {
                  e.printStackTrace();
               }
               if ( !didMoveMdFile )
               {
                  System.err.println( "MOMCThumbnailCacheZone.transferEntryToZone(): failed to move " + mdFile + " to " + newMdFilePath );
               }

               File newThumbFilePath = new File( toZoneDir, thumbSubpath.toString() );
               try
               {
                  didMoveThumbFile = moveFileTo( thumbFile, newThumbFilePath );
               }
               catch( IOException e )
               {
                  e.printStackTrace();
               }
               if ( !didMoveThumbFile )
               {
                  System.err.println( "MOMCThumbnailCacheZone.transferEntryToZone(): failed to move " + thumbFile + " to " + newThumbFilePath );
               }

               // Both files must have moved before the target zone accepts the entry; a partial
               // move is treated as a failure.
               if ( didMoveMdFile && didMoveThumbFile )
               {
                  // now add it to the argument zone and report success
                  zone.addEntry( entry );
                  return true;
               }

               // failed - so delete files to make sure a later op will cause
               // a plunge into the network.
               mdFile.delete();
               // After a failed move, whatever remains in this zone is deleted so the next lookup
               // does not find a half entry and downloads again.
               thumbFile.delete();
            }
            
         } // sync lockForEntry
      }
      finally
      {
         zone.returnLockForEntry( entry, lockForEntry );
      }

      return false;
   }
   
   /**
    * Adds an entry to this cache zone.
    * 
    * @param entry The entry to add to this cache zone.
    */
   public synchronized void addEntry( MOMCThumbnailCacheEntry entry )
   {
      if ( null == entry )
      {
         return;
      }
      
      File zoneDir = getZoneDirectory();
      File thumbPath = new File( zoneDir, entry.getThumbSubpath().toString() );
      if ( thumbPath.exists() )
      {
         try
         {
            entry.save( zoneDir );
            accountForAdditionOfEntry( entry );
         }
         catch( IOException ioe )
         {
            // save failed.  Delete the thumbnail as well, because otherwise
            // it would look like we have the thumbnail without its metadata.
            thumbPath.delete();
            ioe.printStackTrace();
         }
      }
   }
   
   /**
    * Downloads a single thumbnail cache entry without invoking any reporting
    * invocations.
    * 
    * @return The downloaded entry or null if the downloading failed.
    * @throws MOMCConnectionException if there is a problem in the connection.
    */
   public MOMCThumbnailCacheEntry downloadCacheEntry( final long cimageid, int bitflags, int revcount, String rawpath ) throws MOMCConnectionException
   {
      MOMCThumbnailCacheEntry entry = new MOMCThumbnailCacheEntry( cimageid, bitflags, revcount, rawpath );
      
      EntryLock lockForEntry = acquireLockForEntry( entry );
      
      try
      {
         synchronized( lockForEntry )
         {
            File zoneDir = getZoneDirectory();
            File mdFile = new File( zoneDir, entry.getMetadataSubpath().toString() );
            // An existing metadata file means another thread already finished this download while
            // this one waited on the lock.
            if ( mdFile.exists() )
            {
               // someone beat us to this entry -- return it.
               return entry;
            }
            
            File thumbFile = new File( zoneDir, entry.getThumbSubpath().toString() );
            
            File parent = thumbFile.getParentFile();
            if ( ( null != parent ) && !parent.exists() )
            {
               parent.mkdirs();
            }
            
            // Opening the stream creates or truncates the thumbnail file before any bytes arrive.
            OutputStream outStream = new BufferedOutputStream( new FileOutputStream( thumbFile ) );
            try
            {
               final OutputStream outStreamForInner = outStream;
               String url = getThumbUrlForEntry( entry );
               
               System.err.println( "MOMCThumbnailCacheZone.downloadCacheEntry(): downloading " + cimageid + " from " + url + " to " + thumbFile );
               
               // Each filled block of the response is written straight to the file as it arrives.
               _getDataProcessor.performConcurrentGet( this, url, new MOMCAbstractHttpReceiveBlockContent()
                     {
                        public void bufferWasFilledInRange( int startOffset, int amountWritten, long amountRemaining ) throws IOException
                        {
                           // flush for the offset
                           outStreamForInner.write( super.getBuffer(), startOffset, amountWritten );
                        }

                     } );
               
               // no problem?  Write out a breadcrumb
               entry.save( zoneDir );
            }
            finally
            {
               // The stream is closed even on failure; the outer catch then deletes the partial
               // files.
               outStream.close();
            }
         }
         
         // now let the accounting know that we added this entry
         accountForAdditionOfEntry( entry );

         return entry;
      }
      catch( IOException ioe )
      {
         ioe.printStackTrace();
         // hose the entry
         entry.delete( getZoneDirectory() );
         return null;
      }
      finally
      {
         // release the lock
         returnLockForEntry( entry, lockForEntry );
      }
   }
   
   
   /**
    * Deletes an entry from this cache zone.
    * 
    * @param entry The entry to delete.
    */
   public synchronized void deleteEntry( MOMCThumbnailCacheEntry entry )
   {
      if ( null == entry )
      {
         return;
      }
      // pass the knowledge to the accounting layer
      accountForRemovalOfEntry( entry );
      entry.delete( getZoneDirectory() );
   }
   
   /**
    * Queries the contents of this cache for the most appropriate thumbnail.
    * 
    * @param cimageid The ID of the image.
    * @param bitflags The properties of the image entry for thumbnails -- flipped,
    *    rotated, square, evenblurrier, etc.
    * @param requestedRevNumber The revision number of the image.  This is not
    *    necessarily the revision number of the image.
    * @param rawpath The optional path for the thumbnail image.  This will allow
    *    the fetched thumbnail for the record to match that which is expected by
    *    the user on non-TOC views.
    * @return The best entry that was available.  null if nothing is available.
    */
   public synchronized MOMCThumbnailCacheEntry getCacheEntry( long cimageid, int bitflags, int requestedRevNumber, String rawPath )
   {
      MOMCThumbnailCacheEntry entry = new MOMCThumbnailCacheEntry( cimageid, bitflags, requestedRevNumber, rawPath );
      
      EntryLock lockForEntry = acquireLockForEntry( entry );
      
      try
      {
         synchronized( lockForEntry )
         {
            File zoneDir = getZoneDirectory();
            
            File mdSubpath = entry.getMetadataSubpath();
            File thumbSubpath = entry.getThumbSubpath();
            
            File mdFullPath = new File( zoneDir, mdSubpath.toString() );
            
            // The metadata file may be pointing to a different entry.  If
            // so, it is a case for losing both the thumb and the metadata.
            if ( mdFullPath.exists() )
            {
               try
               {
                  // load from disk
                  MOMCThumbnailCacheEntry existingEntry = new MOMCThumbnailCacheEntry( zoneDir, mdSubpath );
                  // Two different entries can map to the same metadata subpath, so the stored
                  // record is compared with the requested one before it is trusted.
                  if ( !existingEntry.equals( entry ) )
                  {
                     // The entry that we read from disk doesn't match the one
                     // for which we're searching.  Chuck the entry -- it may be stale.
                     deleteEntry( existingEntry );
                  }
                  else
                  {
                     // it's a fine entry -- now check for the thumbnail file
                     File cachedThumb = new File( zoneDir, thumbSubpath.toString() );
                     // Metadata without its thumbnail falls through to the prior-zone search
                     // instead of returning.
                     if ( cachedThumb.exists() )
                     {
                        // all is good -- return this one
                        return entry;
                     }
                  }
               }
               catch( IOException ioe )
               {
                  // log the error and drop down to handling the prior zone
                  ioe.printStackTrace();
               }
            }
            
            MOMCThumbnailCacheZone priorZone = getPriorZone();
            if ( null != priorZone )
            {
               // The prior zone takes its own lock on an equal entry key in its own map, so
               // holding this zone's lock here does not block it.
               MOMCThumbnailCacheEntry priorZoneEntry = priorZone.getCacheEntry( cimageid, bitflags, requestedRevNumber, rawPath );
               if ( null != priorZoneEntry )
               {
                  // move it
                  if ( priorZone.transferEntryToZone( priorZoneEntry, this ) )
                  {
                     // it moved successfully - return the entry
                     return priorZoneEntry;
                  }
                  else
                  {
                     // May have skipped the transfer, so delete from the prior as well
                     priorZone.deleteEntry( priorZoneEntry );
                  }
               }
            }
         }
      }
      finally
      {
         returnLockForEntry( entry, lockForEntry );
      }
      
      return null;
   }
   
   
   private String getThumbUrlForEntry( MOMCThumbnailCacheEntry entry )
   {
      // from the zero-based subpath, create a path that can be understood by
      // the web server.
      return _urlNormalizer.getActionPath( MOMCThumbnailUtils.createThumbUrlForSubpath( entry.getThumbSubpath() ) );
   }
   
}
