package com.dalnefen.media.impl;

import com.dalnefen.media.MOMediaException;

import java.io.File;
import java.net.URL;

/**
 * An adapter interface to native QuickTime
 * functionality.  The implementations will be provided in Native
 * code for each supported host platform.
 */
public abstract class MONativeQuickTimeSystem {
    
    /* returns the shared/default instance for the current host platform */
    public static synchronized MONativeQuickTimeSystem sharedQuickTimeSystem() {
        // Creation is attempted at most once: after a failure the stored throwable blocks retries,
        // so later calls return null until the process restarts.
        if (__sharedQtSystem == null && __sharedQtSystemThrowable == null) {
            try {
                String qtSysClassName = null;
                // Chosen by name through reflection so that only the class for the current
                // platform is loaded, along with its native library.
                if (isMacintoshHost()) qtSysClassName = "com.dalnefen.media.quicktime.osx.MOQTOSX";
                else qtSysClassName = "com.dalnefen.media.quicktime.win32.MOQTWin32";

                // The class must be public with a public no-argument constructor, since
                // newInstance is used.
                Class qtSysClass = Class.forName(qtSysClassName);
                __sharedQtSystem = (MONativeQuickTimeSystem)qtSysClass.newInstance();
                // If initialization throws, the instance is discarded below, so callers never
                // receive a half-initialized system.
                __sharedQtSystem.initializeQuickTime(); // initialize right away
            } catch (Throwable e) {
                __sharedQtSystem = null;
                // Callers that get null from sharedQuickTimeSystem can retrieve this to report why
                // creation failed.
                __sharedQtSystemThrowable = e;

                e.printStackTrace();
            }
        }
        
        // Null when creation failed or is still failing; callers must check.
        return __sharedQtSystem;
    }
    
    /* returns the throwable thrown while creating the shared instance, if any */
    public static Throwable getSharedQuickTimeSystemThrowable() {
        // Null unless creation of the shared instance has failed. This read is not synchronized.
        return __sharedQtSystemThrowable;
    }
    
    /* Returns <code>true</code> if QuickTime has been installed and initialized
     * for the current host platform. */
    public abstract boolean isQuickTimeInitialized();
    
    /* initialize QuickTime */
    public abstract void initializeQuickTime() throws MOMediaException;
    
    /* dispose QuickTime for this host platform */
    public abstract void disposeQuickTime();
    
    /* create a movie from a file */
    public abstract MONativeMovieInterface createMovieWithFile(File mFile) throws Exception;

    /* create a movie from a url */
    public abstract MONativeMovieInterface createMovieWithUrl(URL mUrl) throws Exception;
    
    /* create a movie view */
    public abstract MONativeMovieViewInterface createMovieView() throws Exception;
    
    protected static boolean isMacintoshHost() {
        // Assumes the os.name property is present; a null value would throw here.
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.indexOf("mac") >= 0) return true;
        
        // Fallback for runtimes whose os.name does not contain "mac" but that set mrj.version.
        return System.getProperty("mrj.version") != null;
    }
    
    private static MONativeQuickTimeSystem __sharedQtSystem = null;
    private static Throwable __sharedQtSystemThrowable = null;
}
