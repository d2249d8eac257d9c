/*
 * Pans an image inside a JScrollPane by dragging. activateTool attaches one cached
 * PanMouseListener to the scroll pane for both button and motion events, and deactivateTool
 * detaches that same instance. Each drag step turns pointer movement into scroll bar changes
 * through panImage. Press and release reset the drag origin and switch between the mouse-over
 * cursor and the tool cursor.
 */
package com.dalnefen.merlin.client.imagetools;

import com.dalnefen.views.MOIconToggleButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class MOMCPanTool extends MOMCImageTool {
    public MOMCPanTool(JScrollPane imageScrollPane) {
        super(imageScrollPane);
        _init();
    }

    public KeyStroke getActivationKeystroke() {
        // H fires on key release (the third argument is true), unlike the temporary space-bar
        // activation below, which fires on key press.
        return KeyStroke.getKeyStroke(KeyEvent.VK_H,0,true);
    }

    public KeyStroke getTemporaryActivationKeystroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false);
    }

    public int getToolbarButtonPosition() { return 1; }

    public String getMacCursorResourceForTool() {
	return "/com/dalnefen/merlin/client/imagetools/PanHandCursor16x16.png";
    }

    public String getDefaultCursorResourceForTool() {
	return "/com/dalnefen/merlin/client/imagetools/PanHandCursor32x32.png";
    }

    public void activateTool() {
        JScrollPane scrollView = getImageScrollPane();
        PanMouseListener ml = getMouseListener();
        // The listener is registered for both kinds of event because press and release reset the
        // drag, while motion events drive the panning.
        scrollView.addMouseListener(ml);
        scrollView.addMouseMotionListener(ml);

        getImageComponent().setCursor(getMouseOverCursor());
    }

    public void deactivateTool() {
        // The image cursor is cleared first; if the component still reports the tool cursor
        // afterwards, it is set explicitly to the default cursor.
        getImageComponent().setCursor(null);
        
        JScrollPane scrollView = getImageScrollPane();
        PanMouseListener ml = getMouseListener();
        Component imageView = getImageComponent();
        if (imageView.getCursor() == getCursorForTool()) {
            imageView.setCursor(Cursor.getDefaultCursor());
        }

        // Removal works because getMouseListener returns the same cached instance that
        // activateTool added.
        scrollView.removeMouseListener(ml);
        scrollView.removeMouseMotionListener(ml);
    }

    public AbstractButton createButton() {
        MOIconToggleButton retVal = new MOIconToggleButton();
        retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/imagetools/DarkPanHand",
                                                 "png");
        // If the style lookup fails, the error is only printed and the button is still returned
        // without that style.
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.imagepan");
            style.addComponent(retVal);
        } catch (MOStyleException se) { se.printStackTrace(); }
        return retVal;
    }

    protected class PanMouseListener extends MouseAdapter implements MouseMotionListener {
        private Point _dragStartPoint;

        /**
         * Accepts every event, so any mouse button pans.
         */
        private boolean _isPanMouseButton(MouseEvent me) {
            return true;
        }

        private void _startDragging(MouseEvent me) {
            _dragStartPoint = new Point(me.getPoint());
            getImageComponent().setCursor(getCursorForTool());
        }

        private void _stopDragging(MouseEvent me) {
            getImageComponent().setCursor(getMouseOverCursor());
            _dragStartPoint = null;
        }

        public void mouseDragged(MouseEvent me) {
            if (_isPanMouseButton(me)) {
                // The first drag event after a press only records the origin and shows the tool
                // cursor; panning starts with the next drag event.
                if (_dragStartPoint == null) {
                    _startDragging(me);
                } else {
                    Point curPoint = me.getPoint();
                    // Delta is origin minus current point, so the scroll value moves opposite to
                    // the pointer: origin x=100 and current x=110 give deltaX=-10, which lowers
                    // the horizontal scroll value by 10 so the image follows the hand.
                    int deltaX = _dragStartPoint.x - curPoint.x;
                    int deltaY = _dragStartPoint.y - curPoint.y;
                    if ((deltaX != 0) || (deltaY != 0)) {
                        panImage(deltaX, deltaY);
                        // Moving the origin to the current point makes each delta incremental
                        // rather than cumulative from the first drag point.
                        _dragStartPoint = new Point(curPoint);
                    }
                }
            }
        }

        public void mouseMoved(MouseEvent me) {
        }

        public void mousePressed(MouseEvent me) {
            if (me.getButton() == MouseEvent.BUTTON1) {
                Component imageComp = getImageComponent();
                if (!imageComp.hasFocus())
                    imageComp.requestFocus();
            }

            // Pressing also clears the origin, so a new drag never reuses a point from an earlier
            // gesture.
            if (_isPanMouseButton(me)) {
                _stopDragging(me);
            }
        }

        public void mouseReleased(MouseEvent me) {
            if (_isPanMouseButton(me)) {
                _stopDragging(me);
            }
        }
    }

    protected PanMouseListener getMouseListener() {
        if (_mouseListener == null) {
            _mouseListener = new PanMouseListener();
        }
        return _mouseListener;
    }

    private void _init() {}

    /**
     * Clamps the new value to the bar's minimum and maximum before setting it; for example,
     * minimum 0, value 5 and delta -20 give 0.
     */
    private void _adjustScrollBarByDelta(JScrollBar scrollBar, int delta) {
        int min = scrollBar.getMinimum();
        int max = scrollBar.getMaximum();
        int value = scrollBar.getValue();
        value += delta;
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        scrollBar.setValue(value);
    }

    public void panImage(int deltaX, int deltaY) {
        JScrollPane sp = getImageScrollPane();
        _adjustScrollBarByDelta(sp.getHorizontalScrollBar(), deltaX);
        _adjustScrollBarByDelta(sp.getVerticalScrollBar(), deltaY);
    }

    private PanMouseListener _mouseListener;
    

}
