/*
 * Wraps a native movie handle so that each do* native call runs as a task on a
 * MONativeTaskDispatcher, with the calling thread blocked in queueTaskAndWait until the task
 * finishes. A constructor stores the source, queues a creation task that fills in the native
 * reference through setNativeRef, and throws if that reference is still zero. Getters copy the
 * reference on the caller's thread, hand it to a Runnable, and return what the task wrote into a
 * small array. Subclasses supply the do* calls and the delete task; finalize queues that delete
 * task and then releases the dispatcher.
 */
package com.dalnefen.media.impl;

import com.dalnefen.media.MOMediaException;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public abstract class MOAbstractNativeMovie 
  implements MONativeMovieInterface {

    public MOAbstractNativeMovie ( File movieFile ) throws IOException, MOMediaException {
      // The source is stored first, then the creation task runs on the dispatcher thread and sets
      // the reference; a zero reference afterwards means the native side could not open the movie.
      _init( movieFile );
      getTaskDispatcher().queueTaskAndWait( new CreateMovieFromFileTask( movieFile ));

      // See if we were able to create the movie
      if (getNativeRef() == 0) {
        throw new MOMediaException(
            "Could not create a movie using the given file: " + movieFile );
      }      

    } // MOAbstractNativeMovie(File)

    public MOAbstractNativeMovie ( URL movieUrl ) throws IOException, MOMediaException {
      _init( movieUrl );
      getTaskDispatcher().queueTaskAndWait( new CreateMovieFromUrlTask( movieUrl ));

      // See if we were able to create the movie
      if (getNativeRef() == 0) {
        throw new MOMediaException(
            "Could not create a movie using the given URL: " + movieUrl );
      }      
      
    } // MOAbstractNativeMovie(URL)


    public Object getMovieSource() {
      return _movieSource;
    }

    public long getNativeRef() {
      return _movieRef;
    }

    public boolean isFrameScrubbable() {
      return _isFrameScrubbable;
    }

    public void setFrameScrubbable(boolean isScrubbable) {
      _isFrameScrubbable = isScrubbable;
    }

    /**
     * Only the cached duration is cleared, so the next getDuration queues a native query again.
     */
    public void clearCaches() {
      _duration = null;
    }

    public Rectangle getNaturalBoundsRect() {
      // The task fills this in the order x, y, width, height; it stays all zeros if
      // doGetNaturalBounds writes nothing.
      final int [] bounds = {0, 0, 0, 0};
      // The reference is read on the calling thread and captured here, because an anonymous
      // Runnable can only use final locals.
      final long movieRef = getNativeRef();
      Runnable task = new Runnable() {
        public void run() {
          doGetNaturalBounds( movieRef, bounds );
        }
      };
      getTaskDispatcher().queueTaskAndWait( task );

      return new Rectangle( bounds[0], bounds[1], bounds[2], bounds[3] );
    } // getNaturalBoundsRect()

    public void setNaturalBoundsRect( Rectangle bounds ) {

      // A null bounds throws NullPointerException here, before any task is queued.
      final int [] boundsArray = {bounds.x, bounds.y, bounds.width, bounds.height};
      final long movieRef = getNativeRef();
      Runnable task = new Runnable() {
        public void run() {
          doSetNaturalBounds( movieRef, boundsArray );
        }
      };
      getTaskDispatcher().queueTaskAndWait( task );

    }

    public float getRate() {

      // A one-element array carries the result out of the Runnable, which cannot assign a local of
      // this method.
      final float [] outArray = {0};
      final long movieRef = getNativeRef();

      Runnable task = new Runnable() {
        public void run() {
          outArray[0] = doGetPlayRate( movieRef );
        }
      };
      getTaskDispatcher().queueTaskAndWait( task );

      return outArray[0];
    } // getRate()

    public double getTime() {

      final double [] outArray = {0};
      final long movieRef = getNativeRef();

      Runnable task = new Runnable() {
        public void run() {
          outArray[0] = doGetPlayTime( movieRef );
        }
      };
      getTaskDispatcher().queueTaskAndWait( task );

      return outArray[0];
    } // getTime()

    public double getDuration() {
      // The first answer is cached; no task is queued again until clearCaches resets _duration to
      // null.
      if (_duration != null) {
        return _duration.doubleValue();
      }

      final double [] outArray = {0};
      final long movieRef = getNativeRef();

      Runnable task = new Runnable() {
        public void run() {
          // doGetDuration returns a float, which is widened to double when stored.
          outArray[0] = doGetDuration( movieRef );
        }
      };
      getTaskDispatcher().queueTaskAndWait( task );

      _duration = new Double( outArray[0] );
      return _duration.doubleValue();
    } // getDuration()


    /** Returns the string form of the movie source.
     */
    public String toString() {
      return _movieSource.toString();
    }

    /** Access to native Quicktime */
    protected abstract long doCreateMovieFromFile(String pathStr);
    protected abstract long doCreateMovieFromUrl(String urlStr);
    protected abstract float doGetDuration(long movieRef);
    protected abstract float doGetPlayRate(long movieRef);
    protected abstract float doGetPlayTime(long movieRef);
    protected abstract boolean doGetNaturalBounds(long movieRef, int[] boundsArray);
    protected abstract void doSetNaturalBounds(long movieRef, int[] boundsArray);


    protected class CreateMovieFromFileTask implements Runnable {
      private File _movieFile;

      public CreateMovieFromFileTask( File movieFile ) {
        _movieFile = movieFile;
      }

      public void run() {
        // Runs on the dispatcher thread; the constructor reads the reference only after
        // queueTaskAndWait returns.
        setNativeRef( doCreateMovieFromFile( _movieFile.toString() ));
      }
    } // CreateMovieFromFileTask

    protected class CreateMovieFromUrlTask implements Runnable {
      private URL _movieUrl;

      public CreateMovieFromUrlTask( URL movieUrl ) {
        _movieUrl = movieUrl;
      }

      public void run() {
        setNativeRef( doCreateMovieFromUrl( _movieUrl.toString() ));
      }
    } // CreateMovieFromUrlTask




    /** Make sure we clean up after ourselves.
     */  
    protected void finalize() throws Throwable {
      // dispose must come before the release, because it queues the delete task on this same
      // dispatcher.
      dispose();
      MONativeTaskDispatcher.releaseTaskDispatcher( _cmdProcessor );
      super.finalize();
    } // finalize();

    /** Creates a task that disposes the non-Java resources held
     * by the given native movie.
     */
    protected abstract Runnable createDeleteMovieTask( long movieRef );


    protected MONativeTaskDispatcher getTaskDispatcher() {
      return _cmdProcessor;
    }

    protected void setNativeRef( long ref ) {
      _movieRef = ref;
    }

    private void _init ( Object movieSource ) {
      _movieSource = movieSource;
    } // _init ( Object )

    /** Queues the task from <code>createDeleteMovieTask(long)</code>
     * on the dispatcher's <code>queueTask(Runnable)</code> method.  */
    private synchronized void dispose() {
      // Check to see if the movie has already been disposed.
      if (getNativeRef() == 0) {
        // A zero reference means dispose already ran or creation failed, so a delete task is never
        // queued twice.
        return;
      }
      // Check to see if this movie was ever created.
      if (getNativeRef() != 0) {
          // queueTask does not wait, so the native delete may complete after dispose returns.
          getTaskDispatcher().queueTask( createDeleteMovieTask( _movieRef ));
      }
      // Zero it out just in case we come around again.
      setNativeRef( 0 );
    } 

    /**
     * Field initializers run before the constructor bodies, so the dispatcher exists when the
     * creation task is queued.
     */
    private MONativeTaskDispatcher _cmdProcessor = MONativeTaskDispatcher.createTaskDispatcher();
    /**
     * Null means not fetched yet; holds a Double once getDuration has run.
     */
    private Number _duration = null;
    private boolean _isFrameScrubbable = true; 
    /**
     * Zero means no native movie, both before creation succeeds and after dispose.
     */
    private long _movieRef;
    private Object _movieSource;

}
