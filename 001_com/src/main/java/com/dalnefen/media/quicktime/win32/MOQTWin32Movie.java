/*
 * Wraps one native QuickTime movie on Windows, opened from a file path or a URL string, for the
 * shared MOAbstractNativeMovie base. Each do-method takes the handle the base class passes in and
 * forwards it to the matching native call. createDeleteMovieTask gives the base class a Runnable
 * that frees that handle. Bounds pass through int arrays that the native code fills or reads.
 */
package com.dalnefen.media.quicktime.win32;

import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.impl.MOAbstractNativeMovie;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class MOQTWin32Movie extends MOAbstractNativeMovie {
    static {
        System.loadLibrary("momediaimpl-win32");
    }
    public MOQTWin32Movie(File movieFile) throws IOException, MOMediaException {
        super(movieFile);
    }
    public MOQTWin32Movie(URL movieUrl) throws IOException, MOMediaException {
        super(movieUrl);
    }
    /**
     * The path or URL goes to native code as a String. The returned long is the movie handle that
     * the methods below receive as nativeRef.
     */
    protected long doCreateMovieFromFile(String filePath) {
        return _nativeCreateMovieFromFile(filePath);
    }
    protected long doCreateMovieFromUrl(String url) {
        return _nativeCreateMovieFromUrl(url);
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
    protected boolean doGetNaturalBounds(long nativeRef, int[] outRect) {
        return _nativeGetNaturalBounds(nativeRef, outRect);
    }
    protected void doSetNaturalBounds(long nativeRef, int[] inRect) {
        _nativeSetNaturalBounds(nativeRef, inRect);
    }
    protected Runnable createDeleteMovieTask(long movieRef) {
        return new DeleteMovieTask(movieRef);
    }
    /**
     * Holds only the long handle and calls a static native method, so the task keeps no reference
     * to the movie object. It can therefore run on another thread, even after the movie itself is
     * unreachable.
     */
    protected static class DeleteMovieTask implements Runnable {
        private long _nativeRef;
        public DeleteMovieTask(long movieRef) {
            _nativeRef = movieRef;
        }
        public void run() {
            _nativeDeleteMovie(_nativeRef);
        }
    }
    private native long _nativeCreateMovieFromFile(String filePath);
    private native long _nativeCreateMovieFromUrl(String url);
    private static native void _nativeDeleteMovie(long movieRef);
    private native float _nativeGetDuration(long nativeRef);
    private native float _nativeGetPlayRate(long nativeRef);
    private native float _nativeGetPlayTime(long nativeRef);
    private native boolean _nativeGetNaturalBounds(long nativeRef, int[] outRect);
    private native void _nativeSetNaturalBounds(long nativeRef, int[] inRect);
}
