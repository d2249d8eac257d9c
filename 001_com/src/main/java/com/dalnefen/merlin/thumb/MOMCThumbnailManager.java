package com.dalnefen.merlin.thumb;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCThumbnailEvent;
import com.dalnefen.merlin.core.MOMCThumbnailListenerInterface;
import com.dalnefen.merlin.core.MOMCThumbnailManagerInterface;
import com.dalnefen.util.MOThreadPool;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * Manages thumbnails within the system.  Thumbnails are managed with a simple
 * cache based on image id and image flip orientation.
 */
public class MOMCThumbnailManager implements MOMCThumbnailManagerInterface
{
   /**
    * Listener list used for communicating back to the players.
    * @link aggregationByValue 
    * @directed 
    */
   private EventListenerList _eventListenerList = new EventListenerList();
   
   /**
    * Once set, listener changes and new requests are ignored.
    */
   private volatile boolean _isDisposed = false;
   
   /**
    * Whether the manager is currently performing a request or not.
    * 
    */
   private volatile boolean _isPerformingOperation;

   /**
    * Whether a request for cancellation was set.
    * 
    */
   private volatile boolean _shouldCancel;

   /** The object that maps from records to thumb URLs. 
     * @link aggregationByValue 
     * @clientCardinality 1
     * @directed 
     * @associates <{com.dalnefen.merlin.thumb.MOMCThumbnailLookupInterface}>*/
   private MOMCThumbnailLookupInterface _thumbLookup;
   
   /** The object used for instantiating the scheduler task -- a background
    * thread responsible for asynchronously getting thumbnails. 
     * @link aggregationByValue 
     * @directed 
     * @supplierCardinality 1 */
   private SchedulerTask _scheduler;

   /** The maximum number of threads running at any one time. */
   public static final int MAX_FETCH_THREADS = 16;
   
   /** The system property used for specifying how many simultaneous fetch 
    * threads should be running at any one time.  
    */
   public static final String MAX_FETCH_THREADS_PROP = "merlin.numThumbRequestThreads";
   
   public MOMCThumbnailManager(MOMCThumbnailLookupInterface thumbLookup)
   {
	   _thumbLookup = thumbLookup;
   }
   
   /**
    * Stops the background scheduler. getScheduler would still start a new one on demand, but
    * requestThumbnailForRecord returns early once the manager is disposed.
    */
   public void dispose()
   {
      _isDisposed = true;
      synchronized(this)
      {
         if ( null != _scheduler )
         {
            _scheduler.stop();
            _scheduler = null;
         }
      }
   }

   /**
    * Whether the manager is currently performing a request or not.
    * 
    * @return boolean
    */
   public synchronized boolean isPerformingOperation()
   {
      return _isPerformingOperation;
   }
   
   /**
    * Whether cancellation of the current operation was requested.
    */
   public synchronized boolean shouldCancel()
   {
      return _shouldCancel;
   }
   
   /**
    * Requests during processing to cancel.
    */
   public synchronized void cancelOperation()
   {
      _shouldCancel = true;
   }
   
   /**
    * Add a listener to the set of listeners that will receive a 
    * MOMCThumbnailEvent from events fired by the manager.
    * 
    * @param listener The listener to receive thumbnailing events fired by this object.
    */
   public void addThumbnailListener(MOMCThumbnailListenerInterface listener)
   {
      if ( _isDisposed )
      {
         return;
      }
      
      synchronized( _eventListenerList )
      {
         _eventListenerList.add( MOMCThumbnailListenerInterface.class, listener );
      }
   }
   
   /**
    * Removes the listener from the list of listeners that will receive a 
    * MOMCThumbnailEvent from events fired by the manager.
    * 
    * @param listener The listener to remove from thumbnailing events fired by
    * this object.
    */
	  public void removeThumbnailListener(MOMCThumbnailListenerInterface listener)
	  {
	      if ( _isDisposed )
	      {
	         return;
	      }

		  synchronized( _eventListenerList )
      {
			  _eventListenerList.remove( MOMCThumbnailListenerInterface.class, listener );
      }
	  }
	  
	  /**
	   * Requests a thumbnail for a record.  
	   * 
	   * @param record The record whose thumbnail is requested.
	   */
	  public void requestThumbnailForRecord( Object requester, MOMCRecordInterface record, String rawPath )
	  {
         if ( _isDisposed )
         {
            return;
         }
         // Each request becomes a task that runs later on a pooled thread; results arrive only
         // through listener events.
         scheduleThumbnailRequest( new ThumbnailFetchTask( this, _thumbLookup, _eventListenerList, requester, record, rawPath ) );
	  }

	  /**
	   * Requests thumbnails be rotated for a set of records.  
	   * 
	   * @param recordSet The set of records whose thumbnails will be rotated.
	   * @param rotCode A code representing the amount to rotate.
	   * @throws MOMCConnectionException if there is a problem in establishing a
	   *    connection to the server.
	   */
	  public void rotateThumbnailsForRecords(Set recordSet, int rotCode)
	  	throws MOMCConnectionException, MOMCCanceledException
	  {
         if ( _isDisposed )
         {
            return;
         }

         throw new UnsupportedOperationException( "The rotateThumbnailsForRecords() method is not implemented." );
	  }

	  protected static class ThumbnailFetchTask
	     implements Runnable
	  {
	     private EventListenerList _eventListenerList;
	     private MOMCThumbnailLookupInterface _thumbLookup;
	     private String _rawPath;
	     private MOMCRecordInterface _record;
	     private Object _requester;
	     /**
	      * The manager is held weakly so queued tasks do not keep it alive; events may therefore
	      * carry a null source.
	      */
	     private WeakReference<MOMCThumbnailManager> _thumbMgrRef;
	     
	     public ThumbnailFetchTask( MOMCThumbnailManager thumbManager, MOMCThumbnailLookupInterface thumbLookup, EventListenerList eventListenerList, Object requester, MOMCRecordInterface record, String rawPath )
	     {
	        _thumbLookup = thumbLookup;
	        _eventListenerList = eventListenerList;
	        _requester = requester;
	        _record = record;
	        _rawPath = rawPath;
	        _thumbMgrRef = new WeakReference<MOMCThumbnailManager>( thumbManager );
	     }
	     
	     /**
	      * Returns the requested record.
	      * 
	      * @return MOMCRecordInterface
	      */
	     public MOMCRecordInterface getRecord()
	     {
	        return _record;
	     }
	     
	     /**
	      * Returns the requested raw path.
	      * 
	      * @return String
	      */
	     public String getRawPath()
	     {
	        return _rawPath;
	     }
	     
	     /**
	      * Reports whether the thumbnail is already cached locally, so the scheduler can serve
	      * cached thumbnails before ones that need the network. A record lacking bitflags or
	      * revcount is never ready.
	      */
	     public boolean isThumbnailReadyImmediately() throws MOMCInvalidFieldException
	     {
	        Number bitflags = (Number) _record.valueForField( MOMCThumbnailManager.BITFLAGS_FIELD );
	        Number revcount = (Number) _record.valueForField( MOMCThumbnailManager.REVCOUNT_FIELD );
	        if ( ( null == bitflags ) || ( null == revcount ) )
	        {
	           return false;
	        }
	        
	        return _thumbLookup.isThumbnailReady( _record, bitflags.intValue(), revcount.intValue(), _rawPath );
	     }
	     
	     /**
	      * Every outcome fires exactly one event, available or failed. A record missing bitflags
	      * or revcount fails without a lookup.
	      */
	     public void run()
	     {
	        try
	        {
	           Number bitflags = (Number) _record.valueForField( MOMCThumbnailManager.BITFLAGS_FIELD );
	           Number revcount = (Number) _record.valueForField( MOMCThumbnailManager.REVCOUNT_FIELD );
	           URL url = null;
	           if ( ( null != revcount ) && ( null != bitflags ) )
	           {
	        	   url = _thumbLookup.getThumbnailUrl( _record, bitflags.intValue(), revcount.intValue(), _rawPath );
	        	   fireThumbnailIsAvailable(url);
	           }
	           else
	           {
	        	   fireThumbnailFailedToLoad();
	           }
	        }
	        catch( MOMCConnectionException ce )
	        {
	           fireThumbnailFailedToLoad();
	        }
	        catch( Throwable t )
	        {
	           // absorb
	           fireThumbnailFailedToLoad();
	           t.printStackTrace();
	        }
	     }
	     
	     /**
	      * Listeners are copied under the lock and then called without it, so a listener may add
	      * or remove listeners without deadlocking. The calls happen on the fetch thread, not the
	      * Swing event thread.
	      */
	     private void dispatchEvent( MOMCThumbnailEvent event )
	     {
	        MOMCThumbnailListenerInterface[] listeners;
	        synchronized( _eventListenerList )
	        {
	           listeners = _eventListenerList.getListeners( MOMCThumbnailListenerInterface.class );
	        }
	    	  
	        Runnable dispatchTask = new Runnable()
	        {
	          public void run()
	          {
	             int eventId = event.getID();
	             for( MOMCThumbnailListenerInterface l : listeners )
	             {
	                switch( eventId )
	                {
	                   case MOMCThumbnailEvent.THUMBNAIL_LOADED_ID:
	                      l.thumbnailIsAvailable( event );
	                      break;
	                   case MOMCThumbnailEvent.THUMBNAIL_LOAD_FAILED_ID:
	                      l.thumbnailFailedToLoad( event );
	                      break;
	                   default:
	                      break;
	                }
	             }
	          }
	        };
	        // dispatch on the current thread
	        dispatchTask.run();
	     }

	     private void fireThumbnailIsAvailable(URL thumbUrl)
	     {
	        synchronized( _eventListenerList )
	        {
	           // With no listeners, no event object is built at all.
	           if ( _eventListenerList.getListenerCount() <= 0 )
	           {
	              return;
	           }
	        }
	        dispatchEvent( new MOMCThumbnailEvent(_thumbMgrRef.get(), _requester, MOMCThumbnailEvent.THUMBNAIL_LOADED_ID, _record, thumbUrl, _rawPath ) );
	     }

	     private void fireThumbnailFailedToLoad()
	     {
	        synchronized( _eventListenerList )
	        {
	           if ( _eventListenerList.getListenerCount() <= 0 )
	           {
	              return;
	           }
	        }
	        
	        dispatchEvent( new MOMCThumbnailEvent( _thumbMgrRef.get(), _requester, MOMCThumbnailEvent.THUMBNAIL_LOAD_FAILED_ID, _record, null, _rawPath ) );
	     }
	  }
	  
	  protected static class SchedulerTask implements Runnable
	  {
	     private List<ThumbnailFetchTask> _fetchQueue = new LinkedList<ThumbnailFetchTask>();
	     private int _maxThreads = MAX_FETCH_THREADS;
	     private LinkedList<Runnable> _runningTasks = new LinkedList<Runnable>();
	     private volatile boolean _shouldRun = true;
	     
	     private static class _FetchTaskRunner
	        implements Runnable
	     {
	        private Runnable _fetchTask;
	        private List<Runnable> _runningTasks;
	        
	        public _FetchTaskRunner( Runnable fetchTask, List<Runnable> runningTasks )
	        {
	           _fetchTask = fetchTask;
	           _runningTasks = runningTasks;
	           // The runner registers itself in the constructor, which the scheduler calls while
	           // holding the _runningTasks monitor, so the count is already raised before the
	           // pooled thread starts.
	           _runningTasks.add( this );
	        }
	        
	        public void run()
	        {
	           try
	           {
	              _fetchTask.run();
	           }
	           finally
	           {
	              synchronized( _runningTasks )
	              {
		              // in all cases, remove the task and notify that something is finished
	                 _runningTasks.remove( this );
		              // Wakes the scheduler if it is waiting for a free slot.
		              _runningTasks.notify();
	              }
	           }
	        }
	     }
	     
	     public SchedulerTask( MOMCThumbnailLookupInterface thumbLookup )
	     {
	        String maxThreadsVal = System.getProperty( MAX_FETCH_THREADS_PROP, null );
	        try
	        {
	           // An empty or missing property keeps the default of 16. A non-numeric value is
	           // logged and also keeps the default. Zero or a negative value is accepted, and then
	           // no task is ever started.
	           _maxThreads = (null != maxThreadsVal) && (!maxThreadsVal.isEmpty()) ? Integer.valueOf( maxThreadsVal ) : _maxThreads;
	        }
	        catch( Throwable t )
	        {
	           t.printStackTrace();
	        }
	     }
	     
	     public void scheduleTask( ThumbnailFetchTask task )
	     {
	        if ( null == task )
	        {
	           return;
	        }
	        // The queue monitor is what getNextFetchTask waits on; the notify on this object has
	        // no waiter among the shown code.
	        synchronized( _fetchQueue )
	        {
	           _fetchQueue.add( task );
	           _fetchQueue.notifyAll();
	        }
	        synchronized( this )
	        {
	           notifyAll();
	        }
	     }
	     
	     public boolean isRunning()
	     {
	        return _shouldRun;
	     }
	     
	     /**
	      * Wakes both wait points so run can observe the flag and exit. Tasks still queued are
	      * dropped.
	      */
	     public void stop()
	     {
	        _shouldRun = false;
	        synchronized( _runningTasks )
	        {
	           _runningTasks.notifyAll();
	        }
	        synchronized( _fetchQueue )
	        {
	           _fetchQueue.notifyAll();
	        }
	     }

	     public void run()
	     {
	        try
	        {
	           while( _shouldRun )
	           {
	              ThumbnailFetchTask fetchTask = getNextFetchTask();
	              if ( null != fetchTask )
	              {
	                 synchronized( _runningTasks )
	                 {
	                    // Blocks until fewer than _maxThreads runners are active. The fetch task
	                    // has already been taken from the queue, so it is lost if the scheduler
	                    // stops during this wait.
	                    while( _shouldRun && ( _runningTasks.size() >= _maxThreads ) )
	                    {
	                       _runningTasks.wait();
	                    }
	                    if ( _shouldRun )
	                    {
	                       // we haven't expired -- schedule this task
	                       Runnable task = new _FetchTaskRunner( fetchTask, _runningTasks );
	                       MOThreadPool.sharedThreadPool().start( task );
	                    }
	                 }
	              }
	           }
	        }
	        catch( Throwable t )
	        {
	           t.printStackTrace();
	        }
	        finally
	        {
	           // Expire the scheduler if any exception has occurred.
	           _shouldRun = false;
	        }
	     }
	     
	     /**
	      * Prefers the first queued task whose thumbnail is already cached, then falls back to the
	      * oldest task. Returns null when the queue stays empty and the scheduler has stopped.
	      * Checks readiness without holding the queue lock, so a snapshot of the queue is used.
	      */
	     private ThumbnailFetchTask getNextFetchTask() throws MOMCInvalidFieldException
	     {
	        try
	        {
	           // Walk through the queue trying to find the first thumbnail that is ready,
	           // or the first one that is not
	           ThumbnailFetchTask[] fetchTasks = null;
	           synchronized( _fetchQueue )
	           {
	              while( ( 0 == _fetchQueue.size() ) && _shouldRun )
	              {
	                 // The one-second timeout rechecks _shouldRun even if a notify is missed.
	                 _fetchQueue.wait( 1000 );
	              }
	              fetchTasks = _fetchQueue.toArray( new ThumbnailFetchTask[ _fetchQueue.size() ] );
	           }
	           
	           for( ThumbnailFetchTask curTask : fetchTasks )
	           {
	              boolean isReady = false;
	              try
	              {
	                 isReady = curTask.isThumbnailReadyImmediately();
	              }
	              catch( Exception e )
	              {
	                 // an unreadable record counts as not ready; its run reports the failure
	                 e.printStackTrace();
	              }
	              if ( isReady )
	              {
	                 synchronized( _fetchQueue )
	                 {
	                    _fetchQueue.remove( curTask );
	                    return curTask;
	                 }
	              }
	           }
	           
	           // Tasks added after the snapshot wait for the next call.
	           if ( fetchTasks.length > 0 )
	           {
	              // return the first one, because none were ready
	              ThumbnailFetchTask task = fetchTasks[ 0 ];
	              synchronized( _fetchQueue )
	              {
	                 _fetchQueue.remove( task );
	              }
	              return task;
	           }
	        }
	        catch( InterruptedException ie )
	        {
	           // Log the error
	           ie.printStackTrace();
	        }
	        
	        return null;
	     }
	  }

	  /* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
	
	protected void scheduleThumbnailRequest( ThumbnailFetchTask request )
	{
	   SchedulerTask scheduler = getScheduler();
	   scheduler.scheduleTask( request );
	}

	/**
	 * A scheduler that stopped after an exception is replaced by a new one on its own daemon
	 * thread. The nested synchronized block is redundant with the method's own monitor.
	 */
	protected synchronized SchedulerTask getScheduler()
	{
		synchronized (this) {
		   if ( ( null == _scheduler ) || !_scheduler.isRunning() )
		   {
			   _scheduler = new SchedulerTask( _thumbLookup );
			   Thread t = new Thread( _scheduler, _scheduler.getClass().getName() );
			   // A daemon thread, so a running scheduler does not keep the JVM alive.
			   t.setDaemon(true);
			   t.start();
		   }
		   return _scheduler;
		}
	}

	private static final String BITFLAGS_FIELD = "bitflags";

   public static final String REVCOUNT_FIELD = "revcount";
}
