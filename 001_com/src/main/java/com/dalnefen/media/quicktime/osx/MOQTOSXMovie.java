/*
 * Connects the abstract native movie's hooks to the OS X native library. Each do* override passes
 * its arguments straight to the matching native method and returns that method's result.
 * createDeleteMovieTask packages a movie handle into a task that frees it when run, and both
 * constructors hand the file or URL to the superclass.
 */
package com.dalnefen.media.quicktime.osx;

import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.impl.MOAbstractNativeMovie;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class MOQTOSXMovie extends MOAbstractNativeMovie {
    static {
        // Loaded here as well, so these native methods resolve even if this class is used before
        // the system class.
        System.loadLibrary("momediaimpl-osx");
    }
    
    public MOQTOSXMovie(File file) throws IOException, MOMediaException {
        super(file);
    }
    
    public MOQTOSXMovie(URL url) throws IOException, MOMediaException {
        super(url);
    }
    
    protected long doCreateMovieFromFile(String resolvedPath) {
        return _nativeCreateMovieFromFile(resolvedPath);
    }
    
    protected long doCreateMovieFromUrl(String urlString) {
        return _nativeCreateMovieFromUrl(urlString);
    }
    
    protected float doGetDuration(long nativeRef) {
        return _nativeGetDuration(nativeRef);
    }
    
    protected float doGetPlayRate(long nativeRef) {
        return _nativeGetPlayRate(nativeRef);
    }
    
    protected float doGetPlayTime(long nativeRef) {
        return _nativeGetPlayTime(nativeRef);
    }
    
    /**
     * The caller supplies the array and the native side writes the bounds into it; the boolean
     * comes straight from the native call.
     */
    protected boolean doGetNaturalBounds(long movieRef, int[] outBounds) {
        return _nativeGetNaturalBounds(movieRef, outBounds);
    }
    
    protected void doSetNaturalBounds(long movieRef, int[] bounds) {
        _nativeSetNaturalBounds(movieRef, bounds);
    }
    
    protected Runnable createDeleteMovieTask(long nativeRef) {
        // The task carries only the long handle and no reference to this movie, so it can be run
        // separately from the movie object.
        return new DeleteMovieTask(nativeRef);
    }
    
    /**
     * A Runnable task class that cleans up some native memory used
     * to represent a movie.
     */
    protected static class DeleteMovieTask implements Runnable {
        public DeleteMovieTask(long movieRef) {
            _nativeRef = movieRef;
        }
        
        public void run() {
            // The native delete is static, so no movie instance is needed to free the handle.
            _nativeDeleteMovie(_nativeRef);
        }
        
        private long _nativeRef;
    }
    
    /* native functions */
    private native long _nativeCreateMovieFromFile(String resolvedPath);
    /**
     * Both creation methods return a long native handle, which the do* accessors below take back
     * as nativeRef.
     */
    private native long _nativeCreateMovieFromUrl(String urlString);
    private static native void _nativeDeleteMovie(long nativeRef);
    
    private native float _nativeGetDuration(long nativeRef);
    private native float _nativeGetPlayRate(long nativeRef);
    private native float _nativeGetPlayTime(long nativeRef);
    
    private native boolean _nativeGetNaturalBounds(long nativeRef, int[] outRect); // x,y,w,h
    private native void _nativeSetNaturalBounds(long nativeRef, int[] inRect); // x,y,w,h
}
