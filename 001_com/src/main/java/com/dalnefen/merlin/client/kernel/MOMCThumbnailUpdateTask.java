package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCThumbnailCache;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MORunnable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * The <i>MOMCThumbnailUpdateTask</i> class extends the <i>MORunnable</i>
 * class to provide a framework for updating a collection of records
 * associated with a given record cache. This is the base class for
 * processing thumbnail updates on a collection of records.
 */

public class MOMCThumbnailUpdateTask
  extends MORunnable
  implements MOMCNotificationConstants
{

  /**
   * Constructor
   */
  public MOMCThumbnailUpdateTask(MOUIRealm uiRealm, MOMCFetchedRecordCache recordCache, Set records)
  {
    _realm = uiRealm;
    _recordCache = recordCache;
    _records = records;
  }

  public MOUIRealm uiRealm()
    { return(_realm); }

  public MOMCFetchedRecordCache getRecordCache()
    { return(_recordCache); }

  public Set getRecords()
    { return(_records); }

  public void doWork() throws Exception
  {
    // Remove the thumbnails from the thumbnail cache
    MOMCThumbnailCache thumbCache = getRecordCache().thumbnailCache();

    Iterator iter = _records.iterator();

    while (iter.hasNext())
    {
      MOMCRecordInterface rec = (MOMCRecordInterface)iter.next();
      // Cached thumbnails are dropped so that the next display fetches the updated images.
      thumbCache.clearThumbnailForRecord(rec);
    }

    // Revalidate the database cache and wait for fetching to complete

    MOMCDatabaseCacheInterface dbCache = getRecordCache().databaseCache();
    dbCache.revalidate();
    // This blocks the worker thread until fetching ends, so the notification is posted only once
    // fresh data is available.
    dbCache.waitForFetchingToComplete();

    // Post notifications on the main thread to update the UI

    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
        { notifyRecordsDidChange(_records); }
    });
  }

  //
  // MORunnable Overrides
  //

  /**
   * Invokes doWork() while this runnable is running. Any failure is
   * printed and posted as a general error notification.
   */
  public void run()
  {
    try
    {
      // A runnable that is no longer running skips the work entirely.
      if (isRunning())
        doWork();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      MOUIRealm uiRealm = uiRealm();
      // The realm serves as both the sender and the target of the error notification. The message
      // can be null for exceptions that have no message.
      MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, t.getMessage());
    }
  }

  //
  // Protected instance methods
  //

  /**
   * Posts a "records did change" notification for the given records
   * through the realm's notification manager.
   */
  protected void notifyRecordsDidChange(Collection records)
  {
    HashMap info = new HashMap();
    MOUIRealm realm = uiRealm();
    // Listeners read the realm under "target" and the changed records under "object".
    info.put("target", realm);
    info.put("object", records);
    realm.notificationManager().postNotification(new MONotification(this, "recordsDidChange", info));
  }

  //
  // Private instance methods
  //

  private MOUIRealm _realm;
  private MOMCFetchedRecordCache _recordCache;
  private Set _records;

}
