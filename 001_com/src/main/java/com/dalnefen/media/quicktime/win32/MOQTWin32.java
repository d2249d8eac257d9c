/*
 * Starts and stops the native QuickTime engine on Windows and creates the Win32 movie and
 * movie-view objects that run on it. initializeQuickTime creates a task dispatcher and runs the
 * native init on that dispatcher's thread, passing in the HTTP and HTTPS proxy settings.
 * disposeQuickTime clears the dispatcher's idle tasks, runs the native dispose on the same thread,
 * then releases the dispatcher. Both methods and isQuickTimeInitialized are synchronized on this
 * object, so the two flags and the dispatcher field only change under one lock.
 */
package com.dalnefen.media.quicktime.win32;

import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.impl.MONativeMovieInterface;
import com.dalnefen.media.impl.MONativeMovieViewInterface;
import com.dalnefen.media.impl.MONativeQuickTimeSystem;
import com.dalnefen.media.impl.MONativeTaskDispatcher;
import com.dalnefen.util.MOProxyPropertyInterpreter;

import java.io.File;
import java.net.URL;
import java.util.Map;

public class MOQTWin32 extends MONativeQuickTimeSystem {
    static {
        // The native methods below are bound to this library, and loading it in a static block
        // makes it available before any of them can run.
        System.loadLibrary("momediaimpl-win32");
    }
    public MOQTWin32() {
        super();
    }
    private boolean _isInitialized;
    public synchronized boolean isQuickTimeInitialized() {
        return _isInitialized;
    }
    /**
     * Set only from the result of an init. A failed init leaves it false, so a later call tries
     * again. After a successful init, every later call returns at once, even after
     * disposeQuickTime has cleared _isInitialized.
     */
    private boolean _wasInitialized;
    //
    // The QuickTime init runs on the task dispatcher's thread.
    //
    // The MONativeTaskDispatcher isn't created until the QT engine is
    // initialized.
    //
    private MONativeTaskDispatcher _taskDispatcher;
    public synchronized void initializeQuickTime() throws MOMediaException {
        if ( _wasInitialized ) return;
        _taskDispatcher = MONativeTaskDispatcher.createTaskDispatcher();
        Runnable task = new Runnable() {
            public void run() {
                // Runs on the dispatcher thread. The proxy maps are built for http on port 80 and
                // https on port 443. The native result is stored in the field, and the caller
                // reads it only after queueTaskAndWait has returned.
                _isInitialized = MOQTWin32._nativeInitQuickTime(MOProxyPropertyInterpreter.getProxySettingsMapForProtocol("http", 80),
                                                                MOProxyPropertyInterpreter.getProxySettingsMapForProtocol("https", 443));
            }
        };
        _taskDispatcher.queueTaskAndWait(task);
        _wasInitialized = _isInitialized;
        if(!_isInitialized) {
            throw new MOMediaException("Could not initialize the Audio/Video components because the correct QuickTime version is not installed.  Please visit \"http://www.apple.com/quicktime/download\" in order to acquire and install the latest QuickTime version.");
        }
    }
    public synchronized void disposeQuickTime() {
        if(_isInitialized) {
            // Every registered idle task is removed before the native dispose runs, so the
            // dispatcher holds no idle work once it is released.
            Runnable[] idleTasks = _taskDispatcher.getIdleTasks();
            for(int i = 0; i < idleTasks.length; i++) {
                _taskDispatcher.unregisterIdleTask(idleTasks[i]);
            }
            Runnable task = new Runnable() {
                public void run() {
                    MOQTWin32._nativeDisposeQuickTime();
                }
            };
            _taskDispatcher.queueTaskAndWait(task);
            // The dispatcher is released only after the dispose task has finished, because
            // queueTaskAndWait blocks until the task has run.
            MONativeTaskDispatcher.releaseTaskDispatcher(_taskDispatcher);
            _isInitialized = false;
        }
    }

    public MONativeMovieInterface createMovieWithFile(File movieFile) throws Exception {
        return new MOQTWin32Movie(movieFile);
    }

    public MONativeMovieInterface createMovieWithUrl(URL movieUrl) throws Exception {
        return new MOQTWin32Movie(movieUrl);
    }

    public MONativeMovieViewInterface createMovieView() {
        return new MOQTWin32MovieView();
    }

    private static native boolean _nativeInitQuickTime(Map httpProxySettings, Map httpsProxySettings);
    private static native void _nativeDisposeQuickTime();
}
