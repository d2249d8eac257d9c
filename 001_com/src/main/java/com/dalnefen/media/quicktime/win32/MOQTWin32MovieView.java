/*
 * Native QuickTime movie-view component for Windows, built on MOAbstractNativeMovieView. Painting
 * goes through the base class's task dispatcher: paint lets the superclass draw first, then queues
 * a task that draws the native component with the same Graphics and waits for it to finish. The
 * other do-methods pass the component handle and their arguments one-to-one to native calls. These
 * cover the component's lifecycle, bounds, visibility, controller, aspect ratio, playback, looping
 * and volume. doSetMovie links a view to a MOQTWin32Movie by passing that movie's own native
 * handle.
 */
package com.dalnefen.media.quicktime.win32;

import com.dalnefen.media.impl.MOAbstractNativeMovieView;
import com.dalnefen.media.impl.MONativeMovieInterface;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;

public class MOQTWin32MovieView extends MOAbstractNativeMovieView {
    static {
        System.loadLibrary("momediaimpl-win32");
    }
    public MOQTWin32MovieView() {
        super();
        _init();
    }
    public MOQTWin32MovieView(GraphicsConfiguration gc) {
        super(gc);
        _init();
    }
    private void _init() {
    }
    
    /**
     * queueTaskAndWait blocks until the task has run, so the native drawing has finished using g
     * before paint returns to its caller.
     */
    public void paint(Graphics g) {
        super.paint(g);
        getTaskDispatcher().queueTaskAndWait(new PaintComponentTask(getNativeContext(), g));
    }
    
    /**
     * An inner class, so run can check the outer view's isVisible at the moment it runs on the
     * dispatcher thread rather than when paint queued it.
     */
    protected class PaintComponentTask implements Runnable {
        private NativeContext _context;
        private Graphics _g;
        public PaintComponentTask(NativeContext context, Graphics g) {
            super();
            _context = context;
            _g = g;
        }
        public void run() {
            // The context was captured when paint ran. A view hidden since then, or a null
            // context, skips the native paint instead of passing a handle.
            if(!isVisible()) return;
            NativeContext ctx = _context;
            if(ctx == null) return;
            _nativePaint(ctx.nativeRef, _g);
        }
    }
    /**
     * The returned long is the component handle that the other do-methods receive as nativeRef.
     */
    protected long doCreateComponent(MovieViewCallbacks optionalCallbacks) {
        return _nativeCreateComponent(optionalCallbacks);
    }
    protected void doDeleteComponent(long nativeRef) {
        _nativeDeleteComponent(nativeRef);
    }
    protected void doPaint(long nativeRef, Graphics g) {
        _nativePaint(nativeRef, g);
    }
    protected void doSetBounds(long nativeRef, int x, int y, int w, int h) {
        _nativeSetBounds(nativeRef, x, y, w, h);
    }
    /**
     * A null movie sends 0 as the movie handle. Any other movie must be a MOQTWin32Movie, or the
     * cast throws ClassCastException.
     */
    protected void doSetMovie(long nativeRef, MONativeMovieInterface movie) {
        long movieRef = 0;
        if(movie != null) movieRef = ((MOQTWin32Movie) movie).getNativeRef();
        _nativeSetMovie(nativeRef, movieRef);
    }
    protected void doSetVisible(long nativeRef, boolean isVisible) {
        _nativeSetVisible(nativeRef, isVisible);
    }
    /**
     * The background colour is passed as separate red, green and blue ints.
     */
    protected void doUpdateComponent(long nativeRef, int bgRed, int bgGreen, int bgBlue) {
        _nativeUpdateComponent(nativeRef, bgRed, bgGreen, bgBlue);
    }
    protected boolean doIsControllerVisible(long nativeRef) {
        return _nativeIsControllerVisible(nativeRef);
    }
    protected void doSetControllerVisible(long nativeRef, boolean isVisible) {
        _nativeSetControllerVisible(nativeRef, isVisible);
    }
    protected boolean doGetControllerBounds(long nativeRef, int[] outRect) {
        return _nativeGetControllerBounds(nativeRef, outRect);
    }
    protected boolean doIsPreservesAspectRatioSet(long nativeRef) {
        return _nativeIsPreservesAspectRatioSet(nativeRef);
    }
    protected void doSetPreservesAspectRatio(long nativeRef, boolean preservesRatio) {
        _nativeSetPreservesAspectRatio(nativeRef, preservesRatio);
    }
    protected void doPlay(long nativeRef) {
        _nativePlay(nativeRef);
    }
    protected void doPause(long nativeRef) {
        _nativePause(nativeRef);
    }
    protected void doGotoBeginning(long nativeRef) {
        _nativeGotoBeginning(nativeRef);
    }
    protected void doGotoEnd(long nativeRef) {
        _nativeGotoEnd(nativeRef);
    }
    protected void doStepForward(long nativeRef) {
        _nativeStepForward(nativeRef);
    }
    protected void doStepBackward(long nativeRef) {
        _nativeStepBackward(nativeRef);
    }
    protected float doGetPlayRate(long nativeRef) {
        return _nativeGetPlayRate(nativeRef);
    }
    protected void doSetPlayRate(long nativeRef, float rate) {
        _nativeSetPlayRate(nativeRef, rate);
    }
    /**
     * Play time is a double here, while MOQTWin32Movie reports it as a float. doSetPlayTime takes
     * the same double, in seconds.
     */
    protected double doGetPlayTime(long nativeRef) {
        return _nativeGetPlayTime(nativeRef);
    }
    protected void doSetPlayTime(long nativeRef, double timeSecs) {
        _nativeSetPlayTime(nativeRef, timeSecs);
    }
    protected boolean doGetLoopPlayback(long nativeRef) {
        return _nativeGetLoopPlayback(nativeRef);
    }
    protected void doSetLoopPlayback(long nativeRef, boolean doesLoop) {
        _nativeSetLoopPlayback(nativeRef, doesLoop);
    }
    protected float doGetVolume(long nativeRef) {
        return _nativeGetVolume(nativeRef);
    }
    /**
     * The volume value is passed to native code unchanged.
     */
    protected void doSetVolume(long nativeRef, float volZeroToOne) {
        _nativeSetVolume(nativeRef, volZeroToOne);
    }

    private native long _nativeCreateComponent(MovieViewCallbacks optionalCallbacks);
    private native void _nativeDeleteComponent(long nativeRef);
    private native void _nativePaint(long nativeRef, Graphics g);
    private native void _nativeSetBounds(long nativeRef, int x, int y, int w, int h);
    private native void _nativeSetMovie(long nativeRef, long movieRef);
    private native void _nativeSetVisible(long nativeRef, boolean isVisible);
    private native void _nativeUpdateComponent(long nativeRef, int bgRed, int bgGreen, int bgBlue);
    private native boolean _nativeIsControllerVisible(long nativeRef);
    private native void _nativeSetControllerVisible(long nativeRef, boolean isVisible);
    private native boolean _nativeGetControllerBounds(long nativeRef, int[] outRect);
    private native boolean _nativeIsPreservesAspectRatioSet(long nativeRef);
    private native void _nativeSetPreservesAspectRatio(long nativeRef, boolean preservesRatio);
    private native void _nativePlay(long nativeRef);
    private native void _nativePause(long nativeRef);
    private native void _nativeGotoBeginning(long nativeRef);
    private native void _nativeGotoEnd(long nativeRef);
    private native void _nativeStepForward(long nativeRef);
    private native void _nativeStepBackward(long nativeRef);
    private native float _nativeGetPlayRate(long nativeRef);
    private native void _nativeSetPlayRate(long nativeRef, float rate);
    private native double _nativeGetPlayTime(long nativeRef);
    private native void _nativeSetPlayTime(long nativeRef, double timeSecs);
    private native boolean _nativeGetLoopPlayback(long nativeRef);
    private native void _nativeSetLoopPlayback(long nativeRef, boolean doesLoop);
    private native float _nativeGetVolume(long nativeRef);
    private native void _nativeSetVolume(long nativeRef, float volZeroToOne);

}
