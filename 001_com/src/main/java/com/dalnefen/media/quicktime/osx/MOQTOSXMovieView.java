/*
 * Mac OS X view component that draws a QuickTime movie through native code. Painting is queued on
 * the shared task dispatcher as a task, and the caller waits for it to finish. Bounds are
 * converted into window coordinates with the origin at the lower left before they reach the native
 * side. The remaining do* hooks forward their handle and arguments to the matching native methods,
 * and doSetMovie first turns the movie into its native handle.
 */
package com.dalnefen.media.quicktime.osx;

import com.dalnefen.media.impl.MOAbstractNativeMovieView;
import com.dalnefen.media.impl.MONativeMovieInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * A View class for a QuickTime movie.
 */
public class MOQTOSXMovieView extends MOAbstractNativeMovieView {
    static {
        // Same library as the system and movie classes; loading it here lets this class's native
        // methods resolve on their own.
        System.loadLibrary("momediaimpl-osx");
    }
    
    /**
     * Constructor.
     */
    public MOQTOSXMovieView() {
        super();
        
        // Both constructors run the same step after the superclass constructor.
        _init();
    }
    
    /**
     * Constructor.
     * 
     * @param gc the graphics configuration.
     */
    public MOQTOSXMovieView(GraphicsConfiguration gc) {
        super(gc);
        
        _init();
    }
    
    public void paint(Graphics g) {
        super.paint(g);
        // Waiting means the native paint finishes before paint returns, while g is still the
        // Graphics AWT passed in; the task uses the native context as it was when queued.
        getTaskDispatcher().queueTaskAndWait(new PaintComponentTask(getNativeContext(), g));
    }
    
    /**
     * Overrides any inherited update, so an update request neither clears nor draws anything; only
     * paint draws.
     */
    public void update(Graphics g) {
        // do nothing.
    }

    /**
     * Calls the native paint directly on the calling thread, unlike paint, which goes through the
     * dispatcher.
     */
    protected void doPaint(long nativeRef, Graphics g) {
        _nativePaint(nativeRef, g);
    }

    /**
     * An inner class, not a static one, so run checks this view's visibility at the time the task
     * executes rather than when it was queued.
     */
    protected class PaintComponentTask implements Runnable {
        public PaintComponentTask(NativeContext context, Graphics g) {
            _context = context;
            _g = g;
        }
        
        public void run() {
            if (!isVisible()) return;
            
            // Read into a local once, so the null check and the handle lookup use the same
            // context.
            NativeContext ctx = _context;
            if (ctx == null) return;
            _nativePaint(ctx.nativeRef, _g);
        }
        
        private NativeContext _context;
        private Graphics _g;
    }

    /**
     * Worked example: the root is 600 high, the converted point has y 100, and the view is 200
     * high. The bottom edge then lies 300 above the window's bottom, so the native y is 600 - (100
     * + 200) = 300.
     */
    protected SetBoundsTask createSetBoundsTask(NativeContext context, int x, int y, int width, int height) {
        // Reverse the y coordinate to deal with lower-left coordinate space for Mac OS X.
        Container parentContainer = getParent();
        
        // convert the parent container's coordinate system into the absolute one if we're displayable
        Point retPoint;
        // A component that is not displayable may not be in a window yet, so its parent-relative
        // position goes through unchanged.
        if (this.isDisplayable()) {
            Component root = getRootContainer();
            // x and y are relative to the parent, so the point is mapped from the parent into the
            // root's coordinates.
            retPoint = SwingUtilities.convertPoint(parentContainer, new Point(x, y), root);
            retPoint.y = root.getHeight() - (retPoint.y + height);
        } else {
            retPoint = new Point(x, y);
        }

        return new SetBoundsTask(context, retPoint.x, retPoint.y, width, height);
    }

    protected long doCreateComponent(MovieViewCallbacks optionalCallbacks) {
        return _nativeCreateComponent(optionalCallbacks);
    }
    
    protected void doDeleteComponent(long nativeRef) {
        _nativeDeleteComponent(nativeRef);
    }
    
    protected Component getRootContainer() {
        Component c = this;
        // Walks up the parents until it reaches a Window or a component with no parent. That top
        // component is the root; it is this view itself if the view has no parent.
        while (c != null && !(c instanceof Window)) {
            Container p = c.getParent();
            if (p == null) break;
            c = p;
        }

        return c;
    }
    
    protected void doSetBounds(long nativeRef, int x, int y, int width, int height) {
        _nativeSetBounds(nativeRef, x, y, width, height);
    }
    
    /**
     * movie must be an MOQTOSXMovie or the cast throws ClassCastException; a null movie is sent to
     * the native side as handle 0.
     */
    protected void doSetMovie(long nativeRef, MONativeMovieInterface movie) {
        long movieRef = 0L;
        if (movie != null) {
            movieRef = ((MOQTOSXMovie)movie).getNativeRef();  
        }
        
        _nativeSetMovie(nativeRef, movieRef);
    }
    
    protected void doSetVisible(long nativeRef, boolean isVisible) {
        _nativeSetVisible(nativeRef, isVisible);
    }
    
    /**
     * The background colour goes to the native side as separate red, green and blue ints.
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
    
    /**
     * The native side writes the controller bounds into the caller's outRect.
     */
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
     * Play time is a double here, while the movie class reports it as a float.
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
    
    protected void doSetVolume(long nativeRef, float volZeroToOne) {
        _nativeSetVolume(nativeRef, volZeroToOne);
    }
    
    /* native methods */
    private native long _nativeCreateComponent(MovieViewCallbacks optionalCallbacks);
    /**
     * Every native method below except _nativeCreateComponent takes the native component handle as
     * its first argument.
     */
    private native void _nativeDeleteComponent(long nativeRef);
    
    private native void _nativePaint(long nativeRef, Graphics g);
    
    private native void _nativeSetBounds(long nativeRef, int x, int y, int width, int height);
    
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
    
    private void _init() {
    }
}
