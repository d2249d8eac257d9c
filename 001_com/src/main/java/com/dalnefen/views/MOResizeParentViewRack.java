package com.dalnefen.views;

import com.dalnefen.util.MOThreadPool;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 *
 * <p>Special purpose view designed to live inside a top level component (i.e. JDialog or JFrame subclass). Its primary
 * function is to <i>create</i> an illusion of a dynamic change in the size of the enclosing top level component. It does this
 * by simply resizing the component (changing its size over time).
 */
public class MOResizeParentViewRack extends MOViewRack {


    public final static float DEFAULT_RESIZE_DURATION = 0.0f; 
    public final static int RESIZE_FRAME_MS           = 50;      // 20 fps    

    /**
     *
     * Creates a new rack that will resize its parent top level component upon request.
     *
     * <p>By default this will set the resize duration to 0, meaning it will resize immediately.
     *
     */
    public MOResizeParentViewRack() {
        super();
        _init(null);
    }


    /**
     *
     * Creates a new rack that will resize the supplied top level component upon request.
     *
     * <p>By default this will set the resize duration to 0, meaning it will resize immediately.
     *
     */
    public MOResizeParentViewRack(Container resizeTarget) {
        super();
        _init(resizeTarget);
    }


    //***********************************************************************
    // Public Methods
    //***********************************************************************

    /**
     *
     * Returns the container that this object resizes. Unless one was supplied, this is the top level component within
     * which this rack was placed.
     *
     */
    public Container targetContainer() {
        if (_resizeTarget == null) {
            return defaultResizeTarget();
        } else {
            return _resizeTarget;
        }
    }
    
    /**
     *
     * Returns the number seconds that the resize operation should take.
     *
     */
    public float resizeDuration() {
        // Stored as milliseconds; e.g. 1.5 seconds is kept as 1500 and read back as 1.5.
        return (float)_resizeDuration / 1000.0f;
    }

    /**
     *
     * Sets the number of seconds that the resize operation should take. This is the total duration of the operation, not
     * just one redraw.</p>
     *
     * <p>Note: the duration specified is simply the amount of time the <i>operation</i> should take, it makes no guarantees
     * as to how long it will actually take.
     */
    public void setResizeDuration(float seconds) {
        _resizeDuration = (long)(seconds * 1000);
    }
    
    /**
     *
     * Returns true if the target container is currently being resized.</p>
     *
     */
    public boolean isResizing() {
        return _isResizingFlag;
    }


    /**
     *
     * Resizes the target container to its preferred size.</p>
     *
     */
    public void resizeTargetToFit() {
        Container target = targetContainer();

        if (target != null) {
            // newTargetSize is worked out but never passed on; the target's own preferred size is
            // used.
            Dimension newTargetSize = target.getSize();
            Dimension curSize = getSize();
            Dimension prefSize = getPreferredSize();
            
            newTargetSize = target.getSize();
        
            if (curSize.width != prefSize.width) {
                newTargetSize.width += (prefSize.width - curSize.width);
            }

            if (curSize.height != prefSize.height) {
                newTargetSize.height += (prefSize.height - curSize.height);
            }

            Dimension targetPrefSize = target.getPreferredSize();
            
            setTargetSize(targetPrefSize);
        }
    }

    
    //***********************************************************************
    // Protected methods
    //***********************************************************************

    /**
     *
     * If the resize target was not specified at create time, this method is used to 
     * determine what should be resized.
     *
     * <p>The default behavior is to find the nearest enclosing <b>Window</b> through which the rack can be retreived using the
     * <code>getParent()</code> method calls.
     *
     */
    protected Container defaultResizeTarget() {
        Container retVal = getParent();
        
        // Walks up to the nearest Window and returns null if the rack is not inside one.
        while (retVal != null) {
            if (Window.class.isInstance(retVal)) {
                break;
            }
            retVal = retVal.getParent();
        }
        return retVal;
    }

    /**
     *
     * Returns the desired size for the enclosing container.
     *
     */
    protected Dimension targetSize() {
        return _resizeEndSize;
    }

    
    /**
     *
     * Begins resizing the enclosing container to the new passed in size. Returns false if the size is null or a resize
     * is already in progress.</p>
     *
     */
    protected boolean setTargetSize(Dimension size) {
        // A request made during an animation is refused rather than queued.
        if (size != null && !isResizing()) {
            // A zero duration, the default, resizes at once on the calling thread.
            if (_resizeDuration > 0) {
                // Initialize the start parms
                //
                _resizeStartSize = targetContainer().getSize();
                _resizeStartTime = System.currentTimeMillis();
                _resizeEndTime = _resizeStartTime + _resizeDuration;
                _resizeEndSize = size;

                // Fire off the resizing thread
                //
                MOThreadPool.sharedThreadPool().start(new _Thread());
            } else {
                Container container = targetContainer();

                container.setSize(size);
                container.validate();
                container.repaint();
            }
            return true;
        }
        return false;
    }

    
    //***********************************************************************
    // Private methods
    //***********************************************************************

    private void _init(Container resizeTarget) {
        _resizeTarget = resizeTarget;
        setResizeDuration(DEFAULT_RESIZE_DURATION);
    }


    //***********************************************************************
    // Inner Classes
    //***********************************************************************

    /**
     *
     * Runnable instance that will alter the container's size. Used by the _Thread class to animate the resize. 
     *
     */
    private class _Resizer implements Runnable {

        public void run() {
            // Locks on the size object shared with the animation thread so a frame never applies a
            // half-updated size.
            synchronized (_resizeCurrentSize) {
                Container target = targetContainer();
                    
                target.setSize(_resizeCurrentSize);
                target.validate();
                target.repaint();
            }
        }
    }
    
    
    /**
     *
     * Separate thread to do the work of drawing the resize animation. 
     */
    private class _Thread implements Runnable {
        public void run() {
            targetContainer();
            _Resizer resizer = new _Resizer();

            _resizeCurrentSize = new Dimension(_resizeStartSize);

            int widthDelta = _resizeEndSize.width - _resizeStartSize.width;
            int heightDelta = _resizeEndSize.height - _resizeStartSize.height;

            // The flag is set here on the pool thread, so a setTargetSize call made just after
            // starting still sees no resize in progress.
            _isResizingFlag = true;

            while (_isResizingFlag) {
                long time = System.currentTimeMillis();

                synchronized (_resizeCurrentSize) {
                    // Fraction of the duration elapsed; e.g. 100 ms into 500 ms gives 0.2, so a
                    // width change of 300 grows by 60.
                    float percent = ((float)(time - _resizeStartTime) / (float)_resizeDuration);
    
                    if (percent < 1.0) {
                        _resizeCurrentSize.width = _resizeStartSize.width + (int)(percent * widthDelta);
                        _resizeCurrentSize.height = _resizeStartSize.height + (int)(percent * heightDelta);
                    } else {
                        // Past the end the exact target is used, so the loop finishes on the
                        // requested size despite rounding.
                        _resizeCurrentSize = _resizeEndSize;
                    }
                }
                try {
                    // invokeAndWait keeps one frame from starting before the previous one is
                    // shown.
                    SwingUtilities.invokeAndWait(resizer);
                } catch (InterruptedException ie) {
                } catch (InvocationTargetException ite) {
                    ite.printStackTrace();
                }

                if (time < _resizeEndTime) {
                    // Sleeps only for what is left of the 50 ms frame, allowing for the time spent
                    // resizing.
                    long sleepTime = time + RESIZE_FRAME_MS - System.currentTimeMillis();

                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException ie) {
                        }
                    }
                } else {
                    // Stops only after a frame has applied the end size.
                    if (_resizeCurrentSize.equals(_resizeEndSize)) {
                        _isResizingFlag = false;
                    }
                }
            }
        }
    }
    
    
    //***********************************************************************
    // Local variables
    //***********************************************************************
    private boolean     _isResizingFlag   = false;
    private long        _resizeDuration;
    private Container   _resizeTarget;


    private Dimension   _resizeCurrentSize;         // Current size during the resize
    private long        _resizeEndTime;             // Milliseconds
    private Dimension   _resizeEndSize;             // Size change end/target size
    private long        _resizeStartTime;           // Milliseconds
    private Dimension   _resizeStartSize;           // Size change start/begin size

    
}
