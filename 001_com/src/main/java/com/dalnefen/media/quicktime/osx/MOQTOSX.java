/*
 * Mac OS X binding of the native QuickTime system. Native setup and teardown both run on the
 * shared task dispatcher's thread, and the caller is blocked until they finish. The dispatcher is
 * retained during initialization and released during disposal. Movie and view creation construct
 * the OS X movie and view classes directly.
 */
package com.dalnefen.media.quicktime.osx;

import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.impl.MONativeMovieInterface;
import com.dalnefen.media.impl.MONativeMovieViewInterface;
import com.dalnefen.media.impl.MONativeQuickTimeSystem;
import com.dalnefen.media.impl.MONativeTaskDispatcher;

import java.io.File;
import java.net.URL;

/**
 * QuickTime system specific for the Mac OS X platform.
 */
public class MOQTOSX extends MONativeQuickTimeSystem {
    
    static {
        // Loads the native library before any native method of this class can be called; the movie
        // and view classes load the same library.
        System.loadLibrary("momediaimpl-osx");
    }

    /**
     * @see MONativeQuickTimeSystem#isQuickTimeInitialized()
     */
    public synchronized boolean isQuickTimeInitialized() {
        return _isInitialized;
    }
    
    /**
     * @see MONativeQuickTimeSystem#initializeQuickTime()
     */
    public synchronized void initializeQuickTime() throws MOMediaException {
        // Only a successful initialization sets this flag, so after a failure the next call runs
        // the whole sequence again.
        if (_wasInitialized) return;
        
        // Gets the shared dispatcher, or retains it if it already exists; disposeQuickTime is
        // where it is released.
        _taskDispatcher = MONativeTaskDispatcher.createTaskDispatcher();
        _taskDispatcher.setMinTimeToSleepMillis(1);
        _taskDispatcher.setMaxTimeToSleepMillis(16);
        
        Runnable task = new Runnable() {
            public void run() { _isInitialized = _nativeInitQuickTime(); }
        };
        
        // Blocks until the dispatcher thread has run the native initialization, so _isInitialized
        // holds its result when the next line reads it.
        _taskDispatcher.queueTaskAndWait(task);
        
        _wasInitialized = _isInitialized;
        if (!_isInitialized) {
            throw new MOMediaException("Could not initialize the Audio/Video components because the correct QuickTime version is not installed.  Please visit \"http://http://www.apple.com/quicktime/download\" in order to acquire and install the latest QuickTime version.");
        }
    }
    
    /**
     * @see MONativeQuickTimeSystem#disposeQuickTime()
     */
    public synchronized void disposeQuickTime() {
        if (_isInitialized) {
            // Unregistering waits until no idle task is running, so none of them is still in
            // progress when native QuickTime is disposed below.
            Runnable[] idleTasks = _taskDispatcher.getIdleTasks();
            for (int i = 0; i < idleTasks.length; i++) {
                _taskDispatcher.unregisterIdleTask(idleTasks[i]);
            }
        
            Runnable task = new Runnable() {
                public void run() { _nativeDisposeQuickTime(); }
            };
            
            _taskDispatcher.queueTaskAndWait(task);
            
            // Drops this class's reference; the dispatcher thread stops once its reference count
            // reaches zero.
            MONativeTaskDispatcher.releaseTaskDispatcher(_taskDispatcher);
            _isInitialized = false;
        }
    }
    
    /**
     * @see MONativeQuickTimeSystem#createMovieWithFile(File)
     */
    public MONativeMovieInterface createMovieWithFile(File mFile) throws Exception {
        return new MOQTOSXMovie(mFile);
    }

    /**
     * @see MONativeQuickTimeSystem#createMovieWithUrl(URL)
     */
    public MONativeMovieInterface createMovieWithUrl(URL mUrl) throws Exception {
        return new MOQTOSXMovie(mUrl);
    }
    
    /**
     * @see MONativeQuickTimeSystem#createMovieView()
     */
    public MONativeMovieViewInterface createMovieView() {
        return new MOQTOSXMovieView();
    }
    
    private static native boolean _nativeInitQuickTime();
    private static native void _nativeDisposeQuickTime();
    
    private boolean _isInitialized;
    private boolean _wasInitialized;
    /**
     * Static, so every instance of this class shares one dispatcher reference.
     */
    private static MONativeTaskDispatcher _taskDispatcher;
}
